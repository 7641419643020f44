/*
 * Settings hub for a doorbell-type device. It builds a list of setting rows and wakes the device
 * through a DeviceHandle. On a successful wake it fetches the device's function set to show or
 * hide rows, then queries cloud-service state to label the cloud row. Row clicks and taps on a
 * row's right side are routed by view id in onStateChanged to the matching sub-screen, with
 * SD-card and network checks for the storage rows. SD status comes from the intent extra or later
 * EventBus events, falling back to the device handle. The idrStartPlay extra decides whether a
 * doorbell state listener is attached and whether the device is released and its state posted on
 * destroy.
 */
package com.sydevia.devset.idr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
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
import com.sydevia.devset.DevStorageSettingActivity;
import com.sydevia.devset.idr.BasicSet.BasicSetActivity;
import com.sydevia.devset.idr.humandetection.HumanDetectionActivity;
import com.sydevia.devset.idr.advanced.AdvancedActivity;
import com.sydevia.devset.idr.intervalManager.IntervalManagerActivity;
import com.sydevia.devset.idr.keyManager.KeyManagerActivity;
import com.sydevia.devset.idr.nodisturb.NoDisturbActivity;
import com.sydevia.devset.idr.notice.NoticeActivity;
import com.sydevia.devset.idr.reservation.CallListActivity;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.settings.SettingsStore;
import app.idr.alarm.DeviceHandle;
import app.idr.alarm.DoorBellListener;
import app.core.AppContext;
import app.devconfig.ConfigCallback;
import app.devconfig.DevConfigBase;
import alarm.dialog.DialogUtils;
import app.devicelist.PositionListener;
import app.devicelist.CloudCallback;
import app.devicelist.CloudServiceManager;
import app.util.DeviceUtils;
import app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class IDRMainSetActivity extends BaseActivity {

    /**
     * Every row of the screen, kept so initViews can attach the same click and right-click
     * listeners to each in one loop.
     */
    public List<ListSelectItem> settingItems;
    public DeviceHandle deviceManager;

    /**
     * These rows are kept separately because loadSystemFunction shows or hides them by the
     * device's function flags, and loadServiceState relabels the cloud row.
     */
    public ListSelectItem humanDetectionItem;
    public ListSelectItem cloudStorageItem;
    public ListSelectItem noDisturbItem;
    public ListSelectItem intervalManagerItem;
    public ListSelectItem callReservationItem;
    public ListSelectItem keyManagerItem;

    /**
     * Forwards a tap on a row's right-side area to the row's own click, so both end in the same
     * handler.
     */
    public ListSelectItem.OnRightClickListener itemRightClickListener = new ListSelectItem.OnRightClickListener() {
        @Override
        public void onRightClick(ListSelectItem item, View view) {
            item.performClick();
        }
    };

    /**
     * SD status source preferred by hasSdCard; it stays null unless the storage extra was passed
     * or a BatteryStorageResult event arrived.
     */
    public BatteryStorageResult storageResult;
    /**
     * Created lazily by loadSystemFunction and released in onDestroy only if it was created.
     */
    public DevConfigBase systemFunctionManager;
    public SystemFunctionBean systemFunctionBean;

    /**
     * Passing Integer.MIN_VALUE as storage means no known SD status; passing 1 as idrStartPlay
     * enables the doorbell listener and the release-on-destroy path.
     */
    public static void start(Context context, int storage, int idrStartPlay) {
        Intent intent = new Intent(context, IDRMainSetActivity.class);
        intent.putExtra("storage", storage);
        intent.putExtra("idrStartPlay", idrStartPlay);
        context.startActivity(intent);
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.idrset_main_act);
        // Registered before the device is woken so receiverStorageBttery can take events from the
        // start; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // Views must be bound first, because a successful wake leads to loadSystemFunction, which
        // sets visibility on the row fields and would hit null otherwise.
        initViews();
        initDevice();
    }

    public final void initDevice() {
        // The second DeviceHandle argument depends on the wake-event setting for the current
        // server port: 286326836 when it is set, otherwise 21 with a waking-up progress shown
        // first.
        if (SettingsStore.isWakeEvent(AppDataManager.getInstance().serverPort)) {
            deviceManager = new DeviceHandle(this, 286326836, getDeviceName());
        } else {
            getAppHelper().showWithMessage(FunSDK.TS("Waking_up"));
            deviceManager = new DeviceHandle(this, 21, getDeviceName());
        }

        deviceManager.wakeUp(this.wakeCallBack);

        // Integer.MIN_VALUE is the absent marker, so any passed value, including 0 or negatives,
        // seeds storageResult.
        int storage = getIntent().getIntExtra("storage", Integer.MIN_VALUE);
        if (storage != Integer.MIN_VALUE) {
            storageResult = new BatteryStorageResult(storage);
        }
    }


    public final void initViews() {
        XTitleBar xTitleBar = findViewById(R.id.dev_set_title);
        xTitleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        settingItems = new ArrayList<>();
        settingItems.add((ListSelectItem) findViewById(R.id.basic_set));
        settingItems.add((ListSelectItem) findViewById(R.id.pwd_set));
        settingItems.add((ListSelectItem) findViewById(R.id.advanced_set));
        settingItems.add((ListSelectItem) findViewById(R.id.storage_set));
        settingItems.add((ListSelectItem) findViewById(R.id.alarm_set));
        settingItems.add((ListSelectItem) findViewById(R.id.call_set));
        humanDetectionItem = (ListSelectItem) findViewById(R.id.human_detection_set);
        settingItems.add(humanDetectionItem);
        settingItems.add((ListSelectItem) findViewById(R.id.motion_detection_set));
        settingItems.add((ListSelectItem) findViewById(R.id.sensory_interaction_set));
        noDisturbItem = (ListSelectItem) findViewById(R.id.no_disturb);
        settingItems.add(noDisturbItem);
        settingItems.add((ListSelectItem) findViewById(R.id.about_set));
        cloudStorageItem = (ListSelectItem) findViewById(R.id.storage_cloud);
        settingItems.add(cloudStorageItem);

        ListSelectItem interval_manager = findViewById(R.id.interval_manager);
        settingItems.add(interval_manager);
        this.intervalManagerItem = interval_manager;

        ListSelectItem notice_call_reservation = findViewById(R.id.notice_call_reservation);
        settingItems.add(notice_call_reservation);
        this.callReservationItem = notice_call_reservation;

        ListSelectItem key_mananger = findViewById(R.id.key_mananger);
        settingItems.add(key_mananger);
        this.keyManagerItem = key_mananger;

        // Each row gets this activity as its click listener and the shared forwarder for its right
        // side.
        for (int i = 0; i < settingItems.size(); i++) {
            settingItems.get(i).setOnClickListener(this);
            settingItems.get(i).setOnRightClick(itemRightClickListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Only screens opened with idrStartPlay 1 clean up the device here. The saved key for the
        // device is removed, the device released, and its current state posted, with state 10000
        // reported as 10003.
        if (getIntent().getIntExtra("idrStartPlay", 0) == 1) {
            SettingsStore.removeKey(getDeviceName());
            DeviceHandle.releaseDevice(this, getDeviceName());
            // deviceManager is non-null here because initDevice assigns it in onSetup on both
            // branches.
            int devStatus = deviceManager.getState();
            if (devStatus == 10000) {
                devStatus = 10003;
            }
            EventBus.getDefault().post(new IDRStateResult(getDeviceName(), devStatus));
        }

        // The handle is released for every launch mode, after the optional state post so getState
        // is read before release.
        deviceManager.release();
        if (systemFunctionManager != null) {
            systemFunctionManager.release();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The progress shown here is dismissed by playCallBack or by message 5072 in
        // OnFunSDKResult.
        getAppHelper().show();
        FunSDK.SysIsDevMasterAccountFromServer(obtainDeviceHandle(), getDeviceName(), 0);
        // Restart wakes with playCallBack instead of wakeCallBack, so the function set is not
        // fetched again; only the cloud label is refreshed and, in play mode, the doorbell
        // listener reattached.
        deviceManager.wakeUp(playCallBack);
        loadServiceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handle is started and stopped with the visible lifecycle, pairing onResume with
        // onStop.
        deviceManager.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        deviceManager.stop();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Message 5072 ends the progress; with arg1 -604118 a device-deleted confirmation appears
        // whose button posts MessageEvent(3) and closes this screen. Every message returns 0.
        if (msg.what == 5072) {
            getAppHelper().dismiss();
            if (msg.arg1 == -604118) {
                DialogUtils.showConfirmDefault(this, FunSDK.TS("Dev_Has_Been_Delete"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getDefault().post(new MessageEvent(3));
                        finish();
                    }
                });
            }
        }
        return 0;
    }

    /**
     * Retry action for the error dialog in loadSystemFunction's failure path: it shows progress
     * and fetches the function set again.
     */
    public PositionListener refreshListener = new PositionListener() {
        @Override
        public void onItemSelected2(int position) {
            getAppHelper().show();
            loadSystemFunction();
        }
    };

    public CallBack<Boolean> wakeCallBack = new CallBack<Boolean>() {

        @Override
        public void onSuccess(Boolean value) {
            int loginType = AppDataManager.getInstance().getLoginType(IDRMainSetActivity.this);
            // Only login types 2 and 3 drop the progress here; for other types it stays up until
            // message 5072 or a failure branch dismisses it.
            if (loginType == 2 || 3 == loginType) {
                getAppHelper().dismiss();
            }
            loadSystemFunction();
        }

        @Override
        public void onError(Message msg, MsgContent msgContent) {
            getAppHelper().dismiss();
            // Error -11301 opens the password dialog in retryWake instead of a toast; any other
            // code shows a wake-failure toast.
            if (msg.arg1 == -11301) {
                retryWake(msg);
            } else {
                Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"), 0).show();
            }
        }

        // Here onFail only hides progress; unlike playCallBack, it never leaves the screen.
        @Override
        public void onFail(int errorCode) {
            getAppHelper().dismiss();
        }
    };

    public CallBack<Boolean> playCallBack = new CallBack<Boolean>() {

        @Override
        public void onSuccess(Boolean value) {
            getAppHelper().dismiss();
            int intExtra = getIntent().getIntExtra("idrStartPlay", 0);
            // The doorbell listener is attached only in play mode, matching the cleanup that
            // onDestroy does for the same extra.
            if (1 == intExtra) {
                deviceManager.setStateListener(new DoorBellListener(IDRMainSetActivity.this, deviceManager.getDevId()));
            }
        }

        @Override
        public void onError(Message msg, MsgContent msgContent) {
            getAppHelper().dismiss();
            if (msg.arg1 == -11301) {
                retryWake(msg);
            } else {
                Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"), 0).show();
            }
        }

        @Override
        public void onFail(int errorCode) {
            getAppHelper().dismiss();
            // Error code 3 shows the cannot-wake message, opens MainActivity and closes this
            // screen; other codes only hide progress.
            if (errorCode == 3) {
                Toast.makeText(IDRMainSetActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), Toast.LENGTH_LONG).show();
                startActivity2(MainActivity.class);
                finish();
            }
        }
    };

    /**
     * Shows a password setup dialog for the device on the activity from AppContext, passing
     * message.what through. Confirming retries the wake with wakeCallBack and shows progress only
     * when wakeUp returned true.
     */
    public final void retryWake(Message message) {
        android.app.Activity context = AppContext.getContext();
        PositionListener retryListener = new PositionListener() {
            @Override
            public void onItemSelected2(int i) {
                if (deviceManager.wakeUp(wakeCallBack)) {
                    getAppHelper().show();
                }
            }
        };
        DialogUtils.showPasswordSetup(context, AppDataManager.getInstance().findDevice(getDeviceName()), message.what, retryListener);
    }

    @Override
    public void onStateChanged(int id) {
        // Dispatch on the clicked row's id; ids with no case do nothing.
        switch (id) {
            case R.id.advanced_set:
                startActivity(new Intent(this, AdvancedActivity.class));
                break;
            case R.id.about_set:
                startActivity(new Intent(this, DevAboutSettingActivity.class));
                break;
            case R.id.basic_set:
                startActivity(new Intent(this, BasicSetActivity.class));
                break;
            case R.id.storage_set:
                // hasSdCard shows its own toast when it returns false, so this branch just leaves.
                if (hasSdCard()) {
                    startActivity(new Intent(this, DevStorageSettingActivity.class));
                } else {
                    return;
                }
                break;
            case R.id.storage_cloud:
                // Network type 0 stops here before the cloud-support check; with a network,
                // unsupported devices get a tip toast instead of the cloud page.
                if (NetworkUtils.getNetworkType(this) == 0) {
                    Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_LONG).show();
                    return;
                }
                if (DeviceUtils.isCloudSupported(this, getDeviceName())) {
                    startActivity(new Intent(this, CloudWebActivity.class));
                } else {
                    Toast.makeText(this, FunSDK.TS("Cloud_Storage_Tip"), Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.pwd_set:
                startActivity((new Intent(this, PassAndPermAcrivity.class)));
                break;
            case R.id.no_disturb:
                startActivity(new Intent(this, NoDisturbActivity.class));
                break;
            case R.id.human_detection_set:
                startActivity(new Intent(this, HumanDetectionActivity.class));
                break;
            case R.id.alarm_set:
                startActivity(new Intent(this, NoticeActivity.class));
                break;
            case R.id.interval_manager:
                startActivity(new Intent(this, IntervalManagerActivity.class));
                break;
            case R.id.notice_call_reservation:
                startActivity(new Intent(this, CallListActivity.class));
                break;
            case R.id.key_mananger:
                startActivity(new Intent(this, KeyManagerActivity.class));
                break;
        }
    }

    /**
     * Uses the stored storageResult when present, otherwise asks deviceManager. Traced: status 1
     * returns true; -2 and 2 both fall to the wait-for-load toast; anything else, for example 0,
     * shows the no-SD-card toast. Every false result has shown a toast.
     */
    public final boolean hasSdCard() {
        int s;
        if (storageResult != null) {
            s = storageResult.getStorageStatus();
        } else {
            s = deviceManager.getSdStatus();
        }
        if (s != -2) {
            if (s == 1) {
                return true;
            } else if (s != 2) {
                Toast.makeText(MyApplication.getInstance(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        Toast.makeText(MyApplication.getInstance(), FunSDK.TS("wait_SD_card_load"), Toast.LENGTH_SHORT).show();
        return false;
    }

    public final void loadSystemFunction() {
        // Reused across refreshes so onDestroy has one instance to release.
        if (systemFunctionManager == null) {
            systemFunctionManager = new DevConfigBase();
        }
        systemFunctionManager.getSystemFunction(getDeviceName(), new ConfigCallback<SystemFunctionBean>() {
            @Override
            public void onSuccess(SystemFunctionBean systemFunctionBean) {
                IDRMainSetActivity.this.systemFunctionBean = systemFunctionBean;
                // A null bean leaves the rows at their layout visibility; otherwise each of the
                // five rows is shown only if its OtherFunction flag is true.
                if (systemFunctionBean != null) {
                    noDisturbItem.setVisibility(systemFunctionBean.OtherFunction.SupportNoDisturbing ? View.VISIBLE : View.GONE);
                    humanDetectionItem.setVisibility(systemFunctionBean.OtherFunction.SupportPirAlarm ? View.VISIBLE : View.GONE);
                    intervalManagerItem.setVisibility(systemFunctionBean.OtherFunction.SupportIntervalWakeUp ? View.VISIBLE : View.GONE);
                    callReservationItem.setVisibility(systemFunctionBean.OtherFunction.SupportReserveWakeUp ? View.VISIBLE : View.GONE);
                    keyManagerItem.setVisibility(systemFunctionBean.OtherFunction.SupportKeySwitchManager ? View.VISIBLE : View.GONE);
                }
                // These follow-up steps run even when the bean is null: the cloud label, the
                // doorbell listener in play mode, and the master-account query.
                loadServiceState();
                int idrStartPlay = getIntent().getIntExtra("idrStartPlay", 0);
                if (1 == idrStartPlay) {
                    deviceManager.setStateListener(new DoorBellListener(IDRMainSetActivity.this, deviceManager.getDevId()));
                }
                FunSDK.SysIsDevMasterAccountFromServer(obtainDeviceHandle(), getDeviceName(), 0);
            }

            @Override
            public void onFailed(Message message, MsgContent content, String msg) {
                getAppHelper().dismiss();
                // With both message and content, the error manager shows the code with
                // refreshListener as retry. Otherwise a non-empty text is toasted, and with
                // neither the failure only hides progress.
                if (message != null && content != null) {
                    ErrorCodeManager.getInstance().showErrorWithCallback(message.what, message.arg1, content.str, true, refreshListener);
                } else if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(IDRMainSetActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 加载服务状态
     */
    public final void loadServiceState() {
        // Devices without cloud support skip the query, leaving the cloud row as laid out.
        if (!DeviceUtils.isCloudSupported(this, getDeviceName())) {
            return;
        }
        CloudServiceManager.getInstance().queryCloud(this, getDeviceName(), true, new CloudCallback<Map<String, Object>>() {
            @Override
            public void onResult(Map<String, Object> stringObjectMap) {
                // A missing key counts as false; each present value is cast to boolean.
                boolean isSupport = (boolean) (stringObjectMap.containsKey("xmc.service.support") ?
                        stringObjectMap.get("xmc.service.support") : false);
                boolean isOpen = (boolean) (stringObjectMap.containsKey("xmc.service.enable") ?
                        stringObjectMap.get("xmc.service.enable") : false);
                boolean isNormal = (boolean) (stringObjectMap.containsKey("xmc.service.normal") ?
                        stringObjectMap.get("xmc.service.normal") : false);

                // Flags are checked by priority: normal beats enabled, which beats supported. For
                // example support true, enable true, normal false gives state 2, labelled out of
                // date in orange.
                int state = -1;
                if (isNormal) {
                    state = 1;// 正常
                } else if (isOpen) {
                    state = 2;// 到期
                } else if (isSupport) {
                    state = 3;// 开启云服务
                } else {
                    state = 0;// 无云存储
                }

                switch (state) {
                    case 1://正常
                        cloudStorageItem.setVisibility(View.VISIBLE);
                        cloudStorageItem.setRightText(FunSDK.TS("in_normal_use"));
                        cloudStorageItem.setRightTextColor(getResources().getColor(R.color.healthy_green));
                        break;
                    case 2://到期
                        cloudStorageItem.setVisibility(View.VISIBLE);
                        cloudStorageItem.setRightText(FunSDK.TS("out_of_date"));
                        cloudStorageItem.setRightTextColor(getResources().getColor(R.color.warning_orange));
                        break;
                    case 3://开启云服务
                        cloudStorageItem.setVisibility(View.VISIBLE);
                        cloudStorageItem.setRightText(FunSDK.TS("not_opened"));
                        cloudStorageItem.setRightTextColor(getResources().getColor(R.color.hint_color));
                        break;
                    // States 0 and -1 change nothing, so the row keeps whatever visibility and
                    // text it had before.
                    case 0://无云存储
                    case -1://初始状态
                        break;
                    default:
                        cloudStorageItem.setVisibility(View.GONE);
                        break;
                }
            }
        }, "xmc.service");


    }


    /**
     * Each posted BatteryStorageResult replaces the current one, overriding the storage extra for
     * later hasSdCard checks.
     */
    @Subscribe
    public void receiverStorageBttery(BatteryStorageResult storageResult) {
        this.storageResult = storageResult;
    }
}
