/*
 * Lets the user pick a Wi-Fi network from a scan list and join it, then asks the device at a fixed
 * local address for its SystemInfo config through FunSDK. Scans run on an RxJava io thread and
 * hand a status code back to the main thread. Joins run on a thread pool and report through the
 * Handler: message 1 means the phone is on the chosen network and message 3 means the join failed.
 * Message 1 starts the config request, and OnFunSDKResult handles the reply. With no fromActivity
 * extra, the reply registers the device in the shared and cached device lists and opens
 * MonitorActivity; when launched from APConfigNetWorkTip, it opens RouteSettingActivity in AP
 * config mode. The SSID last tapped is kept as the AppDataManager user name, which later checks
 * compare against.
 */
package com.sydevia.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.ui.controls.XTitleBar;
import com.lib.sdk.bean.SystemInfoBean;

import app.base.ErrorCodeManager;
import app.base.activity.NetworkBaseActivity;
import app.device.AppDataManager;
import app.util.ByteUtils;
import app.core.AppContext;
import app.ui.dialog.LoadingDialog;
import app.ui.adapter.WifiListAdapter;
import alarm.dialog.DialogUtils;
import app.devicelist.PositionListener;
import app.thread.ThreadPoolManager;
import app.util.DeviceListUtil;
import app.util.FileCache;
import app.util.ParseUtils;

import io.reactivex.Observable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SwitchNetWorkActivity extends NetworkBaseActivity implements AdapterView.OnItemClickListener {
    private ImageView refreshButton;
    private ListView listView;
    private XTitleBar titleBar;
    private ParseUtils wifiHelper;
    private WifiListAdapter adapter;
    /**
     * Stays false until the first CONNECTED callback, which only sets it, so the first CONNECTED
     * event after setup is ignored and only later ones are acted on.
     */
    private boolean wifiConnected = false;
    /**
     * Handle of the running scan; it is disposed when its result arrives or in onDestroy, and is
     * null when no scan is pending.
     */
    private io.reactivex.disposables.Disposable scanSubscription;
    private RotateAnimation rotateAnimation;
    private Handler handler;
    /**
     * Simple class name from the "fromActivity" extra. Null selects the direct-connect flow and
     * the APConfigNetWorkTip name selects the AP config flow; any other value leaves both flows
     * idle.
     */
    private String fromActivity = null;
    /**
     * Device entry built by configureApDevice; it is completed and added to the device lists once
     * its SystemInfo arrives.
     */
    private SDBDeviceInfo deviceInfo;
    private HandleConfigData configData;
    /**
     * Scratch copy of the cached device list: loaded, appended, saved and reset to null in one
     * pass.
     */
    private List<SDBDeviceInfo> deviceList;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.arg1 < 0) {
            LoadingDialog.getInstance(this).dismiss();
            // Error -11301 opens the password dialog instead of the generic error display.
            // Confirming sends the SystemInfo request again for whichever flow is active.
            if (msg.arg1 == -11301) {
                if (fromActivity == null) {
                    DialogUtils.showPasswordSetup(AppContext.getContext(), deviceInfo, msg.what, new PositionListener() {
                        @Override
                        public void onItemSelected2(int position) {
                            LoadingDialog.getInstance(SwitchNetWorkActivity.this).show();
                            FunSDK.DevGetConfigByJson(obtainDeviceHandle(), ByteUtils.bytesToString(deviceInfo.st_0_Devmac), "SystemInfo", 1024, -1, 5000, 0);
                        }
                    });
                } else if (StringUtils.contrast(APConfigNetWorkTip.class.getSimpleName(), fromActivity)) {
                    DialogUtils.showPasswordSetup(AppContext.getContext(), null, msg.what, new PositionListener() {
                        @Override
                        public void onItemSelected2(int position) {
                            requestSystemInfo();
                        }
                    });
                }
            } else {
                ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
            }
            return 0;
        }
        switch (msg.what) {
            case 5128: {
                if (fromActivity == null) {
                    // Sets the local login, user "admin" with an empty password, for the fixed
                    // device address before the reply is parsed.
                    FunSDK.DevSetLocalPwd("192.168.10.1", "admin", "");
                    if (msgContent.pData != null) {
                        if (msgContent.str.equals("SystemInfo")) {
                            // getDataObj parses the JSON into a SystemInfoBean; when it returns
                            // false nothing more happens and the screen stays open.
                            if (configData.getDataObj(ByteUtils.bytesToString(msgContent.pData)
                                    , SystemInfoBean.class)) {
                                SystemInfoBean systemInfo = (SystemInfoBean) configData.getObj();
                                int type = systemInfo.getDeviceType();
                                // A device type of 0 falls back to the type derived from the
                                // current SSID, the same derivation configureApDevice uses.
                                if (type == 0) {
                                    type = ParseUtils.getDeviceType(networkHelper.getSSID());
                                }
                                String serialNo = systemInfo.getSerialNo();
                                List<SDBDeviceInfo> deviceLists = AppDataManager.getInstance().getDeviceList();
                                boolean result = false;
                                // Inside the loop, deviceInfo is the list element rather than the
                                // field. A match on st_0_Devmac equal to the serial number only
                                // gets its type updated, so a known device is not appended again.
                                for (SDBDeviceInfo deviceInfo : deviceLists) {
                                    if (ByteUtils.bytesToString(deviceInfo.st_0_Devmac).equals(serialNo)) {
                                        deviceInfo.st_7_nType = type;
                                        result = true;
                                        break;
                                    }
                                }
                                if (!result) {
                                    // No match: the field built by configureApDevice has its
                                    // temporary address id replaced by the serial number and is
                                    // appended to the in-memory list.
                                    deviceInfo.st_7_nType = type;
                                    ByteUtils.setValue(deviceInfo.st_0_Devmac, serialNo);
                                    AppDataManager.getInstance().getDeviceList().add(deviceInfo);
                                    // 缓存设备列表
                                    if (FileCache.fileExists(this, DeviceListUtil.getTempDeviceListKey(this))) {
                                        deviceList = (List<SDBDeviceInfo>) FileCache.loadObject(this, DeviceListUtil.getTempDeviceListKey(this));
                                    } else {
                                        if (deviceList == null) {
                                            deviceList = new ArrayList<>();
                                        }
                                    }
                                    // Appends to the cached list when one exists on disk,
                                    // otherwise to a new list, then writes it back under the
                                    // temporary device list key.
                                    deviceList.add(deviceInfo);

                                    FileCache.saveObject(this, (Serializable) deviceList, DeviceListUtil.getTempDeviceListKey(this));// 写缓存
                                    // Cleared so the next registration reloads from the cache
                                    // instead of reusing this list.
                                    deviceList = null;
                                }
                                // Selects the new device and opens MonitorActivity with
                                // one-element id and type arrays. The new-task and clear-task
                                // flags remove this screen and every screen below it.
                                AppDataManager.getInstance().currentDevId = serialNo;
                                Intent intent = new Intent(SwitchNetWorkActivity.this, MonitorActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("devIds", new String[]{serialNo});
                                intent.putExtra("devTypes", new int[]{type});
                                intent.putExtra("fromActivity", SwitchNetWorkActivity.class.getSimpleName());
                                AppDataManager.getInstance().setLoginTypeValue(3);
                                Log.d("dev-----", SwitchNetWorkActivity.class.getSimpleName());
                                finish();
                                startActivity(intent);
                            }
                        }
                    }
                } else {
                    // In the AP config flow the reply contents are not read; any successful 5128
                    // reply moves on to RouteSettingActivity with AP_CONFIG_NETWORK_MODE set.
                    if (StringUtils.contrast(APConfigNetWorkTip.class.getSimpleName(), fromActivity)) {
                        Intent intent = new Intent(SwitchNetWorkActivity.this, RouteSettingActivity.class);
                        intent.putExtra("AP_CONFIG_NETWORK_MODE", true);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
            }
        }

        return 0;
    }

    @Override
    public void onWifiSwitch(boolean isEnable) {

    }

    @Override
    public void onNetworkStateChanged(NetworkInfo.DetailedState state, int attachedState, String ssid) {
        switch (state) {
            case DISCONNECTED: {
                switch (attachedState) {
                    case 1:
                        LoadingDialog.getInstance(this).showWithMessage(FunSDK.TS("Wifi_disconnected"));
                        break;
                }
                break;
            }
            case CONNECTED: {
                if (wifiConnected) {
                    switch (attachedState) {
                        case 0:
                            break;
                        case 1:
                            LoadingDialog.getInstance(this).showWithMessage(FunSDK.TS("Wifi_connected"));
                            // Drops the first and last characters, so abc wrapped in quotes
                            // becomes abc, before comparing with the stored SSID.
                            String name = ssid.substring(1, ssid.length() - 1);
                            // Being on the tapped network posts 1 to start the device request. Any
                            // other network posts 3 to show the failure dialog, but only while a
                            // name is stored; with an empty stored name nothing is posted and the
                            // message stays up.
                            if (AppDataManager.getInstance().getUserName().equals(name)) {
                                LoadingDialog.getInstance(this).dismiss();
                                handler.sendEmptyMessage(1);
                            } else if (!AppDataManager.getInstance().getUserName().equals("")) {
                                handler.sendEmptyMessage(3);
                            }
                            break;
                    }
                } else wifiConnected = true;
                break;
            }
        }
    }

    @Override
    public boolean isShowNetworkTip() {
        return false;
    }

    /**
     * Above API 22, Wi-Fi scan results depend on location being on, so this reports the GPS
     * provider state; older versions always count as enabled.
     */
    private boolean checkGpsEnabled() {
        boolean isOpen = true;
        if (Build.VERSION.SDK_INT > 22) {  //6.0以上
            LocationManager locationManager = (LocationManager)
                    getSystemService(Context.LOCATION_SERVICE);
            //gps定位
            isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        }
        return isOpen;
    }

    /**
     * Asks the device at the fixed address for SystemInfo; the reply is handled in OnFunSDKResult.
     */
    private void requestSystemInfo() {
        LoadingDialog.getInstance(this).showWithMessage(FunSDK.TS("Try_connecting_device"));
        FunSDK.DevGetConfigByJson(obtainDeviceHandle(), "192.168.10.1", "SystemInfo", 1024, -1, 5000, 0);
    }

    /**
     * Builds a new device entry addressed by the fixed address and port 34567, with login admin,
     * an empty password and the current SSID as its name, then requests its SystemInfo. The entry
     * stays in the field until OnFunSDKResult swaps the address for the real serial number.
     */
    private void configureApDevice() {
        deviceInfo = new SDBDeviceInfo();
        ByteUtils.setValue(deviceInfo.st_0_Devmac, "192.168.10.1:34567");
        ByteUtils.setValue(deviceInfo.st_1_Devname, wifiHelper.getSSID());
        ByteUtils.setValue(deviceInfo.st_4_loginName, "admin");
        ByteUtils.setValue(deviceInfo.st_5_loginPsw, "");
        int type = ParseUtils.getDeviceType(networkHelper.getSSID());
        deviceInfo.st_7_nType = type;
        deviceInfo.st_6_nDMZTcpPort = 34567;
        deviceInfo.isOnline = true;
        FunSDK.DevGetConfigByJson(obtainDeviceHandle(), ByteUtils.bytesToString(deviceInfo.st_0_Devmac), "SystemInfo", 1024,
                -1, 5000, 0);
    }

    /**
     * Lazily creates one shared full-turn spin around the view centre, one second per turn,
     * repeating forever. The scan result handler cancels this same instance, so it must not be
     * recreated on each call.
     */
    private synchronized Animation createRotateAnimation() {
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setFillAfter(false);
            rotateAnimation.setDuration(1000);
        }
        return rotateAnimation;
    }

    /**
     * Inverted sense: returns false after posting 1 when the phone is already on the device SSID
     * the user picked, which skips the scan; true means a scan is still needed.
     */
    private boolean isWifiAlreadyConnected() {
        if (ParseUtils.isDeviceSSID(wifiHelper.getSSID()) && AppDataManager.getInstance().getUserName()
                .equals(wifiHelper.getSSID())) {
            handler.sendEmptyMessage(1);
            return false;
        }
        return true;
    }

    /**
     * doOnSubscribe runs on the main thread to turn Wi-Fi on, start the spinner and show the
     * dialog. The scan then runs on an io thread and emits 0 when there are results, or 2 when
     * both the list and the result count are empty.
     */
    private void startWifiScan() {
        scanSubscription = Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                getWifiHelper().startScan(1, 3000);
                ArrayList<ScanResult> list = (ArrayList<ScanResult>) getWifiHelper().getScanResults();
                if (list.size() == 0 && getWifiHelper().getResultCount() == 0) {
                    emitter.onNext(2);
                } else {
                    if (list.size() > 0) {
                        // A non-empty list replaces the shared results with a clone. An empty list
                        // with a nonzero count keeps the previous results and still emits 0.
                        AppDataManager.getInstance().wifiScanResults = (ArrayList<ScanResult>) list.clone();
                    }
                    emitter.onNext(0);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).doOnSubscribe(new io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable>() {
            @Override
            public void accept(io.reactivex.disposables.Disposable disposable) throws Exception {
                if (!getWifiHelper().isWifiEnabled()) {
                    getWifiHelper().openWifi();
                }
                refreshButton.startAnimation(createRotateAnimation());
                LoadingDialog.getInstance(SwitchNetWorkActivity.this).showWithMessage(FunSDK.TS("Scanning_WiFi"));
            }
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Integer>() {
                    @Override
                    public void accept(Integer i) throws Exception {
                        // Each scan emits exactly one value, so the subscription is disposed on
                        // that first result.
                        if (scanSubscription != null) {
                            scanSubscription.dispose();
                            scanSubscription = null;
                        }
                        switch (i) {
                            case 0:
                                adapter.setScanResults(AppDataManager.getInstance().wifiScanResults);
                                LoadingDialog.getInstance(SwitchNetWorkActivity.this).dismiss();
                                createRotateAnimation().cancel();
                                break;
                            case 2:
                                LoadingDialog.getInstance(SwitchNetWorkActivity.this).dismiss();
                                createRotateAnimation().cancel();
                                // When the scan is empty and checkGpsEnabled reports false, the
                                // user is offered the location settings screen.
                                if (!checkGpsEnabled()) {
                                    DialogUtils.showLabeledChoiceDefault(SwitchNetWorkActivity.this, FunSDK.TS("System_SDK_INT_Tip"), FunSDK.TS("cancel"),
                                            FunSDK.TS("confirm"), null, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent();
                                                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                    startActivity(intent);
                                                }
                                            });
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Drops pending Handler messages and the running scan so neither calls back into the
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (scanSubscription != null) {
            scanSubscription.dispose();
            scanSubscription = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LoadingDialog.getInstance(this).showWithMessage(FunSDK.TS("Connecting_wifi"));
        ScanResult result = (ScanResult) adapter.getItem(position);
        AppDataManager.getInstance().setUserName(result.SSID);
        connectWifi(result.SSID);
    }

    /**
     * Runs on the thread pool at priority 4. If the phone is already on this device SSID it posts
     * 1. Otherwise it joins with a config built with an empty password and posts 3 only when
     * connectWifi returns false, leaving success to onNetworkStateChanged.
     */
    public void connectWifi(final String wifiName) {
        ThreadPoolManager.getInstance().executeWithPriority(new Thread() {
            @Override
            public void run() {
                super.run();
                if (ParseUtils.isDeviceSSID(getWifiHelper().getSSID()) && StringUtils
                        .contrast(getWifiHelper().getSSID(), wifiName)) {
                    handler.sendEmptyMessage(1);
                } else {
                    if (!getWifiHelper().connectWifi(getWifiHelper().createWifiConfig(wifiName, ""))) {
                        handler.sendEmptyMessage(3);
                    }
                }
            }
        }, 4);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (checkGpsEnabled()) {
            if (isWifiAlreadyConnected()) startWifiScan();
        } else {
            DialogUtils.showLabeledChoiceDefault(this, FunSDK.TS("System_SDK_INT_Tip"), FunSDK.TS("cancel"),
                    FunSDK.TS("confirm"), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
        }
    }

    @Override
    public void onViewClicked(int id) {
        switch (id) {
            case R.id.wifi_refresh:
                LoadingDialog.getInstance(this).show();
                startWifiScan();
                break;
        }
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);
        setContentView(R.layout.activity_switch_network);
        fromActivity = getIntent().getStringExtra("fromActivity");
        listView = findViewById(R.id.wifi_list);
        refreshButton = findViewById(R.id.wifi_refresh);
        titleBar = findViewById(R.id.switch_wifi_title);
        refreshButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        wifiHelper = ParseUtils.getInstance(this);
        // Clears results left over from an earlier visit so the list starts empty.
        AppDataManager.getInstance().wifiScanResults = null;
        adapter = new WifiListAdapter(AppDataManager.getInstance().wifiScanResults, this);
        listView.setAdapter(adapter);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Join failed: hides the progress and shows a dialog whose second button opens
                    // the system Wi-Fi settings.
                    case 3: {
                        LoadingDialog.getInstance(SwitchNetWorkActivity.this).dismiss();
                        DialogUtils.showLabeledChoice(SwitchNetWorkActivity.this, FunSDK.TS("Switch_wifi_failed"),
                                FunSDK.TS("retry"), FunSDK.TS("System_wifi_setting"), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                    }
                                }, false);
                        break;
                    }
                    // On the chosen network: the direct flow builds the device entry and requests
                    // its config, and the AP flow requests config from the fixed address.
                    case 1: {
                        if (fromActivity == null) {
                            configureApDevice();
                        } else {
                            if (StringUtils.contrast(APConfigNetWorkTip.class.getSimpleName(), fromActivity)) {
                                requestSystemInfo();
                            }
                        }
                    }
                    default:
                        break;
                }
            }
        };
        // The network callbacks started here post to the Handler, so the Handler must already
        // exist at this point.
        initWifiReceiver();
        // Parser used by OnFunSDKResult when a SystemInfo reply arrives.
        configData = new HandleConfigData();
    }
}
