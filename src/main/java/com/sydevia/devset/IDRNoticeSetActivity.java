/*
 * Runs a doorbell's notification settings screen, marked deprecated, where taps start SDK requests
 * and OnFunSDKResult applies their replies to the switches. After wake-up it checks the WeChat
 * alarm state: for login type 1 it first fetches the user's info with stored credentials, and for
 * type 5 it asks directly. The push switch links or unlinks the device through MpsClient and
 * stores the outcome per device in SharedPrefs. The WeChat switch opens or closes WeChat alarm
 * listening after an optional prompt. The shock and no-disturb switches are stored locally only.
 */
package com.sydevia.devset;

import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.entity.AuthorizesEntity;
import com.sydevia.entity.UserInfoEntity;
import com.sydevia.fragment.IDRSelectRingFragment;
import com.sydevia.service.AlarmPushService;

import androidx.fragment.app.FragmentTransaction;

import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.util.SharedPrefs;
import app.idr.alarm.AlarmCallHelper;
import app.settings.SettingsStore;
import app.doorbell.wake.WakeUpBaseActivity;
import alarm.dialog.DialogUtils;
import app.devicelist.PositionListener;
import app.util.ByteUtils;
import app.core.AppContext;
import app.ui.dialog.LoadingDialog;

@Deprecated
public class IDRNoticeSetActivity extends WakeUpBaseActivity implements PositionListener {
    public XTitleBar titleBar;
    public ListSelectItem ringItem;
    /**
     * These switches are also set from request replies, so a checkbox may be put back after a
     * failed request.
     */
    public CheckBox shockCheckBox, alarmSwitch, weChatAlarmCheckBox;

    @Override
    public void onWakeSuccess(boolean resultFlag) {
        getAppHelper().show();
        // Which requests follow depends on the last login type.
        checkWeChatStatus();
    }

    @Override
    public void onItemSelected2(int position) {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Each case hides the progress its request showed before handling the result; after the
        // switch, every message is also passed on to the base class.
        switch (msg.what) {
            case 5049:
                if (msg.arg1 < 0) {
                    AppContext.hideProgress();
                    ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, msgContent.str, false, this);
                } else {
                    // The user info is JSON text under the data key of the reply string; only its
                    // WeChat binding decides whether the alarm state is checked next.
                    UserInfoEntity userInfoEntity = JSON.parseObject(JSON.parseObject(msgContent.str).getString("data"), UserInfoEntity.class);
                    if (userInfoEntity == null) {
                        LoadingDialog.getInstance(this).dismiss();
                    } else {
                        AuthorizesEntity authorizesEntity = userInfoEntity.getAuthorizesEntity();
                        if (userInfoEntity.getAuthorizesEntity() == null) {
                            LoadingDialog.getInstance(this).dismiss();
                        } else {
                            // Only a bound WeChat account leads to the state check; otherwise the
                            // WeChat row keeps its layout visibility.
                            if (authorizesEntity.isWxBind()) {
                                LoadingDialog.getInstance(this).show();
                                FunSDK.SysWXAlarmStateCheck(obtainDeviceHandle(), getDeviceName(), 0);
                            } else {
                                LoadingDialog.getInstance(this).dismiss();
                            }
                        }
                    }
                }
                break;
            case 6000: {
                LoadingDialog.getInstance(this).dismiss();
                if (msg.arg1 < 0) {
                    // This code turns off Google push instead of showing an error.
                    if (msg.arg1 == -221202) {
                        AlarmPushService.disableGooglePush(this);
                    } else
                        ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, msgContent.str, true, this);
                    // Any failed link, including the case above, turns the push switch back off.
                    alarmSwitch.setChecked(false);
                } else {
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    // The device_push_ key is what initViews reads on the next visit.
                    SharedPrefs.getInstance(this).putBoolean("device_push_" + getDeviceName(), true);
                }
            }
            break;
            case 6001: {
                LoadingDialog.getInstance(this).dismiss();
                if (msg.arg1 < 0) {
                    // A failed unlink turns the switch back on and leaves the stored value as it
                    // was.
                    alarmSwitch.setChecked(true);
                    ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, msgContent.str, true, this);
                } else {
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    SharedPrefs.getInstance(this).putBoolean("device_push_" + getDeviceName(), false);
                }
            }
            break;
            case 5064:
                AppContext.hideProgress();
                if (msg.arg1 < 0) {
                    ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, msgContent.str, false, null);
                } else {
                    // Opening WeChat listening succeeded; the box was unchecked when tapped, so it
                    // is checked only here.
                    weChatAlarmCheckBox.setChecked(true);
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
                break;
            case 5065:
                AppContext.hideProgress();
                if (msg.arg1 < 0) {
                    // The close request failed; the box is left unchecked.
                    weChatAlarmCheckBox.setChecked(false);
                    ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, msgContent.str, false, null);
                } else {
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
                break;
            case 5066:
                AppContext.hideProgress();
                if (msg.arg1 < 0) {
                    // Error -604600 still shows the WeChat row, unchecked; any other error leaves
                    // the row as it was, and success shows it checked.
                    if (msg.arg1 == -604600) {
                        weChatAlarmCheckBox.setChecked(false);
                        findViewById(R.id.relaWeChatAlarm).setVisibility(View.VISIBLE);
                    }
                } else {
                    findViewById(R.id.relaWeChatAlarm).setVisibility(View.VISIBLE);
                    weChatAlarmCheckBox.setChecked(true);
                }
                break;
            default:
                break;
        }
        return super.OnFunSDKResult(msg, msgContent);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_idr_notice_set);
        titleBar = findViewById(R.id.basic_set_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        ringItem = findViewById(R.id.itemRings);
        ringItem.setOnClickListener(this);

        shockCheckBox = findViewById(R.id.checkBoxShock);
        boolean callShock = SettingsStore.getCallShock(this, getDeviceName());
        shockCheckBox.setChecked(callShock);
        shockCheckBox.setOnClickListener(this);
        //alarm 推送
        boolean isPushOpen = SharedPrefs.getInstance(this).getBoolean("device_push_" + getDeviceName(), true);
        // Push state comes from the last stored outcome for this device, true if none was ever
        // stored.
        alarmSwitch = findViewById(R.id.Open_alarm_switch);
        alarmSwitch.setChecked(isPushOpen);
        alarmSwitch.setOnClickListener(this);

        weChatAlarmCheckBox = findViewById(R.id.cbWeChatAlarm);
        // Its checked state is set only by the state-check reply or by the toggle handling.
        weChatAlarmCheckBox.setOnClickListener(this);
    }

    public final void checkWeChatStatus() {
        // Login types other than 1 and 5 send no request.
        int lastLoginType = AppDataManager.getInstance().getLoginType(this);
        switch (lastLoginType) {
            case 1: {
                LoadingDialog.getInstance(this).show();
                // Stored username and password are passed to SysGetUerInfo, whose reply the 5049
                // case handles.
                String username = SharedPrefs.getInstance(this).getString("user_username", "");
                String password = SharedPrefs.getInstance(this).getString("user_password", "");
                FunSDK.SysGetUerInfo(obtainDeviceHandle(), username, password, 0);
            }
            break;
            case 5: {
                LoadingDialog.getInstance(this).show();
                FunSDK.SysWXAlarmStateCheck(obtainDeviceHandle(), getDeviceName(), 0);
            }
            break;
        }
    }

    @Override
    public void onStateChanged(int resId) {
        switch (resId) {
            case R.id.itemRings:
                IDRSelectRingFragment idrSelectRingFragment = new IDRSelectRingFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(android.R.id.content, idrSelectRingFragment);
                transaction.addToBackStack(IDRSelectRingFragment.class.getSimpleName());
                transaction.commit();
                break;
            case R.id.checkBoxShock:
                boolean shockIsOpen = shockCheckBox.isChecked();
                SettingsStore.setCallShock(IDRNoticeSetActivity.this, getDeviceName(), shockIsOpen);
                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                break;
            case R.id.no_disturb_mode_switch:
                // Reads the no-disturb checkbox by id each time and stores its state through
                // AlarmCallHelper without contacting the device.
                CheckBox checkBox = findViewById(R.id.no_disturb_mode_switch);
                boolean isChecked = checkBox.isChecked();
                AlarmCallHelper.setCallViewOpen(this, getDeviceName(), isChecked);
                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                break;
            case R.id.cbWeChatAlarm:
                onWeChatAlarmToggled();
                break;
            case R.id.Open_alarm_switch://开启关闭消息推送
                LoadingDialog.getInstance(this).show();
                // The switch has already flipped when this runs, so checked means the user just
                // turned push on.
                if (alarmSwitch.isChecked()) {
                    SDBDeviceInfo deviceInfo = AppDataManager.getInstance().findDevice(getDeviceName());
                    // The device's stored name is passed as one of the link parameters.
                    String deviceName = ByteUtils.bytesToString(deviceInfo.st_1_Devname);
                    MpsClient.LinkDevEx(obtainDeviceHandle(), getDeviceName(), "", "", deviceName, "", 0);
                } else {
                    MpsClient.UnlinkDev(obtainDeviceHandle(), getDeviceName(), 0);
                }
                break;
            default:
                break;
        }
    }

    public final void openWeChatListen() {
        // Shows the app-wide progress that the 5064 reply hides.
        AppContext.showProgress();
        FunSDK.SysOpenWXAlarmListen(obtainDeviceHandle(), getDeviceName(), 0);
    }

    public final void onWeChatAlarmToggled() {
        // Turning on unchecks the box at once; it is checked again only when the 5064 reply
        // succeeds.
        if (weChatAlarmCheckBox.isChecked()) {
            //开启是否重视微信提示
            weChatAlarmCheckBox.setChecked(false);
            boolean isNoPrompt = SharedPrefs.getInstance(this).getBoolean("WECHAT_ALARM_NO_AGAIN", false);
            if (isNoPrompt) {
                openWeChatListen();
            } else {
                // The dialog's button always goes on to openWeChatListen; if DialogUtils.confirmed
                // is true at click time, the prompt is suppressed from then on.
                DialogUtils.showStyledMessage(this, FunSDK.TS("concerned_wechat_prompt"), FunSDK.TS("i_know"), R.color.prompt_cancel, 0, FunSDK.TS("not_again"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (DialogUtils.confirmed) {
                                    SharedPrefs.getInstance(IDRNoticeSetActivity.this).putBoolean("WECHAT_ALARM_NO_AGAIN", true);
                                }
                                openWeChatListen();
                            }
                        });
            }
        } else {
            // Turning off sends the close request, whose reply the 5065 case handles.
            AppContext.showProgress();
            FunSDK.SysCloseWXAlarmListen(obtainDeviceHandle(), getDeviceName(), 0);
        }
    }
}
