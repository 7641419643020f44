package app.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import app.base.BaseActivity;
import app.util.NetworkUtils;
import app.util.ParseUtils;

/**
 * Base of the screens that add a device over WiFi: they hear of WiFi and network changes while
 * they are open.
 */
public abstract class AppBaseActivity extends BaseActivity {
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (info != null) {
                    onNetworkStateChanged(info.getDetailedState(), info.getType(), wifi.getConnectionInfo().getSSID());
                }
            } else {
                onConnectivityChanged(NetworkUtils.getNetworkType(context) != 0);
            }
        }
    };

    @Override
    public void onSetup(Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    /**
     * Called by the screen once its views exist.
     */
    public void afterViewsCreated() {
    }

    public void onNetworkStateChanged(NetworkInfo.DetailedState state, int networkType, String ssid) {
    }

    public void onConnectivityChanged(boolean networkAvailable) {
    }

    @Override
    public void onStateChanged(int viewId) {
        onViewClick(viewId);
    }

    public void onViewClick(int viewId) {
    }

    public boolean isSwipeBackEnabled() {
        return true;
    }

    public ParseUtils getWifiHelper() {
        return ParseUtils.getInstance(this);
    }
}
