package com.sydevia.fragment;

import static com.sydevia.activity.StartChainTest.idle;
import static com.sydevia.activity.StartChainTest.listLoaded;
import static com.sydevia.activity.StartChainTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.SDKStore;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobeta.android.dslv.DragSortListView;
import com.sydevia.MainActivity;
import com.sydevia.activity.MonitorActivity;
import com.sydevia.activity.ShareJobsTest;
import com.sydevia.activity.LoginPageActivity;
import com.sydevia.activity.WelcomePageActivity;
import com.sydevia.activity.adddevice.AddDeviceActivity;
import com.sydevia.activity.adddevice.SnAddDevActivity;
import com.sydevia.widget.MyListView;
import com.ui.controls.XTitleBar;

import alarm.dialog.DialogUtils;
import app.device.AppDataManager;
import app.lamp.LampLightManager;
import app.util.ByteUtils;
import app.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs B1 to B5: the device list, its long-press menus and adding a device by serial number. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    public static final String CAMERA = "5f3a9c1e2b7d4a60", CAMERA2 = "5f3a9c1e2b7d4a63", CAMERA3 = "5f3a9c1e2b7d4a64";

    private Application app;

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.NEARBY_WIFI_DEVICES");
        SharedPrefs.getInstance(app).setSimpleMode(false);
        DialogUtils.lastShownTimes.clear();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
    }

    /** Registers an account holding the given devices and logs in to the main screen. */
    public static MainActivity mainScreen(String user, String... sns) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        int handle = FunSDK.RegUser((IFunSDKResult) (msg, ex) -> 0);
        FunSDK.SysRegUserToXM(handle, user, "pass11", "", "", 0);
        FunSDK.SysGetDevList(handle, user, "pass11", 0);
        for (String sn : sns) {
            SDBDeviceInfo info = new SDBDeviceInfo();
            ByteUtils.setString(info.st_0_Devmac, sn);
            FunSDK.SysAddDevice(handle, ByteUtils.objToBytes(info), "", "", 0);
        }
        FunSDK.SysLogout(handle, 0);
        idle(100);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomePageActivity.class);
        LoginPageActivity page = start(LoginPageActivity.class, nextStarted(start(WelcomePageActivity.class, launch)));
        ((TextView) page.findViewById(R.id.login_page_username)).setText(user);
        ((EditText) page.findViewById(R.id.password)).setText("pass11");
        page.findViewById(R.id.login_page_btn_login).performClick();
        MainActivity main = listLoaded(start(MainActivity.class, nextStarted(page)));
        idle(3000);
        return main;
    }

    /** The number of devices the stand-in lists for the account. */
    public static int listed(String user) {
        final int[] count = {-1};
        FunSDK.SysGetDevList(FunSDK.RegUser((IFunSDKResult) (msg, ex) -> {
            count[0] = msg.arg1;
            return 0;
        }), user, "pass11", 0);
        idle(100);
        return count[0];
    }

    static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_positive).performClick();
        idle(500);
    }

    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static int stateIcon(View row) {
        return shadowOf(row.findViewById(R.id.state_tv).getBackground()).getCreatedFromResId();
    }

    @Test
    public void listShowsOnlineStateAndPullRefreshesIt() throws Exception {
        MainActivity main = mainScreen("dana", CAMERA, CAMERA2);
        ListView list = main.findViewById(R.id.main_lv);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(R.drawable.icon_online, stateIcon(row(list, 0)));
        assertEquals(R.drawable.icon_offline, stateIcon(row(list, 1)));
        assertEquals(View.GONE, main.findViewById(R.id.add_device_tip).getVisibility());
        MyListView pulled = (MyListView) list;
        DeviceFragment fragment = ShareJobsTest.deviceList(main);
        while (System.currentTimeMillis() - fragment.mManager.lastRefreshTime <= 2000) {
            Thread.sleep(100);
        }
        long t = SystemClock.uptimeMillis();
        pulled.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 20, 0));
        pulled.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 500, 900, 0));
        assertTrue(pulled.isRefreshing());
        ShareJobsTest.waitFor(() -> !pulled.isRefreshing());
        assertEquals(R.drawable.icon_online, stateIcon(row(list, 0)));
        // The light manager outlives the list and lets it go with its view.
        main.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertFalse(LampLightManager.getInstance().listeners.contains(fragment));
    }

    @Test
    public void cloudStorageTurnsOnTheMotionAlarmOfAListedCamera() throws Exception {
        JSONObject cloud = new JSONObject();
        cloud.put("xmc.service.enable", true);
        SDKStore.get(SDKStore.DEVICES).getJSONObject(CAMERA).put("cloud", cloud);
        mainScreen("hope", CAMERA);
        assertFalse(SharedPrefs.getInstance(app).getBoolean("is_first_cloud_enable_to_open_alarm" + CAMERA, true));
    }

    @Test
    public void tapOpensLiveViewOfOnlineDeviceOnly() throws Exception {
        MainActivity main = mainScreen("gina", CAMERA, CAMERA2);
        ListView list = main.findViewById(R.id.main_lv);
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(FunSDK.TS("func_tip"), ShadowToast.getTextOfLatestToast());
        list.performItemClick(row(list, 0), 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CAMERA, next.getStringArrayExtra("devIds")[0]);
    }

    @Test
    public void longPressDeletesDeviceFromListAndAccount() throws Exception {
        MainActivity main = mainScreen("hank", CAMERA, CAMERA2);
        ListView list = main.findViewById(R.id.main_lv);
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(FunSDK.TS("device_manager"), ((TextView) menu.findViewById(R.id.title_devname)).getText().toString());
        assertEquals(View.GONE, menu.findViewById(R.id.text_context1).getVisibility());
        touch(menu.findViewById(R.id.text_layout2));
        confirm();
        assertEquals(FunSDK.TS("Delete_dev_s"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, listed("hank"));
    }

    @Test
    public void lockBellKeepsArmingAfterTheLockAboveIsDeleted() throws Exception {
        MainActivity main = mainScreen("lena", "5f3a9c1e2b7d4a65", "5f3a9c1e2b7d4a62");
        ListView list = main.findViewById(R.id.main_lv);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.dev_mode_rl).getVisibility());
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.text_layout2));
        confirm();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.dev_mode_rl).getVisibility());
    }

    @Test
    public void simpleListMenuShowsArmingAndDeletes() throws Exception {
        MainActivity main = mainScreen("ivan", CAMERA, CAMERA3);
        XTitleBar title = main.findViewById(R.id.device_title);
        title.getLeftBtn().performClick();
        main = mainScreen("ivan");
        ListView simple = main.findViewById(R.id.main_lv_simple);
        assertEquals(View.VISIBLE, simple.getVisibility());
        simple.getOnItemLongClickListener().onItemLongClick(simple, row(simple, 0), 0, 0);
        idle(500);
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("mListFunctionDialog");
        TextView arming = menu.getDialog().findViewById(R.id.dev_look_home);
        assertEquals(FunSDK.TS("Alarm_Disarming"), arming.getText().toString());
        menu.getDialog().findViewById(R.id.dev_delete).performClick();
        confirm();
        assertEquals(1, simple.getAdapter().getCount());
        assertEquals(1, listed("ivan"));
    }

    @Test
    public void dragSortOrderIsKept() throws Exception {
        MainActivity main = mainScreen("jack", CAMERA, CAMERA3);
        ((XTitleBar) main.findViewById(R.id.device_title)).getLeftBtn().performClick();
        main = mainScreen("jack");
        XTitleBar title = main.findViewById(R.id.device_title);
        DragSortListView simple = main.findViewById(R.id.main_lv_simple);
        title.getSecondRightBtn().performClick();
        simple.moveItem(0, 1);
        title.getSecondRightBtn().performClick();
        main = mainScreen("jack");
        SDBDeviceInfo first = (SDBDeviceInfo) ((ListView) main.findViewById(R.id.main_lv_simple)).getAdapter().getItem(0);
        assertEquals(CAMERA3, ByteUtils.toText(first.st_0_Devmac));
    }

    @Test
    public void titleBarPlusOpensAddDevice() throws Exception {
        MainActivity main = mainScreen("erin");
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_device_tip).getVisibility());
        XTitleBar title = main.findViewById(R.id.device_title);
        assertNotNull(title.getRightBtn().getBackground());
        assertNotNull(title.getLeftBtn().getBackground());
        title.getRightBtn().performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddDeviceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void serialNumberAddsDeviceToTheList() throws Exception {
        MainActivity main = mainScreen("fred");
        AddDeviceActivity add = start(AddDeviceActivity.class, new Intent(main, AddDeviceActivity.class));
        add.findViewById(R.id.add_device_by_sn).performClick();
        SnAddDevActivity sn = start(SnAddDevActivity.class, shadowOf(add).getNextStartedActivity());
        ((EditText) sn.findViewById(R.id.edit_serial)).setText(CAMERA3);
        sn.findViewById(R.id.add_device).performClick();
        idle(500);
        assertEquals(FunSDK.TS("Add_dev_s"), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), nextStarted(sn).getComponent().getClassName());
        assertEquals(1, AppDataManager.getInstance().getDeviceList().size());
        assertEquals(1, listed("fred"));
    }
}
