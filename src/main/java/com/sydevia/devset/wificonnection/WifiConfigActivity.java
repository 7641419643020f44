/*
 * Collects the Wi-Fi password for an SSID passed in by the caller and hands the SSID, password and
 * device serial to WifiConfigResultActivity. The password field is prefilled from SharedPrefs
 * under the key "wifi_pwd_" plus the SSID. A tap on the config button first requests location
 * permission, and on Android 13 and later also nearby Wi-Fi devices permission; only after those
 * grants does saveAndConnect run. saveAndConnect refuses networks in the 5 GHz range, saves the
 * typed password under the same key, launches the result screen and closes this one.
 */
package com.sydevia.devset.wificonnection;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;

import app.base.PermissionActivity;
import app.util.SharedPrefs;
import app.util.ParseUtils;
import com.tbruyelle.rxpermissions2.Permission;

public class WifiConfigActivity extends PermissionActivity {
    @BindView(R.id.route_title)
    public XTitleBar mTitle;
    @BindView(R.id.wifi)
    public TextView mTxtWifi;
    @BindView(R.id.wifi_psd)
    public EditText mEtWifiPsd;
    @BindView(R.id.psd_show)
    public ButtonCheck mBcPsdShow;
    @BindView(R.id.btn_route_set)
    public BtnColorBK mBtnWifiConfig;
    @BindView(R.id.connect_que)
    public TextView mConnectQue;
    @BindView(R.id.wifi_drop)
    public ImageView mImgWifiDrop;

    /**
     * Set from the intent in initData; wifiPassword first holds the stored value and is replaced
     * by the field's text in saveAndConnect.
     */
    public String wifiSsid;
    public String wifiPassword;
    public String sn;
    
    /**
     * The extra keys "WIFI_SSID" and "current_sn" must match the ones read back in initData.
     */
    public static void launch(Activity activity, String ssid, String sn){
        Intent intent = new Intent(activity, WifiConfigActivity.class);
        intent.putExtra("WIFI_SSID", ssid);
        intent.putExtra("current_sn", sn);
        activity.startActivity(intent);
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_route_set);
        ButterKnife.bind(this);
        initData();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    public final void initData() {
        wifiSsid = getIntent().getStringExtra("WIFI_SSID");
        sn = getIntent().getStringExtra("current_sn");
        // An empty string is shown when nothing was saved; saveAndConnect writes the same key, so
        // the next visit for this SSID is prefilled.
        wifiPassword = SharedPrefs.getInstance(this).getString("wifi_pwd_" + wifiSsid, "");
        mTitle.setTitleText(FunSDK.TS("device_search_config"));
        mTxtWifi.setText(wifiSsid);
        mEtWifiPsd.setText(wifiPassword);
        mConnectQue.setVisibility(View.GONE);
        mImgWifiDrop.setVisibility(View.GONE);
        // onStateChanged compares its argument with this button's id to start the permission
        // chain.
        mBtnWifiConfig.setOnClickListener(this);

        mBcPsdShow.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck view, boolean checkState) {
                togglePasswordView(R.id.wifi_psd);
                return true;
            }
        });

        mTitle.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
    }

    public final void saveAndConnect() {
        // -1 stays when no scan result matches the SSID on older systems; it lies outside the 5
        // GHz range below, so the save goes ahead.
        int freq = -1;
        // From API 21 the frequency comes from the current connection's WifiInfo; below that it
        // comes from the scan result for wifiSsid.
        if (Build.VERSION.SDK_INT >= 21) {
            ParseUtils parseUtils = ParseUtils.getInstance(this);
            WifiInfo info = parseUtils.getWifiInfo();
            freq = info.getFrequency();
        } else {
            ScanResult scanResult = ParseUtils.getInstance(this).getScanResult(wifiSsid);
            if (scanResult != null) {
                freq = scanResult.frequency;//代表wifi的频段（2.4G为2400多 5G为5800多）
            }
        }
        // For example, 5180 MHz shows the toast and returns before anything is saved, while 2437
        // MHz passes.
        if (freq > 4900 && freq < 5900) {
            Toast.makeText(this, FunSDK.TS("Frequency_support"), Toast.LENGTH_SHORT).show();
            return;
        }
        //先保存SSID的密码
        wifiPassword = mEtWifiPsd.getText().toString();
        SharedPrefs.getInstance(this).putString("wifi_pwd_" + wifiSsid, wifiPassword);
        // The password is saved before the launch, so it is kept even though the result screen may
        // fail.
        WifiConfigResultActivity.launch(this, sn, wifiSsid, wifiPassword);
        // Finishing removes this screen, so leaving the result screen does not come back here.
        finish();
    }

    @Override
    public void onStateChanged(int state) {
        if(state == R.id.btn_route_set) {
            checkPermissions(FunSDK.TS("No_Permission_ACCESS_FINE_LOCATION"), new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        }
    }

    @Override
    public void onPermissionGranted(Permission result) {
        // Permissions are chained: after location, Android 13 (TIRAMISU) and later ask next for
        // NEARBY_WIFI_DEVICES, whose grant reaches the branch below; older versions connect at
        // once.
        if(result.name.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                checkPermissions(FunSDK.TS("TR_No_Permission_ACCESS_NEARBY_WIFI_DEVICES"), new String[]{Manifest.permission.NEARBY_WIFI_DEVICES});
            } else {
                saveAndConnect();
            }
        } else if (result.name.equals(Manifest.permission.NEARBY_WIFI_DEVICES)) {
            saveAndConnect();
        }
    }

    @Override
    public void onPermissionResult(boolean granted, Permission result) {
    }

    @Override
    public void onResult(Permission result) {
    }
}
