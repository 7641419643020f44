/*
 * Lets a user recover an account with a phone number or an email address. A captcha button asks
 * FunSDK to send a verification code, and a submit button sends the typed code back to be checked.
 * Both clicks are handled in onStateChanged, which validates the input before any SDK call.
 * Results arrive later in OnFunSDKResult. Countdown callbacks and a successful send are posted to
 * the handler, which updates the captcha button's label and enabled state. The account and
 * mobileNumber fields carry values from the send step to the check step and then on to
 * ResetUserPsdActivity.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.util.ScreenUtil;
import app.ui.listener.StateListener;
import app.util.NetworkUtils;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.sydevia.widget.CountDownView;

/**
 * 忘记登录密码功能界面
 */
public class ForgetPwdActivity extends BaseActivity implements StateListener {

    public BtnColorBK submitButton;
    public CountDownView captchaButton;
    public String mobileNumber;
    public String account;
    public EditText mobileInput;
    public XTitleBar titleBar;

    /**
     * The handler is built at field initialization with the no-argument constructor, so it runs on
     * the looper of the thread that creates the activity. Message 3 is posted by OnFunSDKResult
     * after a code is sent, 2 by onStage with the seconds left, and 4 by onCancel. Any other what
     * value only reaches the base handling.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // countdown started
                case 3: {
                    captchaButton.setEnabled(false);
                    // Starts a 120-second countdown on the button. This activity is registered as
                    // the button's countdown listener in bindViews, and its onStage and onCancel
                    // feed messages 2 and 4 back here.
                    captchaButton.startCountdown(120);
                    break;
                }
                // countdown tick, arg1 holds the remaining seconds
                case 2: {
                    captchaButton.setEnabled(false);
                    // arg1 is the seconds left. For example, an arg1 of 45 shows "45" followed by
                    // the translated unit.
                    captchaButton.setText((msg.arg1) + FunSDK.TS("general_second"));
                    break;
                }
                // countdown finished
                case 4: {
                    captchaButton.setEnabled(true);
                    captchaButton.setText(FunSDK.TS("get_captcha"));
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forget_password_page);
        bindViews();
        setupTitleBar();
    }

    @Override
    public void onReady() {
    }

    public final void setupTitleBar(){
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                // The countdown is stopped before finish so it does not keep running after the
                // page closes.
                captchaButton.stopCountdown();
                finish();
            }
        });
        mobileInput.requestFocus();
    }

    public final void bindViews(){
        titleBar = (XTitleBar) findViewById(R.id.page_title);
        mobileInput = (EditText) findViewById(R.id.forget_mobile);
        captchaButton = (CountDownView) findViewById(R.id.forget_get_captcha_btn);
        submitButton = (BtnColorBK) findViewById(R.id.verify_pwd);

        captchaButton = (CountDownView) findViewById(R.id.forget_get_captcha_btn);
        // The captcha and submit ids set here are the two cases that onStateChanged handles.
        captchaButton.setXMCountDownListener(this);
        captchaButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // The progress dialog shown before each request is dismissed first, for every result,
        // whether it succeeded or failed.
        getAppHelper().dismiss();
        // A negative arg1 is treated as an error. It is shown through ErrorCodeManager and the
        // method returns, so the countdown does not start and the page does not advance.
        if (msg.arg1 < 0) {
            ErrorCodeManager.getInstance().showError(msg.what,msg.arg1,msgContent.str,false);
            return 0;
        }
        switch (msg.what) {
            // verification code sent
            case 5014:
            case 5043: {
                Log.d("dbg", "send code ex.str = " + msgContent.str);
                // A successful send starts the countdown through message 3. The returned string is
                // stored as the account only if none is stored yet, so a repeated send keeps the
                // first value.
                handler.sendEmptyMessage(3);
                if (account == null) {
                    account = msgContent.str;
                }
                break;
            }
            // verification code checked
            case 5015:
            case 5044:{
                Log.d("dbg", "check code ex.str = " + msgContent.str);
                // The check result replaces the stored account when there is none, or when the
                // stored value begins with "{". This lets a JSON-looking string from the send step
                // be replaced by the value from the check.
                if (account == null || account.startsWith("{")) {
                    account = msgContent.str;
                }

                // The account and the normalized number go to the reset page. This page then
                // finishes, so going back from the reset screen does not return here.
                Intent intent = new Intent(this, ResetUserPsdActivity.class);
                intent.putExtra("user", account);
                intent.putExtra("number",mobileNumber);
                startActivity(intent);
                finish();
            }
        }
        return 0;
    }

    @Override
    public void onStateChanged(int id) {
        switch (id) {
            case R.id.forget_get_captcha_btn: {
                if (NetworkUtils.getNetworkState(this) == 0) {
                    Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
                } else {
                    // Every space is removed before validation. For example, "12 34 56" becomes
                    // "123456". The value must pass the phone or the email test. Email is tested
                    // first when choosing the SDK call, so a value that passes both tests is sent
                    // by email.
                    mobileNumber = getEditTextValue(R.id.forget_mobile).replace(" ", "");
                    if (ScreenUtil.isPhoneNumber(mobileNumber) ||
                            ScreenUtil.isEmail(mobileNumber)) {
                        getAppHelper().show();
                        // The dialog cannot be cancelled by the user. Only the dismiss in
                        // OnFunSDKResult closes it.
                        getAppHelper().setCancelable(false);
                        if (ScreenUtil.isEmail(mobileNumber)) {
                            FunSDK.SysSendCodeForEmail(obtainDeviceHandle(), mobileNumber, 0);
                        } else {
                            FunSDK.SysForgetPwdXM(obtainDeviceHandle(), mobileNumber, 0);
                        }
                    } else {
                        Toast.makeText(this, FunSDK.TS("moblie_error"), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                break;
            }
            case R.id.verify_pwd: {
                if (NetworkUtils.getNetworkState(this) == 0) {
                    Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
                    return;
                }
                mobileNumber = getEditTextValue(R.id.forget_mobile).replace(" ","");
                if (ScreenUtil.isPhoneNumber(mobileNumber) || ScreenUtil.isEmail(mobileNumber)) {
                    String isCode = getEditTextValue(R.id.forget_captcha_input);
                    // An empty code stops here with a toast, before any dialog is shown or the
                    // countdown is stopped.
                    if (ScreenUtil.isEmpty(isCode)){
                        Toast.makeText(this, FunSDK.TS("forget_code_null"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    getAppHelper().show();
                    getAppHelper().setCancelable(false);
                    // The countdown stops as soon as a code is submitted, before the check result
                    // is known.
                    captchaButton.stopCountdown();
                    if (ScreenUtil.isEmail(mobileNumber)) {
                        FunSDK.SysCheckCodeForEmail(obtainDeviceHandle(), mobileNumber, getEditTextValue(R.id.forget_captcha_input),0);
                    } else {
                        FunSDK.CheckResetCodeXM(obtainDeviceHandle(), mobileNumber, getEditTextValue(R.id.forget_captcha_input),0);
                    }
                } else {
                    Toast.makeText(this, FunSDK.TS("moblie_error"), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void onCancel() {
        // At the end of the countdown, message 4 re-enables the button and restores its label.
        handler.sendEmptyMessage(4);
    }

    @Override
    public void onStage(int value) {
        // Message.obtain takes a message from the pool. arg1 carries the seconds left for case 2
        // of the handler.
        Message msg = Message.obtain();
        msg.what = 2;
        msg.arg1 = value;
        handler.sendMessage(msg);
    }
}
