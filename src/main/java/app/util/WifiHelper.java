/*
 * Wraps the system WifiManager to build, save and connect Wi-Fi network configurations and to read
 * scan results. addAndEnable connects a network: it saves the configuration at top priority and
 * calls enableNetwork. enableNetwork first tries a hidden connect method found by reflection and
 * falls back to the public enableNetwork. savedNetworks is filled only by refreshSavedNetworks,
 * which must run before enableSavedNetwork or getNetworkId, and scanResults is filled only by
 * startScan.
 */
package app.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.List;

public class WifiHelper {
    public List<ScanResult> scanResults;
    public List<WifiConfiguration> savedNetworks;
    public WifiManager wifiManager;
    /**
     * Read once in the constructor and not refreshed afterwards.
     */
    public WifiInfo connectionInfo;

    public WifiHelper(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectionInfo = wifiManager.getConnectionInfo();
    }

    /**
     * SSIDs are stored in quotes. Building a configuration also removes any saved network with the
     * same SSID, quoted or not, from the system at once, before the new one is added. Type 1
     * leaves an empty WEP key slot, type 2 stores the quoted password as WEP key 0, and type 3
     * stores it as the quoted pre-shared key. Any other type gives a configuration with only the
     * SSID.
     */
    public WifiConfiguration createConfiguration(String SSID, String Password, int Type) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.allowedAuthAlgorithms.clear();
        configuration.allowedGroupCiphers.clear();
        configuration.allowedKeyManagement.clear();
        configuration.allowedPairwiseCiphers.clear();
        configuration.allowedProtocols.clear();
        configuration.SSID = "\"" + SSID + "\"";
        WifiConfiguration tempConfig = IsExsits(SSID);
        if (tempConfig != null) {
            wifiManager.removeNetwork(tempConfig.networkId);
        }
        if (Type == 1) {
            configuration.wepKeys[0] = "";
            configuration.allowedKeyManagement.set(0);
            configuration.wepTxKeyIndex = 0;
        }
        if (Type == 2) {
            configuration.hiddenSSID = false;
            configuration.wepKeys[0] = "\"" + Password + "\"";
            configuration.allowedAuthAlgorithms.set(1);
            configuration.allowedGroupCiphers.set(3);
            configuration.allowedGroupCiphers.set(2);
            configuration.allowedGroupCiphers.set(0);
            configuration.allowedGroupCiphers.set(1);
            configuration.allowedKeyManagement.set(0);
            configuration.wepTxKeyIndex = 0;
        }
        if (Type == 3) {
            configuration.preSharedKey = "\"" + Password + "\"";
            configuration.hiddenSSID = false;
            configuration.allowedAuthAlgorithms.set(0);
            configuration.allowedGroupCiphers.set(2);
            configuration.allowedKeyManagement.set(1);
            configuration.allowedPairwiseCiphers.set(1);
            configuration.allowedGroupCiphers.set(3);
            configuration.allowedPairwiseCiphers.set(2);
            configuration.status = 2;
        }
        return configuration;
    }

    public List<ScanResult> getScanResults() {
        return this.scanResults;
    }

    public boolean isWifiEnabled() {
        return this.wifiManager.isWifiEnabled();
    }

    public void enableWifi() {
        if (!this.wifiManager.isWifiEnabled()) {
            this.wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * startScan only starts an asynchronous scan. The list read right after it holds the results
     * the system already had, not those of this scan.
     */
    public boolean startScan() {
        boolean result = this.wifiManager.startScan();
        this.scanResults = this.wifiManager.getScanResults();
        this.wifiManager.getConfiguredNetworks();
        return result;
    }

    // Connects through the hidden WifiManager connect methods, looked up by reflection
    public final boolean enableWifiNet(int netId) {
        // Negative ids are rejected, which also covers the -1 that addNetwork returns on failure.
        if (netId < 0) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 17) {
            Method connection = null;
            // Any declared method named connect, in any case, with an int first parameter
            // qualifies, and the last one found wins. It is invoked with the id and a null second
            // argument, so a method with a different parameter count throws and the result is
            // false.
            Method[] methods = wifiManager.getClass().getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if ("connect".equalsIgnoreCase(methods[i].getName())) {
                    Class<?>[] paramList = methods[i].getParameterTypes();
                    if (paramList != null && paramList.length > 0 && "int".equalsIgnoreCase(paramList[0].getName())) {
                        connection = methods[i];
                    }
                }
            }
            if (connection != null) {
                try {
                    connection.invoke(wifiManager, netId, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        } else if (Build.VERSION.SDK_INT == 16) {
            // nothing to invoke on API 16
            return false;
        } else {
            if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 16) {
                Method connection2 = null;
                Method[] methods2 = wifiManager.getClass().getDeclaredMethods();
                for (int i2 = 0; i2 < methods2.length; i2++) {
                    if ("connectNetwork".equalsIgnoreCase(methods2[i2].getName())) {
                        Class<?>[] paramList2 = methods2[i2].getParameterTypes();
                        if (paramList2 != null && paramList2.length > 0 && "int".equalsIgnoreCase(paramList2[0].getName())) {
                            connection2 = methods2[i2];
                        }
                    }
                }
                if (connection2 != null) {
                    try {
                        connection2.invoke(wifiManager, netId);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
        // Also reached on API 14 and 15 when no matching method was found. true then means nothing
        // threw, not that a connection was made.
        return true;
    }

    /**
     * A configuration with a negative id is added first, and the new id is written back into it.
     * Priority 10000 is set before saving, and the result is that of enableNetwork with other
     * networks disabled.
     */
    public boolean addAndEnable(WifiConfiguration config) {
        if (config == null) {
            return false;
        }
        int netid = config.networkId;
        if (netid < 0) {
            netid = wifiManager.addNetwork(config);
            config.networkId = netid;
        }
        config.priority = 10000;
        wifiManager.updateNetwork(config);
        wifiManager.saveConfiguration();
        return enableNetwork(netid, true);
    }

    /**
     * The public enableNetwork runs only when the reflective connect reports false.
     */
    public boolean enableNetwork(int netId, boolean disableOthers) {
        if (enableWifiNet(netId)) {
            return true;
        }
        return wifiManager.enableNetwork(netId, disableOthers);
    }

    /**
     * Requires refreshSavedNetworks first; while savedNetworks is null this throws
     * NullPointerException. Only saved ids are enabled. The result is false when the id is unknown
     * or enabling fails.
     */
    public boolean enableSavedNetwork(int netId) {
        for (int i = 0; i < savedNetworks.size(); i++) {
            if (savedNetworks.get(i).networkId == netId && wifiManager.enableNetwork(netId, true)) {
                return true;
            }
        }
        return false;
    }

    public void refreshSavedNetworks() {
        savedNetworks = wifiManager.getConfiguredNetworks();
    }

    /**
     * Requires refreshSavedNetworks first. Matches the SSID raw or in quotes and returns the first
     * saved network id, or -1 when none matches.
     */
    public int getNetworkId(String SSID) {
        String regx = "\"" + SSID + "\"";
        for (int i = 0; i < savedNetworks.size(); i++) {
            if (SSID.equals(savedNetworks.get(i).SSID) || regx.equals(savedNetworks.get(i).SSID)) {
                return savedNetworks.get(i).networkId;
            }
        }
        return -1;
    }

    /**
     * Uses the same match as getNetworkId but on a fresh list from the system. A null list gives
     * null.
     */
    public final WifiConfiguration IsExsits(String SSID) {
        String regx = "\"" + SSID + "\"";
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        if (existingConfigs == null) {
            return null;
        }
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (regx.equals(existingConfig.SSID) || SSID.equals(existingConfig.SSID)) {
                return existingConfig;
            }
        }
        return null;
    }
}
