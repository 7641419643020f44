package app.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import app.base.BaseActivity;
import app.util.ParseUtils;

/**
 * Base of the screens that switch the phone's WiFi: they hear when WiFi is turned on or off and
 * when its connection changes.
 */
public abstract class NetworkBaseActivity extends BaseActivity {
    public ParseUtils networkHelper;
    private boolean receiverRegistered;

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_DISABLED) {
                    onWifiSwitch(state == WifiManager.WIFI_STATE_ENABLED);
                }
            } else {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    onNetworkStateChanged(info.getDetailedState(), info.getType(), networkHelper.getWifiInfo().getSSID());
                }
            }
        }
    };

    @Override
    public void onSetup(Bundle savedInstanceState) {
        networkHelper = ParseUtils.getInstance(this);
    }

    public void initWifiReceiver() {
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
        receiverRegistered = true;
    }

    @Override
    public void onDestroy() {
        if (receiverRegistered) {
            unregisterReceiver(wifiReceiver);
        }
        super.onDestroy();
    }

    public void onWifiSwitch(boolean enabled) {
    }

    public void onNetworkStateChanged(NetworkInfo.DetailedState state, int networkType, String ssid) {
    }

    public boolean isShowNetworkTip() {
        return true;
    }

    @Override
    public void onStateChanged(int viewId) {
        onViewClicked(viewId);
    }

    public void onViewClicked(int viewId) {
    }

    public ParseUtils getWifiHelper() {
        return networkHelper;
    }
}
