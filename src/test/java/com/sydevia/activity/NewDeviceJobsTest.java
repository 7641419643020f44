package com.sydevia.activity;

import static com.sydevia.activity.StartChainTest.idle;
import static com.sydevia.activity.StartChainTest.nextStarted;
import static com.sydevia.activity.adddevice.AddDeviceJobsTest.quickConfigured;
import static com.sydevia.fragment.DeviceJobsTest.CAMERA;
import static com.sydevia.fragment.DeviceJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.sydevia.MainActivity;
import com.sydevia.activity.adddevice.AddDeviceJobsTest;

import alarm.dialog.DialogUtils;
import app.device.AppDataManager;
import app.util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs B10 to B13: the new device's password and name, and files shared into the app. */
@RunWith(RobolectricTestRunner.class)
public class NewDeviceJobsTest {
    private Application app;

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        DialogUtils.lastShownTimes.clear();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.NEARBY_WIFI_DEVICES");
        shadowOf(app.getSystemService(android.location.LocationManager.class)).setProviderEnabled("gps", true);
    }

    /** The reply to a config request the stand-in answers for the device: {arg1, config json}. */
    static Object[] config(String sn, String name) {
        final Object[] reply = new Object[2];
        FunSDK.DevGetConfigByJson(FunSDK.RegUser((IFunSDKResult) (msg, ex) -> {
            reply[0] = msg.arg1;
            reply[1] = ex.pData == null ? null : JSON.parseObject(ByteUtils.bytesToString(ex.pData));
            return 0;
        }), sn, name, 1024, -1, 5000, 0);
        idle(100);
        return reply;
    }

    static void typePasswords(SetDevPsdActivity page, String pwd, String again) {
        ((EditText) page.findViewById(R.id.dev_psd)).setText(pwd);
        ((EditText) page.findViewById(R.id.confirm_psd)).setText(again);
        page.findViewById(R.id.confirm_psd_btn).performClick();
        idle(500);
    }

    static String dialogText(int id) {
        return AddDeviceJobsTest.shownText(id);
    }

    @Test
    public void newDevicePasswordIsSetOnTheDevice() throws Exception {
        SetDevPsdActivity page = start(SetDevPsdActivity.class, quickConfigured("tess"));
        typePasswords(page, "", "");
        assertEquals(FunSDK.TS("password_error2"), ShadowToast.getTextOfLatestToast());
        typePasswords(page, "cam123", "cam124");
        assertEquals(FunSDK.TS("pass_notsame"), ShadowToast.getTextOfLatestToast());
        typePasswords(page, "cam123", "cam123");
        assertEquals(SetDevNameActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        assertEquals("cam123", FunSDK.DevGetLocalPwd(CAMERA));
        FunSDK.DevSetLocalPwd(CAMERA, "admin", "");
        assertEquals(-11301, config(CAMERA, "SystemInfo")[0]);
    }

    @Test
    public void devicePasswordIsAskedForDeviceThatHasOne() throws Exception {
        JSONObject change = new JSONObject();
        change.put("PassWord", FunSDK.DevMD5Encrypt(""));
        change.put("NewPassWord", FunSDK.DevMD5Encrypt("old456"));
        FunSDK.DevSetConfigByJson(FunSDK.RegUser((IFunSDKResult) (msg, ex) -> 0), CAMERA, "ModifyPassword", change.toJSONString(), -1, 5000, 0);
        Intent next = quickConfigured("ugo");
        assertEquals(InputDevicePsdActivity.class.getName(), next.getComponent().getClassName());
        InputDevicePsdActivity page = start(InputDevicePsdActivity.class, next);
        ((EditText) page.findViewById(R.id.input_dev_psd)).setText("wrong");
        page.findViewById(R.id.input_devive_psd_ok).performClick();
        idle(500);
        assertEquals(FunSDK.TS("EE_DVR_PASSWORD_NOT_VALID"), dialogText(R.id.error_info_tv));
        ((EditText) page.findViewById(R.id.input_dev_psd)).setText("old456");
        page.findViewById(R.id.input_devive_psd_ok).performClick();
        assertEquals(SetDevNameActivity.class.getName(), nextStarted(page).getComponent().getClassName());
    }

    @Test
    public void newDeviceNameGoesToListAndPicture() throws Exception {
        SetDevPsdActivity psd = start(SetDevPsdActivity.class, quickConfigured("vera"));
        typePasswords(psd, "cam123", "cam123");
        SetDevNameActivity page = start(SetDevNameActivity.class, nextStarted(psd));
        idle(500);
        EditText name = page.findViewById(R.id.dev_name);
        name.setText("");
        page.findViewById(R.id.ok_btn).performClick();
        assertEquals(FunSDK.TS("devname_null"), ShadowToast.getTextOfLatestToast());
        name.setText("Front door");
        page.findViewById(R.id.ok_btn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        JSONObject widget = (JSONObject) config(CAMERA, "AVEnc.VideoWidget")[1];
        assertTrue(widget.toJSONString().contains("Front door"));
        assertEquals("Front door", ByteUtils.toText(AppDataManager.getInstance().findDevice(CAMERA).st_1_Devname));
    }

    @Test
    public void sharedFileIsCopiedAndListed() throws Exception {
        Uri uri = Uri.parse("content://com.example.files/notes.txt");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("hello".getBytes(StandardCharsets.UTF_8)));
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, uri).setClass(app, WelcomePageActivity.class);
        WelcomePageActivity welcome = start(WelcomePageActivity.class, share);
        ReceiveFileActivity page = start(ReceiveFileActivity.class, nextStarted(welcome));
        assertEquals(FunSDK.TS("TR_Receive_File_Success_Tip"), dialogText(R.id.tv_dialog_tip));
        ListView list = page.findViewById(R.id.lv_receive_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(new File(page.dirPath, "notes.txt").isFile());
    }

    @Test
    public void fileUriAndAShareWithoutAFileAreRefused() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/sdcard/x.txt"))).setClass(app, WelcomePageActivity.class);
        WelcomePageActivity welcome = start(WelcomePageActivity.class, view);
        start(ReceiveFileActivity.class, nextStarted(welcome));
        assertEquals(FunSDK.TS("TR_Receive_File_No_Permission_Tip"), dialogText(R.id.tv_dialog_tip));
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").setClass(app, WelcomePageActivity.class);
        start(ReceiveFileActivity.class, nextStarted(start(WelcomePageActivity.class, share)));
        assertEquals(FunSDK.TS("TR_Receive_File_Failed_Tip"), dialogText(R.id.tv_dialog_tip));
    }
}
