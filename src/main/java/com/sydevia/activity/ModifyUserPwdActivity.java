/*
 * Lets a user change their account password. onSetup inflates the layout, prefills the username
 * field, and wires the title bar, three show-password toggles and the OK button; onStateChanged
 * maps the OK id to submitModifyPwd. submitModifyPwd sends FunSDK.SysEditPwdXM only after
 * checkInput passes, then shows a non-cancelable progress dialog. The SDK reply lands in
 * OnFunSDKResult, which reports negative results. On result 5013 it saves the new password and
 * closes the screen; on 5039 it resends the same request from the current field values.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.core.AppContext;
import app.device.AppDataManager;
import app.util.SharedPrefs;
import app.util.NetworkUtils;
import app.core.util.InputValidator;

/**
 * 修改用户密码
 */
public class ModifyUserPwdActivity extends BaseActivity {

    public XTitleBar titleBar;
    public ButtonCheck showOldPwdButton;
    public ButtonCheck showNewPwdButton;
    public ButtonCheck showSurePwdButton;
    public BtnColorBK okButton;

    @Override
    public int OnFunSDKResult(Message message, MsgContent ex) {
        // Runs before any branching, so every SDK reply to this screen, success or failure,
        // dismisses the progress indicator.
        AppContext.dismissProgress();
        if (message.arg1 < 0) {
            // A negative arg1 is the SDK's error code; it is passed with message.what and the SDK
            // text to ErrorCodeManager, and the screen stays open for another try.
            ErrorCodeManager.getInstance().showError(message.what, message.arg1, ex.str, false);
        } else {
            // 修改成功，保存新密码
            if (message.what == 5013) {
                // Stores the plain text of the new-password field under the user_password key,
                // then shows a long toast and finishes the activity.
                SharedPrefs.getInstance(this).putString("user_password", getEditTextValue(R.id.modify_new_pwd));
                Toast.makeText(this, FunSDK.TS("Modify_pwd_success"), Toast.LENGTH_LONG).show();
                finish();
            }
            // 再次提交修改密码
            if (message.what == 5039) {
                // Resends the edit with the same arguments as submitModifyPwd, re-reading all
                // three fields now; checkInput is not run again.
                FunSDK.SysEditPwdXM(obtainDeviceHandle(), getEditTextValue(R.id.modify_username), getEditTextValue(R.id.modify_old_pwd), getEditTextValue(R.id.modify_new_pwd), 0);
            }
        }
        return 0;
    }

    public void loadSavedUsername() {
        // The value put into the username field comes from AppDataManager.getPassword(); when
        // StringUtils.isStringNULL reports it empty, the field keeps its layout default.
        String username = AppDataManager.getInstance().getPassword();
        if (!StringUtils.isStringNULL(username)) {
            setEditTextValue(R.id.modify_username, username);
        }
    }

    public void initViews() {
        titleBar = (XTitleBar) findViewById(R.id.title_layout);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        showOldPwdButton = (ButtonCheck) findViewById(R.id.modify_show_old_pwd_iv);
        showOldPwdButton.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean isChecked) {
                togglePasswordView(R.id.modify_old_pwd);
                return true;
            }
        });
        showNewPwdButton = (ButtonCheck) findViewById(R.id.modify_show_new_pwd_iv);
        showNewPwdButton.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean isChecked) {
                togglePasswordView(R.id.modify_new_pwd);
                return true;
            }
        });
        showSurePwdButton = (ButtonCheck) findViewById(R.id.modify_show_sure_pwd_iv);
        showSurePwdButton.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean isChecked) {
                togglePasswordView(R.id.modify_sure_pwd);
                return true;
            }
        });
        okButton = (BtnColorBK) findViewById(R.id.modify_ok_btn);
        // The activity itself is the click listener; this button's id is handled in
        // onStateChanged.
        okButton.setOnClickListener(this);
    }

    /**
     * 检查密码是否符合规则
     */
    public final boolean checkInput() {
        // Checks run in a fixed order and stop at the first failure, which shows a short toast and
        // returns false. The network check comes last, so input errors are reported even while
        // offline.
        if (StringUtils.isStringNULL(getEditTextValue(R.id.modify_username))) {
            Toast.makeText(this, FunSDK.TS("noempty_username"), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StringUtils.isStringNULL(getEditTextValue(R.id.modify_old_pwd))) {
            Toast.makeText(this, FunSDK.TS("password_error2"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (StringUtils.isStringNULL(getEditTextValue(R.id.modify_new_pwd))) {
            Toast.makeText(this, FunSDK.TS("password_error2"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!InputValidator.isValidPassword(getEditTextValue(R.id.modify_new_pwd))) {
            Toast.makeText(this, FunSDK.TS("edit_pwd_error3"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (StringUtils.contrast(getEditTextValue(R.id.modify_username), getEditTextValue(R.id.modify_new_pwd))) {
            Toast.makeText(this, FunSDK.TS("edit_pwd_error7"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!StringUtils.contrast(getEditTextValue(R.id.modify_new_pwd), getEditTextValue(R.id.modify_sure_pwd))) {
            Toast.makeText(this, FunSDK.TS("register_pass_notsame"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (NetworkUtils.getNetworkType(this) == 0) {
            Toast.makeText(this.getApplicationContext(), FunSDK.TS("net_disabled"), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 提交修改密码
     */
    public final void submitModifyPwd() {
        if (!checkInput()) {
            return;
        }
        FunSDK.SysEditPwdXM(obtainDeviceHandle(), getEditTextValue(R.id.modify_username), getEditTextValue(R.id.modify_old_pwd), getEditTextValue(R.id.modify_new_pwd), 0);
        // The progress dialog is made non-cancelable, so the user cannot dismiss it while the
        // request is pending.
        getAppHelper().show();
        getAppHelper().setCancelable(false);

    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        // The layout must be set before loadSavedUsername and initViews look up views in it.
        setContentView(R.layout.activity_modify_user_password);
        loadSavedUsername();
        initViews();
    }

    @Override
    public void onStateChanged(int viewId) {
        switch (viewId) {
            case R.id.modify_show_old_pwd_iv:
                // For each show-password id, the button's selected state is set to whatever
                // toggleEditPassword returns for the matching field.
                if (toggleEditPassword(R.id.modify_old_pwd)) {
                    ((ButtonCheck) findViewById(R.id.modify_show_old_pwd_iv)).setSelected(true);
                } else {
                    ((ButtonCheck) findViewById(R.id.modify_show_old_pwd_iv)).setSelected(false);
                }
                break;
            case R.id.modify_show_new_pwd_iv:
                if (toggleEditPassword(R.id.modify_new_pwd)) {
                    ((ButtonCheck) findViewById(R.id.modify_show_new_pwd_iv)).setSelected(true);
                } else {
                    ((ButtonCheck) findViewById(R.id.modify_show_new_pwd_iv)).setSelected(false);
                }
                break;
            case R.id.modify_show_sure_pwd_iv:
                if (toggleEditPassword(R.id.modify_sure_pwd)) {
                    ((ButtonCheck) findViewById(R.id.modify_show_sure_pwd_iv)).setSelected(true);
                } else {
                    ((ButtonCheck) findViewById(R.id.modify_show_sure_pwd_iv)).setSelected(false);
                }
                break;
            case R.id.modify_ok_btn:
                submitModifyPwd();
                break;
        }
    }
}
