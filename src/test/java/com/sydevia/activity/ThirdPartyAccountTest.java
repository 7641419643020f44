package com.sydevia.activity;

import static com.sydevia.activity.AccountJobsTest.errorDialogText;
import static com.sydevia.activity.StartChainTest.loginPage;
import static com.sydevia.activity.AccountJobsTest.text;
import static com.sydevia.activity.StartChainTest.idle;
import static com.sydevia.activity.StartChainTest.nextStarted;
import static com.sydevia.activity.StartChainTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.lib.EFUN_ERROR;
import com.lib.FunSDK;
import com.lib.SDKStore;
import com.sydevia.MainActivity;
import com.sydevia.fragment.LocalSettingFragment;

import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs A4 and A11: WeChat login with binding of an account, and renaming the account WeChat made. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyAccountTest {

    static final String WX = "wx_Android_0123456789abcdefghijklmnop";

    private Application app;

    @Before
    public void grantStorage() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** A WeChat sign-in known to the cloud, bound to sys ("" for none), left by an earlier WeChat login. */
    void signedInWithWeChat(String sys) {
        JSONObject id = new JSONObject();
        id.put("paes", "wxtoken");
        id.put("name", "Leo");
        id.put("sys", sys);
        FunSDK.wxSignIns().put("wx-leo", id);
        SharedPrefs prefs = SharedPrefs.getInstance(app);
        prefs.putBoolean("user_is_auto_login", true);
        prefs.putInt("last_login_type", 5);
        prefs.putString("user_username_wechat", "wx-leo");
        prefs.putString("user_password_wechat", "wxtoken");
    }

    BindOtherAccount bindPage(LoginPageActivity page) throws InterruptedException {
        Intent next = nextStarted(page);
        assertEquals(BindOtherAccount.class.getName(), next.getComponent().getClassName());
        return start(BindOtherAccount.class, next);
    }

    void fill(Activity a, String user, String pwd, String again) {
        text(a, R.id.username, user);
        text(a, R.id.password, pwd);
        text(a, R.id.repassword, again);
        a.findViewById(R.id.confirm).performClick();
        idle(300);
    }

    @Test
    public void weChatLoginBindsAnAccountThenLogsIn() throws Exception {
        StartChainTest.register("leon", "leonpass1");
        signedInWithWeChat("");
        LoginPageActivity page = loginPage(app);
        BindOtherAccount bind = bindPage(page);
        bind.findViewById(R.id.bind_account).performClick();
        idle(300);
        fill(bind, "", "x", "x");
        assertEquals(FunSDK.TS("noempty_username"), text(bind, R.id.showError));
        fill(bind, "leon", "leonpass1", "leonpass2");
        assertEquals(FunSDK.TS("pass_notsame"), text(bind, R.id.showError));
        fill(bind, "leon", "wrongpass", "wrongpass");
        assertEquals(ErrorCodeManager.getInstance().getErrorMessage(EFUN_ERROR.EE_PASSWORD_NOT_VALID), errorDialogText());
        fill(bind, "leon", "leonpass1", "leonpass1");
        assertTrue(bind.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("BindAccountSuccessfully", shadowOf(bind).getResultIntent().getAction());

        LoginPageActivity again = loginPage(app);
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertEquals("leon", SharedPrefs.getInstance(app).getString("user_sys_username_wechat", ""));
        assertEquals("Leo", SharedPrefs.getInstance(app).getString("nick_name", ""));
    }

    @Test
    public void bindPageRegistersDirectlyOrCancels() throws Exception {
        signedInWithWeChat("");
        LoginPageActivity page = loginPage(app);
        Intent open = shadowOf(page).peekNextStartedActivity();
        BindOtherAccount bind = bindPage(page);
        bind.onBackPressed();
        shadowOf(page).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertEquals(FunSDK.TS("cancel_bind_account"), ShadowToast.getTextOfLatestToast());

        bind = bindPage(loginPage(app));
        bind.findViewById(R.id.bind_account_register).performClick();
        Intent register = shadowOf(bind).getNextStartedActivity();
        assertEquals(RegisterAccountActivity.class.getName(), register.getComponent().getClassName());
        StartChainTest.register("mia_s", "miapass11");
        Intent result = new Intent().putExtra("username", "mia_s").putExtra("password", "miapass11");
        shadowOf(bind).receiveResult(register, Activity.RESULT_OK, result);
        idle(500);
        assertEquals("BindAccountSuccessfully", shadowOf(bind).getResultIntent().getAction());
        assertEquals("mia_s", FunSDK.wxSignIns().getJSONObject("wx-leo").getString("sys"));
    }

    @Test
    public void weChatAccountIsRenamedFromTheMeTab() throws Exception {
        StartChainTest.register(WX, "sys-made");
        StartChainTest.register("taken", "takenpass");
        signedInWithWeChat(WX);
        MainActivity main = start(MainActivity.class, nextStarted(loginPage(app)));
        main.findViewById(R.id.personal).performClick();
        idle(500);
        assertEquals(WX, AppDataManager.getInstance().getUserName());
        main.findViewById(R.id.local_user).performClick();
        idle(300);
        LocalSettingFragment me = (LocalSettingFragment) main.localSettingFragment;
        View dialog = me.usernameDialog.getDialog().getWindow().getDecorView();
        TextView input = dialog.findViewById(R.id.edit_text);
        TextView tip = dialog.findViewById(R.id.tip);
        input.setText("no way!");
        assertEquals(FunSDK.TS("illegal_username"), tip.getText().toString());
        input.setText("taken");
        idle(300);
        assertEquals(FunSDK.TS("already_register_username"), tip.getText().toString());
        assertFalse(dialog.findViewById(R.id.modify_ok).isEnabled());
        input.setText("leo_home");
        idle(300);
        dialog.findViewById(R.id.modify_ok).performClick();
        idle(300);
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertEquals("leo_home", SharedPrefs.getInstance(app).getString("user_sys_username_wechat", ""));
        assertTrue(SDKStore.get(SDKStore.ACCOUNTS).getJSONObject("users").containsKey("leo_home"));
        assertEquals("leo_home", FunSDK.wxSignIns().getJSONObject("wx-leo").getString("sys"));
    }
}
