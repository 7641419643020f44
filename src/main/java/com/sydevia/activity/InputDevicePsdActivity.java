/*
 * Asks for a device's login password and checks it by requesting the device's SystemInfo config
 * through FunSDK. The device serial comes from AppDataManager's netConfig. It is shown on the page
 * and passed to both SDK calls in onStateChanged. The reply arrives in OnFunSDKResult. On success
 * the device time is set and SetDevNameActivity opens. On failure the error is shown and the user
 * can try again. Back, from the title bar or the hardware key, opens MainActivity and asks the
 * application to finish the other activities.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import app.core.AppContext;
import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.util.ByteUtils;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.main.MyApplication;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.UserPassEditText;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;

/**
 * 输入设备登录密码
 */
public class InputDevicePsdActivity extends BaseActivity {
    public BtnColorBK okButton;
    public XTitleBar titleBar;
    public ButtonCheck showPasswordCheck;
    public UserPassEditText passwordInput;
    public String password;

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_input_device_password);
        bindViews();
        setupTitleBar();
    }

    public final void setupTitleBar() {
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                // Opens MainActivity, then calls finishOtherActivities with MainActivity's simple
                // name, so leaving this page does not step back through the earlier screens.
                startActivity2(MainActivity.class);
                MyApplication.getInstance().finishOtherActivities(MainActivity.class.getSimpleName());
            }
        });

        showPasswordCheck.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck p1, boolean p2) {
                // Switches the password field between hidden and shown text each time the check
                // button is clicked.
                togglePasswordView(R.id.input_dev_psd);
                return true;
            }
        });
    }

    public final void bindViews() {
        titleBar = (XTitleBar) findViewById(R.id.input_password_title);
        passwordInput = (UserPassEditText) findViewById(R.id.input_dev_psd);
        showPasswordCheck = (ButtonCheck) findViewById(R.id.show_input_psd);

        okButton = (BtnColorBK) findViewById(R.id.input_devive_psd_ok);
        // The OK button's id is the one onStateChanged acts on.
        okButton.setOnClickListener(this);
        TextView snText = (TextView) findViewById(R.id.show_sn);
        // AppDataManager's netConfig must be set before this page opens, because its serial is
        // read here.
        snText.setText("ID: " + ByteUtils.toText(AppDataManager.getInstance().netConfig.st_14_sSn));

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Only message id 5128 is handled. The loading indicator shown in onStateChanged is hidden
        // first, on both success and failure.
        if (msg.what == 5128) {
            AppContext.hideLoading();
            if (msg.arg1 >= 0) {
                // A non-negative arg1 counts as a correct password. The device clock is set
                // through the device handle, and the naming page opens.
                setDeviceTime(obtainDeviceHandle(), getDeviceName());
                startActivity2(SetDevNameActivity.class);
            } else {
                ErrorCodeManager.getInstance().showError(msg.what,msg.arg1,msgContent.str,false);
            }
        }
        return 0;
    }

    @Override
    public void onStateChanged(int id) {
        if (id == R.id.input_devive_psd_ok) {
            // The password is taken as typed, with no empty check. It is set as the local password
            // for user "admin" under the serial before the config request is sent. The request
            // result reaches OnFunSDKResult.
            password = passwordInput.getText().toString();
            AppContext.showLoading();
            FunSDK.DevSetLocalPwd(ByteUtils.toText(
                            AppDataManager.getInstance().netConfig.st_14_sSn), "admin", password);
            FunSDK.DevGetConfigByJson(obtainDeviceHandle(),
                   ByteUtils.toText(AppDataManager.getInstance().netConfig.st_14_sSn),
                    "SystemInfo", 1024, -1, 5000, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back does the same as the title back button. Only the back key is consumed
        // here; other keys go to the default handling.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            // The same action as the title bar's back button.
            startActivity2(MainActivity.class);
            MyApplication.getInstance().finishOtherActivities(MainActivity.class.getSimpleName());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
