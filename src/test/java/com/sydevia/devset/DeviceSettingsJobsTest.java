package com.sydevia.devset;

import static com.sydevia.activity.StartChainTest.idle;
import static com.sydevia.activity.StartChainTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.SDKStore;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean.UserListBean.UserBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.sydevia.MainActivity;
import com.sydevia.activity.LoginPageActivity;
import com.sydevia.activity.StartChainTest;
import com.sydevia.activity.WelcomePageActivity;
import com.sydevia.devset.doorlock.contactspower.ContactsPowerActivity;
import com.sydevia.fragment.FileManagerFragment;
import com.sydevia.widget.FileManagerListLayout;
import com.ui.controls.ListSelectItem;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import app.device.AppDataManager;
import app.ui.adapter.FileListAdapter;
import app.util.ByteUtils;
import app.util.ParseUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs E1 to E13: the device settings menu and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsJobsTest {

    static final String CAMERA = "5f3a9c1e2b7d4a60", LAMP = "5f3a9c1e2b7d4a67", WIFI_CAMERA = "5f3a9c1e2b7d4a66",
            LAN_CAMERA = "5f3a9c1e2b7d4a68";

    private Application app;

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.NEARBY_WIFI_DEVICES");
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T act = Robolectric.buildActivity(cls, intent).setup().get();
        idle(1000);
        return act;
    }

    /** An account listing the devices, logged in through the login page up to the main screen. */
    MainActivity logIn(String... sns) throws InterruptedException {
        int handle = FunSDK.RegUser((IFunSDKResult) (msg, ex) -> 0);
        FunSDK.SysRegUserToXM(handle, "erin", "pass12", "", "", 0);
        FunSDK.SysGetDevList(handle, "erin", "pass12", 0);
        for (String sn : sns) {
            SDBDeviceInfo info = new SDBDeviceInfo();
            System.arraycopy(sn.getBytes(), 0, info.st_0_Devmac, 0, sn.length());
            FunSDK.SysAddDevice(handle, ByteUtils.objToBytes(info), "", "", 0);
        }
        idle(100);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, WelcomePageActivity.class);
        LoginPageActivity page = start(LoginPageActivity.class, nextStarted(start(WelcomePageActivity.class, launch)));
        ((TextView) page.findViewById(R.id.login_page_username)).setText("erin");
        ((EditText) page.findViewById(R.id.password)).setText("pass12");
        page.findViewById(R.id.login_page_btn_login).performClick();
        idle(500);
        return StartChainTest.listLoaded(start(MainActivity.class, nextStarted(page)));
    }

    /** The settings button, in the main screen's list, of the row of the first device named. */
    DevSettingActivity settings(String... sns) throws InterruptedException {
        MainActivity main = logIn(sns);
        idle(1500);
        ListView list = main.findViewById(R.id.main_lv);
        int index = 0;
        while (!sns[0].equals(AppDataManager.getInstance().getDeviceList().get(index).getSN())) {
            index++;
        }
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
        row.findViewById(R.id.dev_set).performClick();
        Intent intent = nextStarted(main);
        assertEquals(DevSettingActivity.class.getName(), intent.getComponent().getClassName());
        return start(DevSettingActivity.class, intent);
    }

    DevSettingActivity settings() throws InterruptedException {
        return settings(CAMERA);
    }

    /** Clicks a menu item and opens the screen it starts. */
    static Activity open(Activity from, int id) throws InterruptedException {
        from.findViewById(id).performClick();
        return reopen(nextStarted(from));
    }

    static Activity reopen(Intent intent) {
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void toggle(Activity act, int id) {
        ListSelectItem item = act.findViewById(id);
        ((ViewGroup) item.getChildAt(0)).getChildAt(3).performClick();
        idle(100);
    }

    static int switchOf(Activity act, int id) {
        return ((ListSelectItem) act.findViewById(id)).getRightValue();
    }

    static void titleRight(Activity act, int titleId) {
        View title = act.findViewById(titleId);
        View right = title.findViewById(R.id.right_ib).getVisibility() == View.VISIBLE
                ? title.findViewById(R.id.right_ib) : title.findViewById(R.id.right_tv);
        right.performClick();
        idle(3000);
    }

    /** Checks the latest confirm dialog's text and taps its confirm button. */
    static void confirm(String key) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(FunSDK.TS(key), ((TextView) d.findViewById(R.id.tv_dialog_tip)).getText().toString());
        d.findViewById(R.id.rl_dialog_positive).performClick();
        idle(2000);
    }

    static void assertToast(String key) {
        assertEquals(FunSDK.TS(key), ShadowToast.getTextOfLatestToast());
    }

    static JSONObject device(String sn) {
        return SDKStore.get(SDKStore.DEVICES).getJSONObject(sn);
    }

    static JSONObject config(String sn, String name) {
        return (JSONObject) SDKStore.value(sn, device(sn), name);
    }

    /** The device reports the ability "group/key" in its SystemFunction. */
    static void ability(String sn, String group, String key) {
        JSONObject f = config(sn, "SystemFunction");
        f.getJSONObject(group).put(key, true);
        device(sn).getJSONObject("cfg").put("SystemFunction", f);
    }

    static void edit(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    @Test
    public void rebootAsksThenDeviceRestarts() throws Exception {
        DevSettingActivity act = settings();
        act.findViewById(R.id.restart_dev).performClick();
        confirm("sure_reboot");
        assertToast("wait_reboot");
    }

    @Test
    public void basicSettingsRenameAndFlipAreReadBack() throws Exception {
        Activity basic = open(settings(), R.id.basic_set);
        basic.findViewById(R.id.set_dev_name).performClick();
        Dialog cleared = ShadowDialog.getLatestDialog();
        ((EditText) cleared.findViewById(R.id.dev_name)).setText("");
        cleared.findViewById(R.id.modify_ok).performClick();
        assertEquals("Unnamed", ((ListSelectItem) basic.findViewById(R.id.set_dev_name)).getRightText());
        basic.findViewById(R.id.set_dev_name).performClick();
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.dev_name)).setText("Porch");
        named.findViewById(R.id.modify_ok).performClick();
        toggle(basic, R.id.set_flip_lr);
        titleRight(basic, R.id.basic_set_title);
        assertToast("Save_Success");
        assertTrue(basic.isFinishing());
        assertEquals("Porch", SDKStore.get(SDKStore.ACCOUNTS).getJSONObject("users").getJSONObject("erin")
                .getJSONObject("devs").getJSONObject(CAMERA).getString("name"));
        Activity again = reopen(basic.getIntent());
        assertEquals("Porch", ((ListSelectItem) again.findViewById(R.id.set_dev_name)).getRightText());
        assertEquals(1, switchOf(again, R.id.set_flip_lr));
    }

    @Test
    public void devicePasswordChangesOnlyWithTheOldOne() throws Exception {
        Activity psd = open(settings(), R.id.psd_manage);
        edit(psd, R.id.modify_new_pwd, "");
        psd.findViewById(R.id.modify_ok_btn).performClick();
        assertToast("password_error2");
        edit(psd, R.id.modify_new_pwd, "abc123");
        edit(psd, R.id.modify_sure_pwd, "abc124");
        psd.findViewById(R.id.modify_ok_btn).performClick();
        assertEquals("The new password and its confirmation do not match.", ShadowToast.getTextOfLatestToast());
        edit(psd, R.id.modify_old_pwd, "wrong");
        edit(psd, R.id.modify_sure_pwd, "abc123");
        psd.findViewById(R.id.modify_ok_btn).performClick();
        idle(500);
        assertEquals(FunSDK.DevMD5Encrypt(""), device(CAMERA).getString("pwd"));
        edit(psd, R.id.modify_old_pwd, "");
        psd.findViewById(R.id.modify_ok_btn).performClick();
        idle(500);
        assertToast("Modify_pwd_success");
        assertEquals(FunSDK.DevMD5Encrypt("abc123"), device(CAMERA).getString("pwd"));
        assertEquals("abc123", FunSDK.DevGetLocalPwd(CAMERA));
    }

    @Test
    public void storageOverwriteIsReadBackAndFormatEmptiesTheCard() throws Exception {
        Activity storage = open(settings(), R.id.storage_manage);
        ((RadioButton) storage.findViewById(R.id.stop_write_rb)).performClick();
        idle(500);
        assertEquals("StopRecord", config(CAMERA, "General.General").getString("OverWrite"));
        Activity again = reopen(storage.getIntent());
        assertTrue(((RadioButton) again.findViewById(R.id.stop_write_rb)).isChecked());
        again.findViewById(R.id.sto_fat).performClick();
        confirm("format_tip");
        assertToast("format_s");
        assertEquals("100.0%", ((TextView) again.findViewById(R.id.remain)).getText().toString()
                .replace(FunSDK.TS("remain"), ""));
    }

    @Test
    public void formatWithoutSdCardSaysSo() throws Exception {
        device(CAMERA).getJSONObject("cfg").put("StorageInfo", JSON.parse("[{\"PartNumber\":0,\"Partition\":[]}]"));
        Activity storage = open(settings(), R.id.storage_manage);
        assertEquals(View.VISIBLE, storage.findViewById(R.id.no_sd_card).getVisibility());
        storage.findViewById(R.id.sto_fat).performClick();
        assertToast("No_SDcard");
    }

    @Test
    public void advancedAudioSwitchIsReadBack() throws Exception {
        Activity adv = open(settings(), R.id.advanced_set);
        assertEquals(1, switchOf(adv, R.id.ad_video_audio));
        toggle(adv, R.id.ad_video_audio);
        adv.findViewById(R.id.ad_save).performClick();
        idle(2000);
        assertToast("Save_Success");
        assertEquals(false, config(CAMERA, "Simplify.Encode").getJSONObject("MainFormat").getBooleanValue("AudioEnable"));
        assertEquals(0, switchOf(reopen(adv.getIntent()), R.id.ad_video_audio));
    }

    /** The phone is on the Wi-Fi network ssid, on the given frequency. */
    void phoneOnWifi(String ssid, int frequency) {
        WifiManager manager = ParseUtils.getInstance(app).getWifiManager();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setFrequency(frequency);
        shadowOf(manager).setConnectionInfo(info);
        shadowOf(manager).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -50, frequency)));
    }

    @Test
    public void deviceJoinsAnotherWifi() throws Exception {
        phoneOnWifi("Home", 2412);
        Activity adv = open(settings(WIFI_CAMERA), R.id.advanced_set);
        adv.findViewById(R.id.wifi_connection).performClick();
        Intent intent = nextStarted(adv);
        assertEquals(WIFI_CAMERA, intent.getStringExtra("current_sn"));
        assertEquals("Home", intent.getStringExtra("WIFI_SSID"));
        Activity wifi = reopen(intent);
        edit(wifi, R.id.wifi_psd, "wifipass");
        phoneOnWifi("Home", 5180);
        wifi.findViewById(R.id.btn_route_set).performClick();
        assertToast("Frequency_support");
        phoneOnWifi("Home", 2412);
        wifi.findViewById(R.id.btn_route_set).performClick();
        Intent result = nextStarted(wifi);
        assertEquals("wifipass", result.getStringExtra("wifiPwd"));
        Activity joining = reopen(result);
        idle(3000);
        assertEquals("wifipass", config(WIFI_CAMERA, "NetWork.Wifi").getString("Keys"));
        assertEquals(MainActivity.class.getName(), nextStarted(joining).getComponent().getClassName());
    }

    @Test
    public void aboutUpgradesSyncsTimeAndResets() throws Exception {
        Activity about = open(settings(), R.id.general);
        TextView update = about.findViewById(R.id.tv_dev_about_video_update);
        assertEquals(FunSDK.TS("click_update"), update.getText().toString());
        about.findViewById(R.id.rl_dev_about_video_update).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        idle(5000);
        assertEquals(FunSDK.TS("already_latest"), update.getText().toString());
        about.findViewById(R.id.auto_synctime).performClick();
        confirm("confirm_syn_time");
        assertToast("Time_Syn_Success");
        device(CAMERA).getJSONObject("cfg").put("General.General", JSONObject.parseObject("{\"OverWrite\":\"StopRecord\"}"));
        about.findViewById(R.id.about_tip).performClick();
        confirm("reset_device");
        assertToast("factory_settings_success");
        assertEquals("OverWrite", config(CAMERA, "General.General").getString("OverWrite"));
        Activity again = reopen(about.getIntent());
        assertEquals(FunSDK.TS("already_latest"), ((TextView) again.findViewById(R.id.tv_dev_about_video_update)).getText().toString());
        DevAboutSettingActivity lan = (DevAboutSettingActivity) open(settings(LAN_CAMERA), R.id.general);
        assertEquals(FunSDK.TS("already_latest_local_update"), lan.updateText.getText().toString());
        // The phone's shared storage, where the firmware file was downloaded.
        ShadowEnvironment.addExternalDir("emulated");
        File bin = new File(Environment.getExternalStorageDirectory(), "firmware.bin");
        bin.getParentFile().mkdirs();
        Files.write(bin.toPath(), new byte[]{1});
        lan.findViewById(R.id.rl_dev_about_video_update).performClick();
        idle(500);
        FileManagerFragment picker = (FileManagerFragment) lan.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListView files = ((FileManagerListLayout) picker.layouts.get(0)).getListView();
        int row = 0;
        while (!bin.getPath().equals(((FileListAdapter) files.getAdapter()).getFilePath(row))) {
            row++;
        }
        files.performItemClick(null, row, row);
        picker.okButton.performClick();
        idle(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        idle(5000);
        assertEquals("V1.0.2.0", ((ListSelectItem) reopen(lan.getIntent()).findViewById(R.id.about_soft)).getRightText());
    }

    @Test
    public void soundDetectionIsReadBack() throws Exception {
        Activity sound = open(settings(), R.id.list_sound_detection);
        assertEquals(CAMERA, sound.getIntent().getStringExtra("devId"));
        sound.findViewById(R.id.lsi_sound_detection_enable).performClick();
        titleRight(sound, R.id.xb_sound_detection);
        assertToast("Save_Success");
        assertTrue(config(CAMERA, "Detect.VolumeDetection").getBooleanValue("Enable"));
        assertEquals(1, switchOf(reopen(sound.getIntent()), R.id.lsi_sound_detection_enable));
    }

    @Test
    public void lampAlarmAndLinkedDevicesAreReadBack() throws Exception {
        DevSettingActivity set = settings(LAMP, CAMERA);
        Activity lamp = open(set, R.id.lamp_alarm_set);
        lamp.findViewById(R.id.lsi_lamp_alarm_enable).performClick();
        Activity link = open(lamp, R.id.lsi_lamp_alarm_link_dev_set);
        ViewGroup rows = link.findViewById(R.id.ll_content);
        assertEquals(CAMERA, rows.getChildAt(0).getTag());
        ((ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getChildAt(3).performClick();
        device(LAMP).put("online", false);
        titleRight(lamp, R.id.lamp_alarm_xtb);
        assertToast("Save_Failed");
        device(LAMP).put("online", true);
        titleRight(lamp, R.id.lamp_alarm_xtb);
        assertToast("Save_Success");
        assertTrue(config(LAMP, "Camera.LightLinkAlarm").getBooleanValue("Enable"));
        assertEquals(1, switchOf(reopen(lamp.getIntent()), R.id.lsi_lamp_alarm_enable));
        ViewGroup again = reopen(link.getIntent()).findViewById(R.id.ll_content);
        assertEquals(1, ((ListSelectItem) again.getChildAt(0)).getRightValue());
    }

    @Test
    public void lampItemOnlyForLamps() throws Exception {
        assertEquals(View.GONE, settings().findViewById(R.id.lamp_alarm_set).getVisibility());
    }

    @Test
    public void wiredNetworkAddressesAreReadBack() throws Exception {
        ability(CAMERA, "OtherFunction", "SupportSetDigIP");
        Activity wired = open(settings(), R.id.network_set);
        toggle(wired, R.id.open_close_auto_config);
        assertEquals(false, ((JSONArray) SDKStore.value(CAMERA, device(CAMERA), "NetWork.NetDHCP")).getJSONObject(0).getBooleanValue("Enable"));
        edit(wired, R.id.ip_address, "");
        titleRight(wired, R.id.network_setting_title);
        assertToast("Input_Not_Complete");
        edit(wired, R.id.ip_address, "192.168.1.77");
        titleRight(wired, R.id.network_setting_title);
        assertTrue(wired.isFinishing());
        Activity again = reopen(wired.getIntent());
        assertEquals("192.168.1.77", ((EditText) again.findViewById(R.id.ip_address)).getText().toString());
        assertEquals(0, switchOf(again, R.id.open_close_auto_config));
    }

    @Test
    public void timingSleepIsReadBack() throws Exception {
        ability(CAMERA, "OtherFunction", "SupportTimingSleep");
        Activity sleep = open(settings(), R.id.timing_sleep);
        toggle(sleep, R.id.Open_Timing_Sleep);
        titleRight(sleep, R.id.timing_sleep_title);
        assertToast("Save_Success");
        assertTrue(config(CAMERA, "General.TimingSleep").getBooleanValue("Enable"));
        assertEquals(1, switchOf(reopen(sleep.getIntent()), R.id.Open_Timing_Sleep));
    }

    @Test
    public void networkSettingHandsWifiToQuickConfig() throws Exception {
        ability(CAMERA, "NetServerFunction", "WifiModeSwitch");
        phoneOnWifi("Home", 2412);
        Activity net = open(settings(), R.id.net_work_setting);
        edit(net, R.id.wifi_psd, "homepass");
        phoneOnWifi("Home", 5180);
        net.findViewById(R.id.btn_route_set).performClick();
        assertToast("Frequency_support");
        phoneOnWifi("Home", 2412);
        net.findViewById(R.id.btn_route_set).performClick();
        Intent next = nextStarted(net);
        assertEquals("homepass", next.getStringExtra("password"));
        assertEquals("DevNetWorkSettingActivity", next.getStringExtra("fromActivity"));
        Activity config = reopen(next);
        idle(3000);
        assertToast("Save_Success");
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals("homepass", config(CAMERA, "NetWork.Wifi").getString("Keys"));
    }

    static void lockAdded() {
        ability(CAMERA, "OtherFunction", "SupportDoorLock");
        device(CAMERA).getJSONObject("cfg").put("Consumer.IsDoorLockAdded", JSONObject.parseObject("{\"ADD\":true,\"DoorLockID\":[\"1\"]}"));
    }

    @Test
    public void doorLockSceneIsReadBack() throws Exception {
        DevSettingActivity plain = settings();
        assertEquals(View.GONE, plain.findViewById(R.id.door_lock_scene).getVisibility());
        lockAdded();
        Activity scene = open(reopen(plain.getIntent()), R.id.door_lock_scene);
        assertEquals(1, switchOf(scene, R.id.scene_none));
        scene.findViewById(R.id.scene_pass).performClick();
        idle(500);
        assertToast("Save_Success");
        assertEquals("002", config(CAMERA, "OPDoorLockProCmd.ModeConfig").getString("CurMode"));
        Activity again = reopen(scene.getIntent());
        assertEquals(0, switchOf(again, R.id.scene_none));
        assertEquals(1, switchOf(again, R.id.scene_pass));
    }

    @Test
    public void doorLockContactsOpenForACameraWithALock() throws Exception {
        lockAdded();
        device(CAMERA).getJSONObject("cfg").put("OPDoorLockProCmd.UsrInfo", JSON.parse("[{\"DoorLockID\":\"1\",\"UserList\":"
                + "{\"FingerManger\":[{\"NickName\":\"Dad\"}],\"PassWdManger\":[{\"NickName\":\"Guest\"}]}}]"));
        DevSettingActivity set = settings();
        assertEquals(View.GONE, set.findViewById(R.id.psd_manage).getVisibility());
        Activity contacts = open(set, R.id.door_lock_power);
        assertEquals(ContactsPowerActivity.class, contacts.getClass());
        ListView list = contacts.findViewById(R.id.cp_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, row.getBottom() - 10, 0));
        }
        idle(500);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.dev_name)).setText("Nanny");
        name.findViewById(R.id.modify_ok).performClick();
        idle(500);
        assertEquals("Nanny", ((UserBean) list.getAdapter().getItem(1)).NickName);
        ListView again = reopen(contacts.getIntent()).findViewById(R.id.cp_list);
        assertEquals("Dad", ((UserBean) again.getAdapter().getItem(0)).NickName);
        assertEquals("Nanny", ((UserBean) again.getAdapter().getItem(1)).NickName);
    }
}
