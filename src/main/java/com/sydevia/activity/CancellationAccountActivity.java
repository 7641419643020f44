/*
 * Confirms deletion of the current account with a verification code. initData reads code_info from
 * the launching intent, registers the activity as an SDK user so replies reach OnFunSDKResult, and
 * shows where the code was sent. The OK button checks that the code view is not empty, asks for
 * confirmation, and then calls SysCancellationAccount with the registered user id. onDestroy
 * unregisters that id. On success, a confirm dialog clears the stored login data and posts
 * MessageEvent(3) on the EventBus.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.util.SharedPrefs;
import app.core.AppContext;
import alarm.dialog.DialogUtils;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.sydevia.data.MessageEvent;
import com.sydevia.widget.PasswordView;

import org.greenrobot.eventbus.EventBus;

public class CancellationAccountActivity extends BaseActivity implements IFunSDKResult {
    public String codeInfo;
    public BtnColorBK okButton;
    public PasswordView codeView;
    public TextView promptText;
    public int userId;
    public XTitleBar titleBar;

    @Override
    public void onStateChanged(int resId) {
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent ex) {
        // The progress indicator shown before the cancellation call is hidden for every reply.
        // Replies other than 5075 are otherwise ignored.
        AppContext.hideProgress();
        if (message.what == 5075) {
            if (message.arg1 >= 0) {
                DialogUtils.showConfirmDefault(this, FunSDK.TS("Cancel_Account_Success"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored login data is cleared only when the user confirms the success
                        // dialog, and the EventBus event is posted after that.
                        SharedPrefs.getInstance(CancellationAccountActivity.this).putString("user_username", "");
                        SharedPrefs.getInstance(CancellationAccountActivity.this).putBoolean("user_password", false);
                        EventBus.getDefault().post(new MessageEvent(3));
                    }
                });
            } else {
                ErrorCodeManager.getInstance().showError(message.what, message.arg1, ex.str, false);
            }
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        FunSDK.UnRegUser(this.userId);
        super.onDestroy();
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cancellation_account);
        initViews();
        initData();
    }

    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            this.codeInfo = intent.getStringExtra("code_info");
        } else {
            finish();
        }
        // The id returned here is needed by SysCancellationAccount and by UnRegUser in onDestroy.
        this.userId = FunSDK.RegUser(this);
        String str = this.codeInfo;
        // An '@' in the target selects the email prompt. Anything else, null included, gets the
        // mobile prompt with the value appended as is, so a null value shows as the text "null".
        if (str != null && str.contains("@")) {
            this.promptText.setText(FunSDK.TS("Code_Send_To_Email") + this.codeInfo);
            return;
        }
        this.promptText.setText(FunSDK.TS("Code_Send_To_Mobile_No") + this.codeInfo);
    }

    public final void initViews() {
        this.titleBar = (XTitleBar) findViewById(R.id.cancel_account_title);
        this.titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                CancellationAccountActivity.this.finish();
            }
        });
        this.okButton = (BtnColorBK) findViewById(R.id.cancellation_ok_btn);
        this.codeView = (PasswordView) findViewById(R.id.code_view);
        this.promptText = (TextView) findViewById(R.id.input_code_prompt);
        this.okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancellation_ok_btn) {
            // The code is captured in a final local, so the confirm listener sends the value that
            // was entered at the time of this click.
            final String password = this.codeView.getPassword();
            if (StringUtils.isStringNULL(password)) {
                Toast.makeText(this, FunSDK.TS("input_code"), 0).show();
            } else {
                DialogUtils.showConfirmDefault(this, FunSDK.TS("If_Cancel_Account_Than_Delete_All_Devices"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        // The progress indicator shown here is hidden again in OnFunSDKResult when
                        // the reply arrives.
                        AppContext.showProgress();
                        FunSDK.SysCancellationAccount(CancellationAccountActivity.this.userId, password, 0);
                    }
                });
            }
        }
    }
}
