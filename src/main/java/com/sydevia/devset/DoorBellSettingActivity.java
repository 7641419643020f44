/*
 * Drives a doorbell device's settings screen. It wakes the device through a DeviceHandle, then
 * reads the device's Alarm.PIR config, then queries user info and the WeChat alarm state, with
 * each asynchronous FunSDK reply arriving in OnFunSDKResult by message id. Taps on rows and
 * switches reach onStateChanged, which either opens a sub-screen or sends a request whose reply
 * later confirms or reverts the matching checkbox. Shared state is the DeviceHandle made in
 * onSetup and driven by the lifecycle methods, the PIR JSON read on one reply and written back on
 * a switch tap, and a storage status taken from the launching intent or an EventBus event.
 */
package com.sydevia.devset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.mobile.main.MyApplication;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.device.idr.entity.BatteryStorageResult;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.IDRStateResult;
import com.sydevia.MainActivity;
import com.sydevia.entity.AuthorizesEntity;
import com.sydevia.entity.UserInfoEntity;
import com.sydevia.service.AlarmPushService;

import app.core.AppContext;
import app.ui.dialog.LoadingDialog;
import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.util.SharedPrefs;
import app.idr.alarm.DeviceHandle;
import app.idr.alarm.DoorBellListener;
import app.settings.SettingsStore;
import app.util.ByteUtils;
import alarm.dialog.DialogUtils;
import app.devicelist.PositionListener;

import org.greenrobot.eventbus.Subscribe;

/**
 * IDR门铃设置
 * 
 * @deprecated 该界面不再使用
 */
@Deprecated
public class DoorBellSettingActivity extends BaseActivity implements PositionListener {
    public XTitleBar titleBar;
    public ListSelectItem basicSetItem;
    public ListSelectItem psdManageItem;
    public ListSelectItem storageManageItem;
    public ListSelectItem generalItem;
    public ListSelectItem developerSettingItem;
    public CheckBox weChatAlarmCheckBox; // 微信门铃按钮

    public JSONObject pirConfig; // 人体配置
    /**
     * Created in onSetup and used by every lifecycle method after it, so onResume, onStop,
     * onRestart and onDestroy rely on onSetup having run first.
     */
    public DeviceHandle idrManager;
    /**
     * Null unless the launching intent carried a "storage" extra or an EventBus event has arrived;
     * while null, checkSdCard asks idrManager for the SD status instead.
     */
    public BatteryStorageResult batteryStorageResult;


    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_doorbell_setting);
        initViews();
        // Reads the storage extra and the saved push flag before the device is woken, so both are
        // ready for the first replies and clicks.
        initAlarmState();
        // Registration lets receiverStorageBttery receive storage events; onDestroy unregisters
        // it.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        // The stored wake-event check against the server port picks which constructor argument the
        // handle gets; only the other branch shows the "Waking_up" progress, since only there is a
        // wake awaited with a spinner.
        if (SettingsStore.isWakeEvent(AppDataManager.getInstance().serverPort)) {
            idrManager = new DeviceHandle(this, 0x11110034, getDeviceName());
        } else {
            getAppHelper().showWithMessage(FunSDK.TS("Waking_up"));
            idrManager = new DeviceHandle(this, 0X15, getDeviceName());
        }
        // Starts the chain: a successful wake leads to the PIR config read, whose reply then
        // triggers queryUserInfo.
        idrManager.wakeUp(wakeCallback);
    }

    public CallBack<Boolean> wakeCallback = new CallBack<Boolean>() {

        @Override
        public void onSuccess(Boolean aBoolean) {
            // The door bell state listener is installed only when the wake reported true and the
            // screen was opened with idrStartPlay set to 1.
            if (aBoolean && getIntent().getIntExtra("idrStartPlay", 0) == 1) {
                idrManager.setStateListener(new DoorBellListener(DoorBellSettingActivity.this, idrManager.getDevId()));
            }
            // Requested after every onSuccess, even when the Boolean is false; the 5128 reply with
            // str "Alarm.PIR" carries the config bytes.
            FunSDK.DevGetConfigByJson(obtainDeviceHandle(), getDeviceName(), "Alarm.PIR", 1024, 0, 5000, 0);
        }

        @Override
        public void onFail(int code) {
            getAppHelper().dismiss();

        }

        @Override
        public void onError(Message msg, MsgContent pdata) {
            getAppHelper().dismiss();
            // Only error -11301 gets the confirm-and-retry dialog; any other error shows a fixed
            // toast and leaves the device unwoken.
            if (msg.arg1 == -11301) {
                retryWakeUp(msg);
            } else {
                Toast.makeText(getApplicationContext(), "唤醒门铃失败，请重新唤醒门铃...", Toast.LENGTH_SHORT).show();
            }
        }
    };

    // 弹出错误提示, 确认后重新唤醒设备
    public final void retryWakeUp(Message msg) {
        // The device entry and the message id are handed to the dialog, and the retry runs only
        // when the user picks an item in it.
        DialogUtils.showPasswordSetup(AppContext.getContext(), AppDataManager.getInstance().findDevice(getDeviceName()), msg.what, new PositionListener() {
            @Override
            public void onItemSelected2(int itemTag) {
                // The wake is retried with the same wakeCallback, so a later success again fetches
                // the PIR config; the searching spinner shows only if wakeUp returns true.
                if (idrManager.wakeUp(wakeCallback)) {
                    getAppHelper().showWithMessage(FunSDK.TS("Searching"));
                }
            }
        });
    }

    public final void initViews() {
        titleBar = (XTitleBar) findViewById(R.id.dev_set_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        basicSetItem = (ListSelectItem) findViewById(R.id.basic_set);
        psdManageItem = (ListSelectItem) findViewById(R.id.psd_manage);
        storageManageItem = (ListSelectItem) findViewById(R.id.storage_manage);
        generalItem = (ListSelectItem) findViewById(R.id.general);
        developerSettingItem = (ListSelectItem) findViewById(R.id.developer_setting);
        weChatAlarmCheckBox = (CheckBox) findViewById(R.id.cbWeChatAlarm);
        // Every clickable view uses this activity as its listener, and the clicks are handled by
        // view id in onStateChanged.
        weChatAlarmCheckBox.setOnClickListener(this);
        findViewById(R.id.body_trigger_switch).setOnClickListener(this);
        findViewById(R.id.Open_alarm_switch).setOnClickListener(this);

        basicSetItem.setOnClickListener(this);
        psdManageItem.setOnClickListener(this);
        storageManageItem.setOnClickListener(this);
        generalItem.setOnClickListener(this);
        developerSettingItem.setOnClickListener(this);
    }

    public final void initAlarmState() {
        // 存储设备的信息传递过来
        int storage = getIntent().getIntExtra("storage", Integer.MIN_VALUE);
        // Integer.MIN_VALUE marks a missing extra. For example, storage 1 builds a result that
        // checkSdCard later accepts, while a missing extra leaves batteryStorageResult null.
        if (storage != Integer.MIN_VALUE) {
            batteryStorageResult = new BatteryStorageResult(storage);
        }

        LoadingDialog.getInstance(this).show();
        // The push flag is kept per device under "device_push_" plus the device name and defaults
        // to true; the 6000 and 6001 replies rewrite it.
        boolean open = SharedPrefs.getInstance(this).getBoolean("device_push_" + getDeviceName(), true);
        Log.d("dev------", "open  : " + open);
        ((CheckBox) findViewById(R.id.Open_alarm_switch)).setChecked(open);
    }

    @Override
    public void onItemSelected2(int position) {
        // Called back after an error dialog that was given this activity as its callback; it
        // re-reads the saved push state into the switch.
        initAlarmState();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Only the ids listed below are handled; any other message falls through to return 0 and
        // leaves the screen unchanged.
        switch (msg.what) {

            case 5049: {
                // A negative arg1 means failure: the error is shown and the WeChat state check
                // below is skipped.
                if (msg.arg1 < 0) {
                    AppContext.dismissProgress();
                    ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, msgContent.str, false, DoorBellSettingActivity.this);
                    return 0;
                }

                // The reply's "data" field holds the user info JSON; the checks that follow stop
                // the chain with the dialog dismissed if that info, its authorizes part, or the
                // WeChat binding is missing.
                JSONObject resultJson = JSON.parseObject(msgContent.str);
                String data = resultJson.getString("data");
                Object child = JSON.parseObject(data, UserInfoEntity.class);
                if (child == null) {
                    LoadingDialog.getInstance(this).dismiss();
                    return 0;
                }
                UserInfoEntity userInfoEntity = (UserInfoEntity) child;
                if (userInfoEntity.getAuthorizesEntity() == null) {
                    LoadingDialog.getInstance(this).dismiss();
                    return 0;
                }
                AuthorizesEntity authorizesEntity = userInfoEntity.getAuthorizesEntity();
                if (!authorizesEntity.isWxBind()) {
                    LoadingDialog.getInstance(this).dismiss();
                    return 0;
                }
                // Only a WeChat-bound account goes on to check the device's WeChat alarm state,
                // with the loading dialog kept up for that request.
                LoadingDialog.getInstance(this).show();
                FunSDK.SysWXAlarmStateCheck(obtainDeviceHandle(), getDeviceName(), 0);

                break;
            }
            case 5064: {
                AppContext.dismissProgress();
                if (msg.arg1 < 0) {
                    ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, msgContent.str, false, null);
                } else {
                    // The box is set checked only here, after a successful reply, because
                    // onWeChatAlarmToggle unchecks it while the open request is pending.
                    weChatAlarmCheckBox.setChecked(true);
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 5065: {
                AppContext.dismissProgress();
                if (msg.arg1 < 0) {
                    // A failure reverts the box to unchecked, since the click had already
                    // unchecked-to-checked it before the close request failed.
                    weChatAlarmCheckBox.setChecked(false);
                    ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, msgContent.str, false, null);
                } else {
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 5066: {
                AppContext.dismissProgress();
                if (msg.arg1 < 0) { // 出错
                    // Error -604600 still shows the WeChat row, unchecked; any other error hides
                    // the row. A success shows it checked.
                    if (msg.arg1 == -604600) {
                        weChatAlarmCheckBox.setChecked(false);
                        findViewById(R.id.relaWeChatAlarm).setVisibility(View.VISIBLE);
                    } else
                        findViewById(R.id.relaWeChatAlarm).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.relaWeChatAlarm).setVisibility(View.VISIBLE);
                    weChatAlarmCheckBox.setChecked(true);
                }
            }
            break;
            case 5128: {
                if (msg.arg1 < 0) {
                    LoadingDialog.getInstance(this).dismiss();
                    ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, msgContent.str, true, this);
                } else {
                    if ("Alarm.PIR".equals(msgContent.str)) {
                        LoadingDialog.getInstance(this).dismiss();
                        // The reply's str names the config, and its pData holds the JSON bytes; a
                        // parse that yields null hides the body-trigger row below.
                        pirConfig = JSON.parseObject(ByteUtils.bytesToString(msgContent.pData));
                        if (pirConfig != null) {
                            // The JSON keeps its settings under the key named by its "Name" field;
                            // removing PIRCheckTime here means the later write in onStateChanged
                            // sends the config back without that field.
                            pirConfig.getJSONObject(pirConfig.getString("Name")).remove("PIRCheckTime");
                        }

                        // Called before the null check, so the user info and WeChat state are
                        // queried whether or not the PIR config parsed.
                        queryUserInfo();
                        if (pirConfig == null) {
                            findViewById(R.id.relativeLayoutBody).setVisibility(View.GONE);
                            return 0;
                        }
                        CheckBox bodyTriggerSwitch = (CheckBox) findViewById(R.id.body_trigger_switch);
                        // The switch mirrors the Enable flag of the named sub-object, for example
                        // Enable true leaves it checked.
                        bodyTriggerSwitch.setChecked(pirConfig.getJSONObject(pirConfig.getString("Name")).getBooleanValue("Enable"));
                    }
                }
                break;
            }
            case 5129: {
                // The 5129 reply only reports a save; on failure the error dialog calls back
                // onItemSelected2 with this activity.
                if (msg.arg1 < 0) {
                    LoadingDialog.getInstance(this).dismiss();
                    ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, msgContent.str, true, this);
                } else {
                    if ("Alarm.PIR".equals(msgContent.str)) {
                        LoadingDialog.getInstance(this).dismiss();
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }

            case 6001: {
                LoadingDialog.getInstance(this).dismiss();
                if (msg.arg1 < 0) {
                    ((CheckBox) findViewById(R.id.Open_alarm_switch)).setChecked(true);
                    ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, msgContent.str, true, this);
                    return 0;
                }

                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                // On success the saved flag becomes false, so initAlarmState later shows the
                // switch off.
                SharedPrefs.getInstance(this).putBoolean("device_push_" + getDeviceName(), false);
                break;
            }
            case 6000: {
                LoadingDialog.getInstance(this).dismiss();
                if (msg.arg1 < 0) {
                    // Error -221202 turns off the Google push service instead of showing the
                    // error; either way the switch goes back to unchecked.
                    if (msg.arg1 == -221202) {
                        AlarmPushService.disableGooglePush(this);
                    } else {
                        ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, msgContent.str, true, this);
                    }
                    ((CheckBox) findViewById(R.id.Open_alarm_switch)).setChecked(false);
                    return 0;
                }
                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                SharedPrefs.getInstance(this).putBoolean("device_push_" + getDeviceName(), true);
                break;
            }
        }
        return 0;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // This wake uses its own callback that only installs the state listener on success, so
        // coming back to the screen does not re-read the PIR config.
        if (idrManager.wakeUp(new CallBack() {

            @Override
            public void onSuccess(Object o) {
                getAppHelper().dismiss();
                if (getIntent().getIntExtra("idrStartPlay", 0) == 1) {
                    idrManager.setStateListener(new DoorBellListener(DoorBellSettingActivity.this, idrManager.getDevId()));
                }
            }

            @Override
            public void onFail(int i) {
                if (i == 3) { // 如果休眠 不能自动唤醒
                    Toast.makeText(DoorBellSettingActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), Toast.LENGTH_LONG).show();
                    startActivity2(MainActivity.class);
                    finish();
                }
            }

            @Override
            public void onError(Message msg, MsgContent pdata) {
                getAppHelper().dismiss();
                if (msg.arg1 == -11301) {
                    retryWakeUp(msg);
                } else {
                    Toast.makeText(getApplicationContext(), "唤醒门铃失败，请重新唤醒门铃...", Toast.LENGTH_SHORT).show();
                }
            }
        })) {
            // The progress dialog shows only when wakeUp accepted the request; the callbacks above
            // dismiss it.
            getAppHelper().show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with idrManager.stop in onStop, so the handle runs only while the screen is
        // visible.
        idrManager.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        idrManager.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // 说明是通过播放界面跳进来的, 如果没有的话不处理
        if (getIntent().getIntExtra("idrStartPlay", 0) == 1) {
            SettingsStore.removeKey(getDeviceName());
            DeviceHandle.releaseDevice(this, getDeviceName());
            // The state is read before idrManager.release at the end; state 10000 is posted as
            // 10003, and any other value is posted unchanged.
            int state = idrManager.getState();
            if (state == 10000) {
                state = 10003;
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(new IDRStateResult(getDeviceName(), state));
        }

        // Runs for every launch, after the optional state post, so the handle is freed whether or
        // not idrStartPlay was set.
        idrManager.release();
    }

    @Override
    public void onStateChanged(int vId) {
        LoadingDialog dialog = null;
        // Cases match the view ids registered in initViews; the storage row opens its screen only
        // when checkSdCard returns true.
        switch (vId) {
            case R.id.basic_set:
                startActivity(new Intent(this, IDRBasicSettingActivity.class));
                break;
            case R.id.psd_manage:
                startActivity(new Intent(this, DevPsdManageActivity.class));
                break;
            case R.id.storage_manage:
                if (!checkSdCard()) {
                    return;
                }
                startActivity(new Intent(this, DevStorageSettingActivity.class));
                break;
            case R.id.general:
                startActivity(new Intent(this, DevAboutSettingActivity.class));
                break;
            case R.id.developer_setting:
                startActivity(new Intent(this, DeveloperActivity.class));
                break;
            case R.id.cbWeChatAlarm: // 微信门铃
                onWeChatAlarmToggle();
                break;
            case R.id.body_trigger_switch:
                if (pirConfig != null) {
                    // The switch has already toggled when this runs, so its new state goes into
                    // Enable and the whole stored config is sent back; the 5129 reply reports the
                    // result.
                    pirConfig.getJSONObject(pirConfig.getString("Name")).put("Enable", ((CheckBox) findViewById(R.id.body_trigger_switch)).isChecked());
                    LoadingDialog.getInstance(this).show();
                    FunSDK.DevSetConfigByJson(obtainDeviceHandle(), getDeviceName(), "Alarm.PIR", pirConfig.toJSONString(), -1, 5000, 0);
                } else {
                    // Without a parsed config there is nothing to write, so only a toast is shown
                    // and the switch keeps its toggled state.
                    Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.Open_alarm_switch: {
                dialog = LoadingDialog.getInstance(this);
                dialog.show();

                // The checkbox already holds its new value: checked links the device for push
                // using its stored name bytes, unchecked unlinks it, and the 6000 or 6001 reply
                // confirms or reverts the switch.
                boolean open = ((CheckBox) findViewById(R.id.Open_alarm_switch)).isChecked();
                if (open) {
                    MpsClient.LinkDevEx(obtainDeviceHandle(), getDeviceName(), "", "", ByteUtils.bytesToString(AppDataManager.getInstance().findDevice(getDeviceName()).st_1_Devname), "", 0);
                } else {
                    MpsClient.UnlinkDev(obtainDeviceHandle(), getDeviceName(), 0);
                }
            }
            break;
        }
    }

    /**
     * 是否同意微信提示
     */
    public final void onWeChatAlarmToggle() {

        // 关闭微信提醒
        if (!weChatAlarmCheckBox.isChecked()) {
            // Unchecked after the click means the user turned the alarm off, so the close request
            // goes out at once; its reply re-checks the box on failure.
            AppContext.showProgress();
            FunSDK.SysCloseWXAlarmListen(obtainDeviceHandle(), getDeviceName(), 0);
            return;
        } else {
            // A click that checked the box is undone at once, so it stays unchecked until the 5064
            // success reply sets it checked.
            weChatAlarmCheckBox.setChecked(false);
        }
        // Once "WECHAT_ALARM_NO_AGAIN" is saved as true, the prompt is skipped and the listen
        // request is sent straight away.
        if (SharedPrefs.getInstance(this).getBoolean("WECHAT_ALARM_NO_AGAIN", false)) {
            openWeChatAlarmListen();
            return;
        }

        DialogUtils.showStyledMessage(this, FunSDK.TS("concerned_wechat_prompt"), FunSDK.TS("i_know"), R.color.prompt_cancel, 0, FunSDK.TS("not_again"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listen request is sent on any button click; the preference is saved only
                // when the dialog reports confirmed.
                if (DialogUtils.confirmed) {
                    SharedPrefs.getInstance(DoorBellSettingActivity.this).putBoolean("WECHAT_ALARM_NO_AGAIN", true);
                }
                openWeChatAlarmListen();
            }
        });
    }

    /**
     * 打开微信提醒
     */
    public final void openWeChatAlarmListen() {
        // The progress shown here is dismissed by the reply handling in OnFunSDKResult.
        AppContext.showProgress();
        FunSDK.SysOpenWXAlarmListen(obtainDeviceHandle(), getDeviceName(), 0);
    }

    /**
     * 查询用户信息
     */
    public final void queryUserInfo() {
        LoadingDialog dialog;
        // Login type 1 fetches user info with the saved username and password, and type 5 checks
        // the WeChat alarm state directly. Any other type sends nothing and shows no loading
        // dialog.
        switch (AppDataManager.getInstance().getLoginType(this)) {
            case 1:
                dialog = LoadingDialog.getInstance(this);
                dialog.show();
                String userName = SharedPrefs.getInstance(this).getString("user_username", "");
                String password = SharedPrefs.getInstance(this).getString("user_password", "");
                FunSDK.SysGetUerInfo(obtainDeviceHandle(), userName, password, 0);
                break;
            case 5:
                dialog = LoadingDialog.getInstance(this);
                dialog.show();
                FunSDK.SysWXAlarmStateCheck(obtainDeviceHandle(), getDeviceName(), 0);
                break;
        }
    }

    // 检查设备是否存在存储设备
    public final boolean checkSdCard() {
        int storageStatus = 0;
        // Prefers the status from the intent or the latest EventBus event; only when neither
        // exists does it ask the device handle.
        if (batteryStorageResult != null) {
            storageStatus = batteryStorageResult.getStorageStatus();
        } else {
            storageStatus = idrManager.getSdStatus();
        }


        // For example, status 2 or -2 shows a wait-for-card toast and returns false, 1 returns
        // true, and 0 or any other value shows the no-SD-card toast and returns false.
        switch (storageStatus) {
            case -2:
            case 2:
                Toast.makeText(MyApplication.getInstance(), FunSDK.TS("wait_SD_card_load"), Toast.LENGTH_SHORT).show();
                return false;
            case 1:
                return true;
            default:
                Toast.makeText(MyApplication.getInstance(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
                return false;
        }
    }

    // 接收存储状态事件
    @Subscribe
    public void receiverStorageBttery(BatteryStorageResult storageResult) {
        // Each event replaces the previous result, so checkSdCard always uses the latest status
        // received.
        batteryStorageResult = storageResult;
    }
}
