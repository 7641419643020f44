/*
 * Shows advanced door-lock settings and saves them through two channels. Creation builds the
 * spinner rows, disables them all, and starts a chain of FunSDK config reads in which each parsed
 * reply in OnFunSDKResult requests the next and fills the shared EncodeCapacity holder.
 * Separately, onLoadData asks the presenter for values, which come back through the DoorlockView
 * setters that fill and enable single rows. saveConfig hands a DoorlockSaveBean to the presenter
 * and writes Record, whose reply triggers the Simplify.Encode write. An unsaved flag makes back
 * ask for confirmation.
 */
package com.sydevia.devset.doorlock.advanced;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.EncodeCapabilityBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetCommon;
import com.lib.sdk.bean.RecordParamBean;
import com.lib.sdk.bean.SimplifyEncodeBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.data.DoorlockSaveBean;
import com.sydevia.widget.SpinnerSelectItem;

import app.util.ByteUtils;
import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.core.support.EncodeCapacity;
import app.base.BaseSettingActivity;
import app.device.settings.DeviceSettingsPresenter;
import app.device.settings.DoorlockListener;
import app.device.settings.DoorlockView;
import alarm.dialog.DialogUtils;
import app.settings.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class DoorlockAdvancedActivity extends BaseSettingActivity<DoorlockListener> implements DoorlockView {

    /**
     * Rows in the order they are disabled in initViews; each one is enabled only when a setter
     * fills it.
     */
    public List<SpinnerSelectItem> selectItems;
    public ListSelectItem lowBatteryPushItem;
    public ListSelectItem captureLocalSaveItem;
    public ListSelectItem recordLocalSaveItem;

    public LinearLayout captureSetLayout;
    public LinearLayout recordSettingLayout;
    public LinearLayout otherSettingLayout;

    /**
     * Same order as selectItems; every spinner gets the shared selection and touch listeners.
     */
    public List<Spinner> spinners;

    public SpinnerSelectItem recordQualityItem;
    public SpinnerSelectItem recordLengthItem;
    public SpinnerSelectItem recordTypeItem;
    public SpinnerSelectItem captureQualityItem;
    public SpinnerSelectItem capturePriorityItem;
    public SpinnerSelectItem wifiWakeItem;
    public SpinnerSelectItem pushIntervalItem;
    public SpinnerSelectItem externalPowerItem;
    public SpinnerSelectItem pirRecordLengthItem;
    public SpinnerSelectItem recordSwitchItem;

    public Spinner qualitySpinner;
    public Spinner lengthSpinner;
    public Spinner recordTypeSpinner;
    public Spinner pirLengthSpinner;
    public Spinner captureQualitySpinner;
    public Spinner capturePrioritySpinner;
    public Spinner wifiWakeSpinner;
    public Spinner externalPowerSpinner;
    public Spinner pushIntervalSpinner;
    public Spinner recordSwitchSpinner;

    /**
     * Filled step by step by the read chain. recordParam and encodeBean are set only in
     * applyRecordMode at the chain's end, and saveConfig depends on that.
     */
    public EncodeCapacity configData;

    /**
     * The position in this list is what saveConfig uses. Record quality is sent as the position,
     * and the device encode Quality as position + 1, so "Poor" becomes 1 and "Best" 6.
     */
    public String[] qualityOptions = {
            FunSDK.TS("Poor"), FunSDK.TS("Bad"), FunSDK.TS("General"),
            FunSDK.TS("Good"), FunSDK.TS("Better"), FunSDK.TS("Best")
    };

    /**
     * Labels for 5, 10 and 15 seconds, shared by the record-length and PIR-length spinners.
     */
    public String[] lengthOptions = {
            5 + FunSDK.TS("s"), 10 + FunSDK.TS("s"), 15 + FunSDK.TS("s")
    };

    public String[] recordTypeOptions = {
            FunSDK.TS("Always_record"), FunSDK.TS("Smart_record")
    };

    public String[] priorityOptions = {
            FunSDK.TS("close"), FunSDK.TS("Auto_model")
    };

    public String[] wifiWakeOptions = {
            FunSDK.TS("Wake_with_dev"), FunSDK.TS("Smart_wake")
    };

    public String[] externalPowerOptions = {
            FunSDK.TS("Always_wake"), FunSDK.TS("Smart_wake")
    };

    /**
     * Positions 0 to 2 stand for 10, 30 and 120 seconds, matching the thresholds in setStatus.
     */
    public String[] pushIntervalOptions = {
            10 + FunSDK.TS("s"), 30 + FunSDK.TS("s"), 120 + FunSDK.TS("s")
    };

    /**
     * Position 1 means recording on. applyRecordMode selects it for ManualRecord or ConfigRecord,
     * and saveConfig writes ManualRecord for it and ClosedRecord otherwise.
     */
    public String[] recordSwitchOptions = {
            FunSDK.TS("close"), FunSDK.TS("open")
    };

    /**
     * Drives the confirm prompt in onBackPressed; cleared only in loadData.
     */
    public boolean unsaved = false;

    /**
     * Set on the first touch of any spinner and never reset. setSelection calls made by the
     * setters before that touch leave the screen saved, but any made after it mark it unsaved.
     */
    public boolean userTouched;

    public AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (userTouched) {
                unsaved = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                userTouched = true;
            }
            // Returning false lets the spinner still handle the touch and open its list.
            return false;
        }
    };

    public ListSelectItem.OnRightClickListener rightClickListener = new ListSelectItem.OnRightClickListener() {
        @Override
        public void onRightClick(ListSelectItem listSelectItem, View view) {
            // A switch row counts as a change at once, then the click is passed to the row itself.
            unsaved = true;
            listSelectItem.performClick();
        }
    };

    @Override
    public void onCreateView() {
        super.onCreateView();
        setContentView(R.layout.doorlock_set_advanced_act);
        // Views must exist before requestConfig, since the chain ends in applyRecordMode, which
        // sets recordSwitchSpinner.
        initViews();
        requestConfig();
    }

    @Override
    public void onLoadData(boolean bSuccess) {
        // Presenter reads start only when this callback fires, independently of the FunSDK chain;
        // bSuccess is not checked.
        presenter.onResult(getDevId(), 0);
    }

    @Override
    public void onWakeUpResult(boolean bSuccess) {
        super.onWakeUpResult(bSuccess);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Other message ids fall through, and 0 is returned in every case.
        switch (msg.what) {
            case 5128:
                // A negative arg1 stops the chain at whichever step failed; loading is dismissed
                // and the error is shown.
                if (msg.arg1 < 0) {
                    getLoadingDialog().dismiss();
                    ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, ex.str, true);
                } else {
                    // Each parsed reply stores its result and requests the next config:
                    // Simplify.Encode, EncodeCapability, Record, SystemInfo, then one AVEnc key. A
                    // parse failure at any step stops the chain with a toast but keeps the screen
                    // open.
                    if (ex.pData != null) {
                        if ("Simplify.Encode".equals(ex.str)) {
                            if (configData.config.getDataObj(ByteUtils.bytesToString(ex.pData), SimplifyEncodeBean.class)) {
                                configData.encodeList = (List<SimplifyEncodeBean>) configData.config.getObj();
                                FunSDK.DevGetConfigByJson(getUserId(), getDevId(), "EncodeCapability",
                                        1024, -1, 5000, 0);
                            } else {
                                getLoadingDialog().dismiss();
                                Toast.makeText(DoorlockAdvancedActivity.this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_SHORT).show();
                            }
                        } else if ("EncodeCapability".equals(ex.str)) {
                            System.out.println("dddd--->" + ByteUtils.bytesToString(ex.pData));
                            if (configData.config.getDataObj(ByteUtils.bytesToString(ex.pData), EncodeCapabilityBean.class)) {
                                configData.capability = (EncodeCapabilityBean) configData.config.getObj();
                                FunSDK.DevGetConfigByJson(getUserId(), getDevId(), "Record",
                                        1024, -1, 5000, 0);
                            } else {
                                getLoadingDialog().dismiss();
                                Toast.makeText(DoorlockAdvancedActivity.this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_SHORT).show();
                            }
                        } else if ("Record".equals(ex.str)) {
                            if (configData.config.getDataObj(ByteUtils.bytesToString(ex.pData), RecordParamBean.class)) {
                                configData.recordParams = (List<RecordParamBean>) configData.config.getObj();
                                FunSDK.DevGetConfigByJson(getUserId(), getDevId(), "SystemInfo", 1024, -1, 5000, 0);
                            } else {
                                getLoadingDialog().dismiss();
                                Toast.makeText(DoorlockAdvancedActivity.this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_SHORT).show();
                            }
                        } else if ("NetWork.NetCommon".equals(ex.str)) {
                            // NetWork.NetCommon is never requested by this chain; on a successful
                            // parse the reply is only stored, with no next request and no dismiss.
                            if (configData.config.getDataObj(ByteUtils.bytesToString(ex.pData), NetCommon.class)) {
                                configData.netCommon = (NetCommon) configData.config.getObj();
                            } else {
                                getLoadingDialog().dismiss();
                                Toast.makeText(DoorlockAdvancedActivity.this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_SHORT).show();
                            }
                        } else if ("SystemInfo".equals(ex.str)) {
                            if (configData.config.getDataObj(ByteUtils.bytesToString(ex.pData), SystemInfoBean.class)) {
                                configData.systemInfo = (SystemInfoBean) configData.config.getObj();
                                // The device ability decides which of the two AVEnc keys is read;
                                // both replies are handled the same way below.
                                if (FunSDK.GetDevAbility(getDevId(), "EncodeFunction/SmartH264V2") > 0) {
                                    FunSDK.DevGetConfigByJson(getUserId(), getDevId(), "AVEnc.SmartH264V2", 4096, 0, 5000, 0);
                                } else {
                                    FunSDK.DevGetConfigByJson(getUserId(), getDevId(), "AVEnc.SmartH264", 4096, 0, 5000, 0);
                                }
                            } else {
                                getLoadingDialog().dismiss();
                                Toast.makeText(DoorlockAdvancedActivity.this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_SHORT).show();
                            }
                        } else if ("AVEnc.SmartH264".equals(ex.str) || "AVEnc.SmartH264V2".equals(ex.str)) {
                            // The last step of the chain: the AVEnc data itself is not parsed, and
                            // its arrival only triggers filling the record switch.
                            applyRecordMode();
                            getLoadingDialog().dismiss();
                        }
                    } else {
                        // A successful reply without data closes the screen.
                        getLoadingDialog().dismiss();
                        Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
                break;

            case 5129:
                if (msg.arg1 < 0) {
                    // This code is reported as a successful save that needs a reboot, and the
                    // screen closes instead of showing the error display.
                    if (msg.arg1 == -11401) {
                        getLoadingDialog().dismiss();
                        Toast.makeText(this, FunSDK.TS("Configure_success_reboot"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        getLoadingDialog().dismiss();
                        ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, ex.str, true);
                    }
                } else {
                    // Saving takes two device writes: the Record write from saveConfig succeeds
                    // first, then Simplify.Encode is sent with the quality set in saveConfig. Only
                    // the second reply ends loading.
                    if ("Record".equals(ex.str)) {
                        // ==== 设置第一步 =====
                        String sendJson = configData.config.getSendData(BaseActivity.appendDeviceIndex("Simplify.Encode"),
                                configData.encodeBean);
                        FunSDK.DevSetConfigByJson(getUserId(), getDevId(), "Simplify.Encode",
                                sendJson, 0, 5000, 0);
                    } else if ("NetWork.NetCommon".equals(ex.str)) {
                        // These write replies only dismiss loading and toast; the screen stays
                        // open.
                        getLoadingDialog().dismiss();
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                    } else if ("AVEnc.SmartH264".equals(ex.str)) {
                        getLoadingDialog().dismiss();
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                    } else if ("Simplify.Encode".equals(ex.str)) {
                        getLoadingDialog().dismiss();
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                    } else if ("AVEnc.SmartH264V2".equals(ex.str)) {
                        getLoadingDialog().dismiss();
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }

        return 0;
    }

    public final void applyRecordMode() {
        // Only the first record and encode entries are read and later saved. An empty list throws
        // here, and saveConfig stays blocked while recordParam is null.
        configData.recordParam = configData.recordParams.get(0);
        configData.encodeBean = configData.encodeList.get(0);
        // ManualRecord and ConfigRecord both show as on, and every other mode as off. Saving "on"
        // always writes ManualRecord, so a ConfigRecord device is changed to ManualRecord on save.
        if (configData.recordParam.RecordMode.equals("ManualRecord") ||
                configData.recordParam.RecordMode.equals("ConfigRecord")) {
            recordSwitchSpinner.setSelection(1);
        } else {
            recordSwitchSpinner.setSelection(0);
        }
    }

    public final void requestConfig() {
        getLoadingDialog().show();
        // Not cancelable. It is dismissed only by an error, a parse failure, missing data or the
        // chain's last step.
        getLoadingDialog().setCancelable(false);
        // A fresh holder on each call, so values from an earlier read never mix with new ones.
        configData = new EncodeCapacity();
        configData.config = new HandleConfigData<>();
        // First step of the chain; every later request is made from OnFunSDKResult.
        FunSDK.DevGetConfigByJson(getUserId(), getDevId(), "Simplify.Encode", 1024, -1, 5000, 0);
    }

    public final void initViews() {
        ((XTitleBar) findViewById(R.id.dev_set_title)).setLeftClick(() -> {
            onBackPressed();
        });
        ((XTitleBar) findViewById(R.id.dev_set_title)).setRightIvClick(() -> {
            saveConfig();
        });
        // Assigning inside add keeps each field and its list entry the same row.
        selectItems = new ArrayList<>();
        selectItems.add(recordQualityItem = findViewById(R.id.adv_record_quality));
        selectItems.add(recordLengthItem = findViewById(R.id.adv_record_length));
        selectItems.add(recordTypeItem = findViewById(R.id.adv_record_type));
        selectItems.add(captureQualityItem = findViewById(R.id.adv_capture_quality));
        selectItems.add(capturePriorityItem = findViewById(R.id.adv_capture_priority));
        selectItems.add(wifiWakeItem = findViewById(R.id.adv_wifi_wake));
        selectItems.add(externalPowerItem = findViewById(R.id.adv_external_power));
        selectItems.add(pushIntervalItem = findViewById(R.id.adv_push_interval));
        selectItems.add(pirRecordLengthItem = findViewById(R.id.adv_PIR_record_length));
        selectItems.add(recordSwitchItem = findViewById(R.id.ad_record_switch));

        // --- 特别项 ----
        lowBatteryPushItem = findViewById(R.id.adv_low_battery_push);
        captureLocalSaveItem = findViewById(R.id.adv_capture_loacl_save);
        recordLocalSaveItem = findViewById(R.id.adv_record_loacl_save);

        captureSetLayout = findViewById(R.id.adv_capture_set);
        recordSettingLayout = findViewById(R.id.adv_record_setting);
        otherSettingLayout = findViewById(R.id.adv_other_setting);

        spinners = new ArrayList<>();
        spinners.add(qualitySpinner = recordQualityItem.getSpinner());
        spinners.add(lengthSpinner = recordLengthItem.getSpinner());
        spinners.add(recordTypeSpinner = recordTypeItem.getSpinner());
        spinners.add(captureQualitySpinner = captureQualityItem.getSpinner());
        spinners.add(capturePrioritySpinner = capturePriorityItem.getSpinner());
        spinners.add(wifiWakeSpinner = wifiWakeItem.getSpinner());
        spinners.add(externalPowerSpinner = externalPowerItem.getSpinner());
        spinners.add(pushIntervalSpinner = pushIntervalItem.getSpinner());
        spinners.add(pirLengthSpinner = pirRecordLengthItem.getSpinner());
        spinners.add(recordSwitchSpinner = recordSwitchItem.getSpinner());

        // The third argument gives the value behind each position, or null when only the position
        // is used. saveConfig reads PIR length and push interval through getValue2 and takes
        // positions for the rest.
        setupSpinnerView(qualitySpinner, qualityOptions, null);
        setupSpinnerView(lengthSpinner, lengthOptions, new int[]{5, 10, 15});
        setupSpinnerView(recordTypeSpinner, recordTypeOptions, null);
        setupSpinnerView(pirLengthSpinner, lengthOptions, new int[]{5, 10, 15});
        setupSpinnerView(captureQualitySpinner, qualityOptions, null);
        setupSpinnerView(capturePrioritySpinner, priorityOptions, null);
        setupSpinnerView(wifiWakeSpinner, wifiWakeOptions, null);
        setupSpinnerView(externalPowerSpinner, externalPowerOptions, null);
        setupSpinnerView(pushIntervalSpinner, pushIntervalOptions, new int[]{10, 30, 120});
        setupSpinnerView(recordSwitchSpinner, recordSwitchOptions, new int[]{0, 1});

        // 禁用所有
        lowBatteryPushItem.setEnabled(false);
        // All rows stay disabled until a presenter setter enables them, so rows without data
        // cannot be edited.
        captureLocalSaveItem.setEnabled(false);
        recordLocalSaveItem.setEnabled(false);
        for (int i = 0; i < selectItems.size(); i++) {
            selectItems.get(i).setEnabled(false);
        }

        // 特别设置 变更处理
        for (int i = 0; i < spinners.size(); i++) {
            spinners.get(i).setOnItemSelectedListener(itemSelectedListener);
            spinners.get(i).setOnTouchListener(touchListener);
        }
        // Only these three switch rows report changes through the right-click listener.
        lowBatteryPushItem.setOnRightClick(rightClickListener);
        recordLocalSaveItem.setOnRightClick(rightClickListener);
        captureLocalSaveItem.setOnRightClick(rightClickListener);


        // 根据型号控制显示UI
        if (AppDataManager.getInstance().serverPort == 0x11110034) {
            // For this one server port value, the record and other sections plus the quality and
            // push-interval rows are shown and the capture settings hidden. For any other value
            // the layout's own visibility stays.
            recordSettingLayout.setVisibility(View.VISIBLE);
            recordQualityItem.setVisibility(View.VISIBLE);
            captureSetLayout.setVisibility(View.GONE);
            captureLocalSaveItem.setVisibility(View.GONE);
            otherSettingLayout.setVisibility(View.VISIBLE);
            pushIntervalItem.setVisibility(View.VISIBLE);
        }
    }

    public final void saveConfig() {
        // Nothing is saved until the read chain has finished, since recordParam is set only at its
        // end.
        if (configData.recordParam == null) return;

        // 录像模式设置
        int index = recordSwitchSpinner.getSelectedItemPosition();
        if (index == 1) {
            configData.recordParam.RecordMode = "ManualRecord";
        } else {
            configData.recordParam.RecordMode = "ClosedRecord";
        }

        // DoorlockSaveBean
        DoorlockSaveBean data = new DoorlockSaveBean();

        // 录像
        data.record = new DoorlockSaveBean.Record();
        data.record.quality = qualitySpinner.getSelectedItemPosition();
        // Device quality is one above the spinner position: "General" at position 2 becomes 3.
        configData.encodeBean.MainFormat.Video.Quality = data.record.quality + 1;
        data.record.type = recordTypeSpinner.getSelectedItemPosition();
        data.record.PIRRecordLength = getValue2(pirLengthSpinner);
        data.record.recordLocalSave = recordLocalSaveItem.getRightValue() == 1;

        // 抓拍
        data.capture = new DoorlockSaveBean.Capture();
        data.capture.quality = captureQualitySpinner.getSelectedItemPosition();
        data.capture.priority = capturePrioritySpinner.getSelectedItemPosition();
        data.capture.captureLoaclSave = captureLocalSaveItem.getRightValue() == 1;

        // 其它
        data.other = new DoorlockSaveBean.Other();
        data.other.wifiWake = wifiWakeSpinner.getSelectedItemPosition();
        data.other.externalPower = externalPowerSpinner.getSelectedItemPosition();
        data.other.pushIntervals = getValue2(pushIntervalSpinner);
        data.other.enableLowBatteryPush = lowBatteryPushItem.getRightValue() == 1;

        // The presenter save starts before the device write, and neither waits for the other.
        presenter.onResultWithBean(getDevId(), 0, data);

        // Dismissed by the Simplify.Encode reply or by an error from either write.
        getLoadingDialog().show();
        String sendJ = configData.config.getSendData(BaseActivity.appendDeviceIndex("Record"),
                configData.recordParam);
        FunSDK.DevSetConfigByJson(getUserId(), getDevId(), "Record",
                sendJ, 0, 5000, 0);
    }


    @Override
    public void setLoading(boolean open) {
        // Enables the capture local-save switch and shows 1 for true and 0 for false.
        ListSelectItem target = captureLocalSaveItem;
        target.setEnabled(true);
        target.setRightImage(open ? 1 : 0);
    }

    @Override
    public void setSaveEnabled(boolean open) {
        // Same as setLoading, but for the record local-save switch.
        ListSelectItem target = recordLocalSaveItem;
        target.setEnabled(true);
        target.setRightImage(open ? 1 : 0);
    }

    @Override
    public void setSwitchOn(boolean open) {
        ListSelectItem target = lowBatteryPushItem;
        target.setVisibility(View.VISIBLE);
        target.setEnabled(true);
        target.setRightImage(open ? 1 : 0);
        // Also stores the value per device in SettingsStore, so it follows every update from the
        // presenter.
        SettingsStore.setLowBatteryPush(this, getDevId(), open);
    }

    @Override
    public void setStatus(int position) {
        SpinnerSelectItem target = pushIntervalItem;
        Spinner spinner = pushIntervalSpinner;
        target.setEnabled(true);
        // Picks the first option at or above the value: 20 selects 30s at position 1. Above 120
        // the selection is left as it was.
        if (position <= 10)
            spinner.setSelection(0);
        else if (position <= 30)
            spinner.setSelection(1);
        else if (position <= 120)
            spinner.setSelection(2);
    }

    @Override
    public void showError(int position) {
        SpinnerSelectItem target = recordTypeItem;
        Spinner spinner = recordTypeSpinner;
        target.setEnabled(true);
        // The value is used directly as the position, so it must be 0 or 1 for the two record
        // types.
        spinner.setSelection(position);
    }

    @Override
    public void setTimeout(int position) {
        SpinnerSelectItem target = pirRecordLengthItem;
        Spinner spinner = pirLengthSpinner;
        target.setEnabled(true);
        // Same mapping over 5, 10 and 15: 7 selects 10s. Above 15 the selection is left as it was.
        if (position <= 5)
            spinner.setSelection(0);
        else if (position <= 10)
            spinner.setSelection(1);
        else if (position <= 15)
            spinner.setSelection(2);
    }

    @Override
    public void setLockType(int position) {
        SpinnerSelectItem target = recordSwitchItem;
        SpinnerSelectItem target2 = recordQualityItem;
        Spinner spinner2 = qualitySpinner;
        // Enables the record switch without setting it; its selection comes from applyRecordMode.
        target.setEnabled(true);
        target2.setEnabled(true);
        spinner2.setSelection(position);
    }

    @Override
    public void setUserId(int position) {
        SpinnerSelectItem target = captureQualityItem;
        Spinner spinner = captureQualitySpinner;
        // The value is used directly as the position; the row is also made visible.
        target.setEnabled(true);
        target.setVisibility(View.VISIBLE);
        spinner.setSelection(position);
    }

    @Override
    public void setPosition(int position) {
        SpinnerSelectItem target = wifiWakeItem;
        Spinner spinner = wifiWakeSpinner;
        // The value is used directly as the position; the row is also made visible.
        target.setEnabled(true);
        target.setVisibility(View.VISIBLE);
        spinner.setSelection(position);
    }

    @Override
    public void setRetryCount(int position) {
        SpinnerSelectItem target = capturePriorityItem;
        Spinner spinner = capturePrioritySpinner;
        // The value is used directly as the position; the row is also made visible.
        target.setEnabled(true);
        target.setVisibility(View.VISIBLE);
        spinner.setSelection(position);
    }

    @Override
    public void setChannel(int i) {
        // Zero or less replaces the record-type spinner with a no-SD-card text and hides the
        // record-length row. A positive value changes nothing.
        if (i <= 0) {
            recordTypeItem.setEnabled(true);
            recordTypeItem.getSpinner().setVisibility(View.GONE);
            recordTypeItem.getTip().setVisibility(View.GONE);
            recordTypeItem.getTvRight().setVisibility(View.VISIBLE);
            recordTypeItem.getTvRight().setText(FunSDK.TS("No_SDcard"));

            recordLengthItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes, confirming closes the screen without saving, and cancelling stays.
        if (unsaved) {
            DialogUtils.showConfirmAndCancelDefault(this, FunSDK.TS("save_tip"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DoorlockAdvancedActivity.this.finish();
                        }
                    }, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStateChanged(int state) {
        super.onStateChanged(state);
    }

    @Override
    public void loadData() {
        // Marks the screen saved, shows success and closes, without regard to the FunSDK write
        // replies in OnFunSDKResult.
        unsaved = false;
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public DoorlockListener createPresenter() {
        return new DeviceSettingsPresenter(this, this);
    }

    @Override
    public void onFailed(Message msg, MsgContent ex, String jsonStr) {
        super.onFailed(msg, ex, jsonStr);
    }
}
