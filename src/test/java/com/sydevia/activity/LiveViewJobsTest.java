package com.sydevia.activity;

import static com.sydevia.activity.StartChainTest.idle;
import static com.sydevia.activity.StartChainTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.MyApplication;
import com.sydevia.MainActivity;
import com.sydevia.activity.doorlock.DoorLockMonitorActivity;
import com.sydevia.devset.CloudWebActivity;
import com.sydevia.devset.DevSettingActivity;
import com.sydevia.devset.doorlock.DoorLockMainSetActivity;
import com.sydevia.devset.idr.IDRMainSetActivity;
import com.sydevia.devset.timingsleep.view.TimingSleepActivity;
import com.sydevia.devset.tour.view.TourFragment;
import com.sydevia.widget.RingProgressView;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.preview.LivePlayWidget;
import app.settings.SettingsStore;
import app.util.ByteUtils;

/** Jobs C1 to C15: the live view of devices opened from the device list. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewJobsTest {

    static final String CAMERA = "5f3a9c1e2b7d4a60", DOORBELL = "5f3a9c1e2b7d4a61", LOCK = "5f3a9c1e2b7d4a62",
            CAMERA3 = "5f3a9c1e2b7d4a64", FISHEYE = "5f3a9c1e2b7d4a69";

    private Application app;
    private int sdk;
    private ActivityController<MonitorActivity> controller;
    private int accounts;
    private Intent started;

    @Before
    public void grant() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        android.provider.Settings.System.putInt(app.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    /** Snapshots, recordings and thumbnails made here are not left for the media tests. */
    @After
    public void removeMedia() {
        for (String dir : new String[]{MyApplication.defaultImageDir, MyApplication.defaultVideoDir, MyApplication.snapshotDir}) {
            File[] files = dir == null ? null : new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /** Logs a new account holding the devices in and taps the first row of its device list. */
    MonitorActivity openMonitor(String... sns) throws Exception {
        String user = "viewer" + accounts++;
        sdk = FunSDK.RegUser((IFunSDKResult) (msg, ex) -> 0);
        StartChainTest.register(user, "pass12");
        FunSDK.SysGetDevList(sdk, user, "pass12", 0);
        for (String sn : sns) {
            SDBDeviceInfo info = new SDBDeviceInfo();
            System.arraycopy(sn.getBytes(), 0, info.st_0_Devmac, 0, sn.length());
            FunSDK.SysAddDevice(sdk, ByteUtils.objToBytes(info), "", "", 0);
        }
        idle(100);
        StartChainTest chain = new StartChainTest();
        chain.grantStorage();
        LoginPageActivity page = StartChainTest.loginPage(app);
        chain.typeAndLogIn(page, user, "pass12");
        MainActivity main = StartChainTest.listLoaded(Robolectric.buildActivity(MainActivity.class, nextStarted(page)).setup()
                .windowFocusChanged(true).get());
        idle(2000);
        ListView list = main.findViewById(R.id.main_lv);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent monitor = nextStarted(main);
        started = monitor;
        assertEquals(MonitorActivity.class.getName(), monitor.getComponent().getClassName());
        controller = Robolectric.buildActivity(MonitorActivity.class, monitor).setup();
        idle(1500);
        return controller.get();
    }

    /** Sets a device's config in the stand-in, as the device would hold it. */
    void deviceConfig(String sn, String name, String json) {
        FunSDK.DevSetConfigByJson(sdk, sn, name, json, -1, 5000, 0);
        idle(50);
    }

    void ability(String sn, String... keys) {
        final JSONObject[] got = new JSONObject[1];
        int h = FunSDK.RegUser((IFunSDKResult) (msg, ex) -> {
            got[0] = JSON.parseObject(new String(ex.pData)).getJSONObject("SystemFunction");
            return 0;
        });
        FunSDK.DevGetConfigByJson(h, sn, "SystemFunction", 1024, -1, 5000, 0);
        idle(50);
        for (String k : keys) {
            got[0].getJSONObject("OtherFunction").put(k, true);
        }
        deviceConfig(sn, "SystemFunction", got[0].toJSONString());
    }

    /** The device's own password changes (from the empty one); the app still holds the old one. */
    void newDevicePassword(String sn, String pwd) {
        deviceConfig(sn, "ModifyPassword", "{\"Name\":\"ModifyPassword\",\"ModifyPassword\":{\"PassWord\":\""
                + FunSDK.DevMD5Encrypt("") + "\",\"NewPassWord\":\"" + FunSDK.DevMD5Encrypt(pwd) + "\"}}");
    }

    /** A config as the stand-in device holds it now. */
    JSONObject readConfig(String sn, String name) {
        final String[] got = new String[1];
        int h = FunSDK.RegUser((IFunSDKResult) (msg, ex) -> {
            got[0] = new String(ex.pData);
            return 0;
        });
        FunSDK.DevGetConfigByJson(h, sn, name, 1024, -1, 5000, 0);
        idle(50);
        return JSON.parseObject(got[0]);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    static LivePlayWidget player(MonitorActivity m, int i) throws Exception {
        return ((LivePlayWidget[]) field(m, "players"))[i];
    }

    static boolean playing(LivePlayWidget p) {
        return p.getPlayHandle2() != 0 && FunSDK.MediaSetPlayView(p.getPlayHandle2(), null, 0) == 0 && p.getStreamType(0) == 0;
    }

    static void click(MonitorActivity m, int id) {
        m.findViewById(id).performClick();
        idle(300);
    }

    static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
        idle(300);
    }

    @Test
    public void liveVideoPlaysInOneAndFourWindows() throws Exception {
        MonitorActivity m = openMonitor(CAMERA, CAMERA3);
        assertTrue(playing(player(m, 0)));
        assertEquals(CAMERA, player(m, 0).getDeviceId());
        click(m, R.id.monitor_split_scr);
        assertEquals(4, ((LivePlayWidget[]) field(m, "players")).length);
        assertTrue(playing(player(m, 0)));
        assertTrue(playing(player(m, 1)));
        assertEquals(CAMERA3, player(m, 1).getDeviceId());
        View empty = player(m, 2).getWndCtrl().getChildAt(0);
        long t = SystemClock.uptimeMillis();
        empty.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        empty.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(300);
        assertEquals(FunSDK.TS("Current_channel_not_available"), ShadowToast.getTextOfLatestToast());
        click(m, R.id.monitor_split_scr);
        assertEquals(1, ((LivePlayWidget[]) field(m, "players")).length);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        idle(300);
        assertEquals(FunSDK.TS("network_not_connected"), ShadowToast.getTextOfLatestToast());
        int handle = player(m, 0).getPlayHandle2();
        controller.pause().stop().destroy();
        assertTrue(FunSDK.MediaSetPlayView(handle, null, 0) < 0);
    }

    @Test
    public void doorLockDoorbellPlaysLiveInItsOwnScreen() throws Exception {
        openMonitor(LOCK);
        // DeviceFragment.startMonitor sends type 286326823 to this screen with the same extras
        int[] types = started.getIntArrayExtra("devTypes");
        types[0] = 286326823;
        Intent intent = new Intent(started).setClass(app, DoorLockMonitorActivity.class).putExtra("devTypes", types);
        DoorLockMonitorActivity lock = Robolectric.buildActivity(DoorLockMonitorActivity.class, intent).setup().get();
        idle(1500);
        LivePlayWidget p = ((LivePlayWidget[]) field(lock, "channels"))[0];
        assertEquals(LOCK, p.getDeviceId());
        assertTrue(playing(p));
    }

    @Test
    public void wrongDevicePasswordIsAskedForAndPlayResumes() throws Exception {
        newDevicePassword(CAMERA, "dev99");
        MonitorActivity m = openMonitor(CAMERA);
        assertFalse(playing(player(m, 0)));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The device password is wrong. Please enter the right one.", ((TextView) dialog.findViewById(R.id.password_error_tip)).getText().toString());
        ((TextView) dialog.findViewById(R.id.editInputPass)).setText("dev99");
        dialog.findViewById(R.id.btnDigOk).performClick();
        idle(1000);
        assertTrue(playing(player(m, 0)));
    }

    @Test
    public void streamSwitchesBetweenHdAndSd() throws Exception {
        MonitorActivity m = openMonitor(CAMERA);
        LivePlayWidget p = player(m, 0);
        ButtonCheck type = m.findViewById(R.id.monitor_type);
        int mode = p.getWndMode(0), button = type.getBtnValue(), handle = p.getPlayHandle2();
        click(m, R.id.monitor_type);
        assertEquals(1 - mode, p.getWndMode(0));
        assertEquals(1 - button, type.getBtnValue());
        int shown = shadowOf(((android.widget.ImageView) field(type, "imageView")).getDrawable()).getCreatedFromResId();
        assertEquals(type.getBtnValue() == 1 ? R.drawable.fhd : R.drawable.sd, shown);
        assertTrue(playing(p));
        assertTrue(handle != p.getPlayHandle2());
        assertTrue(FunSDK.MediaSetPlayView(handle, null, 0) < 0);
        click(m, R.id.monitor_type);
        assertEquals(mode, p.getWndMode(0));
        assertTrue(playing(p));
    }

    @Test
    public void soundTurnsOnAndOffButNotWhileTalking() throws Exception {
        MonitorActivity m = openMonitor(CAMERA);
        LivePlayWidget p = player(m, 0);
        assertFalse(p.isSoundOn());
        click(m, R.id.monitor_voice);
        assertTrue(p.isSoundOn());
        click(m, R.id.monitor_voice);
        assertFalse(p.isSoundOn());
        touch(m.findViewById(R.id.monitor_talk), MotionEvent.ACTION_DOWN);
        click(m, R.id.monitor_voice);
        assertEquals(FunSDK.TS("Not_Support_Operate"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void talkOpensWhileTheButtonIsHeld() throws Exception {
        MonitorActivity m = openMonitor(CAMERA);
        LivePlayWidget p = player(m, 0);
        click(m, R.id.monitor_voice);
        touch(m.findViewById(R.id.monitor_talk), MotionEvent.ACTION_DOWN);
        assertEquals(FunSDK.TS("Open_Talk_Success"), ShadowToast.getTextOfLatestToast());
        assertTrue(p.isSessionActive());
        assertFalse(p.isSoundOn());
        Field talks = FunSDK.class.getDeclaredField("talks");
        talks.setAccessible(true);
        assertTrue(((Map<?, ?>) talks.get(null)).containsValue(CAMERA));
        m.findViewById(R.id.monitor_split).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(FunSDK.TS("Is_Talking_Not_Support_Other_Operate"), ShadowToast.getTextOfLatestToast());
        touch(m.findViewById(R.id.monitor_talk), MotionEvent.ACTION_UP);
        assertFalse(p.isSessionActive());
        assertFalse(((Map<?, ?>) talks.get(null)).containsValue(CAMERA));

        // the camera goes offline: it refuses the talk
        com.lib.SDKStore.get(com.lib.SDKStore.DEVICES).getJSONObject(CAMERA).put("online", false);
        touch(m.findViewById(R.id.monitor_talk), MotionEvent.ACTION_DOWN);
        assertEquals(FunSDK.TS("Open_Talk_Failed"), ShadowToast.getTextOfLatestToast());
        assertFalse(p.isSessionActive());
        assertFalse(((Map<?, ?>) talks.get(null)).containsValue(CAMERA));
        touch(m.findViewById(R.id.monitor_talk), MotionEvent.ACTION_UP);

        // a doorbell set to two-way talk: a tap opens it, a minute later a power notice, a tap closes it
        SettingsStore.setTalkMode(app, DOORBELL, true);
        MonitorActivity bell = openMonitor(DOORBELL);
        LivePlayWidget q = player(bell, 0);
        touch(bell.findViewById(R.id.monitor_talk), MotionEvent.ACTION_DOWN);
        touch(bell.findViewById(R.id.monitor_talk), MotionEvent.ACTION_UP);
        assertTrue(q.isSessionActive());
        idle(61000);
        assertEquals(FunSDK.TS("Long_Time_Notice_Power_Consumption"), ShadowToast.getTextOfLatestToast());
        touch(bell.findViewById(R.id.monitor_talk), MotionEvent.ACTION_DOWN);
        assertFalse(q.isSessionActive());
    }

    @Test
    public void talkNeedsTheMicrophone() throws Exception {
        MonitorActivity m = openMonitor(CAMERA);
        shadowOf(app).denyPermissions("android.permission.RECORD_AUDIO");
        touch(m.findViewById(R.id.monitor_talk), MotionEvent.ACTION_DOWN);
        assertFalse(player(m, 0).isSessionActive());
        assertEquals("android.permission.RECORD_AUDIO", shadowOf(m).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void snapshotIsSavedToThePhone() throws Exception {
        MonitorActivity m = openMonitor(CAMERA);
        click(m, R.id.monitor_snapshot);
        String path = field(m, "mediaPath");
        assertTrue(path.startsWith(MyApplication.defaultImageDir));
        assertTrue(new File(path).length() > 0);
        assertEquals(FunSDK.TS("snapshot_notice"), ((TextView) m.findViewById(R.id.show_notice_message)).getText().toString());
    }

    @Test
    public void recordingLastsAtLeastFourSeconds() throws Exception {
        MonitorActivity m = openMonitor(CAMERA);
        click(m, R.id.monitor_montage);
        assertTrue(player(m, 0).isRecording(0));
        click(m, R.id.monitor_montage);
        assertEquals(FunSDK.TS("Minimum_recording_time"), ShadowToast.getTextOfLatestToast());
        RingProgressView montage = m.findViewById(R.id.monitor_montage);
        while (montage.getCutTimes() < 4) {
            Thread.sleep(200);
        }
        idle(1000);
        click(m, R.id.monitor_montage);
        assertFalse(player(m, 0).isRecording(0));
        String path = field(m, "mediaPath");
        assertTrue(path.startsWith(MyApplication.defaultVideoDir) && path.endsWith(".mp4"));
        assertTrue(new File(path).length() > 0);
        assertEquals(FunSDK.TS("montage_notice"), ((TextView) m.findViewById(R.id.show_notice_message)).getText().toString());
    }

    static void drag(View video, float toX) {
        long t = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 110, 0));
    }

    static void release(View video, float x) {
        long t = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 110, 0));
        idle(1000);
    }

    @Test
    public void dragOnTheVideoTurnsTheCamera() throws Exception {
        ability(CAMERA, "SupportElectronicPTZ");
        MonitorActivity m = openMonitor(CAMERA);
        View video = player(m, 0).getWndCtrl().getWndSurface(0);
        drag(video, 300);
        release(video, 300);
        JSONObject ptz = readConfig(CAMERA, "OPElecPTZControl").getJSONObject("OPElecPTZControl");
        assertEquals("DirectionRight", ptz.getString("Command"));
        // a drag straight up turns it up and shows the arrow for that direction too
        long t = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 20, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 20, 0));
        idle(1000);
        assertEquals("DirectionUp", readConfig(CAMERA, "OPElecPTZControl").getJSONObject("OPElecPTZControl").getString("Command"));
        int[] drawn = {0};
        m.findViewById(R.id.arrow_view).draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                drawn[0]++;
            }
        });
        assertEquals(1, drawn[0]);
        // a head with a revision code turns while the finger moves and stops when it lifts
        deviceConfig(CAMERA3, "SystemInfo", "{\"SerialNo\":\"" + CAMERA3 + "\",\"HardWare\":\"SIM_R2\"}");
        MonitorActivity head = openMonitor(CAMERA3);
        video = player(head, 0).getWndCtrl().getWndSurface(0);
        drag(video, 10);
        JSONObject move = readConfig(CAMERA3, "PTZ.Move").getJSONObject("PTZ.Move");
        assertEquals(2, move.getIntValue("Direction"));
        assertTrue(move.getIntValue("Speed") > 0);
        release(video, 10);
        assertEquals(0, readConfig(CAMERA3, "PTZ.Move").getJSONObject("PTZ.Move").getIntValue("Speed"));
    }

    @Test
    public void tourPointsAreKeptAndTheTourRuns() throws Exception {
        ability(CAMERA, "SupportPTZTour");
        MonitorActivity m = openMonitor(CAMERA);
        assertEquals(View.VISIBLE, m.findViewById(R.id.monitor_tour_ll).getVisibility());
        m.findViewById(R.id.monitor_type).performClick();
        m.findViewById(R.id.monitor_tour).performClick();
        assertEquals(FunSDK.TS("waiting_buffering"), ShadowToast.getTextOfLatestToast());
        idle(1000);
        click(m, R.id.monitor_tour);
        assertNotNull(m.getSupportFragmentManager().findFragmentByTag(TourFragment.class.getName()));
        click(m, R.id.tour_point_1);
        click(m, R.id.tour_point_2);
        assertTrue(m.findViewById(R.id.tour_point_2).isSelected());
        JSONObject tour = readConfig(CAMERA, "Uart.PTZTour").getJSONArray("Uart.PTZTour").getJSONObject(0);
        assertEquals("[{\"Id\":101},{\"Id\":102}]", tour.getJSONArray("Tour").toJSONString());
        TextView start = m.findViewById(R.id.tour_start);
        click(m, R.id.tour_start);
        assertEquals(FunSDK.TS("Stop_Tour"), start.getText().toString());
        idle(6000);
        assertEquals(FunSDK.TS("Start_Tour"), start.getText().toString());
    }

    @Test
    public void fullScreenTurnsTheScreen() throws Exception {
        MonitorActivity m = openMonitor(CAMERA);
        click(m, R.id.monitor_scr);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, m.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle(300);
        assertEquals(View.GONE, m.findViewById(R.id.monitor_title).getVisibility());
        assertTrue((Boolean) field(m, "isFullScreen"));
    }

    @Test
    public void fishEyeViewSwitchesAndFollowsTheGSensor() throws Exception {
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        android.hardware.Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        MonitorActivity m = openMonitor(FISHEYE);
        LivePlayWidget p = player(m, 0);
        assertTrue(playing(p));
        assertTrue(p.isFish360(0));
        com.xmgl.vrsoft.VRSoftGLView vr = (com.xmgl.vrsoft.VRSoftGLView) p.getWndCtrl().getWndSurface(0);
        com.sydevia.widget.SwitchFishEyeView switcher = field(m, "fishEyeView");
        switcher.findViewById(R.id.fish_install).performClick();
        View rectangle = switcher.findViewById(R.id.fish_mode_rectangle);
        assertEquals(View.VISIBLE, rectangle.getVisibility());
        rectangle.performClick();
        assertEquals(5, vr.getShape());
        click(m, R.id.monitor_scr);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle(300);
        click(m, R.id.monitor_gsensor_scr);
        assertTrue(shadowOf(sensors).hasListener(vr, accelerometer));
    }

    @Test
    public void lowLuxIsSavedOnTheDevice() throws Exception {
        ability(CAMERA, "SupportLowLuxMode");
        MonitorActivity m = openMonitor(CAMERA);
        click(m, R.id.low_lux);
        assertEquals(1, readConfig(CAMERA, "Camera.ParamEx").getJSONObject("Camera.ParamEx").getIntValue("LowLuxMode"));
        click(m, R.id.low_lux);
        assertEquals(0, readConfig(CAMERA, "Camera.ParamEx").getJSONObject("Camera.ParamEx").getIntValue("LowLuxMode"));
        newDevicePassword(CAMERA, "other");
        click(m, R.id.low_lux);
        assertEquals(FunSDK.TS("Save_Failed"), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the light panel of the live view. */
    static android.view.ViewGroup lightPanel(MonitorActivity m) {
        View light = m.findViewById(R.id.light_switch);
        assertEquals(View.VISIBLE, light.getVisibility());
        light.setPressed(true);
        light.performClick();
        idle(500);
        android.view.ViewGroup panel = m.findViewById(R.id.extend_view_content);
        assertEquals(View.VISIBLE, panel.getVisibility());
        return panel;
    }

    @Test
    public void lightModesAreSavedOnTheCamera() throws Exception {
        ability(CAMERA, "SupportCameraWhiteLight");
        MonitorActivity m = openMonitor(CAMERA);
        android.view.ViewGroup modes = lightPanel(m).findViewById(R.id.switch_white_light_radio_group);
        TextView timing = (TextView) ((android.view.ViewGroup) modes.getChildAt(0)).getChildAt(3);
        assertEquals(FunSDK.TS("timing"), timing.getText().toString());
        timing.performClick();
        idle(300);
        assertEquals("Timing", readConfig(CAMERA, "Camera.WhiteLight").getJSONObject("Camera.WhiteLight").getString("WorkMode"));

        deviceConfig(CAMERA3, "FishEyePlatform", "{\"LedAbility\":1}");
        MonitorActivity fish = openMonitor(CAMERA3);
        assertEquals(View.INVISIBLE, fish.findViewById(R.id.monitor_talk).getVisibility());
        View open = lightPanel(fish).findViewById(R.id.switch_open);
        open.setPressed(true);
        open.performClick();
        idle(300);
        assertEquals(1, readConfig(CAMERA3, "Camera.FishEye").getJSONObject("Camera.FishEye").getIntValue("WorkMode"));
    }

    @Test
    public void fishEyeTimingSwitchShowsAgainAfterAlwaysOn() throws Exception {
        deviceConfig(CAMERA3, "FishEyePlatform", "{\"LedAbility\":1}");
        MonitorActivity fish = openMonitor(CAMERA3);
        android.view.ViewGroup panel = lightPanel(fish);
        for (int mode : new int[]{R.id.switch_open, R.id.switch_timing}) {
            View button = panel.findViewById(mode);
            button.setPressed(true);
            button.performClick();
            button.setPressed(false);
            idle(300);
        }
        assertEquals(0, readConfig(CAMERA3, "Camera.FishEye").getJSONObject("Camera.FishEye").getIntValue("WorkMode"));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.timing_switch_rl).getVisibility());
    }

    @Test
    public void shortcutMenuOpensRecordsAndAlbum() throws Exception {
        MonitorActivity m = openMonitor(CAMERA);
        click(m, R.id.monitor_view);
        View popup = ((app.popup.SportsChoicePopup) field(m, "choicePopup")).contentView;
        popup.findViewById(R.id.popup_record).performClick();
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(PlayBackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CAMERA, next.getStringExtra("devId"));
        popup.findViewById(R.id.popup_album).performClick();
        assertEquals(DeviceMediaActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        popup.findViewById(R.id.popup_cloud).performClick();
        idle(500);
        assertEquals(CloudWebActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doorbellWithoutSdCardHasNoRecords() throws Exception {
        // the sleeping doorbell takes no config call: its card is taken out by hand
        com.lib.SDKStore.get(com.lib.SDKStore.DEVICES).getJSONObject(DOORBELL).getJSONObject("cfg")
                .put("StorageInfo", JSON.parse("[{\"PartNumber\":0,\"Partition\":[]}]"));
        com.lib.BatteryDevice.setBattery(DOORBELL, 35, true);
        MonitorActivity m = openMonitor(DOORBELL);
        assertEquals(FunSDK.TS("no_sd"), ((TextView) m.findViewById(R.id.txtSD)).getText().toString());
        View battery = m.findViewById(R.id.batteryView);
        assertEquals(View.VISIBLE, battery.getVisibility());
        assertEquals(35, (int) field(battery, "level"));
        assertTrue(field(battery, "charging"));
        click(m, R.id.monitor_view);
        ((app.popup.SportsChoicePopup) field(m, "choicePopup")).contentView.findViewById(R.id.popup_record).performClick();
        assertEquals(FunSDK.TS("No_SDcard"), ShadowToast.getTextOfLatestToast());
        for (Intent i; (i = shadowOf(m).getNextStartedActivity()) != null; ) {
            assertFalse(PlayBackActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    @Test
    public void remoteUnlockOpensTheLock() throws Exception {
        MonitorActivity m = openMonitor(LOCK);
        idle(1000);
        View unlock = m.findViewById(R.id.dl_unlock);
        assertNotNull(unlock);
        unlock.performClick();
        com.alibaba.fastjson.JSONArray records = com.lib.SDKStore.get(com.lib.SDKStore.DEVICES).getJSONObject(LOCK).getJSONArray("alarms");
        int before = records.size();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertEquals(before + 1, records.size());
        assertEquals("DoorLockNotify", records.getJSONObject(0).getString("Event"));
    }

    @Test
    public void settingsOpenForTheDeviceKind() throws Exception {
        MonitorActivity m = openMonitor(CAMERA);
        ((XTitleBar) m.findViewById(R.id.monitor_title)).getRightBtn().performClick();
        assertEquals(DevSettingActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        MonitorActivity bell = openMonitor(DOORBELL);
        ((XTitleBar) bell.findViewById(R.id.monitor_title)).getRightBtn().performClick();
        assertEquals(IDRMainSetActivity.class.getName(), shadowOf(bell).getNextStartedActivity().getComponent().getClassName());
        MonitorActivity lock = openMonitor(LOCK);
        ((XTitleBar) lock.findViewById(R.id.monitor_title)).getRightBtn().performClick();
        assertEquals(DoorLockMainSetActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sleepingDeviceOffersTimingSleep() throws Exception {
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        deviceConfig(CAMERA, "General.TimingSleep", "{\"Enable\":true,\"WorkPeriod\":{\"SHour\":" + hour
                + ",\"SMinute\":0,\"EHour\":" + (hour + 2) % 24 + ",\"EMinute\":0}}");
        MonitorActivity m = openMonitor(CAMERA);
        assertFalse(playing(player(m, 0)));
        android.app.Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(FunSDK.TS("Not_Preview_Tips"), ((TextView) tip.findViewById(R.id.tv_dialog_tip)).getText().toString());
        tip.findViewById(R.id.rl_dialog_positive).performClick();
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(TimingSleepActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CAMERA, next.getStringExtra("devId"));
        assertTrue(m.isFinishing());
    }
}
