/*
 * Collects the router Wi-Fi name and password used to configure a device, then hands them to
 * QuickConfigResultActivity. When the phone is connected, the current network fills the name and
 * hides the drop icon. Otherwise, and always in AP config mode, the drop icon runs a background
 * scan whose 2.4 GHz results go into AppDataManager and are shown by WifiListDialog, which reports
 * the pick to onWifiSelected. Confirm first checks GPS, then looks up the scan result for
 * currentSsid on an io thread with RxJava. It rejects a missing or 5 GHz network; otherwise it
 * saves the name and password in SharedPrefs and starts the result screen. currentSsid,
 * selectedResult and needUpdatePwd carry state between these steps.
 */
package com.sydevia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.sydevia.activity.adddevice.QuickConfigResultActivity;

import alarm.dialog.DialogUtils;
import alarm.dialog.WifiListDialog;
import app.thread.ThreadPoolManager;
import app.util.ParseUtils;
import app.base.BaseActivity;
import app.device.AppDataManager;
import app.util.ScreenUtil;
import app.util.SharedPrefs;
import app.ui.dialog.LoadingDialog;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 路由器Wi-Fi配置界面
 */
public class RouteSettingActivity extends BaseActivity implements WifiListDialog.WifiSelectListener {
    //标题栏
    public XTitleBar titleBar;
    //点击下拉连接Wi-Fi
    public ImageView wifiDropIcon;
    //下拉连接Wi-Fi的WiFi列表
    public WifiListDialog wifiListDialog;
    //显示wifi名称
    public TextView wifiNameView;
    //连接失败，进行帮助跳转的视图
    public TextView connectQueLink;
    //连接失败弹框标题
    public TextView queTitleView;
    //连接失败弹框内容
    public TextView queContentView;
    //连接失败弹框提示
    public TextView quePromptView;
    //连接失败弹框取消
    public TextView queCancelView;
    //显示或隐藏密码
    public ButtonCheck psdShowCheck;
    //输入密码
    public EditText passwordEdit;
    //确定按钮
    public BtnColorBK confirmBtn;
    //当前wifi名称
    public String currentSsid;
    //保存密码
    public String savedPassword;
    //是否需要更新wifi配置
    public boolean needUpdatePwd;
    //配置类型
    public int configType = -1;
    //AP配网
    public boolean apConfigMode = false;
    //当前wifi的扫描结果
    public ScanResult selectedResult;
    //WIFI的帮助类，包含判断wifi是否可连接
    public ParseUtils wifiHelper;
    /**
     * Holds the confirm lookup subscription. It is disposed and set to null both when the result
     * arrives and in onDestroy, so a late result cannot reach a destroyed screen.
     */
    public io.reactivex.disposables.Disposable connectDisposable;
    //RouteSettingActivity主线程Handler处理
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        // Message 1 means the filtered list is ready in AppDataManager, and message 2 means the
        // scan found nothing. Both are sent from scanWifi's worker thread and handled here on the
        // main thread, since the Handler is created with the activity's looper.
        @Override
        public void handleMessage(Message msg) {
            // The scan can end after the user has left; a destroyed screen shows no dialog.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // 展示扫描产生的WIFI
                    wifiListDialog.refreshList();
                    getAppHelper().dismiss();
                    wifiListDialog.show();
                    break;
                case 2:
                    // 没有wifi的处理逻辑
                    getAppHelper().dismiss();
                    // Above API 22 an empty scan leads to an offer to open location settings; on
                    // older versions the wait just ends with no message.
                    if (Build.VERSION.SDK_INT > 22) {
                        DialogUtils.showLabeledChoiceDefault(RouteSettingActivity.this,
                                FunSDK.TS("System_SDK_INT_Tip"),
                                FunSDK.TS("cancel"), FunSDK.TS("confirm"), null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //点击确定，打开手机的定位设置
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent);
                                    }
                                });

                    }
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    public void onSetup(Bundle savedInstanceState) {

        setContentView(R.layout.activity_route_set);

        // Read before initWifiState and the block below so that AP mode can override the drop icon
        // and name set there.
        apConfigMode = getIntent().getBooleanExtra("AP_CONFIG_NETWORK_MODE", false);
        // initViews must run first, because initListeners and initWifiState use the views it
        // finds.
        initViews();
        initListeners();
        initWifiState();
        if (apConfigMode) {
            setViewVisibility2(R.id.wifi_drop, View.VISIBLE);
            // An empty stored SSID means no router was saved yet: show the prompt, clear the
            // password and wait for a router to be picked. Otherwise the stored router is the one
            // looked up on confirm.
            if (SharedPrefs.getInstance(getApplicationContext()).getString("Available_Network_SSID", "").equals(""))
            {
                wifiNameView.setText(FunSDK.TS("Choose_router_network"));
                passwordEdit.setText("");
                // Confirm stays disabled until onWifiSelected enables it after a router is picked.
                setViewEnabled(R.id.btn_route_set, false);
            }else
            {
                wifiNameView.setText(SharedPrefs.getInstance(getApplicationContext()).getString("Available_Network_SSID", ""));
                currentSsid = wifiNameView.getText().toString();
                // Reads the password saved by gotoResultActivity under the wifi_pwd_ key for this
                // name.
                passwordEdit.setText(SharedPrefs.getInstance(this).getString("wifi_pwd_" + wifiNameView.getText().toString(), ""));
            }

        }
    }

    public final void initListeners() {
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        confirmBtn.setOnClickListener(this);
        wifiDropIcon.setOnClickListener(this);
        psdShowCheck.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck button, boolean ischecked) {
                // 设置密码显示图标，文本内容改变
                togglePasswordView(R.id.wifi_psd);
                return true;
            }
        });

    }

    //SDK 22以上需要检查GPS是否开启
    public final boolean isGpsEnabled() {
        // Starts true, so API 22 and below always pass. Above that only the GPS provider counts,
        // so network location alone gives false.
        boolean mGpsEnabled = true;
        if (Build.VERSION.SDK_INT > 22) {
            LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            mGpsEnabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return mGpsEnabled;
    }

    //初始化子View
    public final void initViews() {
        //标题栏
        titleBar = (XTitleBar) findViewById(R.id.route_title);
        //点击下拉连接Wi-Fi
        wifiDropIcon = (ImageView) findViewById(R.id.wifi_drop);
        //显示当前WiFi名称控件
        wifiNameView = (TextView) findViewById(R.id.wifi);
        //显示或隐藏密码
        psdShowCheck = (ButtonCheck) this.findViewById(R.id.psd_show);
        //输入路由器密码控件
        passwordEdit = (EditText) findViewById(R.id.wifi_psd);
        //下一步提交按钮
        confirmBtn = (BtnColorBK) findViewById(R.id.btn_route_set);
        //WiFi展示
        wifiListDialog = new WifiListDialog(RouteSettingActivity.this);
        // The pick from the list comes back to this activity through onWifiSelected.
        wifiListDialog.setListener(this);
        //连接问题帮助
        connectQueLink = (TextView) findViewById(R.id.connect_que);
        connectQueLink.setOnClickListener(this);
        //下一步提交按钮初始为不可用
        setViewEnabled(R.id.btn_route_set, false);
    }

    //根据状态初始化子视图
    public final void initWifiState() {
        //wifi工具类获取wifi信息
        wifiHelper = ParseUtils.getInstance(this);
        // The encoded SSID is used both for display and as the suffix of the wifi_pwd_ key, so the
        // password lookup below depends on it.
        currentSsid = ScreenUtil.encodeSsid(wifiHelper.getSSID());
        //读取保存的wifi密码
        SharedPrefs sp = SharedPrefs.getInstance(this);
        savedPassword = sp.getString("wifi_pwd_" + currentSsid, "");
        //已连接wifi时直接显示当前wifi
        if (wifiHelper.getWifiManager() != null && wifiHelper.getWifiInfo().getIpAddress() != 0
                && !currentSsid.equals("0x")) {
            // The phone counts as connected when there is a Wi-Fi manager, a non-zero IP address
            // and an SSID other than the literal "0x". The current network is then used directly
            // and confirm is enabled at once.
            setViewVisibility2(R.id.wifi_drop, View.GONE);
            setViewEnabled(R.id.btn_route_set, true);
            wifiNameView.setText(currentSsid);
        } else {
            // Confirm stays disabled, as set in initViews, until onWifiSelected runs.
            wifiNameView.setText("connect_wifi");
            setViewVisibility2(R.id.wifi_drop, View.VISIBLE);
        }
        // The saved password is filled in for both branches, and is empty when none is stored for
        // this SSID.
        passwordEdit.setText(savedPassword);
        //初始化wifi密码的显示
        togglePasswordView(R.id.wifi_psd);
    }

    //在RouteSettingActivity 点击下拉WiFi列表时，扫描产生WiFi进行列表展示
    public final void scanWifi() {
        //等待对话框，防止多次点击
        getAppHelper().showWithMessage(FunSDK.TS("Scanning_WiFi"));
        // Scanning and filtering run on a pool thread with priority 1. They report back only
        // through messageHandler messages and never touch views from this thread.
        ThreadPoolManager.getInstance().executeWithPriority(new Thread() {
            @Override
            public void run() {
                //扫描wifi
                wifiHelper.startScan(2, 2 * 1000);
                ArrayList<ScanResult> scanResults = (ArrayList<ScanResult>) wifiHelper.getScanResults();

                // Message 2 is sent only when the list is empty and the helper's result count is
                // also zero.
                if (scanResults.size() == 0 && wifiHelper.getResultCount() == 0) {
                    messageHandler.sendEmptyMessage(2);
                    return;
                }

                // 过滤掉5G频段的wifi
                List<ScanResult> lst = new ArrayList<>();
                for (ScanResult scanResult : scanResults) {
                    // Skips networks between 4900 and 5900 MHz, the 5 GHz band. For example, a
                    // frequency of 5180 is dropped while 2437 is kept.
                    if (scanResult.frequency > 4900 && scanResult.frequency < 5900) {
                        continue;
                    }
                    lst.add(scanResult);
                }
                // Stored before message 1 is sent, so the list is already in place when the main
                // thread handles that message.
                AppDataManager.getInstance().wifiScanResults = lst;
                messageHandler.sendEmptyMessage(1);
            }
        }, 1);
    }

    //页面销毁时取消订阅
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != connectDisposable) {
            connectDisposable.dispose();
            connectDisposable = null;
        }
    }

    @Override
    public void onStateChanged(int id) {
        switch (id) {
            case R.id.wifi_drop:
                if (!apConfigMode) {
                    // Outside AP mode, opening the list means gotoResultActivity will join the
                    // picked network with the typed password.
                    needUpdatePwd = true;
                }
                if (!wifiHelper.isWifiEnabled()) {
                    // Wi-Fi is switched on first so that the scan below can find networks.
                    wifiHelper.openWifi();
                }
                scanWifi();
                break;
            case R.id.btn_route_set:
                // Without GPS the lookup is never started; the user is only offered location
                // settings.
                if (!isGpsEnabled()) {
                    DialogUtils.showLabeledChoiceDefault(RouteSettingActivity.this,
                            FunSDK.TS("System_SDK_INT_Tip"),
                            FunSDK.TS("cancel"), FunSDK.TS("confirm"), null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //点击确定，打开手机的定位设置
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            });
                    return;
                }
                // 查找当前wifi的扫描结果，找到后进入配置结果页面
                connectDisposable = io.reactivex.Observable.create(new ObservableOnSubscribe<Object>() {
                            @Override
                            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                                // Runs on an io thread. A missing result is emitted as 0 because
                                // RxJava 2 does not accept null in onNext.
                                selectedResult = wifiHelper.getScanResult(currentSsid);
                                if (selectedResult == null) {
                                    e.onNext(0);
                                }else {
                                    e.onNext(selectedResult);
                                }
                            }
                        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())//在io 线程执行同步操作
                        .doOnSubscribe(new Consumer<io.reactivex.disposables.Disposable>() {
                            @Override
                            public void accept(io.reactivex.disposables.Disposable disposable) throws Exception {
                                //展示对话框
                                LoadingDialog.getInstance(RouteSettingActivity.this).show();
                            }
                        })
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())//在主线程执行后续的任务
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object result) throws Exception {
                                //断开RX的链接，并将连接标记置为空
                                if (connectDisposable != null) {
                                    // The source emits one value and never completes, so the
                                    // subscription is ended here by hand after that first value.
                                    connectDisposable.dispose();
                                    connectDisposable = null;
                                }
                                LoadingDialog.getInstance(RouteSettingActivity.this).dismiss();

                                // 0 is the marker for a missing scan result, as emitted above.
                                if (result instanceof  Integer && (Integer)result == 0)
                                {
                                    Toast.makeText(RouteSettingActivity.this, FunSDK.TS("Network_Error"), Toast.LENGTH_SHORT).show();
                                }else
                                {
                                    // 5G频段的wifi不支持，否则进入快速配置结果页面
                                    int frequency = ((ScanResult) result).frequency;
                                    // Same band check as the scan filter. It is needed because
                                    // currentSsid may be the connected or stored network rather
                                    // than a pick from the filtered list.
                                    if (frequency > 4900 && frequency < 5900) {
                                        Toast.makeText(RouteSettingActivity.this, FunSDK.TS("Frequency_support"),
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        gotoResultActivity(QuickConfigResultActivity.class, true, configType, apConfigMode);
                                    }
                                }

                            }
                        });
                break;
            case R.id.connect_que:
                // Each press inflates a new help view and a new dialog, so the que* fields always
                // point to the latest ones.
                View queView = getLayoutInflater().inflate(R.layout.activity_connect_que, (ViewGroup) findViewById(R.id.conn_que));
                queTitleView = (TextView) queView.findViewById(R.id.title_que);
                queContentView = (TextView) queView.findViewById(R.id.content_que);
                quePromptView = (TextView) queView.findViewById(R.id.prompt_que);
                queCancelView = (TextView) queView.findViewById(R.id.cancel_que);
                queTitleView.setText(FunSDK.TS("title_que"));
                queContentView.setText(FunSDK.TS("content_que"));
                quePromptView.setText(FunSDK.TS("prompt_que"));
                AlertDialog queAlertDialog = new AlertDialog.Builder(this)
                    .setView(queView)
                    .show();
                queCancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes only the dialog built for this press, which the listener
                        // captures.
                        queAlertDialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {

        return 0;
    }

    //选中wifi后显示名称和保存的密码
    @Override
    public void onWifiSelected(String ssid) {
        wifiNameView.setText(ssid);
        currentSsid = ssid;
        SharedPrefs sp = SharedPrefs.getInstance(this);
        // Loads the password saved for this SSID, or an empty string if none is stored.
        savedPassword = sp.getString("wifi_pwd_" + currentSsid, "");
        passwordEdit.setText(savedPassword);
        // A pick is enough to enable confirm, even with an empty password.
        setViewEnabled(R.id.btn_route_set, true);
    }

    //保存wifi信息并跳转到配置结果页面
    public final void gotoResultActivity(Class<? extends Activity> cls, boolean isFinish,
                                      int configType, boolean ap_config_mode) {
        // Read at confirm time, so edits made after the pick are what gets saved and sent.
        savedPassword = passwordEdit.getText().toString();
        // 更改wifi配置
        if (needUpdatePwd) {
            // Joins the picked network only after a list pick outside AP mode. The flag is cleared
            // so that a later confirm does not reconnect.
            wifiHelper.connectWifi(wifiHelper.createWifiConfig(currentSsid, savedPassword));
            needUpdatePwd = false;
        }

        // Available_Network_SSID is what onSetup reads back in AP mode to restore the router name.
        SharedPrefs.getInstance(getApplicationContext()).putString("Available_Network_SSID", wifiNameView.getText().toString());
        SharedPrefs.getInstance(getApplicationContext()).putString("Available_Network_Password", passwordEdit.getText().toString());
        // 跳转
        Intent intent = new Intent(this, cls);
        intent.putExtra("configType", configType);
        // AP mode passes only the router name; otherwise the phone's current WifiInfo is passed.
        if (ap_config_mode) {
            //AP配时传递路由器SSID
            intent.putExtra("WifiName", wifiNameView.getText().toString());
        } else {
            intent.putExtra("wifiInfo", wifiHelper.getWifiInfo());
        }
        // In this class the method is called only from the confirm branch that received a
        // ScanResult, so selectedResult is set here.
        intent.putExtra("wifiResult", selectedResult);
        intent.putExtra("wifiDhcp", wifiHelper.getDhcpInfo());
        intent.putExtra("password", passwordEdit.getText().toString());
        intent.putExtra("AP_CONFIG_NETWORK_MODE", ap_config_mode);
        intent.putExtra("fromActivity", RouteSettingActivity.class.getSimpleName());
        // Stored under the displayed name, which is the key that onSetup, initWifiState and
        // onWifiSelected read back.
        SharedPrefs.getInstance(this).putString("wifi_pwd_" + wifiNameView.getText().toString(), savedPassword);
        startActivity(intent);
    }
}
