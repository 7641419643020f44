/*
 * Loads and saves a device's volume-detection configuration through FunSDK and reports the outcome
 * to a SoundDetectCallback. The constructor registers this object for SDK results and requests the
 * config at once. The reply arrives in OnFunSDKResult, which parses the JSON into info. The
 * getters and setters only read and edit info in memory, so saveConfig must be called to send
 * changes. They return defaults or do nothing until a successful read has filled info.
 */
package app.doorbell.sounddetect.presenter;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SoundDetectInfoBean;

import app.base.ErrorCodeManager;
import app.doorbell.sounddetect.callback.SoundDetectCallback;
import app.doorbell.sounddetect.callback.SoundDetectFunSdkListener;
import app.util.ByteUtils;

/**
 * 声音检测的Presenter
 */

public class SoundDetectPresenter implements SoundDetectFunSdkListener {

    public SoundDetectCallback callback;
    public int handle;
    public String devId;
    public SoundDetectInfoBean info;

    public SoundDetectPresenter(SoundDetectCallback callback, String devId) {
        this.callback = callback;
        this.devId = devId;
        // Registers this presenter to receive SDK messages. The returned id must be stored before
        // requestConfig runs, because every request passes it.
        handle = FunSDK.GetId(handle, this);
        requestConfig();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // 获取配置结果
            case 5128:
                // A negative arg1 is an error code. A successful read with no payload, unparsable
                // JSON or a null object falls through to onGetResult(false) below.
                if (msg.arg1 >= 0) {
                    if (msgContent.pData != null) {
                        String jsonStr = ByteUtils.bytesToString(msgContent.pData);
                        HandleConfigData config = new HandleConfigData<>();
                        if (config.getDataObj(jsonStr, SoundDetectInfoBean.class)) {
                            info = (SoundDetectInfoBean) config.getObj();
                            if (info != null){
                                callback.onGetResult(true);
                                // Returns early so that the failure callback below does not fire
                                // as well.
                                return 0;
                            }
                        }
                    }
                } else {
                    ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                }
                callback.onGetResult(false);
                break;
            // 保存配置结果
            case 5129:
                if (msg.arg1 >= 0) {
                    callback.onSetResult(true);
                } else {
                    ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                    callback.onSetResult(false);
                }
                break;
        }
        return 0;
    }

    public final void requestConfig() {
        FunSDK.DevGetConfigByJson(handle, devId, "Detect.VolumeDetection", 1024, -1, 5000, 0);
    }

    public int getSensitivity() {
        // Returns 0 until the configuration has loaded.
        return info != null ? info.Sensitivity : 0;
    }

    public boolean isEnabled() {
        return info != null && info.Enable;
    }

    public void saveConfig() {
        // Without a loaded info, nothing is sent and no onSetResult callback fires.
        if (info != null) {
            FunSDK.DevSetConfigByJson(handle, devId, "Detect.VolumeDetection",
                    HandleConfigData.getSendData("Detect.VolumeDetection", "0x08",  info), -1, 5000, 0);
        }
    }

    public void setEnabled(boolean enabled) {
        if (info != null) {
            info.Enable = enabled;
        }
    }

    public void setSensitivity(int sensitivity) {
        if (info != null) {
            info.Sensitivity = sensitivity;
        }
    }
}
