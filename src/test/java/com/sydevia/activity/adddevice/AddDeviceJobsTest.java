package com.sydevia.activity.adddevice;

import static com.sydevia.activity.StartChainTest.idle;
import static com.sydevia.activity.StartChainTest.nextStarted;
import static com.sydevia.fragment.DeviceJobsTest.CAMERA;
import static com.sydevia.fragment.DeviceJobsTest.CAMERA3;
import static com.sydevia.fragment.DeviceJobsTest.listed;
import static com.sydevia.fragment.DeviceJobsTest.mainScreen;
import static com.sydevia.fragment.DeviceJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lib.ECONFIG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.SDKStore;
import com.lib.sdk.struct.SDK_TimeZone;
import com.sydevia.MainActivity;
import com.sydevia.activity.APConfigNetWorkTip;
import com.sydevia.activity.LoginPageActivity;
import com.sydevia.activity.MonitorActivity;
import com.sydevia.activity.RouteSettingActivity;
import com.sydevia.activity.SetDevPsdActivity;
import com.sydevia.activity.SwitchNetWorkActivity;
import com.sydevia.activity.WelcomePageActivity;
import com.ui.controls.XTitleBar;

import app.device.AppDataManager;
import alarm.dialog.DialogUtils;
import app.util.ByteUtils;
import app.util.ParseUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Jobs B4 to B9: the ways of adding a device, from the add-device menu. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobsTest {
    static final String HOTSPOT = "0_" + CAMERA, BULLET = "5f3a9c1e2b7d4a68";

    private Application app;

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        DialogUtils.lastShownTimes.clear();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.NEARBY_WIFI_DEVICES");
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    static WifiManager wifi() {
        return ParseUtils.getInstance(RuntimeEnvironment.getApplication()).getWifiManager();
    }

    /** The phone is on the network ssid (null: on none) and sees a 2.4 GHz home network, a 5 GHz one and a device hotspot. */
    static void phoneOn(String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
        }
        shadowOf(wifi()).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x1401A8C0;
        dhcp.gateway = 0x0101A8C0;
        shadowOf(wifi()).setDhcpInfo(dhcp);
        shadowOf(wifi()).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -40, 2437),
                ShadowScanResult.newInstance("Home5", "00:11:22:33:44:02", "[WPA2-PSK-CCMP]", -40, 5180),
                ShadowScanResult.newInstance(HOTSPOT, "00:11:22:33:44:03", "[ESS]", -40, 2412)));
    }

    /** What Android broadcasts when the phone has joined a network. */
    static void joined(Activity activity, String ssid) throws Exception {
        phoneOn(ssid);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED);
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        idle(500);
    }

    AddDeviceActivity addMenu(String user, String... sns) throws Exception {
        MainActivity main = mainScreen(user, sns);
        ((XTitleBar) main.findViewById(R.id.device_title)).getRightBtn().performClick();
        return start(AddDeviceActivity.class, shadowOf(main).getNextStartedActivity());
    }

    static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void addMenuOpensEachWayOfAdding() throws Exception {
        phoneOn(null);
        AddDeviceActivity add = addMenu("lena");
        add.findViewById(R.id.iv_add_device_by_quick).performClick();
        assertEquals(LEDStateRemindActivity.class.getName(), next(add));
        add.findViewById(R.id.add_device_by_sn).performClick();
        assertEquals(SnAddDevActivity.class.getName(), next(add));
        add.findViewById(R.id.ap_config_network).performClick();
        assertEquals(APConfigNetWorkTip.class.getName(), next(add));
        add.findViewById(R.id.ap_direction).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        phoneOn("Home");
        add.findViewById(R.id.ap_direction).performClick();
        assertEquals(SwitchNetWorkActivity.class.getName(), next(add));
        add.findViewById(R.id.add_device_by_lan).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.search_dev_list));
    }

    @Test
    public void serialNumberErrorsAreShown() throws Exception {
        AddDeviceActivity add = addMenu("mona", CAMERA);
        add.findViewById(R.id.add_device_by_sn).performClick();
        SnAddDevActivity sn = start(SnAddDevActivity.class, shadowOf(add).getNextStartedActivity());
        EditText serial = sn.findViewById(R.id.edit_serial);
        serial.setText("12345");
        sn.findViewById(R.id.add_device).performClick();
        assertEquals(FunSDK.TS("sn_invalid"), ShadowToast.getTextOfLatestToast());
        serial.setText("0123456789abcdef");
        sn.findViewById(R.id.add_device).performClick();
        idle(500);
        assertEquals(FunSDK.TS("EE_DEV_NOT_EXIST"), errorText());
        serial.setText(CAMERA);
        sn.findViewById(R.id.add_device).performClick();
        idle(500);
        assertEquals(FunSDK.TS("EE_ADD_DEVICE_EXSIT_ERROR"), errorText());
        assertEquals(1, AppDataManager.getInstance().getDeviceList().size());
    }

    static String errorText() {
        return shownText(R.id.error_info_tv);
    }

    /** The text of the view id in the last shown dialog that has one. */
    public static String shownText(int id) {
        java.util.List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            TextView text = dialogs.get(i).findViewById(id);
            if (text != null && dialogs.get(i).isShowing()) {
                return text.getText().toString();
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedQrCodeAddsDevice() throws Exception {
        AddDeviceActivity add = addMenu("nina");
        add.findViewById(R.id.add_device_by_sn).performClick();
        SnAddDevActivity sn = start(SnAddDevActivity.class, shadowOf(add).getNextStartedActivity());
        sn.findViewById(R.id.scan_btn).performClick();
        Intent scan = shadowOf(sn).getNextStartedActivityForResult().intent;
        CaptureActivity capture = start(CaptureActivity.class, scan);
        File picture = new File(app.getCacheDir(), "qr.png");
        BitMatrix code = new QRCodeWriter().encode(FunSDK.EncDevInfo(CAMERA3, "admin", "", 0), BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                bitmap.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(picture.toPath(), png.toByteArray());
        capture.scan(picture.getPath());
        assertTrue(capture.isFinishing());
        shadowOf(sn).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idle(500);
        assertEquals(FunSDK.TS("Add_dev_s"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, listed("nina"));
    }

    /** Runs the main looper until the list shows rows (scans run on their own threads). */
    static void waitForRows(ListView list) throws InterruptedException {
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            idle(100);
            Thread.sleep(10);
        }
    }

    static int rowOf(ListView list, String ssid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ssid.equals(((ScanResult) list.getAdapter().getItem(i)).SSID)) {
                return i;
            }
        }
        return -1;
    }

    /** The phone leaves ssid for the hotspot picked in the switch screen's list. */
    static void pickHotspot(SwitchNetWorkActivity switcher, String ssid) throws Exception {
        joined(switcher, ssid);
        ListView list = switcher.findViewById(R.id.wifi_list);
        waitForRows(list);
        int row = rowOf(list, HOTSPOT);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            idle(100);
        }
    }

    /** Quick-configures the first device waiting for a network into a new account: the screen it opens next. */
    public static Intent quickConfigured(String user) throws Exception {
        return nextStarted(quickConfigScreen(user));
    }

    static QuickConfigResultActivity quickConfigScreen(String user, String... sns) throws Exception {
        phoneOn("Home");
        MainActivity main = mainScreen(user, sns);
        ((XTitleBar) main.findViewById(R.id.device_title)).getRightBtn().performClick();
        AddDeviceActivity add = start(AddDeviceActivity.class, shadowOf(main).getNextStartedActivity());
        add.findViewById(R.id.iv_add_device_by_quick).performClick();
        LEDStateRemindActivity led = start(LEDStateRemindActivity.class, shadowOf(add).getNextStartedActivity());
        led.findViewById(R.id.btnLEDFlashing).performClick();
        RouteSettingActivity route = start(RouteSettingActivity.class, shadowOf(led).getNextStartedActivity());
        assertEquals("Home", ((TextView) route.findViewById(R.id.wifi)).getText().toString());
        ((EditText) route.findViewById(R.id.wifi_psd)).setText("homepass");
        route.findViewById(R.id.btn_route_set).performClick();
        Intent result = nextStarted(route);
        assertEquals("homepass", result.getStringExtra("password"));
        return start(QuickConfigResultActivity.class, result);
    }

    @Test
    public void quickConfigAddsDeviceAndAsksForItsPassword() throws Exception {
        assertEquals(SetDevPsdActivity.class.getName(), quickConfigured("olga").getComponent().getClassName());
        assertEquals(1, listed("olga"));
    }

    @Test
    public void ledStateStepsLeadToResetHelpOrProblemTips() throws Exception {
        AddDeviceActivity add = addMenu("xena");
        add.findViewById(R.id.iv_add_device_by_quick).performClick();
        LEDStateRemindActivity led = start(LEDStateRemindActivity.class, shadowOf(add).getNextStartedActivity());
        led.findViewById(R.id.btnLEDOn).performClick();
        assertEquals(VoiceRemindActivity.class.getName(), next(led));
        led.findViewById(R.id.btnLEDOff).performClick();
        assertEquals(FunSDK.TS("title_dev_problem"), shownText(R.id.txtDialogTitle));
        assertEquals(FunSDK.TS("tip_dev_problem_1"), shownText(R.id.txtTopTip));
    }

    @Test
    public void quickConfigWithoutWaitingDeviceEndsInTroubleTips() throws Exception {
        QuickConfigResultActivity quick = quickConfigScreen("walt", CAMERA, "5f3a9c1e2b7d4a61", "5f3a9c1e2b7d4a62", CAMERA3, BULLET,
                "5f3a9c1e2b7d4a65", "5f3a9c1e2b7d4a66", "5f3a9c1e2b7d4a67", "5f3a9c1e2b7d4a69");
        idle(200000);
        assertEquals(FunSDK.TS("remind_trouble_title"), shownText(R.id.trouble_title));
        assertEquals(android.view.View.VISIBLE, quick.findViewById(R.id.btnRetryConfig).getVisibility());
        assertEquals(9, listed("walt"));
    }

    @Test
    public void quickConfigRefuses5GHzNetwork() throws Exception {
        phoneOn("Home5");
        RouteSettingActivity route = start(RouteSettingActivity.class, new Intent(app, RouteSettingActivity.class));
        route.findViewById(R.id.btn_route_set).performClick();
        for (int i = 0; i < 20 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            idle(100);
        }
        assertEquals(FunSDK.TS("Frequency_support"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void apConfigGivesRouterToDeviceOnItsHotspot() throws Exception {
        phoneOn("Home");
        AddDeviceActivity add = addMenu("pete");
        add.findViewById(R.id.ap_config_network).performClick();
        APConfigNetWorkTip tip = start(APConfigNetWorkTip.class, shadowOf(add).getNextStartedActivity());
        tip.findViewById(R.id.remind_btn_nextstep).performClick();
        SwitchNetWorkActivity switcher = start(SwitchNetWorkActivity.class, shadowOf(tip).getNextStartedActivity());
        pickHotspot(switcher, "Home");
        joined(switcher, HOTSPOT);
        Intent routeIntent = shadowOf(switcher).getNextStartedActivity();
        assertTrue(routeIntent.getBooleanExtra("AP_CONFIG_NETWORK_MODE", false));
        RouteSettingActivity route = start(RouteSettingActivity.class, routeIntent);
        assertFalse(route.findViewById(R.id.btn_route_set).isEnabled());
        route.onWifiSelected("Home");
        ((EditText) route.findViewById(R.id.wifi_psd)).setText("homepass");
        route.findViewById(R.id.btn_route_set).performClick();
        Intent result = nextStarted(route);
        assertEquals("Home", result.getStringExtra("WifiName"));
        QuickConfigResultActivity quick = start(QuickConfigResultActivity.class, result);
        assertEquals(SetDevPsdActivity.class.getName(), nextStarted(quick).getComponent().getClassName());
        assertEquals(1, listed("pete"));
        // The next time the router kept from this one is looked up, not the hotspot the phone is on.
        route = start(RouteSettingActivity.class, routeIntent);
        route.findViewById(R.id.btn_route_set).performClick();
        result = nextStarted(route);
        assertEquals("Home", ((ScanResult) result.getParcelableExtra("wifiResult")).SSID);
    }

    @Test
    public void apDirectOpensLiveViewOfHotspotDevice() throws Exception {
        phoneOn("Home");
        AddDeviceActivity add = addMenu("quin");
        add.findViewById(R.id.ap_direction).performClick();
        SwitchNetWorkActivity switcher = start(SwitchNetWorkActivity.class, shadowOf(add).getNextStartedActivityForResult().intent);
        pickHotspot(switcher, "Home");
        joined(switcher, HOTSPOT);
        Intent monitor = shadowOf(switcher).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), monitor.getComponent().getClassName());
        assertEquals(CAMERA, monitor.getStringArrayExtra("devIds")[0]);
    }

    @Test
    public void apDirectAsksForLocationWhenItIsOff() throws Exception {
        phoneOn("Home");
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start(SwitchNetWorkActivity.class, new Intent(app, SwitchNetWorkActivity.class));
        assertEquals(FunSDK.TS("System_SDK_INT_Tip"), shownText(R.id.tv_dialog_tip));
    }

    @Test
    public void lanSearchAddsFoundDevice() throws Exception {
        phoneOn("Home");
        AddDeviceActivity add = addMenu("rita");
        add.findViewById(R.id.add_device_by_lan).performClick();
        idle(1500);
        ListView found = add.lanSearcher.deviceList;
        assertTrue(found.getAdapter().getCount() > 1);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        idle(500);
        assertEquals(FunSDK.TS("Add_dev_s"), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), next(add));
        assertEquals(1, listed("rita"));
    }

    @Test
    public void lanSearchGivesTheDeviceAHalfHourTimeZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            phoneOn("Home");
            AddDeviceActivity add = addMenu("rita");
            add.findViewById(R.id.add_device_by_lan).performClick();
            idle(1500);
            ListView found = add.lanSearcher.deviceList;
            found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
            idle(500);
            String sn = ByteUtils.bytesToString(add.lanSearcher.deviceInfo.st_0_Devmac);
            SDK_TimeZone sent = new SDK_TimeZone();
            ByteUtils.bytesToObj(sent, Base64.decode(SDKStore.get(SDKStore.DEVICES).getJSONObject(sn)
                    .getJSONObject("cfg").getString("struct." + ECONFIG.CFG_TIME_ZONE), Base64.NO_WRAP));
            assertEquals(-330, sent.st_0_minuteswest);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void lanSearchGivesBulletDeviceThePhonesWifi() throws Exception {
        phoneOn("Home");
        AddDeviceActivity add = addMenu("sven");
        add.findViewById(R.id.add_device_by_lan).performClick();
        idle(1500);
        ListView found = add.lanSearcher.deviceList;
        int row = 0;
        while (!"bullet_cam".equals(ByteUtils.bytesToString(add.lanSearcher.devices.get(row).st_00_HostName))) {
            row++;
        }
        found.performItemClick(found.getAdapter().getView(row, null, found), row, row);
        idle(500);
        android.app.Dialog config = ShadowDialog.getLatestDialog();
        assertEquals("Home", ((TextView) config.findViewById(R.id.wifi)).getText().toString());
        ((EditText) config.findViewById(R.id.wifi_psd)).setText("homepass");
        config.findViewById(R.id.wifi_config).performClick();
        idle(500);
        assertEquals(FunSDK.TS("search_config_success"), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), next(add));
        final String[] wifi = {null};
        FunSDK.DevGetConfigByJson(FunSDK.RegUser((IFunSDKResult) (msg, ex) -> {
            wifi[0] = ByteUtils.bytesToString(ex.pData);
            return 0;
        }), BULLET, "NetWork.Wifi", 1024, -1, 5000, 0);
        idle(100);
        assertTrue(wifi[0], wifi[0].contains("\"SSID\":\"Home\""));
    }

    @Test
    public void scannedCodesThatCannotAddAreRefused() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomePageActivity.class);
        LoginPageActivity page = start(LoginPageActivity.class, nextStarted(start(WelcomePageActivity.class, launch)));
        page.findViewById(R.id.login_page_btn_visit).performClick();
        MainActivity main = start(MainActivity.class, nextStarted(page));
        idle(3000);
        ((XTitleBar) main.findViewById(R.id.device_title)).getRightBtn().performClick();
        AddDeviceActivity add = start(AddDeviceActivity.class, shadowOf(main).getNextStartedActivity());
        long now = System.currentTimeMillis() / 1000;
        SnAddDevActivity sn = scanned(add, FunSDK.EncGeneralDevInfo(CAMERA3 + ",admin,,0," + (now - 3600)));
        assertEquals(FunSDK.TS("Msg_Code_Invalid"), ShadowToast.getTextOfLatestToast());
        assertTrue(sn.isFinishing());
        JSONObject share = new JSONObject();
        share.put("devId", CAMERA3);
        share.put("userId", "u1");
        share.put("pwd", "");
        share.put("devType", 0);
        share.put("shareTimes", now);
        sn = scanned(add, "https://share.example/?shareInfo=" + FunSDK.EncGeneralDevInfo(share.toJSONString()));
        assertEquals(FunSDK.TS("TR_Add_Shared_Dev_QrCode_For_Account"), shownText(R.id.tv_dialog_tip));
        assertEquals(0, AppDataManager.getInstance().getDeviceList().size());
    }

    @Test
    public void aSecondScannedDeviceGetsItsOwnName() throws Exception {
        AddDeviceActivity add = addMenu("rita");
        scanned(add, FunSDK.EncDevInfo(CAMERA, "admin", "", 0));
        scanned(add, FunSDK.EncDevInfo(CAMERA3, "admin", "", 0));
        assertEquals(2, listed("rita"));
        String first = ByteUtils.bytesToString(AppDataManager.getInstance().findDevice(CAMERA).st_1_Devname);
        String second = ByteUtils.bytesToString(AppDataManager.getInstance().findDevice(CAMERA3).st_1_Devname);
        assertFalse(first.equals(second));
    }

    /** The serial-number screen after the scanner handed it text. */
    static SnAddDevActivity scanned(AddDeviceActivity add, String text) {
        add.findViewById(R.id.add_device_by_sn).performClick();
        SnAddDevActivity sn = start(SnAddDevActivity.class, shadowOf(add).getNextStartedActivity());
        sn.findViewById(R.id.scan_btn).performClick();
        Intent scan = shadowOf(sn).getNextStartedActivityForResult().intent;
        shadowOf(sn).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", text));
        idle(500);
        return sn;
    }
}
