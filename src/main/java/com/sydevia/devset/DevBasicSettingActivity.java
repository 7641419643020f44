/*
 * Builds the device's basic settings screen, loads each setting from the device through a chain of
 * FunSDK requests, and writes them back when the user saves. initData sends the first requests,
 * and OnFunSDKResult picks the next request by the reply's config name, in this order: status
 * lamp, video widget, channel titles, camera params, network mode, language list, current
 * language, system info. The fetched beans and JSON objects are kept in fields, and refreshViews
 * copies them into the views. saveSettings sends a batch of set requests. Replies to the video
 * widget set then start another chain: channel titles, OSD dot bitmap, stored device name, network
 * mode, language, then the screen closes.
 */
package com.sydevia.devset;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamBean;
import com.lib.sdk.bean.DevVolumeBean;
import com.lib.sdk.bean.FbExtraStateCtrlBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.VideoWidgetBean;
import com.lib.sdk.bean.elsys.ElsysCmdBean;
import com.lib.sdk.bean.elsys.SetUnlockingTimeBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_TitleDot;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.data.MessageEvent;
import com.sydevia.widget.SpinnerSelectItem;

import org.greenrobot.eventbus.EventBus;

import app.util.ByteUtils;
import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.util.ScreenUtil;
import app.util.SharedPrefs;
import alarm.dialog.ModifyDevNameDialog;
import app.util.DeviceTypeChecker;
import app.util.SystemInfoChecker;
import app.settings.SettingsStore;
import app.ui.dialog.LoadingDialog;

import java.util.List;

/**
 * Receives spinner selections through two interfaces: the platform's for the network mode spinner
 * and SpinnerSelectItem's for the language spinner. Names are edited through ModifyDevNameDialog.
 */
public class DevBasicSettingActivity extends BaseActivity implements
        ModifyDevNameDialog.OnNameConfirmListener, AdapterView.OnItemSelectedListener, SpinnerSelectItem.OnItemSelectedListener {

    public XTitleBar titleBar;// 最上方的标题栏
    /**
     * Unlock pulse duration row. It is shown for only one serverPort value.
     */
    public RelativeLayout pulseLayout;
    public ListSelectItem openLampItem;
    public ListSelectItem devNameItem;
    public ListSelectItem flipLeftRightItem;
    public ListSelectItem flipUpDownItem;
    public ListSelectItem voiceItem;// 语音提示功能
    public ListSelectItem talkModeItem;
    public ListSelectItem speakerPhoneItem;
    public ListSelectItem imageSensibilityItem;// 圖像靈敏度
    public SeekBar dncSeekBar;
    public TextView osdTextView;
    public ModifyDevNameDialog devNamePopup;// 修改设备名字的弹出框
    /**
     * Shared parser and serializer for every JSON config. getObj returns whatever the last
     * successful getDataObj produced, so each result is read right after its parse.
     */
    public HandleConfigData<Object> handleConfigData;

    /**
     * Status lamp and voice tip state from the device. It stays null when the device rejects that
     * config, and saveSettings then skips it.
     */
    public FbExtraStateCtrlBean extraStateCtrlBean;//指示状态灯功能config操作类

    /**
     * Channel names from the ChannelTitle command. Index 0 holds the name shown and edited as the
     * device name.
     */
    public List<String> channelTitle;//通道标题信息
    /**
     * Marks whether a ChannelTitle reply belongs to the first load or to the save chain. The first
     * reply is parsed, and it is set to false after that. Later replies send the OSD bitmap
     * instead.
     */
    public boolean channelTitleFirstTime = true;//判断是否是第一次获取通道标题

    /**
     * All camera parameter entries. refreshViews edits and saves only element 0.
     */
    public List<CameraParamBean> cameraParamBeans;//镜头参数设置
    public CameraParamBean cameraParamBean;
    /**
     * No code here sets this to true. While it is false, the flip and day/night settings are shown
     * and saved.
     */
    public boolean cameraParamReadOnly;

    public Spinner networkModeSpinner;
    public SpinnerSelectItem languageSpinner;
    public SpinnerSelectItem turnAroundSpeedSpinner;
    /**
     * Video widget config fetched at load. The device name in its channel title is updated on
     * rename and sent back in full on save.
     */
    public VideoWidgetBean videoWidgetBean;
    public SystemInfoBean systemInfoBean;
    /**
     * Reused across saves. It is rebuilt only when the OSD view's width or height has changed.
     */
    public SDK_TitleDot titleDot;

    /**
     * Full System.NetWorkMode reply. The spinner edits it in place, and it is sent back during the
     * save chain only when it was loaded.
     */
    public JSONObject jsonObject;
    /**
     * General.Location.Language reply. The chosen language code is written into it and sent as the
     * last step of the save chain.
     */
    public JSONObject languageJsonObject;
    /**
     * Raw language codes from MultiLanguage. A spinner position is an index into this array
     * because the spinner values are 0..n-1.
     */
    public String[] languages;
    /**
     * Name of the last door lock command sent. The 5131 handler reads it to tell whether a reply
     * answers the unlocking-time query.
     */
    public String setCommand = "";

    public ListSelectItem volumeItem;//音量调节
    /**
     * Volume config. It is present only when the device reports SupportSetVolume and the reply
     * parsed.
     */
    public DevVolumeBean scpVolumeBean;

    /**
     * Views must be bound before initData runs, because initData and the replies it triggers write
     * into them.
     */
    @Override
    public void onSetup(Bundle savedInstanceState) {
        this.setContentView(R.layout.devset_basic);
        initViews();
        initData();
    }

    /**
     * Finds the views and sets each row's visibility from device abilities, device type, stored
     * flags and the server port. Later checks override earlier ones. For example, the lamp row is
     * first set by device type, then by the SupportStatusLed ability, and finally forced visible
     * for two serverPort values.
     */
    public final void initViews() {
        titleBar = (XTitleBar) findViewById(R.id.basic_set_title);
        pulseLayout = (RelativeLayout) findViewById(R.id.pulse_rl);
        openLampItem = (ListSelectItem) findViewById(R.id.set_open_lamp);
        devNameItem = (ListSelectItem) findViewById(R.id.set_dev_name);
        flipLeftRightItem = (ListSelectItem) findViewById(R.id.set_flip_lr);
        flipUpDownItem = (ListSelectItem) findViewById(R.id.set_flip_ud);
        osdTextView = (TextView) findViewById(R.id.osd_tv);
        RelativeLayout networkModeLayout = (RelativeLayout) findViewById(R.id.network_mode_rl);
        networkModeSpinner = (Spinner) findViewById(R.id.network_mode);
        turnAroundSpeedSpinner = (SpinnerSelectItem) findViewById(R.id.speed_turn_round);
        languageSpinner = (SpinnerSelectItem) findViewById(R.id.device_language);
        voiceItem = (ListSelectItem) findViewById(R.id.set_open_voice);
        imageSensibilityItem = (ListSelectItem) findViewById(R.id.lsi_dev_image_sensibility);
        dncSeekBar = imageSensibilityItem.getExtraSeekbar();
        talkModeItem = (ListSelectItem) findViewById(R.id.basic_talk_mode);
        volumeItem = (ListSelectItem) findViewById(R.id.set_dev_audio_volume);
        speakerPhoneItem = (ListSelectItem) findViewById(R.id.lsi_speaker_phone_on);

        openLampItem.setVisibility(DeviceTypeChecker.isSupportedType(AppDataManager.getInstance().getDevType(getDeviceName())) ? View.VISIBLE : View.GONE);
        DeviceTypeChecker.isSupportedType(AppDataManager.getInstance().getDevType(getDeviceName()));
        // This ability check runs after the device-type check and always sets the lamp row's
        // visibility, so it decides the result unless a serverPort rule below applies.
        if (FunSDK.GetDevAbility(getDeviceName(), "OtherFunction/SupportStatusLed") > 0) {
            openLampItem.setVisibility(View.VISIBLE);
        } else {
            openLampItem.setVisibility(View.GONE);
        }


        if (FunSDK.GetDevAbility(getDeviceName(), "OtherFunction/SupportCloseVoiceTip") > 0) {
            voiceItem.setVisibility(View.VISIBLE);
        } else {
            voiceItem.setVisibility(View.GONE);
        }

        if (FunSDK.GetDevAbility(getDeviceName(), "OtherFunction/SupportDNChangeByImage") > 0) {
            imageSensibilityItem.setVisibility(View.VISIBLE);
        } else {
            imageSensibilityItem.setVisibility(View.GONE);
        }
        // 设置监听器
        bindListeners();
        // Flip rows are hidden for device types 10 and 17, and for devices flagged with the stored
        // is_fish_sw_360 preference.
        if (AppDataManager.getInstance().getDevType(getDeviceName()) == 10 ||
                AppDataManager.getInstance().getDevType(getDeviceName()) == 17) {
            flipLeftRightItem.setVisibility(View.GONE);
            flipUpDownItem.setVisibility(View.GONE);
        }
        if (SharedPrefs.getInstance(this).getBoolean("is_fish_sw_360" + getDeviceName(), false)) {
            flipLeftRightItem.setVisibility(View.GONE);
            flipUpDownItem.setVisibility(View.GONE);
        }

        //0：wan，1：lan
        setupSpinner(R.id.network_mode, new String[]{
                FunSDK.TS("Wan"),
                FunSDK.TS("Lan")}, new int[]{0, 1});
        // Only the network and language spinners report here. The turn-around speed spinner is
        // only read during saveSettings.
        networkModeSpinner.setOnItemSelectedListener(this);
        languageSpinner.setOnItemSelectedListener(this);

        setupSpinner(R.id.speed_turn_round, new String[]{FunSDK.TS("Slow"), FunSDK.TS("Normal"), FunSDK.TS("Fast")}, new int[]{0, 1, 2});
        // The pulse seekbar stays disabled until refreshViews enables it, so it cannot be moved
        // before the unlocking time has been queried.
        SeekBar seekBar = ((SeekBar) findViewById(R.id.ad_pulse_clip));
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(this);

        // When serverPort matches the second value, this block shows the pulse row and the lamp
        // row and hides both flip rows. Otherwise the pulse row is hidden.
        if (AppDataManager.getInstance().serverPort == 288423977) {
            openLampItem.setVisibility(View.VISIBLE);
        }
        if (AppDataManager.getInstance().serverPort == 286326836) {
            pulseLayout.setVisibility(View.VISIBLE);
            openLampItem.setVisibility(View.VISIBLE);
            flipLeftRightItem.setVisibility(View.GONE);
            flipUpDownItem.setVisibility(View.GONE);
        } else {
            pulseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The right title button starts the save. Name, volume and speakerphone taps are sent to this
     * activity as its click listener.
     */
    public final void bindListeners() {
        titleBar.setLeftClick(() -> finish());

        titleBar.setRightIvClick(() -> {
            saveSettings();
        });

        devNameItem.setOnClickListener(this);
        volumeItem.setOnClickListener(this);
        speakerPhoneItem.setOnClickListener(this);
    }

    /**
     * 初次进入该页面时检索出数据更新界面上的显示
     */
    public final void initData() {
        // The loading indicator shown here stays up through the whole fetch chain. It is dismissed
        // only by the final SystemInfo reply, by an error, or by an early finish.
        getAppHelper().show();
        handleConfigData = new HandleConfigData<>();
        // This first request starts the chain. Whether it succeeds or fails, its reply goes on to
        // fetch AVEnc.VideoWidget.
        FunSDK.DevGetConfigByJson(getDeviceHandle(), getDeviceName(), "FbExtraStateCtrl", 1024, -1, 5000, 0);

        // The volume fetch runs alongside the chain. Its reply only fills scpVolumeBean and shows
        // the volume row.
        if (FunSDK.GetDevAbility(getDeviceName(), "OtherFunction/SupportSetVolume") > 0) {
            FunSDK.DevGetConfigByJson(getDeviceHandle(), getDeviceName(), "fVideo.Volume", 1024, 0, 5000, 0);
        }

        // Talk mode and speakerphone are local preferences, not device configs. They are shown
        // only when SettingsStore accepts the current serverPort.
        if (SettingsStore.isKnownEvent(AppDataManager.getInstance().serverPort)) {
            talkModeItem.setRightImage(SettingsStore.getTalkMode(this, getDeviceName()) ? 1 : 0);
            talkModeItem.setVisibility(View.VISIBLE);
            speakerPhoneItem.setVisibility(View.VISIBLE);
        } else {
            talkModeItem.setVisibility(View.GONE);
            speakerPhoneItem.setVisibility(View.GONE);
        }

        // Speakerphone is stored once for the whole app, not per device. The value, 0 or 1, is
        // passed directly as the switch state.
        int isIntercomSpeakerPhoneOn = SharedPrefs.getInstance(this).getInt("is_intercom_speaker_phone_on", 0);
        speakerPhoneItem.setRightImage(isIntercomSpeakerPhoneOn);
    }

    /**
     * Shows the volume row once a volume config has arrived. Values range from 0 to 100.
     */
    public final void setupVolumeSeekBar() {
        if(scpVolumeBean != null){
            volumeItem.setVisibility(View.VISIBLE);
            SeekBar seekBar = volumeItem.getExtraSeekbar();
            seekBar.setMax(100);
            // Dragging writes the same value to both channels of the bean. The device is only
            // updated when saveSettings sends the bean.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    scpVolumeBean.setLeftVolume(progress);
                    scpVolumeBean.setRightVolume(progress);
                    volumeItem.setRightText(progress + "");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // The right channel volume alone sets the starting position. Setting it here also
            // fires the listener above, which copies the value to the left channel.
            seekBar.setProgress(scpVolumeBean.getRightVolume());
            volumeItem.setRightText(scpVolumeBean.getRightVolume()+"");
        }
    }

    /**
     * Handles taps by view id. A rename opens a dialog seeded with the current name. A tap on the
     * volume row expands or collapses its seekbar.
     */
    @Override
    public void onStateChanged(int id) {
        switch (id) {
            case R.id.set_dev_name:
                devNamePopup = new ModifyDevNameDialog(this,
                        devNameItem.getRightText());
                devNamePopup.setListener(this);
                devNamePopup.show();
                break;
            case R.id.set_dev_audio_volume:
                volumeItem.toggleExtraView();
                break;
        }
    }

    /**
     * A rename only updates local state: the name row, the video widget's channel title and the
     * OSD preview. The device gets the new name through the save chain.
     */
    @Override
    public void onConfirm(String name) {
        devNameItem.setRightText(name);
        if (videoWidgetBean != null) {
            videoWidgetBean.getChannelTitle().setName(name);
        }
        setOsdText(name);
    }

    /**
     * Changes only the loaded NetWorkMode JSON. A selection made before that reply arrives is
     * ignored.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (jsonObject != null) {
            if (parent.getId() == R.id.network_mode) {
                if (position == 0) {
                    ((JSONObject) jsonObject.get("System.NetWorkMode")).put("LanOrWan", "Wan");
                } else if (position == 1) {
                    ((JSONObject) jsonObject.get("System.NetWorkMode")).put("LanOrWan", "Lan");
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The single callback for every FunSDK reply. msg.arg1 holds the result code, msg.what the
     * operation type, and msgContent.str the config or command name. The early checks below handle
     * errors before the switch runs the success paths.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        Log.d("DevBasicSetting", "ex.str = " + msgContent.str + "///arg = " + msg.arg1);
        // The lamp config is optional. Any negative result hides the lamp row and continues to the
        // video widget instead of showing an error. The two listed codes are negative already, so
        // arg1 < 0 covers them.
        if ("FbExtraStateCtrl".equals(msgContent.str)) {
            if (msg.arg1 < 0 || msg.arg1 == -400009 || msg.arg1 == -11406) {
                openLampItem.setVisibility(View.GONE);
                FunSDK.DevGetConfigByJson(getDeviceHandle(), getDeviceName(), "AVEnc.VideoWidget", 1024, 0, 5000, 0);
                return 0;
            }
        }

        // A Camera.Param failure on either get or set only hides the flip rows and refreshes. Note
        // that this path does not go on to network mode or language.
        if ("Camera.Param".equals(msgContent.str) && msg.arg1 < 0) {     //镜头翻转不支持
            flipLeftRightItem.setVisibility(View.GONE);
            flipUpDownItem.setVisibility(View.GONE);
            getAppHelper().dismiss();
            refreshViews();
            return 0;
        }
        // This code counts as success that needs a reboot. The screen closes right away, and the
        // rest of the save chain does not run.
        if (msg.arg1 == -11401) { //提示用户：该配置需要重启设备才能生效。返回成功
            getAppHelper().dismiss();
            Toast.makeText(this, FunSDK.TS("Configure_success_reboot"), Toast.LENGTH_SHORT).show();
            finish();
            return 0;
        }

        // Any other negative result ends the current chain. The error is shown and the loading
        // indicator is dismissed.
        if (msg.arg1 < 0) {
            getAppHelper().dismiss();
            ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
            return 0;
        }

        switch (msg.what) {
            // The 5005 reply continues the save chain after the device info change. First it sends
            // the network mode if that was loaded, otherwise the language. If neither was loaded,
            // saving ends here.
            case 5005:
                EventBus.getDefault().post(new MessageEvent(2, getDeviceName()));
                if (jsonObject != null) {
                    FunSDK.DevSetConfigByJson(getDeviceHandle(), getDeviceName(), "System.NetWorkMode", jsonObject.toJSONString(), 0, 5000, 0);
                } else if (languageJsonObject != null) {
                    FunSDK.DevSetConfigByJson(getDeviceHandle(), getDeviceName(), "General.Location.Language", languageJsonObject.toJSONString(), 0, 5000, 0);
                } else {
                    getAppHelper().dismiss();
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            // Replies to DevGetConfigByJson. Each block below checks the config name and starts
            // the next fetch, so the order of the load chain lives here.
            case 5128://获取配置
                if (msgContent.pData != null) {
                    if ("FbExtraStateCtrl".equals(msgContent.str)) {
                        // On success the reply may still parse to something other than the lamp
                        // bean. In that case the lamp row is hidden but the chain still continues.
                        if (handleConfigData.getDataObj(ByteUtils.toText(msgContent.pData), FbExtraStateCtrlBean.class)) {
                            Log.d("DevBasicSetting", ByteUtils.toText(msgContent.pData) + "----------");
                            if (handleConfigData.getObj() instanceof FbExtraStateCtrlBean) {
                                extraStateCtrlBean = (FbExtraStateCtrlBean) handleConfigData.getObj();
                            } else {
                                openLampItem.setVisibility(View.GONE);
                            }
                            FunSDK.DevGetConfigByJson(getDeviceHandle(), getDeviceName(), "AVEnc.VideoWidget", 1024, 0, 5000, 0);
                        } else {
                            openLampItem.setVisibility(View.GONE);
                            FunSDK.DevGetConfigByJson(getDeviceHandle(), getDeviceName(), "AVEnc.VideoWidget", 1024, 0, 5000, 0);
                            return 0;
                        }
                    }

                    // A parsed camera param list leads to network mode when the device supports
                    // it. Otherwise it skips straight to the MultiLanguage command.
                    if ("Camera.Param".equals(msgContent.str)) {
                        if (handleConfigData.getDataObj(ByteUtils.toText(msgContent.pData), CameraParamBean.class)) {
                            cameraParamBeans = (List<CameraParamBean>) handleConfigData.getObj();
                            if (FunSDK.GetDevAbility(getDeviceName(), "OtherFunction/SupportNetWorkMode") > 0) {
                                FunSDK.DevGetConfigByJson(getDeviceHandle(), getDeviceName(), "System.NetWorkMode", 1024, -1, 5000, 0);
                            } else {
                                FunSDK.DevCmdGeneral(getDeviceHandle(), getDeviceName(), 1360, "MultiLanguage", -1, 5000, null, 0, 0);
                            }
                        } else {
                            Toast.makeText(this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
                            finish();
                            return 0;
                        }
                    }
                    // A parsed video widget leads to the ChannelTitle command. Its reply arrives
                    // as 5131 while channelTitleFirstTime is still true.
                    if ("AVEnc.VideoWidget".equals(msgContent.str)) {
                        if (handleConfigData.getDataObj(ByteUtils.toText(msgContent.pData), VideoWidgetBean.class)) {
                            videoWidgetBean = (VideoWidgetBean) handleConfigData.getObj();
                            FunSDK.DevCmdGeneral(getDeviceHandle(), getDeviceName(), 1048, "ChannelTitle", -1, 5000, null, -1, 0);
                        } else {
                            getAppHelper().dismiss();
                            Toast.makeText(this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
                            finish();
                            return 0;
                        }
                    }
                    if ("System.NetWorkMode".equals(msgContent.str)) {
                        if (msgContent.pData != null && msgContent.pData.length > 0) {
                            String jsonData = ByteUtils.toText(msgContent.pData);
                            // The whole reply object is kept, so the save sends back every field
                            // unchanged apart from LanOrWan. If the value is neither Wan nor Lan,
                            // the spinner keeps its default.
                            JSONObject json = (JSONObject) JSON.parse(jsonData);
                            jsonObject = json;
                            json = (JSONObject) json.get("System.NetWorkMode");
                            String result = json.getString("LanOrWan");
                            if ("Wan".equals(result)) {
                                networkModeSpinner.setSelection(0);
                            } else if ("Lan".equals(result)) {
                                networkModeSpinner.setSelection(1);
                            }

                            FunSDK.DevCmdGeneral(getDeviceHandle(), getDeviceName(), 1360, "MultiLanguage", -1, 5000, null, 0, 0);
                        } else {
                            getAppHelper().dismiss();
                            Toast.makeText(this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
                            finish();
                            return 0;
                        }
                    } else if ("General.Location.Language".equals(msgContent.str)) {
                        if (msgContent.pData == null || msgContent.pData.length <= 0) {
                            getAppHelper().dismiss();
                            Toast.makeText(this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
                            finish();
                            return 0;
                        }

                        LoadingDialog.getInstance(this).dismiss();
                        languageJsonObject = JSON.parseObject(ByteUtils.toText(msgContent.pData));
                        String currentLanguage = languageJsonObject.getString("General.Location.Language");

                        if (languages != null) {
                            for (int i = 0; i < languages.length; i++) {
                                if (languages[i].equals(currentLanguage)) {
                                    languageSpinner.setSelection(i);
                                    break;
                                }
                            }
                        }
                        // SystemInfo is the last fetch. refreshViews runs now, without waiting for
                        // it, because that reply only affects the turn-around speed row.
                        FunSDK.DevGetConfigByJson(getDeviceHandle(), getDeviceName(), "SystemInfo", 1024, -1, 5000, 0);
                        refreshViews();
                    }

                    if ("SystemInfo".equals(msgContent.str)) {
                        if (handleConfigData.getDataObj(ByteUtils.toText(msgContent.pData), SystemInfoBean.class)) {
                            systemInfoBean = (SystemInfoBean) handleConfigData.getObj();
                            if (systemInfoBean != null) {
                                // The speed row appears only when SystemInfoChecker accepts the
                                // device's revision. Its position comes from a per-device
                                // preference whose default is 1, which is "Normal".
                                if (SystemInfoChecker.hasRevisionCode(getDeviceName(), systemInfoBean)) {
                                    findViewById(R.id.speed_turn_round).setVisibility(View.VISIBLE);
                                    int defValue = 1;
                                    int turnAroundSpeed = SharedPrefs.getInstance(getApplicationContext()).getInt("turn_around_speed" + getDeviceName(), defValue);
                                    turnAroundSpeedSpinner.setSelection(turnAroundSpeed);
                                } else {
                                    findViewById(R.id.speed_turn_round).setVisibility(View.GONE);
                                }
                            } else {
                                findViewById(R.id.speed_turn_round).setVisibility(View.GONE);
                            }
                            getAppHelper().dismiss();

                        } else {
                            getAppHelper().dismiss();
                            Toast.makeText(this, "解析失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("fVideo.Volume".equals(msgContent.str)) {
                        if(handleConfigData.getDataObj(ByteUtils.toText(msgContent.pData), DevVolumeBean.class)){
                            scpVolumeBean = (DevVolumeBean) handleConfigData.getObj();
                            setupVolumeSeekBar();
                        }
                    }
                } else {
                    getAppHelper().dismiss();
                    Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            // Replies to DevCmdGeneral: ChannelTitle, TitleDot, MultiLanguage and the door lock
            // command.
            case 5131:
                if ("ChannelTitle".equals(msgContent.str)) {
                    // On the first load the channel names are stored and Camera.Param is
                    // requested. After that, a ChannelTitle reply means the new name was saved, so
                    // the OSD text is sent as a dot bitmap.
                    if (channelTitleFirstTime) {
                        if (msgContent.pData != null) {
                            if (handleConfigData.getDataObj(ByteUtils.toText(msgContent.pData), String.class)) {
                                channelTitle = (List<String>) handleConfigData.getObj();
                                channelTitleFirstTime = false;
                                FunSDK.DevGetConfigByJson(getDeviceHandle(), getDeviceName(), "Camera.Param", 1024, -1, 5000, 0);
                            } else {
                                getAppHelper().dismiss();
                                Toast.makeText(this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
                                finish();
                                return 0;
                            }
                        } else {
                            Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
                            finish();
                            return 0;
                        }
                    } else {
                        // The dot bitmap is built from the OSD view, so setOsdText must already
                        // have set its text and its width, rounded to a multiple of 8.
                        byte[] data = ScreenUtil.viewToDotBytes(osdTextView);
                        if (data != null) {
                            if (titleDot == null || titleDot.st_0_width != osdTextView.getWidth()
                                    || titleDot.st_1_height != osdTextView.getHeight()) {
                                titleDot = new SDK_TitleDot(osdTextView.getWidth(), osdTextView.getHeight());
                            }


                            // The bitmap is copied into the struct's own buffer. The size fields
                            // are then written as shorts to match what the struct declares.
                            ByteUtils.copyBytes(titleDot.st_3_pDotBuf, data);

                            titleDot.st_0_width = (short) osdTextView.getWidth();
                            titleDot.st_1_height = (short) osdTextView.getHeight();
                            FunSDK.DevCmdGeneral(getDeviceHandle(), getDeviceName(), 1050, "TitleDot", 1024, 5000, ByteUtils.toBytes(titleDot), -1, 0);
                        }
                    }
                    return 0;
                }

                // Once the OSD bitmap is accepted, the locally stored device record gets the new
                // name. The MAC and DMZ port are copied back from a clone, and the channel is
                // cleared. SysChangeDevInfo then saves the record.
                if (msgContent.str.equals("TitleDot")) {
                    SDBDeviceInfo device = AppDataManager.getInstance().findDevice(getDeviceName());
                    if (device == null) {
                        getAppHelper().dismiss();
                        return 0;
                    }
                    SDBDeviceInfo clone = (SDBDeviceInfo) device.clone();
                    device.st_0_Devmac = clone.st_0_Devmac;
                    device.setChannel(null);
                    device.st_6_nDMZTcpPort = clone.st_6_nDMZTcpPort;
                    ByteUtils.setString(device.st_1_Devname, devNameItem.getRightText());
                    FunSDK.SysChangeDevInfo(getDeviceHandle(), ByteUtils.toBytes(device), "", "", 0);
                } else {
                    if ("MultiLanguage".equals(msgContent.str)) {
                        if (msgContent.pData != null) {
                            JSONObject jsonObject = JSON.parseObject(ByteUtils.toText(msgContent.pData));
                            JSONArray jsonArray = (JSONArray) jsonObject.get("MultiLanguage");
                            // Each language code is shown through FunSDK.TS, and its position is
                            // used as the spinner value. If the list is missing or empty, the
                            // language row is hidden and the chain ends in refreshViews.
                            if (jsonArray != null && jsonArray.size() > 0) {
                                int[] vals = new int[jsonArray.size()];
                                languages = new String[jsonArray.size()];
                                languages = (String[]) jsonArray.toArray(languages);
                                String[] desc = new String[jsonArray.size()];
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    vals[i] = i;
                                    desc[i] = FunSDK.TS(languages[i]);
                                }
                                setupSpinner(R.id.device_language, desc, vals);
                                FunSDK.DevGetConfigByJson(getDeviceHandle(), getDeviceName(), "General.Location.Language", 1024, -1, 5000, 0);
                            } else {
                                LoadingDialog.getInstance(this).dismiss();
                                findViewById(R.id.device_language).setVisibility(View.GONE);
                                refreshViews();
                            }
                            break;
                        }
                    }

                    // Only the unlocking-time query reply is parsed. Other door lock replies, such
                    // as the set command, are passed over.
                    if ("GetUnlockingTime" == setCommand) {
                        HandleConfigData<Object> handleConfigData = new HandleConfigData<>();
                        if (handleConfigData.getDataObj(ByteUtils.bytesToString(msgContent.pData), SetUnlockingTimeBean.class)) {
                            // The device reports milliseconds, and the seekbar starts at 2
                            // seconds. For example, 5000 gives 5 seconds, which is seekbar
                            // progress 3, shown as "5s".
                            int second = Integer.parseInt(String.valueOf(handleConfigData.getObj())) / 1000;
                            setValue(R.id.ad_pulse_clip, second - 2);
                            setTextValue(R.id.ad_pulse_clip_tv, second + FunSDK.TS("s"));
                            Toast.makeText(this, FunSDK.TS("get_success"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(this, FunSDK.TS("request_data_error"), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Replies to DevSetConfigByJson. The video widget reply starts the name save through
            // ChannelTitle. The network mode and language replies are the last links of the save
            // chain.
            case 5129:
                if ("Camera.Param".equals(msgContent.str)) {
                } else if ("AVEnc.VideoWidget".equals(msgContent.str)) {
                    // The edited name replaces entry 0, and the whole channel list is sent back.
                    // Without a loaded list, saving the name is reported as failed.
                    if (channelTitle != null) {
                        channelTitle.set(0, devNameItem.getRightText());
                        FunSDK.DevCmdGeneral(getDeviceHandle(), getDeviceName(), 1048, "ChannelTitle", -1, 5000, handleConfigData.getSendData("ChannelTitle", channelTitle).getBytes(), -1, 0);
                    } else {
                        Toast.makeText(this, FunSDK.TS("Save_Failed"), Toast.LENGTH_LONG).show();
                    }
                } else if ("System.NetWorkMode".equals(msgContent.str)) {
                    if (languageJsonObject != null) {
                        FunSDK.DevSetConfigByJson(getDeviceHandle(), getDeviceName(), "General.Location.Language", languageJsonObject.toJSONString(), 0, 5000, 0);
                    } else {
                        getAppHelper().dismiss();
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else if ("General.Location.Language".equals(msgContent.str)) {
                    getAppHelper().dismiss();
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
        }
        return 0;
    }

    /**
     * Copies the cached configs into the views. It then queries the unlocking time and enables the
     * pulse seekbar, so it runs once the load chain (or its error path) ends.
     */
    public final void refreshViews() {
        if (cameraParamBeans != null && !cameraParamReadOnly) {
            cameraParamBean = cameraParamBeans.get(0);
            int h = ByteUtils.toInt(cameraParamBean.PictureMirror);
            int v = ByteUtils.toInt(cameraParamBean.PictureFlip);
            flipLeftRightItem.setRightImage(h);
            flipUpDownItem.setRightImage(v);
            // The day/night threshold maps to the slider as (50 - DncThr) / 4. For example, DncThr
            // 30 gives progress 5, and saveSettings turns 5 back into 30.
            dncSeekBar.setProgress((50 - cameraParamBean.DncThr) / 4);
        }
        if (channelTitle != null) {
            devNameItem.setRightText(channelTitle.get(0));
            setOsdText(channelTitle.get(0));
        }
        // The lamp and voice tip switches read directly from the bean's integer flags.
        if (extraStateCtrlBean != null) {
            int indicate = extraStateCtrlBean.getIson();
            openLampItem.setRightImage(indicate);
            voiceItem.setRightImage(extraStateCtrlBean.getPlayVoiceTip());
        }
        sendGetUnlockingTime();
        setViewEnabled(R.id.ad_pulse_clip, true);
    }

    /**
     * Marks the pending command as GetUnlockingTime before sending, so the 5131 handler parses the
     * reply.
     */
    public final void sendGetUnlockingTime() {
        setCommand = "GetUnlockingTime";
        ElsysCmdBean elsysCmdBean = new ElsysCmdBean();
        elsysCmdBean.setCmd("GetUnlockingTime");
        FunSDK.DevCmdGeneral(getDeviceHandle(), getDeviceName(), 3600, "OPDoorBellLock", 1024, 5000, HandleConfigData.getSendData("OPDoorBellLock", "0x01",
                elsysCmdBean).getBytes(), 0, 0);
    }

    /**
     * 保存对在线设备的镜头翻转设置，台标字符，通道名字修改
     */
    public final void saveSettings() {
        // Sends each set request at once without waiting for the others. The replies then drive
        // the ChannelTitle, TitleDot, device info, network mode and language steps.
        getAppHelper().showWithMessage(FunSDK.TS("Saving"));
        // Turn-around speed is saved only to local preferences, keyed by device name. Nothing is
        // sent to the device.
        if (turnAroundSpeedSpinner.getSelectedItemPosition() != -1) {
            SharedPrefs.getInstance(getApplicationContext()).putInt("turn_around_speed" + getDeviceName(), turnAroundSpeedSpinner.getSelectedItemPosition());
        }
        // 保存指示

        if (extraStateCtrlBean != null) {
            // Switch states are written back into the fetched bean, so any other lamp fields keep
            // the device's values.
            extraStateCtrlBean.setIson(openLampItem.getRightValue());
            extraStateCtrlBean.setPlayVoiceTip(voiceItem.getRightValue());
            FunSDK.DevSetConfigByJson(getDeviceHandle(), getDeviceName(), "FbExtraStateCtrl", handleConfigData.getSendData("FbExtraStateCtrl", extraStateCtrlBean), -1, 5000, 0);
        }

        if (cameraParamBean != null && !cameraParamReadOnly) {
            // Inverse of the mapping in refreshViews. Progress 5 gives 50 - 20 = 30.
            cameraParamBean.DncThr = 50 - dncSeekBar.getProgress() * 4;
            cameraParamBean.PictureMirror = ByteUtils.toHexString(flipLeftRightItem.getRightValue());
            cameraParamBean.PictureFlip = ByteUtils.toHexString(flipUpDownItem.getRightValue());
            FunSDK.DevSetConfigByJson(getDeviceHandle(), getDeviceName(), "Camera.Param", handleConfigData.getSendData(appendDeviceIndex("Camera.Param"), cameraParamBean), 0, 5000, 0);
        }

        // AudioMode is always set to Single before sending. Both channel volumes were already set
        // by the seekbar listener.
        if(scpVolumeBean != null){
            scpVolumeBean.setAudioMode("Single");
            FunSDK.DevSetConfigByJson(getDeviceHandle(), getDeviceName(), "fVideo.Volume", handleConfigData.getSendData(appendDeviceIndex("fVideo.Volume"), scpVolumeBean), 0, 5000, 0);
        }

        // 保存对视频控件的设置，主要是用来显示台标
        FunSDK.DevSetConfigByJson(getDeviceHandle(), getDeviceName(), "AVEnc.VideoWidget", handleConfigData.getSendData(appendDeviceIndex("AVEnc.VideoWidget"), videoWidgetBean), 0, 5000, 0);

        // Sending this switches setCommand away from GetUnlockingTime, so the reply is not taken
        // as a query result.
        sendSetUnlockingTime();

        // Talk mode and speakerphone are kept on the phone only, under the same conditions that
        // made their rows visible.
        if (SettingsStore.isKnownEvent(AppDataManager.getInstance().serverPort)) {
            SettingsStore.setTalkMode(this, getDeviceName(), talkModeItem.getRightValue() == 1);
        }

        SharedPrefs.getInstance(this).putInt("is_intercom_speaker_phone_on", speakerPhoneItem.getRightValue());
    }

    /**
     * Converts the seekbar position to milliseconds. Progress 3 becomes 5 seconds, which is sent
     * as 5000.
     */
    public void sendSetUnlockingTime() {
        setCommand = "SetUnlockingTime";
        // 进度值加2秒，下发单位为毫秒
        int value = getIntValue2(R.id.ad_pulse_clip) + 2;
        ElsysCmdBean elsysCmdBean = new ElsysCmdBean();

        SetUnlockingTimeBean setUnlockingTimeBean = new SetUnlockingTimeBean();
        setUnlockingTimeBean.setTime(value * 1000);
        elsysCmdBean.setCmd("SetUnlockingTime");
        elsysCmdBean.setContent(setUnlockingTimeBean);
        FunSDK.DevCmdGeneral(getDeviceHandle(), getDeviceName(), 3600, "OPDoorBellLock", 1024, 5000, HandleConfigData.getSendData("OPDoorBellLock", "0x01",
                elsysCmdBean).getBytes(), 0, 0);
    }

    /**
     * Only selections flagged resetSeekbar change the language JSON. The position indexes
     * languages, because the spinner values are 0..n-1.
     */
    @Override
    public void onItemSelected(ViewGroup parent, AdapterView<?> adapterView, View view, int position, long id, boolean resetSeekbar) {
        if (resetSeekbar && parent.getId() == R.id.device_language && languageJsonObject != null && languages != null) {
            languageJsonObject.put("General.Location.Language", languages[position]);
        }
    }

    /**
     * Keeps the pulse label in step with the seekbar. The label shows progress plus the 2-second
     * base.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        switch (id){
            case R.id.ad_pulse_clip:
                setTextValue(R.id.ad_pulse_clip_tv, progress + 2 + FunSDK.TS("s"));
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Sets the OSD preview text and rounds its width up to a multiple of 8 pixels for the dot
     * bitmap. For example, 53.4 truncates to 53, which leaves remainder 5. Adding 8 gives 61.4,
     * and subtracting 5 gives 56.4, so the width becomes 56.
     */
    public final void setOsdText(String text) {
        osdTextView.setText(text);
        float width = osdTextView.getPaint().measureText(text);
        // A width whose whole part is already a multiple of 8, such as 48.7, is only truncated, to
        // 48.
        if (((int) width) % 8 != 0) {
            width += 8;
            width -= (int) width % 8;
            osdTextView.setWidth((int) width);
        } else {
            osdTextView.setWidth((int) width);
        }
        findViewById(R.id.osd_tv).requestLayout();
    }
}
