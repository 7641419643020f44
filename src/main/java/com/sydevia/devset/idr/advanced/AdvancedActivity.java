/*
 * Android settings screen that loads a device's advanced configuration through a ConfigPresenter,
 * shows each reported value in a row, and sends the edited values back as one ConfigHolder.
 * initViews binds eleven spinner rows and four toggle rows, disables all the spinner rows and
 * three of the toggles, and attaches change listeners. Each show* override enables and fills its
 * row, so only settings the device reports become editable. The shared hasChanges flag is set by
 * touched spinner selections or toggle clicks. It is read by onBackPressed to ask before leaving
 * and cleared by cancel(), which runs after saving.
 */
package com.sydevia.devset.idr.advanced;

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
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.widget.SpinnerSelectItem;

import app.settings.SettingsStore;
import app.base.BaseSettingActivity;
import app.devconfig.ConfigHolder;
import app.devconfig.ConfigPresenter;
import app.devconfig.ConfigPresenterImpl;
import app.devconfig.ConfigView2;
import alarm.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvancedActivity extends BaseSettingActivity<ConfigPresenter> implements ConfigView2 {
    /**
     * Spinner rows; each row's Spinner is pulled out in initViews into the matching field below.
     */
    public SpinnerSelectItem recordQualityItem, recordLengthItem, recordTypeItem, pirRecordLengthItem;
    public SpinnerSelectItem captureQualityItem, capturePriorityItem;
    public SpinnerSelectItem wifiWakeItem, externalPowerItem, pushIntervalItem, forceShutDownItem, recordSwitchItem;
    public ListSelectItem lowBatteryPushItem;
    public ListSelectItem recordLocalSaveItem;
    public ListSelectItem captureLocalSaveItem;
    public ListSelectItem breathLampItem;
    /**
     * Holds all eleven spinner rows so initViews can disable them in a single loop.
     */
    public List<SpinnerSelectItem> selectItems;
    public Spinner recordQualitySpinner, recordLengthSpinner, recordTypeSpinner, pirRecordLengthSpinner;
    public Spinner captureQualitySpinner, capturePrioritySpinner;
    public Spinner wifiWakeSpinner, externalPowerSpinner, pushIntervalSpinner, forceShutDownSpinner, recordSwitchSpinner;
    /**
     * Same eleven spinners in the same order as selectItems, used to attach both listeners in one
     * loop.
     */
    public List<Spinner> spinners;

    /**
     * The array index is the quality value itself: saveSettings stores the selected position and
     * the show methods select by the received value, so valid values are 0 to 5.
     */
    public String[] qualityType = new String[]{FunSDK.TS("Poor"), FunSDK.TS("Bad"), FunSDK.TS("General"), FunSDK.TS("Good"), FunSDK.TS("Better"), FunSDK.TS("Best")};
    /**
     * Shared by the record length and PIR record length spinners; the seconds for each position
     * (5, 10, 15) are the int array given to initSpinner.
     */
    public String[] recordLengthType = new String[]{5 + FunSDK.TS("s"), 10 + FunSDK.TS("s"), 15 + FunSDK.TS("s")};
    public String[] recordTypeType = new String[]{FunSDK.TS("Always_record"), FunSDK.TS("Smart_record")};
    public String[] captureType = new String[]{FunSDK.TS("close"), FunSDK.TS("Auto_model")};
    public String[] wifiWakeType = new String[]{FunSDK.TS("Wake_with_dev"), FunSDK.TS("Smart_wake")};
    public String[] externalPowerType = new String[]{FunSDK.TS("Always_wake"), FunSDK.TS("Smart_wake")};
    public String[] pushTimeType = new String[]{10 + FunSDK.TS("s"), 30 + FunSDK.TS("s"), 120 + FunSDK.TS("s")};
    /**
     * Position 0 is 10 minutes and position 1 is never, paired with the values {10, 0} in
     * initViews and the reverse mapping in showForceShutDown.
     */
    public String[] forceShoutDownType = new String[]{10 + FunSDK.TS("minute"), FunSDK.TS("Never")};
    public String[] recordSwitchType = new String[]{FunSDK.TS("close"), FunSDK.TS("open")};


    @Override
    public ConfigPresenter createPresenter() {
        return new ConfigPresenterImpl(this, this);
    }

    @Override
    public void onLoadData(boolean bSuccess) {
        // Asks the presenter for this device's configuration; the values are applied to the screen
        // by the ConfigView2 show* overrides below.
        presenter.loadConfig(getDevId(), 0);
    }

    @Override
    public void showLoading(boolean isShow) {
        super.showLoading(isShow);
    }

    @Override
    public void onCreateView() {
        super.onCreateView();

        // The layout must be set before initViews, because every findViewById there depends on it
        // and getSpinner would then fail on a null row.
        setContentView(R.layout.idrset_advanced_act);

        initViews();
    }

    /**
     * Set by spinnerListener after a touch and by itemClickListener; cleared only in cancel();
     * read by onBackPressed.
     */
    public boolean hasChanges = false;
    public final void initViews() {
        ((XTitleBar) findViewById(R.id.dev_set_title)).setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                onBackPressed();
            }
        });
        ((XTitleBar) findViewById(R.id.dev_set_title)).setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                saveSettings();
            }
        });

        selectItems = new ArrayList<>();

        recordQualityItem = findViewById(R.id.adv_record_quality);
        selectItems.add(recordQualityItem);
        recordLengthItem = findViewById(R.id.adv_record_length);
        selectItems.add(recordLengthItem);
        recordTypeItem = findViewById(R.id.adv_record_type);
        selectItems.add(recordTypeItem);
        captureQualityItem = findViewById(R.id.adv_capture_quality);
        selectItems.add(captureQualityItem);
        capturePriorityItem = findViewById(R.id.adv_capture_priority);
        selectItems.add(capturePriorityItem);
        wifiWakeItem = findViewById(R.id.adv_wifi_wake);
        selectItems.add(wifiWakeItem);
        externalPowerItem = findViewById(R.id.adv_external_power);
        selectItems.add(externalPowerItem);
        pushIntervalItem = findViewById(R.id.adv_push_interval);
        selectItems.add(pushIntervalItem);
        pirRecordLengthItem = findViewById(R.id.adv_PIR_record_length);
        selectItems.add(pirRecordLengthItem);
        forceShutDownItem = findViewById(R.id.adv_force_shut_down_mode);
        selectItems.add(forceShutDownItem);
        recordSwitchItem = findViewById(R.id.ad_record_switch);
        selectItems.add(recordSwitchItem);

        lowBatteryPushItem = findViewById(R.id.adv_low_battery_push);
        captureLocalSaveItem = findViewById(R.id.adv_capture_loacl_save);
        recordLocalSaveItem = findViewById(R.id.adv_record_loacl_save);

        LinearLayout captureLayout = findViewById(R.id.adv_capture_set);
        breathLampItem = findViewById(R.id.adv_breath_lamp);

        spinners = new ArrayList<>();
        // Spinners are taken from rows found above, in the same order those rows were added to
        // selectItems.
        recordQualitySpinner = recordQualityItem.getSpinner();
        spinners.add(recordQualitySpinner);
        recordLengthSpinner = recordLengthItem.getSpinner();
        spinners.add(recordLengthSpinner);
        recordTypeSpinner = recordTypeItem.getSpinner();
        spinners.add(recordTypeSpinner);
        captureQualitySpinner = captureQualityItem.getSpinner();
        spinners.add(captureQualitySpinner);
        capturePrioritySpinner = capturePriorityItem.getSpinner();
        spinners.add(capturePrioritySpinner);
        wifiWakeSpinner = wifiWakeItem.getSpinner();
        spinners.add(wifiWakeSpinner);
        externalPowerSpinner = externalPowerItem.getSpinner();
        spinners.add(externalPowerSpinner);
        pushIntervalSpinner = pushIntervalItem.getSpinner();
        spinners.add(pushIntervalSpinner);
        pirRecordLengthSpinner = pirRecordLengthItem.getSpinner();
        spinners.add(pirRecordLengthSpinner);
        forceShutDownSpinner = forceShutDownItem.getSpinner();
        spinners.add(forceShutDownSpinner);
        recordSwitchSpinner = recordSwitchItem.getSpinner();
        spinners.add(recordSwitchSpinner);

        // Spinners given null use their position as the value, as saveSettings does with
        // getSelectedItemPosition; the PIR spinner reuses the record length labels and seconds.
        initSpinner(recordQualitySpinner, qualityType, null);
        initSpinner(recordLengthSpinner, recordLengthType, new int[]{5, 10, 15});
        initSpinner(recordTypeSpinner, recordTypeType, null);
        initSpinner(pirRecordLengthSpinner, recordLengthType, new int[]{5, 10, 15});
        initSpinner(captureQualitySpinner, qualityType, null);
        initSpinner(capturePrioritySpinner, captureType, null);
        initSpinner(wifiWakeSpinner, wifiWakeType, null);
        initSpinner(externalPowerSpinner, externalPowerType, null);
        initSpinner(pushIntervalSpinner, pushTimeType, new int[]{10, 30, 120});
        // Value order is reversed from display order: position 0 (10 minutes) means 10 and
        // position 1 (never) means 0.
        initSpinner(forceShutDownSpinner, forceShoutDownType, new int[]{10, 0});
        // Position 1 is open, matching saveSettings, which treats position 1 as switched on.
        initSpinner(recordSwitchSpinner, recordSwitchType, new int[]{0, 1});

        // These toggles stay disabled until their show* callback enables them. The breath lamp row
        // is neither disabled here nor enabled in showBreathLamp.
        lowBatteryPushItem.setEnabled(false);
        captureLocalSaveItem.setEnabled(false);
        recordLocalSaveItem.setEnabled(false);

        for (int i = 0; i < selectItems.size(); i++) {
            selectItems.get(i).setEnabled(false);
        }

        for (int i = 0; i < spinners.size(); i++) {
            // The same two listeners are shared by all spinners, so the first touch on any spinner
            // arms change tracking for all of them.
            spinners.get(i).setOnItemSelectedListener(spinnerListener);
            spinners.get(i).setOnTouchListener(spinnerTouchListener);
        }

        lowBatteryPushItem.setOnRightClick(itemClickListener);
        recordLocalSaveItem.setOnRightClick(itemClickListener);
        captureLocalSaveItem.setOnRightClick(itemClickListener);
        breathLampItem.setOnRightClick(itemClickListener);
    }


    // Only selections made after the user touched a spinner count as changes
    public AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // setSelection calls made by the show* methods also fire onItemSelected, so without
            // the touched check, loading the config would already mark the screen as changed.
            if (touched)
                hasChanges = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Set on the first ACTION_DOWN on any spinner and never reset in this class.
     */
    public boolean touched;
    public View.OnTouchListener spinnerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touched = true;
            }
            // Returning false leaves the event unconsumed, so the spinner still opens its
            // dropdown.
            return false;
        }
    };

    @Override
    public void onBackPressed() {
        // With unsaved changes, a confirmation dialog is shown whose confirm action closes the
        // screen without saving.
        if (hasChanges) {
            DialogUtils.showConfirmAndCancelDefault(this, FunSDK.TS("save_tip"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, null);
            // Returning here keeps super from closing the screen before the user answers.
            return;
        }
        super.onBackPressed();
    }

    /**
     * Reads every row into a new ConfigHolder split into options, range and settings2. Plain
     * spinners give their position, value-mapped spinners go through getValue2, and a toggle
     * counts as on only when its right value is 1.
     */
    public final void saveSettings() {
        ConfigHolder configHolder = new ConfigHolder();
        configHolder.options = new ConfigHolder.Options();
        configHolder.options.recordQuality = recordQualitySpinner.getSelectedItemPosition();
        configHolder.options.recordSwitch = recordSwitchSpinner.getSelectedItemPosition() == 1;
        configHolder.options.recordType = recordTypeSpinner.getSelectedItemPosition();
        configHolder.options.pirRecordLength = getValue2(pirRecordLengthSpinner);
        configHolder.options.recordLocalSave = (recordLocalSaveItem.getRightValue() == 1);
        configHolder.range = new ConfigHolder.Range();
        configHolder.range.captureQuality = captureQualitySpinner.getSelectedItemPosition();
        configHolder.range.capturePriority = capturePrioritySpinner.getSelectedItemPosition();
        configHolder.range.captureLocalSave = captureLocalSaveItem.getRightValue() == 1;
        configHolder.settings2 = new ConfigHolder.Settings2();
        configHolder.settings2.wifiWake = wifiWakeSpinner.getSelectedItemPosition();
        configHolder.settings2.externalPower = externalPowerSpinner.getSelectedItemPosition();
        configHolder.settings2.pushInterval = getValue2(pushIntervalSpinner);
        configHolder.settings2.lowBatteryPush = lowBatteryPushItem.getRightValue() == 1;
        configHolder.settings2.forceShutDown = getValue2(forceShutDownSpinner);
        configHolder.settings2.breathLamp = breathLampItem.getRightValue() == 1;


        // On success the presenter path ends in cancel() below, which resets hasChanges, shows a
        // toast and closes the screen.
        presenter.saveConfig(getDevId(), 0, configHolder);
    }

    @Override
    public void cancel() {
        hasChanges = false;
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void showError(Message msg, MsgContent msgContent, String json) {
        super.showError(msg, msgContent, json);
    }

    @Override
    public void showRecordQuality(int value) {
        // The record switch row is enabled here because showRecordSwitch only sets its selection.
        recordSwitchItem.setEnabled(true);
        recordQualityItem.setEnabled(true);
        recordQualitySpinner.setSelection(value);
    }

    @Override
    public void showRecordSwitch(boolean value) {
        recordSwitchSpinner.setSelection(value ? 1 : 0);
    }

    @Override
    public void onStateChanged(int value) {
        super.onStateChanged(value);
    }

    @Override
    public void showRecordLocalSave(boolean value) {
        recordLocalSaveItem.setEnabled(true);
        recordLocalSaveItem.setRightImage(value ? 1 : 0);
    }

    @Override
    public void showPirRecordLength(int value) {
        pirRecordLengthItem.setVisibility(View.VISIBLE);
        pirRecordLengthItem.setEnabled(true);
        // Rounds seconds up to the next spinner step: 3 selects 5s, 8 selects 10s, 15 selects 15s.
        // A value above 15 leaves the current selection.
        if (value <= 5) {
            pirRecordLengthSpinner.setSelection(0);
        } else if (value <= 10) {
            pirRecordLengthSpinner.setSelection(1);
        } else if (value <= 15) {
            pirRecordLengthSpinner.setSelection(2);
        }
    }

    @Override
    public void showCaptureQuality(int value) {
        captureQualityItem.setEnabled(true);
        captureQualityItem.setVisibility(View.VISIBLE);
        captureQualitySpinner.setSelection(value);
    }

    @Override
    public void showCapturePriority(int value) {
        capturePriorityItem.setEnabled(true);
        capturePriorityItem.setVisibility(View.VISIBLE);
        capturePrioritySpinner.setSelection(value);
    }

    @Override
    public void showCaptureLocalSave(boolean value) {
        captureLocalSaveItem.setEnabled(true);
        captureLocalSaveItem.setRightImage(value ? 1 : 0);
    }

    @Override
    public void showWifiWake(int value) {
        wifiWakeItem.setEnabled(true);
        wifiWakeItem.setVisibility(View.VISIBLE);
        wifiWakeSpinner.setSelection(value);
    }

    @Override
    public void showPushInterval(int value) {
        pushIntervalItem.setEnabled(true);
        // Same round-up mapping: 20 selects 30s and 120 selects 120s, while 200 leaves the
        // selection unchanged.
        if (value <= 10) {
            pushIntervalSpinner.setSelection(0);
        } else if (value <= 30) {
            pushIntervalSpinner.setSelection(1);
        } else if (value <= 120) {
            pushIntervalSpinner.setSelection(2);
        }
    }

    @Override
    public void showSdCardStatus(int value) {
        // For zero or negative values, the record type spinner and tip are replaced by a No_SDcard
        // label and the record length row is hidden. Positive values change nothing.
        if (value <= 0) {
            recordTypeItem.setEnabled(true);
            recordTypeItem.getSpinner().setVisibility(View.GONE);
            recordTypeItem.getTip().setVisibility(View.GONE);
            recordTypeItem.getTvRight().setVisibility(View.VISIBLE);
            recordTypeItem.getTvRight().setText(FunSDK.TS("No_SDcard"));
            recordLengthItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void showRecordType(int value) {
        recordTypeItem.setEnabled(true);
        recordTypeSpinner.setSelection(value);
    }

    @Override
    public void showForceShutDown(int value) {
        forceShutDownItem.setVisibility(View.VISIBLE);
        forceShutDownItem.setEnabled(true);
        // Only 0 and 10 are mapped: 0 selects never (position 1) and 10 selects 10 minutes
        // (position 0); any other value keeps the current selection.
        if (value == 0) {
            forceShutDownSpinner.setSelection(1);
        } else if (value == 10) {
            forceShutDownSpinner.setSelection(0);
        }
    }

    @Override
    public void showBreathLamp(boolean value) {
        breathLampItem.setVisibility(View.VISIBLE);
        breathLampItem.setRightImage(value ? 1 : 0);
    }

    @Override
    public void showLowBatteryPush(boolean value) {
        lowBatteryPushItem.setVisibility(View.VISIBLE);
        lowBatteryPushItem.setEnabled(true);
        lowBatteryPushItem.setRightImage(value ? 1 : 0);
        // Also stores the reported value locally under this device id, in addition to showing it.
        SettingsStore.setLowBatteryPush(this, getDevId(), value);
    }

    /**
     * Any right-click on one of the four toggle rows counts as a change, whatever value it ends
     * on.
     */
    public ListSelectItem.OnRightClickListener itemClickListener = (item, view) -> hasChanges = true;
}
