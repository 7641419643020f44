/*
 * Manages a device's scheduled wake-up reservations. Add, delete and change each send one
 * Parameter, and listing sends none, all through sendReserveCommand tagged with the action name.
 * The callback is stored under that same name before sending: listing uses callbacks, and the
 * other three use pendingCallbacks. OnFunSDKResult matches ex.str against those names to find the
 * callback, and for listing it parses the returned JSON into Parameter objects.
 */
package app.reserve.wakeup;

import android.os.Message;
import android.util.Log;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.ReserveWakeUp;

import app.util.ByteUtils;
import app.devconfig.ConfigCallback;
import app.devconfig.DevConfigBase;
import app.util.LogUtil;

import java.util.List;

public class ReserveConfig extends DevConfigBase {

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        LogUtil.d("devlog", "来电预约，msg.what = " + msg.what + ";ex.str = " + ex.str
                + ";msg.arg1 = " + msg.arg1
                + ";ex.pdata = " + (ex.pData == null ? "null" : ByteUtils.toText(ex.pData)));
        // 设备通用命令结果
        if (msg.what == 5131) {
            // ex.str holds the action name the command was sent with, so it picks which stored
            // callback gets this result.
            switch (ex.str) {
                case "AddReserveItem":
                case "DeleteReserveItem":
                case "ChangeReserveItem":
                    // Add, delete and change only report success or failure, so the raw message is
                    // passed on and no payload is parsed.
                    notifyCallback(pendingCallbacks.get(ex.str), msg, ex);
                    break;
                case "GetAllReserveItem":
                    ConfigCallback callback = callbacks.get(ex.str);
                    // A negative arg1 marks a failed request. The (String) null cast picks the
                    // overload that takes a message text, here none.
                    if (msg.arg1 < 0) {
                        notifyCallback(callback, msg, ex, (String) null);
                        return 0;
                    } else {
                        if (ex.pData == null) {
                            // A success code with no payload is still reported as a failure, using
                            // the translated get_config_f text.
                            notifyCallback(callback, null, null, FunSDK.TS("get_config_f"));
                            return 0;
                        }

                        String json = ByteUtils.toText(ex.pData);
                        // getDataObj parses the JSON as Parameter items and keeps them in
                        // configData. If it returns false, the callback gets null instead of a
                        // list.
                        if (configData.getDataObj(json, ReserveWakeUp.Parameter.class)) {
                            List<ReserveWakeUp.Parameter> obj = (List<ReserveWakeUp.Parameter>) configData.getObj();
                            notifyCallback(callback, obj);
                        } else {
                            notifyCallback(callback, null);
                        }
                    }
                default:
                    break;
            }
        }
        // Every other result, and the list result after parsing, also goes to the base class.
        return super.OnFunSDKResult(msg, ex);
    }

    /**
     * 增加一个预约
     *
     * @param devId
     * @param timeParam
     * @param callback
     * @param <T>
     */
    public <T> void addItem(String devId, ReserveWakeUp.Parameter timeParam, ConfigCallback<T> callback) {
        // The callback is stored before sending, so it is in place when the result comes back
        // under the same key.
        pendingCallbacks.put("AddReserveItem", callback);
        sendReserveCommand(devId, "AddReserveItem", timeParam);
    }

    /**
     * 删除某个预约
     *
     * @param devId
     * @param timeParam
     * @param callback
     * @param <T>
     */
    public <T> void deleteItem(String devId, ReserveWakeUp.Parameter timeParam, ConfigCallback<T> callback) {
        pendingCallbacks.put("DeleteReserveItem", callback);
        sendReserveCommand(devId, "DeleteReserveItem", timeParam);
    }

    /**
     * 修改某个预约
     *
     * @param devId
     * @param timeParam
     * @param callback
     * @param <T>
     */
    public <T> void changeItem(String devId, ReserveWakeUp.Parameter timeParam, ConfigCallback<T> callback) {
        pendingCallbacks.put("ChangeReserveItem", callback);
        sendReserveCommand(devId, "ChangeReserveItem", timeParam);
    }


    /**
     * 获取所有预约列表
     *
     * @param devId
     * @param callback
     */
    public void getAllItems(String devId, ConfigCallback<List<ReserveWakeUp.Parameter>> callback) {
        // Listing registers in callbacks rather than pendingCallbacks, which is where
        // OnFunSDKResult looks for it.
        this.callbacks.put("GetAllReserveItem", callback);
        sendReserveCommand(devId, "GetAllReserveItem", null);
    }


    public final void sendReserveCommand(String devId, String action, ReserveWakeUp.Parameter timeParam) {
        //"来电预约(组)"
        ReserveWakeUp reserve = new ReserveWakeUp();
        reserve.Action = action;
        reserve.Parameter = timeParam;
        // The request is wrapped as a Consumer.ReserveWakeUp body holding the action and its
        // Parameter. For listing, the Parameter is null.
        String send = HandleConfigData.getSendData(
                "Consumer.ReserveWakeUp",
                "0x01",
                reserve);
        FunSDK.DevCmdGeneral(handle, devId, 3018, action, 0, 5000, send.getBytes(), -1, 0);
        Log.d("devlog", "来电预约，send = " + send);
    }
}
