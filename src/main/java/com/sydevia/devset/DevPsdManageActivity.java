/*
 * Lets the user change a device's admin password: the screen binds three password fields with
 * show/hide toggles and an OK button, and on OK checks that the new password is non-empty and
 * matches the confirmation. It then sends two FunSDK requests: a System.ExUserMap command carrying
 * a scrambled Base64 form of the new password, and a ModifyPassword config carrying MD5 digests of
 * the old and new passwords. Results come back through OnFunSDKResult, which closes the progress
 * dialog and reports failures; on message 5129 it saves the password locally and closes the
 * screen.
 */
package com.sydevia.devset;

import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.sydevia.entity.UserOther;

import app.base.ErrorCodeManager;
import app.util.ScreenUtil;
import app.doorbell.wake.WakeUpBaseActivity;

import java.util.Random;

import org.json.JSONException;

public class DevPsdManageActivity extends WakeUpBaseActivity {
    /**
     * Holds the digests from FunSDK.DevMD5Encrypt of the old and new field text, set by
     * submitPasswordChange just before the ModifyPassword JSON is built.
     */
    public String oldMd5Psd;
    public String newMd5Psd;
    /**
     * Keeps the character array of the latest encodePassword call, which still holds the swapped
     * characters afterwards.
     */
    public char[] chars;
    public XTitleBar titleBar;
    public ButtonCheck showOldPwdButton;
    public ButtonCheck showNewPwdButton;
    public ButtonCheck showSurePwdButton;
    public Button okButton;
    /**
     * Serves as the command name, the Name value and the payload key of the user-map JSON.
     */
    private static final String EX_USER_MAP = "System.ExUserMap";

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // The progress dialog from submitPasswordChange is closed for every result, success or
        // failure, before the result is inspected.
        getAppHelper().dismiss();
        // A negative arg1 marks failure; the error is shown and the screen stays open so the user
        // can try again.
        if (msg.arg1 < 0) {
            Log.i("ExUserMap", "fail in " + EX_USER_MAP);
            ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }
        switch (msg.what) {
            case 5131:
                Log.i("ExUserMap", "success in " + EX_USER_MAP);
                break;
            case 5129:
                // Reads the new-password field again, so the field must still hold the submitted
                // text when this result arrives.
                FunSDK.DevSetLocalPwd(getDeviceName(),"admin",getEditTextValue(R.id.modify_new_pwd));
                Toast.makeText(this, FunSDK.TS("Modify_pwd_success"), Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
        return 0;
    }

    @Override
    public void initViews() {
        setContentView(R.layout.devset_psd);
        bindViews();
    }

    /**
     * Builds one reserved, sharable admin user whose Password is the encodePassword output;
     * UserNum 1 matches the one-element User array.
     */
    public String buildUserConfigJson() {
        String infolStr;
        JSONObject json = new JSONObject();
        JSONObject jsonMap = new JSONObject();
        JSONArray jsonUsers = new JSONArray();
        UserOther admin = new UserOther();
        admin.AuthorityList = "";
        admin.Group = "";
        admin.Memo = "";
        admin.Name = "admin";
        admin.Password = encodePassword(getEditTextValue(R.id.modify_new_pwd));
        admin.Reserved = true;
        admin.Sharable = true;
        jsonUsers.add(admin);
        jsonMap.put("User", jsonUsers);
        jsonMap.put("UserNum", 1);
        json.put("Name", EX_USER_MAP);
        json.put("Ret", 100);
        json.put("SessionID", "0x00000002");
        json.put(EX_USER_MAP, jsonMap);
        infolStr = JSON.toJSONString(json);
        return infolStr;
    }

    public final void bindViews() {
        titleBar = findViewById(R.id.dev_psd_title);
        showOldPwdButton = findViewById(R.id.modify_show_old_pwd_iv);
        showNewPwdButton = findViewById(R.id.modify_show_new_pwd_iv);
        showSurePwdButton = findViewById(R.id.modify_show_sure_pwd_iv);
        okButton = findViewById(R.id.modify_ok_btn);
        // The back arrow closes the screen without sending anything.
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        showOldPwdButton.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean b) {
                // Each eye button toggles only its own field.
                toggleEditPassword(R.id.modify_old_pwd);
                return true;
            }
        });
        showNewPwdButton.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean b) {
                toggleEditPassword(R.id.modify_new_pwd);
                return true;
            }
        });
        showSurePwdButton.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean b) {
                toggleEditPassword(R.id.modify_sure_pwd);
                return true;
            }
        });
        // The activity is its own click listener; onStateChanged reacts only to the OK button id.
        okButton.setOnClickListener(this);
    }

    @Override
    public void onStateChanged(int viewId) {
        if (viewId == R.id.modify_ok_btn) {
            submitPasswordChange();
        }
    }

    public final void submitPasswordChange() {
        // Validation stops at the first failure with a toast: empty new password first, then a
        // mismatch with the confirmation; the old password is not checked here.
        if (ScreenUtil.isEmpty(getEditTextValue(R.id.modify_new_pwd))) {
            Toast.makeText(this, FunSDK.TS("password_error2"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!getEditTextValue(R.id.modify_new_pwd).equals(getEditTextValue(R.id.modify_sure_pwd))) {
            Toast.makeText(this, FunSDK.TS("New_Psd_Same"), Toast.LENGTH_SHORT).show();
            return;
        }
        // 用md5加密密码
        oldMd5Psd = FunSDK.DevMD5Encrypt(getEditTextValue(R.id.modify_old_pwd));
        newMd5Psd = FunSDK.DevMD5Encrypt(getEditTextValue(R.id.modify_new_pwd));
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("EncryptType", "MD5");
            json.put("NewPassWord", newMd5Psd);
            json.put("PassWord", oldMd5Psd);
            json.put("SessionID", "0x6E472E78");
            json.put("UserName", "admin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getAppHelper().show();
        // Being non-cancelable, the dialog stays up until OnFunSDKResult dismisses it.
        getAppHelper().setCancelable(false);
        // The user-map command goes out before the ModifyPassword config; both use a 5000 ms
        // timeout.
        FunSDK.DevCmdGeneral(this.obtainDeviceHandle(), getDeviceName(), 1040, EX_USER_MAP, -1, 5 * 1000, buildUserConfigJson().getBytes(), -1, 0);
        //这里修改设备密码，并且把旧密码与新密码作为参数
        FunSDK.DevSetConfigByJson(this.obtainDeviceHandle(), getDeviceName(), "ModifyPassword", json.toString(), -1, 5 * 1000, 0);
    }

    // Base64编码后随机交换两个不同的字符，并在前面加上这两个位置(各两位)
    public final String encodePassword(String newMd5Psd) {
        int length = newMd5Psd.length();
        StringBuffer sBuffer = new StringBuffer();
        // Empty input returns null; submitPasswordChange rejects an empty new password before
        // buildUserConfigJson reaches this.
        if (length == 0) {
            return null;
        }
        String base64Str = new String(Base64.encodeToString(newMd5Psd.getBytes(), Base64.DEFAULT));
        // Base64.DEFAULT ends its output with a newline, which this drops; "abc" encodes to
        // "YWJj\n" and becomes "YWJj".
        base64Str = base64Str.substring(0, base64Str.length() - 1);
        chars = base64Str.toCharArray();
        if (chars.length > 0) {
            char temp1 = 'a';
            char temp2 = 'a';
            int a = 0, b = 1;
            // Distinct indices are redrawn until the characters at them differ, so the swap always
            // changes the string.
            while (temp1 == temp2) {
                a = new Random().nextInt(chars.length);
                b = new Random().nextInt(chars.length);
                while (b == a) {
                    b = new Random().nextInt(chars.length);
                }
                temp1 = chars[a];
                temp2 = chars[b];

            }
            chars[a] = temp2;
            chars[b] = temp1;
            // Both indices are written as two-digit numbers; swapping positions 0 and 2 of "YWJj"
            // gives "JWYj" with prefix "0002", so the result is "0002JWYj".
            String aNum = String.format("%02d", a);
            String bNum = String.format("%02d", b);
            sBuffer.append(aNum).append(bNum).append(chars);
            return sBuffer.toString();
        }
        return null;
    }

    @Override
    public void onWakeSuccess(boolean success) {
    }
}
