/*
 * Lets the signed-in user link a phone number or an email address to the account with a
 * verification code. The typed entry is stripped of spaces and checked as a phone number or an
 * email, and that check picks both the send-code call and the bind call. Both calls pass the
 * username and password read from SharedPrefs in initViews. Replies arrive in OnFunSDKResult: a
 * successful send posts message 3 to the handler, which starts a 120-second countdown on the
 * captcha button, and the button's onStage and onCancel callbacks post messages 2 and 4 to update
 * and reset its label. A successful bind shows a toast and closes the screen.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.util.ScreenUtil;
import app.util.SharedPrefs;
import app.ui.listener.StateListener;
import app.util.NetworkUtils;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.XTitleBar;
import com.sydevia.widget.CountDownView;

public class BindngPhoneActivity extends BaseActivity implements StateListener {
    public EditText captchaEdit;
    public CountDownView captchaButton;
    public EditText phoneEdit;
    public String phoneNumber;
    public Button okButton;
    public String password;
    public XTitleBar titleBar;
    public String username;
    /**
     * The handler is created on the thread that constructs the activity, so countdown callbacks
     * update views through it. Message 2 shows the remaining seconds from arg1 and keeps the
     * button disabled. Message 3 disables the button and starts a 120-second countdown. Message 4
     * re-enables it with the get-code label. Any other value only reaches the base handler.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int i = msg.what;
            if (i == 2) {
                BindngPhoneActivity.this.captchaButton.setEnabled(false);
                BindngPhoneActivity.this.captchaButton.setText(msg.arg1 + FunSDK.TS("general_second"));
            } else if (i != 3) {
                if (i == 4) {
                    BindngPhoneActivity.this.captchaButton.setEnabled(true);
                    BindngPhoneActivity.this.captchaButton.setText(FunSDK.TS("get_captcha"));
                }
            } else {
                BindngPhoneActivity.this.captchaButton.setEnabled(false);
                BindngPhoneActivity.this.captchaButton.startCountdown(120);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public int OnFunSDKResult(Message message, MsgContent ex) {
        getAppHelper().dismiss();
        // A negative arg1 is treated as an error for any request and goes to the shared error
        // display. The progress dialog is dismissed first, whatever the reply.
        if (message.arg1 < 0) {
            ErrorCodeManager.getInstance().showError(message.what, message.arg1, ex.str, false);
        } else if (message.what == 5051) {
            Toast.makeText(this, FunSDK.TS("bindingSuccess"), 0).show();
            finish();
        } else if (message.what == 5055) {
            Toast.makeText(this, FunSDK.TS("bindingSuccess"), 0).show();
            finish();
        } else if (message.what == 5050 || message.what == 5054) {
            this.handler.sendEmptyMessage(3);
        }
        return 0;
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_binding_phone);
        initViews();
        initTitleBar();
    }

    @Override
    public void onReady() {
    }

    public final void sendEmailCode() {
        FunSDK.SysSendBindingEmailCode(obtainDeviceHandle(), this.phoneNumber, this.username, this.password, 0);
    }

    public final void sendPhoneCode() {
        FunSDK.SysSendBindingPhoneCode(obtainDeviceHandle(), this.phoneNumber, this.username, this.password, 0);
    }

    public final void initViews() {
        this.titleBar = (XTitleBar) findViewById(R.id.page_title);
        this.phoneEdit = (EditText) findViewById(R.id.binding_mobile);
        this.captchaButton = (CountDownView) findViewById(R.id.binding_get_captcha_btn);
        this.captchaButton = (CountDownView) findViewById(R.id.binding_get_captcha_btn);
        this.captchaEdit = (EditText) findViewById(R.id.binding_captcha_input);
        this.okButton = (Button) findViewById(R.id.binding_ok_btn);
        this.okButton.setOnClickListener(this);
        this.captchaButton.setOnClickListener(this);
        this.captchaButton.setXMCountDownListener(this);
        // The credentials default to empty strings. They are read once here and then reused for
        // every send and bind call.
        this.username = SharedPrefs.getInstance(this).getString("user_username", "");
        this.password = SharedPrefs.getInstance(this).getString("user_password", "");
    }

    public final void initTitleBar() {
        this.titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                // The countdown is stopped before the screen closes, as onDestroy also does.
                BindngPhoneActivity.this.captchaButton.stopCountdown();
                BindngPhoneActivity.this.finish();
            }
        });
    }

    public final void bindEmail() {
        FunSDK.SysBindingEmail(obtainDeviceHandle(), this.username, this.password, this.phoneEdit.getText().toString().replace(" ", ""), this.captchaEdit.getText().toString(), 0);
    }

    public final void bindPhone() {
        // Spaces are removed from the typed number, but the captcha is sent exactly as typed.
        FunSDK.SysBindingPhone(obtainDeviceHandle(), this.username, this.password, this.phoneEdit.getText().toString().replace(" ", ""), this.captchaEdit.getText().toString(), 0);
    }

    @Override
    public void onStateChanged(int resId) {
        if (resId == R.id.binding_get_captcha_btn) {
            // A network state of 0 stops the tap with a toast, before the entry is read or
            // validated.
            if (NetworkUtils.getNetworkState(this) == 0) {
                Toast.makeText(this, FunSDK.TS("network_disabled"), 0).show();
                return;
            }
            // phoneNumber is read again and stored on each tap, so the send and bind calls use the
            // current text rather than an earlier value.
            this.phoneNumber = getEditTextValue(R.id.binding_mobile).replace(" ", "");
            if (ScreenUtil.isPhoneNumber(this.phoneNumber) || ScreenUtil.isEmail(this.phoneNumber)) {
                getAppHelper().show();
                getAppHelper().setCancelable(false);
                // Email is tested first when choosing the call, so an entry that passes both
                // checks is treated as an email.
                if (ScreenUtil.isEmail(this.phoneNumber)) {
                    sendEmailCode();
                } else {
                    sendPhoneCode();
                }
            } else {
                Toast.makeText(this, FunSDK.TS("moblie_error"), 0).show();
            }
        } else if (resId == R.id.binding_ok_btn) {
            if (NetworkUtils.getNetworkState(this) == 0) {
                Toast.makeText(this, FunSDK.TS("network_disabled"), 0).show();
                return;
            }
            this.phoneNumber = getEditTextValue(R.id.binding_mobile).replace(" ", "");
            if (ScreenUtil.isPhoneNumber(this.phoneNumber) || ScreenUtil.isEmail(this.phoneNumber)) {
                // The captcha must not be empty before binding. The number check above runs first,
                // so an invalid number is reported before an empty code.
                if (ScreenUtil.isEmpty(getEditTextValue(R.id.binding_captcha_input))) {
                    Toast.makeText(this, FunSDK.TS("forget_code_null"), 0).show();
                    return;
                }
                getAppHelper().show();
                getAppHelper().setCancelable(false);
                // The countdown stops as soon as a bind is sent. The progress dialog stays
                // non-cancelable until OnFunSDKResult dismisses it.
                this.captchaButton.stopCountdown();
                if (ScreenUtil.isEmail(this.phoneNumber)) {
                    bindEmail();
                } else {
                    bindPhone();
                }
            } else {
                Toast.makeText(this, FunSDK.TS("moblie_error"), 0).show();
            }
        }
    }

    @Override
    public void onCancel() {
        this.handler.sendEmptyMessage(4);
    }

    @Override
    public void onStage(int stage) {
        // Each countdown tick is turned into message 2 with the remaining value in arg1, so the
        // label update runs through the handler.
        Message msg = Message.obtain();
        msg.what = 2;
        msg.arg1 = stage;
        this.handler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        this.captchaButton.stopCountdown();
        super.onDestroy();
    }
}
