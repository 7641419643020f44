package app.idr.alarm;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.IDRStateResult;
import com.xm.device.idr.entity.StorageInfo;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.device.AppDataManager;
import app.settings.SettingsStore;
import app.ui.dialog.LoadingDialog;
import app.util.ByteUtils;

/**
 * Wake state of one device for one screen: wakes the device, keeps its state (10000 waking, 10001
 * awake, 10002 wake failed, 10003 sleeping) and its SD card status (-2 unknown, -1/0 no card,
 * 1 ready) and the battery a woken device reports (charging state, 3 while none is known, and level).
 * Devices that never sleep count as awake from the start. Every state change is posted as an
 * IDRStateResult. After a wake the state listener gets the SD status with the battery, if any.
 */
public class DeviceHandle implements IFunSDKResult {
    /** Last known state of every device, shared by all screens. */
    private static final Map<String, Integer> STATES = new HashMap<>();
    /** Devices being added, whose information is not asked for yet. */
    private static final Set<String> REGISTERED = new HashSet<>();

    private final Context context;
    private final String devId;
    private int userId;
    private int state;
    private int sdStatus = -2;
    private int charging = 3;
    private int level;
    private boolean ready;
    private CallBack wakeCallback;
    private CallBack<List<StorageInfo>> storageCallback;
    private DeviceStateListener stateListener;
    private DeviceStateListener sdListener;
    private WeakReference<Activity> waitingActivity;

    public DeviceHandle(Context context, int devType, String devId) {
        this.context = context;
        this.devId = devId;
        boolean sleeps = SettingsStore.isKnownEvent(devType) && !SettingsStore.isWakeEvent(devType);
        Integer known = devId == null ? null : STATES.get(devId);
        state = known != null ? known : (sleeps ? 10003 : 10001);
        ready = state == 10001;
        userId = FunSDK.RegUser(this);
    }

    public static synchronized boolean isAwake(String devId) {
        Integer s = STATES.get(devId);
        return s != null && s == 10001;
    }

    public static synchronized boolean isUnWakeUp(String devId) {
        Integer s = STATES.get(devId);
        return s != null && s == 10002;
    }

    /**
     * A doorbell of the list, woken before its settings open; door locks (286326823, 286326836)
     * wake in their own settings.
     */
    public static boolean isIdrSupported(String devId) {
        int type = AppDataManager.getInstance().getDevType(devId);
        return SettingsStore.isKnownEvent(type) && type != 286326823 && type != 286326836;
    }

    public static synchronized void registerDevice(Context context, String devId) {
        REGISTERED.add(devId);
    }

    public static synchronized void unregisterDevice(Context context, String devId) {
        REGISTERED.remove(devId);
    }

    public static synchronized boolean shouldSkipQuery(String devId) {
        return REGISTERED.contains(devId);
    }

    /**
     * The screen that kept the device awake is gone; its state is no longer known.
     */
    public static synchronized void releaseDevice(Context context, String devId) {
        STATES.remove(devId);
    }

    private void setState(int newState) {
        state = newState;
        ready = newState == 10001;
        synchronized (DeviceHandle.class) {
            STATES.put(devId, newState);
        }
        EventBus.getDefault().post(new IDRStateResult(devId, newState));
    }

    public String getDevId() {
        return devId;
    }

    public int getState() {
        return state;
    }

    public int getSdStatus() {
        return sdStatus;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Asks the device to wake; callBack gets true once it is awake, onFail(3) when it cannot be
     * reached and onError with the SDK's answer. False when no request was sent.
     */
    public boolean wakeUp(CallBack callBack) {
        if (TextUtils.isEmpty(devId) || userId == 0) {
            return false;
        }
        wakeCallback = callBack;
        if (state != 10001) {
            setState(10000);
        }
        FunSDK.SysGetDevState(userId, devId, 0);
        return true;
    }

    public void markAwake() {
        setState(10001);
    }

    public void updateSleepState(boolean sleep) {
        setState(sleep ? 10003 : 10001);
    }

    /**
     * Reads the state another screen may have left for this device.
     */
    public void refresh() {
        Integer known;
        synchronized (DeviceHandle.class) {
            known = STATES.get(devId);
        }
        if (known != null) {
            state = known;
            ready = known == 10001;
        }
    }

    public void setStateListener(DeviceStateListener listener) {
        stateListener = listener;
    }

    /**
     * Shows the waiting dialog on the screen until the wake is over.
     */
    public void startPlayer(Activity activity) {
        if (state == 10000) {
            waitingActivity = new WeakReference<>(activity);
            LoadingDialog.getInstance(activity).show();
        }
    }

    public void finishWake() {
        Activity activity = waitingActivity == null ? null : waitingActivity.get();
        if (activity != null) {
            LoadingDialog.getInstance(activity).dismiss();
        }
        waitingActivity = null;
    }

    public void queryStorage(CallBack<List<StorageInfo>> callBack) {
        storageCallback = callBack;
        requestStorage();
    }

    public void startCheckSdCard(DeviceStateListener listener) {
        sdListener = listener;
        requestStorage();
    }

    public void stopCheckSdCard() {
        sdListener = null;
    }

    private void requestStorage() {
        if (userId != 0 && !TextUtils.isEmpty(devId)) {
            FunSDK.DevGetConfigByJson(userId, devId, "StorageInfo", 1024, -1, 5000, 0);
        }
    }

    public void start() {
        if (userId == 0) {
            userId = FunSDK.RegUser(this);
        }
    }

    public void stop() {
        finishWake();
        sdListener = null;
    }

    /**
     * Lets go of this screen's callbacks; the device's state stays known to the next screen.
     */
    public void detach() {
        finishWake();
        wakeCallback = null;
        storageCallback = null;
        stateListener = null;
        sdListener = null;
        if (userId != 0) {
            FunSDK.UnRegUser(userId);
            userId = 0;
        }
    }

    public void release() {
        detach();
        releaseDevice(context, devId);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.what == 5009) {
            CallBack cb = wakeCallback;
            wakeCallback = null;
            if (msg.arg1 < 0) {
                setState(10002);
                if (cb != null) {
                    cb.onError(msg, ex);
                }
            } else if (msg.arg1 > 0) {
                JSONObject battery = ex.pData == null ? null : JSON.parseObject(ByteUtils.bytesToString(ex.pData));
                if (battery != null) {
                    charging = battery.getIntValue("Charging");
                    level = battery.getIntValue("Level");
                }
                setState(10001);
                if (cb != null) {
                    cb.onSuccess(Boolean.TRUE);
                }
                requestStorage();
            } else {
                setState(10002);
                if (cb != null) {
                    cb.onFail(3);
                }
            }
        } else if (msg.what == 5128 && "StorageInfo".equals(ex.str)) {
            onStorage(msg, ex);
        }
        return 0;
    }

    private void onStorage(Message msg, MsgContent ex) {
        List<StorageInfo> infos = null;
        if (msg.arg1 < 0) {
            sdStatus = -1;
        } else {
            HandleConfigData<Object> data = new HandleConfigData<>();
            if (ex.pData != null && data.getDataObj(ByteUtils.bytesToString(ex.pData), StorageInfo.class)) {
                infos = (List<StorageInfo>) data.getObj();
            }
            sdStatus = hasCard(infos) ? 1 : 0;
        }
        CallBack<List<StorageInfo>> cb = storageCallback;
        storageCallback = null;
        if (cb != null) {
            if (msg.arg1 < 0) {
                cb.onError(msg, ex);
            } else {
                cb.onSuccess(infos);
            }
        }
        if (sdListener != null) {
            sdListener.onStateChanged(sdStatus, -1, -1);
        }
        if (cb == null && stateListener != null && charging != 3) {
            stateListener.onStateChanged(sdStatus, charging, level);
        }
    }

    private static boolean hasCard(List<StorageInfo> infos) {
        if (infos == null) {
            return false;
        }
        for (StorageInfo info : infos) {
            if (info.Partition == null) {
                continue;
            }
            for (StorageInfo.Partition partition : info.Partition) {
                if (ByteUtils.toLong(partition.TotalSpace) > 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
