package com.sydevia.devset.idr;

import static com.sydevia.activity.StartChainTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.sydevia.devset.idr.BasicSet.BasicSetActivity;
import com.sydevia.devset.idr.advanced.AdvancedActivity;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import android.view.ViewGroup;

import app.device.AppDataManager;
import app.idr.alarm.DeviceHandle;
import app.util.ByteUtils;

/** Section G: the doorbell settings hub, its sub-screens, call reservations and the visitor call. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellJobsTest {
    static final String BELL = "5f3a9c1e2b7d4a61";
    Application app;

    /** An account with the doorbell in its list, chosen in the device list as DeviceFragment does. */
    @Before
    public void accountWithDoorbell() {
        app = RuntimeEnvironment.getApplication();
        final int[] result = new int[1];
        final byte[][] list = new byte[1][];
        int h = FunSDK.RegUser((IFunSDKResult) (msg, ex) -> {
            result[0] = msg.arg1;
            if (msg.what == 5000) list[0] = ex.pData;
            return 0;
        });
        FunSDK.SysRegUserToXM(h, "gina", "bell123", "", "", 0);
        FunSDK.SysGetDevList(h, "gina", "bell123", 0);
        SDBDeviceInfo info = new SDBDeviceInfo();
        ByteUtils.setString(info.st_0_Devmac, BELL);
        ByteUtils.setString(info.st_4_loginName, "admin");
        FunSDK.SysAddDevice(h, ByteUtils.structToBytes(info), "", "", 0);
        FunSDK.SysGetDevList(h, "gina", "bell123", 0);
        idle(100);
        AppDataManager data = AppDataManager.getInstance();
        data.parseDeviceList(list[0]);
        data.loginType = 1;
        data.serverPort = data.getDevType(BELL);
        data.currentDevId = BELL;
        DeviceHandle.releaseDevice(app, BELL);
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The hub as the device list opens it, once the doorbell has woken. */
    IDRMainSetActivity hub() {
        IDRMainSetActivity hub = openHub();
        idle(1500);
        return hub;
    }

    static IDRMainSetActivity openHub() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        IDRMainSetActivity.start(list, Integer.MIN_VALUE, 1);
        return open(IDRMainSetActivity.class, shadowOf(list).getNextStartedActivity());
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
    public void hubWakesTheSleepingDoorbellAndShowsItsItems() {
        assertEquals(null, cfg("SystemFunction"));
        IDRMainSetActivity hub = openHub();
        assertEquals(10000, hub.deviceManager.getState());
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
    public void advancedSavesQualityPushIntervalAndShutDown() {
        AdvancedActivity adv = item(hub(), R.id.advanced_set, AdvancedActivity.class);
        assertEquals(1, adv.pushIntervalSpinner.getSelectedItemPosition());
        adv.recordQualitySpinner.setSelection(5);
        adv.pushIntervalSpinner.setSelection(0);
        adv.forceShutDownSpinner.setSelection(0);
        flip(adv.lowBatteryPushItem);
        save(adv, R.id.dev_set_title);
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertEquals(6, cfg("Simplify.Encode").getJSONObject("MainFormat").getJSONObject("Video").getIntValue("Quality"));
        assertEquals(10, cfg("NetWork.PMS").getIntValue("PushInterval"));
        assertEquals(10, cfg("Consumer.ForceShutDownMode").getIntValue("ShutDownMode"));
        assertFalse(cfg("NetWork.PushMsg").getJSONObject("BatteryLow").getBooleanValue("Enable"));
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
}
