/*
 * Lets the user set a new password for the account passed in through the intent, shown by name,
 * whose number decides how the reset is sent. When OK is pressed, the typed password is checked
 * locally and the network is checked, then a non-cancelable progress dialog is shown and one of
 * two FunSDK reset calls is made. Email numbers use SysChangePwdByEmail and the rest use
 * ResetPwdXM. The SDK answer arrives in OnFunSDKResult, which closes the dialog and either shows
 * the error or shows a success tip and closes the screen three seconds later.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;

import app.util.NetworkUtils;
import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.util.ScreenUtil;

public class ResetUserPsdActivity extends BaseActivity {
    //标题栏
    public XTitleBar titleBar;
    // 确定按钮
    public BtnColorBK resetOkBtn;
    //是否显示密码
    public ButtonCheck psdShowCheck;
    /**
     * Both extras are read once in onSetup. userName is only displayed, while userNumber is the
     * account sent to the reset call and also picks the email or non-email route.
     */
    public String userName;
    public String userNumber;


    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reset_userpsd);

        Intent intent = this.getIntent();
        userName = intent.getStringExtra("user");
        userNumber = intent.getStringExtra("number");

        // Must run after setContentView and after the extras are read, because initViews looks up
        // views and puts userName into the header text.
        initViews();
    }



    public final void initViews() {
        //标题栏
        titleBar = (XTitleBar) findViewById(R.id.reset_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        // Translated label followed directly by the raw user name.
        setTextViewText(R.id.reset_user, FunSDK.TS("forget_username_is") + userName);
        resetOkBtn = (BtnColorBK) findViewById(R.id.reset_ok_btn);
        // The activity itself is the click listener, and the press comes back through
        // onStateChanged with the button id.
        resetOkBtn.setOnClickListener(this);
        //是否显示密码
        psdShowCheck = (ButtonCheck) this.findViewById(R.id.reset_psd_show);
        psdShowCheck.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck button, boolean ischecked) {
                // 设置密码显示图标，文本内容改变
                togglePasswordView(R.id.reset_psd);
                return true;
            }
        });
    }


    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Each SDK answer ends the wait started in onStateChanged, so the progress dialog is
        // dismissed before the result is examined.
        getAppHelper().dismiss();
        if (msg.arg1 < 0) {

            // A negative arg1 is an SDK error. It is shown with the message id and the SDK text,
            // and the screen stays open so the user can retry.
            ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }

        switch (msg.what) {
            
            // Both ids are treated as a completed reset, whichever of the two SDK calls produced
            // it.
            case 5016:// 重置密码
            case 5045:
                setTextViewText(R.id.tip, FunSDK.TS("Reset_S"));
                // The Handler is created on the main thread, so finish runs there 3000 ms after
                // the success tip appears, which leaves time to read it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000L);
                break;
            default:
                break;
        }
        return 0;
    }


    @Override
    public void onStateChanged(int id) {
        switch (id) {
            case R.id.reset_ok_btn:
                if (!checkPasswordInput()) {
                    return;
                }
                getAppHelper().show();

                // Non-cancelable so the dialog cannot be closed while the request is pending;
                // OnFunSDKResult dismisses it when the answer comes.
                getAppHelper().setCancelable(false);

                // 邮箱账号通过邮箱重置，否则通过手机号重置
                if(ScreenUtil.isEmail(userNumber)) {
                    FunSDK.SysChangePwdByEmail(obtainDeviceHandle(), userNumber, getEditTextValue(R.id.reset_psd), 0);
                }else {
                    FunSDK.ResetPwdXM(obtainDeviceHandle(), userNumber, getEditTextValue(R.id.reset_psd), 0);
                }
                break;
            default:
                break;
        }
    }

    //检查密码输入
    public final boolean checkPasswordInput() {
        // Checks stop at the first failure, each with its own toast: an empty password, then the
        // ScreenUtil password rule, then a network type of 0, which is reported as no network.
        String editTextValue = getEditTextValue(R.id.reset_psd);
        if (ScreenUtil.isEmpty(editTextValue)) {
            Toast.makeText(this, FunSDK.TS("password_error2"), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!ScreenUtil.isPasswordValid(getEditTextValue(R.id.reset_psd))) {
            Toast.makeText(this, FunSDK.TS("edit_pwd_error3"), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (NetworkUtils.getNetworkType(this) == 0) {
            Toast.makeText(getApplicationContext(), FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

}
