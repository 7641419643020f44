/*
 * Offers the ways to add a device: serial number, LAN search, LED-guided quick setup, an AP tip
 * page and direct AP configuration. The direct route asks for location permission, and on API 33
 * and up nearby Wi-Fi too. It then checks the Wi-Fi connection, going through
 * SwitchNetWorkActivity or a Wi-Fi settings dialog. After a successful switch it requests
 * SystemInfo from 192.168.10.1. OnFunSDKResult opens RouteSettingActivity in AP configuration mode
 * when that reply arrives, or shows the error.
 */
package com.sydevia.activity.adddevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.main.MyApplication;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;
import com.sydevia.activity.APConfigNetWorkTip;
import com.sydevia.activity.RouteSettingActivity;
import com.sydevia.activity.SwitchNetWorkActivity;

import app.base.ErrorCodeManager;
import app.base.PermissionActivity;
import app.core.AppContext;
import app.ui.dialog.LoadingDialog;
import alarm.dialog.DialogUtils;
import alarm.dialog.SearchDevDialog;
import alarm.dialog.WifiChooseDialog;
import app.devicelist.PositionListener;
import app.util.ParseUtils;
import com.tbruyelle.rxpermissions2.Permission;

public class AddDeviceActivity extends PermissionActivity {


    public Button addBySnButton, addByLanButton, apConfigButton, apDirectionButton;
    public ImageView quickImage;
    public XTitleBar titleBar;
    /**
     * Created on the first LAN-search tap and reused; onDestroy closes and releases it.
     */
    public SearchDevDialog lanSearcher;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A negative arg1 is an error. -11301 waits two seconds, then shows a password setup
        // dialog whose selection retries requestSystemInfo. Other errors hide the loading dialog
        // and go to ErrorCodeManager.
        if (msg.arg1 < 0){
            if(msg.arg1 == -11301 ){
               new Handler().postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       getAppHelper().dismiss();
                       DialogUtils.showPasswordSetup(AppContext.getContext(), null, msg.what, new PositionListener() {
                           @Override
                           public void onItemSelected2(int position) {
                               requestSystemInfo();
                           }
                       });
                   }
               }, 2000);
            }else{
                getAppHelper().dismiss();
                ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
            }

            return 0;
        }
        // Any 5128 reply hides the loading dialog, but only one named SystemInfo opens route
        // settings.
        if (msg.what == 5128) {//0x1408
            getAppHelper().dismiss();
            if ("SystemInfo".equals(msgContent.str)) {
                Intent intent = new Intent(this, RouteSettingActivity.class);
                intent.putExtra("AP_CONFIG_NETWORK_MODE", true);
                startActivity(intent);
            }
        }
        return 0;
    }


    /**
     * The reply returns through OnFunSDKResult, which closes the loading dialog shown here.
     */
    public final void requestSystemInfo() {
        LoadingDialog.getInstance(this).showWithMessage(FunSDK.TS("Try_connecting_device"));/*尝试连接设备*/
        FunSDK.DevGetConfigByJson(obtainDeviceHandle(), "192.168.10.1", "SystemInfo", 1024, -1, 5000, 0);
    }



    public final void ensureWifiConnected() {
        ParseUtils parseUtils = ParseUtils.getInstance(this);
        boolean isWifiOpened = ParseUtils.isWifiConnected(parseUtils.getSSID());
        // When connected, an OK result for request code 1 comes back in onActivityResult and
        // triggers requestSystemInfo.
        if (isWifiOpened) {
            Intent intent = new Intent(this, SwitchNetWorkActivity.class);
            startActivityForResult(intent, 1);
        } else {
            WifiChooseDialog wifiDialog = new WifiChooseDialog(this, AddDeviceActivity.this, parseUtils.getSSID());
            wifiDialog.setWifiSetListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                    wifiDialog.dismissDialog();
                }
            });
            wifiDialog.show();
        }
    }

    @Override
    public void onSetup(Bundle b) {
        setContentView(R.layout.activity_add_device);
        // initViews must run first because it assigns titleBar.
        initViews();
        initTitleBar();
    }

    public final void initTitleBar() {
        titleBar.setLeftClick(() ->{
            startActivity2(MainActivity.class);
            // Passes MainActivity's simple name to finishOtherActivities after starting it.
            MyApplication.getInstance().finishOtherActivities(MainActivity.class.getSimpleName());
        });
    }

    public final void initViews() {
        titleBar = findViewById(R.id.add_device_title);
        quickImage = (ImageView) findViewById(R.id.iv_add_device_by_quick);
        addBySnButton = (Button) findViewById(R.id.add_device_by_sn);
        addByLanButton = (Button) findViewById(R.id.add_device_by_lan);
        apConfigButton = findViewById(R.id.ap_config_network);
        apDirectionButton = findViewById(R.id.ap_direction);

        apConfigButton.setOnClickListener(this);
        apDirectionButton.setOnClickListener(this);
        addBySnButton.setOnClickListener(this);
        quickImage.setOnClickListener(this);
        addByLanButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResult(Permission result) {

    }


    @Override
    public void onPermissionGranted(Permission permissionRequestResult) {
        // The location grant requests nearby Wi-Fi on API 33 and up, else goes straight to
        // ensureWifiConnected. The nearby Wi-Fi grant then does the same.
        if (permissionRequestResult.name.equals("android.permission.ACCESS_FINE_LOCATION")) {
            if (Build.VERSION.SDK_INT >= 33) {
                checkPermissions(FunSDK.TS("TR_No_Permission_ACCESS_NEARBY_WIFI_DEVICES"), new String[]{"android.permission.NEARBY_WIFI_DEVICES"});
            } else {
                ensureWifiConnected();
            }
        } else if (permissionRequestResult.name.equals("android.permission.NEARBY_WIFI_DEVICES")) {
            ensureWifiConnected();
        }
    }

    @Override
    public void onPermissionResult(boolean b, Permission permissionRequestResult) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (Activity.RESULT_OK == resultCode) {
                requestSystemInfo();
            }
        }
    }

    @Override
    public void onDestroy() {
        if(lanSearcher != null) {
            lanSearcher.dismissDialog();
            lanSearcher = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStateChanged(int arg0) {
        // Switches on the ids registered with this activity as click listener in initViews.
        switch (arg0) {
            case R.id.ap_direction:
                checkPermissions(FunSDK.TS("No_Permission_ACCESS_FINE_LOCATION"), new String[]{"android.permission.ACCESS_FINE_LOCATION"});
                break;
            case R.id.ap_config_network:
                Intent apIntent = new Intent(this, APConfigNetWorkTip.class);
                startActivity(apIntent);
                break;
            case R.id.iv_add_device_by_quick:
                startActivity2(LEDStateRemindActivity.class);
                break;
            case R.id.add_device_by_sn:
                startActivity2(SnAddDevActivity.class);
                break;
            case R.id.add_device_by_lan:
                if(lanSearcher == null) {
                    lanSearcher = new SearchDevDialog(AddDeviceActivity.this);
                }
                lanSearcher.showDialog();
                break;
            default:

        }
    }
}
