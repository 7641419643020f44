/*
 * Singleton that sends door-lock commands to a device through FunSDK and routes the device's
 * replies to callers. Each request method first stores its callback in callbacks or beanCallbacks
 * under the command name, then sends; OnFunSDKResult picks the callback back out by msg.what and
 * ex.str, parses the reply, and finally hands the message to DevConfigBase. Because the maps are
 * keyed only by command name, a second request for the same command replaces the first's callback
 * before its reply arrives. getInstance must be used so the SDK handle is registered before any
 * send.
 */
package app.doorlock;

import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.lib.sdk.bean.doorlock.MessagePushAuthBean;
import com.lib.sdk.bean.doorlock.MessageStatisticsBean;
import com.lib.sdk.bean.doorlock.OPDoorLockProCmd;

import app.util.ByteUtils;
import app.devconfig.ConfigCallback;
import app.devconfig.DevConfigBase;
import app.util.LogUtil;

import java.util.List;

/**
 * 门锁配置管理
 *
 */
public class DoorLockManager extends DevConfigBase {
    public DoorLockManager() {
    }

    /**
     * Calls initHandle on every access, passing the current handle to FunSDK.GetId, so the
     * returned instance always has an SDK handle before it sends anything.
     */
    public static DoorLockManager getInstance() {
        InstanceHolder.getInstance().initHandle();
        return InstanceHolder.getInstance();
    }

    /**
     * A static nested holder creates the single instance when the holder class is first loaded.
     */
    public static class InstanceHolder {
        public final static DoorLockManager instance = new DoorLockManager();

        public static DoorLockManager getInstance() {
            return instance;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        LogUtil.d("lockdebug", "门锁，msg.what = " + msg.what + ";ex.str = " + ex.str + ";msg.arg1 = " + msg.arg1 + ";ex.pdata = "
                + (ex.pData == null ? "null" : ByteUtils.toText(ex.pData)));

        // 5128 carries replies to DevGetConfigByJson requests and 5131 carries replies to
        // DevCmdGeneral commands; within each, ex.str is the command name the callback was stored
        // under.
        switch (msg.what) {
            case 5128:
                switch (ex.str) {
                    //门锁管理---是否绑定关注设备
                    case "Consumer.IsDoorLockAdded": {
                        handleGetResult(beanCallbacks.get(ex.str), msg, ex, DoorLockAdded.class);
                        break;
                    }

                    default:
                        break;
                }
                break;
            case 5131:
                switch (ex.str) {
                    case "GetAllDevList"://获取设备列表
                        // List-returning commands use beanCallbacks with the bean class used to
                        // parse the reply; set-style commands use callbacks and only report the
                        // outcome.
                        handleGetResult(beanCallbacks.get(ex.str), msg, ex, DoorLockBean.class);
                        break;
                    case "GetUsrInfo"://获取用户列表
                        handleGetResult(beanCallbacks.get(ex.str), msg, ex, DoorLockAuthManageBean.class);
                        break;
                    case "SetTmpPasswd"://设置临时密码
                        handleResult(callbacks.get(ex.str), msg, ex);
                        break;
                    case "ChangeUsrName"://重命名用户
                        handleResult(callbacks.get(ex.str), msg, ex);
                        break;
                    case "RemoteUnlock"://远程开门
                        ConfigCallback callback = callbacks.get(ex.str);

                        //部分错误码仍需根据返回的数据判断结果
                        if (msg.arg1 < 0 && msg.arg1 != -70120 && msg.arg1 != -10000) {
                            handleFailure(callback, msg, ex, null);
                        } else {
                            if (ex.pData != null) {
                                handleSuccess(callback, JSON.parseObject(ByteUtils.toText(ex.pData)).getIntValue("Ret"));
                            }
                        }
                        break;
                    // These three commands share one handler through case fall-through.
                    case "ChangeMessagePushAuth"://修改消息推送开关
                    case "SetConsSensorAlarm"://设置门磁参数
                    case "SetMessageStatistics"://消息统计
                        handleResult(callbacks.get(ex.str), msg, ex);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;

        }
        // Runs after the switch for every message, so the base class also sees replies already
        // handled here.
        return super.OnFunSDKResult(msg, ex);
    }

    @Override
    public void clearPendingCallbacks() {
        callbacks.clear();
        beanCallbacks.clear();
    }

    public void initHandle() {
        this.handle = FunSDK.GetId(this.handle, this);
    }

    //请求设备列表
    public void requestAllDevList(String deviceId, ConfigCallback<List<DoorLockBean>> callback) {
        beanCallbacks.put("GetAllDevList", callback);
        OPDoorLockProCmd opDoorLockProCmd = new OPDoorLockProCmd();
        opDoorLockProCmd.Cmd = "GetAllDevList";
        sendCommand(deviceId, opDoorLockProCmd);
    }

    //是否绑定关注设备
    public void isDoorLockAdded(String deviceId, ConfigCallback<DoorLockAdded> callback) {
        String CMD = "Consumer.IsDoorLockAdded";
        beanCallbacks.put(CMD, callback);
        FunSDK.DevGetConfigByJson(handle, deviceId, CMD, 8 * 1024, -1, 5000, 0);
    }

    //设置临时密码
    public <T> void setTempPasswd(String deviceId, String arg1, List<DoorLockBean.TempPasswdBean> tempPasswds,
                                  ConfigCallback<T> callback) {
        callbacks.put("SetTmpPasswd", callback);
        OPDoorLockProCmd opDoorLockProCmd = new OPDoorLockProCmd();
        opDoorLockProCmd.Cmd = "SetTmpPasswd";
        opDoorLockProCmd.Arg1 = arg1;
        opDoorLockProCmd.TempPasswd = tempPasswds;
        sendCommand(deviceId, opDoorLockProCmd);
    }

    //获用户列表
    public void requestUserInfo(String deviceId, ConfigCallback<List<DoorLockAuthManageBean>> callback) {
        beanCallbacks.put("GetUsrInfo", callback);
        OPDoorLockProCmd opDoorLockProCmd = new OPDoorLockProCmd();
        opDoorLockProCmd.Cmd = "GetUsrInfo";
        sendCommand(deviceId, opDoorLockProCmd);
    }

    //重命名用户
    public <T> void changeUserName(String deviceId, List<DoorLockAuthManageBean> doorLockAuthManages, ConfigCallback<T> callback) {
        callbacks.put("ChangeUsrName", callback);
        OPDoorLockProCmd opDoorLockProCmd = new OPDoorLockProCmd();
        opDoorLockProCmd.Cmd = "ChangeUsrName";
        opDoorLockProCmd.DoorLockAuthManage = doorLockAuthManages;
        sendCommand(deviceId, opDoorLockProCmd);
    }

    //远程开门
    public void remoteUnlock(String deviceId, String optionType, String lockId, ConfigCallback<Integer> callback) {
        callbacks.put("RemoteUnlock", callback);
        OPDoorLockProCmd opDoorLockProCmd = new OPDoorLockProCmd();
        opDoorLockProCmd.Cmd = "RemoteUnlock";
        opDoorLockProCmd.Arg1 = optionType;
        opDoorLockProCmd.Arg2 = lockId;
        sendCommand(deviceId, opDoorLockProCmd);
    }

    //修改消息推送开关
    public <T> void changeMessagePushAuth(String deviceId, String userId, MessagePushAuthBean messagePushAuthBean,
                                          ConfigCallback<T> callback) {
        callbacks.put("ChangeMessagePushAuth", callback);
        OPDoorLockProCmd opDoorLockProCmd = new OPDoorLockProCmd();
        opDoorLockProCmd.Cmd = "ChangeMessagePushAuth";
        opDoorLockProCmd.Arg1 = userId;
        opDoorLockProCmd.MessagePushAuth = messagePushAuthBean;
        sendCommand(deviceId, opDoorLockProCmd);
    }

    //消息统计
    public <T> void setMessageStatistics(String deviceId, Boolean enable, ConfigCallback<T> callback) {
        callbacks.put("SetMessageStatistics", callback);
        MessageStatisticsBean messageStatisticsBean = new MessageStatisticsBean();
        messageStatisticsBean.setEnable(enable);
        OPDoorLockProCmd opDoorLockProCmd = new OPDoorLockProCmd();
        opDoorLockProCmd.Cmd = "SetMessageStatistics";
        opDoorLockProCmd.Arg1 = "";
        opDoorLockProCmd.MessageStatistics = messageStatisticsBean;
        sendCommand(deviceId, opDoorLockProCmd);
    }

    /**
     * Wraps the command in the JSON envelope from HandleConfigData and sends it as bytes in the
     * platform default charset; Cmd is also the command name that comes back as ex.str. The
     * envelope is built a second time only for the log line.
     */
    public final void sendCommand(String deviceId, OPDoorLockProCmd cmd) {
        FunSDK.DevCmdGeneral(handle, deviceId, OPDoorLockProCmd.JSON_ID, cmd.Cmd, 0, 5000,
                HandleConfigData.getSendData(OPDoorLockProCmd.JSON_NAME, "0x01", cmd).getBytes(), -1, 0);
        Log.d("lockdebug", "门锁，send = " + HandleConfigData.getSendData(OPDoorLockProCmd.JSON_NAME, "0x01", cmd));
    }
}
