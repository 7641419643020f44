package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.sydevia.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs A1, A2, A3 and A13: splash, account login, guest login and log out. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    private Application app;

    @Before
    public void grantStorage() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the device list's first refresh ends (the share list comes back on the HTTP client's thread). */
    public static MainActivity listLoaded(MainActivity main) throws InterruptedException {
        ShareJobsTest.waitFor(() -> !ShareJobsTest.deviceList(main).mManager.pendingRefresh);
        return main;
    }

    /** Runs the main looper until the activity starts another one (RxJava work runs on its own threads). */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            idle(100);
            Thread.sleep(10);
        }
        return null;
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the app from the launcher and follows it to the login page. */
    public static LoginPageActivity loginPage(Application app) throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, WelcomePageActivity.class);
        WelcomePageActivity welcome = start(WelcomePageActivity.class, launch);
        Intent next = nextStarted(welcome);
        return start(LoginPageActivity.class, next);
    }

    static void register(String user, String pwd) {
        final int[] result = {1};
        int handle = FunSDK.RegUser((IFunSDKResult) (msg, ex) -> {
            result[0] = msg.arg1;
            return 0;
        });
        FunSDK.SysRegUserToXM(handle, user, pwd, "", "", 0);
        idle(100);
        assertEquals(0, result[0]);
    }

    void typeAndLogIn(LoginPageActivity page, String user, String pwd) {
        ((TextView) page.findViewById(R.id.login_page_username)).setText(user);
        ((EditText) page.findViewById(R.id.password)).setText(pwd);
        page.findViewById(R.id.login_page_btn_login).performClick();
        idle(500);
    }

    @Test
    public void splashCountsDownToTheLoginPage() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, WelcomePageActivity.class);
        WelcomePageActivity welcome = start(WelcomePageActivity.class, launch);
        idle(2000);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        Intent next = nextStarted(welcome);
        assertEquals(LoginPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("WelcomePageActivity", next.getStringExtra("fromActivity"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void accountLoginOpensMainScreenAndStartsPushService() throws Exception {
        register("alice", "secret1");
        LoginPageActivity page = loginPage(app);
        typeAndLogIn(page, "alice", "secret1");
        Intent next = nextStarted(page);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals("com.sydevia.service.AlarmPushService", service.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsGiveTheAppsMessages() throws Exception {
        register("bob", "right1");
        LoginPageActivity page = loginPage(app);
        typeAndLogIn(page, "", "x");
        assertEquals(FunSDK.TS("noempty_username"), ShadowToast.getTextOfLatestToast());
        typeAndLogIn(page, "bob", "");
        assertEquals(FunSDK.TS("password_error2"), ShadowToast.getTextOfLatestToast());
        typeAndLogIn(page, "bob", "wrong");
        assertNull(shadowOf(page).getNextStartedActivity());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.error_info_tv);
        assertEquals("Wrong user name or password.", message.getText().toString());
    }

    @Test
    public void guestLoginOpensMainScreenWithTabs() throws Exception {
        LoginPageActivity page = loginPage(app);
        page.findViewById(R.id.login_page_btn_visit).performClick();
        Intent next = nextStarted(page);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(FunSDK.TS("Local_Login_Alarm_Msg_Tip"), ShadowToast.getTextOfLatestToast());
        MainActivity main = start(MainActivity.class, next);
        assertNotNull(main.findViewById(R.id.main_lv));
        main.findViewById(R.id.media).performClick();
        idle(100);
        assertNotNull(main.findViewById(R.id.media_view_pager));
    }

    @Test
    public void logoutReturnsToTheLoginPage() throws Exception {
        register("carol", "pass99");
        LoginPageActivity page = loginPage(app);
        typeAndLogIn(page, "carol", "pass99");
        MainActivity main = start(MainActivity.class, nextStarted(page));
        main.findViewById(R.id.personal).performClick();
        idle(100);
        main.findViewById(R.id.logout_account).performClick();
        Intent next = nextStarted(main);
        assertEquals(LoginPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("MainActivity", next.getStringExtra("fromActivity"));
    }
}
