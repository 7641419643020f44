/*
 * Wraps alarm-notification requests for a device and for the user. These cover linking and
 * unlinking a device; opening, closing and checking WeChat alarm listening; and reading user info.
 * They also cover asking the server whether a device supports weixin.alarmnotify, and reading or
 * writing Consumer.DevRingControl. Each request method stores its callback under a fixed key, then
 * starts the SDK call. OnFunSDKResult later picks the callback by msg.what and, for config
 * results, by the config name in ex.str. Action and write requests use pendingCallbacks, while
 * reads use callbacks, so one key can serve a pending read and a pending write at once.
 */
package app.weixin.alarm;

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

import app.util.ByteUtils;
import app.devconfig.ConfigCallback;
import app.devconfig.DevConfigBase;

public class WeixinAlarmConfig extends DevConfigBase {
    /**
     * Set by loadWxAlarmAbility and read when the server's 5073 reply arrives. The same bean
     * builds the request and parses the answer.
     */
    public SysDevAbilityInfoBean abilityInfo;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        Log.d("devlog", "通知和消息，msg.what = " + msg.what + ";ex.str = " + ex.str + ";msg.arg1 = " + msg.arg1 + ";ex.pdata = " + (ex.pData == null ? "null" : ByteUtils.toText(ex.pData)));
        // Each case reads from the map its request method wrote to, so these keys must stay equal
        // to the ones used there.
        switch (msg.what) {
            // 连接设备结果
            case 6000:
                notifyCallback(pendingCallbacks.get("LinkDev"), msg, ex);
                break;
            // 移除设备结果
            case 6001:
                notifyCallback(pendingCallbacks.get("UnlinkDev"), msg, ex);
                break;
            case 5064:
                notifyCallback(pendingCallbacks.get("SysOpenWXAlarmListen"), msg, ex);
                break;
            case 5065:
                notifyCallback(pendingCallbacks.get("SysCloseWXAlarmListen"), msg, ex);
                break;
            // 从服务器获取设备能力集
            case 5073:
                // On failure, the callback gets the message with no text and the base class is
                // skipped.
                if (msg.arg1 < 0) {
                    notifyCallback(callbacks.get("weixin.alarmnotify"), msg, ex, (String) null);
                    return 0;
                }
                // A reply that parses is reduced to one Boolean: whether weixin.alarmnotify is
                // listed as supported. A reply that fails to parse is reported as an error.
                if (abilityInfo.parseJson(ex.str)) {
                    notifyCallback(callbacks.get("weixin.alarmnotify"), abilityInfo.isConfigSupport("weixin.alarmnotify"));
                } else {
                    notifyCallback(callbacks.get("weixin.alarmnotify"), msg, ex, (String) null);
                }
                break;
            // 获取用户信息
            case 5049:
                if (msg.arg1 < 0) {
                    notifyCallback(callbacks.get("SysGetUerInfo"), msg, ex, (String) null);
                    return 0;
                }
                // The reply is a JSON object whose data member holds the user fields. It is parsed
                // twice: once for the wrapper, then the data text into UserInfoEntity.
                UserInfoEntity userInfoEntity = JSON.parseObject(JSON.parseObject(ex.str).getString("data"), UserInfoEntity.class);
                notifyCallback(callbacks.get("SysGetUerInfo"), userInfoEntity);
                break;
            case 5066:
                notifyCallback(callbacks.get("SysWXAlarmStateCheck"), msg, ex);
                break;
            // 设置配置结果
            case 5129:
                // Set results are matched by config name. NetWork.PushMsg must match exactly,
                // while DevRingControl names go through StringUtils.contrast.
                if ("NetWork.PushMsg".equals(ex.str)) {
                    notifyCallback(pendingCallbacks.get(ex.str), msg, ex);
                } else if (StringUtils.contrast("Consumer.DevRingControl", ex.str)) {
                    notifyCallback(pendingCallbacks.get(ex.str), msg, ex);
                }
                break;
            // 获取配置结果
            case 5128:
                if ("NetWork.PushMsg".equals(ex.str)) {
                    // Get results pass the bean class, so the JSON is turned into NetWorkPushMsg
                    // or DevRingControlBean before the callback sees it.
                    notifyCallback(callbacks.get(ex.str), msg, ex, NetWorkPushMsg.class);
                } else if (StringUtils.contrast("Consumer.DevRingControl", ex.str)) {
                    notifyCallback(callbacks.get(ex.str), msg, ex, DevRingControlBean.class);
                }
                break;
        }
        // Every result also reaches the base class, except the two early error returns.
        return super.OnFunSDKResult(msg, ex);
    }

    /**
     * 获取用户信息
     *
     * @param openid
     * @param accessToken
     * @param callback
     */
    public <T> void getUserInfo(String openid, String accessToken, ConfigCallback<T> callback) {
        this.callbacks.put("SysGetUerInfo", callback);
        FunSDK.SysGetUerInfo(handle, openid, accessToken, 0);
    }

    /**
     * 连接某个设备
     *
     * @param devId
     * @param pwd
     * @param callback
     */
    public <T> void linkDev(String devId, String pwd, ConfigCallback<T> callback) {
        pendingCallbacks.put("LinkDev", callback);
        MpsClient.LinkDevEx(handle, devId, "", "", pwd, "", 0);
    }

    /**
     * 移除某个设备
     *
     * @param devId
     * @param callback
     */
    public <T> void unlinkDev(String devId, ConfigCallback<T> callback) {
        pendingCallbacks.put("UnlinkDev", callback);
        MpsClient.UnlinkDev(handle, devId, 0);
    }

    /**
     * 关闭微信通知
     *
     * @param devId
     * @param callback
     */
    public <T> void closeWxAlarmListen(String devId, ConfigCallback<T> callback) {
        pendingCallbacks.put("SysCloseWXAlarmListen", callback);
        FunSDK.SysCloseWXAlarmListen(handle, devId, 0);
    }

    /**
     * 获取门铃控制配置
     *
     * @param devId
     * @param callback
     */
    public void getDevRingControl(String devId, ConfigCallback<DevRingControlBean> callback) {
        this.callbacks.put("Consumer.DevRingControl", callback);
        // The read registers in callbacks, so its 5128 result finds this callback even while a
        // write of the same config waits in pendingCallbacks.
        FunSDK.DevGetConfigByJson(handle, devId, "Consumer.DevRingControl", 1024, -1, 5000, 0);
    }

    /**
     * 微信通知状态校验
     *
     * @param devId
     * @param callback
     */
    public <T> void checkWxAlarmState(String devId, ConfigCallback<T> callback) {
        this.callbacks.put("SysWXAlarmStateCheck", callback);
        FunSDK.SysWXAlarmStateCheck(handle, devId, 0);
    }

    /**
     * 开启微信通知
     *
     * @param devId
     * @param callback
     */
    public <T> void openWxAlarmListen(String devId, ConfigCallback<T> callback) {
        pendingCallbacks.put("SysOpenWXAlarmListen", callback);
        FunSDK.SysOpenWXAlarmListen(handle, devId, 0);
    }

    /**
     * 是否支持微信通知
     *
     * @param config
     * @param callback
     */
    public void loadWxAlarmAbility(Context context, SysDevAbilityInfoBean config,
                                   ConfigCallback<Boolean> callback) {
        // With no ability bean, nothing is registered or sent, so the callback is never called.
        if (config == null) {
            return;
        }
        this.abilityInfo = config;
        this.callbacks.put("weixin.alarmnotify", callback);
        String jsonAbility = abilityInfo.getSendJson(context, "weixin.alarmnotify");
        FunSDK.SysGetDevAbilitySetFromServer(handle, jsonAbility, 0);
    }

    public <T> void setDevRingControl(String devId, DevRingControlBean devRingControlBean, ConfigCallback<T> callback) {
        // The write registers in pendingCallbacks, so its 5129 result reaches this callback and
        // not that of a pending read.
        pendingCallbacks.put("Consumer.DevRingControl", callback);
        String command = "Consumer.DevRingControl";
        FunSDK.DevSetConfigByJson(handle, devId,
                command,
                configData.getSendData(HandleConfigData.getFullName(command, -1), devRingControlBean),
                -1, 5000, 0);
    }
}
