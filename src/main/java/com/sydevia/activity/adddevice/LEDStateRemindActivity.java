/*
 * Asks which state the device's LED is in and sends the user on. Steady on goes to
 * VoiceRemindActivity. Flashing goes to RouteSettingActivity after location permission, plus
 * nearby Wi-Fi permission on API 33 and up. Off shows a help dialog. The title bar's left button
 * closes the screen.
 */
package com.sydevia.activity.adddevice;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.XTitleBar;
import com.sydevia.activity.RouteSettingActivity;

import app.base.PermissionActivity;
import app.util.DialogUtil;
import com.tbruyelle.rxpermissions2.Permission;

public class LEDStateRemindActivity extends PermissionActivity {

    public XTitleBar titleBar;

    public final void openRouteSettings() {
        Intent it = new Intent();
        it.setClass(this, RouteSettingActivity.class);
        startActivity(it);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    public final void initViews() {
        titleBar = (XTitleBar) findViewById(R.id.barLedStateTitle);
        titleBar.setLeftClick(() -> finish());
        // All three buttons use this activity as listener, so their taps reach onClick below,
        // which switches on the view id.
        findViewById(R.id.btnLEDFlashing).setOnClickListener(this);
        findViewById(R.id.btnLEDOn).setOnClickListener(this);
        findViewById(R.id.btnLEDOff).setOnClickListener(this);
    }

    @Override
    public void onSetup(Bundle b) {
        setContentView(R.layout.activity_led_state_remind);
        initViews();
    }

    @Override
    public void onResult(Permission result) {

    }

    @Override
    public void onPermissionGranted(Permission permissionRequestResult) {
        // The location grant asks for nearby Wi-Fi on API 33 and up, and that grant opens route
        // settings. Below API 33, route settings open directly.
        if (permissionRequestResult.name.equals("android.permission.ACCESS_FINE_LOCATION")) {
            if (Build.VERSION.SDK_INT >= 33) {
                checkPermissions(FunSDK.TS("TR_No_Permission_ACCESS_NEARBY_WIFI_DEVICES"), new String[]{"android.permission.NEARBY_WIFI_DEVICES"});
            } else {
                openRouteSettings();
            }
        } else if (permissionRequestResult.name.equals("android.permission.NEARBY_WIFI_DEVICES")) {
            openRouteSettings();
        }
    }

    @Override
    public void onPermissionResult(boolean b, Permission permissionRequestResult) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnLEDOn:
                startActivity(new Intent(LEDStateRemindActivity.this, VoiceRemindActivity.class));
                break;
            case R.id.btnLEDFlashing:
                checkPermissions(FunSDK.TS("No_Permission_ACCESS_FINE_LOCATION"), new String[]{"android.permission.ACCESS_FINE_LOCATION"});
                break;
            case R.id.btnLEDOff:
                // Shows the device-problem title, two tip texts and an OK button.
                DialogUtil.showDialog(LEDStateRemindActivity.this, FunSDK.TS("title_dev_problem"), FunSDK.TS("tip_dev_problem_1"),
                        FunSDK.TS("tip_dev_problem_2"), FunSDK.TS("remind_ok"),0.9, 0.6);
                break;
            default:break;
        }
    }

    @Override
    public void onStateChanged(int arg0) {

    }

}
