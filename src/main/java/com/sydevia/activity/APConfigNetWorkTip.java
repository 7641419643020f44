/*
 * Shows a tip screen before AP-mode network setup, with an underlined link that opens a
 * reset-device confirm dialog and a next-step button. Pressing next asks for the fine location
 * permission. Once it is granted, API 33 and above then asks for the nearby Wi-Fi devices
 * permission, and only after that grant does checkWifiAndProceed run. onPermissionGranted chains
 * these requests by the name of the granted permission. The check opens SwitchNetWorkActivity when
 * Wi-Fi is connected; otherwise it shows a dialog that leads to the system Wi-Fi settings.
 */
package com.sydevia.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;

import app.base.PermissionActivity;
import alarm.dialog.DialogUtils;
import alarm.dialog.WifiChooseDialog;
import com.tbruyelle.rxpermissions2.Permission;
import app.util.ParseUtils;

/**
 * Prepare for AP Mode Network
 */
public class APConfigNetWorkTip extends PermissionActivity {

	public XTitleBar titleBar;
	public TextView tipTextView;
	public BtnColorBK nextStepButton;
	
	@Override
	public void onSetup(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, because Android throws if a
		// window feature is requested after content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_apconfig_network_tip);
		
		initViews();
	}
	
	public final void initViews() {
		titleBar = (XTitleBar)findViewById(R.id.remind_title);
		tipTextView = (TextView)findViewById(R.id.remind_tv_3);
		// setFlags replaces the paint's whole flag set with the underline flag alone, rather than
		// adding that flag to the existing ones.
		tipTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		nextStepButton = (BtnColorBK)findViewById(R.id.remind_btn_nextstep);
		
		getLayoutInflater().inflate(R.layout.dlg_connect_trouble, null);
		// The activity itself is the click listener, and the clicked view ids are handled in
		// onStateChanged.
		tipTextView.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
		titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
			@Override
			public void onClick2() {
				APConfigNetWorkTip.this.finish();				
			}
		});
	}
	
	@Override
	public void onStateChanged(int id) {
		switch(id){
		case R.id.remind_tv_3:
			DialogUtils.showConfirm(APConfigNetWorkTip.this, FunSDK.TS("Reset_Device_tip"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {}
			}, true);
			break;
		case R.id.remind_btn_nextstep:
			// Only fine location is requested here. The nearby Wi-Fi permission is requested later
			// from onPermissionGranted, so the two prompts appear one after another.
			checkPermissions(FunSDK.TS("No_Permission_ACCESS_FINE_LOCATION"), new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
			break;
			}		
	}
	
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {		
		return 0;
	}

    //------------------------------------ requestPermission ----------------------------------------
    @Override
    public void onPermissionGranted(Permission result) {
        if(result.name.equals(Manifest.permission.ACCESS_FINE_LOCATION)){
            //ACCESS_FINE_LOCATION 권한이 요청되고 권한이 부여되었을때
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                checkPermissions(FunSDK.TS("TR_No_Permission_ACCESS_NEARBY_WIFI_DEVICES"), new String[]{"android.permission.NEARBY_WIFI_DEVICES"});
            } else {
                checkWifiAndProceed();
            }
        }
        else if(result.name.equals("android.permission.NEARBY_WIFI_DEVICES") ){
            checkWifiAndProceed();
        }
    }

    @Override
    public void onPermissionResult(boolean granted, Permission result) {
    }

    @Override
    public void onResult(Permission result) {

    }

    /**
     * Reads the current SSID through ParseUtils and uses it twice: to decide whether Wi-Fi is
     * connected and to prefill the choose dialog.
     */
    public final void checkWifiAndProceed(){
        ParseUtils util = ParseUtils.getInstance(APConfigNetWorkTip.this);
        boolean connected = ParseUtils.isWifiConnected(util.getSSID());
        if (connected) {
            Intent SwitchNetWorkIntent = new Intent(APConfigNetWorkTip.this,
                    SwitchNetWorkActivity.class);
            // The "fromActivity" extra carries this class's simple name to the next screen.
            SwitchNetWorkIntent.putExtra("fromActivity",
                    APConfigNetWorkTip.class.getSimpleName());
            startActivity(SwitchNetWorkIntent);
        }else {
            final WifiChooseDialog wifiDialog = new WifiChooseDialog(this ,APConfigNetWorkTip.this, util.getSSID());
            wifiDialog.setWifiSetListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This action string equals the system Wi-Fi settings action. The dialog is
                    // dismissed after launching settings, so on return the user must press next
                    // again to recheck the connection.
                    Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                    startActivity(intent);
                    wifiDialog.dismissDialog();
                }
            });
            wifiDialog.show();
        }
    }
    //------------------------------------ requestPermission ---------------------------------------

}
