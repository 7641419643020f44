/*
 * Shows a device's "about" page: serial number and QR code, model, firmware version, build time,
 * run time, network mode, IP address and a running device clock, plus firmware upgrade, factory
 * reset and time sync. Once the device is awake, onWakeSuccess sends FunSDK requests, and every
 * reply comes back through OnFunSDKResult, which switches on the message code to fill the views or
 * move the upgrade along. upgradeId, savePath, progressDialog and wakeLock are shared between the
 * prompt dialogs, the SDK callbacks and the file picker callbacks. An upgrade starts either from a
 * server upgrade id or from a local .bin file picked by the user.
 */
package com.sydevia.devset;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.DefaultConfigBean;
import com.lib.sdk.bean.FishLensParam;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.LocationBean;
import com.lib.sdk.bean.NetCommon;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.ui.controls.CircularProgressView;
import com.ui.controls.ListSelectItem;
import com.ui.controls.TimeTextView;
import com.ui.controls.XTitleBar;
import com.sydevia.fragment.FileManagerFragment;

import androidx.fragment.app.FragmentTransaction;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import app.util.ByteUtils;
import app.util.ScreenUtil;
import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.device.DeviceEntry;
import app.doorbell.wake.WakeUpBaseActivity;
import app.settings.SettingsStore;
import alarm.dialog.FirmwareUpdateDialog;
import alarm.dialog.DialogUtils;
import alarm.dialog.OperationPromptDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DevAboutSettingActivity extends WakeUpBaseActivity implements FileManagerFragment.OnPathConfirmedListener {

    /**
     * Holds -1 until the upgrade check replies, 0 when there is nothing to install or after a
     * successful upgrade, and a positive id otherwise. Any value above 0 makes both dialogs call
     * DevStartUpgrade instead of upgrading from savePath.
     */
    public int upgradeId = -1;// 升级ID号
    /**
     * One shared parser for every JSON config reply; each branch calls getObj right after a
     * successful getDataObj, because the next parse replaces the held object.
     */
    public HandleConfigData<Object> configData;
    /**
     * Current device state read in initData; connectState chooses the network-mode label and
     * whether an online upgrade is offered.
     */
    public DeviceEntry netInfo;

    public FishLensParam fishLensParam;
    public ImageView snCodeImage;
    public Bitmap logoBitmap;
    public ListSelectItem snItem, devVersionItem, softItem, dateItem, runtimeItem, netModeItem, productionAddressItem, ipAddressItem, macAddressItem;
    public Button tipButton;
    public SystemInfoBean systemInfo;
    public DefaultConfigBean defaultConfig;
    public NetCommon netCommon;
    public FirmwareUpdateDialog progressDialog;
    /**
     * Path of the firmware file chosen in the file picker; used by DevStartUpgradeByFile whenever
     * upgradeId is not above 0.
     */
    public String savePath;
    public RelativeLayout updateLayout;
    public CircularProgressView progressView;

    /**
     * Held only while an upgrade is running; acquireWakeLock replaces any earlier lock and
     * releaseWakeLock sets this back to null.
     */
    public PowerManager.WakeLock wakeLock = null;
    public TextView updateText;
    public XTitleBar titleBar;
    public TimeTextView syncTimeView;
    public LocationBean locationBean;

    @Override
    public void onWakeSuccess(boolean isWakeUp) {
        // The device time query is sent even when netInfo is missing; its reply is handled under
        // code 5131 and starts the clock view.
        FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(), 1452, "OPTimeQuery", -1, 5000, null, 0, 0);
        if (netInfo != null) {
            // Shows the wait indicator; OnFunSDKResult dismisses it as soon as any reply arrives.
            getAppHelper().show();
            // SystemInfo and General.Location come back under code 5128 and the upgrade check
            // under 5125, so these three requests may finish in any order.
            FunSDK.DevGetConfigByJson(obtainDeviceHandle(), getDeviceName(), "SystemInfo", 1024, -1, 5000, 0);
            FunSDK.DevCheckUpgradeAllNet(obtainDeviceHandle(), getDeviceName(), 0);
            FunSDK.DevGetConfigByJson(obtainDeviceHandle(), getDeviceName(), "General.Location", 1024, -1, 5000, 0);
        } else {
            // Without a current device there is nothing to query, so the page closes.
            finish();
        }
    }

    public final void initData() {
        // initViews runs initViews3 before this method, so netInfo is still null while the views
        // are being wired.
        configData = new HandleConfigData<Object>();
        defaultConfig = new DefaultConfigBean();
        netInfo = AppDataManager.getInstance().getCurrentDeviceState();
        getIntent().getBooleanExtra("devUpgrade", false);
    }

    /**
     * 初始化控件
     */
    public final void initViews3() {
        titleBar = (XTitleBar) findViewById(R.id.about_dev_title);
        tipButton = (Button) findViewById(R.id.about_tip);
        setViewEnabled(R.id.about_tip, false);
        snCodeImage = (ImageView) findViewById(R.id.about_sn_core);
        snItem = (ListSelectItem) findViewById(R.id.about_sn);
        devVersionItem = (ListSelectItem) findViewById(R.id.about_dev_version);
        softItem = (ListSelectItem) findViewById(R.id.about_soft);
        dateItem = (ListSelectItem) findViewById(R.id.about_date);
        runtimeItem = (ListSelectItem) findViewById(R.id.about_runtime);
        netModeItem = (ListSelectItem) findViewById(R.id.about_net_mode);
        ipAddressItem = (ListSelectItem) findViewById(R.id.about_dev_ip_address);
        macAddressItem = (ListSelectItem) findViewById(R.id.about_dev_mac_address);
        ipAddressItem.setOnClickListener(this);
        tipButton.setOnClickListener(this);
        productionAddressItem = (ListSelectItem) findViewById(R.id.about_dev_production_address);
        productionAddressItem.setOnClickListener(this);

        // Logo placed in the middle of the serial-number QR code built in showDeviceInfo.
        logoBitmap = BitmapFactory.decodeResource(DevAboutSettingActivity.this.getResources(), R.drawable.logo);
        titleBar.setLeftClick(() -> finish());
        syncTimeView = findViewById(R.id.auto_synctime);
        syncTimeView.setOnClickListener(this);
        syncTimeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        syncTimeView.getPaint().setAntiAlias(true);

        updateLayout = (RelativeLayout) findViewById(R.id.rl_dev_about_video_update);
        // onTouch only changes the background colour, so presses on the update row get visual
        // feedback.
        updateLayout.setOnTouchListener(this);
        updateText = (TextView) findViewById(R.id.tv_dev_about_video_update);

        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        progressDialog = new FirmwareUpdateDialog(this);
        // The left button only closes the dialog. The right button closes the page after a
        // successful upgrade; otherwise it resets the dialog and starts the same upgrade again, by
        // id when upgradeId is above 0, else from savePath.
        progressDialog.setClickListener(view -> {
            if (view.getId() == R.id.left_btn) {
                progressDialog.dismissSafely();
            } else if (view.getId() == R.id.right_btn) {
                if (progressDialog.isUpgradeSucceeded()) {
                    progressDialog.dismissSafely();
                    updateText.setText(FunSDK.TS("already_latest"));
                    upgradeId = 0;
                    finish();
                } else {
                    progressDialog.resetProgress();
                    progressDialog.hideButtons();
                    progressDialog.startUpgrading();
                    if (upgradeId > 0) {
                        // 根据用户选择的升级ID号进行升级
                        FunSDK.DevStartUpgrade(obtainDeviceHandle(),
                                getDeviceName(), upgradeId, 0);
                    } else {
                        FunSDK.DevStartUpgradeByFile(obtainDeviceHandle(),
                                getDeviceName(), savePath, 0);
                    }
                }
            }
        });
        progressDialog.showButtons();
        // The dialog takes 80% of the view width and 60% of its height.
        progressDialog.setSize((int) (viewWidth * 0.8), (int) (viewHeight * 0.6));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Shown and dismissed at once, so the dialog is set up but stays hidden until an upgrade
        // prompt shows it.
        progressDialog.showSafely();
        progressDialog.dismissSafely();
    }

    /**
     * 升级提示
     *
     */
    public final void showUpgradePrompt() {
        OperationPromptDialog dialog = new OperationPromptDialog(this);
        // Only the right button ("click now") starts the upgrade; either button closes this
        // prompt.
        dialog.setClickListener(view -> {
            if (view.getId() == R.id.right_btn) {
                // The upgrade cannot run without the progress dialog that shows its progress, so
                // the click does nothing here.
                if (progressDialog == null) {
                    return;
                }
                progressDialog.hideButtons();
                progressDialog.showSafely();
                progressDialog.startUpgrading();
                // The device is told not to sleep during the upgrade; showUpgradeRetry turns
                // sleeping back on when a step fails.
                setSleepState(false);
                if (upgradeId > 0) {
                    // 根据用户选择的升级ID号进行升级
                    FunSDK.DevStartUpgrade(obtainDeviceHandle(),
                            getDeviceName(), upgradeId, 0);
                } else {
                    FunSDK.DevStartUpgradeByFile(obtainDeviceHandle(),
                            getDeviceName(), savePath, 0);
                }
                // The screen is kept bright while the upgrade runs; the lock is released in
                // onDestroy or on the next acquire.
                acquireWakeLock();
            }
            dialog.dismissSafely();
        });
        dialog.setRightButtonText(FunSDK.TS("click_now"));
        dialog.setLeftButtonText(FunSDK.TS("click_later"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.showButtons();
        dialog.setHintVisible(true);
        dialog.setContent(FunSDK.TS("firmware_update_prompt"));
        dialog.setTitle((CharSequence) FunSDK.TS("Important_Hints"));
        dialog.setSize((int) (viewWidth * 0.8), (int) (viewHeight * 0.5));
        dialog.showIfActivity(this);
    }

    public final void releaseWakeLock() {
        // The null check and reset make a second call, from acquireWakeLock or onDestroy, do
        // nothing.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // The wait indicator is dismissed for every reply, whichever request it answers.
        getAppHelper().dismiss();
        switch (msg.what) {
            case 5125:// 查询升级id
                progressView.setVisibility(View.GONE);
                // A negative arg1 is an error code. Otherwise arg1 is the upgrade id and is stored
                // in upgradeId.
                if (msg.arg1 < 0) {// 获取升级id 失败
                    updateText.setText(FunSDK.TS("get_update_failure"));
                    updateText.setEnabled(false);
                    // With the online check failed, refreshUpdateStatus may still offer a local
                    // file upgrade.
                    refreshUpdateStatus();
                    break;
                } else {
                    upgradeId = msg.arg1;
                }
                if (upgradeId == 0) {
                    // Nothing new online: only P2P (0) and transmit (1) connections show a plain
                    // "latest" label; any other mode goes to refreshUpdateStatus, which may offer
                    // a local file upgrade.
                    if (netInfo.connectState != 0 && netInfo.connectState != 1) {
                        refreshUpdateStatus();
                        break;
                    }
                    updateLayout.setEnabled(false);
                    updateText.setText(FunSDK.TS("already_latest"));
                    updateText.setCompoundDrawables(null, null, null, null);
                } else if (upgradeId == 1) {
                    updateText.setEnabled(true);
                    updateText.setText(FunSDK.TS("click_update"));
                    updateText.setCompoundDrawables(getScaledDrawable(R.drawable.down2_normal), null, null, null);
                    SDBDeviceInfo info = AppDataManager.getInstance().getSelectedDevice();
                    if(info!=null){
                        info.isUpgrade = true;
                    }
                } else if (netInfo.connectState == 0 || netInfo.connectState == 1) {
                    updateLayout.setEnabled(false);
                    updateText.setText(FunSDK.TS("Can_not_update_tips"));
                    updateText.setCompoundDrawables(null, null, null, null);
                } else {
                    updateText.setEnabled(true);
                    updateText.setText(FunSDK.TS("click_update"));
                    updateText.setCompoundDrawables(getScaledDrawable(R.drawable.down2_normal), null, null, null);
                    SDBDeviceInfo info = AppDataManager.getInstance().getSelectedDevice();
                    if(info!=null){
                        info.isUpgrade = true;
                    }
                }
                break;
            case 5119:// 开始升级
                // Only a failed start is handled here; progress arrives later under code 5120.
                if (msg.arg1 < 0) {
                    showUpgradeRetry();
                }
                break;
            case 5120:// 升级状态信息
                // arg1 is the stage (1 download, 2 upload, 3 device upgrade, 10 done) and arg2 is
                // a percentage. Any value outside 0..100 counts as a failure and shows the retry
                // state.
                if (msg.arg1 == 1) {// 下载进度
                    if (progressDialog.isShowing()) {
                        if (msg.arg2 >= 0 && msg.arg2 <= 100) {
                            progressDialog.updateProgress(
                                    FunSDK.TS("downloading"), msg.arg2);
                        } else {
                            showUpgradeRetry();
                        }
                    }
                } else if (msg.arg1 == 2) {// 上传进度
                    if (progressDialog.isShowing()) {
                        if (msg.arg2 >= 0 && msg.arg2 <= 100) {
                            progressDialog.updateProgress(
                                    FunSDK.TS("uploading"), msg.arg2);
                        } else {
                            showUpgradeRetry();
                        }
                    }
                } else if (msg.arg1 == 3) {// 设备升级进度
                    // Device-upgrade progress is ignored once success is marked, so a late message
                    // cannot overwrite the finished state.
                    if (progressDialog.isShowing() && !progressDialog.isUpgradeSucceeded()) {
                        if (msg.arg2 >= 0 && msg.arg2 <= 100) {
                            progressDialog.updateProgress(
                                    FunSDK.TS("upgrading"), msg.arg2);
                        } else {
                            showUpgradeRetry();
                        }
                    }
                } else if (msg.arg1 == 10) {// 完成
                    // A non-negative arg2 on stage 10 means success. The page then shows "latest",
                    // resets upgradeId to 0, clears the isUpgrade flag and logs out of the device.
                    // The right button now reads "ok" and closes the page.
                    if (msg.arg2 >= 0) {
                        if (progressDialog.isShowing()) {
                            updateText.setText(FunSDK.TS("already_latest"));
                            upgradeId = 0;
                            progressDialog.showButtons();
                            progressDialog.setConfirmText(FunSDK.TS("ok"));
                            progressDialog.markUpgradeSucceeded();
                            SDBDeviceInfo info = AppDataManager.getInstance().getSelectedDevice();
                            if(info!=null){
                                info.isUpgrade = false;
                            }
                            AppDataManager.getInstance().logoutDevice(obtainDeviceHandle(), 0);
                        }
                    } else {
                        showUpgradeRetry();
                    }
                }
                // 升级状态信息之后继续按配置结果处理
            case 5128:
                // A failed FishLensParam reply only hides the production address row; any other
                // failure shows the SDK error text.
                if (msg.arg1 < 0) {
                    if ("Camera.FishLensParam".equals(msgContent.str)) {
                        productionAddressItem.setVisibility(View.GONE);
                        break;
                    }
                    ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                    break;
                } else if (msgContent.pData != null) {
                    // The reply name in msgContent.str selects which bean the JSON is parsed into.
                    // A reply whose JSON does not parse is ignored.
                    if (msgContent.str.equals("SystemInfo")
                            && configData.getDataObj(ByteUtils.bytesToString(msgContent.pData),
                            SystemInfoBean.class)) {
                        systemInfo = (SystemInfoBean) configData.getObj();
                        // The parsed info is stored under the device's serial number, together
                        // with arg2, before the views are filled.
                        AppDataManager.getInstance().setDeviceState(systemInfo.getSerialNo(), systemInfo, msg.arg2);
                        showDeviceInfo();
                    } else if (msgContent.str.equals("Camera.FishLensParam")
                            && configData.getDataObj(ByteUtils.bytesToString(msgContent.pData),
                            FishLensParam.class)) {
                        fishLensParam = (FishLensParam) configData.getObj();
                        // The production address row is shown only when the PC MAC is present and
                        // not empty.
                        if (null != fishLensParam && null != fishLensParam.getPCMac() && !fishLensParam.getPCMac().equals("")) {
                            productionAddressItem.setRightText(fishLensParam.getPCMac());
                            productionAddressItem.setVisibility(View.VISIBLE);
                        } else {
                            productionAddressItem.setVisibility(View.GONE);
                        }
                    } else if (StringUtils.contrast(msgContent.str, "General.Location")
                            && configData.getDataObj(ByteUtils.bytesToString(msgContent.pData), LocationBean.class)) {//定位信息
                        locationBean = (LocationBean) configData.getObj();
                        // Each location reply sends the time zone, location and phone time back.
                        // onRestart() and the time-sync dialog use the same pair.
                        setDeviceTimeZoneAndLocation(obtainDeviceHandle(), getDeviceName(), locationBean);
                        setDeviceTime(obtainDeviceHandle(), getDeviceName());
                    } else if (msgContent.str.equals("NetWork.NetCommon")
                            && configData.getDataObj(ByteUtils.bytesToString(msgContent.pData),
                            NetCommon.class)) {
                        netCommon = (NetCommon) configData.getObj();
                        long hostIp = Long.parseLong(netCommon.getHostIP().substring(2), 16);
                        int ip1 = (int) (hostIp & 0xFF);
                        int ip2 = (int) ((hostIp >> 8) & 0xFF);
                        int ip3 = (int) ((hostIp >> 16) & 0xFF);
                        int ip4 = (int) ((hostIp >> 24) & 0xFF);
                        String ipAddress = ip1 + "." + ip2 + "." + ip3 + "." + ip4;
                        ipAddressItem.setRightText(ipAddress);
                        macAddressItem.setRightText("111");
                    }
                }
                break;
            case 5131:
                // For OPTimeQuery, a failed reply or an empty payload starts the clock from the
                // phone time instead of the device time.
                if ("OPTimeQuery".equals(msgContent.str)) {
                    if (msg.arg1 < 0 || msgContent.pData == null) {
                        syncTimeView.setDevSysTime(new Date(System.currentTimeMillis()).getTime());
                        syncTimeView.startTick();
                        break;
                    }
                    JSONObject ret = JSON.parseObject(ByteUtils.bytesToString(msgContent.pData));
                    String time = ret.getString("OPTimeQuery");
                    // A reply without an OPTimeQuery field leaves the clock view untouched.
                    if (time == null) {
                        break;
                    }
                    // The device time has the form "yyyy-MM-dd HH:mm:ss"; a text that does not
                    // parse is only logged and the clock is not started.
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        syncTimeView.setDevSysTime(sf.parse(time).getTime());
                        syncTimeView.startTick();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Any other general-command reply under 5131 is treated as an upgrade step and
                // shows the retry state.
                showUpgradeRetry();
                break;
            case 5129:
                if (msg.arg1 < 0) {
                    ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                } else if (msgContent.str.equals("OPDefaultConfig")) {
                    // After a successful factory reset, a Reboot command is sent through OPMachine
                    // unless SettingsStore knows the current state; the success toast shows either
                    // way.
                    if (!SettingsStore.isKnownEvent(state)) {
                        JSONObject object = new JSONObject();
                        object.put("Action", "Reboot");
                        FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(), 1450, "OPMachine", 1024, 5000,
                                HandleConfigData.getSendData("OPMachine", "0x01", object).getBytes(), -1, 0);
                        Toast.makeText(this, FunSDK.TS("factory_settings_success"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, FunSDK.TS("factory_settings_success"), Toast.LENGTH_SHORT).show();
                    }
                } else if (msgContent.str.equals("OPTimeSetting")) {
                    // After a time sync the clock restarts from the phone time, which is the time
                    // that was just sent to the device.
                    syncTimeView.setDevSysTime(new Date(System.currentTimeMillis()).getTime());
                    syncTimeView.startTick();
                    Toast.makeText(this, FunSDK.TS("Time_Syn_Success"), Toast.LENGTH_SHORT).show();
                }
                break;
            case 5103:
            case 5114:
                // Both codes show the retry state on the upgrade dialog.
                showUpgradeRetry();
                break;
        }
        return 0;
    }

    /***
     * 显示设备信息
     */
    public final void showDeviceInfo() {
        if (systemInfo != null) {
            // The factory-reset button stays disabled until SystemInfo has arrived.
            setViewEnabled(R.id.about_tip, true);
            String sn = systemInfo.getSerialNo();
            snItem.setRightText(sn);
            // The model name is shown when present; otherwise the hardware string is shown.
            if (systemInfo.getDeviceModel() != null && !systemInfo.getDeviceModel().equals("")) {
                devVersionItem.setRightText(systemInfo.getDeviceModel());
            } else {
                devVersionItem.setRightText(systemInfo.getHardWare());
            }
            softItem.setRightText(systemInfo.getSoftWareVersion());
            // The build time is split on the space and then on dashes, so "A-B-C T" is shown as
            // "C/B/A T".
            String[] time = systemInfo.getBuildTime().split(" ");
            String[] dates = time[0].split("-");
            dateItem.setRightText(dates[2] + "/" + dates[1] + "/" + dates[0] + " " + time[1]);
            // The run-time value is turned into an int and split into days, hours and minutes,
            // which are joined with translated unit labels.
            int[] times = ScreenUtil.toDayHourMinute(ByteUtils.toInt(systemInfo.getDeviceRunTime()));
            String rTime = times[0] + FunSDK.TS("day") + times[1] + FunSDK.TS("hour") + times[2] + FunSDK.TS("minute");
            runtimeItem.setRightText(rTime);
            // connectState labels: 0 P2P, 1 transmit, 5 RPS, 6 RTS P2P, 7 RTS proxy; every other
            // value shows "IP".
            if (netInfo.connectState == 0) {
                netModeItem.setRightText(FunSDK.TS("P2P_Mode"));
            } else if (netInfo.connectState == 1) {
                netModeItem.setRightText(FunSDK.TS("Transmit_Mode"));
            } else if (netInfo.connectState == 5) {
                netModeItem.setRightText(FunSDK.TS("RPS"));
            } else if (netInfo.connectState == 6) {
                netModeItem.setRightText(FunSDK.TS("RTS P2P"));
            } else if (netInfo.connectState == 7) {
                netModeItem.setRightText(FunSDK.TS("RTS Proxy"));
            } else {
                netModeItem.setRightText("IP");
            }

            // The network config is requested only now; its reply under 5128 fills the IP row.
            FunSDK.DevGetConfigByJson(obtainDeviceHandle(), getDeviceName(), "NetWork.NetCommon", 1024, -1, 5000, 0);
            // The QR code encodes the serial number, the user "admin", an empty password and the
            // app's server port, and is drawn at 600 pixels with the logo in the middle.
            String content = FunSDK.EncDevInfo(sn, "admin", "", AppDataManager.getInstance().serverPort);
            try {
                snCodeImage.setImageBitmap(BaseActivity.createQrCode(content, logoBitmap, BarcodeFormat.QR_CODE, 600));
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    public final void showUpgradeRetry() {
        // The device may sleep again and the dialog shows a "retry" button; because success is not
        // marked, the right-button handler starts the upgrade again.
        setSleepState(true);
        progressDialog.setConfirmText(FunSDK.TS("retry"));
        progressDialog.showButtons();
        progressDialog.markUpgradeFailed();
    }

    public final void refreshUpdateStatus() {
        SDBDeviceInfo info = AppDataManager.getInstance().findDevice(getDeviceName());
        // Devices whose st_7_nType equals this value only show "latest"; all other devices, or a
        // device not found, get the local-update label with a folder icon, which onUpdate matches
        // to open the file picker.
        if (info != null && info.st_7_nType == 286326848) {
            updateText.setText(FunSDK.TS("already_latest"));
            updateText.setCompoundDrawables(null, null, null, null);
        } else {
            updateText.setText(FunSDK.TS("already_latest_local_update"));
            updateText.setCompoundDrawables(getScaledDrawable(R.drawable.xm_ui_lib_folder), null, null, null);
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    public final void acquireWakeLock() {
        // Releasing first means at most one lock from this page is held at a time.
        releaseWakeLock();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness, and ON_AFTER_RELEASE
        // keeps it lit for a short time after release.
        wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | (//保持屏幕高能，屏幕即便在屏幕保护程序处于活动状态或用户清空屏幕的情况下，此锁定也会导致屏幕亮起
                        PowerManager.ON_AFTER_RELEASE), "DevAboutSettingActivity");
        wakeLock.acquire();
    }

    @Override
    public void onPathConfirmed(String path) {
        savePath = path;
        File file = new File(savePath);
        // Only a path that is a directory and does not end in ".bin" is rejected; any file path,
        // and any path ending in ".bin", goes on to the prompt.
        if (!savePath.endsWith(".bin") && file.isDirectory()) {
            return;
        }
        // The prompt is posted 100 ms later on the calling thread's looper rather than shown
        // straight away.
        new Handler().postDelayed(() -> showUpgradePrompt(), 100);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.devset_about);
        initViews3();
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 returns the firmware path in the "save_path" extra and is checked with
        // the same rule as onPathConfirmed.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            savePath = data.getStringExtra("save_path");
            File file = new File(savePath);
            if (!savePath.endsWith(".bin") && file.isDirectory()) {
                return;
            }
            new Handler().postDelayed(() -> showUpgradePrompt(), 100);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The wake lock is released even if the upgrade was still running, so the screen can turn
        // off after the page closes.
        releaseWakeLock();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back to the page sends the time zone, location and phone time again, using
        // whatever locationBean the last location reply stored.
        setDeviceTimeZoneAndLocation(obtainDeviceHandle(), getDeviceName(), locationBean);
        setDeviceTime(obtainDeviceHandle(), getDeviceName());
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Grey while pressed and white on release or cancel.
                view.setBackgroundColor(getResources().getColor(R.color.little_grey));
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                view.setBackgroundColor(getResources().getColor(android.R.color.white));
                break;
            }
        }
        // Returning false lets the touch go on to the normal click handling, so onUpdate still
        // fires.
        return false;
    }

    public void onUpdate(View view) {
        // A known upgrade id opens the confirm prompt. Otherwise the file picker opens only when
        // the label shows the local-update text set by refreshUpdateStatus.
        if (upgradeId > 0) {
            showUpgradePrompt();
        } else if (StringUtils.contrast(updateText.getText().toString().trim(), FunSDK.TS("already_latest_local_update"))) {
            // The picker lists ".bin" files and reports the chosen path through onPathConfirmed.
            FileManagerFragment fragment = FileManagerFragment.newInstance(null, ".bin");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
            // The picker is added over the whole content view and put on the back stack, so Back
            // removes it and returns to this page.
            transaction.add(android.R.id.content, fragment);
            transaction.addToBackStack(FileManagerFragment.class.getSimpleName());
            transaction.commit();
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onStateChanged(int id) {
        if(id == R.id.about_tip){
            DialogUtils.showConfirmAndCancelDefault(this, FunSDK.TS("reset_device"), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getAppHelper().show();
                    getAppHelper().setCancelable(false);
                    // Sets every config section to be reset, then sends OPDefaultConfig with a
                    // 20-second timeout; the reply is handled under code 5129.
                    defaultConfig.setAllConfig(1);
                    FunSDK.DevSetConfigByJson(obtainDeviceHandle(), getDeviceName(), "OPDefaultConfig",
                            HandleConfigData.getSendData("OPDefaultConfig", "0x1", defaultConfig), -1, 20000, 0);
                }
            }, null);
        }else if(id == R.id.auto_synctime){
            // After confirmation, time sync replies arrive under code 5129 as OPTimeSetting, which
            // restarts the clock.
            DialogUtils.showConfirmAndCancelDefault(this, FunSDK.TS("confirm_syn_time"), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Time sync sends the time zone and location, then the phone time.
                    setDeviceTimeZoneAndLocation(obtainDeviceHandle(), getDeviceName(), locationBean);
                    setDeviceTime(obtainDeviceHandle(), getDeviceName());
                }
            }, null);
        }
    }


}
