/*
 * Registers a new account by phone number or email, with an optional path that skips the
 * verification code. Typing a username schedules a delayed availability check through timerHandler
 * message 6. sendVerifyCode asks the SDK for a code and, on success, a 120-second countdown runs
 * on message 5. The register button reads the fields through validateInputs and calls the SDK.
 * OnFunSDKResult routes each asynchronous reply by message id and uses requestSeq and codeSeq to
 * drop replies to superseded requests. A successful registration hands the username and password
 * back to the caller as the activity result.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;

import app.core.AppContext;
import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.core.util.InputValidator;
import app.util.NetworkUtils;

/**
 * 注册账号
 */
public class RegisterAccountActivity extends BaseActivity {
    // 标题栏  和 控件
    public XTitleBar titleBar;
    public ButtonCheck passwordToggle;
    public ButtonCheck confirmPasswordToggle;

    //用户名可用性检查
    public String checkedUsername = "";
    /**
     * Incremented for every username check and every registration; a 5046 reply is applied only
     * when its seq equals the current value.
     */
    public int requestSeq = 0;
    /**
     * True while an availability request is in flight; a pending check keeps retrying every 2
     * seconds until it clears.
     */
    public boolean checkingUser = false;

    public EditText usernameEdit;
    public ButtonCheck userCheckButton;

    public LinearLayout phoneNumberLayout;
    public LinearLayout getCodeLayout;
    public TextView errorInfoView;

    public BtnColorBK getCodeButton;
    public BtnColorBK registerButton;

    //跳过验证码
    public CheckBox phoneCodeCheckBox;
    //用户服务协议按钮
    public ButtonCheck serviceAgreementCheck;
    //隐私政策文字超链接
    public TextView privacyLink;

    public final void initViews() {
        // Both the code button and the register button start disabled; register is enabled only by
        // a reply to a code request (5010/5041).
        setViewEnabled(R.id.btnTimeout, false);
        setViewEnabled(R.id.register_ok_btn, false);
        findViewById(R.id.register_mobile).requestFocus();

        titleBar = (XTitleBar) findViewById(R.id.register_page_title);

        passwordToggle = (ButtonCheck) findViewById(R.id.register_show_password_iv);
        confirmPasswordToggle = (ButtonCheck) findViewById(R.id.register_show_password_iv2);

        usernameEdit = (EditText) findViewById(R.id.et_reg_username);
        userCheckButton = (ButtonCheck) findViewById(R.id.btnUserCheck);

        phoneNumberLayout = (LinearLayout) findViewById(R.id.phone_number_content);
        getCodeLayout = (LinearLayout) findViewById(R.id.get_code_content);
        errorInfoView = (TextView) findViewById(R.id.tvErrorInfo);

        getCodeButton = (BtnColorBK) findViewById(R.id.btnTimeout);
        registerButton = (BtnColorBK) findViewById(R.id.register_ok_btn);

        phoneCodeCheckBox = (CheckBox) findViewById(R.id.btn_jump_code);
        serviceAgreementCheck = (ButtonCheck)findViewById(R.id.ckbServiceAgreement);
        // Value 1 marks the agreement as accepted from the start; registration is refused while it
        // reads 0.
        serviceAgreementCheck.setBtnValue(1);
        serviceAgreementCheck.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean isChecked) {
                //不做处理
                return true;
            }
        });

        privacyLink = (TextView)findViewById(R.id.txtHyperlink);
        // Clicks reach onStateChanged with txtHyperlink, which opens the privacy policy in a
        // browser.
        privacyLink.setOnClickListener(this);
    }

    //发送用户名查询 或者验证码可用性检查
    public void scheduleUserCheck(String username, int schedule) {
        // Uppercase letters are rejected before any other test.
        if (containsUppercase(username)) {
            showError(FunSDK.TS("no_uppercase"));
            return;
        } else {
            //延迟启动查询用户名是否可用
            if (InputValidator.isValidUsername(username) && !checkedUsername.equals(username)) {
                requestSeq++;
                checkedUsername = "";
                timerHandler.removeMessages(6);
                timerHandler.sendEmptyMessageDelayed(6, schedule);
            } else if(username.length() == 0) {
                userCheckButton.setVisibility(View.INVISIBLE);
            } else if(!InputValidator.isValidUsername(username)) {
                showError(FunSDK.TS("illegal_username"));
            } else {
                // Reached when the name is valid and equals checkedUsername, i.e. the name was
                // already checked.
                userCheckButton.setVisibility(View.VISIBLE);
                userCheckButton.setChecked(false);
            }
        }
    }

    //注册倒计时以及用户名检验定时器
    public int countdownSeconds = 0;
    /**
     * Runs the two timers on the main thread: message 5 is the resend countdown and message 6 is
     * the delayed username check.
     */
    public Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final int event = msg.what;
            switch(event) {
                case 5: { //按钮倒计时
                    // Counts down once per second. At zero it re-enables the resend button and, if
                    // no code was typed, shows btn_jump_code1.
                    if(countdownSeconds > 0) {
                        countdownSeconds--;
                    }
                    if(countdownSeconds <= 0) {
                        String regCode = getEditTextValue(R.id.etRegCode);
                        //为空
                        regCode = regCode.replace(" ","");
                        if(regCode.length() == 0) {
                            setViewVisibility2(R.id.btn_jump_code1,View.VISIBLE);
                        }
                        setViewEnabled(R.id.btnTimeout, true);
                        getCodeButton.setText(FunSDK.TS("ReGetRegCode"));
                    } else {
                        // For example, with 57 seconds left the label is the resend text followed
                        // by "(57" plus the seconds unit and ")", and the next tick is queued one
                        // second later.
                        getCodeButton.setText(FunSDK.TS("ReGetRegCode") + "(" + countdownSeconds + FunSDK.TS("s") + ")");
                        timerHandler.sendEmptyMessageDelayed(5, 1000);
                    }
                }
                break;
                case 6: //延迟start 用户名查重
                {
                    // While an earlier check is still running, retry in 2 seconds instead of
                    // sending a second request.
                    if(checkingUser) {
                        timerHandler.sendEmptyMessageDelayed(6,2000);
                    } else {
                        // 判断判断用户名是否可用
                        String text = usernameEdit.getText().toString();
                        // The field is read again when the message fires, so the name checked is
                        // the current text, not the text at scheduling time.
                        if(InputValidator.isValidUsername(text) && !checkedUsername.equals(text)) {
                            checkingUser = true;
                            requestSeq++;
                            // The name is recorded before sending so that the 5046 handler can
                            // drop the reply if the text has changed since.
                            checkedUsername = text;
                            showError(null);
                            userCheckButton.setVisibility(View.INVISIBLE);
                            FunSDK.SysCheckUserRegiste(obtainDeviceHandle(), checkedUsername, requestSeq);
                        }
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    //是否有大写字母
    public static boolean containsUppercase(String s) {
        // Only ASCII A to Z are counted; other uppercase characters are not detected.
        for(int i=0;i<s.length();i++) {
            char ch = s.charAt(i);
            if( ch>='A' && ch<='Z' ){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Drops any pending countdown and check messages so they cannot touch views after the
        // activity is destroyed.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onSetup(Bundle bundle) {
        setContentView(R.layout.activity_account_register);
        initViews();
        bindListeners();
    }

    /**
     * 绑定 按钮的点击  事件
     */
    public final void bindListeners() {
        findViewById(R.id.btn_get_code).setOnClickListener(this);
        findViewById(R.id.btnTimeout).setOnClickListener(this);
        findViewById(R.id.register_ok_btn).setOnClickListener(this);
        findViewById(R.id.btn_jump_code).setOnClickListener(this);

        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {//标题栏的  左Item 点击事件
            @Override
            public void onClick2() {
                onBackPressed();//调用本类中的返回键
            }
        });

        //密码是否明文
        passwordToggle.setOnButtonClick( new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean isChecked) {
                // The new state is the inverse of isChecked and is applied to both password
                // fields. The other toggle is set only when it differs, which keeps both toggles
                // in step.
                boolean val = !isChecked;
                setEditPasswordVisible(R.id.register_passwd, val);
                setEditPasswordVisible(R.id.register_passwd2, val);
                if(confirmPasswordToggle.isChecked() != val) {
                    confirmPasswordToggle.setChecked(val);
                }
                return true;
            }
        });
        confirmPasswordToggle.setOnButtonClick( new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean isChecked) {
                boolean val = !isChecked;
                setEditPasswordVisible(R.id.register_passwd2, val);
                setEditPasswordVisible(R.id.register_passwd, val);
                if(passwordToggle.isChecked() != val) {
                    passwordToggle.setChecked(val);
                }
                return true;
            }
        });

        //用户名修改查询可用性
        usernameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String username = s.toString();
                // Each edit restarts the 2-second delay and disables the resend button until a new
                // code request is possible.
                scheduleUserCheck(username, 2000);

                setViewEnabled(R.id.btnTimeout, false);
            }
        });

        // The screen starts on the phone or email step; the code step appears after a code is
        // sent.
        phoneNumberLayout.setVisibility(View.VISIBLE);
        getCodeLayout.setVisibility(View.GONE);
    }

    /**
     * 按钮的统一点击事件方法，OnClick 事件回调中调用此方法
     */
    @Override
    public void onStateChanged(int id) {
        switch (id) {
            case R.id.btnTimeout:
            {
                // Resending skips validateInputs and checks only the phone or email field.
                sendVerifyCode();
            }
            break;
            case R.id.btn_get_code:
            {
                if(validateInputs()) {
                    sendVerifyCode();
                }
            }
            break;
            case R.id.register_ok_btn:
            {
                if(validateInputs()) {

                    // The checkbox selects the skip-code path, which registers with an empty code
                    // and an empty mobile number.
                    if(phoneCodeCheckBox.isChecked()) {
                        isPhoneCodeMode = true;
                    } else {
                        isPhoneCodeMode = false;
                    }
                    verifyCode = getEditTextValue(R.id.etRegCode);
                    verifyCode = verifyCode.replace(" ","");
                    // A code is required only when the skip-code path is not chosen.
                    if(!isPhoneCodeMode && InputValidator.isNullOrEmpty(verifyCode)) {
                        showError(FunSDK.TS("register_code_null"));
                        return;
                    }
                    if(serviceAgreementCheck.getBtnValue() == 0) {
                        Toast.makeText(this, FunSDK.TS("Please_Agree_Privacy"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Bumping requestSeq and removing message 6 makes any pending or in-flight
                    // username check be ignored during registration.
                    requestSeq++;
                    timerHandler.removeMessages(6);
                    getAppHelper().show();
                    getAppHelper().setCancelable(false);//正在注册  不给用取消
                    showError(null);
                    if(isPhoneCodeMode) {
                        FunSDK.SysRegUserToXM(obtainDeviceHandle(), username, password, "", "", 0);
                    } else {
                        if(useEmail) {//邮箱 注册
                            // useEmail is the value set by the last sendVerifyCode call.
                            FunSDK.SysRegisteByEmail(obtainDeviceHandle(), username, password, mobileNumber, verifyCode, 0);
                        } else {//手机号注册
                            FunSDK.SysRegUserToXM(obtainDeviceHandle(), username, password, verifyCode, mobileNumber, 0);
                        }
                    }
                }
            }
            break;
            case R.id.txtHyperlink:
            {
                if(NetworkUtils.getNetworkState(this) == 0) {
                    Toast.makeText(this,FunSDK.TS("network_disabled"),Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("https://www.company.example/privacy/remote-management-policy/");
                intent.setData(content_url);
                startActivity(intent);
            }
            break;
        }
    }

    // 整个界面 主要对应：通过 手机号 注册、通过 邮箱 注册

    public boolean isPhoneCodeMode = false;//是否不使用验证码注册
    public boolean useEmail = false;//是否是邮箱注册

    /**
     * Sequence number for code requests; each send increments it, and only a reply carrying the
     * matching seq changes the screen.
     */
    public int codeSeq = 1;//流水号

    public String username = "";
    public String mobileNumber = "";
    public String password = "";
    public String verifyCode = "";

    //接口 回调
    @Override
    public int OnFunSDKResult(Message arg0, MsgContent arg1) {
        // The progress dialog is dismissed for every reply, stale ones included.
        getAppHelper().dismiss();

        System.out.println("FunSDKError:"+arg0.arg1);
        switch(arg0.what) {
            // Answers the availability check. checkingUser is cleared before the staleness tests,
            // so the retry loop for message 6 can go ahead either way.
            case 5046:
            {
                checkingUser = false;
                if(requestSeq != arg1.seq) {
                    return 0;
                }
                String text = usernameEdit.getText().toString();
                if(!checkedUsername.equals(text)) {
                    return 0;
                }
                if(arg0.arg1 < 0) {
                    // Among negative results only -213706 shows its message and an unchecked mark;
                    // other errors leave the display unchanged.
                    if(arg0.arg1 == -213706) {
                        showError(ErrorCodeManager.getInstance().getErrorMessage(arg0.arg1));
                        userCheckButton.setVisibility(View.VISIBLE);
                        userCheckButton.setChecked(false);
                    }
                } else {
                    showError(null);
                    userCheckButton.setVisibility(View.VISIBLE);
                    userCheckButton.setChecked(true);
                }
            }
            break;

            // 5010 and 5041 answer the code requests sent by sendVerifyCode.
            case 5010:
            case 5041:
                if(codeSeq == arg1.seq) {
                    if(arg0.arg1 < 0) {
                        String error = ErrorCodeManager.getInstance().getErrorMessage(arg0.arg1);
                        // An empty message always unlocks the skip-code checkbox and the register
                        // button. A non-empty one unlocks them unless the code is one of the five
                        // listed. In both cases showError displays the message, and an empty one
                        // appears as the generic network error.
                        if(!error.equals("")) {
                            if(!(arg0.arg1 == -213108 || arg0.arg1 == -213208 || arg0.arg1 == -210004
                                    || arg0.arg1 == -210104 || arg0.arg1 == -214405)) {
                                phoneCodeCheckBox.setVisibility(View.VISIBLE);
                                registerButton.setEnabled(true);
                            }
                        } else {
                            phoneCodeCheckBox.setVisibility(View.VISIBLE);
                            registerButton.setEnabled(true);
                        }
                        showError(error);
                    } else {
                        setTextValue(R.id.tvSendInfo,FunSDK.TS("RegCode_Send_To") + mobileNumber);
                        setViewEnabled(R.id.btnTimeout, false);
                        // Success moves to the code step and starts a 120-second countdown that
                        // ticks through message 5.
                        countdownSeconds = 120;
                        timerHandler.sendEmptyMessageDelayed(5, 1000);
                        phoneNumberLayout.setVisibility(View.GONE);
                        getCodeLayout.setVisibility(View.VISIBLE);
                        registerButton.setEnabled(true);
                    }
                }
                break;
            // 5011, 5042 and 5048 answer a registration; success returns the username and password
            // as RESULT_OK data.
            case 5011:
            case 5042:
            case 5048:
                if(arg0.arg1 < 0) {
                    showError(ErrorCodeManager.getInstance().getErrorMessage(arg0.arg1));
                } else {
                    AppContext.showToast(FunSDK.TS("Register_Success"));
                    Intent intent = new Intent();
                    intent.putExtra("username", username);
                    intent.putExtra("password", password);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
        return 0;
    }

    // 判断是否符合注册的参数
    public final boolean validateInputs() {
        // Stores the fields, with spaces removed from the username and mobile number, into
        // username, password and mobileNumber for later SDK calls. It checks them in order and
        // reports only the first failure.
        username = getEditTextValue(R.id.et_reg_username);
        username = username.replace(" ", "");
        password = getEditTextValue(R.id.register_passwd);
        String password2 = getEditTextValue(R.id.register_passwd2);
        mobileNumber = getEditTextValue(R.id.register_mobile);
        mobileNumber = mobileNumber.replace(" ","");

        if (InputValidator.isNullOrEmpty(username)) {
            showError(FunSDK.TS("noempty_username"));
            return false;
        }
        if(!InputValidator.isValidUsername(username)) {
            showError(FunSDK.TS("illegal_username"));
            return false;
        }
        if (InputValidator.isNullOrEmpty(password)) {
            showError(FunSDK.TS("password_error2"));
            return false;
        }
        if (!InputValidator.isValidPassword(password))
        {
            showError(FunSDK.TS("edit_pwd_error5"));
            return false;
        }
        // 比较 输入的  密码 和 确认密码 是否相同
        if (!password2.equals(password)) {
            showError(FunSDK.TS("pass_notsame"));
            return false;
        } else if (!isPhoneCodeMode && !InputValidator.isMobileNumber(mobileNumber) && !InputValidator.isEmail(mobileNumber)) {
            showError(FunSDK.TS("moblie_error"));
            return false;
        }
        return true;
    }

    // 显示错误信息
    public void showError(String error) {
        // Null clears the text, an empty string shows a generic network error, and any other text
        // is shown as given.
        if(error == null) {
            errorInfoView.setText("");
        } else if(error.equals("")) {
            errorInfoView.setText(FunSDK.TS("Net_Error"));
        } else {
            errorInfoView.setText(error);
        }
    }

    //发送 注册  验证码
    public final void sendVerifyCode() {
        showError(null);
        if(NetworkUtils.getNetworkState(this) == 0) {
            showError(FunSDK.TS("net_disabled"));
            return;
        }

        // 校验 手机号
        mobileNumber = getEditTextValue(R.id.register_mobile);
        mobileNumber = mobileNumber.replace(" ","");
        // Email is tested before phone, so input that passes both tests is sent as an email.
        if(!InputValidator.isNullOrEmpty(mobileNumber) && InputValidator.isEmail(mobileNumber)) {//邮箱
            useEmail = true;
        } else if(!InputValidator.isNullOrEmpty(mobileNumber) && InputValidator.isPhoneNumber(mobileNumber)) {//手机号
            useEmail = false;
        } else {
            showError(FunSDK.TS("PhoneOrEmailError"));
            return;
        }

        // Asking for a code turns off the skip-code path.
        isPhoneCodeMode = false;

        setTextValue(R.id.etRegCode, "");
        setTextValue(R.id.tvSendInfo, "");

        // The increment makes replies to earlier sends stale, and removing message 5 stops a
        // running countdown.
        codeSeq++;
        timerHandler.removeMessages(5);
        // Both skip-code controls stay hidden until a reply arrives.
        setViewVisibility2(R.id.btn_jump_code,View.INVISIBLE);
        setViewVisibility2(R.id.btn_jump_code1,View.INVISIBLE);

        if(useEmail) {// 发送 验证码邮件
            FunSDK.SysSendEmailCode(obtainDeviceHandle(), mobileNumber, codeSeq);
        } else {// 发送 验证码 手机信息
            FunSDK.SysSendPhoneMsg(obtainDeviceHandle(), "", mobileNumber, codeSeq);
        }
        getAppHelper().show();
    }
}
