package com.sydevia.service;

import static com.sydevia.activity.StartChainTest.idle;
import static com.sydevia.activity.StartChainTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.SDKStore;
import com.lib.SensorHub;
import com.sydevia.activity.AddAlarmDetectionActivity;
import com.sydevia.activity.AlarmDetectionMsg;
import com.sydevia.devset.StartEndTimeSetActivity;
import com.sydevia.devset.intelligentvigilance.view.IntelligentVigilanceActivity;
import com.sydevia.devset.preset.view.PresetActivity;
import com.sydevia.devset.preset.view.PresetPreActivity;
import com.sydevia.devset.alarmbell.view.BellCustomizeActivity;
import com.sydevia.devset.alarmbell.view.DeviceAlarmBellActivity;
import com.ui.controls.ListSelectItem;

import androidx.recyclerview.widget.RecyclerView;
import com.sydevia.devset.WeekSelectActivity;
import com.sydevia.devset.doorlock.DoorLockMainSetActivity;
import com.sydevia.devset.doorlock.message.DoorLockMsgActivity;
import com.sydevia.devset.idr.humandetection.HumanDetectionActivity;
import com.sydevia.devset.idr.IDRMainSetActivity;
import com.lib.Mps.DevAlarm;
import com.lib.Mps.MpsClient;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.sydevia.MainActivity;
import com.sydevia.activity.LoginPageActivity;
import com.sydevia.activity.WelcomePageActivity;
import com.sydevia.activity.PlayBackActivity;
import com.sydevia.activity.StartChainTest;
import com.sydevia.devset.AlarmMessActivity;
import com.sydevia.devset.AlarmPicActivity;
import com.sydevia.devset.AlarmPicViewActivity;
import com.sydevia.entity.AlarmGroup;
import com.ui.controls.XTitleBar;

import alarm.dialog.DialogUtils;
import app.device.AppDataManager;
import app.host.Microphone;
import app.util.ByteUtils;
import app.util.SharedPrefs;
import app.voice.impl.VoiceFileUploader;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sydevia.devset.alarm.view.DevDyncAlarmActivity;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs F1 to F7: alarm pushes, alarm messages and pictures, alarm and sensor settings. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
    static final String CAMERA = "5f3a9c1e2b7d4a60";
    static final String LOCK = "5f3a9c1e2b7d4a62";
    static final String BELL = "5f3a9c1e2b7d4a61";
    static final String OTHER = "5f3a9c1e2b7d4a64";

    private Application app;

    @Before
    public void grantStorage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // A new process: no push channel registered yet, settings read from this run's files.
        AppDataManager.getInstance().setRunMode(0);
        Field prefs = SharedPrefs.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    /** A new account holding the given devices of the stand-in world. */
    static void account(String user, String pwd, String... sns) {
        int[] result = {1};
        int handle = FunSDK.RegUser((IFunSDKResult) (msg, ex) -> {
            result[0] = Math.min(result[0], msg.arg1);
            return 0;
        });
        FunSDK.SysRegUserToXM(handle, user, pwd, "", "", 0);
        FunSDK.SysGetDevList(handle, user, pwd, 0);
        for (String sn : sns) {
            SDBDeviceInfo info = new SDBDeviceInfo();
            ByteUtils.setString(info.st_0_Devmac, sn);
            ByteUtils.setString(info.st_4_loginName, "admin");
            FunSDK.SysAddDevice(handle, ByteUtils.objToBytes(info), "", "", 0);
        }
        idle(100);
        FunSDK.UnRegUser(handle);
        assertTrue(result[0] >= 0);
    }

    /** Logs in through the app and opens its main screen; returns the main screen. */
    MainActivity logIn(String user, String pwd) throws InterruptedException {
        LoginPageActivity page = StartChainTest.loginPage(app);
        ((TextView) page.findViewById(R.id.login_page_username)).setText(user);
        ((EditText) page.findViewById(R.id.password)).setText(pwd);
        page.findViewById(R.id.login_page_btn_login).performClick();
        MainActivity main = StartChainTest.listLoaded(Robolectric.buildActivity(MainActivity.class, nextStarted(page)).setup().get());
        idle(1500);
        return main;
    }

    /** Starts the push service the login asked for and waits until it has linked the device. */
    AlarmPushService pushService(String sn) throws InterruptedException {
        Intent start = shadowOf(app).getNextStartedService();
        AlarmPushService service = Robolectric.buildService(AlarmPushService.class, start).create().startCommand(0, 1).get();
        for (int i = 0; i < 50 && MpsClient.GetLinkState(sn) == 0; i++) {
            Thread.sleep(20);
            idle(100);
        }
        assertEquals(1, MpsClient.GetLinkState(sn));
        return service;
    }

    @Test
    public void motionAlarmIsNotifiedAndOpensTheDevicesAlarmList() throws Exception {
        account("fay", "pw1234", CAMERA);
        logIn("fay", "pw1234");
        pushService(CAMERA);
        String id = DevAlarm.raise(CAMERA, "VideoMotion", null).getString("ID");
        idle(100);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        assertNotNull(n);
        assertEquals(FunSDK.TS("Video_Motion"), n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AlarmMessActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(CAMERA, open.getStringExtra("sn_val"));
        AlarmMessActivity list = Robolectric.buildActivity(AlarmMessActivity.class, open).setup().get();
        idle(200);
        ListView days = list.findViewById(R.id.alarm_mess);
        assertTrue(days.getAdapter().getCount() > 0);
        assertEquals(id, list.groups.get(0).getInfoList().get(0).getId());
    }

    /** The screen the alarm notification opens. */
    Intent notified() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
    }

    @Test
    public void sensorAndLockAlarmsOfOneSecondOpenTheirOwnMessages() throws Exception {
        account("rex", "pw1234", CAMERA, LOCK);
        logIn("rex", "pw1234");
        pushService(CAMERA);
        assertEquals(1, MpsClient.GetLinkState(LOCK));
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        String sensorId = DevAlarm.raise(CAMERA, "433Alarm", JSON.parseObject("{\"SubSn\":\"a1b2\",\"Msg\":\"open\"}")).getString("ID");
        idle(100);
        Intent sensor = notified();
        String lockId = DevAlarm.raise(LOCK, "DoorLockAlarm", JSON.parseObject("{\"SubSn\":\"" + LOCK + "\",\"MsgType\":\"PasswdError\",\"Msg\":\"\"}")).getString("ID");
        idle(100);
        Intent lock = notified();

        assertEquals(AlarmDetectionMsg.class.getName(), sensor.getComponent().getClassName());
        assertEquals("a1b2", sensor.getStringExtra("subSn"));
        AlarmDetectionMsg sensorMsgs = Robolectric.buildActivity(AlarmDetectionMsg.class, sensor).setup().get();
        idle(200);
        assertEquals(sensorId, sensorMsgs.alarmList.get(0).getId());
        assertEquals(DoorLockMsgActivity.class.getName(), lock.getComponent().getClassName());
        DoorLockMsgActivity lockMsgs = Robolectric.buildActivity(DoorLockMsgActivity.class, lock).setup().get();
        idle(200);
        assertEquals(lockId, lockMsgs.alarmInfos.get(0).getId());
    }

    /** The device's alarm list opened from its message button on the device list. */
    AlarmMessActivity alarmList(MainActivity main, String sn) throws InterruptedException {
        main.findViewById(R.id.main_lv).findViewWithTag("info:" + sn).performClick();
        Intent open = nextStarted(main);
        assertEquals(AlarmMessActivity.class.getName(), open.getComponent().getClassName());
        AlarmMessActivity list = Robolectric.buildActivity(AlarmMessActivity.class, open).setup().get();
        idle(200);
        return list;
    }

    /** The pictures of the list's newest day, opened by tapping that day. */
    AlarmPicActivity dayPictures(AlarmMessActivity list) throws InterruptedException {
        ListView days = list.findViewById(R.id.alarm_mess);
        days.performItemClick(days.getChildAt(0), 0, 0);
        AlarmPicActivity pics = Robolectric.buildActivity(AlarmPicActivity.class, nextStarted(list)).setup().get();
        idle(200);
        return pics;
    }

    static JSONArray records(String sn) {
        return SDKStore.get(SDKStore.DEVICES).getJSONObject(sn).getJSONArray("alarms");
    }

    @Test
    public void alarmListGroupsTheDevicesRecordsByDayAndDeletesPictures() throws Exception {
        account("gus", "pw1234", CAMERA);
        AlarmMessActivity list = alarmList(logIn("gus", "pw1234"), CAMERA);
        JSONArray records = records(CAMERA);
        String newestDay = records.getJSONObject(0).getString("StartTime").substring(0, 10);
        assertEquals(newestDay, list.groups.get(0).getDate());
        int total = 0;
        for (AlarmGroup g : list.groups) {
            total += g.getInfoList().size();
        }
        assertEquals(records.size(), total);
        AlarmPicActivity pics = dayPictures(list);
        int shown = pics.items.size();
        assertEquals(list.groups.get(0).getInfoList().size(), shown);
        pics.findViewById(R.id.edit_delete).performClick();
        assertEquals(FunSDK.TS("delete_pic_tip"), ShadowToast.getTextOfLatestToast());
        pics.listView.findViewById(R.id.imageView1).performLongClick();
        pics.findViewById(R.id.edit_delete).performClick();
        idle(100);
        assertEquals(FunSDK.TS("Delete_S"), ShadowToast.getTextOfLatestToast());
        assertEquals(total - 1, records(CAMERA).size());
        assertEquals(shown - 1, pics.controller.adapter.getItems().size());
    }

    @Test
    public void alarmPictureIsDownloadedAndLeadsToItsRecording() throws Exception {
        account("hal", "pw1234", CAMERA);
        AlarmPicActivity pics = dayPictures(alarmList(logIn("hal", "pw1234"), CAMERA));
        pics.listView.findViewById(R.id.imageView1).performClick();
        Intent open = nextStarted(pics);
        AlarmPicViewActivity view = Robolectric.buildActivity(AlarmPicViewActivity.class, open).setup().get();
        idle(200);
        assertTrue(view.picLoaded);
        assertTrue(new File(view.picPath).length() > 0);
        view.findViewById(R.id.pic_view_video).performClick();
        Intent play = nextStarted(view);
        assertEquals(PlayBackActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("AlarmPicViewActivity", play.getStringExtra("fromActivity"));
        assertEquals(CAMERA, play.getStringExtra("devId"));
    }

    /** A finger's tap: touch down and up, as the app's widgets tell a user's change from its own. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(100);
    }

    /** The item's menu (long press on the device list) and one of its entries. */
    static void deviceMenu(MainActivity main, int position, int entry) {
        ListView lv = main.findViewById(R.id.main_lv_simple);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, 0);
        idle(100);
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("mListFunctionDialog");
        menu.getDialog().findViewById(entry).performClick();
        idle(100);
    }

    static JSONObject cfg(String sn, String name) {
        return (JSONObject) SDKStore.value(sn, SDKStore.get(SDKStore.DEVICES).getJSONObject(sn), name);
    }

    @Test
    public void motionAlarmSettingsAreSavedOnTheDevice() throws Exception {
        account("ivy", "pw1234", CAMERA);
        MainActivity main = logIn("ivy", "pw1234");
        pushService(CAMERA);
        deviceMenu(main, 0, R.id.dev_look_home);
        DevDyncAlarmActivity set = Robolectric.buildActivity(DevDyncAlarmActivity.class, nextStarted(main)).setup().get();
        idle(500);
        assertFalse(set.isFinishing());
        assertTrue(set.alarmOpenCheckBox.isChecked());
        assertEquals(FunSDK.TS("level_middle"), set.alarmSensitivitySpinner.getSelectedItem().toString());

        set.alarmOpenCheckBox.performClick();
        idle(100);
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertEquals(false, cfg(CAMERA, "Detect.MotionDetect").getBooleanValue("Enable"));

        set.alarmIntervalItem.performClick();
        idle(100);
        set.intervalPicker.intervalBar.setProgress(90);
        set.intervalPicker.titleBar.findViewById(R.id.right_ib).performClick();
        idle(100);
        assertEquals(120, cfg(CAMERA, "NetWork.PMS").getIntValue("PushInterval"));
        assertEquals(set.intervalPicker.intervalText.getText().toString(), set.alarmIntervalItem.getRightText());

        set.alarmTimeItem.performClick();
        ViewGroup schedule = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ListView periods = (ListView) schedule.getChildAt(0);
        periods.performItemClick(periods.getChildAt(1), 1, 1);
        StartEndTimeSetActivity times = Robolectric.buildActivity(StartEndTimeSetActivity.class, shadowOf(set).peekNextStartedActivityForResult().intent).setup().get();
        pickTime(times, R.id.alarm_setting_start_time, 8, 30);
        pickTime(times, R.id.alarm_setting_stop_time, 18, 0);
        answer(times, set, 1);
        WeekSelectActivity week = Robolectric.buildActivity(WeekSelectActivity.class, shadowOf(set).peekNextStartedActivityForResult().intent).setup().get();
        ListView days = week.findViewById(R.id.lv_week);
        for (int day : new int[]{1, 3}) {
            days.performItemClick(days.getChildAt(day), day, day);
        }
        answer(week, set, 1);
        schedule.getChildAt(1).performClick();
        idle(100);
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        JSONArray table = cfg(CAMERA, "Detect.MotionDetect").getJSONObject("EventHandler").getJSONArray("TimeSection");
        assertEquals("1 08:30:00-18:00:00", table.getJSONArray(1).getString(2));
        assertEquals("0 08:30:00-18:00:00", table.getJSONArray(2).getString(2));

        tap(set.notMessageItem.checkBox);
        assertEquals(1, MpsClient.GetLinkState(CAMERA));
        tap(set.notMessageItem.checkBox);
        assertEquals(0, MpsClient.GetLinkState(CAMERA));
        DevAlarm.raise(CAMERA, "VideoMotion", null);
        idle(100);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(1));
        assertEquals(true, cfg(CAMERA, "Detect.MotionDetect").getJSONObject("EventHandler").getBooleanValue("MsgtoNetEnable"));
        deviceMenu(main, 0, R.id.dev_look_home);
        DevDyncAlarmActivity reopened = Robolectric.buildActivity(DevDyncAlarmActivity.class, nextStarted(main)).setup().get();
        idle(500);
        assertFalse(reopened.isFinishing());
        reopened.alarmTimeItem.performClick();
        idle(100);
        schedule = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        View period = ((ListView) schedule.getChildAt(0)).getChildAt(1);
        assertEquals("08:30:00-18:00:00", ((TextView) period.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(WeekSelectActivity.getWeekText(0x0a), ((TextView) period.findViewById(R.id.date_state)).getText().toString());
    }

    @Test
    public void sensorIsPairedNamedAndDeletedFromTheLocksSettings() throws Exception {
        account("jon", "pw1234", LOCK);
        MainActivity main = logIn("jon", "pw1234");
        main.findViewById(R.id.main_lv).findViewWithTag("setting:" + LOCK).performClick();
        DoorLockMainSetActivity set = Robolectric.buildActivity(DoorLockMainSetActivity.class, nextStarted(main)).setup().get();
        set.findViewById(R.id.set_sensor_add).performClick();
        idle(100);
        Dialog sensors = ShadowDialog.getLatestDialog();
        ListView list = sensors.findViewById(R.id.sensor_dev_list);
        assertEquals(0, list.getAdapter().getCount());

        sensors.findViewById(R.id.sensor_add).performClick();
        AddAlarmDetectionActivity add = Robolectric.buildActivity(AddAlarmDetectionActivity.class, nextStarted(set)).setup().get();
        idle(100);
        assertNull(SensorHub.pair(CAMERA, "Hall", 1));
        String id = SensorHub.pair(LOCK, "", 1);
        idle(100);
        assertEquals(FunSDK.TS("get_success"), ShadowToast.getTextOfLatestToast());
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.devname)).setText(" Hall door ");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(add.isFinishing());
        JSONObject paired = SDKStore.get(SDKStore.DEVICES).getJSONObject(LOCK).getJSONArray("sensors").getJSONObject(0);
        assertEquals(id, paired.getString("DevID"));
        assertEquals("Hall door", paired.getString("DevName"));

        sensors.dismiss();
        set.findViewById(R.id.set_sensor_add).performClick();
        idle(100);
        assertEquals(1, list.getAdapter().getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(FunSDK.TS("Delete_dev_tip"), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, SDKStore.get(SDKStore.DEVICES).getJSONObject(LOCK).getJSONArray("sensors").size());
    }

    /** Opens the time picker of the row and confirms hour:minute on it. */
    static void pickTime(StartEndTimeSetActivity page, int row, int hour, int minute) {
        page.findViewById(row).performClick();
        idle(100);
        ViewGroup root = (ViewGroup) page.getSupportFragmentManager().findFragmentByTag("startEndTime").getView();
        ViewGroup pickers = (ViewGroup) root.getChildAt(0);
        ((NumberPicker) pickers.getChildAt(0)).setValue(hour);
        ((NumberPicker) pickers.getChildAt(1)).setValue(minute);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
        idle(100);
    }

    /** Saves the picker screen and hands its result back to the screen that started it. */
    static void answer(Activity picker, Activity caller, int row) throws InterruptedException {
        picker.findViewById(R.id.right_tv).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(100);
    }

    @Test
    public void humanDetectionPeriodsAndWeekdaysAreSaved() throws Exception {
        account("kim", "pw1234", BELL);
        MainActivity main = logIn("kim", "pw1234");
        main.findViewById(R.id.main_lv).findViewWithTag("setting:" + BELL).performClick();
        IDRMainSetActivity set = Robolectric.buildActivity(IDRMainSetActivity.class, nextStarted(main)).setup().get();
        set.findViewById(R.id.human_detection_set).performClick();
        HumanDetectionActivity pir = Robolectric.buildActivity(HumanDetectionActivity.class, nextStarted(set)).setup().get();
        idle(300);
        assertEquals("00:00-23:59", pir.timeOneItem.getRightText());

        pir.timeOneItem.performClick();
        Intent ask = shadowOf(pir).peekNextStartedActivityForResult().intent;
        StartEndTimeSetActivity times = Robolectric.buildActivity(StartEndTimeSetActivity.class, ask).setup().get();
        pickTime(times, R.id.alarm_setting_start_time, 18, 0);
        pickTime(times, R.id.alarm_setting_stop_time, 8, 30);
        answer(times, pir, 1);
        assertEquals(FunSDK.TS("End_Time_Greater_Than_Begin_Time"), ShadowToast.getTextOfLatestToast());
        assertEquals("00:00-23:59", pir.timeOneItem.getRightText());

        pir.timeOneItem.performClick();
        times = Robolectric.buildActivity(StartEndTimeSetActivity.class, shadowOf(pir).peekNextStartedActivityForResult().intent).setup().get();
        pickTime(times, R.id.alarm_setting_start_time, 8, 30);
        pickTime(times, R.id.alarm_setting_stop_time, 18, 0);
        answer(times, pir, 1);
        assertEquals("08:30-18:00", pir.timeOneItem.getRightText());

        pir.weekOneItem.performClick();
        WeekSelectActivity week = Robolectric.buildActivity(WeekSelectActivity.class, shadowOf(pir).peekNextStartedActivityForResult().intent).setup().get();
        ListView days = week.findViewById(R.id.lv_week);
        for (int day : new int[]{0, 6}) {
            days.performItemClick(days.getChildAt(day), day, day);
        }
        answer(week, pir, 3);
        assertEquals(WeekSelectActivity.getWeekText(0x3e), pir.weekOneItem.getRightText());

        pir.findViewById(R.id.dev_set_title).findViewById(R.id.right_ib).performClick();
        idle(200);
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        JSONObject one = cfg(BELL, "Alarm.PIR").getJSONObject("PirTimeSection").getJSONObject("PirTimeSectionOne");
        assertEquals("08:30", one.getString("StartTime"));
        assertEquals("18:00", one.getString("EndTime"));
        assertEquals(0x3e, one.getIntValue("WeekMask"));
    }

    /** The on/off switch at the right end of a settings row. */
    static View switchOf(ListSelectItem item) {
        ViewGroup row = (ViewGroup) item.getChildAt(0);
        return row.getChildAt(row.getChildCount() - 1);
    }

    @Test
    public void vigilanceAndPresetsOpenFromTheAlarmSettings() throws Exception {
        account("lee", "pw1234", CAMERA);
        MainActivity main = logIn("lee", "pw1234");
        deviceMenu(main, 0, R.id.dev_look_home);
        DevDyncAlarmActivity set = Robolectric.buildActivity(DevDyncAlarmActivity.class, nextStarted(main)).setup().get();
        idle(500);
        assertEquals(View.VISIBLE, set.intelligentVigilanceItem.getVisibility());
        set.intelligentVigilanceItem.performClick();
        IntelligentVigilanceActivity vigilance = Robolectric.buildActivity(IntelligentVigilanceActivity.class, nextStarted(set)).setup().get();
        idle(300);
        assertEquals(0, vigilance.enableItem.getRightValue());
        switchOf(vigilance.enableItem).performClick();
        switchOf(vigilance.perimeterItem).performClick();
        vigilance.areaItem.performClick();
        switchOf(vigilance.areaItem).performClick();
        vigilance.findViewById(R.id.intelligent_vigilance_set).findViewById(R.id.right_tv).performClick();
        idle(200);
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        JSONObject rule = cfg(CAMERA, "Detect.HumanDetection");
        assertTrue(rule.getBooleanValue("Enable"));
        assertTrue(rule.getJSONArray("PedRules").getJSONObject(0).getBooleanValue("Enable"));
        assertEquals(1, rule.getJSONArray("PedRules").getJSONObject(0).getIntValue("RuleType"));

        set.findViewById(R.id.config_preset).performClick();
        PresetPreActivity pre = Robolectric.buildActivity(PresetPreActivity.class, nextStarted(set)).setup().get();
        pre.findViewById(R.id.btn_next_step).performClick();
        PresetActivity presets = Robolectric.buildActivity(PresetActivity.class, nextStarted(pre)).setup().get();
        idle(500);
        presets.findViewById(R.id.preset_title).findViewById(R.id.right_ib).performClick();
        idle(500);
        assertEquals(1, presets.presets.size());
        JSONArray stored = (JSONArray) SDKStore.value(CAMERA, SDKStore.get(SDKStore.DEVICES).getJSONObject(CAMERA), "Uart.PTZPreset");
        assertEquals(presets.presets.get(0).presetId, stored.getJSONObject(0).getIntValue("Id"));
        set.findViewById(R.id.config_preset).performClick();
        assertEquals(PresetActivity.class.getName(), nextStarted(set).getComponent().getClassName());
    }

    @Test
    public void sensorAddedFromTheAlarmSettingsListsOnlyItsOwnAlarms() throws Exception {
        account("max", "pw1234", CAMERA);
        JSONObject d = SDKStore.get(SDKStore.DEVICES).getJSONObject(CAMERA);
        JSONObject function = (JSONObject) SDKStore.value(CAMERA, d, "SystemFunction");
        function.getJSONObject("AlarmFunction").put("ConsumerRemote", true);
        function.getJSONObject("AlarmFunction").put("SensorAlarmCenter", true);
        d.getJSONObject("cfg").put("SystemFunction", function);
        MainActivity main = logIn("max", "pw1234");
        deviceMenu(main, 0, R.id.dev_look_home);
        DevDyncAlarmActivity set = Robolectric.buildActivity(DevDyncAlarmActivity.class, nextStarted(main)).setup().get();
        idle(500);
        assertEquals(1, set.devList.size());

        set.alarmDetectionDevItem.performClick();
        ShadowActivity.IntentForResult ask = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(255, ask.requestCode);
        AddAlarmDetectionActivity add = Robolectric.buildActivity(AddAlarmDetectionActivity.class, ask.intent).setup().get();
        String window = SensorHub.pair(CAMERA, "Window", 7340032);
        idle(100);
        shadowOf(set).receiveResult(ask.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle(500);
        assertEquals(2, set.devList.size());
        assertEquals(window, set.devList.get(1).DevID);
        assertTrue(set.devList.get(1).isLinked);

        set.deviceAdapter.getView(1, null, set.detectionDevListView).findViewById(R.id.item_ll).performClick();
        Intent open = nextStarted(set);
        assertEquals(window, open.getStringExtra("subSn"));
        AlarmDetectionMsg msgs = Robolectric.buildActivity(AlarmDetectionMsg.class, open).setup().get();
        idle(200);
        assertEquals(0, msgs.alarmList.size());
        assertEquals(FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), ShadowToast.getTextOfLatestToast());

        String id = DevAlarm.raise(CAMERA, "433Alarm", JSON.parseObject("{\"SubSn\":\"" + window + "\",\"Msg\":\"open\"}")).getString("ID");
        DevAlarm.raise(CAMERA, "VideoMotion", null);
        msgs.onRefresh();
        idle(200);
        assertEquals(1, msgs.alarmList.size());
        assertEquals(id, msgs.alarmList.get(0).getId());
    }

    @Test
    public void pushOfADeviceNoLongerListedIsUnlinked() throws Exception {
        account("ned", "pw1234", CAMERA);
        MpsClient.LinkDevEx(0, OTHER, "", "", "", "", 0);
        assertEquals(1, MpsClient.GetLinkState(OTHER));
        logIn("ned", "pw1234");
        pushService(CAMERA);
        DevAlarm.raise(OTHER, "VideoMotion", null);
        idle(100);
        assertEquals(0, MpsClient.GetLinkState(OTHER));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void pictureOfAnAlarmDeletedMeanwhileFailsToDownload() throws Exception {
        account("oli", "pw1234", CAMERA);
        AlarmPicActivity pics = dayPictures(alarmList(logIn("oli", "pw1234"), CAMERA));
        MpsClient.Delete(0, CAMERA, "", 0);
        pics.listView.findViewById(R.id.imageView1).performClick();
        AlarmPicViewActivity view = Robolectric.buildActivity(AlarmPicViewActivity.class, nextStarted(pics)).setup().get();
        idle(200);
        assertEquals(FunSDK.TS("download_failure"), ShadowToast.getTextOfLatestToast());
        assertTrue(view.isFinishing());
    }

    @Test
    public void alarmRingIsChosenFromTheDevicesVoiceTips() throws Exception {
        account("pia", "pw1234", CAMERA);
        JSONObject d = SDKStore.get(SDKStore.DEVICES).getJSONObject(CAMERA);
        JSONObject function = (JSONObject) SDKStore.value(CAMERA, d, "SystemFunction");
        function.getJSONObject("OtherFunction").put("SupportAlarmVoiceTips", true);
        function.getJSONObject("OtherFunction").put("SupportAlarmVoiceTipsType", true);
        d.getJSONObject("cfg").put("SystemFunction", function);
        MainActivity main = logIn("pia", "pw1234");
        deviceMenu(main, 0, R.id.dev_look_home);
        DevDyncAlarmActivity set = Robolectric.buildActivity(DevDyncAlarmActivity.class, nextStarted(main)).setup().get();
        idle(500);
        set.alarmTypeItem.performClick();
        idle(200);
        set.typePicker.nextLayout.performClick();
        ShadowActivity.IntentForResult ask = shadowOf(set).getNextStartedActivityForResult();
        DeviceAlarmBellActivity bells = Robolectric.buildActivity(DeviceAlarmBellActivity.class, ask.intent).setup().get();
        RecyclerView list = bells.findViewById(R.id.device_alarm_bell_list);
        assertEquals(3, list.getAdapter().getItemCount());

        switchOf(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item)).performClick();
        Intent custom = nextStarted(bells);
        assertEquals(BellCustomizeActivity.class.getName(), custom.getComponent().getClassName());
        assertEquals(CAMERA, custom.getStringExtra("devId"));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item).performClick();
        shadowOf(set).receiveResult(ask.intent, shadowOf(bells).getResultCode(), shadowOf(bells).getResultIntent());
        idle(100);
        assertEquals("Siren", set.typePicker.beepText.getText().toString());
        set.typePicker.titleBar.findViewById(R.id.right_ib).performClick();
        idle(200);
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, cfg(CAMERA, "Detect.MotionDetect").getJSONObject("EventHandler").getIntValue("VoiceType"));

        // A custom ring held for 2.5 s at the microphone's pace is uploaded and becomes the device's ring.
        Microphone.install();
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        set.typePicker.nextLayout.performClick();
        bells = Robolectric.buildActivity(DeviceAlarmBellActivity.class, shadowOf(set).getNextStartedActivityForResult().intent).setup().get();
        list = bells.findViewById(R.id.device_alarm_bell_list);
        switchOf(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item)).performClick();
        BellCustomizeActivity ring = Robolectric.buildActivity(BellCustomizeActivity.class, nextStarted(bells)).setup().get();
        View button = ring.findViewById(R.id.iv_voice_ctrl);
        button.performClick();
        Thread.sleep(2500);
        button.performClick();
        for (int i = 0; i < 100 && ring.findViewById(R.id.iv_confirm).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            idle(20);
        }
        DialogUtils.lastShownTimes.clear();
        ring.findViewById(R.id.iv_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_positive).performClick();
        idle(300);
        assertEquals(FunSDK.TS("Upload_S"), ShadowToast.getTextOfLatestToast());
        assertTrue(ring.isFinishing());
        // 8000 16-bit samples a second: 16 bytes a millisecond.
        File pcm = new File(app.getFilesDir(), "funsdk/" + CAMERA + "/customAlarmVoice.pcm");
        long heldMillis = pcm.length() / 16;
        assertTrue(heldMillis + " ms", Math.abs(heldMillis - 2500) < 300);
        // Each 16-bit sample of the microphone's tone is three times as loud.
        byte[] samples = Files.readAllBytes(pcm.toPath());
        for (int k = 0; k < 100; k++) {
            short tone = (short) (8000 * Math.sin(2 * Math.PI * 440 * (2 * k) / 16000));
            assertEquals(3 * tone, (short) ((samples[2 * k] & 0xff) | (samples[2 * k + 1] << 8)));
        }
        // Leaving by the title bar while recording stops the recording.
        ActivityController<BellCustomizeActivity> left = Robolectric.buildActivity(BellCustomizeActivity.class,
                new Intent(app, BellCustomizeActivity.class).putExtra("devId", CAMERA)).setup();
        left.get().findViewById(R.id.iv_voice_ctrl).performClick();
        ((XTitleBar) left.get().findViewById(R.id.bell_customize_title)).getLeftBtn().performClick();
        assertTrue(left.get().isFinishing());
        left.pause().stop().destroy();
        assertNull(((VoiceFileUploader) ReflectionHelpers.getField(left.get(), "presenter")).timer.recordThread);
        deviceMenu(main, 0, R.id.dev_look_home);
        set = Robolectric.buildActivity(DevDyncAlarmActivity.class, nextStarted(main)).setup().get();
        idle(500);
        set.alarmTypeItem.performClick();
        idle(200);
        assertEquals("Custom", set.typePicker.beepText.getText().toString());
    }

    @Test
    public void tappedSystemPushOpensTheDevicesAlarmList() throws Exception {
        account("quin", "pw1234", CAMERA);
        logIn("quin", "pw1234");
        AlarmPushService service = pushService(CAMERA);
        JSONObject alarm = DevAlarm.raise(CAMERA, "VideoMotion", null);
        idle(100);
        Intent push = new Intent("xm.intent.action.Push").setClass(app, WelcomePageActivity.class)
                .putExtra("alarmSn", CAMERA).putExtra("alarmId", alarm.getString("ID"))
                .putExtra("alarmEvent", "VideoMotion:0").putExtra("alarmTime", alarm.getString("StartTime"));
        WelcomePageActivity welcome = Robolectric.buildActivity(WelcomePageActivity.class, push).setup().get();
        idle(1100);
        assertTrue(welcome.isFinishing());
        Intent open = shadowOf(service).getNextStartedActivity();
        assertEquals(AlarmMessActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(CAMERA, open.getStringExtra("sn_val"));
        assertTrue(open.getBooleanExtra("push_notice", false));
    }
}
