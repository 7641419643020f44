/*
 * Keeps a per-device cache of white-light state and switches a device's lamp through FunSDK.
 * handleLampAlarm is the entry point: with no cached state it starts a state upload through
 * startUpload. OnFunSDKResult then parses the uploaded state into whiteLightStates and notifies
 * listeners. If that upload was started by handleLampAlarm, it calls handleLampAlarm again, which
 * now toggles the light with turnLightOn or turnLightOff. Upload bookkeeping lives in
 * uploadBundles keyed by devId.hashCode(), the same value every request sends as its sequence, so
 * replies are matched back to a device through msgContent.seq.
 */
package app.lamp;

import android.os.Bundle;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.lampalarm.ManualSetLightSwitchBean;
import com.lib.sdk.bean.lampalarm.WhiteLightStateBean;

import app.util.ByteUtils;
import app.core.AppContext;
import alarm.dialog.DialogUtils;
import app.device.AppDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LampLightManager implements IFunSDKResult {

    public List<WhiteLightListener> listeners;// 监听器集合
    /**
     * Single request bean shared by all devices: each turnLightOn or turnLightOff overwrites its
     * switch value before serialising it. That is why the value of each request is also kept in
     * pendingSwitches.
     */
    public ManualSetLightSwitchBean manualSwitch;
    /**
     * FunSDK callback id, set by FunSDK.GetId in queryLightState and handleLampAlarm; the start,
     * stop and command calls use whatever value it holds, which is 0 until one of those two has
     * run.
     */
    public int handle;
    /**
     * Each Bundle holds devId, tryTimes and isFromControlLight; a key being present is what
     * startUpload and stopUpload treat as an active upload for that device.
     */
    public HashMap<Integer, Bundle> uploadBundles;
    /**
     * Failure paths remove a device's entry here, so the next handleLampAlarm for it starts a
     * fresh upload instead of toggling from stale state.
     */
    public HashMap<String, WhiteLightStateBean> whiteLightStates;
    /**
     * Keyed by the request sequence devId.hashCode(); the command reply removes the entry, and
     * falls back to manualSwitch only when no entry exists.
     */
    private final HashMap<Integer, Boolean> pendingSwitches = new HashMap<Integer, Boolean>();

    public static LampLightManager instance;

    /**
     * Lazy creation without synchronisation; the constructor is public, so separate instances with
     * their own caches can also be created.
     */
    public static LampLightManager getInstance() {
        if (instance == null) {
            instance = new LampLightManager();
        }
        return instance;
    }

    public LampLightManager() {
        listeners = new ArrayList<WhiteLightListener>();
        whiteLightStates = new HashMap<String, WhiteLightStateBean>();
        manualSwitch = new ManualSetLightSwitchBean();
        uploadBundles = new HashMap<Integer, Bundle>();
    }

    /**
     * Each case treats a negative msg.arg1 as failure; the method returns 0 in every case.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5137: {
                // Printed before msg.arg1 is checked, so failed replies are printed too.
                System.out.println("data:" + ByteUtils.bytesToString(msgContent.pData));
                if (msg.arg1 >= 0) {
                    // The device id comes from msgContent.str here rather than from seq, so the
                    // bundle below is found by rehashing it.
                    String devId = msgContent.str;
                    //解析电灯状态，更新UI
                    HandleConfigData<WhiteLightStateBean> lightStateBeanHandleConfigData = new HandleConfigData<WhiteLightStateBean>();
                    String data = ByteUtils.bytesToString(msgContent.pData);
                    // If parsing fails or yields another type, the cache and listeners are left
                    // untouched.
                    if (lightStateBeanHandleConfigData.getDataObj(data, WhiteLightStateBean.class) && lightStateBeanHandleConfigData.getObj() instanceof WhiteLightStateBean) {
                        WhiteLightStateBean whiteLightState = (WhiteLightStateBean) lightStateBeanHandleConfigData.getObj();
                        if (whiteLightState != null) {
                            whiteLightStates.put(devId, whiteLightState);
                            //通知监听器更新界面
                            if (listeners != null) {
                                for (WhiteLightListener listener : listeners) {
                                    listener.onWhiteLightChanged(devId, whiteLightState.isWhiteLightSwitch());
                                }
                            }
                            //判断是否是控制电灯后引发的状态上传，如果是则执行后续处理
                            Bundle bundle = uploadBundles.get(devId.hashCode());
                            // Only an upload started by handleLampAlarm has the flag set. Clearing
                            // it after the follow-up means later state uploads on the same open
                            // upload only refresh the cache and listeners.
                            if (bundle != null && bundle.getBoolean("isFromControlLight", false)) {
                                handleLampAlarm(devId);
                                bundle.putBoolean("isFromControlLight", false);
                            }
                        }
                    }
                }
                break;
            }
            case 5135: {
                if (msg.arg1 < 0) {
                    // 维持上传状态的消息回应失败，尝试三次
                    Bundle bundle = uploadBundles.get(msgContent.seq);
                    if (bundle != null) {
                        int tryTimes = bundle.getInt("tryTimes");
                        String devId = bundle.getString("devId");
                        // The bundle and cached state are dropped first; a retry puts the same
                        // bundle back under the same seq.
                        uploadBundles.remove(msgContent.seq);
                        whiteLightStates.remove(devId);
                        if (msg.arg1 != -11301) {
                            // tryTimes counts failures: at 0 it stores 1 and retries, at 1 it
                            // stores 2 and retries, at 2 the test 3 < 3 fails and the entry stays
                            // removed. That makes three upload starts in total.
                            if (tryTimes + 1 < 3) {// 尝试三次
                                bundle.putInt("tryTimes", tryTimes + 1);
                                uploadBundles.put(msgContent.seq, bundle);
                                // 最多尝试三次
                                FunSDK.DevStartUploadData(handle, devId, 8, devId.hashCode());
                            }
                        } else {
                            // This result never retries. For an upload begun by handleLampAlarm, a
                            // successful dialog reruns handleLampAlarm, which starts a new upload
                            // because the cached state was removed above.
                            if (bundle.getBoolean("isFromControlLight")) {
                                //密码错误
                                DialogUtils.showPasswordSetup(AppContext.getContext(), AppDataManager.getInstance().findDevice(devId), msg.what, result -> {
                                    //密码输入成功，继续执行
                                    handleLampAlarm(devId);
                                });
                            }
                        }
                    }
                }
                break;
            }
            case 5131: {
                //处理发送电灯开关指令的回应
                String devId = "";
                Bundle bundle;
                if (uploadBundles.containsKey(msgContent.seq)) {
                    bundle = uploadBundles.get(msgContent.seq);
                    if (bundle != null) {
                        devId = bundle.getString("devId");
                    }
                }
                // On failure the cached state and upload entry are removed so the next attempt
                // starts over. Listeners always get false with isChanged false, even when the
                // password dialog is opened as well.
                if (msg.arg1 < 0) {
                    if (whiteLightStates != null) {
                        whiteLightStates.remove(devId);
                    }
                    if (uploadBundles != null && devId != null) {
                        uploadBundles.remove(devId.hashCode());
                    }
                    final String finalDevId = devId;
                    if (msg.arg1 == -11301) {
                        DialogUtils.showPasswordSetup(AppContext.getContext(), AppDataManager.getInstance().findDevice(devId), msg.what, result -> {
                            //密码输入成功，继续执行
                            handleLampAlarm(finalDevId);
                        });
                    }

                    if (listeners != null) {
                        for (WhiteLightListener listener : listeners) {
                            listener.onLightSwitchChanged(devId, false, true, false);
                        }
                    }
                    break;
                }
                // Replies for other command names stop here; the failure handling above runs for
                // every command name.
                if (!StringUtils.contrast(msgContent.str, "ManualSetLightSwitch")) {
                    break;
                }
                if (listeners != null && manualSwitch != null) {
                    // The value recorded for this seq is preferred because manualSwitch is shared.
                    // For example, turnLightOn(A) then turnLightOff(B) leaves manualSwitch false,
                    // yet A's reply still reads true from its own entry.
                    Boolean pending = pendingSwitches.remove(msgContent.seq);
                    boolean lightSwitch = pending != null ? pending : manualSwitch.isLightSwitch();
                    if (whiteLightStates != null && whiteLightStates.containsKey(devId)) {
                        // The value sent to this device, looked up by seq, is written into this
                        // device's cached state.
                        whiteLightStates.get(devId).setWhiteLightSwitch(lightSwitch);
                    }
                    // The second argument carries the switch value just confirmed; the failure
                    // path passes false there.
                    for (WhiteLightListener listener : listeners) {
                        listener.onLightSwitchChanged(devId, lightSwitch, true, true);
                    }
                }
                break;
            }
        }
        return 0;
    }

    // 添加监听器
    public void addListener(WhiteLightListener listener) {
        // Duplicates are ignored, so a listener added twice is notified once per event.
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Returns false whenever no state is cached, including after a failure removed it.
     */
    public boolean isWhiteLightOn(String devId) {
        if (devId != null && whiteLightStates != null && whiteLightStates.containsKey(devId)) {
            WhiteLightStateBean stateBean = whiteLightStates.get(devId);
            if (stateBean != null) {
                return stateBean.isWhiteLightSwitch();
            }
        }
        return false;
    }

    /**
     * The upload is started with isFromControlLight false, so its state only updates the cache and
     * listeners. Nothing is sent if an upload for the device is already recorded.
     */
    public void queryLightState(String devId) {
        handle = FunSDK.GetId(handle, this);
        startUpload(devId, false);
    }

    public void stopUpload(String devId) {
        if (devId == null) {
            return;
        }
        // Only uploads recorded in uploadBundles are stopped; an unknown device id is a no-op.
        synchronized (uploadBundles) {
            if (uploadBundles.containsKey(devId.hashCode())) {
                FunSDK.DevStopUploadData(handle, devId, 8, 0);
                uploadBundles.remove(devId.hashCode());
            }
        }
    }

    public final void turnLightOff(String devId) {
        if (devId == null) {
            return;
        }
        if (manualSwitch != null) {
            manualSwitch.setLightSwitch(false);
            // Recorded under the same sequence the command is sent with, so the reply reports the
            // value actually sent for this device.
            pendingSwitches.put(devId.hashCode(), false);
            FunSDK.DevCmdGeneral(handle, devId, 3550, "ManualSetLightSwitch", 1024, 5000, HandleConfigData.getSendData("ManualSetLightSwitch", "0x08", manualSwitch).getBytes(), -1, devId.hashCode());
        }

    }

    /**
     * Mirror of turnLightOff with true; both must keep storing pendingSwitches under
     * devId.hashCode(), since that is the seq the reply handler looks up.
     */
    public final void turnLightOn(String devId) {
        if (devId == null) {
            return;
        }
        if (manualSwitch != null) {
            manualSwitch.setLightSwitch(true);
            pendingSwitches.put(devId.hashCode(), true);
            FunSDK.DevCmdGeneral(handle, devId, 3550, "ManualSetLightSwitch", 1024, 5000, HandleConfigData.getSendData("ManualSetLightSwitch", "0x08", manualSwitch).getBytes(), -1, devId.hashCode());
        }
    }

    public final void startUpload(String devId, boolean isFromControlLight) {
        if (devId == null) {
            return;
        }
        synchronized (uploadBundles) {
            // While a bundle exists for the device, further calls send nothing and leave its
            // tryTimes and isFromControlLight unchanged.
            if (!uploadBundles.containsKey(devId.hashCode())) {
                // 维持上传状态的消息回应中会带回devId，将bundle和devId绑定
                Bundle bundle = new Bundle();
                bundle.putString("devId", devId);
                bundle.putInt("tryTimes", 0);
                bundle.putBoolean("isFromControlLight", isFromControlLight);
                uploadBundles.put(devId.hashCode(), bundle);
                FunSDK.DevStartUploadData(handle, devId, 8, devId.hashCode());
            }
        }
    }

    public void removeListener(WhiteLightListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public boolean isInLampAlarmMode(String devId) {
        if (devId != null && whiteLightStates != null && whiteLightStates.containsKey(devId)) {
            WhiteLightStateBean stateBean = whiteLightStates.get(devId);
            if (stateBean != null) {
                return stateBean.isLightInLampAlarmMode();
            }
        }
        return false;
    }

    public void stopAllUploads() {
        synchronized (uploadBundles) {
            Iterator<Map.Entry<Integer, Bundle>> it = uploadBundles.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, Bundle> entry = it.next();
                Bundle bundle = entry.getValue();
                // 关闭所有上传状态
                FunSDK.DevStopUploadData(handle, bundle.getString("devId"), 8, 0);
            }
            // Cleared once after the loop, so the map is not changed while it is being iterated.
            uploadBundles.clear();
        }
    }

    //根据电灯状态处理电灯的开关
    public void handleLampAlarm(String devId) {
        // Registers for callbacks before any command, because turnLightOn and turnLightOff send
        // with this handle.
        handle = FunSDK.GetId(handle, this);
        if (whiteLightStates != null && whiteLightStates.containsKey(devId)) {
            WhiteLightStateBean whiteLightState = whiteLightStates.get(devId);
            if (whiteLightState != null) {
                // With cached state, the light is toggled only in alarm mode and inside lamp time;
                // otherwise listeners are only told why.
                if (whiteLightState.isLightInLampAlarmMode()) {
                    if (!whiteLightState.isLightInLampTime()) {
                        //不在电灯报警工作时段
                        if (listeners != null) {
                            for (WhiteLightListener listener : listeners) {
                                if (listener != null) {
                                    listener.onOutOfLampTime(true);
                                }
                            }
                        }
                    } else {
                        // Example: a cached switch value of true sends turnLightOff, and the
                        // command reply later writes false into this cached state.
                        if (whiteLightState.isWhiteLightSwitch()) {
                            //关灯
                            turnLightOff(devId);
                        } else {
                            //开灯
                            turnLightOn(devId);
                        }
                    }
                } else {
                    //没有开启灯光报警
                    if (listeners != null) {
                        for (WhiteLightListener listener : listeners) {
                            if (listener != null) {
                                listener.onLightModeChanged(devId, false);
                            }
                        }
                    }
                }
            }
        } else {
            //维持状态上传，发出开关灯指令
            startUpload(devId, true);
            // Listeners get an unchanged report at once; the actual toggle happens when the
            // uploaded state arrives in OnFunSDKResult.
            if (listeners != null) {
                for (WhiteLightListener listener : listeners) {
                    listener.onLightSwitchChanged(devId, false, false, false);
                }
            }
        }
    }

    public interface WhiteLightListener {
        void onWhiteLightChanged(String devId, boolean isLightOn);

        void onLightSwitchChanged(String devId, boolean isRequestSuccess, boolean isManual, boolean isChanged);

        void onLightModeChanged(String devId, boolean isInLampAlarmMode);

        void onOutOfLampTime(boolean isOutOfLampTime);
    }
}
