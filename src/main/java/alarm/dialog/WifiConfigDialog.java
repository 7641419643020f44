/*
 * Lets the user enter the password for a given SSID and writes it into the device's NetWork.Wifi
 * config. Building the dialog registers a FunSDK handle and pre-fills the password saved under
 * wifi_pwd_<ssid>. Connect looks up the phone's scan result for the SSID, rejects 5 GHz networks,
 * saves the password, fills AppDataManager.wifiBean (which must already be loaded) and sends
 * DevSetConfigByJson. The 5129 reply opens MainActivity or shows an error. userRegistered pairs
 * each registration with one UnRegUser on dismiss, and showDialog registers again after that.
 */
package alarm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetWorkWiFiBean;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.sydevia.MainActivity;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.util.ScreenUtil;
import app.util.SharedPrefs;
import app.core.AppContext;
import app.device.AppDataManager;
import app.util.ParseUtils;

/**
 * Dialog for config device wifi only.
 *
 */
public class WifiConfigDialog extends WifiDialogBase {
    public Activity activity9;
    public ParseUtils accountManager;

    public View contentView;
    public Dialog configDialog;
    public TextView ssidText;
    public EditText passwordEdit;
    public ButtonCheck showPasswordCheck;
    public BtnColorBK connectButton;

    public String ssid;
    /**
     * Device id used as the target of DevSetConfigByJson.
     */
    public String deviceSn;
    public String password;
    public ScanResult scanResult;
    public DhcpInfo dhcpInfo;
    public WifiInfo wifiInfo;
    public NetWorkWiFiBean wifiConfig;

    public int keyType;
    public int userHandle;
    public HandleConfigData<Object> configData;
    /**
     * Makes sure UnRegUser runs only once per registration.
     */
    private boolean userRegistered;

    public WifiConfigDialog(Activity activity, ParseUtils accountManager, String ssid, String deviceSn) {
        activity9 = activity;
        this.accountManager = accountManager;
        this.ssid = ssid;
        this.deviceSn = deviceSn;
        initViews();
    }

    public final void initViews() {
        configDialog = new Dialog(activity9, R.style.SimpleDialog);
        contentView = LayoutInflater.from(activity9).inflate(
                R.layout.dlg_wifi_config, null);
        BaseActivity.translateViews(findLayoutRoot(contentView));
        configDialog.setContentView(contentView);
        connectButton = (BtnColorBK) contentView.findViewById(R.id.wifi_config);
        ssidText = (TextView) contentView.findViewById(R.id.wifi);
        passwordEdit = (EditText) contentView.findViewById(R.id.wifi_psd);
        showPasswordCheck = (ButtonCheck) contentView.findViewById(R.id.psd_show);

        initState();
    }

    public final void initState() {
        configData = new HandleConfigData<>();
        userHandle = FunSDK.RegUser(this);
        userRegistered = true;
        configDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (userRegistered) {
                    FunSDK.UnRegUser(userHandle);
                    userRegistered = false;
                }
            }
        });

        // Empty when no password was saved for this SSID.
        password = SharedPrefs.getInstance(activity9).getString("wifi_pwd_" + ssid, "");
        ssidText.setText(ssid);
        passwordEdit.setText(password);

        connectButton.setOnClickListener(this);
        showPasswordCheck.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean checked) {
                // Toggles how the password field shows its text, then reports the click as
                // handled.
                togglePasswordVisibility(contentView, R.id.wifi_psd);
                return true;
            }
        });
    }

    public void showDialog() {
        // Dismissing released the handle, so showing the dialog again needs a new one.
        if (!userRegistered) {
            userHandle = FunSDK.RegUser(this);
            userRegistered = true;
        }
        configDialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.wifi_config) {
            // Get scan result
            scanResult = accountManager.getScanResult(ssid);

            // Pop warning for 5G wifi
            if ((null != scanResult) && (scanResult.frequency > 4900) && (scanResult.frequency < 5900)) {
                // The range is exclusive: 5180 MHz stops here, while 2437 MHz goes on.
                Toast.makeText(activity9, FunSDK.TS("Frequency_support"), Toast.LENGTH_LONG).show();
                return;
            }
            // With no scan result, only a toast is shown and nothing is sent.
            if (scanResult == null) {
                Toast.makeText(activity9, FunSDK.TS("open_gps"), Toast.LENGTH_LONG).show();
            } else {
                dhcpInfo = accountManager.getDhcpInfo();
                wifiInfo = accountManager.getWifiInfo();
                // Read at click time, so edits made after opening are used.
                password = passwordEdit.getText().toString();

                // Save password for next use.
                SharedPrefs.getInstance(activity9).putString("wifi_pwd_" + ssid, password);

                // Send wifi config to device
                applyWifiConfig();
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Only 5129 is handled; the loading indicator hides on success and on error.
        if (msg.what == 5129) {
            AppContext.hideLoading();
            if (msg.arg1 >= 0) {
                Toast.makeText(activity9, FunSDK.TS("search_config_success"), Toast.LENGTH_SHORT).show();
                // Dismissing also releases the handle before the activity changes.
                dismissDialog();
                activity9.startActivity(new Intent(activity9, MainActivity.class));
                activity9.finish();
            } else {
                // Show error code
                ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
            }
        }
        return 0;
    }

    public final void applyWifiConfig() {
        keyType = ScreenUtil.parseSecurityType(scanResult.capabilities);
        // For keyType 3, a password of exactly 10 or 26 characters goes through encodePassword;
        // other lengths are sent as typed.
        if (keyType == 3 && (password.length() == 10 || password.length() == 26)) {
            password = ScreenUtil.encodePassword(password);
        }
        // Sets the inherited authentication and encryption fields used just below.
        parseSecurity(scanResult.capabilities);

        // Apply wifi config with auth type.
        wifiConfig = AppDataManager.getInstance().wifiBean;
        // This is the shared bean, edited in place; it is null unless the device's wifi config was
        // read earlier.
        wifiConfig.setAuth(authentication);
        wifiConfig.setEncrypType(encryption);
        wifiConfig.setKeys(password);
        wifiConfig.setSsid(ssid);
        wifiConfig.setKeyType(keyType);
        // Stays up until the 5129 reply hides it.
        AppContext.showLoading();

        // Apply wifi config
        FunSDK.DevSetConfigByJson(userHandle, deviceSn, "NetWork.Wifi",
                configData.getSendData("NetWork.Wifi", wifiConfig), -1, 5000, 0);
    }

    public void dismissDialog() {
        configDialog.dismiss();
    }
}
