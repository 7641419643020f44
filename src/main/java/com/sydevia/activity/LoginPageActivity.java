/*
 * Runs the sign-in screen. It loads saved preferences and the "Users" username-to-password map,
 * builds the form, and then uses the "fromActivity" extra to decide what to do. It either just
 * prefills credentials or tries an automatic login through face unlock, a stored WeChat-style
 * token, or the saved username and password. Every remote login and the local guest path call
 * FunSDK.SysGetDevList with obtainDeviceHandle(), and the reply is handled asynchronously in
 * OnFunSDKResult. That handler stores credentials, parses the device list, restarts
 * AlarmPushService and opens MainActivity. The request and its reply share wechatLogin,
 * username_temp, password_temp and the login type kept in AppDataManager, so each request path
 * must set these before the reply arrives.
 */
package com.sydevia.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.main.MyApplication;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.UserPassEditText;
import com.xm.linke.face.FaceUnlockActivity;
import com.sydevia.MainActivity;
import com.sydevia.service.AlarmPushService;

import app.settings.SettingsStore;
import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.base.PermissionActivity;
import app.util.ScreenUtil;
import app.util.SharedPrefs;
import app.device.AppDataManager;
import com.tbruyelle.rxpermissions2.Permission;
import app.util.DeviceListUtil;
import app.util.DeviceTypeChecker;
import app.util.DeviceUtils;
import app.util.NetworkUtils;
import app.util.ParseUtils;
import app.ui.dialog.LoadingDialog;

import java.util.Locale;

public class LoginPageActivity extends PermissionActivity implements ButtonCheck.OnButtonClickListener {
    /**
     * Every username that has an entry in the "Users" preference file; it feeds the username
     * dropdown.
     */
    public String[] accounts;
    public AutoCompleteTextView account;
    public TextView bind_phoneforget, bind_phonerigster;
    /**
     * Saved "user_is_auto_login" flag. It is written only after a successful login, and it decides
     * whether arriving from WelcomePageActivity logs in on its own.
     */
    public boolean auto_login;
    public BtnColorBK login_okbtn;
    /**
     * "Users" preferences keyed by username with the password as value; a successful account login
     * adds or overwrites the entry.
     */
    public SharedPreferences sps;
    /**
     * Saved "user_is_checked_auto_login" value (default true). It sets the initial auto-login
     * checkbox, and while true it stops the dropdown from opening on focus.
     */
    public boolean state_temp = false;
    /**
     * Remember-password checkbox state captured when a login request is sent, then saved as
     * "user_is_remember_pwd".
     */
    public boolean state_temp2 = false;
    public ButtonCheck state_autologin, state_pasword, state_pasword2;
    public Button visitorBtn;
    public ParseUtils parseUtils;

    public UserPassEditText password;

    /**
     * Credentials of the login in flight. OnFunSDKResult saves these rather than the current field
     * text, so they must be set before startLogin runs.
     */
    public String password_temp = "";

    /**
     * True only while a tryWechatAutoLogin request is pending; it selects which branch of
     * OnFunSDKResult parses and stores the reply.
     */
    public boolean wechatLogin = false;

    public String username_temp = "";

    public LinearLayout otherWayLayout;

    /**
     * While false, a reply for an account accepted by isWechatAccount is sent to BindOtherAccount
     * instead of completing the login.
     */
    public boolean bindAcountOver = false;

    /**
     * Simple class name of the launching activity. initLoginInfo compares it with MainActivity and
     * WelcomePageActivity, and any other value, null included, leaves the form empty.
     */
    public String from = "";

    /**
     * Binds widgets, restores checkbox states and wires listeners. It relies on sps, accounts and
     * state_temp, so initSdkAndData must run first.
     */
    public final void initView() {
        final View contentView = findViewById(R.id.layoutRoot);
        final TextView tvLoginUserName = findViewById(R.id.username);
        final TextView tvLoginPassword = findViewById(R.id.psd);
        ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
        // Label widths are known only after the first layout pass, so the alignment work waits for
        // a one-shot global layout callback.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removing the listener first stops the width changes below from triggering this
                // callback again on the next layout.
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // 用户名和密码两个标签取较宽者的宽度，使两者对齐
                int userNameLen = tvLoginUserName.getMeasuredWidth();
                int psdLen = tvLoginPassword.getMeasuredWidth();
                // Example: a username label of 120 px and a password label of 90 px widens the
                // password label to 120 px, so both input fields start at the same x.
                if (userNameLen > psdLen) {
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) tvLoginPassword.getLayoutParams();
                    params.width = userNameLen;
                    tvLoginPassword.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) tvLoginUserName.getLayoutParams();
                    params.width = psdLen;
                    tvLoginUserName.setLayoutParams(params);
                }

                // 记住密码或自动登录的文字较长时，把自动登录放到记住密码的右侧
                if (state_pasword.getRightText().length() > 20
                        || state_autologin.getRightText().length() > 20) {
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) state_autologin.getLayoutParams();
                    params.addRule(RelativeLayout.RIGHT_OF, state_pasword.getId());
                    state_autologin.setLayoutParams(params);
                    state_autologin.getParent().requestLayout();
                }

                // 调用requestLayout，使重新调整布局，以及对齐情况
                tvLoginUserName.requestLayout();
                tvLoginPassword.requestLayout();
            }
        });

        account = (AutoCompleteTextView) findViewById(R.id.login_page_username);
        password = (UserPassEditText) findViewById(R.id.password);
        state_pasword2 = (ButtonCheck)findViewById(R.id.psd_show);
        state_pasword2.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean b) {
                // Returning true lets the show-password toggle accept its new state after the
                // field's visibility is switched.
                togglePasswordView(R.id.password);
                return true;
            }
        });

        // A threshold of 1 shows matching saved usernames after the first typed character.
        account.setThreshold(1);
        state_pasword = (ButtonCheck) findViewById(R.id.login_page_rem_psd);
        state_pasword.setOnButtonClick(this);
        state_autologin = (ButtonCheck) findViewById(R.id.login_page_auto_login);
        state_autologin.setOnButtonClick(this);

        // This read defaults to checked when the key was never saved, while initLoginInfo reads
        // the same key with default false.
        if (SharedPrefs.getInstance(this).getBoolean("user_is_remember_pwd", true)) {
            state_pasword.setBtnValue(1);
        } else {
            state_pasword.setBtnValue(0);
        }

        if (state_temp) {
            state_autologin.setBtnValue(1);
        } else {
            state_autologin.setBtnValue(0);
        }

        login_okbtn = (BtnColorBK) findViewById(R.id.login_page_btn_login);
        // Clicks on these four views are dispatched by id in onStateChanged.
        login_okbtn.setOnClickListener(this);

        bind_phonerigster = (TextView) findViewById(R.id.login_page_tv_register);
        bind_phonerigster.setOnClickListener(this);

        bind_phoneforget = (TextView) findViewById(R.id.login_page_tv_forget);
        bind_phoneforget.setOnClickListener(this);

        visitorBtn = (Button) findViewById(R.id.login_page_btn_visit);
        visitorBtn.setOnClickListener(this);

        setupAutoComplete(R.id.login_page_username, R.layout.item_login_dropdown, accounts)
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                        // Picking a saved username fills its password from sps only when
                        // remember-password is checked. Resetting the input type keeps the filled
                        // text masked.
                        if (state_pasword.getBtnValue() == 1) {
                            password.setText(sps.getString(account.getText().toString().trim(), ""));
                            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        } else {
                            password.setText("");
                        }
                    }
                });

        // 监听焦点改变
        account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View pView, boolean pHasFocus) {
                AutoCompleteTextView loTxtView = (AutoCompleteTextView) pView;
                // The dropdown opens on focus only when auto-login was unchecked at load time.
                if (pHasFocus && !state_temp) {
                    loTxtView.showDropDown();
                }
            }
        });

        account.addTextChangedListener(new TextWatcher() {
            private boolean changed;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // An edit that starts past index 0, such as typing after "alice" (start 5), clears
                // the password. A whole-text replacement like setText starts at 0 and keeps it.
                // Edits at index 0 also keep it.
                changed = start == 0 ? false : true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (changed) {
                    password.setText("");
                }
            }
        });

        otherWayLayout = findViewById(R.id.login_other_way_content);

    }


    /**
     * Order matters: data first, then views that read it, then login handling that uses both.
     */
    public final void initAll() {
        initSdkAndData();
        initView();
        initLoginInfo();
    }


    public final void initSdkAndData() {
        // Network setup runs here, first in initAll, so it precedes any login request that
        // initLoginInfo may send.
        FunSDK.SysInitNet("203.0.113.10;203.0.113.20;203.0.113.30", 15010);
        sps = this.getSharedPreferences("Users", 0);
        // Every key in the "Users" file becomes a dropdown suggestion; an empty file gives an
        // empty array.
        String[] tempName = sps.getAll().keySet().toArray(new String[0]);
        accounts = tempName;
        state_temp = SharedPrefs.getInstance(this).getBoolean("user_is_checked_auto_login", true);
        auto_login = SharedPrefs.getInstance(this).getBoolean("user_is_auto_login", false);
        parseUtils = ParseUtils.getInstance((Context) this);
    }


    public final void initLoginInfo() {
        // Shows the alternative-login section only when that feature flag is on.
        if (DeviceUtils.isFeatureEnabled(this, "SUPPORT_LOGIN_BY_OTHER_WAY")) {
            otherWayLayout.setVisibility(View.VISIBLE);
        } else {
            otherWayLayout.setVisibility(View.GONE);
        }

        // Coming back from MainActivity only prefills the form and never starts a login.
        if (MainActivity.class.getSimpleName().equals(from)) {
            if (SharedPrefs.getInstance(this).getBoolean("user_is_remember_pwd", false)) {
                password_temp = SharedPrefs.getInstance(this).getString("user_password", "");
            }
            password.setText(password_temp);

            username_temp = SharedPrefs.getInstance(this).getString("user_username", "");
            account.setText(username_temp);

        } else if (WelcomePageActivity.class.getSimpleName().equals(from)) {
            // The face check applies only for a Chinese locale with the feature on. The key is the
            // saved username when the last login type was 1, otherwise the saved WeChat system
            // username.
            if (isChineseLocale() && DeviceUtils.isFeatureEnabled(this, "FACE_DETECT_SWITCH")) {
                int lastLoginType = SharedPrefs.getInstance(this).getInt("last_login_type", 0);
                String key;
                if (lastLoginType == 1) {
                    key = SharedPrefs.getInstance(getApplication()).getString("user_username", "");
                } else {
                    key = SharedPrefs.getInstance(getApplication()).getString("user_sys_username_wechat", "");
                }
                int hasFace =
                        SharedPrefs.getInstance(this).getInt(key, 0);
                // An int of 1 stored under that key, together with auto_login, requests camera
                // permission; onPermissionGranted then opens FaceUnlockActivity. The normal
                // auto-login below is skipped.
                if (hasFace == 1 && auto_login) {
                    String dialogTxt = FunSDK.TS("No_Permission_CAMERA");
                    String[] permissionsId = new String[] {Manifest.permission.CAMERA};
                    checkPermissions(dialogTxt, permissionsId);
                    return;
                }
            }

            // When the stored token login was sent, the reply takes over and nothing is prefilled.
            boolean handleWechatLogin = tryWechatAutoLogin();
            if (handleWechatLogin) {
                return;
            }

            if (SharedPrefs.getInstance(this).getBoolean("user_is_remember_pwd", false)) {
                password_temp = SharedPrefs.getInstance(this).getString("user_password", "");
            }
            password.setText(password_temp);

            username_temp = SharedPrefs.getInstance(this).getString("user_username", "");
            account.setText(username_temp);


            // Without auto_login the method stops after prefilling. With it, an empty username or
            // password shows a toast and stops.
            if (auto_login) {
                if (ScreenUtil.isEmpty(username_temp)) {
                    Toast.makeText(this, FunSDK.TS("noempty_username"), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (ScreenUtil.isEmpty(password_temp)) {
                    Toast.makeText(this, FunSDK.TS("password_error2"), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                return;
            }

            // Only last type 1 logs in with the saved credentials. Other values, such as 0 on a
            // first run, stop with the fields filled.
            int lastLoginType = SharedPrefs.getInstance(this).getInt("last_login_type", 0);
            if (lastLoginType == 1) {
                startLogin(username_temp, password_temp);
            }

        }
    }

    /**
     * True only for language "zh" with a country other than TW or HK. For example, zh_CN and plain
     * zh give true, while zh_TW, zh_HK and en_US give false.
     */
    public final boolean isChineseLocale() {
        boolean isZh = Locale.getDefault().getLanguage().compareToIgnoreCase("zh") == 0 ? true : false;
        if (isZh) {
            String country = Locale.getDefault().getCountry();
            boolean isHKOrTW = country.compareToIgnoreCase("TW") == 0
                    || country.compareToIgnoreCase("HK") == 0 ? true : false;
            if (isHKOrTW) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a login with the stored token pair only when auto_login is set, the last login type is
     * 5, and neither stored string fails StringUtils.isStringNULL. The result tells initLoginInfo
     * whether a request went out.
     */
    public final boolean tryWechatAutoLogin() {
        int lastLoginType = SharedPrefs.getInstance(this).getInt("last_login_type", 0);
        if (auto_login && lastLoginType == 5) {
            String name = SharedPrefs.getInstance(this).getString("user_username_wechat", "");
            String psd = SharedPrefs.getInstance(this).getString("user_password_wechat", "");
            if (!StringUtils.isStringNULL(name) && !StringUtils.isStringNULL(psd)) {
                // Set before the request so that OnFunSDKResult parses the reply with the WeChat
                // branch.
                wechatLogin = true;
                state_temp2 = state_pasword.getBtnValue() == 1;
                SharedPrefs.getInstance(this).putBoolean("user_is_remember_pwd", state_temp2);
                getAppHelper().show();
                // The dialog cannot be cancelled; OnFunSDKResult dismisses it when any reply
                // arrives.
                getAppHelper().setCancelable(false);
                FunSDK.SysGetDevList(obtainDeviceHandle(), name, psd, 0);
                AppDataManager.getInstance().setLoginTypeValue(5);
                return true;
            }
        }
        return false;
    }

    public final void enterAsGuest() {
        final String cs = ScreenUtil.getFilePath((Context) this) + "/CSFile.db";

        // On a network that ParseUtils.isDeviceSSID accepts, the app enters AP mode (type 3) with
        // an emptied device list and opens MainActivity at once, without waiting for a reply.
        if (ParseUtils.isDeviceSSID(parseUtils.getSSID())) {
            BaseActivity.clearCookies();
            Intent intent = new Intent(this, AlarmPushService.class);
            stopService(intent);
            AppDataManager.getInstance().setLoginTypeValue(3);

            AppDataManager.getInstance().getDeviceList().clear();
            FunSDK.SysInitAsAPModle(cs);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            // Otherwise the app uses local guest mode (type 2). The device list comes back through
            // OnFunSDKResult message 5000, which shows a tip and opens MainActivity.
            wechatLogin = false;
            // 游客获取设备列表
            AppDataManager.getInstance().setLoginTypeValue(2);
            AppDataManager.getInstance().setPassword("local_login_user");
            LoadingDialog.getInstance(this).show();
            Intent intent = new Intent(this, AlarmPushService.class);
            stopService(intent);
            FunSDK.SysInitLocal(cs);
            FunSDK.SysGetDevList(obtainDeviceHandle(), "", "", 0);
        }
    }

    @Override
    public void onStateChanged(int id) {
        switch (id) {
            // 登录
            case R.id.login_page_btn_login:
                // The auto-login checkbox is saved on every login tap, even when the checks below
                // then stop the login.
                SharedPrefs.getInstance(this)
                        .putBoolean("user_is_checked_auto_login", state_autologin.getBtnValue() != 0);
                username_temp = account.getText().toString().trim();
                password_temp = password.getText().toString();

                // 检查网络和输入项的合法性
                if (NetworkUtils.getNetworkState(this) == 0) {
                    Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
                } else {
                    if (ScreenUtil.isEmpty(username_temp)) {
                        Toast.makeText(this, FunSDK.TS("noempty_username"), Toast.LENGTH_SHORT).show();
                    } else if (ScreenUtil.isEmpty(password_temp)) {
                        Toast.makeText(this, FunSDK.TS("password_error2"), Toast.LENGTH_SHORT).show();
                    }else {
                        startLogin(username_temp, password_temp);
                    }
                }
                break;

            // 游客模式
            case R.id.login_page_btn_visit:

                enterAsGuest();

                break;

            // 跳转到注册界面
            case R.id.login_page_tv_register:
                // Request code 1001 makes onActivityResult copy the returned username and password
                // into the form.
                startActivityForResult(new Intent(LoginPageActivity.this,RegisterAccountActivity.class),1001);
                break;
            // 跳转到找回密码界面
            case R.id.login_page_tv_forget:
                Intent intentForget = new Intent(LoginPageActivity.this,ForgetPwdActivity.class);
                startActivity(intentForget);
                break;

            default:
                break;
        }
    }

    /**
     * Clears wechatLogin so the reply uses the account branch, and saves the remember-password
     * flag before sending. Login type 1 tells OnFunSDKResult to save these credentials.
     */
    public final void startLogin(String username,String password) {
        // 标示非微信登录
        wechatLogin = false;

        // 记住密码状态
        state_temp2 = state_pasword.getBtnValue() == 1;
        SharedPrefs.getInstance(this).putBoolean("user_is_remember_pwd", state_temp2);

        getAppHelper().show();
        getAppHelper().setCancelable(false);
        FunSDK.SysGetDevList(obtainDeviceHandle(),username, password, 0);
        AppDataManager.getInstance().setLoginTypeValue(1);
    }


    /**
     * Returns whether the tapped checkbox may take its new value.
     */
    @Override
    public boolean onButtonClick(ButtonCheck pButtonCheck, boolean pVal) {
        int id = pButtonCheck.getId();
        boolean ret = true;
        switch (id) {
            // 自动登录状态改变
            case R.id.login_page_auto_login:
                boolean isAutologinChecked = pVal;
                SharedPrefs.getInstance(this).putBoolean("user_is_checked_auto_login", isAutologinChecked);
                // Checking auto-login forces remember-password on, because auto-login needs the
                // saved password.
                if (isAutologinChecked) {
                    // 自动登录要设置记住密码为true
                    state_pasword.setBtnValue(1);
                }
                break;

            // 记住密码的状态要改变
            case R.id.login_page_rem_psd:
                // Example: with auto-login checked, tapping remember-password shows a toast and
                // returns false, so it stays checked until auto-login is cleared.
                if (state_autologin.getBtnValue() == 1) {
                    Toast.makeText(getApplicationContext(), FunSDK.TS("Cancel_Auto_Login"), Toast.LENGTH_SHORT).show();
                    ret = false;
                }
                break;
            default:
                ret = false;
                break;
        }

        return ret;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the whole app exits instead of returning to an earlier
        // screen.
        MyApplication.getInstance().exitApp();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Dismissed first, so every reply, including errors, closes the non-cancelable dialog.
        getAppHelper().dismiss();
        if (msg.arg1 == -213630) {
            Toast.makeText(this,FunSDK.TS("EE_CLOUD_AUTHENTICATION_FAILURE"),Toast.LENGTH_LONG).show();
            return 0 ;
        }
        else if (msg.arg1 < 0) {
            // This error opens the account-binding screen with request code 1004 instead of
            // showing an error.
            if (msg.arg1 == -604034) {
                Intent intent = new Intent(this, BindOtherAccount.class);
                startActivityForResult(intent, 1004);
                return 0;
            } else {
                ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
            }
            return 0;
        }

        // For message 5000 the branch depends on the login type set when the request was sent:
        // types 1 and 5 store credentials, and type 2 is local guest.
        switch (msg.what) {
            case 5000:
                if (AppDataManager.getInstance().getLoginType(this) == 1
                        || AppDataManager.getInstance().getLoginType(this) == 5) {
                    if (wechatLogin) {
                        if (msgContent.str == null) {
                            Toast.makeText(getApplicationContext(), FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                            return 0;
                        }
                        // 微信登录不记录用户名，密码
                        SharedPrefs.getInstance(this).putString("user_username", "");
                        SharedPrefs.getInstance(this).putString("user_password", "");

                        String weChatNickName = "";
                        String weChatUserName = "";
                        String weChatPwd = "";
                        String paes = "";
                        // The reply is split on ";" into key=value parts. Example:
                        // "name=Bob;uaes=u1;paes=p1;sysUserName=s1" gives nickname Bob, user u1,
                        // paes p1 and weChatPwd s1. A part with no "=" is kept whole, since
                        // indexOf returns -1 and substring then starts at 0.
                        String[] substring = msgContent.str.split("\\;");
                        for (int i = 0; i < substring.length; i++) {
                            String str = substring[i];
                            if (str == null) {
                                continue;
                            }

                            String temp;
                            if (str.contains("name")) {
                                temp = str.substring(str.indexOf("=") + 1, str.length());
                                weChatNickName = temp;
                            } else if (str.contains("uaes")) {
                                temp = str.substring(str.indexOf("=") + 1, str.length());
                                weChatUserName = temp;
                            } else if (str.contains("paes")) {
                                temp = str.substring(str.indexOf("=") + 1, str.length());
                                paes = temp;
                            } else if (str.contains("sysUserName")) {
                                temp = str.substring(str.indexOf("=") + 1, str.length());
                                weChatPwd = temp;
                            }

                        }

                        if (isWechatAccount(weChatPwd)) {
                            if (!bindAcountOver) {
                                Intent intent = new Intent(this, BindOtherAccount.class);
                                startActivityForResult(intent, 1004);
                                return 0;
                            }
                        }

                        SettingsStore.isMissing(this, weChatUserName);
                        SettingsStore.putRawString(this, weChatUserName, "");


                        // These stored values are what tryWechatAutoLogin reads on a later start.
                        SharedPrefs.getInstance(this).putString("user_username_wechat", weChatUserName);
                        SharedPrefs.getInstance(this).putString("user_password_wechat", paes);
                        SharedPrefs.getInstance(this).putString("nick_name", weChatNickName);
                        if (!weChatPwd.equals(weChatUserName) || weChatPwd.length() <= 128) {
                            SharedPrefs.getInstance(this).putString("user_sys_username_wechat", weChatPwd);
                        }

                        AppDataManager.getInstance().setPassword(weChatUserName);
                        AppDataManager.getInstance().setServerAddress(paes);
                    } else {
                        SettingsStore.isMissing(this, username_temp);
                        SettingsStore.putRawString(this, username_temp, "");

                        SharedPrefs.getInstance(this).putString("user_username", username_temp);
                        SharedPrefs.getInstance(this).putString("user_password", password_temp);
                        // commit writes synchronously, so the username is among the dropdown
                        // suggestions on the next visit.
                        sps.edit().putString(username_temp, password_temp).commit();

                        AppDataManager.getInstance().setPassword(username_temp);
                        AppDataManager.getInstance().setServerAddress(password_temp);


                        // The extra video login is sent only when DeviceTypeChecker.enabled is
                        // false.
                        if (!DeviceTypeChecker.enabled) {
                            FunSDK.XMVideoLogin(obtainDeviceHandle(), username_temp, password_temp, 0);
                        }
                    }
                    AppDataManager.getInstance().parseDeviceList(msgContent.pData);

                    // 登录后开启报警推送服务
                    Intent intent = new Intent(this, AlarmPushService.class);
                    // Stopping before starting restarts the service so it runs for the account
                    // that just logged in.
                    stopService(intent);
                    startService(intent);

                    DeviceListUtil.mergeTempDeviceList((Context) this.getApplicationContext());

                    // 设置自动登录状态
                    SharedPrefs.getInstance(this).putBoolean("user_is_auto_login", state_autologin.getBtnValue() == 1 ? true : false);
                    // 保存本次的登录状态
                    SharedPrefs.getInstance(this).putInt("last_login_type", AppDataManager.getInstance().getLoginType(this));

                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else if (AppDataManager.getInstance().getLoginType(this) == 2) {
                    Toast.makeText(this, FunSDK.TS("Local_Login_Alarm_Msg_Tip"), Toast.LENGTH_LONG).show();
                    BaseActivity.clearCookies();
                    AppDataManager.getInstance().parseDeviceList(msgContent.pData);
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
                break;
            case 8504:
                // This check never passes, because negative arg1 values have already returned
                // above.
                if (msg.arg1 < 0) {
                    ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
                }
                break;
        }
        return 0;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1001 (registration) returns the new credentials as extras, and a cancelled 1004
        // (account binding) shows a toast.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                account.setText(data.getStringExtra("username"));
                password.setText(data.getStringExtra("password"));
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (requestCode == 1004) {
                Toast.makeText(this, FunSDK.TS("cancel_bind_account"), Toast.LENGTH_SHORT).show();
            }
        }


    }

    public final boolean isWechatAccount(String account) {
        boolean androidAccount = account.contains("wx_Android_") && account.length() == 37;
        if (!androidAccount && account.contains("wx_IOS_")) {
            account.length();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onResume() {
        // The network SDK is set up again on every resume, before the base class resumes.
        FunSDK.MyInitNetSDK();
        super.onResume();
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        Log.i("compile time:   ", "24/08/2023 04:16:29");

        // Reading "fromActivity" before initAll matters, because initLoginInfo branches on it.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_login_page);
        from = getIntent().getStringExtra("fromActivity");
        initAll();
    }

    @Override
    public void onResult(Permission pPermissionRequestResult) {

    }

    @Override
    public void onPermissionResult(boolean pIsSuccess, Permission pPermissionRequestResult) {

    }

    @Override
    public void onPermissionGranted(Permission pPermissionRequestResult) {
        // Reached after the camera request made in initLoginInfo for face unlock.
        startActivity(new Intent(LoginPageActivity.this,FaceUnlockActivity.class));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the loading dialog if it is still up when the screen stops, so it does not
        // outlive this activity.
        if (LoadingDialog.isShowingFor(this)) {
            getAppHelper().dismiss();
        }
    }
}
