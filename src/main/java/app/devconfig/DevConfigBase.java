package app.devconfig;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;

import java.util.HashMap;
import java.util.Map;

import app.util.ByteUtils;

/**
 * Base of the device config models: one FunSDK user handle, the pending callbacks of the
 * subclass's requests by name, and the shared requests SystemFunction, SystemInfo and the wake-up
 * check that every model offers. Each subclass keeps its get and set callbacks in a pair of the
 * maps below.
 */
public class DevConfigBase implements IFunSDKResult {
    public int handle = FunSDK.RegUser(this);
    public int userId = handle;
    public HandleConfigData handleConfigData = new HandleConfigData();
    public HandleConfigData configData = handleConfigData;
    public Map<String, ConfigCallback> getCallbacks = new HashMap<>();
    public Map<String, ConfigCallback> setCallbacks = new HashMap<>();
    public Map<String, ConfigCallback> queryCallbacks = new HashMap<>();
    public Map<String, ConfigCallback> saveCallbacks = new HashMap<>();
    public Map<String, ConfigCallback> callbacks = new HashMap<>();
    public Map<String, ConfigCallback> pendingCallbacks = new HashMap<>();
    public Map<String, ConfigCallback> beanCallbacks = new HashMap<>();
    private final Map<String, ConfigCallback> baseCallbacks = new HashMap<>();

    public void getSystemFunction(String devId, ConfigCallback<SystemFunctionBean> callback) {
        baseCallbacks.put("SystemFunction", callback);
        FunSDK.DevGetConfigByJson(handle, devId, "SystemFunction", 1024, -1, 5000, 0);
    }

    public void getSystemInfo(String devId, int channel, ConfigCallback<SystemInfoBean> callback) {
        baseCallbacks.put("SystemInfo", callback);
        FunSDK.DevGetConfigByJson(handle, devId, "SystemInfo", 1024, channel, 5000, 0);
    }

    /**
     * Asks for the device state, which wakes a sleeping device; success when it is online.
     */
    public <T> void checkDeviceWake(String devId, ConfigCallback<T> callback) {
        baseCallbacks.put("DevState", callback);
        FunSDK.SysGetDevState(handle, devId, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.what == 5128 && ("SystemFunction".equals(ex.str) || "SystemInfo".equals(ex.str))) {
            handleGetResult(baseCallbacks.remove(ex.str), msg, ex,
                    "SystemInfo".equals(ex.str) ? SystemInfoBean.class : SystemFunctionBean.class);
        } else if (msg.what == 5009) {
            ConfigCallback callback = baseCallbacks.remove("DevState");
            if (msg.arg1 > 0) {
                handleSuccess(callback, null);
            } else {
                handleFailure(callback, msg, ex, null);
            }
        }
        return 0;
    }

    /**
     * Parses the JSON of a get reply as cls for the callback.
     */
    public void handleGetResult(ConfigCallback callback, Message msg, MsgContent ex, Class<?> cls) {
        if (callback == null) {
            return;
        }
        if (msg.arg1 < 0) {
            handleFailure(callback, msg, ex, null);
        } else if (ex.pData != null && handleConfigData.getDataObj(ByteUtils.bytesToString(ex.pData), cls)) {
            handleSuccess(callback, handleConfigData.getObj());
        } else {
            handleFailure(callback, msg, ex, FunSDK.TS("get_config_f"));
        }
    }

    public void handleSetResult(ConfigCallback callback, Message msg, MsgContent ex) {
        if (callback == null) {
            return;
        }
        if (msg.arg1 < 0) {
            handleFailure(callback, msg, ex, null);
        } else {
            handleSuccess(callback, null);
        }
    }

    @SuppressWarnings("unchecked")
    public void handleSuccess(ConfigCallback callback, Object result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    public void handleFailure(ConfigCallback callback, Message msg, MsgContent ex, String error) {
        if (callback != null) {
            callback.onFailed(msg, ex, error);
        }
    }

    public void dispatch(ConfigCallback callback, Message msg, MsgContent ex, Class<?> cls) {
        handleGetResult(callback, msg, ex, cls);
    }

    public void handleResult(ConfigCallback callback, Message msg, MsgContent ex) {
        handleSetResult(callback, msg, ex);
    }

    public void notifyCallback(ConfigCallback callback, Message msg, MsgContent ex, Class<?> cls) {
        handleGetResult(callback, msg, ex, cls);
    }

    public void notifyCallback(ConfigCallback callback, Message msg, MsgContent ex) {
        handleSetResult(callback, msg, ex);
    }

    public void notifyCallback(ConfigCallback callback, Message msg, MsgContent ex, String error) {
        handleFailure(callback, msg, ex, error);
    }

    public void notifyCallback(ConfigCallback callback, Object result) {
        handleSuccess(callback, result);
    }

    public void clearPendingCallbacks() {
        for (Map<String, ConfigCallback> map : new Map[]{getCallbacks, setCallbacks, queryCallbacks,
                saveCallbacks, callbacks, pendingCallbacks, beanCallbacks, baseCallbacks}) {
            map.clear();
        }
    }

    public void release() {
        clearPendingCallbacks();
        FunSDK.UnRegUser(handle);
    }
}
