/*
 * Runs the motion-alarm settings screen for one device and, when the device supports them, a list
 * of consumer sensors or door locks shown inside it. onSetup puts all settings into one row of an
 * outer list and calls requestConfig. Replies then arrive in OnFunSDKResult, which chains further
 * requests: the motion config leads to SystemFunction and NetWork.PMS, SystemFunction picks
 * consumer or door-lock mode and loads the sensor list, and NetWork.PMS fills the widgets through
 * bindAlarmConfig. Door-lock commands use a separate SDK user id whose replies land in
 * funSdkCallback. The list position passed with each command comes back as the reply's seq, so
 * handlers update the matching row.
 */
package com.sydevia.devset.alarm.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.AlarmModeMenuBean;
import com.lib.sdk.bean.ConsumerSensorAlarm;
import com.lib.sdk.bean.EventHandler;
import com.lib.sdk.bean.GetAllDevListBean;
import com.lib.sdk.bean.GetAllModeListBean;
import com.lib.sdk.bean.GetModeConfigBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetworkPmsBean;
import com.lib.sdk.bean.OPConsumerProCmdBean;
import com.lib.sdk.bean.OPConsumerProCmdBean2;
import com.lib.sdk.bean.SensorDevCfgList;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SysDevAbilityInfoBean;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.lib.sdk.bean.doorlock.OPDoorLockProCmd;
import com.ui.controls.ListSelectItem;
import com.sydevia.activity.AddAlarmDetectionActivity;
import com.sydevia.activity.AlarmDetectionMsg;
import com.sydevia.data.eventbusbean.DoorlockUpdate;
import com.sydevia.devset.doorlock.message.DoorLockMsgPreActivity;
import com.sydevia.devset.intelligentvigilance.view.IntelligentVigilanceActivity;
import com.sydevia.devset.preset.view.PresetActivity;
import com.sydevia.devset.preset.view.PresetPreActivity;
import com.sydevia.dialog.AlarmGuideDialog;
import com.sydevia.entity.AlarmInfoMapEntity;
import com.sydevia.entity.AuthorizesEntity;
import com.sydevia.entity.TimeItem;
import com.sydevia.entity.UserInfoEntity;
import com.sydevia.service.AlarmPushService;
import com.sydevia.widget.CheckBoxSelectItem;
import com.sydevia.widget.MyListView;
import com.sydevia.widget.SpinnerSelectItem;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.util.ByteUtils;
import app.core.AppContext;
import app.device.AppDataManager;
import app.devicelist.PositionListener;
import app.devicelist.RingtonePlayer;
import app.doorlock.DoorLockListAdapter;
import app.util.LogUtil;
import app.parser.DeviceResponseParser;
import app.ui.adapter.AlarmModeMenuAdapter;
import app.ui.adapter.DeviceListAdapter;
import app.ui.adapter.SingleViewAdapter;
import app.ui.dialog.LoadingDialog;
import app.util.MsgParser;
import app.util.SharedPrefs;
import alarm.dialog.AlarmBellDialog;
import alarm.dialog.AlarmIntervalDialog;
import alarm.dialog.AlarmTypePanel;
import alarm.dialog.ModifyDevNameDialog;
import alarm.dialog.TimePickerDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the listener interfaces of its own dialogs and widgets, so toggles and spinner picks
 * come back to this one object. Items registered with this as click listener are switched on by
 * view id in onStateChanged. Replies for the main SDK handle come to OnFunSDKResult.
 */
public class DevDyncAlarmActivity extends BaseActivity implements PositionListener, AlarmTypePanel.SaveListener, AlarmIntervalDialog.IntervalSaveListener, CheckBoxSelectItem.CheckedChangeListener, SpinnerSelectItem.OnItemSelectedListener {

    public RelativeLayout titleLayout;

    public TextView titleView;
    public ImageView backImageView;
    public ImageView arrowImageView;
    /**
     * Outer list whose only row is the inflated settings view. Its pull-to-refresh stays off until
     * setupDeviceListView has rows to show, and a refresh reloads sensors only in consumer mode.
     */
    public MyListView deviceListView;
    /**
     * Nested list inside the settings row that shows either deviceAdapter or doorLockAdapter.
     * adjustListViewHeight sizes it to the sum of its rows so every row is visible inside the
     * outer list.
     */
    public ListView detectionDevListView;
    /**
     * Drop-down menu with the three scene modes. It is filled only in consumer mode, after
     * GetAllModeList answers.
     */
    public ListView modeMenuListView;


    /**
     * Null until setupModeList runs, so every check on the menu state first tests it for null.
     */
    public AlarmModeMenuAdapter modeAdapter;
    public SingleViewAdapter mainAdapter;
    public DeviceListAdapter deviceAdapter;
    public DoorLockListAdapter doorLockAdapter;


    public LinearLayout alarmDetailLayout;
    public AlarmGuideDialog alarmGuideDialog;


    public CheckBoxSelectItem weChatAlarmSwitch;

    public RelativeLayout alarmOpenLayout;
    public CheckBox alarmOpenCheckBox;
    public CheckBoxSelectItem suspiciousSwitch;
    public LinearLayout messageUploadLayout;
    public CheckBoxSelectItem notMessageItem,messageUploadItem;
    public SpinnerSelectItem suspiciousTimeItem,suspiciousSensitivityItem;

    public ListSelectItem alarmIntervalItem,alarmTypeItem,alarmTimeItem,alarmRingItem;

    public ListSelectItem alarmDetectionDevItem;
    public ListSelectItem intelligentVigilanceItem;


    public Spinner alarmSensitivitySpinner;
    public Spinner suspiciousTimeSpinner;
    public Spinner suspiciousSensitivitySpinner;
    public SpinnerSelectItem alarmSensitivityItem;

    public AlarmIntervalDialog intervalPicker;
    public AlarmTypePanel typePicker;
    public TimePickerDialog timePicker;


    public AlarmBellDialog ringtoneSelector;

    public Dialog smartTipsDialog;

    public Dialog renameDialog;
    public EditText renameEditText;


    public String newDevName;

    /**
     * Set from the SystemFunction reply, which tests door-lock support before consumer sensors, so
     * this code never sets both. The flags choose the command family in sendDeviceCommand and
     * which list the nested view shows.
     */
    public boolean doorLockMode = false;
    public boolean consumerMode = false;

    public SystemFunctionBean systemFunction;
    public OPConsumerProCmdBean consumerCmd;

    /**
     * SDK user id that routes door-lock command replies to funSdkCallback. It stays zero until the
     * first door-lock command, and onDestroy releases it only when it is non-zero.
     */
    public int funSdkUserId;
    /**
     * Scene mode id as a three-digit string, from "001" to "003". GetModeConfig replaces it with
     * CurMode. changeDevStatus sends it as sceneId, and minus one it indexes modeMenuList, so
     * "002" selects entry 1.
     */
    public String currentModeId = "001";
    /**
     * Row index the rename dialog was opened for. showRenameDialog sets it and modifyDeviceName
     * reads it when the dialog is confirmed.
     */
    public int selectedPosition;

    public List<AlarmModeMenuBean> modeMenuList = new ArrayList<>();

    /**
     * Consumer sensor rows. GetModeConfig inserts a motion-detection row with DevType 0 at index
     * 0, though setupDeviceListView may move rows of type 6881280 ahead of it. The indexes here
     * are the positions sent with commands and read back as ex.seq.
     */
    public List<GetAllDevListBean> devList = new ArrayList<>();

    /**
     * Door-lock rows. A motion-detection row with DevType 0 is always rebuilt at index 0 and the
     * locks follow it, so a lock's index is one more than its place in the device reply.
     */
    public List<DoorLockBean> doorLockList = new ArrayList<>();
    /**
     * Name typed for the custom mode. The ChangeModeName reply copies it into the menu and the
     * title.
     */
    public String newModeName;
    public List<GetAllModeListBean> modeList = new ArrayList<>();
    /**
     * Shared parser and serializer for every config exchange. requestConfig creates a fresh one.
     * Each reply handler calls getDataObj and reads getObj right after it succeeds.
     */
    public HandleConfigData<Object> configHandler;

    /**
     * Reassigned from AppDataManager.alarmInfoBean before most writes, so it refers to that shared
     * object. It may still be null when the motion row statuses are computed.
     */
    public AlarmInfoBean alarmInfo;
    /**
     * High, middle and low labels, shared by the motion sensitivity spinner and the
     * suspicious-detection sensitivity spinner.
     */
    public String[] levelNames;
    /**
     * Set on a finger-down on the sensitivity spinner and cleared after one save. It separates
     * user picks from setSelection calls made while binding the config.
     */
    public boolean spinnerTouched = false;
    public String[] suspiciousTimeLabels;
    /**
     * Push settings from NetWork.PMS. It is null until that reply arrives, and the handlers that
     * edit it test for null first.
     */
    public NetworkPmsBean networkPms;
    /**
     * Built in queryWeChatAbility and read by the 5073 reply to decide whether the WeChat alarm
     * switch is shown.
     */
    public SysDevAbilityInfoBean devAbilityInfo;
    /**
     * Registered at most once by loadSensorDevices and unregistered in onDestroy.
     */
    public SensorBroadcastReceiver sensorReceiver;
    /**
     * When true, onRestart reloads the sensor list. onResume sets it back to true, and returning
     * from the add-detector screen sets it to false.
     */
    public boolean shouldRefreshOnRestart = true;


    @Override
    public void onSetup(Bundle savedInstanceState) {
        // The layout must be in place before setupDeviceViews looks up its views. requestConfig
        // then starts the chain of replies handled in OnFunSDKResult.
        setContentView(R.layout.devset_alarm_mode);
        setupDeviceViews();
        requestConfig();
    }


    /**
     * Shows a loading overlay and creates a fresh configHandler, then asks for the motion config.
     * Login type 1 also fetches the account's user info, handled in the 5049 branch. Type 5 asks
     * for SystemInfo directly. Both lead to the WeChat alarm ability check, and any other login
     * type skips it.
     */
    public final void requestConfig() {
        AppContext.showLoading(FunSDK.TS("Waiting2"));
        configHandler = new HandleConfigData<>();
        // The reply to this request starts the main chain: it fills the shared alarm bean and
        // triggers the SystemFunction and NetWork.PMS requests.
        FunSDK.DevGetConfigByJson(obtainDeviceHandle(), getDeviceName(), "Detect.MotionDetect", 1024, 0, 5000, 0);
        int loginType = AppDataManager.getInstance().getLoginType(this);
        if (loginType != 1) {
            if (loginType == 5)
                FunSDK.DevGetConfigByJson(obtainDeviceHandle(), getDeviceName(), "SystemInfo", 8192, -1, 5000, 0);
        }else {
            // Credentials come from preferences with an empty-string default, and they are passed
            // as stored.
            String username = SharedPrefs.getInstance(this).get("user_username","");
            String password = SharedPrefs.getInstance(this).get("user_password","");
            FunSDK.SysGetUerInfo(obtainDeviceHandle(),username,password,0);
        }
    }

    /**
     * Builds the whole form as one inflated row, wires its widgets and dialogs, and hands the row
     * to a SingleViewAdapter so the form scrolls as a single list item.
     */
    public final void setupDeviceViews() {
        titleLayout = findViewById(R.id.devset_alarm_title);
        titleView = findViewById(R.id.title);
        backImageView = findViewById(R.id.left_iv);
        arrowImageView = findViewById(R.id.iv_arrow);
        deviceListView = findViewById(R.id.devset_my_list_view);
        modeMenuListView = findViewById(R.id.mode_menu_lv);

        // Inflated against the outer list for its layout params but not attached. The adapter
        // supplies it as the list's row instead.
        View contentView = LayoutInflater.from(this).inflate(R.layout.devset_alarm_mode_item, deviceListView, false);
        BaseActivity.translateViews((ViewGroup) contentView);

        alarmOpenCheckBox = contentView.findViewById(R.id.alarm_open);
        // Kept disabled until bindAlarmConfig has a real Enable value, and bindAlarmConfig enables
        // it only for a plain camera without sensor modes.
        alarmOpenCheckBox.setEnabled(false);
        alarmOpenLayout = contentView.findViewById(R.id.alarm_open_rl);

        alarmDetailLayout = contentView.findViewById(R.id.alarm_open_interface_gone);
        messageUploadLayout = contentView.findViewById(R.id.llMessageUploadInterface);
        notMessageItem = contentView.findViewById(R.id.not_message);

        messageUploadItem = contentView.findViewById(R.id.message_upload);
        alarmIntervalItem = contentView.findViewById(R.id.alarm_interval);
        alarmTypeItem = contentView.findViewById(R.id.alarm_type);
        alarmTimeItem = contentView.findViewById(R.id.alarm_time);

        alarmRingItem = contentView.findViewById(R.id.alarm_mess_ring);
        alarmDetectionDevItem = contentView.findViewById(R.id.alarm_detection_dev);
        intelligentVigilanceItem = contentView.findViewById(R.id.intelligent_vigilance_set);
        alarmSensitivityItem = contentView.findViewById(R.id.alarm_sensitivity);
        alarmSensitivitySpinner = alarmSensitivityItem.getSpinner();
        levelNames = new String[]{FunSDK.TS("level_high"), FunSDK.TS("level_middle"), FunSDK.TS("level_low")};
        // The three levels are offered with the values 6, 3 and 1, in that order. bindAlarmConfig
        // maps a device level back onto these three positions.
        setupSpinnerView(alarmSensitivitySpinner, levelNames, new int[]{6, 3, 1});
        // The dialogs are created once here and dismissed in onDestroy.
        intervalPicker = new AlarmIntervalDialog(this);
        typePicker = new AlarmTypePanel(this);
        timePicker = new TimePickerDialog(this);

        detectionDevListView = contentView.findViewById(R.id.detection_dev_ll);

        weChatAlarmSwitch = contentView.findViewById(R.id.weChat_alarm_switch);

        suspiciousSwitch = contentView.findViewById(R.id.suspicious_detection_switch);
        suspiciousSwitch.setOnCheckedChangeListener(this);
        suspiciousTimeItem = contentView.findViewById(R.id.suspicious_detection_time);

        suspiciousTimeSpinner = suspiciousTimeItem.getSpinner();
        suspiciousSensitivityItem = contentView.findViewById(R.id.suspicious_detection_sensitivity);

        suspiciousSensitivitySpinner = suspiciousSensitivityItem.getSpinner();
        // Must run after every field above is assigned, because it registers listeners on each of
        // them.
        bindListeners();

        // Sets the ring row's text from stored preferences and creates ringtoneSelector, which the
        // ring row click and the ringtone picker result both use.
        initRingtone();
        mainAdapter = new SingleViewAdapter(contentView);
        // Pull-to-refresh starts off. setupDeviceListView turns it on once sensor rows exist.
        deviceListView.setPullRefreshEnable(false);
        deviceListView.setPullLoadEnable(false);
        deviceListView.setXListViewListener(deviceListListener);
        deviceListView.setAdapter(mainAdapter);

    }

    /**
     * Registers this activity and a few inline listeners on the form. Most clicks end in
     * onStateChanged and switch changes in onItemChecked.
     */
    public final void bindListeners() {
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        alarmOpenCheckBox.setOnClickListener(this);
        notMessageItem.setOnCheckedChangeListener(this);
        messageUploadItem.setOnCheckedChangeListener(this);
        alarmIntervalItem.setOnClickListener(this);
        alarmTypeItem.setOnClickListener(this);
        alarmTimeItem.setOnClickListener(this);
        alarmRingItem.setOnClickListener(this);
        alarmDetectionDevItem.setOnClickListener(this);
        // A tap on the right-hand arrow replays the row click, so both open the add-detector
        // screen through onStateChanged.
        alarmDetectionDevItem.setOnRightClick(new ListSelectItem.OnRightClickListener() {
            @Override
            public void onRightClick(ListSelectItem item, View view) {
                alarmDetectionDevItem.performClick();
            }
        });
        intelligentVigilanceItem.setOnClickListener(this);
        typePicker.setSaveListener(this);
        intervalPicker.setListener(this);
        weChatAlarmSwitch.setOnCheckedChangeListener(this);
        alarmSensitivitySpinner.setOnItemSelectedListener(levelSelectedListener);
        alarmSensitivitySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only a finger-down sets the flag. Returning false leaves the touch to the
                // spinner, so it still opens its list.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    spinnerTouched = true;
                }
                return false;
            }
        });
        // Both suspicious-detection spinners report through onItemSelected with a fromUser flag,
        // which filters out programmatic selections.
        suspiciousTimeItem.setOnItemSelectedListener(this);

        suspiciousSensitivityItem.setOnItemSelectedListener(this);
    }

    /**
     * A pull on the outer list reloads sensors only in consumer mode. In any other mode it stops
     * the refresh indicator at once so it does not keep spinning.
     */
    public MyListView.XListViewListener deviceListListener = new MyListView.XListViewListener() {
        @Override
        public void onRefresh() {
            // In consumer mode the indicator is stopped later, by an error reply or by
            // updateDeviceTips.
            if (consumerMode)
                loadSensorDevices();
            else
                deviceListView.stopRefresh();
        }

        @Override
        public void onLoadMore() {
        }
    };

    /**
     * Saves a new motion sensitivity only after a real touch. setSelection calls in
     * bindAlarmConfig also fire onItemSelected, and the spinnerTouched test keeps them from
     * writing the config back.
     */
    public AdapterView.OnItemSelectedListener levelSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // A null alarmInfo means the config has not been bound yet, so nothing is sent.
            if (spinnerTouched && alarmInfo != null) {
                AlarmInfoBean alarmInfoBean = AppDataManager.getInstance().alarmInfoBean;
                // Copies the 7 by 6 TimeSection grid from the shared bean, so the saved config
                // carries the current schedule along with the new level.
                for (int j = 0; j < 7; j++) {
                    for (int k = 0; k < 6; k++) {
                        alarmInfo.EventHandler.TimeSection[j][k] = alarmInfoBean.EventHandler.TimeSection[j][k];
                    }
                }
                alarmInfo.Level = getValue2(alarmSensitivitySpinner);
                // The last argument is -1, so the 5129 reply skips its per-row status update and
                // only caches the level and shows the save toast.
                FunSDK.DevSetConfigByJson(obtainDeviceHandle(), getDeviceName(), "Detect.MotionDetect", configHandler.getSendData(appendDeviceIndex("Detect.MotionDetect"), alarmInfo), 0, 5000, -1);
                spinnerTouched = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Starts loading the list for whichever sensor mode is set, and does nothing when neither flag
     * is set. Consumer mode asks for the mode list first, because sensor rows only arrive with
     * GetModeConfig. Door-lock mode asks for GetAllDevList, which goes out on the door-lock user
     * id.
     */
    public final void loadSensorDevices() {
        if (consumerMode) {
            AppContext.showLoading();
            // The reply chain continues in OnFunSDKResult: GetAllModeList, then GetModeConfig,
            // then GetLinkState and InquiryStatus for each row.
            sendCommandDefault("GetAllModeList", "");
            arrowImageView.setVisibility(View.VISIBLE);
            detectionDevListView.setVisibility(View.VISIBLE);
            alarmDetectionDevItem.setVisibility(View.VISIBLE);
            titleLayout.bringToFront();
            IntentFilter filter = new IntentFilter();
            filter.addAction("SensorBroadcast");
            // loadSensorDevices runs again on refresh, on restart and after a sensor is added. The
            // null test keeps the receiver from being registered twice.
            if (sensorReceiver == null) {
                sensorReceiver = new SensorBroadcastReceiver();
                // From API 33 a runtime receiver is registered with an export flag. Older versions
                // use the two-argument call.
                if (Build.VERSION.SDK_INT >= 33) {
                    registerReceiver(sensorReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    registerReceiver(sensorReceiver, filter);
                }
            }
        } else if (doorLockMode) {
            AppContext.showLoading();
            sendCommandDefault("GetAllDevList", "");
            detectionDevListView.setVisibility(View.VISIBLE);
            alarmDetectionDevItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on each GetAllModeList reply. It makes the title and its arrow toggle the mode menu,
     * rebuilds the three menu entries from modeList and attaches a new adapter.
     */
    public final void setupModeList() {
        titleView.setOnClickListener(this);
        arrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.performClick();
            }
        });

        buildModeMenu();
        modeAdapter = new AlarmModeMenuAdapter(this, modeMenuList);

        modeMenuListView.setAdapter(modeAdapter);
        // Posted to the main thread's queue, so it runs after the current pass. The adapter gets
        // its list view and the menu starts collapsed.
        modeMenuListView.post(new Runnable() {
            @Override
            public void run() {
                modeAdapter.setListView(modeMenuListView);
                setModeMenuExpanded(false);
            }
        });
        modeAdapter.setListener(new AlarmModeMenuAdapter.OnMenuItemListener() {
            @Override
            public void onItemClick(View view, int i) {
                AppContext.showLoading();
                // Menu position 0, 1 or 2 becomes "001", "002" or "003". The ChangeMode reply
                // fetches GetModeConfig again, which refreshes the title and the sensor rows.
                sendCommandDefault("ChangeMode", "00" + String.valueOf(i + 1));
                setModeMenuExpanded(false);
            }

            @Override
            public void onTextEntered(String text, int pos) {
                AppContext.showLoading();
                // The name is cut by getWholeText with a limit of 31. The rename always targets
                // mode "003", and its reply writes the name into the third menu entry.
                newModeName = StringUtils.getWholeText(text, 31);
                sendDeviceCommand("ChangeModeName", "003", newModeName, 0);
            }
        });
    }

    /**
     * Rebuilds the three fixed entries. The first two use translated names, and the third takes
     * its name from modeList.get(2), so modeList must hold at least three entries.
     */
    public final void buildModeMenu() {
        modeMenuList.clear();
        AlarmModeMenuBean atHomeMode = new AlarmModeMenuBean(R.drawable.ic_at_home, FunSDK.TS("mode_at_home"), FunSDK.TS("mode_default_tips1"));
        AlarmModeMenuBean goOutMode = new AlarmModeMenuBean(R.drawable.ic_housekeeping, FunSDK.TS("mode_watch_home"), FunSDK.TS("mode_default_tips1"));
        // When the device still reports the built-in default name held in this literal, the
        // translated mode_customize text is shown. Otherwise the name set on the device is used.
        String customModeName = modeList.get(2).DefineName.equals("自定义") ? FunSDK.TS("mode_customize") : modeList.get(2).DefineName;
        AlarmModeMenuBean customMode = new AlarmModeMenuBean(R.drawable.ic_customize, customModeName, FunSDK.TS("mode_default_tips2"));

        modeMenuList.add(atHomeMode);
        modeMenuList.add(goOutMode);
        modeMenuList.add(customMode);
    }

    /**
     * Builds the sensor adapter from devList. An empty or null list leaves the nested view
     * untouched, but after GetModeConfig the list always holds at least the motion row.
     */
    public final void setupDeviceListView() {
        if (devList == null || devList.isEmpty()) {
            return;
        }
        if (deviceListView != null)
            deviceListView.setPullRefreshEnable(true);

        // Moves every row of DevType 6881280 to the front, skipping index 0. Moving row i to 0
        // shifts only rows 0 to i-1, so row i+1 keeps its index and the loop misses none. For
        // example, types [0, X, 6881280] become [6881280, 0, X].
        for (int i = 0; i < devList.size(); i++) {
            if (i == 0) {
                continue;
            }
            if (devList.get(i).DevType == 6881280) {
                GetAllDevListBean remove = devList.get(i);
                devList.remove(i);
                devList.add(0, remove);
            }
        }
        deviceAdapter = new DeviceListAdapter(this, devList);
        deviceAdapter.setListener(new DeviceListAdapter.OnDeviceActionListener() {
            @Override
            public void onItemClick(View view, int position) {
                // While the mode menu is open, a tap on a row only closes the menu.
                if (modeAdapter != null && !modeAdapter.hidden) {
                    setModeMenuExpanded(false);
                    return;
                }
                // The motion row ignores taps. Rows of DevType 6881280 show the tips dialog. Any
                // other sensor clears its unread count and opens its message screen with its DevID
                // as subSn.
                if (devList.get(position).DevType == 0) {
                    return;
                } else if (devList.get(position).DevType == 6881280) {
                    showSmartTipsDialog();
                } else {
                    AppContext.hideLoading();
                    devList.get(position).msgCount = 0;
                    Intent intent = new Intent(DevDyncAlarmActivity.this, AlarmDetectionMsg.class);
                    intent.putExtra("subSn", devList.get(position).DevID);
                    // The stored unread count for this sensor is set to zero, and updateDeviceTips
                    // reads the same key back into msgCount.
                    SharedPrefs.getInstance(DevDyncAlarmActivity.this).put("sensor_push" + getDeviceName() + devList.get(position).DevID, 0);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // The motion row cannot be renamed. Other rows open the rename dialog, and the
                // reply writes the new name into the same position.
                if (devList.get(position).DevType == 0)
                    return;
                showRenameDialog(position);
            }

            @Override
            public void onDeleteClick(View view, int position) {
                AppContext.showLoading();
                // The position travels with the command, and the DeleteDev reply removes the row
                // at ex.seq.
                sendCommandSimple("DeleteDev", devList.get(position).DevID, position);
            }

            @Override
            public void onRightIconClick(View view, int position) {
                // Positions beyond the current list size are ignored. The motion row toggles the
                // camera's own motion alarm through setAlarmEnable, and any other row flips its
                // status in the current scene.
                if (position < devList.size()) {
                    if (devList.get(position).DevType == 0) {
                        setAlarmEnable(obtainDeviceHandle(), position, !devList.get(position).Status);
                    } else {
                        changeDevStatus(position);
                    }
                }
            }
        });

        detectionDevListView.setAdapter(deviceAdapter);
        // The nested list is sized after its adapter is set. The outer row is then notified and
        // laid out again so the new height shows.
        adjustListViewHeight(detectionDevListView);
        mainAdapter.notifyDataSetChanged();
        deviceListView.requestLayout();
        deviceListView.invalidate();
    }


    /**
     * Asks the device to flip one sensor's status in the current scene. The local Status flag
     * changes only when the ChangeDevStatus reply succeeds.
     */
    public final void changeDevStatus(int position) {
        AppContext.showLoading();
        final OPConsumerProCmdBean2 cmd = new OPConsumerProCmdBean2();
        cmd.Cmd = "ChangeDevStatus";
        cmd.Arg1 = devList.get(position).DevID;
        // Arg2 is an inner class of the command bean, so it is created through the command
        // instance.
        cmd.Arg2 = cmd.new Arg2();
        cmd.Arg2.sceneId = currentModeId;
        // Sends 0 for a sensor that is on now and 1 for one that is off. For example, Status true
        // sends 0.
        cmd.Arg2.status = devList.get(position).Status ? 0 : 1;


        if (consumerMode) {
            String data = HandleConfigData.getSendData("OPConsumerProCmd", "0x01", cmd);
            // The position goes in the last argument and returns as ex.seq, so the reply flips the
            // right row.
            FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(), 2046, "ChangeDevStatus", 0, 5000, data.getBytes(), -1, position);
        } else if (doorLockMode) {
            // Door-lock mode has no status command and throws here, so callers must reach this
            // method only in consumer mode.
            throw new RuntimeException("门锁无修改状态命令");
        }
    }


    /**
     * Attaches a new door-lock adapter that uses deviceItemListener. refreshAdapters then resizes
     * the nested list and refreshes the outer row.
     */
    private void setupDoorLockListView() {
        doorLockAdapter = new DoorLockListAdapter(doorLockList);
        doorLockAdapter.setListener(deviceItemListener);
        detectionDevListView.setAdapter(doorLockAdapter);
        refreshAdapters();

    }

    /**
     * Row actions for the door-lock list. The DevType 0 row is the camera's motion detection, and
     * the other rows are locks addressed by DoorLockID.
     */
    public DeviceListAdapter.OnDeviceActionListener deviceItemListener = new DeviceListAdapter.OnDeviceActionListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (doorLockList == null) {
                return;
            }
            DoorLockBean doorLockBean = doorLockList.get(position);
            // Only real locks open the lock message screen. Taps on the motion row are ignored.
            if (doorLockBean.DevType != 0) {
                DoorLockMsgPreActivity.start(DevDyncAlarmActivity.this, getDeviceName(), doorLockBean.DoorLockID, AppDataManager.getInstance().serverPort, false);
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {
            if (doorLockList == null)
                return;
            DoorLockBean doorLockBean = doorLockList.get(position);
            if (doorLockBean.DevType == 0)
                return;

            // The dialog opens with the current name. On confirm, ChangeDevName is sent with the
            // row position, and funSdkCallback writes newDevName into that row.
            final ModifyDevNameDialog nameDialog = new ModifyDevNameDialog(DevDyncAlarmActivity.this, doorLockList.get(position).DoorLockName);
            nameDialog.setListener(new ModifyDevNameDialog.OnNameConfirmListener() {
                @Override
                public void onConfirm(String name) {
                    AppContext.showLoading();
                    // Appending an empty string makes the value a String even when name is null,
                    // and getWholeText then cuts it with a limit of 31.
                    newDevName = StringUtils.getWholeText(name + "", 31);
                    sendDeviceCommand("ChangeDevName", doorLockList.get(position).DoorLockID, newDevName, position);
                    nameDialog.dismiss();
                }
            });
            nameDialog.show();

        }

        @Override
        public void onDeleteClick(View view, int position) {
            AppContext.showLoading();
            sendCommandSimple("DeleteDev", doorLockList.get(position).DoorLockID, position);
        }

        @Override
        public void onRightIconClick(View view, int position) {
            // For a real lock, the local Enable flag is flipped first and sent with the lock's own
            // EventHandler, and the reply only refreshes the list. The motion row instead toggles
            // the camera alarm through setAlarmEnable.
            if (doorLockList.get(position).DevType != 0) {
                AppContext.showLoading();
                OPDoorLockProCmd cmd = new OPDoorLockProCmd();
                cmd.Cmd = "SetConsSensorAlarm";
                cmd.Arg1 = doorLockList.get(position).DoorLockID;
                doorLockList.get(position).Enable = !doorLockList.get(position).Enable;
                AlarmInfoBean alarmInfoBean = new AlarmInfoBean();
                alarmInfoBean.Enable = doorLockList.get(position).Enable;
                alarmInfoBean.EventHandler = doorLockList.get(position).EventHandler;
                cmd.ConsSensorAlarm = alarmInfoBean;
                String data = HandleConfigData.getSendData("OPDoorLockProCmd", "0x08", cmd);
                // Sent on funSdkUserId so the reply reaches funSdkCallback. The row position rides
                // as the last argument.
                FunSDK.DevCmdGeneral(funSdkUserId, getDeviceName(), 2046, "SetConsSensorAlarm", -1, 5000, data.getBytes(), -1, position);

            } else {
                setAlarmEnable(obtainDeviceHandle(), position, !doorLockList.get(position).Enable);
            }
        }
    };

    /**
     * Method reference handed to FunSDK.GetId, so door-lock command replies go to funSdkCallback
     * rather than OnFunSDKResult.
     */
    public IFunSDKResult doorLockResult = this::funSdkCallback;

    /**
     * Handles door-lock command replies. It always hides the loading overlay and acts only on
     * 5131. A negative arg1 stops any running refresh and shows the error. Otherwise ex.str names
     * the command and ex.seq holds the row position that was sent.
     */
    private int funSdkCallback(Message msg, MsgContent ex) {
        AppContext.hideLoading();
        LogUtil.d("sensor", "门锁，msg.what = " + msg.what + ";ex.str = " + ex.str + ";msg.arg1 = " + msg.arg1 + ";ex.pdata = " + (ex.pData == null ? "null" : ByteUtils.bytesToString(ex.pData)));
        if (msg.what == 5131) {
            if (msg.arg1 < 0) {
                if (deviceListView != null && deviceListView.isRefreshing()) {
                    deviceListView.stopRefresh();
                }
                ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, ex.str, false, this);
                return 0;
            }
            switch (ex.str) {
                case "GetAllDevList":
                    if (configHandler.getDataObj(ByteUtils.bytesToString(ex.pData), DoorLockBean.class)) {
                        List<DoorLockBean> temp = (List<DoorLockBean>) configHandler.getObj();
                        // When the first entry has an empty DoorLockID, a DoorlockUpdate with true
                        // is posted for this device and that entry is dropped before the rows are
                        // built.
                        if (TextUtils.isEmpty(temp.get(0).DoorLockID)) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new DoorlockUpdate(getDeviceName(), true));
                            temp.remove(0);
                        }
                        doorLockList.clear();
                        // The motion row is rebuilt on each load. LockStatus is 1 and Enable is
                        // true only when alarmInfo exists with both MessageEnable and Enable set.
                        DoorLockBean motionDetect = new DoorLockBean();
                        motionDetect.DoorLockName = FunSDK.TS("Video_Motion");
                        motionDetect.DevType = 0;
                        motionDetect.LockStatus = alarmInfo == null || !alarmInfo.EventHandler.MessageEnable || !alarmInfo.Enable ? 0 : 1;
                        motionDetect.Enable = alarmInfo != null && alarmInfo.EventHandler.MessageEnable && alarmInfo.Enable;
                        doorLockList.add(0, motionDetect);

                        // Locks are inserted from index 1, so the motion row stays first. For
                        // example, two locks from the device end up at positions 1 and 2.
                        doorLockList.addAll(1, temp);
                        setupDoorLockListView();
                        // Two or more rows means at least one lock is listed, and a DoorlockUpdate
                        // with false is posted.
                        if (doorLockList.size() >= 2) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new DoorlockUpdate(getDeviceName(), false));
                        }
                    } else {
                        // When parsing fails, only the motion row is shown and a DoorlockUpdate
                        // with true is posted.
                        doorLockList.clear();
                        DoorLockBean motionDetect = new DoorLockBean();
                        motionDetect.DoorLockName = FunSDK.TS("Video_Motion");
                        motionDetect.DevType = 0;
                        motionDetect.LockStatus = alarmInfo == null || !alarmInfo.EventHandler.MessageEnable || !alarmInfo.Enable ? 0 : 1;
                        motionDetect.Enable = alarmInfo != null && alarmInfo.EventHandler.MessageEnable && alarmInfo.Enable;
                        doorLockList.add(0, motionDetect);
                        setupDoorLockListView();
                        org.greenrobot.eventbus.EventBus.getDefault().post(new DoorlockUpdate(getDeviceName(), true));
                    }
                    break;
                case "DeleteDev":
                    // ex.seq is the position passed to sendCommandSimple, so the row removed is
                    // the one whose delete was tapped.
                    doorLockList.remove(ex.seq);
                    refreshAdapters();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new DoorlockUpdate(getDeviceName(), true));
                    break;
                case "ChangeDevName":
                    doorLockList.get(ex.seq).DoorLockName = newDevName;
                    refreshAdapters();
                    break;
                case "SetConsSensorAlarm":
                    refreshAdapters();
                    break;
            }
        }
        return 0;
    }

    /**
     * On each "SensorBroadcast" intent it queries link states again, which refreshes every
     * sensor's tips and unread count.
     */
    public class SensorBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            queryLinkStates();
        }
    }

    /**
     * Built once on first use and reused. Its OK button only dismisses it.
     */
    public final void showSmartTipsDialog() {
        if (smartTipsDialog == null) {
            smartTipsDialog = new Dialog(this, R.style.SimpleDialog);
            View v = LayoutInflater.from(this).inflate(R.layout.smart_tips_dlg, null);
            smartTipsDialog.setContentView(v);
            BaseActivity.translateViews(findLayoutRootIn(v));

            TextView okBtn = v.findViewById(R.id.ok_btn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    smartTipsDialog.dismiss();
                }
            });


        }
        smartTipsDialog.show();

    }

    /**
     * Shows the loading dialog and asks the SDK to start WeChat alarm listening for this device.
     * The WeChat branches of OnFunSDKResult handle the reply.
     */
    public final void openWeChatAlarm() {
        LoadingDialog.getInstance(this).show();
        FunSDK.SysOpenWXAlarmListen(obtainDeviceHandle(), getDeviceName(), 0);
    }

    /**
     * Sends GetLinkState for every row whose DevType is not 6881280, with the row index as the
     * position. Each reply marks that row linked or not, and linked rows go on to InquiryStatus.
     */
    public void queryLinkStates() {
        if (devList == null) return;
        for (int i = 0; i < devList.size(); i++) {
            GetAllDevListBean bean = devList.get(i);
            if (bean.DevType != 6881280) {
                AppContext.showLoading();
                sendDeviceCommand("GetLinkState", getDeviceName(), bean.DevID, i);
            }
        }
    }

    /**
     * Copies the main switch into the shared motion config and saves it. debugMode is set by the
     * SystemFunction reply only in consumer mode with SupportConsSensorAlarmLink, and sensorAlarm
     * comes from the Consumer.SensorAlarm reply. When both are present, each sensor also gets
     * Enable and the two message flags.
     */
    public final void saveAlarmEnable() {
        AlarmInfoBean alarmInfoBean = AppDataManager.getInstance().alarmInfoBean;
        alarmInfo = alarmInfoBean;
        if (alarmInfoBean != null) {
            alarmInfoBean.Enable = alarmOpenCheckBox.isChecked();
            Log.d("alarm--------", " mAlarmInfo.Enable :" + alarmInfo.Enable + "    mCbOpen.isChecked()  " + alarmOpenCheckBox.isChecked());
            FunSDK.DevSetConfigByJson(obtainDeviceHandle(), getDeviceName(), "Detect.MotionDetect", configHandler.getSendData(appendDeviceIndex("Detect.MotionDetect"), alarmInfo), 0, 5000, -1);
            // Apply the switch to every linked sensor as well
            if (AppDataManager.getInstance().debugMode && AppDataManager.getInstance().sensorAlarm != null && AppDataManager.getInstance().sensorAlarm.SensorDevCfgList != null) {
                // One SetConsSensorAlarm command is sent per sensor, each carrying that sensor's
                // own ConsSensorAlarm after the three values are copied in.
                for (int i = 0; i < AppDataManager.getInstance().sensorAlarm.SensorDevCfgList.size(); i++) {
                    SensorDevCfgList sensorDev = AppDataManager.getInstance().sensorAlarm.SensorDevCfgList.get(i);
                    AlarmInfoBean sensorAlarmInfo = sensorDev.ConsSensorAlarm;
                    sensorAlarmInfo.Enable = alarmInfo.Enable;
                    EventHandler handler = sensorAlarmInfo.EventHandler;
                    handler.MessageEnable = alarmInfo.EventHandler.MessageEnable;
                    handler.MsgtoNetEnable = alarmInfo.EventHandler.MsgtoNetEnable;
                    OPConsumerProCmdBean cmd = new OPConsumerProCmdBean();
                    cmd.Cmd = "SetConsSensorAlarm";
                    cmd.Arg1 = sensorDev.DevID;
                    cmd.ConsSensorAlarm = sensorDev.ConsSensorAlarm;
                    String data = HandleConfigData.getSendData("OPConsumerProCmd", "0x08", cmd);
                    // OnFunSDKResult has no SetConsSensorAlarm branch, so these replies only hide
                    // the loading overlay or show an error.
                    FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(), 2046, "SetConsSensorAlarm", -1, 5000, data.getBytes(), -1, 0);
                }
            }
        }
        mainAdapter.notifyDataSetChanged();
    }

    /**
     * Flag 1 is the system default, 2 buzz, 3 alarm and 4 a picked ringtone whose title was
     * stored. Any other value, including the missing-key default 0, resets the stored ring to the
     * system default with flag 1 and a null URI.
     */
    public void initRingtone() {
        int mSelectFlag = SharedPrefs.getInstance(this).get("ring_selcet_flag", 0);
        if (mSelectFlag == 1) {
            alarmRingItem.setRightText(FunSDK.TS("ring_sys_default"));
        } else if (mSelectFlag == 2) {
            alarmRingItem.setRightText(FunSDK.TS("ring_buzz"));
        } else if (mSelectFlag == 3) {
            alarmRingItem.setRightText(FunSDK.TS("ring_alarm"));
        } else if (mSelectFlag == 4) {
            String ringtoneTitle = SharedPrefs.getInstance(this).get("ring_title", "");
            alarmRingItem.setRightText(ringtoneTitle);
        } else {
            alarmRingItem.setRightText(FunSDK.TS("ring_sys_default"));
            SharedPrefs.getInstance(this).put("RingTongUri", null);
            SharedPrefs.getInstance(this).put("ring_selcet_flag", 1);
            SharedPrefs.getInstance(this).put("ring_title", FunSDK.TS("ring_sys_default"));
        }
        ringtoneSelector = new AlarmBellDialog(this);
    }

    /**
     * Notifies whichever sensor or lock adapter exists and resizes the nested list to its new row
     * count. It then notifies the outer row that holds the form.
     */
    public final void refreshAdapters() {
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
            adjustListViewHeight(detectionDevListView);
        }
        if (doorLockAdapter != null) {
            doorLockAdapter.notifyDataSetChanged();
            adjustListViewHeight(detectionDevListView);
        }
        mainAdapter.notifyDataSetChanged();
    }



    /**
     * Passes mode -1 for a plain camera, 0 for consumer sensors and 1 for door locks. Door lock
     * wins if both flags are set. The first_time_open_preset preference chooses the intro page
     * over the preset page.
     */
    public void openPresetPage() {
        int mode = -1;
        if (consumerMode)
            mode = 0;
        if (doorLockMode)
            mode = 1;

        if (SharedPrefs.getInstance(this).get("first_time_open_preset", true)) {
            PresetPreActivity.start(DevDyncAlarmActivity.this, mode);
        } else {

            PresetActivity.start(DevDyncAlarmActivity.this, mode);

        }
    }

    /**
     * Shows the switch, then asks for the current WeChat alarm state. The 5066 reply sets the
     * switch.
     */
    public final void showWeChatAlarmSwitch() {
        weChatAlarmSwitch.setVisibility(View.VISIBLE);
        FunSDK.SysWXAlarmStateCheck(obtainDeviceHandle(), getDeviceName(), 0);
    }

    /**
     * Handles the four switches in the form. The fromUser test drops changes made by setChecked in
     * bindAlarmConfig, so binding never writes the config back.
     */
    @Override
    public void onItemChecked(ViewGroup radioGroup, View checkedItem, boolean isChecked, boolean fromUser) {
        if (!fromUser)
            return;
        if (radioGroup != null) {
            switch (radioGroup.getId()) {
                case R.id.suspicious_detection_switch:
                    // Updates suspicious detection in the in-memory NetWork.PMS, shows or hides
                    // its time and sensitivity rows, and saves the whole object.
                    if (networkPms != null && networkPms.getSuspiciousDetection() != null) {
                        networkPms.getSuspiciousDetection().setEnable(isChecked);
                        if (isChecked) {
                            suspiciousTimeItem.setVisibility(View.VISIBLE);
                            suspiciousSensitivityItem.setVisibility(View.VISIBLE);
                        } else {
                            suspiciousTimeItem.setVisibility(View.GONE);
                            suspiciousSensitivityItem.setVisibility(View.GONE);
                        }
                        saveNetworkPms();
                    }
                    break;
                case R.id.message_upload:
                    if (isChecked) {
                        messageUploadLayout.setVisibility(View.VISIBLE);
                    } else {
                        messageUploadLayout.setVisibility(View.GONE);
                    }
                    // alarmInfo is reloaded from the shared bean before the edit, so the save
                    // sends the latest motion config.
                    alarmInfo = AppDataManager.getInstance().alarmInfoBean;
                    if (alarmInfo != null) {
                        alarmInfo.EventHandler.MessageEnable = isChecked;
                        Log.d("alarm--------", "MessageEnable :" + alarmInfo.EventHandler.MessageEnable+ "    mMessageUpload.isChecked()  " +messageUploadItem.isItemChecked());
                        FunSDK.DevSetConfigByJson(obtainDeviceHandle(), getDeviceName(), "Detect.MotionDetect", configHandler.getSendData(appendDeviceIndex("Detect.MotionDetect"), alarmInfo), 0, 5000, -1);
                    }

                    break;
                case R.id.not_message:
                    // A checked no-message switch unlinks push and stores false under device_push_
                    // for this device. Unchecking links push again and stores true.
                    // bindAlarmConfig reads the same key the next time the screen opens.
                    if (isChecked) {
                        MpsClient.UnlinkDev(obtainDeviceHandle(), getDeviceName(), 0);
                        SharedPrefs.getInstance(this).put("device_push_" + getDeviceName(), !isChecked);
                        Log.d("alarm--------", "UnlinkDev   isChecked()  :"+isChecked);
                    } else {

                        // Push is linked with the device name decoded from the cached device's
                        // st_1_Devname bytes.
                        MpsClient.LinkDevEx(obtainDeviceHandle(), getDeviceName(), "", "", ByteUtils.bytesToString(AppDataManager.getInstance().findDevice(getDeviceName()).st_1_Devname), "", 0);
                        SharedPrefs.getInstance(this).put("device_push_" + getDeviceName(), !isChecked);
                        Log.d("alarm--------", "LinkDev    isChecked()  :"+isChecked);
                    }
                    // MsgtoNetEnable follows the switch and is saved. A success toast shows at
                    // once, whether or not the save has answered.
                    alarmInfo = AppDataManager.getInstance().alarmInfoBean;
                    if (alarmInfo != null) {
                        alarmInfo.EventHandler.MsgtoNetEnable = isChecked;
                        FunSDK.DevSetConfigByJson(obtainDeviceHandle(), getDeviceName(), "Detect.MotionDetect", configHandler.getSendData(appendDeviceIndex("Detect.MotionDetect"), alarmInfo), 0, 5000, -1);
                    }
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    break;
                case R.id.weChat_alarm_switch:
                    if (isChecked) {
                        // Once the user has chosen not to be reminded, listening starts without
                        // the guide dialog.
                        if (SharedPrefs.getInstance(this).get("wechat_alarm_not_reminded_tip", false)) {
                            openWeChatAlarm();
                            return;
                        }
                        // The guide dialog is created once. Both confirm and cancel start
                        // listening, and cancel also stores the not-reminded flag.
                        if (alarmGuideDialog == null) {
                            alarmGuideDialog = new AlarmGuideDialog();
                            alarmGuideDialog.setListener(new AlarmGuideDialog.AlarmGuideListener() {
                                @Override
                                public void onConfirm() {
                                    openWeChatAlarm();
                                }

                                @Override
                                public void onCancel() {
                                    openWeChatAlarm();
                                    SharedPrefs.getInstance(DevDyncAlarmActivity.this).put("wechat_alarm_not_reminded_tip", true);
                                }
                            });
                        }
                        // isAdded keeps the same dialog fragment from being shown twice.
                        if (!alarmGuideDialog.isAdded()) {
                            if (!SharedPrefs.getInstance(this).get("wechat_alarm_not_reminded_tip", false))
                                alarmGuideDialog.show(getFragmentManager(), "guideDialog");
                        }
                    } else {
                        // Turning the switch off asks the SDK to stop WeChat alarm listening. The
                        // result comes back in a WeChat branch of OnFunSDKResult.
                        LoadingDialog.getInstance(this).show();
                        FunSDK.SysCloseWXAlarmListen(obtainDeviceHandle(), getDeviceName(), 0);
                    }
                    break;
            }
        }
    }

    /**
     * The interval dialog reports its display text, and this only shows it on the interval row.
     */
    @Override
    public void onSaved(String text) {
        alarmIntervalItem.setRightText(text);
    }

    /**
     * Shows the alarm type text. In door-lock mode it also pushes the new record and snapshot
     * settings to every lock that has an EventHandler.
     */
    @Override
    public void onSaved2(String text) {
        alarmTypeItem.setRightText(text);
        AlarmInfoBean alarmInfoBean = AppDataManager.getInstance().alarmInfoBean;
        // Door locks follow the record and snapshot settings of the motion alarm
        if (doorLockMode && alarmInfoBean != null) {
            for (int i = 0; i < doorLockList.size(); i++) {
                DoorLockBean doorLockBean = doorLockList.get(i);
                EventHandler handler = doorLockBean.EventHandler;
                if (handler != null) {
                    handler.RecordMask = alarmInfoBean.EventHandler.RecordMask;
                    handler.RecordEnable = alarmInfoBean.EventHandler.RecordEnable;
                    handler.SnapShotMask = alarmInfoBean.EventHandler.SnapShotMask;
                    handler.SnapEnable = alarmInfoBean.EventHandler.SnapEnable;
                    OPDoorLockProCmd cmd = new OPDoorLockProCmd();
                    cmd.Cmd = "SetConsSensorAlarm";
                    cmd.Arg1 = doorLockBean.DoorLockID;
                    AlarmInfoBean lockAlarmInfo = new AlarmInfoBean();
                    lockAlarmInfo.Enable = doorLockBean.Enable;
                    lockAlarmInfo.EventHandler = doorLockBean.EventHandler;
                    cmd.ConsSensorAlarm = lockAlarmInfo;
                    String data = HandleConfigData.getSendData("OPDoorLockProCmd", "0x08", cmd);
                    // Each lock's command carries its list index as the position. The
                    // SetConsSensorAlarm reply in funSdkCallback only refreshes the list.
                    FunSDK.DevCmdGeneral(funSdkUserId, getDeviceName(), 2046, "SetConsSensorAlarm", -1, 5000, data.getBytes(), -1, i);
                }
            }
        }
    }

    /**
     * Any selection reported here reloads everything through requestConfig, which starts the whole
     * reply chain again.
     */
    @Override
    public void onItemSelected2(int position) {
        requestConfig();
    }

    /**
     * Click dispatcher for the form rows, keyed on view id. While the mode menu is open, any click
     * only closes it and is dropped.
     */
    @Override
    public void onStateChanged(int viewId) {
        if (modeAdapter != null && !modeAdapter.hidden) {
            setModeMenuExpanded(false);
            return;
        }
        switch (viewId) {
            case R.id.alarm_detection_dev: {
                // The door-lock list always has the motion row, so two or more rows means a lock
                // already exists. For example, motion plus one lock makes 2, and the limit toast
                // shows.
                if (doorLockAdapter != null && doorLockAdapter.getCount() >= 2) {
                    Toast.makeText(this, FunSDK.TS("Only_Add_One_DoorLock"), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(this, AddAlarmDetectionActivity.class);
                intent.putExtra("type", doorLockMode ? 1 : 0);
                // Type 1 adds a door lock and 0 a sensor. onActivityResult handles request code
                // 255.
                startActivityForResult(intent, 255);
                break;
            }
            case R.id.alarm_interval:
                // The changed flag is cleared before the dialog opens.
                intervalPicker.changed = false;
                intervalPicker.show2();
                break;
            case R.id.alarm_mess_ring:
                ringtoneSelector.show();
                break;
            case R.id.alarm_open:
                // The checkbox has already toggled by the time the click arrives, so the detail
                // section follows its new state before it is saved.
                if (alarmOpenCheckBox.isChecked()) {
                    alarmDetailLayout.setVisibility(View.VISIBLE);
                } else {
                    alarmDetailLayout.setVisibility(View.GONE);
                }
                saveAlarmEnable();
                break;
            case R.id.alarm_time:
                // The time dialog is opened with editMode set to false.
                timePicker.editMode = false;
                timePicker.show();
                break;
            case R.id.alarm_type:
                typePicker.show3();
                break;
            case R.id.config_preset:
                openPresetPage();
                break;
            case R.id.intelligent_vigilance_set:
                startActivity(new Intent(this, IntelligentVigilanceActivity.class));
                break;
            case R.id.title:
                // The title gets this click listener only in setupModeList, after modeAdapter is
                // created, so modeAdapter is set here.
                if (modeAdapter.hidden) {
                    setModeMenuExpanded(true);
                    break;
                }
                setModeMenuExpanded(false);
                break;
        }
    }

    /**
     * Reply handler for the main SDK handle. ex.str names the config or command, and ex.seq
     * returns the last argument of the request. Every branch that does not return early ends by
     * notifying the outer row, because the whole form lives in that one row.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Handles the user-info reply requested when the login type is 1.
        if (msg.what == 5049) {
            if (msg.arg1 < 0) {
                AppContext.hideLoading();
                ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, ex.str, true, this);
            } else {
                // The data field of the JSON in ex.str is parsed into UserInfoEntity. A missing
                // entity or a missing authorizes entity shows an error toast and closes the
                // screen.
                Object obj = JSON.parseObject(JSON.parseObject(ex.str).getString("data"), UserInfoEntity.class);
                if (obj == null) {
                    Toast.makeText(this, FunSDK.TS("request_data_error"), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    UserInfoEntity bean = (UserInfoEntity) obj;
                    AuthorizesEntity authorizesEntity = bean.getAuthorizesEntity();
                    if (bean.getAuthorizesEntity() == null) {
                        Toast.makeText(this, FunSDK.TS("request_data_error"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        //判断是否绑定了公众号
                        if (authorizesEntity.isWxBind()) {
                            // Only accounts whose authorizes entity reports a WeChat binding go on
                            // to the SystemInfo request and the WeChat ability check.
                            FunSDK.DevGetConfigByJson(obtainDeviceHandle(), getDeviceName(), "SystemInfo", 8192, -1, 5000, 0);
                        }
                    }
                }
            }
        }else {
            switch (msg.what) {
                case 6000:
                    if (msg.arg1 == -221202) {
                        // On this error code the Google push service is turned off for the app.
                        AlarmPushService.disableGooglePush(this);
                    }
                    break;
                case 5131: {
                    AppContext.hideLoading();
                    if (msg.arg1 < 0) {
                        if (deviceListView != null && deviceListView.isRefreshing())
                            deviceListView.stopRefresh();
                        // NetWork.PMS errors pass true as the fourth argument of
                        // showErrorWithCallback and other commands pass false. The handler returns
                        // before the outer row is notified.
                        if ("NetWork.PMS".equals(ex.str))
                            ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, ex.str, true, this);
                        else
                            ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, ex.str, false, this);
                        return 0;
                    }

                    if ("NetWork.PMS".equals(ex.str)) {
                        if (ex.pData != null) {
                            if (configHandler.getDataObj(ByteUtils.bytesToString(ex.pData), NetworkPmsBean.class)) {
                                networkPms = (NetworkPmsBean) configHandler.getObj();
                                // bindAlarmConfig needs both the alarm bean and networkPms. The
                                // PMS request goes out only after the motion config is parsed, so
                                // the bean is set by the time this runs.
                                bindAlarmConfig();
                            }
                        } else {
                            Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
                        }

                    } else if ("GetAllDevList".equals(ex.str)) {
                        if (ex.pData != null && configHandler.getDataObj(ByteUtils.bytesToString(ex.pData), GetAllDevListBean.class)) {
                            // Replaces devList without rebuilding views. In consumer mode the rows
                            // are built from GetModeConfig.
                            devList = (List<GetAllDevListBean>) configHandler.getObj();
                        }
                    } else if ("DeleteDev".equals(ex.str)) {
                        // The sensor's stored unread count is cleared before its row is removed at
                        // ex.seq.
                        SharedPrefs.getInstance(this).put("sensor_push" + getDeviceName() + devList.get(ex.seq).DevID, 0);
                        devList.remove(ex.seq);
                        refreshAdapters();
                    } else if ("ChangeDevName".equals(ex.str)) {

                        Log.d("sensor", "change name success  pos = " + ex.seq);
                        devList.get(ex.seq).DevName = newDevName;
                        refreshAdapters();
                    } else if ("ChangeDevStatus".equals(ex.str)) {
                        AppContext.hideLoading();

                        Log.d("sensor", "status change success");
                        // The flag flips only on success, matching the 0 or 1 that changeDevStatus
                        // sent.
                        devList.get(ex.seq).Status = !devList.get(ex.seq).Status;
                        refreshAdapters();
                    } else if ("GetAllModeList".equals(ex.str)) {
                        if (configHandler.getDataObj(ByteUtils.bytesToString(ex.pData), GetAllModeListBean.class)) {
                            // The new mode list rebuilds the menu, and GetModeConfig is then asked
                            // for the current mode and its sensors.
                            modeList = (List<GetAllModeListBean>) configHandler.getObj();
                            setupModeList();
                            AppContext.showLoading();
                            sendCommandDefault("GetModeConfig", "");
                        }
                    } else if ("GetModeConfig".equals(ex.str)) {
                        if (configHandler.getDataObj(ByteUtils.bytesToString(ex.pData), GetModeConfigBean.class)) {
                            GetModeConfigBean getModeConfigBean = (GetModeConfigBean) configHandler.getObj();
                            currentModeId = getModeConfigBean.CurMode;
                            // CurMode "001" maps to entry 0, "002" to 1 and "003" to 2.
                            titleView.setText(modeMenuList.get(Integer.valueOf(currentModeId) - 1).title);
                            if (getModeConfigBean.SensorDevCfgList != null)
                                devList = getModeConfigBean.SensorDevCfgList;
                            else
                                devList.clear();
                            // The motion row is rebuilt here with DevType 0. Its Status is true
                            // only when alarmInfo exists with both MessageEnable and Enable set.
                            GetAllDevListBean bean = new GetAllDevListBean();
                            bean.DevName = FunSDK.TS("Video_Motion");
                            bean.DevType = 0;
                            bean.Status = alarmInfo == null || !alarmInfo.EventHandler.MessageEnable || !alarmInfo.Enable ? false : true;
                            devList.add(0, bean);
                            setupDeviceListView();
                            // Each row then gets a link-state query, with its index, so the tips
                            // fill in row by row.
                            queryLinkStates();
                        }
                    } else if ("ChangeModeName".equals(ex.str)) {
                        // ChangeModeName is sent only for mode "003", so the third menu entry and
                        // the title take the new name.
                        modeMenuList.get(2).title = newModeName;
                        titleView.setText(newModeName);
                        modeAdapter.notifyDataSetChanged();
                    } else if ("ChangeMode".equals(ex.str)) {
                        AppContext.showLoading();
                        sendCommandDefault("GetModeConfig", "");
                    } else if ("GetLinkState".equals(ex.str)) {
                        JSONObject json = JSON.parseObject(ByteUtils.bytesToString(ex.pData));
                        // A linked sensor is asked for InquiryStatus with the same seq, and
                        // updateDeviceTips stores the parsed result on that row. A sensor that is
                        // not linked is only marked as unlinked.
                        if (json.getJSONObject("GetLinkState").getIntValue("LinkState") == 1) {
                            sendDeviceCommand("InquiryStatus", json.getJSONObject("GetLinkState").getString("DevID"), "", ex.seq);
                            deviceAdapter.setDeviceLinked(true, ex.seq);
                        } else {
                            deviceAdapter.setDeviceLinked(false, ex.seq);
                        }
                    } else if ("InquiryStatus".equals(ex.str)) {
                        updateDeviceTips(ByteUtils.bytesToString(ex.pData), ex.seq);
                    }
                    break;
                }
                case 5129:
                    // Handles replies to config saves. An error returns before the outer row is
                    // notified.
                    LoadingDialog.getInstance(this).dismiss();
                    if (msg.arg1 < 0) {
                        ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, ex.str, true, this);
                        return 0;
                    }

                    if ("Detect.MotionDetect".equals(ex.str)) {
                        // The cached alarm entry for this device is updated. If it has no alarm
                        // info yet it gets alarmInfo, otherwise only Enable and Level are copied
                        // from the widgets.
                        if (AppDataManager.getInstance().getAlarmMapEntities() != null) {
                            for (AlarmInfoMapEntity entity : AppDataManager.getInstance().getAlarmMapEntities()) {
                                if (getDeviceName().equals(entity.getDevId())) {
                                    if (entity.getAlarmInfo() == null) {
                                        entity.setAlarmInfo(alarmInfo);
                                    } else {
                                        entity.getAlarmInfo().Enable = alarmOpenCheckBox.isChecked();
                                        entity.getAlarmInfo().Level = getValue2(alarmSensitivitySpinner);
                                    }
                                    break;
                                }
                            }
                        }
                        // Only setAlarmEnable sends a non-negative seq, so this flips the consumer
                        // motion row after a right-icon tap. The bounds check drops a seq beyond
                        // the current list.
                        if (consumerMode && ex.seq >= 0 && ex.seq < devList.size() && devList.get(ex.seq).DevType == 0) {
                            devList.get(ex.seq).Status = !devList.get(ex.seq).Status;
                            deviceAdapter.setDeviceStatus(devList.get(ex.seq).Status, ex.seq);
                        }
                        // The door-lock motion row takes its LockStatus and Enable from alarmInfo
                        // after the save.
                        if (doorLockMode && ex.seq >= 0 && ex.seq < doorLockList.size() && doorLockList.get(ex.seq).DevType == 0) {
                            doorLockList.get(ex.seq).LockStatus = !alarmInfo.EventHandler.MessageEnable ? 0 : 1;
                            doorLockList.get(ex.seq).Enable = alarmInfo != null && alarmInfo.Enable;
                            doorLockAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    } else if ("NetWork.PMS".equals(ex.str)) {
                        LoadingDialog.getInstance(this).dismiss();
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 5128:
                    if (msg.arg1 < 0) {
                        AppContext.hideLoading();
                        ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, ex.str, true, this);
                        return 0;
                    }

                    // Handles replies to config reads. The motion config goes into the shared
                    // bean, and only then are SystemFunction and NetWork.PMS requested. A parse
                    // failure closes the screen, while empty data only shows a toast.
                    if ("Detect.MotionDetect".equals(ex.str)) {
                        if (ex.pData != null) {
                            if (configHandler.getDataObj(ByteUtils.bytesToString(ex.pData), AlarmInfoBean.class)) {
                                AppDataManager.getInstance().alarmInfoBean = (AlarmInfoBean) configHandler.getObj();
                                FunSDK.DevGetConfigByJson(obtainDeviceHandle(), getDeviceName(), "SystemFunction", 8192, 0, 5000, 0);
                                FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(), 1042, "NetWork.PMS", -1, 5000, null, -1, 0);
                            } else {//解析数据失败
                                AppContext.hideLoading();
                                Toast.makeText(this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } else {//获取设置返回数据为空
                            AppContext.hideLoading();
                            Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
                        }
                    } else if ("SystemFunction".equals(ex.str)) {
                        if (ex.pData != null) {
                            if (configHandler.getDataObj(ByteUtils.bytesToString(ex.pData), SystemFunctionBean.class)) {
                                systemFunction = (SystemFunctionBean) configHandler.getObj();
                                // Door-lock support is tested first, so a device that reports both
                                // features runs in door-lock mode.
                                if (systemFunction.OtherFunction.SupportDoorLock) {
                                    doorLockMode = true;
                                    loadSensorDevices();
                                } else if (systemFunction.AlarmFunction.ConsumerRemote && systemFunction.AlarmFunction.SensorAlarmCenter) {
                                    consumerMode = true;
                                    loadSensorDevices();
                                }
                                // PEAInHumanPed alone decides whether the intelligent vigilance
                                // row is shown.
                                if (systemFunction.AlarmFunction.PEAInHumanPed) {
                                    intelligentVigilanceItem.setVisibility(View.VISIBLE);
                                } else {
                                    intelligentVigilanceItem.setVisibility(View.GONE);
                                }
                            }

                            // Consumer mode with alarm-link support turns on debugMode and fetches
                            // Consumer.SensorAlarm, which saveAlarmEnable uses. Every other case
                            // turns debugMode off.
                            if (consumerMode && systemFunction.OtherFunction.SupportConsSensorAlarmLink) {
                                AppDataManager.getInstance().debugMode = true;
                                FunSDK.DevGetConfigByJson(obtainDeviceHandle(), getDeviceName(), "Consumer.SensorAlarm", 1024, -1, 5000, 0);
                            } else {
                                AppDataManager.getInstance().debugMode = false;
                            }
                        }
                    } else if ("Consumer.SensorAlarm".equals(ex.str)) {
                        if (ex.pData != null && configHandler.getDataObj(ByteUtils.bytesToString(ex.pData), ConsumerSensorAlarm.class)) {
                            ConsumerSensorAlarm sensorAlarm = (ConsumerSensorAlarm) configHandler.getObj();
                            // Stored in AppDataManager, where saveAlarmEnable reads the linked
                            // sensors' configs.
                            AppDataManager.getInstance().sensorAlarm = sensorAlarm;
                        }
                    } else if ("SystemInfo".equals(ex.str)) {
                        if (ex.pData != null && configHandler.getDataObj(ByteUtils.bytesToString(ex.pData), SystemInfoBean.class)) {
                            SystemInfoBean systemInfoBean = (SystemInfoBean) configHandler.getObj();
                            if (systemInfoBean != null) {
                                // SystemInfo leads to the server ability query, whose reply
                                // arrives in the 5073 branch.
                                queryWeChatAbility(systemInfoBean);
                            }
                        }
                    }
                    break;
                case 5073:
                    if (msg.arg1 < 0) {
                        return 0;
                    }
                    // The ability JSON in ex.str is parsed, and the WeChat switch is shown only
                    // when weixin.alarmnotify is supported. Errors here are ignored without a
                    // message.
                    if (devAbilityInfo.parseJson(ex.str)) {
                        if (devAbilityInfo.isConfigSupport("weixin.alarmnotify")) {
                            showWeChatAlarmSwitch();
                        }
                    }
                    break;
                case 5064:
                    AppContext.hideLoading();
                    if (msg.arg1 < 0) {
                        ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, ex.str, false, this);
                    } else {
                        // Success here checks the WeChat switch and shows a save toast.
                        weChatAlarmSwitch.setChecked(true);
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 5065:
                    AppContext.hideLoading();
                    if (msg.arg1 < 0) {
                        // Failure here unchecks the WeChat switch and shows the error.
                        weChatAlarmSwitch.setChecked(false);
                        ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, ex.str, false, this);
                    } else {
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                    }

                    break;
                case 5066:
                    AppContext.hideLoading();
                    if (msg.arg1 < 0) {
                        // This error code only leaves the switch unchecked with no message. Other
                        // errors are shown, and success checks the switch.
                        if (msg.arg1 == -604600) {
                            weChatAlarmSwitch.setChecked(false);
                        } else {
                            ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, ex.str, true, this);
                        }
                    } else {
                        weChatAlarmSwitch.setChecked(true);
                    }
                    break;
            }
        }
        // Every branch that did not return early ends here, so the form reflects the latest state.
        mainAdapter.notifyDataSetChanged();
        return 0;
    }

    /**
     * Runs once per mode for each newly added sensor. At home and custom turn an enabled sensor
     * off, and watch home turns a disabled one on. For example, a new sensor with Status true in
     * mode "001" gets one ChangeDevStatus.
     */
    public final void applyFirstAddStatus() {
        if (devList == null)
            return;

        for (int i = 0; i < devList.size(); i++) {
            GetAllDevListBean bean = devList.get(i);
            // The flag is set for all three modes when a sensor is added, so each mode applies its
            // default the first time that mode's list is shown.
            if (SharedPrefs.getInstance(this).get("sensor_first_add" + currentModeId + bean.DevID, false)) {
                if ("001".equals(currentModeId)) {// at home
                    if (bean.Status) changeDevStatus(i);
                } else if ("002".equals(currentModeId)) {// watch home
                    if (!bean.Status) changeDevStatus(i);
                } else if ("003".equals(currentModeId)) {// customize
                    if (bean.Status) changeDevStatus(i);
                }
            }
            // The flag is cleared for every row in the current mode right away. Later
            // updateDeviceTips calls then send no second toggle while the first ChangeDevStatus is
            // still pending.
            SharedPrefs.getInstance(this).put("sensor_first_add" + currentModeId + bean.DevID, false);
        }
    }


    /**
     * Writes Enable into the shared motion config and saves it. arg2 is the row position, returned
     * as ex.seq so the 5129 reply updates that motion row.
     */
    public final void setAlarmEnable(int id, int arg2, boolean enable) {
        LoadingDialog.getInstance(this).show();
        alarmInfo = AppDataManager.getInstance().alarmInfoBean;
        alarmInfo.Enable = enable;
        FunSDK.DevSetConfigByJson(id, getDeviceName(), "Detect.MotionDetect", configHandler.getSendData(appendDeviceIndex("Detect.MotionDetect"), alarmInfo), 0, 5000, arg2);
    }


    /**
     * Fills the form from the shared motion config and networkPms. It also links or unlinks push
     * from the stored preference, which defaults to true.
     */
    public final void bindAlarmConfig() {
        alarmInfo = AppDataManager.getInstance().alarmInfoBean;
        boolean local_push_message = SharedPrefs.getInstance(this).get("device_push_" + getDeviceName(), true);
        Log.d("alarm--------", "open  : " + local_push_message);
        if (local_push_message) {
            MpsClient.LinkDevEx(obtainDeviceHandle(), getDeviceName(), "", "", ByteUtils.bytesToString(AppDataManager.getInstance().findDevice(getDeviceName()).st_1_Devname), "", 0);
            // In plain camera mode this check is replaced below by MsgtoNetEnable from the config.
            notMessageItem.setChecked(!local_push_message);
            Log.d("alarm--------", "LinkDev  ");
        } else {
            MpsClient.UnlinkDev(obtainDeviceHandle(), getDeviceName(), 0);
            notMessageItem.setChecked(!local_push_message);
            Log.d("alarm--------", "UnlinkDev  ");
        }

        if (alarmInfo != null) {
            // In either sensor mode the main switch and message upload rows are hidden and the
            // detail section is always shown. Only a plain camera exposes the main switch.
            if (doorLockMode || consumerMode) {
                messageUploadItem.setVisibility(View.GONE);
                alarmOpenLayout.setVisibility(View.GONE);
                alarmDetailLayout.setVisibility(View.VISIBLE);
            } else {
                alarmOpenCheckBox.setEnabled(true);
                alarmOpenLayout.setVisibility(View.VISIBLE);
                alarmOpenCheckBox.setChecked(alarmInfo.Enable);
                if (alarmOpenCheckBox.isChecked())
                    alarmDetailLayout.setVisibility(View.VISIBLE);
                else
                    alarmDetailLayout.setVisibility(View.GONE);

                Log.d("alarm--------", "mAlarmInfo.Enable : " + alarmInfo.Enable);
                messageUploadItem.setChecked(alarmInfo.EventHandler.MessageEnable);
                notMessageItem.setChecked(alarmInfo.EventHandler.MsgtoNetEnable);
                if (messageUploadItem.isItemChecked())
                    messageUploadLayout.setVisibility(View.VISIBLE);
                else
                    messageUploadLayout.setVisibility(View.GONE);
            }
            Log.d("alarm--------", "mAlarmInfo.EventHandler.MessageEnable : " + alarmInfo.EventHandler.MessageEnable);



            // Joins the enabled action names with commas and drops a trailing comma. For example,
            // image and video without beep gives "img,video," and then "img,video".
            StringBuilder temp = new StringBuilder();
            if (alarmInfo.EventHandler.SnapEnable) {
                temp.append(FunSDK.TS("type_img")).append(",");
            }
            if (alarmInfo.EventHandler.RecordEnable) {
                temp.append(FunSDK.TS("type_video")).append(",");
            }
            if (alarmInfo.EventHandler.VoiceEnable) {
                temp.append(FunSDK.TS("Beep"));
            }
            String result = temp.toString();
            if (result.endsWith(",")) {
                result = result.substring(0, result.length() - 1);
            }
            alarmTypeItem.setRightText(result);

            if (AppDataManager.getInstance().getAlarmMapEntities() != null) {
                for (AlarmInfoMapEntity entity : AppDataManager.getInstance().getAlarmMapEntities()) {
                    if (this.getDeviceName().equals(entity.getDevId())) {
                        entity.setAlarmInfo(alarmInfo);
                        break;
                    }
                }
            }
            // Level 1 or 2 selects low, 3 or 4 middle, and 5 or 6 high. For example, Level 3
            // selects position 1. A level above 6 leaves the spinner where it was.
            if (alarmInfo.Level <= 2)
                alarmSensitivitySpinner.setSelection(2);
            else if (alarmInfo.Level <= 4)
                alarmSensitivitySpinner.setSelection(1);
            else if (alarmInfo.Level <= 6)
                alarmSensitivitySpinner.setSelection(0);
        }

        if (networkPms != null) {
            // An interval of 0 or less hides the row. A value from 1 to 29 is raised to 30 in
            // memory before it is shown, so 10 displays as 30 seconds.
            if (networkPms.PushInterval <= 0) {
                alarmIntervalItem.setVisibility(View.GONE);
            } else {
                alarmIntervalItem.setVisibility(View.VISIBLE);
                if (networkPms.PushInterval < 30)
                    networkPms.PushInterval = 30;
                alarmIntervalItem.setRightText(MsgParser.formatInterval(networkPms.PushInterval));
            }
        }

        // The suspicious-detection spinners are set up only when the device ability is positive.
        // The switch is shown only when NetWork.PMS has a suspicious-detection block.
        if (FunSDK.GetDevAbility(getDeviceName(), "OtherFunction/SupportSuspiciousDetection") > 0) {

            suspiciousTimeLabels = new String[]{"10s", "20s", "30s", "60s", "90s", "120s"};
            setupSpinnerView(suspiciousTimeSpinner, suspiciousTimeLabels, new int[]{10, 20, 30, 60, 90, 120});
            setupSpinnerView(suspiciousSensitivitySpinner, levelNames, new int[]{3, 2, 1});
            if (networkPms != null && networkPms.getSuspiciousDetection() != null) {
                suspiciousSwitch.setVisibility(View.VISIBLE);
                suspiciousSwitch.setChecked(networkPms.getSuspiciousDetection().getEnable());
                if (suspiciousSwitch.isItemChecked()) {
                    suspiciousTimeItem.setVisibility(View.VISIBLE);
                    suspiciousSensitivityItem.setVisibility(View.VISIBLE);
                }
                // A stored time is rounded up to the next option. For example, 45 selects 60s at
                // position 3. A value above 120 leaves the spinner unchanged.
                int temp = networkPms.getSuspiciousDetection().getSuspiciousTime();
                if (temp <= 10)
                    suspiciousTimeSpinner.setSelection(0);
                else if (temp <= 20)
                    suspiciousTimeSpinner.setSelection(1);
                else if (temp <= 30)
                    suspiciousTimeSpinner.setSelection(2);
                else if (temp <= 60)
                    suspiciousTimeSpinner.setSelection(3);
                else if (temp <= 90)
                    suspiciousTimeSpinner.setSelection(4);
                else if (temp <= 120)
                    suspiciousTimeSpinner.setSelection(5);

                // Any value other than 3 or 2, such as 1 or 0, selects low.
                temp = networkPms.getSuspiciousDetection().getSuspiciousSensitivity();
                if (temp == 3)  // high
                    suspiciousSensitivitySpinner.setSelection(0);
                else if (temp == 2) // middle
                    suspiciousSensitivitySpinner.setSelection(1);
                else // low
                    suspiciousSensitivitySpinner.setSelection(2);

            }

        }
        if (mainAdapter != null)
            mainAdapter.notifyDataSetChanged();
    }

    /**
     * Each user pick writes the chosen value into the suspicious-detection block and saves the
     * whole NetWork.PMS.
     */
    @Override
    public void onItemSelected(ViewGroup root, AdapterView<?> adapterView, View view, int i, long l, boolean fromUser) {
        // Programmatic selections from bindAlarmConfig arrive with fromUser false and are ignored.
        if (!fromUser) {
            return;
        }

        switch (root.getId()) {
            case R.id.suspicious_detection_time:
                if (networkPms != null && networkPms.getSuspiciousDetection() != null) {
                    networkPms.getSuspiciousDetection().setSuspiciousTime(getValue2(adapterView));
                    saveNetworkPms();
                }
                break;
            case R.id.suspicious_detection_sensitivity:
                if (networkPms != null && networkPms.getSuspiciousDetection() != null) {
                    networkPms.getSuspiciousDetection().setSuspiciousSensitivity(getValue2(adapterView));
                    saveNetworkPms();
                }
                break;
        }
    }


    /**
     * Request 1 is the ringtone picker, 5 to 7 are schedule edits for the time dialog, 100 is the
     * voice type for the type panel, and 255 is the add-detector screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1://选择铃声
                if (resultCode == RESULT_OK) {
                    // The picked URI may be null, and RingtoneManager then returns no ringtone,
                    // which ends the method.
                    Uri mUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    Ringtone ringtone = RingtoneManager.getRingtone(this, mUri);
                    if (ringtone == null) {
                        return;
                    }
                    String title = RingtoneManager.getRingtone(this, mUri).getTitle(this);
                    if (mUri != null) {
                        SharedPrefs.getInstance(this).put("RingTongUri", mUri.toString());
                        // Flag 4 marks a picked ringtone, the same value initRingtone reads to
                        // show the stored title.
                        SharedPrefs.getInstance(this).put("ring_selcet_flag", 4);
                        SharedPrefs.getInstance(this).put("ring_title", title);
                        ringtoneSelector.titleText.setText(title);
                        ringtoneSelector.titleText.setVisibility(View.VISIBLE);
                        alarmRingItem.setRightText(title);
                        RingtonePlayer.getInstance(this).loadRingtone(mUri.toString());
                    }
                } else {
                    // On cancel the stored title and the dialog's selection are restored.
                    String str = SharedPrefs.getInstance(this).get("ring_title", "");
                    alarmRingItem.setRightText(str);
                    ringtoneSelector.restoreSelection();
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    TimeItem timeInfo = (TimeItem) data.getSerializableExtra("timeInfo");
                    int mPosition = data.getIntExtra("mPosition", -1);
                    timePicker.updateTime(mPosition, timeInfo);
                    // The edited item is given slot mPosition + 1 together with the time dialog's
                    // TimeSection grid.
                    timeInfo.setTimeSection(mPosition + 1, timePicker.alarmInfo.EventHandler.TimeSection);
                }
                break;
            case 6:
            case 7:
                if (resultCode == RESULT_OK) {
                    timePicker.onPicked(requestCode, data);
                }
                break;
            case 100:
                if (resultCode == RESULT_OK && data != null) {
                    int type = data.getIntExtra("voiceType", 0);
                    // The type panel receives the chosen voice type, and 0 is used when the extra
                    // is missing.
                    typePicker.setVoiceType(type);
                }
                break;
            case 255:
                if (resultCode == RESULT_OK) {
                    String devId = data.getStringExtra("DevID");
                    if (devId != null) {
                        // The first-add flag is set for all three modes, so applyFirstAddStatus
                        // sets the new sensor's status the first time each mode is shown.
                        SharedPrefs.getInstance(this).put("sensor_first_add" + "001" + devId, true);
                        SharedPrefs.getInstance(this).put("sensor_first_add" + "002" + devId, true);
                        SharedPrefs.getInstance(this).put("sensor_first_add" + "003" + devId, true);
                    }
                    // The list reloads here, and the flag keeps onRestart from reloading it again.
                    // The sensor alarm config is fetched again only when debugMode is on.
                    shouldRefreshOnRestart = false;
                    loadSensorDevices();
                    if (AppDataManager.getInstance().debugMode)
                        FunSDK.DevGetConfigByJson(obtainDeviceHandle(), getDeviceName(), "Consumer.SensorAlarm", 1024, -1, 5000, 0);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open mode menu first, and only a second back leaves the screen.
        if (modeAdapter != null && !modeAdapter.hidden) {
            setModeMenuExpanded(false);
        } else
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // All dialogs are dismissed, the receiver is unregistered and the door-lock user id is
        // released before the activity goes away.
        if (intervalPicker != null)
            intervalPicker.dismiss3();

        if (typePicker != null)
            typePicker.dismissDialog();

        if (timePicker != null)
            timePicker.destroy();
        if (ringtoneSelector != null)
            ringtoneSelector.dismiss2();
        if (sensorReceiver != null)
            unregisterReceiver(sensorReceiver);
        // Zero means no door-lock command ever got an id, so there is nothing to release.
        if (funSdkUserId != 0)
            FunSDK.UnRegUser(funSdkUserId);
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        // When the user returns to the screen, the sensor list reloads unless the flag was
        // cleared.
        if ((doorLockMode || consumerMode) && shouldRefreshOnRestart) {
            loadSensorDevices();
        }
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag goes back to true so the next return reloads again.
        shouldRefreshOnRestart = true;
    }

    private void modifyDeviceName() {
        AppContext.showLoading();
        // The typed name is cut to 31 by getWholeText and sent for the row stored in
        // selectedPosition. The ChangeDevName reply writes newDevName into that row.
        newDevName = StringUtils.getWholeText(renameEditText.getText().toString(), 31);
        sendDeviceCommand("ChangeDevName", devList.get(selectedPosition).DevID, newDevName, selectedPosition);
        renameDialog.dismiss();
    }

    public void showRenameDialog(int position) {
        selectedPosition = position;
        // The dialog and its views are built once. Each call only sets the row and the starting
        // text.
        if (renameDialog == null) {
            renameDialog = new Dialog(this, R.style.SimpleDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.detection_rename_dlg, null);
            renameDialog.setContentView(view);
            BaseActivity.translateViews(findLayoutRootIn(view));
            ImageView close = view.findViewById(R.id.close);
            renameEditText = view.findViewById(R.id.rename_ed);
            TextView ok = view.findViewById(R.id.ok);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renameDialog.dismiss();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modifyDeviceName();
                }
            });
        }

        // Appending an empty string shows a missing name as the text null instead of failing.
        renameEditText.setText(devList.get(position).DevName + "");
        renameDialog.show();
    }

    /**
     * Consumer mode sends an OPConsumerProCmd on the main handle, and door-lock mode sends an
     * OPDoorLockProCmd on the door-lock user id. With neither flag set, nothing is sent. position
     * becomes the reply's ex.seq.
     */
    public final void sendDeviceCommand(String cmd, String arg1, String arg2, int position) {
        if (consumerMode) {
            consumerCmd = new OPConsumerProCmdBean();
            consumerCmd.setCmd(cmd);
            consumerCmd.setArg1(arg1);
            consumerCmd.setArg2(arg2);
            String data = HandleConfigData.getSendData("OPConsumerProCmd", "0x01", consumerCmd);
            FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(), 2046, cmd, 0, 5000, data.getBytes(), -1, position);
            // The command bean is built and dropped on each call, so no state carries over between
            // commands.
            consumerCmd = null;
        } else if (doorLockMode) {
            // The door-lock id is obtained on each send, passing the previous id, so replies keep
            // going to doorLockResult.
            funSdkUserId = FunSDK.GetId(funSdkUserId, doorLockResult);
            OPDoorLockProCmd doorLockCmd = new OPDoorLockProCmd();
            doorLockCmd.Cmd = cmd;
            doorLockCmd.Arg1 = arg1;
            doorLockCmd.Arg2 = arg2;
            String data = HandleConfigData.getSendData("OPDoorLockProCmd", "0x01", doorLockCmd);
            FunSDK.DevCmdGeneral(funSdkUserId, getDeviceName(), 2046, cmd, 0, 5000, data.getBytes(), -1, position);
        }

    }

    /**
     * Sends a command with an empty Arg2 and a row position.
     */
    public final void sendCommandSimple(String cmd, String arg1, int position) {
        sendDeviceCommand(cmd, arg1, "", position);

    }

    /**
     * Sends a command with an empty Arg2 and position 0, used for commands that target no row.
     */
    public final void sendCommandDefault(String cmd, String arg1) {
        sendDeviceCommand(cmd, arg1, "", 0);
    }

    /**
     * Does nothing when no adapter is attached. Otherwise it sets the list's height to fit every
     * row, so the nested list does not need to scroll.
     */
    public void adjustListViewHeight(ListView mListView) {
        ListAdapter adapter = mListView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Sum the item heights so the whole list is shown inside the outer list
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listViewItem = adapter.getView(i, null, mListView);
            // Each row is inflated fresh with no recycled view and measured with both specs 0,
            // which in MeasureSpec means unspecified, so each row reports its natural height.
            listViewItem.measure(0, 0);
            totalHeight += listViewItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
        // The heights are summed and one divider is added between each pair of rows. For example,
        // three 60-pixel rows with 1-pixel dividers give 180 + 2 = 182.
        layoutParams.height = totalHeight + (mListView.getDividerHeight() * (adapter.getCount() - 1));
        mListView.setLayoutParams(layoutParams);
        mListView.invalidate();
        mListView.requestLayout();
        mListView.forceLayout();
    }

    /**
     * Does nothing until the title arrow and the menu adapter both exist. The arrow points up
     * while the menu is open and down while it is closed.
     */
    public final void setModeMenuExpanded(Boolean expanded) {
        if (arrowImageView == null || modeAdapter == null)
            return;

        if (expanded) {
            arrowImageView.setImageResource(R.drawable.ic_up_arrow);
            modeAdapter.showMenu();
        } else {
            arrowImageView.setImageResource(R.drawable.ic_down_arrow);
            modeAdapter.hideMenu();
        }
    }

    /**
     * Sends the whole networkPms object under NetWork.PMS with channel -1. The 5129 reply
     * dismisses the loading dialog and shows the save toast.
     */
    public final void saveNetworkPms() {
        LoadingDialog.getInstance(this).show();
        FunSDK.DevSetConfigByJson(obtainDeviceHandle(), getDeviceName(), "NetWork.PMS", configHandler.getSendData(HandleConfigData.getFullName("NetWork.PMS", -1), networkPms), -1, 5000, 0);
    }

    /**
     * Stores the parsed InquiryStatus result as the row's tips and reloads its unread count from
     * preferences. It then applies any first-add status, stops a running refresh and refreshes the
     * lists.
     */
    public final void updateDeviceTips(String data, int position) {
        DeviceResponseParser parser = new DeviceResponseParser();
        String status = parser.parse(data);
        devList.get(position).tips = status;
        if (deviceListView.isRefreshing())
            deviceListView.stopRefresh();
        // The count key joins "sensor_push", the device name and the sensor's DevID. Opening or
        // deleting a sensor sets the same key to 0.
        int value = SharedPrefs.getInstance(this).get("sensor_push" + getDeviceName() + devList.get(position).DevID, 0);
        devList.get(position).msgCount = value;
        // Runs on every status reply, but the flags it reads are cleared on the first pass, so
        // later calls send nothing.
        applyFirstAddStatus();
        AppContext.hideLoading();
        refreshAdapters();
    }

    /**
     * Builds the ability request for weixin.alarmnotify from SystemInfo, the device name and the
     * server port. The object is kept in devAbilityInfo so the 5073 reply can parse into it.
     */
    public final void queryWeChatAbility(SystemInfoBean systemInfoBean) {
        devAbilityInfo = new SysDevAbilityInfoBean(systemInfoBean, getDeviceName(), AppDataManager.getInstance().serverPort);
        String jsonStr = devAbilityInfo
                .getSendJson(DevDyncAlarmActivity.this, "weixin.alarmnotify");
        FunSDK.SysGetDevAbilitySetFromServer(obtainDeviceHandle(), jsonStr, 0);
    }
}
