/*
 * Shows a device's SD card usage and lets the user pick the overwrite policy or format every
 * partition. After the device wakes, requestConfig asks for the General.General and StorageInfo
 * configs. OnFunSDKResult parses each reply into generalInfo or storageInfoList, and the storage
 * reply drives updateStorageView, which sums the partitions and enables the controls. Formatting
 * is a chain: the confirm dialog calls formatNextPartition once, and each successful
 * OPStorageManager reply sends the next partition until formatPartIndex reaches
 * storageInfo.PartNumber, after which the configs are fetched again. formatPartIndex is the shared
 * cursor and goes back to zero when the chain ends or fails.
 */
package com.sydevia.devset;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.GeneralInfoBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPStorageManagerBean;
import com.lib.sdk.bean.StorageInfoBean;
import com.ui.controls.XTitleBar;
import com.sydevia.widget.WaveView;

import app.util.ByteUtils;
import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.doorbell.wake.WakeUpBaseActivity;
import alarm.dialog.DialogUtils;
import app.util.FileUtils;
import app.settings.SettingsStore;
import app.core.AppContext;
import app.ui.dialog.LoadingDialog;

import java.text.DecimalFormat;
import java.util.List;

public class DevStorageSettingActivity extends WakeUpBaseActivity implements RadioGroup.OnCheckedChangeListener {

    public XTitleBar titleBar;
    public TextView remainPercentText, consumePercentText;
    public TextView totalSizeText, videoSizeText, pictureSizeText ,remainSizeText;
    public WaveView usageWaveView;
    public RadioGroup overwriteGroup;
    public Button formatButton;
    public TextView noSdCardText;

    /**
     * Parses JSON replies for both config names; getDataObj must succeed before getObj is read,
     * and getObj reflects only the most recent parse.
     */
    public HandleConfigData<Object> configHandler;
    // for storage information
    public List<StorageInfoBean> storageInfoList;
    /**
     * First entry of storageInfoList, set by updateStorageView; the format chain reads its
     * PartNumber to know when to stop.
     */
    public StorageInfoBean storageInfo;
    // general information
    public GeneralInfoBean generalInfo;
    /**
     * Set by onCheckedChanged only when the chosen radio differs from generalInfo.OverWrite, so
     * re-checking the loaded value sends nothing.
     */
    public boolean recordModeChanged;

    /**
     * Partition number to format next; formatNextPartition sends it and then increments it, so
     * after partition 0 is sent it holds 1.
     */
    public int formatPartIndex;
    /**
     * Built on the first format with fixed Clear/Data fields; later calls change only the
     * partition number.
     */
    public OPStorageManagerBean formatRequest;
    /**
     * Sums over all partitions, recomputed by updateStorageView; a totalSpace of zero means no
     * card and blocks formatting in onStateChanged.
     */
    public long totalSpace, remainSpace;
    /**
     * Values of the partition currently being visited in updateStorageView's loop, overwritten on
     * each pass.
     */
    public int driverType;
    public long partitionTotal, partitionRemain;

    @Override
    public void onWakeSuccess(boolean fromWake) {
        // Config is requested only once the device reports it is awake, and again after a format
        // chain finishes.
        requestConfig();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // Replies to requestConfig; the loading dialog is hidden on each reply, so it can
            // close before the second config arrives.
            case 5128: {
                AppContext.hideLoading();
                if (msg.arg1 < 0) {
                    // A negative arg1 is an error code, passed on together with the config name.
                    ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                } else {
                    // A reply without a payload closes the screen, since there is nothing to show.
                    if (msgContent.pData != null) {
                        // request for general information
                        if (msgContent.str.equals("General.General")) {
                            // The payload is turned into a string and parsed into the expected
                            // bean; a parse failure only toasts and leaves the previous
                            // generalInfo in place.
                            if (configHandler.getDataObj(ByteUtils.bytesToString(msgContent.pData),
                                    GeneralInfoBean.class)) {
                                generalInfo = (GeneralInfoBean) configHandler.getObj();
                            } else {
                                Toast.makeText(this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
                            }
                        }
                        // request for storage
                        if (msgContent.str.equals("StorageInfo")) {
                            if (configHandler.getDataObj(ByteUtils.bytesToString(msgContent.pData),
                                    StorageInfoBean.class)) {
                                // StorageInfo parses to a list with one entry per storage device;
                                // only the first is shown.
                                storageInfoList = (List<StorageInfoBean>) configHandler.getObj();
                                updateStorageView();
                            } else {
                                Toast.makeText(this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
                        this.finish();
                    }
                }
            }
            break;
            // Results named OPStorageManager or General.General, the names this class sends with
            // DevSetConfigByJson.
            case 5129: {
                if (msg.arg1 < 0) {
                    AppContext.hideLoading();
                    if ("OPStorageManager".equals(msgContent.str)) {
                        // Resetting the cursor on failure makes the next format attempt start
                        // again from partition 0.
                        formatPartIndex = 0;
                    }
                    ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                } else {
                    if (msgContent.str.equals("General.General")) {
                        System.out.println();
                    } else if (msgContent.str.equals("OPStorageManager")) {
                        // Example with PartNumber 2: the reply for partition 0 arrives with index
                        // 1, so partition 1 is sent; the next reply arrives with index 2, which
                        // reloads the config and resets the index to 0.
                        if(formatPartIndex < storageInfo.PartNumber){
                            formatNextPartition();
                        }else{
                            requestConfig();
                            AppContext.hideLoading();
                            Toast.makeText(this, FunSDK.TS("format_s"), Toast.LENGTH_SHORT).show();
                            formatPartIndex = 0;
                        }
                    }
                }
            }
            break;
        }
        return 0;
    }

    @Override
    public void initViews() {
        // The layout must be set before initViews4 looks up its views.
        setContentView(R.layout.devset_storage);
        initViews4();
        configHandler = new HandleConfigData<>();
    }

    /**
     * Totals the partition sizes of the first storage device, fills the size texts and usage wave,
     * and then enables the overwrite radios and format button that initViews4 disabled.
     */
    public final void updateStorageView() {
        // Reset so that a reload after formatting does not add to the old totals.
        remainSpace = 0;
        totalSpace = 0;
        if (storageInfoList != null) {
            storageInfo = storageInfoList.get(0);
            long totalCommSpace = 0;
            long totalExtSpace = 0;
            // Runs up to PartNumber but stops early when the Partition list is shorter, so a
            // mismatched count cannot index past the list.
            for (int i = 0; i < storageInfo.PartNumber; i++) {
                if (i >= storageInfo.Partition.size()) {
                    break;
                }
                StorageInfoBean.Partition partition = storageInfo.Partition.get(i);
                if (partition != null) {
                    driverType = partition.DirverType;
                    partitionRemain = ByteUtils.toLong(partition.RemainSpace);
                    partitionTotal = ByteUtils.toLong(partition.TotalSpace);
                    remainSpace += partitionRemain;
                    totalSpace += partitionTotal;

                    // Driver types 0 and 5 are summed into the value shown as video size; every
                    // other type goes to the picture size.
                    if ((driverType == 0 || driverType == 5)) {
                        totalCommSpace += partitionTotal;
                    } else {
                        totalExtSpace += partitionTotal;
                    }
                }
            }
            // With zero capacity the no-card text is shown and the method returns before the
            // controls below are enabled, so formatting stays disabled.
            if(totalSpace == 0){
                noSdCardText.setVisibility(View.VISIBLE);
                return;
            }
            String size = FileUtils.formatSize(totalCommSpace, 2);
            videoSizeText.setText(size);
            size = FileUtils.formatSize(totalExtSpace, 2);
            pictureSizeText.setText(size);
            String total = FileUtils.formatSize(totalSpace, 2);
            totalSizeText.setText(total);
            String remain = FileUtils.formatSize(remainSpace, 2);
            remainSizeText.setText(remain);
            // Example: 8 GB total with 2 GB remaining gives 25.0% remaining, 75.0% consumed, and a
            // wave progress of 0.75.
            double remainPercent = (remainSpace / (double) totalSpace) * 100;

            DecimalFormat df = new DecimalFormat("#0.0");
            String remainPercentStr = df.format(remainPercent) + "%";
            String consumePercentStr = df.format(100 - remainPercent) + "%";
            if(totalSpace != 0){
                remainPercentText.setText(FunSDK.TS("remain") + remainPercentStr);
                consumePercentText.setText(FunSDK.TS("consume") + consumePercentStr);
                usageWaveView.setProgress((float)(1- (remainPercent / 100)));
            }
            usageWaveView.startWave();
        }

        overwriteGroup.setClickable(true);
        if (generalInfo != null) {
            // The value OverWrite checks the overwrite radio, and any other value checks
            // stop-write; onCheckedChanged then finds no difference from generalInfo and sends
            // nothing.
            if (generalInfo.OverWrite.equals("OverWrite")) {
                ((RadioGroup) findViewById(R.id.hdd_rg)).check(R.id.over_write_rb);
            } else {
                ((RadioGroup) findViewById(R.id.hdd_rg)).check(R.id.stop_write_rb);
            }
        }
        setViewEnabled(R.id.over_write_rb, true);
        setViewEnabled(R.id.stop_write_rb, true);
        formatButton.setEnabled(true);

        // Device types recognized by SettingsStore.isKnownEvent hide the view with id hide and the
        // picture size row, the same check that initViews4 makes.
        int type = AppDataManager.getInstance().findDevice(getDeviceName()).st_7_nType;
        if (SettingsStore.isKnownEvent(type)) {
            findViewById(R.id.hide).setVisibility(View.GONE);
            findViewById(R.id.picture_size_ll).setVisibility(View.GONE);
        }
    }

    /**
     * Two separate requests; OnFunSDKResult routes each reply by its config name.
     */
    public final void requestConfig() {
        LoadingDialog.getInstance(this).show();
        FunSDK.DevGetConfigByJson(obtainDeviceHandle(), getDeviceName(), "General.General", 1024, -1, 5000, 0);
        FunSDK.DevGetConfigByJson(obtainDeviceHandle(), getDeviceName(), "StorageInfo", 1024, -1, 5000, 0);
    }

    /**
     * Looks up the views and starts the overwrite radios and format button disabled until
     * updateStorageView has data.
     */
    public final void initViews4() {
        usageWaveView = (WaveView) findViewById(R.id.wave);
        titleBar = (XTitleBar) findViewById(R.id.storage_title);
        remainPercentText = (TextView) findViewById(R.id.remain);
        consumePercentText = (TextView) findViewById(R.id.consume);
        totalSizeText = (TextView) findViewById(R.id.total_size);
        videoSizeText = (TextView) findViewById(R.id.video_size);
        pictureSizeText = (TextView) findViewById(R.id.picture_size);
        remainSizeText = (TextView) findViewById(R.id.remain_size);
        noSdCardText = (TextView) findViewById(R.id.no_sd_card);
        overwriteGroup = (RadioGroup) findViewById(R.id.hdd_rg);
        setViewEnabled(R.id.over_write_rb, false);
        setViewEnabled(R.id.stop_write_rb, false);
        formatButton = (Button) findViewById(R.id.sto_fat);
        formatButton.setEnabled(false);

        // onStateChanged handles the format button's id.
        formatButton.setOnClickListener(this);
        overwriteGroup.setOnCheckedChangeListener(this);

        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });

        int type = AppDataManager.getInstance().findDevice(getDeviceName()).st_7_nType;
        if (SettingsStore.isKnownEvent(type)) {
            findViewById(R.id.hide).setVisibility(View.GONE);
            findViewById(R.id.picture_size_ll).setVisibility(View.GONE);
        }
    }

    // 格式化分区
    public final void formatNextPartition() {
        // Sends one Clear request for the partition at formatPartIndex; the reply in
        // OnFunSDKResult decides whether to call this again. The timeout is 60000 where the config
        // calls use 5000.
        if(formatRequest == null){
            formatRequest = new OPStorageManagerBean();
            formatRequest.setAction("Clear");
            formatRequest.setSerialNo(0);
            formatRequest.setType("Data");
        }
        formatRequest.setPartNo(formatPartIndex++);
        FunSDK.DevSetConfigByJson(obtainDeviceHandle(), getDeviceName(), "OPStorageManager",
                HandleConfigData.getSendData("OPStorageManager", "0xbc2", formatRequest), -1, 60000, 0);
    }

    /**
     * Writes the mode only when it differs from the loaded one, changing generalInfo in place so
     * later comparisons see the value that was sent. Without a loaded generalInfo the change is
     * refused with a toast.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (generalInfo != null) {
            recordModeChanged = false;
            if (checkedId == R.id.stop_write_rb) {
                if (!generalInfo.OverWrite.equals("StopRecord")) {
                    recordModeChanged = true;
                    generalInfo.OverWrite = "StopRecord";
                }
            } else if (checkedId == R.id.over_write_rb) {
                if (!generalInfo.OverWrite.equals("OverWrite")) {
                    recordModeChanged = true;
                    generalInfo.OverWrite = "OverWrite";
                }
            }

            if (recordModeChanged) {
                FunSDK.DevSetConfigByJson(obtainDeviceHandle(), getDeviceName(), "General.General",
                        configHandler.getSendData("General.General", generalInfo), -1, 5000, 0);
            }
        } else {
            Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStateChanged(int id) {
        if(id == R.id.sto_fat){
            // No card blocks formatting; otherwise confirming shows a non-cancelable progress and
            // starts the chain at formatPartIndex, which is normally 0.
            if(totalSpace == 0){
                Toast.makeText(this,FunSDK.TS("No_SDcard"),Toast.LENGTH_SHORT).show();
                return;
            }
            DialogUtils.showConfirmAndCancelDefault(this, FunSDK.TS("format_tip"),
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAppHelper().show();
                    getAppHelper().setCancelable(false);
                    formatNextPartition();
                }
            },null);
        }
    }
}
