package com.sydevia.activity;

import static com.sydevia.activity.StartChainTest.idle;
import static com.sydevia.activity.StartChainTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.ShareServer;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.sydevia.MainActivity;
import com.sydevia.activity.adddevice.SnAddDevActivity;
import com.sydevia.activity.share.data.MyShareUserInfoBean;
import com.sydevia.activity.share.data.OtherShareDevUserBean;
import com.sydevia.activity.share.view.OtherShareDevListFragment;
import com.sydevia.activity.share.view.ShareManagerActivity;
import com.sydevia.activity.share.view.UserQueryActivity;
import com.sydevia.fragment.DeviceFragment;

import app.device.AppDataManager;
import app.util.ByteUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs I1 to I4: sharing a device, the share manager, pending shares in the list, adding from a share QR. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    static final int PORT = 18431;
    static final String CAMERA = "5f3a9c1e2b7d4a60", CAMERA3 = "5f3a9c1e2b7d4a64";

    private final StartChainTest chain = new StartChainTest();

    @Before
    public void startServer() throws Exception {
        chain.grantStorage();
        // the app shows a text at most once in 5 s; each test starts afresh
        alarm.dialog.DialogUtils.lastShownTimes.clear();
        ShareServer.start(PORT);
        StartChainTest.register("alice", "alice1");
        StartChainTest.register("bob", "bobby1");
    }

    @After
    public void stopServer() {
        ShareServer.stop();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle(10);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static void waitForToast(String key) throws InterruptedException {
        waitFor(() -> FunSDK.TS(key).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Puts the devices on the account through the SDK, as adding them in the app does. */
    static void addDevices(String user, String pwd, String... sns) {
        int handle = FunSDK.RegUser((IFunSDKResult) (msg, ex) -> 0);
        FunSDK.SysGetDevList(handle, user, pwd, 0);
        for (String sn : sns) {
            SDBDeviceInfo info = new SDBDeviceInfo();
            ByteUtils.setString(info.st_0_Devmac, sn);
            ByteUtils.setString(info.st_4_loginName, "admin");
            FunSDK.SysAddDevice(handle, ByteUtils.toBytes(info), "", "", 0);
        }
        idle(100);
    }

    MainActivity logIn(String user, String pwd) throws Exception {
        LoginPageActivity page = StartChainTest.loginPage(RuntimeEnvironment.getApplication());
        chain.typeAndLogIn(page, user, pwd);
        return StartChainTest.listLoaded(Robolectric.buildActivity(MainActivity.class, nextStarted(page)).setup().get());
    }

    public static DeviceFragment deviceList(MainActivity main) {
        return (DeviceFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DeviceFragment).findFirst().get();
    }

    /** A share made by the owner through the share API, as UserQueryActivity sends it. */
    static void shareOverApi(String owner, String pwd, String sn, String to) throws Exception {
        String id = ((JSONObject) JSON.parseObject(post("usersearch", owner, pwd, "search=" + to))
                .getJSONArray("data").get(0)).getString("id");
        post("mdshareadd", owner, pwd, "shareUuid=" + sn + "&acceptId=" + id + "&powers=");
    }

    static String post(String op, String user, String pwd, String query) throws Exception {
        URL url = new URL("http://127.0.0.1:" + PORT + "/" + op + "/v1/0/x.rs?uname=" + user + "&upass=" + pwd + "&" + query);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        return URLDecoder.decode(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), "utf-8");
    }

    /** Presses a button of the tip dialog shown last (a loading dialog may be shown after it). */
    static void press(int button) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(button) != null) {
                shown.get(i).findViewById(button).performClick();
                idle(100);
                return;
            }
        }
        throw new AssertionError("no dialog with that button");
    }

    static boolean showsTip(String key) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.tv_dialog_tip) != null
                && FunSDK.TS(key).equals(((TextView) d.findViewById(R.id.tv_dialog_tip)).getText().toString()));
    }

    UserQueryActivity openShareScreen(MainActivity main) throws Exception {
        DeviceFragment devices = deviceList(main);
        waitFor(() -> devices.mManager.devices != null && !devices.mManager.devices.isEmpty());
        devices.onShare(0);
        Intent next = nextStarted(main);
        assertEquals(UserQueryActivity.class.getName(), next.getComponent().getClassName());
        UserQueryActivity screen = Robolectric.buildActivity(UserQueryActivity.class, next).setup().get();
        waitFor(() -> screen.sharedUserAdapter.getItemCount() == 0 && screen.shareQrBitmap != null);
        return screen;
    }

    @Test
    public void shareDeviceWithUserThenCancel() throws Exception {
        addDevices("alice", "alice1", CAMERA);
        UserQueryActivity screen = openShareScreen(logIn("alice", "alice1"));
        EditText search = screen.findViewById(R.id.et_search_user);

        screen.findViewById(R.id.btn_search_user).performClick();
        assertEquals(FunSDK.TS("TR_Please_enter_user_name"), ShadowToast.getTextOfLatestToast());
        search.setText("nobody");
        screen.findViewById(R.id.btn_search_user).performClick();
        waitForToast("TR_Search_User_Empty");

        search.setText("bo");
        screen.findViewById(R.id.btn_search_user).performClick();
        waitFor(() -> screen.sharePresenter.searchResults != null && screen.sharePresenter.searchResults.size() == 1);
        assertEquals("bob", screen.sharePresenter.searchResults.get(0).getAccount());
        screen.onShare(0, screen.sharePresenter.searchResults.get(0));
        press(R.id.rl_dialog_positive);
        waitForToast("TR_Share_S");
        waitFor(() -> screen.sharePresenter.myShareUsers != null && screen.sharePresenter.myShareUsers.size() == 1);
        MyShareUserInfoBean shared = screen.sharePresenter.myShareUsers.get(0);
        assertEquals("bob", shared.getAccount());
        assertEquals(CAMERA, shared.getDevId());
        assertEquals(0, shared.getShareState().intValue());

        screen.onCancelShare(0, shared);
        press(R.id.rl_dialog_positive);
        waitForToast("TR_Cancel_Share_S");
        waitFor(() -> screen.sharePresenter.myShareUsers != null && screen.sharePresenter.myShareUsers.isEmpty());
        assertTrue(post("mdsharelist", "bob", "bobby1", "").contains("\"data\":[]"));
    }

    @Test
    public void shareManagerAcceptsOneShareAndRejectsAnother() throws Exception {
        StartChainTest.register("carol", "carol1");
        addDevices("alice", "alice1", CAMERA);
        addDevices("carol", "carol1", CAMERA3);
        shareOverApi("alice", "alice1", CAMERA, "bob");
        shareOverApi("carol", "carol1", CAMERA3, "bob");
        MainActivity main = logIn("bob", "bobby1");
        main.findViewById(R.id.personal).performClick();
        idle(100);
        main.findViewById(R.id.personal_share_manager).performClick();
        Intent next = nextStarted(main);
        assertEquals(ShareManagerActivity.class.getName(), next.getComponent().getClassName());
        ShareManagerActivity manager = Robolectric.buildActivity(ShareManagerActivity.class, next).setup().get();
        manager.findViewById(R.id.tv_share_manager_other_share).performClick();
        idle(100);
        OtherShareDevListFragment others = manager.otherShareFragment;
        waitFor(() -> others.presenter.otherShareList != null);
        assertEquals(2, others.presenter.otherShareList.size());
        OtherShareDevUserBean first = others.presenter.otherShareList.get(0);
        OtherShareDevUserBean second = others.presenter.otherShareList.get(1);
        assertEquals("alice", first.getAccount());
        assertEquals("carol", second.getAccount());

        others.onItemAction(0, first);
        press(R.id.rl_dialog_positive);
        waitForToast("TR_Accpet_Share_S");
        others.onItemAction(0, second);
        press(R.id.rl_dialog_negative);
        waitForToast("TR_Reject_Share_S");
        waitFor(() -> others.presenter.otherShareList != null && others.presenter.otherShareList.get(1).getShareState() == 2);
        assertEquals(1, others.presenter.otherShareList.get(0).getShareState().intValue());
        assertTrue(post("mdsharemylist", "alice", "alice1", "").contains("\"ret\":1"));
        assertTrue(post("mdsharemylist", "carol", "carol1", "").contains("\"ret\":2"));
    }

    @Test
    public void pendingShareInTheDeviceListIsAcceptedThereAndARejectedOneIsRefused() throws Exception {
        addDevices("alice", "alice1", CAMERA, CAMERA3);
        shareOverApi("alice", "alice1", CAMERA, "bob");
        DeviceFragment devices = deviceList(logIn("bob", "bobby1"));
        waitFor(() -> devices.mManager.devices != null && devices.mManager.devices.size() == 1);
        assertEquals(0, devices.mManager.getShareState2(0));

        devices.onItemClick(devices.mListView, null, 0, 0);
        press(R.id.rl_dialog_positive);
        waitFor(() -> devices.mManager.getShareState2(0) == 1);
        assertTrue(post("mdsharelist", "bob", "bobby1", "").contains("\"ret\":1"));

        shareOverApi("alice", "alice1", CAMERA3, "bob");
        String id = JSON.parseObject(post("mdsharelist", "bob", "bobby1", "")).getJSONArray("data").getJSONObject(1).getString("id");
        post("mdsharerefuse", "bob", "bobby1", "devId=" + id);
        devices.mManager.reload();
        waitFor(() -> devices.mManager.devices.size() == 2 && devices.mManager.getShareState2(1) == 2);
        devices.onItemClick(devices.mListView, null, 1, 1);
        assertTrue(showsTip("TR_Dev_Share_Reject_Can_Not_Access"));
    }

    static String readQr(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                java.util.Map.of(DecodeHintType.PURE_BARCODE, true, DecodeHintType.TRY_HARDER, true)).getText();
    }

    @Test
    public void shareQrAddsTheDeviceForAnotherAccountButNotForItsOwner() throws Exception {
        addDevices("alice", "alice1", CAMERA);
        UserQueryActivity screen = openShareScreen(logIn("alice", "alice1"));
        String qr = readQr(screen.shareQrBitmap);
        assertTrue(qr.startsWith("shareInfo="));

        SnAddDevActivity own = Robolectric.buildActivity(SnAddDevActivity.class).setup().get();
        own.onActivityResult(1, android.app.Activity.RESULT_OK, new Intent().putExtra("result", qr));
        own.findViewById(R.id.add_device).performClick();
        waitFor(() -> showsTip("CAN_NOT_ADD_DEV_FOR_YOURSELF"));

        logIn("bob", "bobby1");
        SnAddDevActivity add = Robolectric.buildActivity(SnAddDevActivity.class).setup().get();
        add.onActivityResult(1, android.app.Activity.RESULT_OK, new Intent().putExtra("result", qr));
        add.findViewById(R.id.add_device).performClick();
        waitForToast("Add_dev_s");
        assertNotNull(AppDataManager.getInstance().findDevice(CAMERA));
        assertTrue(post("mdsharelist", "bob", "bobby1", "").contains("\"ret\":1"));
    }
}
