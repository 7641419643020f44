package app.main.devset.doorbell.interval;

import android.os.Bundle;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemFunctionBean;

import app.reserve.wakeup.WakeUpCallback;
import app.util.ByteUtils;

/**
 * Interval wake-up kept in the device config Consumer.IntervalWakeUp. Loading first asks
 * SystemFunction whether the device has the function.
 */
public class IntervalPresenterImpl implements IntervalPresenter, IFunSDKResult {
    private static final String CONFIG = "Consumer.IntervalWakeUp";

    public static class IntervalWakeUp {
        public boolean Enable;
        public int TimeInterval;
        public String SetTime;
        public boolean DoorBell;
        public boolean Snap;
        public boolean PushMsg;
        public boolean Record;
    }

    private final IntervalView view;
    private final HandleConfigData<Object> configData = new HandleConfigData<>();
    private int userId;
    private String devId;
    private int channel;

    /**
     * The wake-up modes the user picks reach the screen through wakeUpCallback directly.
     */
    public IntervalPresenterImpl(IntervalView view, WakeUpCallback wakeUpCallback) {
        this.view = view;
        userId = FunSDK.RegUser(this);
    }

    @Override
    public void loadConfig(String devId, int channel) {
        this.devId = devId;
        this.channel = channel;
        view.showLoading(true, null);
        FunSDK.DevGetConfigByJson(userId, devId, "SystemFunction", 1024, -1, 5000, 0);
    }

    @Override
    public void saveConfig(String devId, int channel, Bundle values) {
        IntervalWakeUp config = new IntervalWakeUp();
        config.Enable = values.getBoolean("intervalFunctionEnable");
        config.TimeInterval = values.getInt("timeInterval");
        config.SetTime = values.getString("intervalSetTime");
        config.DoorBell = values.getBoolean("intervalDoorBellEnable");
        config.Snap = values.getBoolean("intervalSnapEnable");
        config.PushMsg = values.getBoolean("intervalPushMsgEnable");
        config.Record = values.getBoolean("intervalRecordEnable");
        view.showLoading(true, null);
        FunSDK.DevSetConfigByJson(userId, devId, CONFIG,
                HandleConfigData.getSendData(HandleConfigData.getFullName(CONFIG, channel), config), channel, 5000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.what != 5128 && msg.what != 5129) {
            return 0;
        }
        if (msg.arg1 < 0) {
            view.hideLoading();
            view.showError(msg, ex, null);
            return 0;
        }
        if (msg.what == 5129) {
            view.hideLoading();
            view.cancel();
        } else if ("SystemFunction".equals(ex.str)) {
            if (ex.pData != null && configData.getDataObj(ByteUtils.bytesToString(ex.pData), SystemFunctionBean.class)
                    && ((SystemFunctionBean) configData.getObj()).OtherFunction.SupportIntervalWakeUp) {
                view.showIntervalFunction();
                FunSDK.DevGetConfigByJson(userId, devId, CONFIG, 1024, channel, 5000, 0);
            } else {
                view.hideLoading();
            }
        } else if (CONFIG.equals(ex.str)) {
            view.hideLoading();
            if (ex.pData != null && configData.getDataObj(ByteUtils.bytesToString(ex.pData), IntervalWakeUp.class)) {
                IntervalWakeUp config = (IntervalWakeUp) configData.getObj();
                view.showIntervalEnable(config.Enable);
                view.showIntervalTime(config.TimeInterval);
                if (config.SetTime != null) {
                    view.showSetTime(config.SetTime);
                }
                view.showWakeUpMode(config.PushMsg, config.Record, config.Snap, config.DoorBell);
            } else {
                view.showError(null, null, FunSDK.TS("get_config_f"));
            }
        }
        return 0;
    }

    @Override
    public void release() {
        FunSDK.UnRegUser(userId);
    }
}
