package com.sydevia.devset.doorlock;

import static com.sydevia.activity.StartChainTest.idle;
import static com.sydevia.activity.StartChainTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.Mps.DevAlarm;
import com.lib.IFunSDKResult;
import com.lib.SDKStore;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.doorlock.MessageStatisticsBean;
import com.lib.sdk.bean.doorlock.OPDoorLockProCmd;
import com.sydevia.MainActivity;
import com.ui.controls.ListSelectItem;
import com.sydevia.activity.LoginPageActivity;
import com.sydevia.activity.MonitorActivity;
import com.sydevia.activity.WelcomePageActivity;
import com.sydevia.activity.ShareJobsTest;
import com.sydevia.activity.StartChainTest;
import com.sydevia.activity.doorlock.DoorLockMonitorActivity;
import com.sydevia.devset.doorlock.menu.DoorLockFragment;
import com.sydevia.devset.BarcodeActivity;
import com.sydevia.devset.doorlock.key.AdminKeySettingActivity;
import com.sydevia.devset.doorlock.key.GuestKeySettingActivity;
import com.sydevia.devset.doorlock.temppwd.TempPwdActivity;
import com.sydevia.devset.doorlock.advanced.DoorlockAdvancedActivity;
import com.sydevia.devset.doorlock.message.DoorLockMsgActivity;
import com.sydevia.devset.doorlock.message.DoorLockMsgPreActivity;
import com.sydevia.devset.doorlock.messagestatistics.DoorMsgStatisticsActivity;
import com.sydevia.devset.doorlock.notice.DoorLockNoticeActivity;
import com.sydevia.devset.doorlock.pushmanager.PushManagerActivity;
import com.sydevia.dialog.DateNumberPickDialog;
import com.sydevia.fragment.DeviceFragment;
import com.sydevia.widget.PasswordView;

import java.io.File;

import app.host.ShadowInsertImage;
import app.util.ByteUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs H1 to H9: the door lock's live view, keys, temporary passwords, settings and messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowInsertImage.class)
public class DoorLockJobsTest {
    static final String LOCK = "5f3a9c1e2b7d4a62", BELL_LOCK = "5f3a9c1e2b7d4a65";

    private Application app;

    @Before
    public void grantStorage() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
    }

    static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Registers dave with the given devices on his account, logs in and returns the device list. */
    DeviceFragment list;

    DeviceFragment logIn(String... sns) throws Exception {
        int handle = FunSDK.RegUser((IFunSDKResult) (msg, ex) -> 0);
        FunSDK.SysRegUserToXM(handle, "dave", "secret1", "", "", 0);
        idle(100);
        JSONObject user = SDKStore.get(SDKStore.ACCOUNTS).getJSONObject("users").getJSONObject("dave");
        JSONObject devices = SDKStore.get(SDKStore.DEVICES);
        for (String sn : sns) {
            JSONObject d = devices.getJSONObject(sn);
            user.getJSONObject("devs").put(sn, SDKStore.listEntry(d.getString("name"), d.getIntValue("type")));
            d.put("master", user.getString("id"));
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomePageActivity.class);
        LoginPageActivity page = start(LoginPageActivity.class, nextStarted(start(WelcomePageActivity.class, launch)));
        ((TextView) page.findViewById(R.id.login_page_username)).setText("dave");
        ((EditText) page.findViewById(R.id.password)).setText("secret1");
        page.findViewById(R.id.login_page_btn_login).performClick();
        idle(500);
        MainActivity main = StartChainTest.listLoaded(start(MainActivity.class, nextStarted(page)));
        idle(1500);
        return list = ShareJobsTest.deviceList(main);
    }

    static int row(DeviceFragment list, String sn) {
        for (int i = 0; i < list.mManager.devices.size(); i++) {
            if (sn.equals(ByteUtils.toText(list.mManager.devices.get(i).st_0_Devmac))) {
                return i;
            }
        }
        throw new AssertionError(sn + " not listed");
    }

    static JSONArray alarms(String sn) {
        return SDKStore.get(SDKStore.DEVICES).getJSONObject(sn).getJSONArray("alarms");
    }

    static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
    }

    static void unlockAndCheckRecord(DoorLockFragment menu, String sn) {
        int before = alarms(sn).size();
        menu.unlockImage.performClick();
        assertEquals(FunSDK.TS("confirm_to_unlock"), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        pressOk();
        assertEquals(before + 1, alarms(sn).size());
        assertEquals("DoorLockNotify", alarms(sn).getJSONObject(0).getString("Event"));
        assertEquals("dave", alarms(sn).getJSONObject(0).getJSONObject("LinkCenterExt").getString("Msg"));
    }

    @Test
    public void lockLiveViewsShowTheLockMenuAndUnlockRemotely() throws Exception {
        DoorLockMonitorActivity monitor = lockMonitor();
        assertEquals(BELL_LOCK, menu(monitor).doorlockId);
        unlockAndCheckRecord(menu(monitor), BELL_LOCK);
        int i = row(list, LOCK);
        list.openDeviceMonitor(list.mManager.devices.get(i), i);
        Intent next = nextStarted(list.getActivity());
        assertEquals(MonitorActivity.class.getName(), next.getComponent().getClassName());
        MonitorActivity camera = start(MonitorActivity.class, next);
        idle(2000);
        DoorLockFragment menu = (DoorLockFragment) camera.getSupportFragmentManager().findFragmentByTag(DoorLockFragment.class.getName());
        assertEquals(LOCK, menu.doorlockId);
        unlockAndCheckRecord(menu, LOCK);
    }

    DoorLockMonitorActivity lockMonitor() throws Exception {
        logIn(BELL_LOCK, LOCK);
        int i = row(list, BELL_LOCK);
        list.openDeviceMonitor(list.mManager.devices.get(i), i);
        DoorLockMonitorActivity monitor = start(DoorLockMonitorActivity.class, nextStarted(list.getActivity()));
        idle(2000);
        return monitor;
    }

    static DoorLockFragment menu(DoorLockMonitorActivity monitor) {
        return (DoorLockFragment) monitor.getSupportFragmentManager().findFragmentByTag(DoorLockFragment.class.getName());
    }

    @Test
    public void guestKeysAreStoredListedAndDeleted() throws Exception {
        DoorLockMonitorActivity monitor = lockMonitor();
        DoorLockFragment menu = menu(monitor);
        menu.barcodeImage.performClick();
        menu.doorLockMenu.contentView.findViewById(R.id.guest_key).performClick();
        Intent next = shadowOf(monitor).getNextStartedActivity();
        assertEquals(GuestKeySettingActivity.class.getName(), next.getComponent().getClassName());
        GuestKeySettingActivity guest = start(GuestKeySettingActivity.class, next);
        for (String name : new String[]{"Ann", "Bob"}) {
            guest.guestNameEdit.setText(name);
            guest.validCountEdit.setText("3");
            guest.findViewById(R.id.bcbk_generate).performClick();
            idle(300);
            assertNotNull(guest.qrImageView.getDrawable());
            Thread.sleep(1100);
        }
        JSONArray keys = SDKStore.get(SDKStore.DEVICES).getJSONObject(BELL_LOCK).getJSONObject("cfg").getJSONArray("OPDoorBellLock.TemporaryQrCode");
        assertEquals(2, keys.size());
        assertEquals(3, keys.getJSONObject(1).getIntValue("EffectTimes"));
        guest.findViewById(R.id.bcbk_share).performClick();
        Intent share = shadowOf(guest).getNextStartedActivity();
        assertEquals(FunSDK.TS("choose_share_type"), share.getStringExtra(Intent.EXTRA_TITLE));
        guest.titleBar.findViewById(R.id.right_tv).performClick();
        idle(300);
        BarcodeActivity codes = start(BarcodeActivity.class, shadowOf(guest).getNextStartedActivity());
        ListView listView = codes.findViewById(R.id.list_view);
        assertEquals(2, listView.getAdapter().getCount());
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
        assertEquals(FunSDK.TS("Be_Sure_To_Delete"), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        pressOk();
        assertEquals(1, listView.getAdapter().getCount());
        keys = SDKStore.get(SDKStore.DEVICES).getJSONObject(BELL_LOCK).getJSONObject("cfg").getJSONArray("OPDoorBellLock.TemporaryQrCode");
        assertEquals(1, keys.size());
        assertEquals("Ann", keys.getJSONObject(0).getString("KeyName"));
        SDKStore.get(SDKStore.DEVICES).getJSONObject(BELL_LOCK).put("online", false);
        // An offline lock keeps the key, and so does the list.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
        pressOk();
        assertEquals(1, listView.getAdapter().getCount());
        guest.titleBar.findViewById(R.id.right_tv).performClick();
        idle(300);
        assertEquals(null, shadowOf(guest).getNextStartedActivity());
        TextView error = ShadowDialog.getLatestDialog().findViewById(R.id.error_info_tv);
        assertEquals(FunSDK.TS("Device_not_online2"), error.getText().toString());
    }

    @Test
    public void adminKeyShowsAQrCodeToShare() throws Exception {
        DoorLockMonitorActivity monitor = lockMonitor();
        DoorLockFragment menu = menu(monitor);
        menu.barcodeImage.performClick();
        menu.doorLockMenu.contentView.findViewById(R.id.my_key).performClick();
        AdminKeySettingActivity admin = start(AdminKeySettingActivity.class, shadowOf(monitor).getNextStartedActivity());
        assertNotNull(admin.qrImageView.getDrawable());
        assertTrue(new File(admin.qrPath).length() > 0);
        admin.findViewById(R.id.bcbk_share).performClick();
        Intent share = shadowOf(admin).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("image/*", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    static void pickStartYear(TempPwdActivity page, int yearsAhead) {
        page.findViewById(R.id.valid_time_ll).performClick();
        idle(100);
        DateNumberPickDialog picker = (DateNumberPickDialog) page.getSupportFragmentManager().findFragmentByTag("numberPickDialog");
        picker.yearPick.setValue(yearsAhead);
        picker.view.findViewById(R.id.tv_sure).performClick();
        idle(100);
    }

    @Test
    public void temporaryPasswordIsCheckedSavedAndShared() throws Exception {
        DeviceFragment list = logIn(LOCK);
        list.onSettings(row(list, LOCK));
        assertEquals(DoorLockMainSetActivity.class.getName(), nextStarted(list.getActivity()).getComponent().getClassName());
        TempPwdActivity page = start(TempPwdActivity.class, new Intent(app, TempPwdActivity.class));
        idle(500);
        EditText count = page.findViewById(R.id.valid_count);
        count.setText("");
        page.findViewById(R.id.ok).performClick();
        assertEquals(FunSDK.TS("Input_Not_Complete"), ShadowToast.getTextOfLatestToast());
        count.setText("0");
        assertEquals("1", count.getText().toString());
        pickStartYear(page, 1);
        ((PasswordView) page.findViewById(R.id.pwd_view)).setText("135790");
        assertEquals(FunSDK.TS("config_failure_closetime_too_early"), ShadowToast.getTextOfLatestToast());
        pickStartYear(page, 0);
        page.findViewById(R.id.ok).performClick();
        idle(500);
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        JSONObject saved = SDKStore.get(SDKStore.DEVICES).getJSONObject(LOCK).getJSONObject("cfg")
                .getJSONArray("OPDoorLockProCmd.AllDevList").getJSONObject(0).getJSONArray("TempPasswd").getJSONObject(0);
        assertEquals("135790", saved.getString("Passwd"));
        assertEquals(1, saved.getIntValue("ValidNum"));
        Intent share = shadowOf(page).getNextStartedActivity();
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("135790"));
    }

    static void confirmTip(String key) {
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(FunSDK.TS(key), ((TextView) tip.findViewById(R.id.tv_dialog_tip)).getText().toString());
        tip.findViewById(R.id.rl_dialog_positive).performClick();
        idle(300);
    }

    static void flip(ListSelectItem item) {
        ViewGroup row = (ViewGroup) item.getChildAt(0);
        row.getChildAt(row.getChildCount() - 1).performClick();
    }

    static JSONObject cfg(String sn) {
        return SDKStore.get(SDKStore.DEVICES).getJSONObject(sn).getJSONObject("cfg");
    }

    DoorLockMainSetActivity lockSettings() throws Exception {
        DoorLockMonitorActivity monitor = lockMonitor();
        monitor.findViewById(R.id.monitor_title).findViewById(R.id.right_ib).performClick();
        Intent next = shadowOf(monitor).getNextStartedActivity();
        assertEquals(DoorLockMainSetActivity.class.getName(), next.getComponent().getClassName());
        DoorLockMainSetActivity set = start(DoorLockMainSetActivity.class, next);
        idle(2000);
        return set;
    }

    @Test
    public void lockSettingsOpenTheirPagesRebootAndReportADeletedLock() throws Exception {
        ActivityController<DoorLockMainSetActivity> controller = Robolectric.buildActivity(DoorLockMainSetActivity.class,
                new Intent(app, DoorLockMainSetActivity.class));
        DoorLockMainSetActivity set = lockSettings();
        set.findViewById(R.id.alarm_set).performClick();
        assertEquals(DoorLockNoticeActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        set.findViewById(R.id.advanced_set).performClick();
        assertEquals(DoorlockAdvancedActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        set.findViewById(R.id.door_lock_restart).performClick();
        confirmTip("sure_reboot");
        assertEquals("Reboot", cfg(BELL_LOCK).getJSONObject("OPMachine").getString("Action"));
        SDKStore.get(SDKStore.ACCOUNTS).getJSONObject("users").getJSONObject("dave").getJSONObject("devs").remove(BELL_LOCK);
        controller.setup();
        idle(1000);
        confirmTip("Dev_Has_Been_Delete");
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void noticeSettingsSaveStatisticsRingAndPushSwitches() throws Exception {
        DoorLockMainSetActivity set = lockSettings();
        set.findViewById(R.id.alarm_set).performClick();
        DoorLockNoticeActivity notice = start(DoorLockNoticeActivity.class, shadowOf(set).getNextStartedActivity());
        idle(1500);
        assertEquals(0, notice.msgStatisticsItem.getRightValue());
        flip(notice.alarmItem);
        notice.onBackPressed();
        confirmTip("save_tip");
        assertTrue(notice.isFinishing());
        notice = start(DoorLockNoticeActivity.class, new Intent(app, DoorLockNoticeActivity.class));
        idle(1500);
        flip(notice.msgStatisticsItem);
        notice.findViewById(R.id.dev_set_title).findViewById(R.id.right_ib).performClick();
        idle(1000);
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertTrue(cfg(BELL_LOCK).getJSONArray("OPDoorLockProCmd.AllDevList").getJSONObject(0)
                .getJSONObject("MessageStatistics").getBooleanValue("Enable"));
        notice = start(DoorLockNoticeActivity.class, new Intent(app, DoorLockNoticeActivity.class));
        idle(1500);
        assertEquals(1, notice.msgStatisticsItem.getRightValue());
        notice.pushManagerItem.performClick();
        Intent next = shadowOf(notice).getNextStartedActivity();
        assertEquals(PushManagerActivity.class.getName(), next.getComponent().getClassName());
        PushManagerActivity push = start(PushManagerActivity.class, next);
        flip(push.pushItem);
        push.findViewById(R.id.doorlock_push_manager_title).findViewById(R.id.right_tv).performClick();
        idle(500);
        assertTrue(push.isFinishing());
        assertTrue(cfg(BELL_LOCK).getJSONArray("OPDoorLockProCmd.AllDevList").getJSONObject(0)
                .getJSONObject("MessagePushAuth").getBooleanValue("MessagePushEnable"));
        notice.pushManagerItem.performClick();
        push = start(PushManagerActivity.class, shadowOf(notice).getNextStartedActivity());
        idle(500);
        assertEquals(1, push.pushItem.getRightValue());
        flip(push.pushItem);
        push.findViewById(R.id.doorlock_push_manager_title).findViewById(R.id.right_tv).performClick();
        idle(500);
        assertFalse(cfg(BELL_LOCK).getJSONArray("OPDoorLockProCmd.AllDevList").getJSONObject(0)
                .getJSONObject("MessagePushAuth").getBooleanValue("MessagePushEnable"));
    }

    @Test
    public void advancedSettingsSaveTheRecordMode() throws Exception {
        DoorLockMainSetActivity set = lockSettings();
        set.findViewById(R.id.advanced_set).performClick();
        DoorlockAdvancedActivity advanced = start(DoorlockAdvancedActivity.class, shadowOf(set).getNextStartedActivity());
        idle(2000);
        Spinner recordSwitch = advanced.recordSwitchItem.getSpinner();
        assertEquals(1, recordSwitch.getSelectedItemPosition());
        recordSwitch.setSelection(0);
        advanced.qualitySpinner.setSelection(1);
        advanced.findViewById(R.id.dev_set_title).findViewById(R.id.right_ib).performClick();
        idle(1500);
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertEquals("ClosedRecord", cfg(BELL_LOCK).getJSONObject("Record").getString("RecordMode"));
        assertEquals(2, cfg(BELL_LOCK).getJSONObject("Simplify.Encode").getJSONObject("MainFormat").getJSONObject("Video").getIntValue("Quality"));
        DoorlockAdvancedActivity again = start(DoorlockAdvancedActivity.class, advanced.getIntent());
        idle(2000);
        assertEquals(1, again.qualitySpinner.getSelectedItemPosition());
    }

    @Test
    public void advancedSettingsSaveTheRecordModeOnASmartH264V2Lock() throws Exception {
        DoorLockMainSetActivity set = lockSettings();
        JSONObject lock = SDKStore.get(SDKStore.DEVICES).getJSONObject(BELL_LOCK);
        JSONObject functions = (JSONObject) SDKStore.value(BELL_LOCK, lock, "SystemFunction");
        functions.getJSONObject("EncodeFunction").put("SmartH264V2", true);
        cfg(BELL_LOCK).put("SystemFunction", functions);
        set.findViewById(R.id.advanced_set).performClick();
        DoorlockAdvancedActivity advanced = start(DoorlockAdvancedActivity.class, shadowOf(set).getNextStartedActivity());
        idle(2000);
        advanced.recordSwitchItem.getSpinner().setSelection(0);
        advanced.findViewById(R.id.dev_set_title).findViewById(R.id.right_ib).performClick();
        idle(1500);
        assertEquals("ClosedRecord", cfg(BELL_LOCK).getJSONObject("Record").getString("RecordMode"));
    }

    @Test
    public void lockMessagesListUnlocksAndTheirStatisticsAndAreCleared() throws Exception {
        DoorLockMonitorActivity monitor = lockMonitor();
        OPDoorLockProCmd statistics = new OPDoorLockProCmd();
        statistics.Cmd = "SetMessageStatistics";
        statistics.MessageStatistics = new MessageStatisticsBean();
        statistics.MessageStatistics.setEnable(true);
        FunSDK.DevCmdGeneral(0, BELL_LOCK, OPDoorLockProCmd.JSON_ID, statistics.Cmd, 0, 5000,
                HandleConfigData.getSendData(OPDoorLockProCmd.JSON_NAME, "0x01", statistics).getBytes(), -1, 0);
        for (int i = 0; i < 2; i++) {
            menu(monitor).unlockImage.performClick();
            pressOk();
        }
        list.onMessage(row(list, BELL_LOCK));
        DoorLockMsgPreActivity pre = start(DoorLockMsgPreActivity.class, shadowOf(list.getActivity()).getNextStartedActivity());
        pre.findViewById(R.id.dl_notify).performClick();
        Intent next = shadowOf(pre).getNextStartedActivity();
        assertEquals(0, next.getIntExtra("msgType", -1));
        DoorLockMsgActivity messages = start(DoorLockMsgActivity.class, next);
        idle(500);
        assertEquals(4, messages.alarmInfos.size());
        assertEquals(FunSDK.TS("Message_Statistics"), DoorLockMsgActivity.getMsgDescription(messages.alarmInfos.get(0).getLinkCenterExt()));
        messages.onItemClick(null, null, 1, 0);
        assertEquals(FunSDK.TS("No_Push_Pic"), ShadowToast.getTextOfLatestToast());
        messages.onItemClick(null, null, 0, 0);
        DoorMsgStatisticsActivity counts = start(DoorMsgStatisticsActivity.class, shadowOf(messages).getNextStartedActivity());
        assertEquals(1, counts.msgListView.getAdapter().getCount());
        assertEquals(2, counts.openCountBean.getAllMsgUserInfo().get(0).getOpenCount());
        // a row reused from the statistics message still offers the picture of a plain doorbell message
        DevAlarm.raise(BELL_LOCK, "LocalIO", null);
        DoorLockMsgActivity again = start(DoorLockMsgActivity.class, next);
        idle(500);
        View reused = again.alarmAdapter.getView(1, null, again.listView);
        assertEquals(View.GONE, reused.findViewById(R.id.item_right_tv).getVisibility());
        again.alarmAdapter.getView(0, reused, again.listView);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.item_right_tv).getVisibility());
        pre.findViewById(R.id.dev_set_title).findViewById(R.id.right_tv).performClick();
        confirmTip("clear_alarm_mess_tip");
        assertEquals(FunSDK.TS("Delete_S"), ShadowToast.getTextOfLatestToast());
        start(DoorLockMsgActivity.class, next);
        idle(500);
        assertEquals(FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), ShadowToast.getTextOfLatestToast());
        start(DoorMsgStatisticsActivity.class, new Intent(app, DoorMsgStatisticsActivity.class));
        assertEquals(FunSDK.TS("Data_exception"), ShadowToast.getTextOfLatestToast());
    }
}
