/*
 * Base screen for devices that must be woken before use. onSetup builds a DeviceHandle for the
 * device type and starts a wake-up. onResume, onStop and onDestroy start, stop and release that
 * handle, and onRestart repeats the wake through sleepCallback. Both callbacks dismiss the
 * progress indicator. On error code -11301 they open a password dialog, and confirming it retries
 * the wake with wakeCallback. Subclasses supply initViews and onWakeSuccess.
 */
package app.doorbell.wake;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.xm.device.idr.entity.CallBack;
import com.sydevia.MainActivity;

import app.base.BaseActivity;
import app.core.AppContext;
import app.devicelist.PositionListener;
import app.device.AppDataManager;
import app.idr.alarm.DeviceHandle;
import app.settings.SettingsStore;
import alarm.dialog.DialogUtils;

/**
 * 唤醒界面基类
 */
public abstract class WakeUpBaseActivity extends BaseActivity {

    /**
     * Device type read from AppDataManager in onSetup and passed to DeviceHandle and
     * SettingsStore.
     */
    public int state = 0;

    /**
     * 唤醒辅助类
     */
    public DeviceHandle wakeHelper;

    /**
     * 初始化界面控件
     */
    public abstract void initViews();

    /**
     * 唤醒成功回调
     *
     * @param isSleep 是否休眠
     */
    public abstract void onWakeSuccess(boolean isSleep);

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onStateChanged(int state) {

    }

    /**
     * By default this only hides the progress indicator. Subclasses can override it to act on
     * isSleep after onRestart.
     */
    public void onWakeChecked(boolean isSleep) {
        getAppHelper().dismiss();
    }

    /**
     * 唤醒回调函数
     */
    public CallBack<Boolean> wakeCallback = new CallBack<Boolean>() {
        @Override
        public void onSuccess(Boolean isSleep) {
            getAppHelper().dismiss();
            onWakeSuccess(isSleep);
        }

        @Override
        public void onFail(int errorCode) {
            getAppHelper().dismiss();
        }

        @Override
        public void onError(Message msg, MsgContent msgContent) {
            getAppHelper().dismiss();
            switch (msg.arg1) {
                // This error code leads to the password dialog instead of the generic failure
                // toast.
                case -11301:
                    wakeDevice(msg);
                    break;
                default:
                    Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 查询休眠回调函数
     */
    public CallBack<Boolean> sleepCallback = new CallBack<Boolean>() {
        @Override
        public void onSuccess(Boolean isSleep) {
            onWakeChecked(isSleep);
        }

        @Override
        public void onFail(int errorCode) {
            getAppHelper().dismiss();
            // Only error code 3 is handled. The user is told the device cannot be woken,
            // MainActivity is opened and this screen closes. Other codes only hide the progress
            // indicator.
            if (errorCode == 3) {
                Toast.makeText(WakeUpBaseActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), Toast.LENGTH_LONG).show();
                startActivity2(MainActivity.class);
                finish();
            }
        }

        @Override
        public void onError(Message msg, MsgContent msgContent) {
            getAppHelper().dismiss();
            switch (msg.arg1) {
                case -11301:
                    wakeDevice(msg);
                    break;
                default:
                    Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 更新休眠状态,例如主动休眠
     *
     * @param state 是否休眠
     */
    public void setSleepState(boolean state) {
        this.wakeHelper.updateSleepState(state);
    }

    /**
     * The message's what value is passed to the dialog. The wake is retried only after the user
     * confirms through onItemSelected2, and the progress indicator is shown only if wakeUp returns
     * true.
     */
    public final void wakeDevice(Message message) {
        PositionListener positionListener = new PositionListener() {

            @Override
            public void onItemSelected2(int position) {
                if (wakeHelper.wakeUp(wakeCallback)) {
                    getAppHelper().show();
                }
            }
        };
        DialogUtils.showPasswordSetup(AppContext.getContext(), AppDataManager.getInstance().findDevice(getDeviceName()), message.what, positionListener);
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        initViews();
        state = AppDataManager.getInstance().getDevType(getDeviceName());
        // wakeHelper must be created here, before onResume calls start on it.
        wakeHelper = new DeviceHandle(this, state, getDeviceName());
        wakeHelper.wakeUp(wakeCallback);
        // The waking message appears only for device types that SettingsStore knows but does not
        // mark as wake events.
        if (SettingsStore.isKnownEvent(state) && !SettingsStore.isWakeEvent(state)) {
            getAppHelper().showWithMessage(FunSDK.TS("Waking_up"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        wakeHelper.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        wakeHelper.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        wakeHelper.release();
    }


    @Override
    public void onRestart() {
        super.onRestart();
        // When the user returns to this screen, the wake runs again. Its results go to
        // sleepCallback, and so to onWakeChecked instead of onWakeSuccess.
        if (wakeHelper.wakeUp(sleepCallback)) {
            getAppHelper().show();
        }
    }

}
