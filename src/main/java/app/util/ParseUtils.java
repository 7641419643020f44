package app.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi (current network, scans, joining a network) and the checks of network names
 * that belong to devices. A device's own hotspot is named "&lt;model&gt;_&lt;serial&gt;".
 */
public class ParseUtils {
    private static ParseUtils instance;
    private final WifiHelper wifiHelper;
    private List<ScanResult> scanResults = new ArrayList<>();

    private ParseUtils(Context context) {
        wifiHelper = new WifiHelper(context.getApplicationContext());
    }

    public static synchronized ParseUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ParseUtils(context);
        }
        return instance;
    }

    public static boolean isInteger(String text) {
        return text != null && text.matches("-?[0-9]+");
    }

    public static int toInt(String text) {
        return isInteger(text) ? Integer.parseInt(text) : 0;
    }

    public static boolean startsWith(String text, String prefix) {
        return text != null && prefix != null && text.startsWith(prefix);
    }

    /**
     * A device type written as a number; -1 when the text is not one.
     */
    public static int parseDeviceType(String type) {
        return isInteger(type) ? Integer.parseInt(type) : -1;
    }

    /**
     * Whether the network is a device's own hotspot: a name, "_" and a valid serial number.
     */
    public static boolean isDeviceSSID(String ssid) {
        String name = stripQuotes(ssid);
        int pos = name.indexOf('_');
        return pos > 0 && ScreenUtil.isValidSn(name.substring(pos + 1));
    }

    /**
     * The device type a device hotspot names before "_", 0 when it names none.
     */
    public static int getDeviceType(String ssid) {
        String name = stripQuotes(ssid);
        int pos = name.indexOf('_');
        int type = pos > 0 ? parseDeviceType(name.substring(0, pos)) : -1;
        return type < 0 ? 0 : type;
    }

    /**
     * Whether the phone is on a Wi-Fi network, judged by the network name it reports.
     */
    public static boolean isWifiConnected(String ssid) {
        String name = stripQuotes(ssid);
        return !TextUtils.isEmpty(name) && !WifiManager.UNKNOWN_SSID.equals(name) && !"0x".equals(name);
    }

    private static String stripQuotes(String ssid) {
        if (ssid == null) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public WifiManager getWifiManager() {
        return wifiHelper.wifiManager;
    }

    public WifiInfo getWifiInfo() {
        return wifiHelper.wifiManager.getConnectionInfo();
    }

    public DhcpInfo getDhcpInfo() {
        return wifiHelper.wifiManager.getDhcpInfo();
    }

    /**
     * Name of the network the phone is on, without quotes; empty when there is none.
     */
    public String getSSID() {
        WifiInfo info = getWifiInfo();
        return info == null ? "" : stripQuotes(info.getSSID());
    }

    public boolean isWifiEnabled() {
        return wifiHelper.isWifiEnabled();
    }

    public void openWifi() {
        wifiHelper.enableWifi();
    }

    /**
     * Scans up to times times, each waiting up to timeoutMs for results; blocks the caller.
     */
    public void startScan(int times, int timeoutMs) {
        for (int i = 0; i < times; i++) {
            wifiHelper.startScan();
            long end = System.currentTimeMillis() + timeoutMs;
            List<ScanResult> results = wifiHelper.getScanResults();
            while ((results == null || results.isEmpty()) && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
                results = wifiHelper.wifiManager.getScanResults();
            }
            if (results != null && !results.isEmpty()) {
                scanResults = new ArrayList<>(results);
                return;
            }
        }
        scanResults = new ArrayList<>();
    }

    public List<ScanResult> getScanResults() {
        return new ArrayList<>(scanResults);
    }

    public int getResultCount() {
        return scanResults.size();
    }

    /**
     * The scanned network of that name, null when the last scan did not see it.
     */
    public ScanResult getScanResult(String ssid) {
        String name = stripQuotes(ssid);
        List<ScanResult> results = wifiHelper.wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (name.equals(result.SSID)) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * A WPA network with that password, or an open one when the password is empty.
     */
    public WifiConfiguration createWifiConfig(String ssid, String password) {
        return wifiHelper.createConfiguration(stripQuotes(ssid), password, TextUtils.isEmpty(password) ? 1 : 3);
    }

    public boolean connectWifi(WifiConfiguration config) {
        return wifiHelper.addAndEnable(config);
    }
}
