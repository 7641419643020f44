/*
 * Loads a device's video encoding, recording, smart-H264, fisheye mode and detect-track settings
 * into one screen of spinners, seek bars and switches, and writes the edited values back. onSetup
 * binds the views, then initConfigManager starts a chain of FunSDK JSON reads. Each reply handled
 * by OnFunSDKResult is parsed into the shared EncodeCapacity in settings and requests the next
 * item: Simplify.Encode, EncodeCapability, Record, SystemInfo, then one of the two smart-H264
 * configs. Requests made through FunSdkConfigManager report through onSuccess2 and onFailure,
 * which cover FishEyePlatform, Camera.FishEye, SystemFunction, Detect.DetectTrack and
 * Encode264ability; the read chain ends in refreshConfigView, which enables the controls.
 * saveConfig copies the controls into the beans and sends Record, and each write reply sends the
 * next config until a success toast appears.
 */
package com.sydevia.devset;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraFishEyeBean;
import com.lib.sdk.bean.DetectTrackBean;
import com.lib.sdk.bean.EncodeCapabilityBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetCommon;
import com.lib.sdk.bean.OPPTZControlBean;
import com.lib.sdk.bean.RecordParamBean;
import com.lib.sdk.bean.SimplifyEncodeBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.ui.controls.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.data.ConfigView;
import com.sydevia.devset.wificonnection.WifiConfigActivity;
import com.sydevia.entity.Encode264AbilityBean;
import com.sydevia.entity.FishEyePlatformBean;
import com.sydevia.entity.ResolutionInfo;
import com.sydevia.widget.SpinnerSelectItem;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.util.ScreenUtil;
import app.util.SharedPrefs;
import app.device.AppDataManager;
import app.devicelist.FunSdkConfigManager;
import app.core.support.EncodeCapacity;
import app.media.constants.PanoramaModeNames;
import app.util.ByteUtils;
import app.ui.listener.StringIntListener;
import app.util.ParseUtils;
import app.widget.spinner.OnExtraSpinnerItemListener;
import alarm.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner selections arrive through onItemSelected. Seek bar, touch and click events reach the
 * callbacks below because initViews registers this activity as the listener on those views.
 */
public class DevAdvancedSettingActivity extends BaseActivity implements
        AdapterView.OnItemSelectedListener, StringIntListener {

    /**
     * The anonymous listeners in initViews and initWatchTimeSpinner read the switch fields through
     * these static accessors.
     */
    public static ListSelectItem getDetectTrackSwitch(DevAdvancedSettingActivity activity) {
        return activity.detectTrackSwitch;
    }

    public static ListSelectItem getWatchTimeSwitch(DevAdvancedSettingActivity activity) {
        return activity.watchTimeSwitch;
    }

    /**
     * Holds every bean parsed from the read chain (encode list, capability, record params, system
     * info). refreshConfigView, onTouch and saveConfig all read from it.
     */
    public EncodeCapacity settings;
    /**
     * Index 0 means closed and 1 means open; the record spinner maps these positions to the JSON
     * values 0 and 1.
     */
    public String[] switchOptions = {FunSDK.TS("close"), FunSDK.TS("open")};

    /**
     * A value of -1 means no resolution index has been chosen yet. refreshConfigView fills it once
     * through chooseEncodeIndex, and the value is then passed to remainingBudget.
     */
    public int encodeIndex = -1;
    /**
     * Raw JSON of the AVEnc.SmartH264 reply. It stays null unless that config was read, and
     * saveConfig edits it in place before it is written back.
     */
    public JSONObject smartH264Json;
    /**
     * Raw JSON of the AVEnc.SmartH264V2 reply. The V2 read and write paths run only when both this
     * and encodeAbility are non-null.
     */
    public JSONObject smartH264V2Json;
    /**
     * Set when the Encode264ability command succeeds. It decides which options the 264 encode
     * spinner offers.
     */
    public Encode264AbilityBean encodeAbility;
    public Button saveButton;
    public ListSelectItem videoAudioSwitch;
    public ListSelectItem imageEnhancementSwitch;
    public TextView wifiConnectionView;
    public SpinnerSelectItem recordSpinnerItem;
    public Spinner recordSpinner;
    public ListSelectItem detectTrackSwitch;
    public RelativeLayout rootLayout;
    public RelativeLayout resolutionLayout;
    public LinearLayout hideFunctionLayout;
    public FunSdkConfigManager configManager;
    public XTitleBar titleBar;
    /**
     * Fisheye mode keys parsed from the FishEyePlatform reply; they become the values of the model
     * spinner.
     */
    public ArrayList<Integer> maskList;
    /**
     * clickCount and lastClickTime track the tap sequence on the root layout that reveals the
     * hidden resolution and function sections.
     */
    public int clickCount = 0;
    public long lastClickTime;
    public ListSelectItem watchTimeSwitch;
    public ExtraSpinner<Integer> watchTimeSpinner;

    @Override
    public void onSetup(Bundle savedInstanceState) {
        // The layout must be set before initViews calls findViewById.
        setContentView(R.layout.devset_advanced);

        // initViews has to run first, because initConfigManager uses recordSpinner and
        // watchTimeSwitch, which initViews assigns. requestFunctionConfig needs the configManager
        // created here.
        initViews();
        initConfigManager();
        requestFunctionConfig();
    }

    public final void requestFunctionConfig() {
        // Binds the ad_model view to the Secene field of the Camera.FishEye config. SystemFunction
        // is then requested, and its reply in onSuccess2 decides whether Detect.DetectTrack is
        // fetched.
        ConfigView cameraFishEyeView = new ConfigView(this, R.id.ad_model,
                "Secene", "Camera.FishEye", CameraFishEyeBean.class);
        configManager.addView(cameraFishEyeView);
        configManager.getConfig("SystemFunction", -1, SystemFunctionBean.class, false);
    }

    /**
     * 初始化数据
     */
    public final void initConfigManager() {
        // The manager is keyed by this class name, and onDestroy removes the callback with the
        // same key.
        configManager = FunSdkConfigManager.getInstance(DevAdvancedSettingActivity.this, DevAdvancedSettingActivity.class.getName(), AppDataManager.getInstance().currentDevId, this);

        // The progress dialog cannot be cancelled and stays up until the read chain ends or an
        // error or parse failure dismisses it.
        getAppHelper().show();
        getAppHelper().setCancelable(false);
        // A fresh EncodeCapacity with a single HandleConfigData parser that every reply reuses.
        // getObj returns whatever the most recent getDataObj call parsed, so each reply must be
        // read out right after it is parsed.
        settings = new EncodeCapacity();
        settings.config = new HandleConfigData<>();
        // First link of the read chain; its reply is handled by the Simplify.Encode branch of
        // OnFunSDKResult.
        FunSDK.DevGetConfigByJson(obtainDeviceHandle(), getDeviceName(), "Simplify.Encode",
                1024, -1, 5000, 0);
        //鱼眼相机
        configManager.sendCommandNoWait("FishEyePlatform", 1360,
                HandleConfigData.getSendData("FishEyePlatform", "0x01", null),
                FishEyePlatformBean.class, false);

        // Record spinner positions 0 and 1 carry the values 0 and 1; refreshConfigView and
        // saveConfig work with the position.
        setupSpinnerView(recordSpinner, switchOptions, new int[]{0, 1});

        int supportSetDetectTrackWatchPoint = FunSDK.GetDevAbility(getDeviceName(), "OtherFunction/SupportSetDetectTrackWatchPoint");
        int supportDetectTrack = FunSDK.GetDevAbility(getDeviceName(), "OtherFunction/SupportDetectTrack");

        // A device ability counts as supported only when GetDevAbility returns a value above zero.
        boolean isSupportTime = supportSetDetectTrackWatchPoint > 0;
        boolean isSupportDetect = supportDetectTrack > 0;

        // The watch-time row and its spinner are set up only when both abilities are present.
        // Otherwise watchTimeSpinner stays null, which is why onSuccess2 checks it before use.
        if (isSupportTime && isSupportDetect) {
            watchTimeSwitch.setVisibility(View.VISIBLE);
            initWatchTimeSpinner();
            FunSDK.DevGetConfigByJson(obtainDeviceHandle(), getDeviceName(), "Detect.DetectTrack", 1024, -1, 5000, 0);

        }

    }

    /**
     * Sensitivity labels low, middle and high map to the stored values 0, 1 and 2. The spinner is
     * rebuilt on each Detect.DetectTrack success before its value is set.
     */
    public final void initSensitivitySpinner() {
        int[] jsonValues = new int[]{
                0,
                1,
                2
        };

        String[] displayValue = new String[]{
                FunSDK.TS("level_low"),
                FunSDK.TS("level_middle"),
                FunSDK.TS("level_high")
        };
        setupSpinner(R.id.ad_detect_track_snsitivity_sp, displayValue, jsonValues);
    }

    // Picks the supported resolution with the smallest pixel count and stores it in encodeIndex
    public final int chooseEncodeIndex() {
        // Each bit i of the max-resolution mask is a main resolution, and
        // getSupportedResolution(i) gives the mask of resolutions allowed alongside it. area == 0
        // marks that no candidate has been seen yet. Example: main mask bit 3 only, sub-mask bits
        // 1 and 5, with pixel counts 400 and 100; encodeIndex ends at 5. If no bit is set,
        // encodeIndex keeps its old value.
        int mask = settings.getMaxResolution();
        int area = 0;
        for (int i = 0; i < EncodeCapacity.limit; i++) {
            if ((mask & 1 << i) == 0)
                continue;
            int subMask = settings.getSupportedResolution(i);
            for (int j = 0; j < EncodeCapacity.limit; j++) {
                if ((subMask & 1 << j) == 0)
                    continue;
                if (area == 0 || area > settings.getPixelCount(j)) {
                    area = settings.getPixelCount(j);
                    this.encodeIndex = j;
                }
            }
        }
        // The result lives only in encodeIndex; the returned 0 is ignored by the caller.
        return 0;
    }

    public final void initViews() {
        titleBar = findViewById(R.id.advanced_set_title);

        // The back arrow closes the screen, and the right title text runs the same save as the
        // save button.
        titleBar.setLeftClick(() -> finish());

        titleBar.setRightTvClick(() -> saveConfig());

        wifiConnectionView = findViewById(R.id.wifi_connection);
        // The Wi-Fi row is shown and made clickable only when the shared serverPort equals 22; its
        // click is handled in onStateChanged.
        if (AppDataManager.getInstance().serverPort == 22) {
            wifiConnectionView.setVisibility(View.VISIBLE);
            wifiConnectionView.setOnClickListener(this);
        }
        recordSpinnerItem = findViewById(R.id.ad_record_switch);
        recordSpinner = recordSpinnerItem.getSpinner();
        detectTrackSwitch = findViewById(R.id.ad_detect_track_switch);
        videoAudioSwitch = findViewById(R.id.ad_video_audio);
        imageEnhancementSwitch = findViewById(R.id.image_enhancement);
        // These switches, the save button, the spinners and the seek bars stay disabled until
        // refreshConfigView has loaded data into them.
        videoAudioSwitch.setEnabled(false);
        imageEnhancementSwitch.setEnabled(false);
        saveButton = findViewById(R.id.ad_save);
        resolutionLayout = findViewById(R.id.resolution);
        hideFunctionLayout = findViewById(R.id.hide_function);
        rootLayout = findViewById(R.id.layoutRoot);
        rootLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        saveButton.setEnabled(false);
        // Quality labels from Poor to Best carry the device values 1 through 6.
        setupSpinner(R.id.ad_quality, new String[]{FunSDK.TS("Poor"),
                FunSDK.TS("Bad"), FunSDK.TS("General"), FunSDK.TS("Good"),
                FunSDK.TS("Better"), FunSDK.TS("Best")},
                new int[]{1, 2, 3, 4, 5, 6});
        // The touch listener lets onTouch rebuild the resolution list each time the spinner is
        // pressed. The selection listener resets the fps range after a resolution change.
        for (int id : new int[]{R.id.ad_resolution, R.id.ad_quality}) {
            Spinner spinner = (Spinner) findViewById(id);
            spinner.setEnabled(false);
            spinner.setOnTouchListener(this);
            spinner.setOnItemSelectedListener(this);
        }
        // Progress changes on these bars update their text labels in onProgressChanged.
        for (int id : new int[]{R.id.ad_fps, R.id.ad_video_clip,
                R.id.ad_prerecord}) {
            SeekBar bar = (SeekBar) findViewById(id);
            bar.setEnabled(false);
            bar.setOnSeekBarChangeListener(this);
        }
        // The image enhancement switch appears only for devices with SmartH264 and without
        // SmartH264V2. V2 devices use the 264 encode spinner instead.
        if (FunSDK.GetDevAbility(getDeviceName(), "EncodeFunction/SmartH264") > 0) {
            if (FunSDK.GetDevAbility(getDeviceName(), "EncodeFunction/SmartH264V2") <= 0) {
                imageEnhancementSwitch.setVisibility(View.VISIBLE);
            } else {
                imageEnhancementSwitch.setVisibility(View.GONE);
            }
        } else {
            imageEnhancementSwitch.setVisibility(View.GONE);
        }

        // Runs after the switch has toggled. A right value of 1 (on) shows a tip, reveals the
        // sensitivity row and sends a SetPreset PTZ command for preset 100 on channel 0. Any other
        // value hides the sensitivity row.
        detectTrackSwitch.setOnRightClick(new ListSelectItem.OnRightClickListener() {
            @Override
            public void onRightClick(ListSelectItem listSelectItem, View v) {
                int rightVal = getDetectTrackSwitch(DevAdvancedSettingActivity.this).getRightValue();
                if (rightVal == 1) {
                    DialogUtils.showConfirmDefault(DevAdvancedSettingActivity.this, FunSDK.TS("TR_Open_Detect_Track_Tips"), null);
                    setViewVisibility2(R.id.ad_detect_track_snsitivity_rl, View.VISIBLE);
                    OPPTZControlBean oPPTZControlBean = new OPPTZControlBean();
                    oPPTZControlBean.Command = "SetPreset";
                    oPPTZControlBean.Parameter.Channel = 0;
                    oPPTZControlBean.Parameter.Preset = 100;
                    // The preset name is the translated word followed by the digits 100.
                    oPPTZControlBean.Parameter.PresetName = FunSDK.TS("preset") + 100;
                    FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(), 1400, "SetPreset", -1, 5000, HandleConfigData.getSendData("OPPTZControl", "0x08", oPPTZControlBean).getBytes(), -1, -1);
                } else {
                    setViewVisibility2(R.id.ad_detect_track_snsitivity_rl, View.GONE);
                }
            }
        });

        // Assigned at the end of initViews, before initConfigManager reads it.
        watchTimeSwitch = findViewById(R.id.lis_watch_time);

    }


    public final void initWatchTimeSpinner() {

        watchTimeSpinner = watchTimeSwitch.getExtraSpinner();
        watchTimeSpinner.setScrollEnable(false);

        // Labels and values are parallel arrays and must stay aligned by index. For example, "1"
        // plus the minute label pairs with 60, and "30" plus the minute label pairs with 60 * 30 =
        // 1800 seconds.
        String[] keys = new String[]{
                "3" + FunSDK.TS("s"),
                "5" + FunSDK.TS("s"),
                "10" + FunSDK.TS("s"),
                "15" + FunSDK.TS("s"),
                "30" + FunSDK.TS("s"),
                "1" + FunSDK.TS("m"),
                "3" + FunSDK.TS("m"),
                "5" + FunSDK.TS("m"),
                "10" + FunSDK.TS("m"),
                "15" + FunSDK.TS("m"),
                "30" + FunSDK.TS("m")
        };

        Integer[] vals = new Integer[]{
                3,
                5,
                10,
                15,
                30,
                60,
                60 * 3,
                60 * 5,
                60 * 10,
                60 * 15,
                60 * 30
        };
        watchTimeSpinner.setData(keys, vals);

        // Picking an entry copies its label to the row text and collapses the list. Clicking the
        // row itself toggles the list open or closed.
        watchTimeSpinner.setOnExtraSpinnerItemListener(new OnExtraSpinnerItemListener<Integer>() {
            @Override
            public void onExtraSpinnerItemSelected(int i, String key, Integer value) {
                getWatchTimeSwitch(DevAdvancedSettingActivity.this).setRightText(key);
                getWatchTimeSwitch(DevAdvancedSettingActivity.this).showExtraView(false);
            }
        });

        watchTimeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWatchTimeSwitch(DevAdvancedSettingActivity.this).toggleExtraView();
            }
        });

    }

    public String getResolutionName(int value) {
        // Indexes outside 0 to 20 return an empty name instead of reaching the name table.
        if (value < 0 || value > 20)
            return "";
        return EncodeCapacity.resolutionNames[value];
    }

    public void setBitmaskSpinner(int id, int bitmask) {
        // Two passes over bits 0 to 20: the first counts set bits to size the arrays, and the
        // second fills them in bit order. Example: bitmask 0b1010 gives values [1, 3] with the
        // names of indexes 1 and 3. Bits above 20 are ignored.
        int count = 0;
        for (int i = 0; i <= 20; i++) {
            if ((bitmask & 1 << i) != 0) {
                count++;
            }
        }
        int[] jsonValues = new int[count];
        String[] displayValue = new String[count];
        count = 0;
        for (int i = 0; i <= 20; i++) {
            if ((bitmask & 1 << i) == 0) {
                continue;
            }
            displayValue[count] = getResolutionName(i);
            jsonValues[count] = i;
            count++;
        }
        // The current value is read before the rebuild and restored afterwards, so the selection
        // survives when it is still in the new list.
        int oldValue = getIntValue2(id);
        setupSpinner(id, displayValue, jsonValues);
        setValue(id, oldValue);
    }

    public final void refreshConfigView() {
        // Only the first encode entry and the first record entry are shown and edited; saveConfig
        // writes back these same objects.
        settings.encodeBean = settings.encodeList.get(0);
        settings.recordParam = settings.recordParams
                .get(0);
        // The resolution spinner starts with just the current main resolution. The full list is
        // built in onTouch when the user presses it.
        String[] displayValues = new String[1];
        displayValues[0] = getResolutionName(ResolutionInfo.GetIndex(settings.encodeBean.MainFormat.Video.Resolution));
        int[] jsonValues = new int[1];
        jsonValues[0] = ResolutionInfo.GetIndex(settings.encodeBean.MainFormat.Video.Resolution);
        Log.d("ccy", displayValues[0] + "---" + jsonValues[0]);
        setupSpinner(R.id.ad_resolution, displayValues, jsonValues);
        // ConfigRecord with a first mask value of 7 selects position 1 (open), and any other mask
        // selects 0. ManualRecord selects 1, and any other mode selects 0. saveConfig writes 7 for
        // open and 6 otherwise, so a save followed by a reload keeps the choice.
        if (settings.recordParam.RecordMode.equals("ConfigRecord")) {
            int mask = ByteUtils.parseValue(settings.recordParam.Mask[0][0]);
            recordSpinner.setSelection(mask == 7 ? 1 : 0);
        } else if (settings.recordParam.RecordMode.equals("ManualRecord")) {
            recordSpinner.setSelection(1);
        } else {
            recordSpinner.setSelection(0);
        }
        setViewEnabled(R.id.ad_fps, true);
        setViewEnabled(R.id.ad_quality, true);
        setViewEnabled(R.id.ad_video_clip, true);
        setViewEnabled(R.id.ad_prerecord, true);
        setViewEnabled(R.id.ad_resolution, true);
        setViewEnabled(R.id.ad_264_encode, true);
        videoAudioSwitch.setEnabled(true);
        saveButton.setEnabled(true);
        imageEnhancementSwitch.setEnabled(true);
        findViewById(R.id.net_command).setEnabled(true);
        // The fps bar is zero-based: 25 fps sets progress 24, and saveConfig adds 1 back.
        setValue(R.id.ad_fps,
                settings.encodeBean.MainFormat.Video.FPS - 1);
        setTextValue(R.id.ad_fps_tv, settings.encodeBean.MainFormat.Video.FPS
                + FunSDK.TS("f"));
        setValue(R.id.ad_quality, settings.encodeBean.MainFormat.Video.Quality);
        // The clip bar is offset by 5: PacketLength 10 sets progress 5, and saveConfig adds 5
        // back.
        setValue(R.id.ad_video_clip, settings.recordParam.PacketLength - 5);
        setTextValue(R.id.ad_video_clip_tv, settings.recordParam.PacketLength
                + FunSDK.TS("m"));
        setValue(R.id.ad_prerecord, settings.recordParam.PreRecord);
        setTextValue(R.id.ad_prerecord_tv, settings.recordParam.PreRecord
                + FunSDK.TS("s"));
        videoAudioSwitch.setRightImage(settings.encodeBean.MainFormat.AudioEnable ? 1 : 0);
        // The encode index is chosen only once per screen; later refreshes reuse it.
        if (encodeIndex == -1) {
            chooseEncodeIndex();
        }
        settings.remainingBudget(
                ByteUtils.parseValue(settings.capability.MaxEncodePowerPerChannel[0]),
                encodeIndex, 25);
        // The fps bar maximum is maxFps - 1 because progress is zero-based. With maxFps 25 the bar
        // tops out at 24, which is shown as 25.
        int resolutionID = getIntValue2(R.id.ad_resolution);
        int maxFps = settings.getMainMaxRate(resolutionID);
        Log.d("ccy", "max fps = " + maxFps);
        SeekBar fpsSeebar = findViewById(R.id.ad_fps);
        fpsSeebar.setMax(maxFps - 1);
        // The settings sit under the key named by the JSON's own "Name" field. The switch is
        // inverted: SmartH264 true shows right image 0, and saveConfig stores the negation back.
        if (smartH264Json != null) {
            boolean on = smartH264Json.getJSONObject(smartH264Json
                    .getString("Name")).getBoolean("SmartH264");
            imageEnhancementSwitch.setRightImage(!on ? 1 : 0);
        }
        // The spinner gets value 3 when SmartH264Plus is above 0 and the plus ability exists, and
        // 2 when SmartH264 is true and the base ability exists. Otherwise it gets 1. These values
        // match the cases in saveConfig.
        if (smartH264V2Json != null && encodeAbility != null) {
            JSONObject jsonObject = smartH264V2Json.getJSONObject(smartH264V2Json
                    .getString("Name"));
            int plus = jsonObject.getJSONArray("Smart264PlusV2").getJSONObject(0).getIntValue("SmartH264Plus");
            boolean iSmart264 = jsonObject.getJSONArray("Smart264V2").getJSONObject(0).getBoolean("SmartH264");
            if (plus > 0 && encodeAbility.getuIntel264PlusMain()) {
                setValue(R.id.ad_264_encode, 3);
            } else if (iSmart264 && encodeAbility.getuIntel264Main()) {
                setValue(R.id.ad_264_encode, 2);
            } else {
                setValue(R.id.ad_264_encode, 1);
            }
        }
    }

    public final void applyFishEyeModels(FishEyePlatformBean bean) {
        if (bean == null)
            return;

        // Each mask key indexes PanoramaModeNames.panoramaModes for its label. Only keys below the
        // table length get a label and value.
        maskList = bean.getParseMask();
        String[] displayValue = new String[maskList.size()];
        int[] jsonValues = new int[maskList.size()];
        for (int i = 0; i < maskList.size(); i++) {
            int key = maskList.get(i);
            if (key < PanoramaModeNames.panoramaModes.length) {
                displayValue[i] = PanoramaModeNames.panoramaModes[key];
                jsonValues[i] = key;
            }
        }
        setupSpinner(R.id.ad_model, displayValue, jsonValues);
    }

    public final void saveConfig() {
        // Nothing is saved until refreshConfigView has picked an encode bean and a record param.
        if (settings.recordParam == null
                || settings.encodeBean == null) {
            return;
        }
        int recordIndex = recordSpinner.getSelectedItemPosition();

        // Every save switches to ConfigRecord and writes the same mask and full-day time section
        // into slot 0 of all seven rows. The mask is 7 when the record spinner is at position 1,
        // and 6 otherwise.
        settings.recordParam.RecordMode = "ConfigRecord";
        for (int i = 0; i < 7; i++) {
            settings.recordParam.Mask[i][0] = ByteUtils
                    .toHexString(recordIndex == 1 ? 7 : 6);
            settings.recordParam.TimeSection[i][0] = "1 00:00:00-24:00:00";
        }
        int resolution = getIntValue2(R.id.ad_resolution);
        // Adding 1 undoes the zero-based fps bar.
        int fps = getIntValue2(R.id.ad_fps) + 1;
        int quality = getIntValue2(R.id.ad_quality);

        settings.encodeBean.MainFormat.Video.Resolution = ResolutionInfo
                .GetString(resolution);
        settings.encodeBean.MainFormat.Video.FPS = fps;
        settings.encodeBean.MainFormat.Video.Quality = quality;
        // The bitrate is recomputed from the chosen resolution and quality rather than kept from
        // the device.
        settings.encodeBean.MainFormat.Video.BitRate = settings
                .getDefaultBitRate(getIntValue2(R.id.ad_resolution),
                        getIntValue2(R.id.ad_quality));

        int videoLength = getIntValue2(R.id.ad_video_clip);
        // Adding 5 undoes the clip bar offset, so progress 3 saves an 8-minute packet length.
        settings.recordParam.PacketLength = videoLength + 5;

        int prerecord = getIntValue2(R.id.ad_prerecord);
        settings.recordParam.PreRecord = prerecord;

        // One switch drives audio on both the main and the extra stream.
        settings.encodeBean.MainFormat.AudioEnable = videoAudioSwitch
                .getRightValue() == 1;
        settings.encodeBean.ExtraFormat.AudioEnable = videoAudioSwitch
                .getRightValue() == 1;
        if (smartH264Json != null) {
            // The inverted switch mapping from refreshConfigView is reversed here.
            boolean on = imageEnhancementSwitch.getRightValue() == 1;
            smartH264Json.getJSONObject(smartH264Json.getString("Name")).put(
                    "SmartH264", !on);
        }
        if (smartH264V2Json != null && encodeAbility != null) {
            JSONObject jsonObject = smartH264V2Json.getJSONObject(smartH264V2Json
                    .getString("Name"));
            int result = getIntValue2(R.id.ad_264_encode);
            // Case 1 turns both modes off, 2 enables SmartH264 only, and 3 enables both with
            // SmartH264Plus set to 1. Any other value leaves the JSON unchanged.
            switch (result) {
                case 1:
                    jsonObject.getJSONArray("Smart264PlusV2").getJSONObject(0).put("SmartH264Plus", 0);
                    jsonObject.getJSONArray("Smart264V2").getJSONObject(0).put("SmartH264", false);
                    break;
                case 2:
                    jsonObject.getJSONArray("Smart264PlusV2").getJSONObject(0).put("SmartH264Plus", 0);
                    jsonObject.getJSONArray("Smart264V2").getJSONObject(0).put("SmartH264", true);
                    break;
                case 3:
                    jsonObject.getJSONArray("Smart264PlusV2").getJSONObject(0).put("SmartH264Plus", 1);
                    jsonObject.getJSONArray("Smart264V2").getJSONObject(0).put("SmartH264", true);
                    break;
            }

        }
        // checkSubResolution fills six slots. When it returns true, slot 4 holds the sub-stream
        // resolution index and slot 5 its fps.
        int[] nSubFormat = new int[6];
        if (settings.checkSubResolution(nSubFormat, resolution)) {
            settings.encodeBean.ExtraFormat.Video.Resolution = ResolutionInfo
                    .GetString(nSubFormat[4]);
            settings.encodeBean.ExtraFormat.Video.FPS = nSubFormat[5];
        }
        // The dialog stays up until a write reply in OnFunSDKResult dismisses it.
        getAppHelper().show();
        // Detect.DetectTrack is written only if it was fetched earlier. The return time is copied
        // only when the watch-time row is visible, because only then was its spinner initialised.
        DetectTrackBean config = (DetectTrackBean) configManager.getConfigObject("Detect.DetectTrack");
        if (config != null) {
            config.setEnable(detectTrackSwitch.getRightValue());
            config.setSensitivity(getIntValue2(R.id.ad_detect_track_snsitivity_sp));
            if (watchTimeSwitch.getVisibility() == View.VISIBLE) {
                config.setReturnTime(watchTimeSpinner.getSelectedValue());
            }
            configManager.setConfig("Detect.DetectTrack", -1, false);
        }
        configManager.setConfig("Camera.FishEye", -1, true);
        // Sending Record starts the write chain. Its reply sends Simplify.Encode, whose reply
        // sends the smart-H264 config.
        String sendData = settings.config.getSendData(BaseActivity.appendDeviceIndex("Record"), settings.recordParam);
        System.out.println("println----->> GetCurDevId(): " + getDeviceName() + "jsonName: Record  "  + sendData);
        FunSDK.DevSetConfigByJson(obtainDeviceHandle(), getDeviceName(), "Record",
                sendData, 0, 5000, 0);
    }

    @Override
    public void onDestroy() {
        // Releases the fisheye config and the callback registered under this class name in
        // initConfigManager.
        configManager.removeConfig("Camera.FishEye");
        configManager.removeCallback(DevAdvancedSettingActivity.class.getName());
        super.onDestroy();
    }

    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                               long arg3) {
        // A new resolution changes the fps ceiling, so the bar maximum is reset to maxFps - 1 as
        // in refreshConfigView.
        if (arg0.getId() == R.id.ad_resolution) {
            int resolutionID = getIntValue2(R.id.ad_resolution);
            int maxFps = settings.getMainMaxRate(resolutionID);
            SeekBar fpsSeebar = findViewById(R.id.ad_fps);
            fpsSeebar.setMax(maxFps - 1);
        }
    }


    public void onNothingSelected(AdapterView<?> arg0) {

    }


    public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
        int id = arg0.getId();
        if (id == R.id.ad_fps) {
            // The labels undo each bar's offset: fps shows progress + 1, pre-record shows progress
            // seconds, and clip length shows progress + 5 minutes (progress 3 shows 8).
            setTextValue(R.id.ad_fps_tv, arg1 + 1 + FunSDK.TS("f"));
        } else if (id == R.id.ad_prerecord) {
            setTextValue(R.id.ad_prerecord_tv, arg1 + FunSDK.TS("s"));
        } else if (id == R.id.ad_video_clip) {
            setTextValue(R.id.ad_video_clip_tv, arg1 + 5 + FunSDK.TS("m"));
        }

    }

    @Override
    public void onStateChanged(int id) {
        if (id == R.id.ad_save) {
            saveConfig();
        } else if (id == R.id.layoutRoot) {
            // Ten quick taps on the root layout reveal the hidden settings
            if (System.currentTimeMillis() - lastClickTime < 500) {
                clickCount++;
            } else {
                if (System.currentTimeMillis() - lastClickTime > 2000) {
                    clickCount = 0;
                }
                lastClickTime = System.currentTimeMillis();
            }
            if (clickCount == 10) {
                resolutionLayout.setVisibility(View.VISIBLE);
                hideFunctionLayout.setVisibility(View.VISIBLE);
                clickCount = 0;
            }
        } else if (id == R.id.wifi_connection) {
            // Opens the Wi-Fi setup with the encoded current SSID and the current device id.
            WifiConfigActivity.launch(this, ScreenUtil.encodeSsid(ParseUtils.getInstance(this).getSSID()), AppDataManager.getInstance().currentDevId);
        }
    }


    public boolean onTouch(View v, MotionEvent event) {
        // On press of the resolution spinner, its items are rebuilt from the encode budget. The
        // remaining budget from the channel's max encode power and encodeIndex is filtered by the
        // current fps (progress + 1) and the max-resolution mask. Returning false lets the spinner
        // still open.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && v.getId() == R.id.ad_resolution) {
            // Before EncodeCapability has been parsed there is no budget, so the list is left
            // unchanged.
            if (settings.capability == null) {
                return false;
            }
            int remain = settings.remainingBudget(
                    ByteUtils.parseValue(settings.capability.MaxEncodePowerPerChannel[0]),
                    encodeIndex, 25);
            int mask = settings.filterBitrateMask(remain, getIntValue2(R.id.ad_fps) + 1,
                    settings.getMaxResolution());
            setBitmaskSpinner(R.id.ad_resolution, mask);
        }
        return false;
    }

    // 数据返回失败,获取失败或设置失败
    @Override
    public void onFailure(String name, int seq) {
        System.out.println("println---------->>>>onFailed 111 jsonName: " + name + "  configType: " + seq);
        // Only a failed Camera.FishEye with seq 1 shows the switch-model toast.
        if ("Camera.FishEye".equals(name)) {
            if (seq == 1) {
                Toast.makeText(DevAdvancedSettingActivity.this, FunSDK.TS("Switch_Model_F"), Toast.LENGTH_LONG).show();
            }
        } else if ("Encode264ability".equals(name)) {
            FunSDK.DevGetConfigByJson(obtainDeviceHandle(),
                    getDeviceName(), "AVEnc.SmartH264", 1024 * 4, 0,
                    5000, 0);
        }
    }

    // 数据返回成功
    @Override
    public void onSuccess2(String name, int seq) {
        System.out.println("println---------->>>>onSuccess 1111  jsonName: " + name + "  configType: " + seq);
        // After the platform modes fill the model spinner, Camera.FishEye is toggled with the
        // fifth argument true, the same flag passed to setConfig for Camera.FishEye in saveConfig.
        if ("FishEyePlatform".equals(name)) {
            FishEyePlatformBean bean = (FishEyePlatformBean) configManager.getConfigObject(name);
            applyFishEyeModels(bean);
            configManager.toggleConfig("Camera.FishEye", -1, CameraFishEyeBean.class, true);
        } else if ("Camera.FishEye".equals(name)) {
            CameraFishEyeBean fishEyeBean = (CameraFishEyeBean) configManager.getConfigObject(name);
            if (fishEyeBean == null)
                return;
            // The model style rows appear only when serverPort is not 10, Secene is 10 or 12, and
            // the saved flag under "is_fish_hw" plus the device name is true.
            if (AppDataManager.getInstance().serverPort != 10) {
                int model = fishEyeBean.Secene;
                if ((model == 10 || model == 12) && SharedPrefs.getInstance(DevAdvancedSettingActivity.this).getBoolean("is_fish_hw" + getDeviceName(), false)) {
                    findViewById(R.id.model_style).setVisibility(View.VISIBLE);
                    findViewById(R.id.view_gone).setVisibility(View.VISIBLE);
                }
            }
        } else if (StringUtils.contrast("SystemFunction", name)) {
            SystemFunctionBean systemFunctionBean = (SystemFunctionBean) configManager.getConfigObject(name);
            if (systemFunctionBean == null)
                return;
            boolean supportDetectTrack = systemFunctionBean.OtherFunction.SupportDetectTrack;
            // Detect-track settings are fetched only when the device reports support; otherwise
            // the whole section is hidden.
            if (supportDetectTrack) {
                configManager.getConfig("Detect.DetectTrack", -1, DetectTrackBean.class, false);
            } else {
                setViewVisibility2(R.id.ad_detect_track_ll, View.GONE);
            }
        } else if (StringUtils.contrast("Detect.DetectTrack", name)) {
            DetectTrackBean bean = (DetectTrackBean) configManager.getConfigObject(name);
            if (bean == null)
                return;
            setViewVisibility2(R.id.ad_detect_track_ll, View.VISIBLE);
            initSensitivitySpinner();
            detectTrackSwitch.setRightImage(bean.getEnable());
            setValue(R.id.ad_detect_track_snsitivity_sp, bean.getSensitivity());
            // The sensitivity row is shown only while tracking is enabled (value 1), matching the
            // switch handler in initViews.
            setViewVisibility2(R.id.ad_detect_track_snsitivity_rl, bean.getEnable() == 1 ? View.VISIBLE : View.GONE);
            // The watch-time spinner exists only when initConfigManager found both detect-track
            // abilities.
            if (watchTimeSpinner != null) {
                watchTimeSpinner.setValue(bean.getReturnTime());
                watchTimeSwitch.setRightText(watchTimeSpinner.getSelectedKey());
            }
        } else if ("Encode264ability".equals(name)) {
            encodeAbility = (Encode264AbilityBean) configManager.getConfigObject(name);
            if (encodeAbility == null)
                return;
            findViewById(R.id.rl_h264_encode).setVisibility(View.VISIBLE);
            // Options follow the abilities, and the values stay fixed across cases: 1 is H264, 2
            // is H264+ and 3 is H265X. This keeps refreshConfigView and saveConfig consistent
            // whichever subset is shown.
            if (encodeAbility.getuIntel264Main() && encodeAbility.getuIntel264PlusMain()) {
                setupSpinner(R.id.ad_264_encode, new String[]{"H264", "H264+", "H265X"}, new int[]{1, 2, 3});
            } else if (encodeAbility.getuIntel264PlusMain()) {
                setupSpinner(R.id.ad_264_encode, new String[]{"H264", "H265X"}, new int[]{1, 3});
            } else if (encodeAbility.getuIntel264Main()) {
                setupSpinner(R.id.ad_264_encode, new String[]{"H264", "H264+"}, new int[]{1, 2});
            } else {
                setupSpinner(R.id.ad_264_encode, new String[]{"H264",}, new int[]{1});
            }
            // This is one of the two ends of the read chain; the other is the AVEnc.SmartH264
            // reply in OnFunSDKResult.
            refreshConfigView();
            getAppHelper().dismiss();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5128:
                // A negative arg1 ends the chain with an error dialog. Non-null data is dispatched
                // on the config name in msgContent.str, and a reply with no data closes the
                // screen.
                if (msg.arg1 < 0) {
                    getAppHelper().dismiss();
                    ErrorCodeManager.getInstance().showError(msg.what,
                            msg.arg1, msgContent.str, true);
                } else if (null != msgContent.pData) {
                    if ("Simplify.Encode".equals(msgContent.str)) {
                        // A parse failure dismisses the dialog, shows a toast and returns without
                        // requesting the next item, so the chain stops.
                        if (!settings.config.getDataObj(ByteUtils.bytesToString(msgContent.pData), SimplifyEncodeBean.class)) {
                            getAppHelper().dismiss();
                            Toast.makeText(DevAdvancedSettingActivity.this, "解析失败！", Toast.LENGTH_SHORT).show();
                            return 0;
                        }
                        // The reply parses to a list, and refreshConfigView uses its first
                        // element.
                        settings.encodeList = (List) settings.config.getObj();
                        FunSDK.DevGetConfigByJson(obtainDeviceHandle(),
                                getDeviceName(), "EncodeCapability", 1024, -1, 5000, 0);
                    } else if ("EncodeCapability".equals(msgContent.str)) {
                        System.out.println("dddd--->" + ByteUtils.bytesToString(msgContent.pData));
                        if (!settings.config.getDataObj(ByteUtils.bytesToString(msgContent.pData), EncodeCapabilityBean.class)) {
                            getAppHelper().dismiss();
                            Toast.makeText(DevAdvancedSettingActivity.this, "解析失败！", Toast.LENGTH_SHORT).show();
                            return 0;
                        }
                        settings.capability = (EncodeCapabilityBean) settings.config.getObj();
                        FunSDK.DevGetConfigByJson(obtainDeviceHandle(),
                                getDeviceName(), "Record", 1024, -1, 5000, 0);
                    } else if ("Record".equals(msgContent.str)) {
                        if (!settings.config.getDataObj(ByteUtils.bytesToString(msgContent.pData), RecordParamBean.class)) {
                            getAppHelper().dismiss();
                            Toast.makeText(DevAdvancedSettingActivity.this, "解析失败！", Toast.LENGTH_SHORT).show();
                            return 0;
                        }
                        settings.recordParams = (List) settings.config
                                .getObj();

                        FunSDK.DevGetConfigByJson(obtainDeviceHandle(), getDeviceName(),
                                "SystemInfo", 1024, -1, 5000, 0);
                    } else if ("NetWork.NetCommon".equals(msgContent.str)) {
                        // NetWork.NetCommon is parsed and stored, but this branch requests nothing
                        // further.
                        if (!settings.config.getDataObj(ByteUtils.bytesToString(msgContent.pData), NetCommon.class)) {
                            getAppHelper().dismiss();
                            Toast.makeText(DevAdvancedSettingActivity.this, "解析失败！", Toast.LENGTH_SHORT).show();
                            return 0;
                        }
                        settings.netCommon = (NetCommon) settings.config.getObj();
                    } else if ("SystemInfo".equals(msgContent.str)) {
                        if (!settings.config.getDataObj(ByteUtils.bytesToString(msgContent.pData), SystemInfoBean.class)) {
                            getAppHelper().dismiss();
                            Toast.makeText(DevAdvancedSettingActivity.this, "解析失败！", Toast.LENGTH_SHORT).show();
                            return 0;
                        }
                        settings.systemInfo = (SystemInfoBean) settings.config
                                .getObj();
                        // The SmartH264V2 ability decides which smart config ends up non-null and
                        // is written back on save.
                        if (FunSDK.GetDevAbility(getDeviceName(), "EncodeFunction/SmartH264V2") > 0) {
                            FunSDK.DevGetConfigByJson(obtainDeviceHandle(),
                                    getDeviceName(), "AVEnc.SmartH264V2", 1024 * 4, 0,
                                    5000, 0);
                        } else {
                            FunSDK.DevGetConfigByJson(obtainDeviceHandle(),
                                    getDeviceName(), "AVEnc.SmartH264", 1024 * 4, 0,
                                    5000, 0);
                        }
                    } else if ("AVEnc.SmartH264V2".equals(msgContent.str)) {
                        smartH264V2Json = JSON.parseObject(ByteUtils.bytesToString(msgContent.pData));
                        // The Encode264ability result goes to onSuccess2 or onFailure, and both
                        // paths lead to refreshConfigView.
                        configManager.sendCommandNoWait("Encode264ability", 1360,
                                HandleConfigData.getSendData("Encode264ability", "0x01", null),
                                Encode264AbilityBean.class, false);
                    } else if ("AVEnc.SmartH264".equals(msgContent.str)) {
                        // The non-V2 path ends the read chain here.
                        smartH264Json = JSON.parseObject(ByteUtils.bytesToString(msgContent.pData));
                        refreshConfigView();
                        getAppHelper().dismiss();
                    }
                } else {
                    getAppHelper().dismiss();
                    Toast.makeText(DevAdvancedSettingActivity.this,
                            FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            case 5129:
                // For arg1 -11401 the screen shows the reboot message and closes. Other negative
                // values show an error.
                if (msg.arg1 == -11401) {
                    getAppHelper().dismiss();
                    Toast.makeText(DevAdvancedSettingActivity.this,
                            FunSDK.TS("Configure_success_reboot"),
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else if (msg.arg1 < 0) {
                    getAppHelper().dismiss();
                    ErrorCodeManager.getInstance().showError(msg.what,
                            msg.arg1, msgContent.str, true);
                } else {
                    // After Simplify.Encode is written, the V2 JSON is sent when both it and
                    // encodeAbility exist; otherwise SmartH264 is sent if present. With neither,
                    // the save finishes here.
                    if ("Simplify.Encode".equals(msgContent.str)) {
                        if (null != smartH264V2Json && null != encodeAbility) {
                            FunSDK.DevSetConfigByJson(obtainDeviceHandle(), getDeviceName(), "AVEnc.SmartH264V2",
                                    smartH264V2Json.toJSONString(), 0, 5000, 0);
                        } else if (null != smartH264Json) {
                            FunSDK.DevSetConfigByJson(obtainDeviceHandle(), getDeviceName(), "AVEnc.SmartH264",
                                    smartH264Json.toJSONString(), 0, 5000, 0);
                        } else {
                            getAppHelper().dismiss();
                            Toast.makeText(DevAdvancedSettingActivity.this,
                                    FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                        }
                    } else if ("Record".equals(msgContent.str)) {
                        // The Record write succeeded, so the edited main encode bean is sent next.
                        String sendData = settings.config.getSendData(BaseActivity.appendDeviceIndex("Simplify.Encode"), settings.encodeBean);
                        FunSDK.DevSetConfigByJson(obtainDeviceHandle(),
                                getDeviceName(), "Simplify.Encode", sendData, 0,
                                5000, 0);
                    } else if ("NetWork.NetCommon".equals(msgContent.str)) {
                        getAppHelper().dismiss();
                        Toast.makeText(DevAdvancedSettingActivity.this,
                                FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                    } else if ("AVEnc.SmartH264".equals(msgContent.str)) {
                        getAppHelper().dismiss();
                        Toast.makeText(DevAdvancedSettingActivity.this,
                                FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                    } else if ("AVEnc.SmartH264V2".equals(msgContent.str)) {
                        getAppHelper().dismiss();
                        Toast.makeText(DevAdvancedSettingActivity.this,
                                FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                    }
                }
        }
        return 0;
    }
}
