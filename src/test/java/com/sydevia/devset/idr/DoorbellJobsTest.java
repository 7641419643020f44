package com.sydevia.devset.idr;

import static com.sydevia.activity.StartChainTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.SDKStore;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.sydevia.MainActivity;
import com.sydevia.activity.StartChainTest;
import com.sydevia.devset.idr.BasicSet.BasicSetActivity;
import com.sydevia.fragment.DeviceFragment;
import com.sydevia.fragment.IDRSelectRingFragment;
import com.sydevia.devset.idr.advanced.AdvancedActivity;
import com.sydevia.devset.StartEndTimeSetActivity;
import com.sydevia.devset.idr.Contacts.ContactsActivity;
import com.sydevia.devset.idr.intervalManager.IntervalManagerActivity;
import com.sydevia.devset.idr.keyManager.KeyManagerActivity;
import com.sydevia.devset.idr.nodisturb.NoDisturbActivity;
import com.sydevia.devset.idr.notice.NoticeActivity;
import com.sydevia.devset.idr.reservation.CallListActivity;
import com.sydevia.devset.idr.reservation.CallSetActivity;
import com.sydevia.entity.AlarmInfo;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.sdk.bean.ReserveWakeUp;
import com.xm.device.idr.entity.IDRCallResult;
import com.xm.device.idr.ui.IDRVisitorActivity;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.android.controller.ActivityController;

import app.idr.alarm.AlarmCallHelper;
import app.reserve.wakeup.ReserveConfig;
import app.settings.SettingsStore;
import app.util.SharedPrefs;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import android.view.ViewGroup;

import app.device.AppDataManager;
import app.idr.alarm.DeviceHandle;
import app.recycle.RecycleChecker;
import app.util.ByteUtils;

/** Section G: the doorbell settings hub, its sub-screens, call reservations and the visitor call. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellJobsTest {
    static final String BELL = "5f3a9c1e2b7d4a61";
    Application app;

    /**
     * An account with the doorbell in its list, chosen in the device list as DeviceFragment does,
     * after the splash has marked the app as started.
     */
    @Before
    public void accountWithDoorbell() {
        app = RuntimeEnvironment.getApplication();
        final byte[][] list = new byte[1][];
        int h = FunSDK.RegUser((IFunSDKResult) (msg, ex) -> {
            if (msg.what == 5000) list[0] = ex.pData;
            return 0;
        });
        addBell(h, "gina");
        FunSDK.SysGetDevList(h, "gina", "bell123", 0);
        idle(100);
        AppDataManager data = AppDataManager.getInstance();
        data.parseDeviceList(list[0]);
        data.loginType = 1;
        data.serverPort = data.getDevType(BELL);
        data.currentDevId = BELL;
        DeviceHandle.releaseDevice(app, BELL);
        RecycleChecker.getInstance().setStatus(1);
    }

    /** A new account that lists the doorbell (the first to add it becomes its master). */
    static void addBell(int h, String user) {
        FunSDK.SysRegUserToXM(h, user, "bell123", "", "", 0);
        FunSDK.SysGetDevList(h, user, "bell123", 0);
        SDBDeviceInfo info = new SDBDeviceInfo();
        ByteUtils.setString(info.st_0_Devmac, BELL);
        ByteUtils.setString(info.st_4_loginName, "admin");
        FunSDK.SysAddDevice(h, ByteUtils.structToBytes(info), "", "", 0);
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The hub as the device list opens it (see the first test), once the doorbell has woken. */
    static IDRMainSetActivity hub() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        IDRMainSetActivity.start(list, Integer.MIN_VALUE, 1);
        IDRMainSetActivity hub = open(IDRMainSetActivity.class, shadowOf(list).getNextStartedActivity());
        idle(1500);
        return hub;
    }

    <T extends Activity> T item(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        T screen = open(cls, shadowOf(from).getNextStartedActivity());
        idle(1500);
        return screen;
    }

    /** The config as the doorbell keeps it, asked through the SDK. */
    static JSONObject cfg(String name) {
        final JSONObject[] out = new JSONObject[1];
        int h = FunSDK.RegUser((IFunSDKResult) (msg, ex) -> {
            if (msg.arg1 < 0) return 0;
            JSONObject o = JSON.parseObject(ByteUtils.bytesToString(ex.pData));
            out[0] = o.getJSONObject(o.getString("Name"));
            return 0;
        });
        FunSDK.DevGetConfigByJson(h, BELL, name, 1024, 0, 5000, 0);
        idle(100);
        FunSDK.UnRegUser(h);
        return out[0];
    }

    /** Taps the switch at the right of a row. */
    static void flip(ListSelectItem item) {
        ViewGroup row = (ViewGroup) item.getChildAt(0);
        row.getChildAt(row.getChildCount() - 1).performClick();
    }

    static void save(Activity screen, int titleId) {
        ((XTitleBar) screen.findViewById(titleId)).getRightBtn().performClick();
        idle(1500);
    }

    @Test
    public void deviceListOpensTheHubOfTheWokenDoorbell() throws Exception {
        assertEquals(null, cfg("SystemFunction"));
        MainActivity main = StartChainTest.listLoaded(Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get());
        idle(1500);
        ((DeviceFragment) main.deviceFragment).mListView.findViewWithTag("setting:" + BELL).performClick();
        IDRMainSetActivity hub = open(IDRMainSetActivity.class, StartChainTest.nextStarted(main));
        assertEquals(1, hub.getIntent().getIntExtra("idrStartPlay", 0));
        idle(1500);
        assertEquals(10001, hub.deviceManager.getState());
        assertEquals(View.VISIBLE, hub.noDisturbItem.getVisibility());
        assertEquals(View.VISIBLE, hub.callReservationItem.getVisibility());
    }

    @Test
    public void basicSetRenamesTheDoorbell() {
        BasicSetActivity basic = item(hub(), R.id.basic_set, BasicSetActivity.class);
        ListSelectItem name = basic.findViewById(R.id.basic_set_name);
        assertEquals("Doorbell", name.getRightText());
        name.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dev_name)).setText("Front door");
        ShadowDialog.getLatestDialog().findViewById(R.id.modify_ok).performClick();
        idle(100);
        save(basic, R.id.dev_set_title);
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertTrue(basic.isFinishing());
        assertEquals("Front door", ByteUtils.bytesToString(AppDataManager.getInstance().findDevice(BELL).st_1_Devname));
    }

    @Test
    public void hubOfADoorbellDeletedFromTheAccountSaysSoAndCloses() {
        int h = FunSDK.RegUser((IFunSDKResult) (msg, ex) -> 0);
        FunSDK.SysDeleteDev(h, BELL, "", "", 0);
        IDRMainSetActivity hub = hub();
        Dialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(FunSDK.TS("Dev_Has_Been_Delete"), ((TextView) tip.findViewById(R.id.tv_dialog_tip)).getText().toString());
        tip.findViewById(R.id.rl_dialog_positive).performClick();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void aDoorbellThatCannotBeReachedIsNotWoken() {
        IDRMainSetActivity hub = hub();
        SDKStore.get(SDKStore.DEVICES).getJSONObject(BELL).put("online", false);
        BasicSetActivity basic = item(hub, R.id.basic_set, BasicSetActivity.class);
        assertEquals(FunSDK.TS("Wake_DoorBell_Failed"), ShadowToast.getTextOfLatestToast());
        assertFalse(((ListSelectItem) basic.findViewById(R.id.basic_set_name)).isEnabled());
    }

    @Test
    public void advancedSavesQualityPushIntervalAndShutDown() {
        AdvancedActivity adv = item(hub(), R.id.advanced_set, AdvancedActivity.class);
        assertEquals(1, adv.pushIntervalSpinner.getSelectedItemPosition());
        adv.recordQualitySpinner.setSelection(5);
        adv.recordTypeSpinner.setSelection(1);
        adv.pushIntervalSpinner.setSelection(0);
        adv.forceShutDownSpinner.setSelection(0);
        flip(adv.lowBatteryPushItem);
        save(adv, R.id.dev_set_title);
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertEquals(6, cfg("Simplify.Encode").getJSONObject("MainFormat").getJSONObject("Video").getIntValue("Quality"));
        assertEquals(10, cfg("NetWork.PMS").getIntValue("PushInterval"));
        assertEquals(10, cfg("Consumer.ForceShutDownMode").getIntValue("ShutDownMode"));
        assertFalse(cfg("NetWork.PushMsg").getJSONObject("BatteryLow").getBooleanValue("Enable"));
        // Smart recording: alarm-only masks on the whole-day schedule.
        assertEquals("ConfigRecord", cfg("Record").getString("RecordMode"));
        assertEquals(6, (int) Integer.decode(cfg("Record").getJSONArray("Mask").getJSONArray(0).getString(0)));
    }

    @Test
    public void advancedWithoutSdCardShowsNoSdCard() {
        int h = FunSDK.RegUser((IFunSDKResult) (msg, ex) -> 0);
        FunSDK.SysGetDevState(h, BELL, 0);
        idle(1000);
        FunSDK.DevSetConfigByJson(h, BELL, "StorageInfo", "[{\"PartNumber\":0,\"Partition\":[]}]", -1, 5000, 0);
        AdvancedActivity adv = item(hub(), R.id.advanced_set, AdvancedActivity.class);
        assertEquals(FunSDK.TS("No_SDcard"), adv.recordTypeItem.getTvRight().getText().toString());
    }

    @Test
    public void contactsHandsTheMasterAccountToAnotherUser() {
        final int[] master = {-1};
        int h = FunSDK.RegUser((IFunSDKResult) (msg, ex) -> {
            if (msg.what == 5072) master[0] = msg.arg1;
            return 0;
        });
        addBell(h, "hank");
        FunSDK.SysGetDevList(h, "gina", "bell123", 0);
        idle(100);
        SharedPrefs.getInstance(app).putString("user_username", "gina");
        PassAndPermAcrivity perm = item(hub(), R.id.pwd_set, PassAndPermAcrivity.class);
        ContactsActivity contacts = item(perm, R.id.change_person, ContactsActivity.class);
        assertEquals("gina", contacts.currentUserName);
        assertEquals(2, contacts.contactsAdapter.getItemCount());
        contacts.contactsList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.contacts_item).performClick();
        contacts.okButton.performClick();
        idle(1500);
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        FunSDK.SysIsDevMasterAccountFromServer(h, BELL, 0);
        idle(100);
        assertEquals(0, master[0]);
    }

    @Test
    public void noDisturbSavesItsPeriodOverMidnight() {
        NoDisturbActivity dnd = item(hub(), R.id.no_disturb, NoDisturbActivity.class);
        ListSelectItem time = dnd.findViewById(R.id.no_disturb_time);
        assertEquals(FunSDK.TS("No_Set"), time.getRightText());
        flip(dnd.findViewById(R.id.no_disturb_manager));
        flip(dnd.findViewById(R.id.ls_push));
        time.performClick();
        Intent pick = shadowOf(dnd).getNextStartedActivity();
        StartEndTimeSetActivity period = open(StartEndTimeSetActivity.class, pick);
        period.onDateSelected("", "", "", "22", "30", 0);
        period.onDateSelected("", "", "", "7", "0", 1);
        ((XTitleBar) period.findViewById(R.id.alarm_setting_title)).findViewById(R.id.right_tv).performClick();
        shadowOf(dnd).receiveResult(pick, Activity.RESULT_OK, shadowOf(period).getResultIntent());
        assertEquals("22:30-07:00(next day)", time.getRightText());
        save(dnd, R.id.dev_set_title);
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        JSONObject kept = cfg("Consumer.NoDisturbing");
        assertTrue(kept.getBooleanValue("EnableDnd"));
        assertTrue(kept.getBooleanValue("MessageDnd"));
        assertTrue(kept.getString("StartTime").endsWith("22:30:00"));
        assertTrue(kept.getString("EndTime").endsWith("07:00:00"));
    }

    @Test
    public void noticeTurnsPushOffAndCallShockOn() {
        // The doorbell offers the WeChat alarm; gina's password account has no WeChat sign-in bound.
        SDKStore.get(SDKStore.DEVICES).getJSONObject(BELL).put("cloud", new JSONObject().fluentPut("weixin.alarmnotify", true));
        NoticeActivity notice = item(hub(), R.id.alarm_set, NoticeActivity.class);
        ListSelectItem wx = notice.findViewById(R.id.notice_wx_alarm);
        assertTrue(wx.isEnabled());
        assertEquals(View.GONE, wx.getVisibility());
        ListSelectItem ring = notice.findViewById(R.id.notice_ring);
        ring.performClick();
        idle(500);
        IDRSelectRingFragment rings = (IDRSelectRingFragment) notice.getSupportFragmentManager().findFragmentById(android.R.id.content);
        rings.getListView().getChildAt(0).performClick();
        notice.onBackPressed();
        idle(500);
        assertEquals("System default", ring.getRightText());
        assertEquals(-1, SettingsStore.getCallRing(app, BELL));
        ListSelectItem push = notice.findViewById(R.id.notice_alarm);
        assertEquals(1, push.getRightValue());
        flip(push);
        flip(notice.findViewById(R.id.notice_shock));
        notice.onBackPressed();
        Dialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(FunSDK.TS("save_tip"), ((TextView) ask.findViewById(R.id.tv_dialog_tip)).getText().toString());
        ask.findViewById(R.id.rl_dialog_negative).performClick();
        assertFalse(notice.isFinishing());
        save(notice, R.id.dev_set_title);
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPrefs.getInstance(app).getBoolean("device_push_" + BELL, true));
        assertTrue(SettingsStore.getCallShock(app, BELL));
        assertEquals(0, MpsClient.GetLinkState(BELL));
    }

    @Test
    public void intervalWakeUpSavesTimeIntervalAndActions() {
        IntervalManagerActivity interval = item(hub(), R.id.interval_manager, IntervalManagerActivity.class);
        assertEquals("1" + FunSDK.TS("hour"), interval.timeItem.getRightText());
        flip(interval.functionItem);
        interval.timeItem.performClick();
        idle(500);
        ListView hours = interval.findViewById(R.id.interval_time_set_lv);
        hours.performItemClick(null, 4, 4);
        ((XTitleBar) interval.findViewById(R.id.interval_time_set_title)).getRightBtn().performClick();
        idle(500);
        interval.wakeUpModeItem.performClick();
        idle(500);
        flip(interval.callModeFragment.bellItem);
        ((XTitleBar) interval.callModeFragment.rootView.findViewById(R.id.dev_set_title)).getRightBtn().performClick();
        idle(500);
        interval.onDateSelected("", "", "", "7", "30", 0);
        save(interval, R.id.interval_manager_title);
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        JSONObject kept = cfg("Consumer.IntervalWakeUp");
        assertTrue(kept.getBooleanValue("Enable"));
        assertEquals(120, kept.getIntValue("TimeInterval"));
        assertTrue(kept.getString("SetTime").endsWith("07:30:00"));
        assertTrue(kept.getBooleanValue("DoorBell") && kept.getBooleanValue("PushMsg"));
    }

    @Test
    public void intervalWakeUpKeepsNinetyMinutesWhenSaved() {
        int h = FunSDK.RegUser((IFunSDKResult) (msg, ex) -> 0);
        FunSDK.SysGetDevState(h, BELL, 0);
        idle(1000);
        FunSDK.DevSetConfigByJson(h, BELL, "Consumer.IntervalWakeUp", "{\"Enable\":true,\"TimeInterval\":90,\"SetTime\":\"\","
                + "\"DoorBell\":false,\"Snap\":false,\"PushMsg\":true,\"Record\":false}", -1, 5000, 0);
        IntervalManagerActivity interval = item(hub(), R.id.interval_manager, IntervalManagerActivity.class);
        assertEquals("90" + FunSDK.TS("minute"), interval.timeItem.getRightText());
        save(interval, R.id.interval_manager_title);
        assertEquals(90, cfg("Consumer.IntervalWakeUp").getIntValue("TimeInterval"));
    }

    @Test
    public void callReservationIsAddedListedAndRefusedWhenTheSameOrASixth() {
        IDRMainSetActivity hub = hub();
        hub.findViewById(R.id.notice_call_reservation).performClick();
        ActivityController<CallListActivity> list = Robolectric.buildActivity(CallListActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup();
        idle(1500);
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.call_reservation_list_tip).getVisibility());
        CallSetActivity edit = addReservation(list.get(), "Morning");
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        list.pause().stop().restart().start().resume();
        idle(1500);
        assertEquals(1, list.get().items.size());
        assertEquals("Morning", list.get().items.get(0).Name);

        addReservation(list.get(), "Again");
        assertEquals(FunSDK.TS("Already_Has_The_Same_Call_Time"), ShadowToast.getTextOfLatestToast());
        ReserveConfig config = new ReserveConfig();
        for (int i = 1; i <= 4; i++) {
            ReserveWakeUp.Parameter p = new ReserveWakeUp.Parameter();
            p.ID = "2030010" + i;
            p.Name = "Later" + i;
            p.DateTime = "2030-01-0" + i + " 08:00:00";
            config.addItem(BELL, p, r -> { });
        }
        idle(100);
        list.pause().stop().restart().start().resume();
        idle(1500);
        assertEquals(5, list.get().items.size());
        list.get().items.remove(0);
        addReservation(list.get(), "Sixth");
        assertEquals(FunSDK.TS("Call_Time_List_Can_Not_Exceed_Five"), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the editor from the list's add icon, names the reservation and saves it. */
    CallSetActivity addReservation(CallListActivity list, String name) {
        ((XTitleBar) list.findViewById(R.id.notice_call_reservation)).getRightBtn().performClick();
        CallSetActivity edit = open(CallSetActivity.class, shadowOf(list).getNextStartedActivity());
        idle(1500);
        edit.findViewById(R.id.call_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dev_name)).setText(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.modify_ok).performClick();
        save(edit, R.id.dev_set_title);
        return edit;
    }

    @Test
    public void keyManagerSavesTheLongPressActions() {
        KeyManagerActivity keys = item(hub(), R.id.key_mananger, KeyManagerActivity.class);
        assertTrue(keys.shortPressCheck.isChecked());
        assertEquals(1, keys.shortPressItems[3].getRightValue());
        keys.longPressCheck.performClick();
        flip(keys.longPressItems[1]);
        save(keys, R.id.key_manager_title);
        JSONObject kept = cfg("Consumer.KeySwitchManager");
        assertTrue(kept.getBooleanValue("LongPressEnable"));
        assertTrue(kept.getJSONArray("LongPressActions").getBooleanValue(1));
        assertTrue(kept.getBooleanValue("ShortPressEnable"));
        assertTrue(keys.longPressCheck.isChecked());
    }

    public static class CallResults {
        final List<String> results = new ArrayList<>();

        @Subscribe
        public void onCallResult(IDRCallResult result) {
            results.add(result.getResult() + " " + result.getDevSN());
        }
    }

    @Test
    public void aVisitorRingOpensTheCallScreenAndTheAnswerIsHandedOn() {
        final String[] kept = new String[1];
        int h = FunSDK.RegUser((IFunSDKResult) (msg, ex) -> {
            kept[0] = ByteUtils.bytesToString(ex.pData).split("\\u0000")[0];
            return 0;
        });
        XPMS_SEARCH_ALARMINFO_REQ req = new XPMS_SEARCH_ALARMINFO_REQ();
        ByteUtils.setString(req.st_00_Uuid, BELL);
        req.st_03_EndTime.st_0_year = 2100;
        MpsClient.SearchAlarmInfo(h, ByteUtils.structToBytes(req), 0);
        idle(100);
        AlarmInfo pir = new AlarmInfo();
        pir.onParse(kept[0]);
        String pic = app.getFilesDir() + "/" + BELL + "_" + pir.getId() + ".jpg";
        assertEquals(FunSDK.TS("IDR_MSG_LOITERING"), AlarmCallHelper.handleAlarmCall(app, BELL, 21, pir.getEvent(),
                pir.getOriginJson(), pic, Long.parseLong(pir.getId()), pir.getStartTime()));
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        AlarmInfo ring = new AlarmInfo();
        ring.onParse(kept[0].replace("PIRAlarm", "LocalAlarm"));
        assertEquals(FunSDK.TS("Caller"), AlarmCallHelper.handleAlarmCall(app, BELL, 21, ring.getEvent(),
                ring.getOriginJson(), pic, Long.parseLong(ring.getId()), ring.getStartTime()));
        IDRVisitorActivity call = open(IDRVisitorActivity.class, shadowOf(app).getNextStartedActivity());
        idle(100);
        assertEquals("Doorbell", ((TextView) call.findViewById(R.id.device_name)).getText().toString());
        assertEquals(ring.getStartTime(), ((TextView) call.findViewById(R.id.time)).getText().toString());
        assertTrue(new File(pic).isFile());
        CallResults results = new CallResults();
        EventBus.getDefault().register(results);
        call.findViewById(R.id.txtAnswer).performClick();
        EventBus.getDefault().unregister(results);
        assertEquals(Arrays.asList("RESULT_REOPEN_APP " + BELL), results.results);
        assertTrue(call.isFinishing());
    }
}
