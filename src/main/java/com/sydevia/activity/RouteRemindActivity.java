/*
 * Shows the router reminder screen that leads into Wi-Fi setup, with a help link, a next-step
 * button and a troubleshooting dialog view whose texts are filled in at setup. The help link opens
 * a confirm dialog with the reset-device tip. The next-step button starts a chain of runtime
 * permission requests. When location is granted, API 33 and above also ask for nearby Wi-Fi
 * devices and open RouteSettingActivity only after that second grant, while older versions open it
 * right away. onSetup must call initViews before initTroubleTexts, because the latter writes into
 * views the former looks up.
 */
package com.sydevia.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;

import alarm.dialog.DialogUtils;
import app.base.PermissionActivity;

public class RouteRemindActivity extends PermissionActivity {
    //标题栏
    public XTitleBar titleBar;
    //查看帮助的链接
    public TextView helpLink;
    //下一步按钮
    public BtnColorBK nextStepBtn;
    //连接WiFi故障排查弹框
    public View troubleDialogView;
    /**
     * Lives in the inflated troubleDialogView, not in the activity layout, so it is looked up on
     * that view.
     */
    public BtnColorBK troubleOkBtn;
    //连接wifi故障排查bar_title
    public TextView troubleTitle;
    //连接wifi故障排查tip1
    public TextView troubleTip1;
    //连接wifi故障排查tip2
    public TextView troubleTip2;
    //连接wifi故障排查tip3
    public TextView troubleTip3;

    @Override
    public void onSetup(Bundle savedInstanceState) {
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_route_remind);
        initViews();
        // Relies on initViews having already found the trouble views; calling it first would
        // dereference null fields.
        initTroubleTexts();
    }

    public final void initTroubleTexts() {
        //连接WiFi故障排查文本
        troubleTitle.setText(FunSDK.TS("remind_trouble_title"));
        troubleTip1.setText(FunSDK.TS("remind_trouble_1"));
        troubleTip2.setText(FunSDK.TS("remind_trouble_2"));
        troubleTip3.setText(FunSDK.TS("remind_trouble_3"));
        troubleOkBtn.setText(FunSDK.TS("remind_ok"));
    }

    public final void initViews() {
        //标题栏
        titleBar = (XTitleBar) findViewById(R.id.remind_title);
        TextView tipView1 = (TextView) findViewById(R.id.remind_tv_1);
        TextView tipView2 = (TextView) findViewById(R.id.remind_tv_2);
        //查看帮助的链接，加下划线
        helpLink = (TextView) findViewById(R.id.remind_tv_3);
        // setFlags replaces the whole paint flag set with the underline flag alone, so the link
        // text is drawn underlined.
        helpLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //下一步按钮
        nextStepBtn = (BtnColorBK) findViewById(R.id.remind_btn_nextstep);
        //连接WiFi故障排查弹框
        troubleDialogView = getLayoutInflater().inflate(R.layout.dlg_connect_trouble, null);
        troubleOkBtn = (BtnColorBK) troubleDialogView.findViewById(R.id.trouble_btn);
        ImageView troubleCloseView = (ImageView) troubleDialogView.findViewById(R.id.trouble_close);
        //连接wifi故障排查tip1
        troubleTip1 = (TextView) troubleDialogView.findViewById(R.id.trouble_tv_1);
        //连接wifi故障排查tip2
        troubleTip2 = (TextView) troubleDialogView.findViewById(R.id.trouble_tv_2);
        //连接wifi故障排查tip3
        troubleTip3 = (TextView) troubleDialogView.findViewById(R.id.trouble_tv_3);
        //连接wifi故障排查bar_title
        troubleTitle = (TextView) troubleDialogView.findViewById(R.id.trouble_title);
        //设置监听
        helpLink.setOnClickListener(this);
        nextStepBtn.setOnClickListener(this);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // This screen makes no FunSDK request beyond text lookups, so results are simply
        // acknowledged with 0.
        return 0;
    }

    @Override
    public void onResult(com.tbruyelle.rxpermissions2.Permission requestResult) {
    }

    @Override
    public void onPermissionGranted(com.tbruyelle.rxpermissions2.Permission requestResult) {

        // Permissions are requested one at a time, and the name of the granted one decides the
        // next step.
        if (requestResult.name.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {

            // From API 33, Wi-Fi scanning also needs NEARBY_WIFI_DEVICES, so the route screen is
            // opened only when that grant reaches the branch below.
            if (Build.VERSION.SDK_INT >= 33) {
                checkPermissions(FunSDK.TS("TR_No_Permission_ACCESS_NEARBY_WIFI_DEVICES"), new String[]{Manifest.permission.NEARBY_WIFI_DEVICES});
            } else {
                //进入路由器Wi-Fi配置界面
                Intent intent = new Intent();
                intent.setClass(RouteRemindActivity.this, RouteSettingActivity.class);
                startActivity(intent);
            }

        } else if (requestResult.name.equals(Manifest.permission.NEARBY_WIFI_DEVICES))  {

            //进入路由器Wi-Fi配置界面
            Intent intent = new Intent();
            intent.setClass(RouteRemindActivity.this, RouteSettingActivity.class);
            startActivity(intent);

        }

    }

    @Override
    public void onPermissionResult(boolean isGranded, com.tbruyelle.rxpermissions2.Permission requestResult) {

    }

    //点击事件
    @Override
    public void onStateChanged(int id) {
        switch (id) {
            case R.id.remind_tv_3:
                // Shows the reset-device tip; the click callback passed in does nothing.
                DialogUtils.showConfirm(this, FunSDK.TS("Reset_Device_tip"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }, true);
                break;
            case R.id.remind_btn_nextstep:
                // Starts the permission chain that continues in onPermissionGranted.
                checkPermissions(FunSDK.TS("No_Permission_ACCESS_FINE_LOCATION"), new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                break;
            default:
                break;
        }
    }


}
