/*
 * Sends door lock requests through FunSDK and MpsClient and routes their results back to callers.
 * The requests cover alarm push state, listen on and off, device link and unlink, ring control
 * config, ability and user info. Each request method first stores its callback in queryCallbacks
 * or saveCallbacks under a fixed key, then makes the SDK call. OnFunSDKResult later matches the
 * message id, and for config messages the config name in msgContent.str, to that key and passes
 * the result to the DevConfigBase helpers. Apart from two early failure returns, every message
 * also reaches the base class handler.
 */
package doorlock.setting;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetWorkPushMsg;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SysDevAbilityInfoBean;
import com.lib.sdk.bean.idr.DevRingControlBean;
import com.sydevia.entity.UserInfoEntity;

import app.devconfig.ConfigCallback;
import app.devconfig.DevConfigBase;
import app.util.ByteUtils;

public class DoorLockSettingModel extends DevConfigBase {
    /**
     * Set by queryWxAlarmSupport and filled by parseJson when the 5073 result arrives, so that
     * query must be made before the result is handled.
     */
    public SysDevAbilityInfoBean abilityInfo;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        Log.d("DoorLockSetting", "通知和消息，msg.what = " + msg.what + ";ex.str = " + msgContent.str + ";msg.arg1 = " + msg.arg1 + ";ex.pdata = " + (msgContent.pData == null ? "null" : ByteUtils.bytesToString(msgContent.pData)));
        switch (msg.what) {
            case 5073:
                // A negative arg1 reports failure and returns 0 without reaching the base class. A
                // non-negative arg1 with unparseable data also reports failure but still falls
                // through to the base class.
                if (msg.arg1 >= 0) {
                    if (abilityInfo.parseJson(msgContent.str)) {
                        // The success value is whether the parsed ability data marks
                        // weixin.alarmnotify as supported.
                        handleSuccess(queryCallbacks.get("weixin.alarmnotify"), abilityInfo.isConfigSupport("weixin.alarmnotify"));
                    } else {
                        handleFailure(queryCallbacks.get("weixin.alarmnotify"), msg, msgContent, null);
                    }
                } else {
                    handleFailure(queryCallbacks.get("weixin.alarmnotify"), msg, msgContent, null);
                    return 0;
                }
                break;
            case 5066:
                // For these ids, handleResult receives the raw message together with the callback
                // stored by the matching request method.
                handleResult(queryCallbacks.get("SysWXAlarmStateCheck"), msg, msgContent);
                break;
            case 5065:
                handleResult(saveCallbacks.get("SysCloseWXAlarmListen"), msg, msgContent);
                break;
            case 5064:
                handleResult(saveCallbacks.get("SysOpenWXAlarmListen"), msg, msgContent);
                break;
            case 6000:
                handleResult(saveCallbacks.get("LinkDev"), msg, msgContent);
                break;
            case 6001:
                handleResult(saveCallbacks.get("UnlinkDev"), msg, msgContent);
                break;
            case 5049:
                // As with 5073, a negative arg1 reports failure and returns 0 before the reply is
                // parsed or the base class is reached.
                if (msg.arg1 < 0) {
                    handleFailure(queryCallbacks.get("SysGetUerInfo"), msg, msgContent, null);
                    return 0;
                }
                // The user data sits under the data field of the reply and is parsed a second time
                // into UserInfoEntity.
                String data = JSON.parseObject(msgContent.str).getString("data");
                UserInfoEntity userInfoEntity = JSON.parseObject(data, UserInfoEntity.class);
                handleSuccess(queryCallbacks.get("SysGetUerInfo"), userInfoEntity);
                break;
            case 5129:
                // For 5129 and 5128, the config name in str selects the callback. Only
                // NetWork.PushMsg and Consumer.DevRingControl are handled, and reads parse into
                // NetWorkPushMsg or DevRingControlBean. Other names reach only the base class.
                if ("NetWork.PushMsg".equals(msgContent.str)) {
                    handleResult(saveCallbacks.get(msgContent.str), msg, msgContent);
                } else if (StringUtils.contrast("Consumer.DevRingControl", msgContent.str)) {
                    handleResult(saveCallbacks.get(msgContent.str), msg, msgContent);
                }
                break;
            case 5128:
                if ("NetWork.PushMsg".equals(msgContent.str)) {
                    handleGetResult(queryCallbacks.get(msgContent.str), msg, msgContent, NetWorkPushMsg.class);
                } else if (StringUtils.contrast("Consumer.DevRingControl", msgContent.str)) {
                    handleGetResult(queryCallbacks.get(msgContent.str), msg, msgContent, DevRingControlBean.class);
                }
                break;
        }
        return super.OnFunSDKResult(msg, msgContent);
    }

    public <T> void checkWxAlarmState(String deviceSn, ConfigCallback<T> callback) {
        queryCallbacks.put("SysWXAlarmStateCheck", callback);
        FunSDK.SysWXAlarmStateCheck(userId, deviceSn, 0);
    }

    public <T> void openWxAlarmListen(String deviceSn, ConfigCallback<T> callback) {
        saveCallbacks.put("SysOpenWXAlarmListen", callback);
        FunSDK.SysOpenWXAlarmListen(userId, deviceSn, 0);
    }

    public <T> void closeWxAlarmListen(String deviceSn, ConfigCallback<T> callback) {
        saveCallbacks.put("SysCloseWXAlarmListen", callback);
        FunSDK.SysCloseWXAlarmListen(userId, deviceSn, 0);
    }

    public <T> void linkDevice(String deviceSn, String loginId, ConfigCallback<T> callback) {
        saveCallbacks.put("LinkDev", callback);
        MpsClient.LinkDevEx(userId, deviceSn, "", "", loginId, "", 0);
    }

    public <T> void unlinkDevice(String deviceSn, ConfigCallback<T> callback) {
        saveCallbacks.put("UnlinkDev", callback);
        MpsClient.UnlinkDev(userId, deviceSn, 0);
    }

    public void getRingControl(String deviceSn, ConfigCallback<DevRingControlBean> callback) {
        queryCallbacks.put("Consumer.DevRingControl", callback);
        FunSDK.DevGetConfigByJson(userId, deviceSn, "Consumer.DevRingControl", 1024, -1, 5000, 0);
    }

    public <T> void setRingControl(String deviceSn, DevRingControlBean ringControl, ConfigCallback<T> callback) {
        saveCallbacks.put("Consumer.DevRingControl", callback);
        FunSDK.DevSetConfigByJson(userId, deviceSn, "Consumer.DevRingControl", handleConfigData.getSendData(HandleConfigData.getFullName("Consumer.DevRingControl", -1), ringControl), -1, 5000, 0);
    }

    /**
     * 查询是否支持微信推送
     */
    public void queryWxAlarmSupport(Context context, SysDevAbilityInfoBean abilityInfo, ConfigCallback<Boolean> callback) {
        // A null abilityInfo returns before the callback is stored or a request sent, so the
        // callback is never called.
        if (abilityInfo == null) {
            return;
        }
        // Kept for the 5073 handler, which parses the server reply into this same object.
        this.abilityInfo = abilityInfo;
        queryCallbacks.put("weixin.alarmnotify", callback);
        FunSDK.SysGetDevAbilitySetFromServer(userId, abilityInfo.getSendJson(context, "weixin.alarmnotify"), 0);
    }

    public <T> void getUserInfo(String devSn, String authToken, ConfigCallback<T> callback) {
        queryCallbacks.put("SysGetUerInfo", callback);
        FunSDK.SysGetUerInfo(userId, devSn, authToken, 0);
    }
}
