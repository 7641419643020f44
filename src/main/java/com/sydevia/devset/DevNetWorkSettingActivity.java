package com.sydevia.devset;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.sydevia.activity.adddevice.QuickConfigResultActivity;

import app.base.BaseActivity;
import app.util.ParseUtils;
import app.util.SharedPrefs;

/**
 * Moves the device onto the Wi-Fi the phone is on: takes its password and hands over to the quick
 * configuration, which reports back with RESULT_OK once the device has joined.
 */
public class DevNetWorkSettingActivity extends BaseActivity {
    public ParseUtils wifiHelper;
    public String ssid;
    public EditText passwordEdit;

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_route_set);
        XTitleBar titleBar = findViewById(R.id.route_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        wifiHelper = ParseUtils.getInstance(this);
        ssid = wifiHelper.getSSID();
        ((TextView) findViewById(R.id.wifi)).setText(ssid);
        passwordEdit = findViewById(R.id.wifi_psd);
        // Same key as the router setting page keeps it under.
        passwordEdit.setText(SharedPrefs.getInstance(this).getString("wifi_pwd_" + ssid, ""));
        findViewById(R.id.wifi_drop).setVisibility(View.GONE);
        findViewById(R.id.connect_que).setVisibility(View.GONE);
        ((ButtonCheck) findViewById(R.id.psd_show)).setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean isChecked) {
                togglePasswordView(R.id.wifi_psd);
                return true;
            }
        });
        findViewById(R.id.btn_route_set).setOnClickListener(this);
    }

    @Override
    public void onStateChanged(int id) {
        if (id != R.id.btn_route_set) {
            return;
        }
        ScanResult scanResult = TextUtils.isEmpty(ssid) ? null : wifiHelper.getScanResult(ssid);
        if (scanResult == null) {
            Toast.makeText(this, FunSDK.TS("Network_Error"), Toast.LENGTH_SHORT).show();
            return;
        }
        // The device cannot join a 5 GHz network.
        if (scanResult.frequency > 4900 && scanResult.frequency < 5900) {
            Toast.makeText(this, FunSDK.TS("Frequency_support"), Toast.LENGTH_LONG).show();
            return;
        }
        String password = passwordEdit.getText().toString();
        SharedPrefs.getInstance(this).putString("wifi_pwd_" + ssid, password);
        Intent intent = new Intent(this, QuickConfigResultActivity.class);
        intent.putExtra("WifiName", ssid);
        intent.putExtra("wifiResult", scanResult);
        intent.putExtra("wifiDhcp", wifiHelper.getDhcpInfo());
        intent.putExtra("password", password);
        intent.putExtra("AP_CONFIG_NETWORK_MODE", true);
        intent.putExtra("linkDeviceByAP", false);
        intent.putExtra("fromActivity", DevNetWorkSettingActivity.class.getSimpleName());
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
