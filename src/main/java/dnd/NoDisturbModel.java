/*
 * Reads and writes a device's Consumer.NoDisturbing config through FunSDK JSON calls and hands
 * each answer to the callback stored under that config name. Callbacks go into separate maps for
 * reads and writes before the request is sent. OnFunSDKResult picks the map by message type and
 * the entry by ex.str. System.OpenBreathLamp answers are routed the same way.
 */
package dnd;

import android.os.Message;
import android.util.Log;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.BreathLampBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NoDisturbingInfoBean;
import com.lib.sdk.bean.StringUtils;

import app.util.ByteUtils;
import app.devconfig.ConfigCallback;
import app.devconfig.DevConfigBase;

public class NoDisturbModel extends DevConfigBase {

    public <T> void saveConfig(String devId, NoDisturbingInfoBean info , ConfigCallback<T> callback){
        // Stored before sending so the write answer in OnFunSDKResult can find it.
        setCallbacks.put("Consumer.NoDisturbing",callback);
        // The bean is turned into JSON under the config's full name before sending.
        FunSDK.DevSetConfigByJson(userId, devId, "Consumer.NoDisturbing", handleConfigData.getSendData(HandleConfigData.getFullName("Consumer.NoDisturbing", -1), info), -1, 5000, 0);
    }

    public void loadConfig(String devId, ConfigCallback<NoDisturbingInfoBean> callback){
        getCallbacks.put("Consumer.NoDisturbing",callback);
        FunSDK.DevGetConfigByJson(userId, devId, "Consumer.NoDisturbing", 1024, -1, 5000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Every result is logged with its config string and payload.
        Log.d("ccy", "免打扰管理，msg.what = " + msg.what + ";" + "ex.str = " + ex.str + ";" + "msg.arg1 = " + msg.arg1 + ";" + "ex.pdata = " +
                (ex.pData == null ?"null": ByteUtils.bytesToString(ex.pData)));
        // 5128 answers a config read, 5129 a config write
        switch (msg.what) {
            // The config name in ex.str picks both the callback and the bean class the answer is
            // parsed into.
            case 5128:
                if ((StringUtils.contrast("System.OpenBreathLamp",ex.str))) {
                    handleGetResult(getCallbacks.get("System.OpenBreathLamp"),msg, ex, BreathLampBean.class);
                }
                else if ((StringUtils.contrast("Consumer.NoDisturbing",ex.str))) {
                    handleGetResult(getCallbacks.get("Consumer.NoDisturbing"),msg, ex, NoDisturbingInfoBean.class);
                }
                break;
            case 5129:
                if ((StringUtils.contrast("System.OpenBreathLamp",ex.str))) {
                    handleSetResult(setCallbacks.get("System.OpenBreathLamp"),msg,ex);
                }
                else if ((StringUtils.contrast("Consumer.NoDisturbing",ex.str))) {
                    handleSetResult(setCallbacks.get("Consumer.NoDisturbing"),msg,ex);
                }
                break;
        }
        // Every result is also handed to the base class after routing.
        return super.OnFunSDKResult(msg, ex);
    }
}
