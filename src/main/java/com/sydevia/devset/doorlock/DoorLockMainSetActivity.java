/*
 * Builds the door-lock settings screen and sends each row tap to the matching settings activity, a
 * dialog, a reboot command or a local check. On setup it registers with EventBus, collects the
 * rows, and creates and wakes a DeviceHandle. After the wake succeeds, loadSystemFunction fetches
 * the device's SystemFunctionBean to show or hide feature rows, then queryServiceStatus labels the
 * cloud-storage row. Battery and storage state come from the launching Intent or from
 * BatteryStorageResult events, and checkStorageReady reads it before opening storage settings. The
 * lifecycle methods start, stop, re-wake and release the shared idrController, so it must exist
 * from onSetup until onDestroy.
 */
package com.sydevia.devset.doorlock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemFunctionBean;
import com.mobile.main.MyApplication;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.device.idr.entity.BatteryStorageResult;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.IDRStateResult;
import com.sydevia.MainActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.CloudWebActivity;
import com.sydevia.devset.DevAboutSettingActivity;
import com.sydevia.devset.DevBasicSettingActivity;
import com.sydevia.devset.DevStorageSettingActivity;
import com.sydevia.devset.doorlock.advanced.DoorlockAdvancedActivity;
import com.sydevia.devset.doorlock.contactspower.ContactsPowerActivity;
import com.sydevia.devset.doorlock.notice.DoorLockNoticeActivity;
import com.sydevia.devset.idr.BasicSet.BasicSetActivity;
import com.sydevia.devset.idr.humandetection.HumanDetectionActivity;
import com.sydevia.devset.idr.PassAndPermAcrivity;
import com.sydevia.devset.idr.intervalManager.IntervalManagerActivity;
import com.sydevia.devset.idr.nodisturb.NoDisturbActivity;
import com.sydevia.devset.idr.reservation.CallListActivity;
import com.sydevia.wirednet.view.WiredNetActivity;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.idr.alarm.DeviceHandle;
import app.idr.alarm.DoorBellListener;
import app.settings.SettingsStore;
import app.core.AppContext;
import app.devicelist.PositionListener;
import app.devicelist.CloudCallback;
import app.devicelist.CloudServiceManager;
import app.devconfig.ConfigCallback;
import app.devconfig.DevConfigBase;
import alarm.dialog.DialogUtils;
import alarm.dialog.SensorDevDialog;
import app.util.DeviceUtils;
import app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DoorLockMainSetActivity extends BaseActivity implements PositionListener {
    private List<ListSelectItem> itemList;
    private SensorDevDialog sensorAddHelper;
    private DeviceHandle idrController;
    private BatteryStorageResult batteryStorage;
    private DevConfigBase systemFunctionLoader;
    private SystemFunctionBean systemFunction = null;
    HandleConfigData<Object> msgContent = new HandleConfigData<>();


    /**
     * Turns a tap on a row's right-hand part into a normal click on the same row, so both parts of
     * a row share one click handler.
     */
    private ListSelectItem.OnRightClickListener rightClickListener = new ListSelectItem.OnRightClickListener() {
        @Override
        public void onRightClick(ListSelectItem listSelectItem, View view) {
            listSelectItem.performClick();
        }
    };

    private ListSelectItem humanDetectionSet;
    private ListSelectItem sensorAddSet;
    private ListSelectItem advancedSet;
    private ListSelectItem storageSet;
    private ListSelectItem storageCloudSet;
    private ListSelectItem noDisturbSet;
    private ListSelectItem intervalManagerSet;
    private ListSelectItem noticeCallReservationSet;
    private ListSelectItem doorLockPowerSet;

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.doorlockset_main_act);
        // Registered here and unregistered in onDestroy; receiverStorageBttery depends on this
        // registration.
        EventBus.getDefault().register(this);
        initViews();
        // Runs after initViews so the wake callbacks can change the visibility of rows that are
        // already bound.
        initIdrController();
    }

    private void initIdrController() {
        // The device handle type passed to DeviceHandle depends on this check: 286326836 when
        // isWakeEvent holds for the server port, otherwise 21. Only the second branch shows the
        // "Waking_up" progress indicator.
        if (SettingsStore.isWakeEvent(AppDataManager.getInstance().serverPort)) {
            idrController = new DeviceHandle(this, 286326836, getDeviceName());
        } else {
            getAppHelper().showWithMessage(FunSDK.TS("Waking_up"));
            idrController = new DeviceHandle(this, 21, getDeviceName());
        }
        idrController.wakeUp(wakeCallback);
        // Integer.MIN_VALUE means no "storage" extra was passed; batteryStorage then stays null
        // until an event arrives, and checkStorageReady falls back to the controller's SD status.
        int storage = getIntent().getIntExtra("storage", Integer.MIN_VALUE);
        if (storage != Integer.MIN_VALUE) {
            batteryStorage = new BatteryStorageResult(storage);
        }
    }

    private void initViews() {
        XTitleBar titleBar = findViewById(R.id.dev_set_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        // Every row added here gets this activity as its click listener and the shared right-click
        // forwarder in the loop below; a row left out of the list does not react to taps.
        itemList = new ArrayList<ListSelectItem>();
        itemList.add((ListSelectItem) findViewById(R.id.basic_set));
        itemList.add((ListSelectItem) findViewById(R.id.pwd_set));
        itemList.add(advancedSet = ((ListSelectItem) findViewById(R.id.advanced_set)));
        storageSet = ((ListSelectItem) findViewById(R.id.storage_set));
        itemList.add(storageSet);
        itemList.add((ListSelectItem) findViewById(R.id.alarm_set));
        itemList.add((ListSelectItem) findViewById(R.id.call_set));
        itemList.add(sensorAddSet = ((ListSelectItem) findViewById(R.id.set_sensor_add)));
        itemList.add(humanDetectionSet = ((ListSelectItem) findViewById(R.id.human_detection_set)));
        itemList.add((ListSelectItem) findViewById(R.id.motion_detection_set));
        itemList.add((ListSelectItem) findViewById(R.id.sensory_interaction_set));
        itemList.add(noDisturbSet = ((ListSelectItem) findViewById(R.id.no_disturb)));
        itemList.add((ListSelectItem) findViewById(R.id.about_set));
        itemList.add((ListSelectItem) findViewById(R.id.network_set));
        itemList.add(storageCloudSet = (ListSelectItem) findViewById(R.id.storage_cloud));
        itemList.add(intervalManagerSet = (ListSelectItem) findViewById(R.id.interval_manager));
        itemList.add(noticeCallReservationSet = (ListSelectItem) findViewById(R.id.notice_call_reservation));
        itemList.add(doorLockPowerSet = (ListSelectItem) findViewById(R.id.door_lock_power));
        itemList.add((ListSelectItem) findViewById(R.id.door_lock_restart));

        // For this port the power row is hidden and the storage, advanced, no-disturb and sensor
        // rows are made visible. Other ports keep these rows as the layout declares them.
        if (AppDataManager.getInstance().serverPort == 286326836) {
            doorLockPowerSet.setVisibility(View.GONE);
            storageSet.setVisibility(View.VISIBLE);
            advancedSet.setVisibility(View.VISIBLE);
            noDisturbSet.setVisibility(View.VISIBLE);
            sensorAddSet.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < itemList.size(); i++) {
            itemList.get(i).setOnClickListener(DoorLockMainSetActivity.this);
            itemList.get(i).setOnRightClick(rightClickListener);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // Result code 5072 always dismisses the progress indicator. Only arg1 -604118 shows
            // the "Dev_Has_Been_Delete" confirmation, which posts MessageEvent(3) and closes this
            // screen.
            case 5072:
                getAppHelper().dismiss();
                if (msg.arg1 == -604118) {
                    DialogUtils.showConfirmDefault(DoorLockMainSetActivity.this
                            , FunSDK.TS("Dev_Has_Been_Delete")
                            , new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventBus.getDefault().post(new MessageEvent(3));
                            finish();
                        }
                    });
                }
                break;
            // For 5131, an "OPTimeQuery" result shows an error only when arg1 is negative. Any
            // other string, whatever arg1 is, calls finishOtherActivities with MainActivity's
            // simple name.
            case 5131: {
                if ("OPTimeQuery".equals(msgContent.str)) {
                    if (msg.arg1 < 0) {
                        ErrorCodeManager
                                .getInstance()
                                .showError(msg.what, msg.arg1, msgContent.str, false);
                    }
                } else {
                    ((MyApplication) getApplication()).finishOtherActivities(MainActivity.class.getSimpleName());
                }
            }
            break;
        }
        return 0;
    }

    @Override
    public void onItemSelected2(int position) {
        idrController.detach();
        initIdrController();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Only when the screen was opened with idrStartPlay set to 1 does it release the device
        // and report its final state. A state of 10000 is reported as 10003, and all other states
        // pass through unchanged.
        if (getIntent().getIntExtra("idrStartPlay", 0) == 1) {
            SettingsStore.removeKey(getDeviceName());
            DeviceHandle.releaseDevice(this, getDeviceName());
            int res = idrController.getState();
            if (res == 10000) {
                res = 10003;
            }
            EventBus.getDefault().post(new IDRStateResult(getDeviceName(), res));
        }
        // Runs on every destroy whatever the extra was, so idrController must have been created by
        // then.
        idrController.release();
        if (null != systemFunctionLoader) {
            systemFunctionLoader.release();
        }
        if (sensorAddHelper != null) {
            sensorAddHelper.dismissDialog();
            sensorAddHelper = null;
        }

    }

    @Override
    public void onRestart() {
        super.onRestart();
        getAppHelper().show();
        // On returning to the screen, the master-account query and the cloud-status query run
        // again. The device is woken with sleepCallback instead of wakeCallback, so system
        // functions are not reloaded.
        FunSDK.SysIsDevMasterAccountFromServer(obtainDeviceHandle(), getDeviceName(), 0);
        idrController.wakeUp(sleepCallback);
        queryServiceStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        idrController.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        idrController.stop();
    }

    @Override
    public void onStateChanged(int id) {

        Intent intent = null;
        switch (id) {
            case R.id.basic_set:
                // Port 286326836 opens DevBasicSettingActivity, and every other port opens
                // BasicSetActivity.
                if (AppDataManager.getInstance().serverPort == 286326836) {
                    intent = new Intent(this, DevBasicSettingActivity.class);
                } else {
                    intent = new Intent(this, BasicSetActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.set_sensor_add:
                if (sensorAddHelper == null) {
                    sensorAddHelper = new SensorDevDialog(this);
                }
                sensorAddHelper.showDialog();
                break;
            case R.id.pwd_set:
                intent = new Intent(this, PassAndPermAcrivity.class);
                startActivity(intent);
                break;
            case R.id.storage_set:
                if (!checkStorageReady()) {
                    return;
                }
                intent = new Intent(this, DevStorageSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.alarm_set:
                intent = new Intent(this, DoorLockNoticeActivity.class);
                startActivity(intent);
                break;
            case R.id.network_set:
                intent = new Intent(this, WiredNetActivity.class);
                startActivity(intent);
                break;
            case R.id.about_set:
                intent = new Intent(this, DevAboutSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.call_set:
                break;
            case R.id.human_detection_set:
                intent = new Intent(this, HumanDetectionActivity.class);
                startActivity(intent);
                break;
            case R.id.sensory_interaction_set:
                break;
            case R.id.motion_detection_set:
                break;
            case R.id.no_disturb:
                startActivity(new Intent(this, NoDisturbActivity.class));
                break;
            case R.id.storage_cloud:
                int netState = NetworkUtils.getNetworkState(this);
                // 0 means no network connection
                if (netState == 0) {
                    Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_LONG).show();
                    return;
                }
                intent = new Intent(this, CloudWebActivity.class);
                startActivity(intent);
                break;
            case R.id.advanced_set:
                intent = new Intent(this, DoorlockAdvancedActivity.class);
                startActivity(intent);
                break;
            case R.id.interval_manager:
                intent = new Intent(this, IntervalManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.notice_call_reservation:
                intent = new Intent(this, CallListActivity.class);
                startActivity(intent);
                break;

            case R.id.door_lock_restart:
                rebootDevice();
                break;

            case R.id.door_lock_power:
                intent = new Intent(this, ContactsPowerActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Returns true at once when isWakeEvent holds for the server port. Otherwise it takes the
     * status from batteryStorage, or from idrController.getSdStatus() when no battery result
     * exists, and only 1 lets the caller continue. For example, 2 or -2 shows "wait_SD_card_load"
     * and returns false, while 0 or any other value shows "No_SDcard".
     */
    private boolean checkStorageReady() {
        if (SettingsStore.isWakeEvent(AppDataManager.getInstance().serverPort))
            return true;
        int storage = 0;
        if (batteryStorage != null) {
            storage = batteryStorage.getStorageStatus();
        } else {
            storage = idrController.getSdStatus();
        }
        switch (storage) {
            case 1:
                break;
            case -2:
            case 2:
                Toast.makeText(MyApplication.getInstance(), FunSDK.TS("wait_SD_card_load"), Toast.LENGTH_SHORT).show();
                return false;
            default:
                Toast.makeText(MyApplication.getInstance(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
                return false;
        }
        return true;
    }

    /**
     * Passed as the retry action of the error dialog in loadSystemFunction. Choosing retry shows
     * the progress indicator again and repeats the system-function fetch.
     */
    PositionListener wakeListener = new PositionListener() {
        @Override
        public void onItemSelected2(int position) {
            getAppHelper().show();
            loadSystemFunction();
        }
    };

    private CallBack<Boolean> wakeCallback = new CallBack<Boolean>() {
        @Override
        public void onSuccess(Boolean arg0) {
            // For login types 2 and 3 the progress indicator is dismissed here. For other types
            // this method leaves it as it is.
            if (AppDataManager.getInstance().getLoginType(DoorLockMainSetActivity.this) == 2
                    || AppDataManager.getInstance().getLoginType(DoorLockMainSetActivity.this) == 3) {
                getAppHelper().dismiss();
            }
            loadSystemFunction();
        }

        @Override
        public void onError(Message msg, MsgContent ex) {
            getAppHelper().dismiss();
            // Error -11301 opens the password dialog through retryWakeUp instead of a toast. The
            // same split is used in sleepCallback.
            if (msg.arg1 == -11301) {
                retryWakeUp(msg);
            } else {
                Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onFail(int errorId) {
            getAppHelper().dismiss();
        }
    };

    /**
     * Shows the password setup dialog for the current device. Confirming it wakes the device again
     * with wakeCallback, and the progress indicator appears only when wakeUp returns true.
     */
    private void retryWakeUp(Message msg) {
        DialogUtils.showPasswordSetup(AppContext.getContext(),
                AppDataManager.getInstance().findDevice(getDeviceName()),
                msg.what,
                new PositionListener() {
                    @Override
                    public void onItemSelected2(int indexItem) {
                        if (idrController.wakeUp(wakeCallback)) {
                            getAppHelper().show();
                        }
                    }
                });
    }

    /**
     * Wake result used by onRestart. On success it only dismisses the progress indicator and, for
     * idrStartPlay 1, re-attaches the DoorBellListener, without reloading system functions.
     */
    private CallBack<Boolean> sleepCallback = new CallBack<Boolean>() {
        @Override
        public void onSuccess(Boolean arg0) {
            getAppHelper().dismiss();
            if (getIntent().getIntExtra("idrStartPlay", 0) == 1) {
                idrController.setStateListener(new DoorBellListener(DoorLockMainSetActivity.this, idrController.getDevId()));
            }
        }

        @Override
        public void onError(Message msg, MsgContent ex) {
            getAppHelper().dismiss();
            if (msg.arg1 == -11301) {
                retryWakeUp(msg);
            } else {
                Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT)
                        .show();
            }

        }

        @Override
        public void onFail(int errorId) {
            getAppHelper().dismiss();
            // 3: the device sleeps and cannot be woken up
            if (errorId == 3) {
                Toast.makeText(DoorLockMainSetActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"),
                        Toast.LENGTH_LONG).show();
                // Error id 3 leaves the screen for MainActivity and closes this one. Other fail
                // ids only dismiss the progress indicator.
                startActivity2(MainActivity.class);
                finish();
            }
        }
    };

    @Subscribe
    public void receiverStorageBttery(BatteryStorageResult result) {
        batteryStorage = result;
    }

    private void loadSystemFunction() {
        // The loader is created once and reused across retries, and onDestroy releases it.
        if (systemFunctionLoader == null) {
            systemFunctionLoader = new DevConfigBase();
        }

        systemFunctionLoader.getSystemFunction(getDeviceName(), new ConfigCallback<SystemFunctionBean>() {

            @Override
            public void onSuccess(SystemFunctionBean t) {

                systemFunction = t;

                // A null bean leaves the four feature rows as they were, but the cloud query, the
                // listener and the account query below still run.
                if (systemFunction != null) {
                    humanDetectionSet.setVisibility(systemFunction.OtherFunction.SupportPirAlarm ? View.VISIBLE : View.GONE);
                    intervalManagerSet.setVisibility(systemFunction.OtherFunction.SupportIntervalWakeUp ? View.VISIBLE : View.GONE);
                    noticeCallReservationSet.setVisibility(systemFunction.OtherFunction.SupportReserveWakeUp ? View.VISIBLE : View.GONE);
                    setViewVisibility2(R.id.network_set,systemFunction.OtherFunction.SupportSetDigIP ? View.VISIBLE : View.GONE);
                }
                // These run only after a successful fetch. The DoorBellListener is attached only
                // when the screen was opened with idrStartPlay 1.
                queryServiceStatus();
                if (getIntent().getIntExtra("idrStartPlay", 0) == 1) {
                    idrController.setStateListener(new DoorBellListener(DoorLockMainSetActivity.this, idrController.getDevId()));
                }

                // 请求服务器获取设备主子账号类型
                FunSDK.SysIsDevMasterAccountFromServer(obtainDeviceHandle(), getDeviceName(), 0);

            }

            @Override
            public void onError(Message msg, MsgContent ex, String jsonName) {
                getAppHelper().dismiss();

                // With both the message and its content present, the error dialog offers
                // wakeListener as a retry. Otherwise the jsonName is shown as a toast, and nothing
                // is shown when it is empty.
                if (msg != null && ex != null) {
                    ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, ex.str, true, wakeListener);
                } else if (!TextUtils.isEmpty(jsonName)) {
                    Toast.makeText(DoorLockMainSetActivity.this, jsonName, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void rebootDevice() {
        // The {"Action":"Reboot"} body is built before the dialog, but it is wrapped by
        // HandleConfigData.getSendData under "OPMachine" and sent only when the user confirms.
        // Cancelling sends nothing.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Action", "Reboot");
        DialogUtils.showConfirmAndCancelDefault(this, FunSDK.TS("sure_reboot"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(),
                        1450, "OPMachine", 1024, 5000,
                        HandleConfigData.getSendData("OPMachine", "0x01", jsonObject)
                                .getBytes(), -1, 0);


            }
        }, null);
    }

    private void queryServiceStatus() {
        // Devices that DeviceUtils reports as not cloud-capable skip the query, and the cloud row
        // keeps its layout visibility.
        if (!DeviceUtils.isCloudSupported(this, getDeviceName()))
            return;

        CloudServiceManager.getInstance().queryCloud(this, getDeviceName(), true, new CloudCallback<Map<String, Object>>() {

            @Override
            public void onResult(Map<String, Object> result) {
                // 1: in normal use, 2: out of date, 3: supported but not opened
                int status = -1;

                // Each flag counts as false when its key is absent. The checks below give normal
                // use priority over "xmc.service.enable" and that over support. For example,
                // normal false, enable true and support true give status 2.
                boolean isSupport = (result.containsKey("xmc.service.support") ? (boolean) result.get("xmc.service.support") : false);
                boolean isExpired = (result.containsKey("xmc.service.enable") ? (boolean) result.get("xmc.service.enable") : false);
                boolean isNormal = false;
                if (result.containsKey("xmc.service.normal")){
                    isNormal = (boolean) result.get("xmc.service.normal");
                }

                if (isNormal) {
                    status = 1;
                } else if (isExpired) {
                    status = 2;
                } else if (isSupport) {
                    status = 3;
                }

                // Statuses 1 to 3 show the row with a label and colour: green "in_normal_use",
                // orange "out_of_date" or grey "not_opened". Status -1, when no flag is true,
                // leaves the row unchanged.
                switch (status) {
                    case 3:
                        storageCloudSet.setVisibility(View.VISIBLE);
                        storageCloudSet.setRightText(FunSDK.TS("not_opened"));
                        storageCloudSet.setRightTextColor(getResources().getColor(R.color.hint_color));
                        break;
                    case 1:
                        storageCloudSet.setVisibility(View.VISIBLE);
                        storageCloudSet.setRightText(FunSDK.TS("in_normal_use"));
                        storageCloudSet.setRightTextColor(getResources().getColor(R.color.healthy_green));
                        break;
                    case 2:
                        storageCloudSet.setVisibility(View.VISIBLE);
                        storageCloudSet.setRightText(FunSDK.TS("out_of_date"));
                        storageCloudSet.setRightTextColor(getResources().getColor(R.color.warning_orange));
                        break;
                    case -1:
                    case 0:
                        break;
                    default:
                        storageCloudSet.setVisibility(View.GONE);
                }
            }

        }, "xmc.service");
    }
}
