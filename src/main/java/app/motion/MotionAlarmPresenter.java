/*
 * Reads and writes a device's motion-detection and human-detection configs through FunSDK, caches
 * the parsed beans per device id and reports outcomes to a MotionListener. queryMotionConfig sends
 * a MotionDetect read, and its reply is parsed and chained into a HumanDetection read on the same
 * sequence. setMotionEnabled needs the motion config cached; without it, it asks DeviceInfoLoader
 * for system info, whose callback queries the configs, and parseHumanInfo replays the request.
 * Replies are mapped back to devices through seqDeviceIds, keyed by devId.hashCode(), which every
 * request sends as its sequence.
 */
package app.motion;

import android.content.Context;
import android.os.Message;
import android.util.SparseArray;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.HumanDetectionBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.SDBDeviceInfo;

import app.util.ByteUtils;
import app.util.SharedPrefs;
import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.settings.SettingsStore;
import app.alarm.AlarmInfoProvider;
import app.devicelist.XMPushManager;
import app.deviceinfo.DeviceInfoLoader;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MotionAlarmPresenter implements IFunSDKResult, DeviceInfoLoader.DeviceInfoCallback {
    /**
     * In milliseconds and 0 at start, so the first clearStaleQueries call always clears.
     */
    public long lastClearTime;
    /**
     * On/off value kept so parseHumanInfo can replay the last setMotionEnabled call.
     */
    public boolean enableRequest;
    public int handle;
    public DeviceInfoLoader configHelper;
    public XMPushManager pushHelper; // 订阅推送
    public HashMap<String, AlarmInfoBean> alarmInfos;
    public HashMap<String, HumanDetectionBean> humanInfos;
    /**
     * Devices with a MotionDetect read already sent; only clearStaleQueries removes entries, so
     * replies do not unblock a device.
     */
    public HashMap<String, Boolean> pendingQueries;
    /**
     * Set with waitingDevId when setMotionEnabled lacks a cached config; a newer request for
     * another device replaces the id.
     */
    public boolean waitingHuman;
    private String waitingDevId;
    public MotionListener listener;
    /**
     * OnFunSDKResult drops any reply whose seq is not found here.
     */
    public SparseArray<String> seqDeviceIds;

    /**
     * Clears at most once per 10 seconds. With lastClearTime 100000, a call at 110000 does nothing
     * (difference not above 10000), while one at 110001 clears and stores 110001.
     */
    public void clearStaleQueries() {
        if (System.currentTimeMillis() - lastClearTime > 10 * 1000) {
            pendingQueries.clear();
            lastClearTime = System.currentTimeMillis();
        }
    }

    /**
     * A read is sent only when the motion config is not cached and no read is pending, so repeated
     * calls cost one request until clearStaleQueries resets the pending set.
     */
    public void queryMotionConfig(String str_devId) {
        if (str_devId == null || !AppDataManager.getInstance().isNormalLogin(getContext())) {
            return;
        }
        SDBDeviceInfo info = AppDataManager.getInstance().findDevice(str_devId);
        if (info == null || !info.isOnline) {
            return;
        }
        if (SettingsStore.isKnownEvent(info.st_7_nType)) {
            return;
        }
        handle = FunSDK.GetId(handle, this);
        // Registered before sending so the reply's seq resolves to this device.
        if (seqDeviceIds != null && seqDeviceIds.get(str_devId.hashCode()) == null) {
            seqDeviceIds.append(str_devId.hashCode(), str_devId);
        }
        if (alarmInfos != null && !alarmInfos.containsKey(str_devId) && !pendingQueries.containsKey(str_devId)) {
            FunSDK.DevGetConfigByJson(this.handle, str_devId, "Detect.MotionDetect", 1024, 0, 5000, str_devId.hashCode());
            pendingQueries.put(str_devId, true);
        }
    }

    @Override
    public void setLoading(boolean b) {
        this.listener.onGlobalStateChanged(b);
    }

    @Override
    public void onSystemInfoResult(String str, boolean b, int i) {
        this.listener.onGlobalStateChanged(false);
        if (b) {
            this.queryMotionConfig(str);
        }
    }

    /**
     * Enabling links push for the device if needed and turns on motion detection, its messages and
     * human detection. Disabling clears only the MotionDetect Enable flag.
     */
    public void setMotionEnabled(String str_devId, boolean z) {
        if (str_devId == null) {
            return;
        }
        SDBDeviceInfo sdbDeviceInfo = AppDataManager.getInstance().findDevice(str_devId);
        if (sdbDeviceInfo == null)
            return;
        if (SettingsStore.isKnownEvent(sdbDeviceInfo.st_7_nType)) {
            return;
        }
        try {
            this.enableRequest = z;
            // With no cached motion config, system info is fetched first. onSystemInfoResult then
            // queries the configs, and parseHumanInfo replays this call with enableRequest because
            // waitingHuman is set below for this device.
            if (this.alarmInfos == null || !this.alarmInfos.containsKey(str_devId)) {
                this.waitingHuman = true;
                this.waitingDevId = str_devId;
                this.configHelper.refreshSystemInfo(str_devId, true);
                return;
            }
            // humanBean is null if the HumanDetection read failed or its data did not parse; then
            // only the motion config is written.
            AlarmInfoBean infoBean = this.alarmInfos.get(str_devId);
            HumanDetectionBean humanBean = this.humanInfos.get(str_devId);
            if (z) {
                if (!XMPushManager.isLinked(str_devId)) {
                    String str = ByteUtils.bytesToString(sdbDeviceInfo.st_1_Devname);
                    pushHelper.linkDevice(str_devId, str, -1);
                    SharedPrefs.getInstance(listener.getContext()).putBoolean("device_push_" + str_devId, true);
                }
                if (infoBean != null) {
                    // Already on with messages: nothing is written, and the listener is told at
                    // once.
                    if (infoBean.Enable && infoBean.EventHandler.MessageEnable) {
                        if (this.listener != null) {
                            this.listener.onMotionChanged(str_devId, true);
                        }

                    } else {
                        infoBean.Enable = true;
                        infoBean.EventHandler.MessageEnable = true;
                        // The cached bean is modified before sending, and this case's reply in
                        // OnFunSDKResult then reconciles Enable with the result.
                        FunSDK.DevSetConfigByJson(this.handle, str_devId, "Detect.MotionDetect", HandleConfigData.getSendData(HandleConfigData.getFullName("Detect.MotionDetect", 0), "0x08", infoBean), 0, 5000, str_devId.hashCode());

                    }
                    if (humanBean != null && !humanBean.isEnable()) {
                        humanBean.setEnable(true);
                        FunSDK.DevSetConfigByJson(this.handle, str_devId, "Detect.HumanDetection", HandleConfigData.getSendData(HandleConfigData.getFullName("Detect.HumanDetection", 0), "0x08", humanBean), 0, 5000, str_devId.hashCode());

                    }
                } else {
                    if (listener != null) {
                        listener.onMotionChanged(str_devId, false);
                    }
                }
            } else if (infoBean != null) {
                infoBean.Enable = false;
                FunSDK.DevSetConfigByJson(this.handle, str_devId, "Detect.MotionDetect", HandleConfigData.getSendData(HandleConfigData.getFullName("Detect.MotionDetect", 0), "0x08", infoBean), 0, 5000, str_devId.hashCode());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers with EventBus; release unregisters it and frees the FunSDK handle.
     */
    public MotionAlarmPresenter(MotionListener activity) {
        this.listener = activity;
        this.seqDeviceIds = new SparseArray<String>();
        this.alarmInfos = new HashMap<String, AlarmInfoBean>();
        this.humanInfos = new HashMap<String, HumanDetectionBean>();
        this.pendingQueries = new HashMap<String, Boolean>();
        this.configHelper = new DeviceInfoLoader(this);
        this.pushHelper = new XMPushManager(activity.getContext(), null);
        EventBus.getDefault().register(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverAlarmInfoChange(AlarmInfoProvider provider) {
        if (provider != null) {
            provider.getAlarmInfo();
            throw null;
        }
    }

    @Override
    public Context getContext() {
        return this.listener.getContext();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Replies for devices never passed to queryMotionConfig have no entry and are ignored.
        String str_devId = this.seqDeviceIds.get(msgContent.seq);
        if (str_devId == null) {
            return 0;
        }
        switch (msg.what) {
            case 5129: {
                // 设置配置的结果
                if (msg.arg1 < 0) {
                    // Errors are shown for any config name, before the name check below.
                    ErrorCodeManager.getInstance().showErrorWithOptions(msg.what, msg.arg1, msgContent.str, false, false, null);
                }
                if (StringUtils.contrast(msgContent.str, "Detect.MotionDetect")) {
                    AlarmInfoBean infoBean = this.alarmInfos.get(str_devId);
                    boolean toEnable = false;
                    if (infoBean != null) {
                        // True only when success and the requested Enable agree. Enable true with
                        // arg1 0 gives true, and with arg1 -1 gives false, reverting the cache.
                        // Enable false with success gives false, and with failure gives true.
                        toEnable = (msg.arg1 >= 0) == infoBean.Enable;
                        infoBean.Enable = toEnable;
                    }
                    if (this.listener != null) {
                        this.listener.onMotionChanged(str_devId, toEnable);
                    }

                }
                break;
            }
            case 5128: {
                // 获取配置的结果
                if (msg.arg1 < 0)
                    break;
                // The HumanDetection read reuses the incoming seq so its reply resolves to the
                // same device. A failed MotionDetect read stops the chain, so no HumanDetection
                // parse or replay follows.
                if (StringUtils.contrast(msgContent.str, "Detect.MotionDetect")) {
                    parseAlarmInfo(ByteUtils.bytesToString(msgContent.pData), str_devId);
                    FunSDK.DevGetConfigByJson(this.handle, str_devId, "Detect.HumanDetection", 4096, 0, 5000, msgContent.seq);
                } else if (StringUtils.contrast(msgContent.str, "Detect.HumanDetection")) {
                    this.parseHumanInfo(ByteUtils.bytesToString(msgContent.pData), str_devId);
                }
                break;
            }
        }
        return 0;
    }

    /**
     * Unparsable data leaves any earlier cache entry in place.
     */
    public final void parseAlarmInfo(String str, String str_devId) {
        HandleConfigData<AlarmInfoBean> configData = new HandleConfigData<AlarmInfoBean>();
        if (configData.getDataObj(str, AlarmInfoBean.class)) {
            AlarmInfoBean alarmInfoBean = configData.getObj();
            if (alarmInfoBean != null && alarmInfos != null) {
                alarmInfos.put(str_devId, alarmInfoBean);
            }
        }
    }

    /**
     * The replay check runs even when parsing fails, so a waiting request proceeds with whatever
     * human-detection bean is cached.
     */
    public final void parseHumanInfo(String str, String str1) {
        HandleConfigData<HumanDetectionBean> configData = new HandleConfigData<HumanDetectionBean>();
        if (configData.getDataObj(str, HumanDetectionBean.class)) {
            HumanDetectionBean humanDetectionBean = configData.getObj();
            if (humanDetectionBean != null && humanInfos != null) {
                humanInfos.put(str1, humanDetectionBean);
            }
        }
        if (this.waitingHuman && str1.equals(this.waitingDevId)) {
            setMotionEnabled(str1, this.enableRequest);
            // This is cleared after the replay because setMotionEnabled may set it to true again.
            // Clearing it first would leave it true, and the next HumanDetection parse would
            // replay the request again.
            this.waitingHuman = false;
        }
    }

    /**
     * Drops the cached configs, so a later setMotionEnabled goes through the system-info path
     * again.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        if (this.seqDeviceIds != null) {
            this.seqDeviceIds.clear();
        }
        if (this.alarmInfos != null) {
            this.alarmInfos.clear();
        }
        if (this.humanInfos != null) {
            this.humanInfos.clear();
        }

        FunSDK.UnRegUser(this.handle);
    }

    /**
     * getContext also feeds the login check in queryMotionConfig and the shared-preferences write
     * in setMotionEnabled.
     */
    public interface MotionListener {
        void onMotionChanged(String str, boolean b);

        void onGlobalStateChanged(boolean b);

        Context getContext();
    }
}
