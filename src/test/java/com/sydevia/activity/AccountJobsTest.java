package com.sydevia.activity;

import static com.sydevia.activity.StartChainTest.idle;
import static com.sydevia.activity.StartChainTest.loginPage;
import static com.sydevia.activity.StartChainTest.nextStarted;
import static com.sydevia.activity.StartChainTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.lib.EFUN_ERROR;
import com.lib.FunSDK;
import com.lib.SDKStore;
import com.sydevia.MainActivity;
import com.ui.controls.ListSelectItem;

import alarm.dialog.DialogUtils;
import app.base.ErrorCodeManager;
import app.ui.dialog.ErrorDialog;
import app.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs A6 to A10, A12 and A14 (without face enrolment): account screens reached from login and Me. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private Application app;

    @Before
    public void grantStorage() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** Registers, logs in and opens the Me tab. */
    static MainActivity meTab(Application app, String user, String pwd) throws InterruptedException {
        StartChainTest.register(user, pwd);
        LoginPageActivity page = loginPage(app);
        text(page, R.id.login_page_username, user);
        text(page, R.id.password, pwd);
        page.findViewById(R.id.login_page_btn_login).performClick();
        MainActivity main = start(MainActivity.class, nextStarted(page));
        main.findViewById(R.id.personal).performClick();
        idle(500);
        return main;
    }

    static void text(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(300);
    }

    static String code(String contact) {
        return SDKStore.get(SDKStore.ACCOUNTS).getJSONObject("codes").getString(contact);
    }

    static JSONObject user(String name) {
        return SDKStore.get(SDKStore.ACCOUNTS).getJSONObject("users").getJSONObject(name);
    }

    static String errorDialogText() {
        assertTrue(ErrorDialog.instance.dialog.isShowing());
        return ErrorDialog.instance.holder.infoText.getText().toString();
    }

    static void confirmTipDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_positive).performClick();
        idle(300);
    }

    static View switchOf(ListSelectItem item) {
        return ((ViewGroup) item.getChildAt(0)).getChildAt(3);
    }

    @Test
    public void registerByMailCodeHandsTheAccountBackToTheLoginPage() throws Exception {
        LoginPageActivity page = loginPage(app);
        page.findViewById(R.id.login_page_tv_register).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        RegisterAccountActivity reg = start(RegisterAccountActivity.class, open);
        text(reg, R.id.et_reg_username, "Dave");
        assertEquals(FunSDK.TS("no_uppercase"), text(reg, R.id.tvErrorInfo));
        text(reg, R.id.et_reg_username, "dave");
        text(reg, R.id.register_passwd, "davepass1");
        text(reg, R.id.register_passwd2, "other");
        click(reg, R.id.btn_get_code);
        assertEquals(FunSDK.TS("pass_notsame"), text(reg, R.id.tvErrorInfo));
        text(reg, R.id.register_passwd2, "davepass1");
        text(reg, R.id.register_mobile, "dave@mail");
        click(reg, R.id.btn_get_code);
        assertEquals(FunSDK.TS("moblie_error"), text(reg, R.id.tvErrorInfo));
        text(reg, R.id.register_mobile, "dave@mail.example");
        click(reg, R.id.btn_get_code);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.get_code_content).getVisibility());
        click(reg, R.id.register_ok_btn);
        assertEquals(FunSDK.TS("register_code_null"), text(reg, R.id.tvErrorInfo));
        text(reg, R.id.etRegCode, "000000".equals(code("dave@mail.example")) ? "111111" : "000000");
        click(reg, R.id.register_ok_btn);
        assertEquals(ErrorCodeManager.getInstance().getErrorMessage(EFUN_ERROR.EE_CODE_NOT_VALID), text(reg, R.id.tvErrorInfo));
        click(reg, R.id.btnTimeout);
        text(reg, R.id.etRegCode, code("dave@mail.example"));
        click(reg, R.id.register_ok_btn);
        assertEquals(FunSDK.TS("Register_Success"), ShadowToast.getTextOfLatestToast());
        assertTrue(reg.isFinishing());
        assertEquals("dave@mail.example", user("dave").getString("mail"));
        shadowOf(page).receiveResult(open, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        assertEquals("dave", text(page, R.id.login_page_username));
        assertEquals("davepass1", text(page, R.id.password));
    }

    @Test
    public void registerRefusesATakenNameAndAnUncheckedAgreement() throws Exception {
        StartChainTest.register("erin", "erinpass1");
        LoginPageActivity page = loginPage(app);
        page.findViewById(R.id.login_page_tv_register).performClick();
        RegisterAccountActivity reg = start(RegisterAccountActivity.class, shadowOf(page).getNextStartedActivity());
        text(reg, R.id.et_reg_username, "erin");
        idle(2500);
        assertEquals(ErrorCodeManager.getInstance().getErrorMessage(EFUN_ERROR.EE_USER_EXIST), text(reg, R.id.tvErrorInfo));
        text(reg, R.id.et_reg_username, "erin2");
        idle(2500);
        assertTrue(reg.userCheckButton.isChecked());
        text(reg, R.id.et_reg_username, "erin2x");
        text(reg, R.id.et_reg_username, "erin2");
        idle(2500);
        assertTrue(reg.userCheckButton.isChecked());
        text(reg, R.id.register_passwd, "erinpass1");
        text(reg, R.id.register_passwd2, "erinpass1");
        text(reg, R.id.register_mobile, "5550101");
        click(reg, R.id.btn_get_code);
        text(reg, R.id.etRegCode, code("5550101"));
        reg.serviceAgreementCheck.setBtnValue(0);
        click(reg, R.id.register_ok_btn);
        assertEquals(FunSDK.TS("Please_Agree_Privacy"), ShadowToast.getTextOfLatestToast());
        assertNull(SDKStore.get(SDKStore.ACCOUNTS).getJSONObject("users").get("erin2"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        StartChainTest.register("frank", "oldpass11");
        user("frank").put("mail", "frank@mail.example");
        LoginPageActivity page = loginPage(app);
        page.findViewById(R.id.login_page_tv_forget).performClick();
        ForgetPwdActivity forget = start(ForgetPwdActivity.class, shadowOf(page).getNextStartedActivity());
        text(forget, R.id.forget_mobile, "frank");
        click(forget, R.id.forget_get_captcha_btn);
        assertEquals(FunSDK.TS("moblie_error"), ShadowToast.getTextOfLatestToast());
        text(forget, R.id.forget_mobile, "frank@mail.example");
        click(forget, R.id.forget_get_captcha_btn);
        assertFalse(forget.findViewById(R.id.forget_get_captcha_btn).isEnabled());
        click(forget, R.id.verify_pwd);
        assertEquals(FunSDK.TS("forget_code_null"), ShadowToast.getTextOfLatestToast());
        text(forget, R.id.forget_captcha_input, code("frank@mail.example"));
        click(forget, R.id.verify_pwd);
        Intent next = shadowOf(forget).getNextStartedActivity();
        assertEquals("frank", next.getStringExtra("user"));
        assertEquals("frank@mail.example", next.getStringExtra("number"));

        ResetUserPsdActivity reset = start(ResetUserPsdActivity.class, next);
        click(reset, R.id.reset_ok_btn);
        assertEquals(FunSDK.TS("password_error2"), ShadowToast.getTextOfLatestToast());
        text(reset, R.id.reset_psd, "short");
        click(reset, R.id.reset_ok_btn);
        assertEquals("The new password is not valid: use 8 to 32 letters, digits or symbols, without spaces.", ShadowToast.getTextOfLatestToast());
        text(reset, R.id.reset_psd, "newpass22");
        click(reset, R.id.reset_ok_btn);
        assertEquals(FunSDK.TS("Reset_S"), text(reset, R.id.tip));
        idle(3000);
        assertTrue(reset.isFinishing());
        assertEquals("newpass22", user("frank").getString("pwd"));
    }

    @Test
    public void forgottenPasswordWithAnUnknownContactOrWrongCodeShowsTheError() throws Exception {
        LoginPageActivity page = loginPage(app);
        page.findViewById(R.id.login_page_tv_forget).performClick();
        ForgetPwdActivity forget = start(ForgetPwdActivity.class, shadowOf(page).getNextStartedActivity());
        text(forget, R.id.forget_mobile, "5550199");
        click(forget, R.id.forget_get_captcha_btn);
        assertEquals(ErrorCodeManager.getInstance().getErrorMessage(EFUN_ERROR.EE_USER_NOT_EXIST), errorDialogText());
        StartChainTest.register("gina", "ginapass1");
        user("gina").put("phone", "5550199");
        click(forget, R.id.forget_get_captcha_btn);
        text(forget, R.id.forget_captcha_input, "1");
        click(forget, R.id.verify_pwd);
        assertEquals(ErrorCodeManager.getInstance().getErrorMessage(EFUN_ERROR.EE_CODE_NOT_VALID), errorDialogText());
        assertNull(shadowOf(forget).getNextStartedActivity());
    }

    @Test
    public void changePasswordFromPersonalSettings() throws Exception {
        MainActivity main = meTab(app, "hank", "hankpass1");
        click(main, R.id.personal_set);
        PersonalSettingActivity set = start(PersonalSettingActivity.class, shadowOf(main).getNextStartedActivity());
        click(set, R.id.personal_modify_psd);
        ModifyUserPwdActivity modify = start(ModifyUserPwdActivity.class, shadowOf(set).getNextStartedActivity());
        assertEquals("hank", text(modify, R.id.modify_username));
        text(modify, R.id.modify_old_pwd, "hankpass1");
        text(modify, R.id.modify_new_pwd, "hankpass2");
        text(modify, R.id.modify_sure_pwd, "hankpass3");
        click(modify, R.id.modify_ok_btn);
        assertEquals(FunSDK.TS("register_pass_notsame"), ShadowToast.getTextOfLatestToast());
        text(modify, R.id.modify_new_pwd, "hank");
        click(modify, R.id.modify_ok_btn);
        assertEquals("The new password is not valid: use 8 to 32 letters, digits or symbols, without spaces.", ShadowToast.getTextOfLatestToast());
        text(modify, R.id.modify_old_pwd, "wrongpass");
        text(modify, R.id.modify_new_pwd, "hankpass2");
        text(modify, R.id.modify_sure_pwd, "hankpass2");
        click(modify, R.id.modify_ok_btn);
        assertEquals(ErrorCodeManager.getInstance().getErrorMessage(EFUN_ERROR.EE_PASSWORD_NOT_VALID), errorDialogText());
        text(modify, R.id.modify_old_pwd, "hankpass1");
        click(modify, R.id.modify_ok_btn);
        assertEquals(FunSDK.TS("Modify_pwd_success"), ShadowToast.getTextOfLatestToast());
        assertTrue(modify.isFinishing());
        assertEquals("hankpass2", user("hank").getString("pwd"));
        assertEquals("hankpass2", SharedPrefs.getInstance(app).getString("user_password", ""));
    }

    @Test
    public void bindPhoneWithTheTextedCode() throws Exception {
        MainActivity main = meTab(app, "ivan", "ivanpass1");
        // The row is hidden by LocalSettingFragment; its click is all that opens the screen.
        click(main, R.id.binding_mobile);
        BindngPhoneActivity bind = start(BindngPhoneActivity.class, shadowOf(main).getNextStartedActivity());
        text(bind, R.id.binding_mobile, "55-01");
        click(bind, R.id.binding_get_captcha_btn);
        assertEquals(FunSDK.TS("moblie_error"), ShadowToast.getTextOfLatestToast());
        text(bind, R.id.binding_mobile, "555 0123");
        click(bind, R.id.binding_get_captcha_btn);
        assertFalse(bind.findViewById(R.id.binding_get_captcha_btn).isEnabled());
        click(bind, R.id.binding_ok_btn);
        assertEquals(FunSDK.TS("forget_code_null"), ShadowToast.getTextOfLatestToast());
        text(bind, R.id.binding_captcha_input, code("5550123"));
        click(bind, R.id.binding_ok_btn);
        assertEquals(FunSDK.TS("bindingSuccess"), ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isFinishing());
        assertEquals("5550123", user("ivan").getString("phone"));
    }

    @Test
    public void cancelAccountWithTheMailedCodeDeletesItAndLogsOut() throws Exception {
        MainActivity main = meTab(app, "jane", "janepass1");
        user("jane").put("mail", "jane@mail.example");
        click(main, R.id.personal_set);
        PersonalSettingActivity set = start(PersonalSettingActivity.class, shadowOf(main).getNextStartedActivity());
        click(set, R.id.cancel_account_btn);
        assertEquals(FunSDK.TS("If_Cancel_Account_Than_Delete_All_Devices"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tip)).getText().toString());
        confirmTipDialog();
        Intent next = shadowOf(set).getNextStartedActivity();
        assertEquals("jane@mail.example", next.getStringExtra("code_info"));

        CancellationAccountActivity cancel = start(CancellationAccountActivity.class, next);
        assertEquals("The code was sent to the e-mail address jane@mail.example", text(cancel, R.id.input_code_prompt));
        click(cancel, R.id.cancellation_ok_btn);
        assertEquals(FunSDK.TS("input_code"), ShadowToast.getTextOfLatestToast());
        String mailed = code("jane@mail.example");
        text(cancel, R.id.code_view, mailed.equals("123456") ? "654321" : "123456");
        // The confirmation repeats a text shown less than 5 s before only after that time.
        DialogUtils.lastShownTimes.clear();
        click(cancel, R.id.cancellation_ok_btn);
        confirmTipDialog();
        assertEquals(ErrorCodeManager.getErrorMessage(EFUN_ERROR.EE_CODE_NOT_VALID), errorDialogText());
        text(cancel, R.id.code_view, mailed);
        DialogUtils.lastShownTimes.clear();
        click(cancel, R.id.cancellation_ok_btn);
        confirmTipDialog();
        assertEquals(FunSDK.TS("Cancel_Account_Success"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tip)).getText().toString());
        assertNull(SDKStore.get(SDKStore.ACCOUNTS).getJSONObject("users").get("jane"));
        confirmTipDialog();
        assertEquals("", SharedPrefs.getInstance(app).getString("user_username", "x"));
        Intent login = nextStarted(main);
        assertEquals(LoginPageActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", text(start(LoginPageActivity.class, login), R.id.password));
    }

    @Test
    public void personalSwitchesAreSavedAndCacheIsCleared() throws Exception {
        MainActivity main = meTab(app, "kate", "katepass1");
        click(main, R.id.personal_set);
        PersonalSettingActivity set = start(PersonalSettingActivity.class, shadowOf(main).getNextStartedActivity());
        switchOf(set.hardDecodingItem).performClick();
        switchOf(set.gsensorItem).performClick();
        switchOf(set.autoPopItem).performClick();
        SharedPrefs prefs = SharedPrefs.getInstance(app);
        assertEquals(1, prefs.getInt("device_decoding_type", 0));
        assertEquals(1, prefs.getInt("gsensor_switch", 0));
        assertEquals(1, prefs.getInt("is_auto_pop_app", 0));
        switchOf(set.gsensorItem).performClick();
        assertEquals(0, prefs.getInt("gsensor_switch", 1));
        click(set, R.id.personal_clear_cache);
        for (int i = 0; i < 50 && !FunSDK.TS("clear_tip").equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            idle(100);
        }
        assertEquals(FunSDK.TS("clear_tip"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeRequestsNeedTheNetwork() throws Exception {
        StartChainTest.register("quinn", "quinnpass1");
        LoginPageActivity page = loginPage(app);
        page.findViewById(R.id.login_page_tv_register).performClick();
        RegisterAccountActivity reg = start(RegisterAccountActivity.class, shadowOf(page).getNextStartedActivity());
        page.findViewById(R.id.login_page_tv_forget).performClick();
        ForgetPwdActivity forget = start(ForgetPwdActivity.class, shadowOf(page).getNextStartedActivity());
        text(page, R.id.login_page_username, "quinn");
        text(page, R.id.password, "quinnpass1");
        page.findViewById(R.id.login_page_btn_login).performClick();
        MainActivity main = start(MainActivity.class, nextStarted(page));
        main.findViewById(R.id.personal).performClick();
        idle(500);
        click(main, R.id.binding_mobile);
        BindngPhoneActivity bind = start(BindngPhoneActivity.class, shadowOf(main).getNextStartedActivity());

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        text(bind, R.id.binding_mobile, "5550123");
        click(bind, R.id.binding_get_captcha_btn);
        assertEquals(FunSDK.TS("network_disabled"), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        text(forget, R.id.forget_mobile, "5550123");
        click(forget, R.id.forget_get_captcha_btn);
        assertEquals(FunSDK.TS("network_disabled"), ShadowToast.getTextOfLatestToast());
        text(reg, R.id.et_reg_username, "rita");
        text(reg, R.id.register_passwd, "ritapass1");
        text(reg, R.id.register_passwd2, "ritapass1");
        text(reg, R.id.register_mobile, "5550124");
        click(reg, R.id.btn_get_code);
        assertEquals(FunSDK.TS("net_disabled"), text(reg, R.id.tvErrorInfo));
        assertNull(code("5550123"));
        assertNull(code("5550124"));
    }
}
