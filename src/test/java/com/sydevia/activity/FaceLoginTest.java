package com.sydevia.activity;

import static com.sydevia.activity.StartChainTest.loginPage;
import static com.sydevia.activity.AccountJobsTest.meTab;
import static com.sydevia.activity.AccountJobsTest.switchOf;
import static com.sydevia.activity.StartChainTest.idle;
import static com.sydevia.activity.StartChainTest.nextStarted;
import static com.sydevia.activity.StartChainTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.EFUN_ERROR;
import com.lib.FunSDK;
import com.sydevia.MainActivity;
import com.xm.linke.face.CameraActivity;
import com.xm.linke.face.FaceUnlockActivity;
import com.xm.linke.face.detect.widget.FaceDetectView;

import app.base.ErrorCodeManager;
import app.host.FrontCamera;
import app.host.ShadowFrameBitmap;
import app.util.SharedPrefs;
import app.face.upload.FaceImageUploader;

import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs A14 (face enrolment) and A5: face login, offered in mainland China. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFrameBitmap.class)
public class FaceLoginTest {

    private Application app;
    private Locale locale;

    @Before
    public void chinaWithCamera() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        locale = Locale.getDefault();
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        FrontCamera.install(app);
        // FeatureDatabase opens the device's data path of the app.
        new File("/data/data/" + app.getPackageName() + "/databases").mkdirs();
        FaceImageUploader.getInstance(app).bucketUrl = "http://127.0.0.1:9/";
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
        new File("/data/data/" + app.getPackageName() + "/databases/face_feature.db").delete();
    }

    /** Until the activity finishes or starts another, with time for the detector's threads. */
    static void settle(Activity a) throws InterruptedException {
        for (int i = 0; i < 30 && !a.isFinishing() && shadowOf(a).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            idle(100);
        }
    }

    /** Registers and logs in with auto-login, enrols person 0's face from the personal settings. */
    void enrol(String user, String pwd) throws Exception {
        MainActivity main = meTab(app, user, pwd);
        SharedPrefs.getInstance(app).putBoolean("user_is_auto_login", true);
        main.findViewById(R.id.personal_set).performClick();
        PersonalSettingActivity set = start(PersonalSettingActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, set.faceDetectItem.getVisibility());
        switchOf(set.faceDetectItem).performClick();
        Intent open = nextStarted(set);
        CameraActivity camera = start(CameraActivity.class, open);
        FrontCamera.open(camera.featureView);
        for (int i = 0; i < 5 && !camera.isFinishing(); i++) {
            FrontCamera.show(camera.featureView, 0);
            settle(camera);
        }
        assertTrue(camera.isFinishing());
        shadowOf(set).receiveResult(open, shadowOf(camera).getResultCode(), null);
        assertEquals(FunSDK.TS("collect_face_information_success"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, SharedPrefs.getInstance(app).getInt(user, 0));
    }

    FaceUnlockActivity faceUnlock() throws Exception {
        Intent next = nextStarted(loginPage(app));
        assertEquals(FaceUnlockActivity.class.getName(), next.getComponent().getClassName());
        FaceUnlockActivity unlock = start(FaceUnlockActivity.class, next);
        FrontCamera.open(unlock.findViewById(R.id.face_detect_view_unlock));
        return unlock;
    }

    @Test
    public void enrolledFaceLogsIn() throws Exception {
        enrol("nina", "ninapass1");
        FaceUnlockActivity unlock = faceUnlock();
        FrontCamera.show(unlock.findViewById(R.id.face_detect_view_unlock), 0);
        settle(unlock);
        assertEquals(FunSDK.TS("recognition_success"), ((TextView) unlock.findViewById(R.id.result)).getText().toString());
        Intent next = nextStarted(unlock);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.sydevia.service.AlarmPushService", shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void anotherFaceIsRefusedTwiceAndAChangedPasswordStopsLogin() throws Exception {
        enrol("omar", "omarpass1");
        FaceUnlockActivity unlock = faceUnlock();
        FaceDetectView view = unlock.findViewById(R.id.face_detect_view_unlock);
        FrontCamera.show(view, 1);
        settle(unlock);
        assertEquals(View.GONE, unlock.findViewById(R.id.face_detect_retry).getVisibility());
        FrontCamera.show(view, 1);
        settle(unlock);
        assertEquals(FunSDK.TS("recognition_failure"), ((TextView) unlock.findViewById(R.id.result)).getText().toString());
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.face_detect_retry).getVisibility());
        assertNull(shadowOf(unlock).getNextStartedActivity());

        // The owner's face, but the password was changed on another phone.
        AccountJobsTest.user("omar").put("pwd", "changed99");
        unlock.findViewById(R.id.face_detect_retry).performClick();
        FrontCamera.show(view, 0);
        settle(unlock);
        idle(1500);
        assertEquals(FunSDK.TS("EE_DEV_NOT_LOGIN"), ((TextView) unlock.findViewById(R.id.result)).getText().toString());
        assertEquals(ErrorCodeManager.getErrorMessage(EFUN_ERROR.EE_PASSWORD_NOT_VALID), AccountJobsTest.errorDialogText());
        assertNull(shadowOf(unlock).getNextStartedActivity());
    }

    @Test
    public void faceEnrolmentWithoutTheCameraAsksForIt() throws Exception {
        shadowOf(app).denyPermissions("android.permission.CAMERA");
        MainActivity main = meTab(app, "pia_p", "piapass11");
        main.findViewById(R.id.personal_set).performClick();
        PersonalSettingActivity set = start(PersonalSettingActivity.class, shadowOf(main).getNextStartedActivity());
        switchOf(set.faceDetectItem).performClick();
        idle(300);
        ShadowActivity.PermissionsRequest request = shadowOf(set).getLastRequestedPermission();
        set.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle(300);
        TextView message = (TextView) ((ViewGroup) set.permissionDialog.getView()).getChildAt(0);
        assertEquals(FunSDK.TS("No_Permission_CAMERA"), message.getText().toString());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(set).getNextStartedActivity().getAction());
        assertNull(shadowOf(set).getNextStartedActivity());
    }
}
