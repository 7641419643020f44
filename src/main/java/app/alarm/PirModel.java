/*
 * Reads and writes a device channel's "Alarm.PIR" JSON config through FunSDK. A get or set call
 * stores its callback under the "Alarm.PIR" key in the inherited callback maps and then sends the
 * SDK request. The reply arrives later in OnFunSDKResult, which matches the message code and
 * config name and passes the stored callback and payload to the base class handlers.
 */
package app.alarm;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;

import app.base.BaseActivity;
import app.devconfig.ConfigCallback;
import app.devconfig.DevConfigBase;

public class PirModel extends DevConfigBase {
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            // Code 5128 goes to the get handler, which parses the payload as an AlarmInfoBean. The
            // name check skips replies for other configs that arrive on the same code.
            case 5128:
                if ("Alarm.PIR".equals(ex.str)) {
                    handleGetResult(getCallbacks.get("Alarm.PIR"), msg, ex, AlarmInfoBean.class);
                }
                break;
            case 5129: {
                if ("Alarm.PIR".equals(ex.str)) {
                    handleSetResult(setCallbacks.get("Alarm.PIR"), msg, ex);
                }
                break;
            }
        }
        // The base class still receives every message, including those handled above.
        return super.OnFunSDKResult(msg, ex);
    }
    public <T> void setPirConfig(String devId, int channel, AlarmInfoBean alarmInfoBean, ConfigCallback<T> callback) {
        setCallbacks.put("Alarm.PIR", callback);
        // The request is named plain "Alarm.PIR", but the payload is built from the bean under the
        // channel-indexed name.
        FunSDK.DevSetConfigByJson(handle, devId, "Alarm.PIR",
                configData.getSendData(BaseActivity.appendIndex("Alarm.PIR", channel), alarmInfoBean), channel, 5000, 0);
    }

    public <T> void getPirConfig(String devId, int channel, ConfigCallback<T> callback) {
        getCallbacks.put("Alarm.PIR", callback);
        FunSDK.DevGetConfigByJson(handle, devId, "Alarm.PIR", 1024, channel, 5000, 0);
    }
}
