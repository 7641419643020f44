/*
 * Loads a device's settings through DevConfigManager in two phases and writes edits back, driving
 * a DoorlockView. onResult first fetches the system function and system info beans in parallel.
 * When both succeed, loadSettings issues one request per setting, each counted in pendingLoads,
 * and the last SettingCallback to succeed marks the data as loaded. onResultWithBean saves only
 * after a full load, waking some device types first. applySettings then sends one request per
 * changed setting, counted in pendingSaves, and SaveCallback refreshes the view when that count
 * reaches zero.
 */
package app.device.settings;

import android.content.Context;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.CapturePriorityBean;
import com.lib.sdk.bean.EncodeCapabilityBean;
import com.lib.sdk.bean.EventHandler;
import com.lib.sdk.bean.NetWorkPushMsg;
import com.lib.sdk.bean.NetWorkSetEnableVideo;
import com.lib.sdk.bean.NetworkPmsBean;
import com.lib.sdk.bean.RecordParamBean;
import com.lib.sdk.bean.SimplifyEncodeBean;
import com.lib.sdk.bean.StorageInfoBean;
import com.lib.sdk.bean.StorageSnapshot;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.WifiWakeupBean;
import com.sydevia.data.DoorlockSaveBean;

import app.device.AppDataManager;
import app.devconfig.ConfigCallback;
import app.devconfig.DevConfigManager;
import app.settings.SettingsStore;
import app.util.ByteUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The AtomicInteger counters, not the order in which callbacks arrive, decide when a load or save
 * phase is finished.
 */
public class DeviceSettingsPresenter implements DoorlockListener {

    private DevConfigManager model;

    private DoorlockView view;

    /**
     * Indexed by channel; the device stores quality one higher than the index the view shows.
     */
    private List<SimplifyEncodeBean> encodeConfigs;

    private List<StorageInfoBean> storageInfos;

    private List<RecordParamBean> recordParams;

    private EncodeCapabilityBean encodeCapability;

    private NetworkPmsBean networkPms;

    private WifiWakeupBean wifiWakeup;

    private SystemFunctionBean systemFunction;

    private CapturePriorityBean capturePriority;

    private NetWorkPushMsg pushMsg;

    private AlarmInfoBean alarmInfo;

    /**
     * Indexed by channel; SnapMode is written back only as "ManualSnap" or "ClosedSnap".
     */
    private List<StorageSnapshot> snapModes;

    private NetWorkSetEnableVideo enableVideo;

    private SystemInfoBean systemInfo;

    /**
     * Outstanding requests of the current load phase: set to 2 for the first phase, then reset and
     * counted up again in loadSettings.
     */
    private AtomicInteger pendingLoads;

    /**
     * Outstanding requests of the current save; reset at the start of every applySettings call.
     */
    private AtomicInteger pendingSaves;

    private Context context;

    /**
     * Set by the first load error so that later successes neither finish the phase nor report
     * again.
     */
    private boolean loadFailed = false;
    /**
     * Set by the first save error; the next applySettings call then resends every setting, not
     * just changed ones.
     */
    private boolean saveAborted = false;
    /**
     * True only after every loadSettings request has succeeded; onResultWithBean refuses to save
     * until then.
     */
    private boolean loaded = false;
    /**
     * True when the channel's storage reports space above zero, in which case record parameters
     * are also fetched.
     */
    private boolean needRecordParams;

    public DeviceSettingsPresenter(Context context, DoorlockView view) {
        this.context = context;
        this.view = view;
        this.model = new DevConfigManager();
        pendingLoads = new AtomicInteger();
        pendingSaves = new AtomicInteger();
    }

    @Override
    public void onResult(String mSn, int channel) {
        // The progress indicator stays up until either loading completes or the first error is
        // reported.
        view.showProgress(true, null);
        loadFailed = false;
        loaded = false;
        // Two requests follow; only the second one to succeed, and only if neither failed, starts
        // loadSettings, which needs systemFunction.
        pendingLoads.set(2);

        model.getSystemFunction(mSn, new ConfigCallback<SystemFunctionBean>() {
            @Override
            public void onSuccess(SystemFunctionBean value) {
                systemFunction = value;
                if (pendingLoads.decrementAndGet() == 0 && !loadFailed) {
                    loadSettings(mSn, channel);
                }
            }

            @Override
            public void onError(Message msg, MsgContent ex, String errorMsg) {
                // Setting loadFailed keeps a later success from the other request from starting
                // loadSettings; each error here is still reported to the view.
                loadFailed = true;
                view.hideProgress();
                view.onFailed(msg, ex, errorMsg);
            }
        });

        model.getSystemInfo(mSn, channel, new ConfigCallback<SystemInfoBean>() {
            @Override
            public void onSuccess(SystemInfoBean value) {
                systemInfo = value;
                if (pendingLoads.decrementAndGet() == 0 && !loadFailed) {
                    loadSettings(mSn, channel);
                }
            }

            @Override
            public void onError(Message msg, MsgContent ex, String errorMsg) {
                loadFailed = true;
                view.hideProgress();
                view.onFailed(msg, ex, errorMsg);
            }
        });
    }

    @Override
    public void onResultWithBean(String mSn, final int channel, DoorlockSaveBean doorlockDoorbellSaveBean){
        // applySettings reads the beans fetched by loadSettings, so saving needs a complete,
        // successful load.
        if (!loadFailed && loaded) {
            view.showProgress(true, FunSDK.TS("Saving"));
            // Device types that SettingsStore knows but does not list as wake events are woken
            // through checkDeviceWake first; if waking fails, nothing is sent.
            if (SettingsStore.isKnownEvent(AppDataManager.getInstance().getDevType(mSn))
                    && !SettingsStore.isWakeEvent(AppDataManager.getInstance().getDevType(mSn))) {
                model.checkDeviceWake(mSn, new ConfigCallback<Object>() {
                    @Override
                    public void onSuccess(Object value) {
                        applySettings(mSn, channel, doorlockDoorbellSaveBean);
                    }

                    @Override
                    public void onError(Message msg, MsgContent ex, String errorMsg) {
                        view.hideProgress();
                        view.onFailed(null, null, FunSDK.TS("Wake_DoorBell_Failed"));
                    }
                });
            } else {
                applySettings(mSn, channel, doorlockDoorbellSaveBean);
            }
        } else {
            view.onFailed(null, null, FunSDK.TS("Save_Failed"));
        }
    }

    @Override
    public void release() {
        // Drops callbacks still pending in the model.
        model.clearPendingCallbacks();
    }

    private void loadSettings(String mSn, final int channel) {

        // Each request below is counted just before it is issued, so its callback always
        // decrements a count that includes it.
        pendingLoads.set(0);

        loadFailed = false;

        pendingLoads.incrementAndGet();
        model.getSimplifyEncode(mSn, new SettingCallback<List<SimplifyEncodeBean>>() {
            @Override
            public void onSuccess(List<SimplifyEncodeBean> value) {
                super.onSuccess(value);
                encodeConfigs = value;
                // Device quality is one higher than the view index, e.g. Quality 3 is shown as
                // index 2.
                int quality = value.get(channel).MainFormat.Video.Quality;
                view.setLockType(quality - 1);
                // Snapshot quality is read only when the device supports setting the snap format.
                if (systemFunction.OtherFunction.SupportSetSnapFormat) {
                    quality = value.get(channel).SnapFormat.Video.Quality;
                    view.setUserId(quality - 1);
                }
            }
        });

        pendingLoads.incrementAndGet();
        model.getEncodeCapability(mSn, new SettingCallback<EncodeCapabilityBean>() {
            @Override
            public void onSuccess(EncodeCapabilityBean value) {
                super.onSuccess(value);
                encodeCapability = value;
            }
        });

        pendingLoads.incrementAndGet();
        model.getStorageInfo(mSn, new SettingCallback<List<StorageInfoBean>>() {
            @Override
            public void onSuccess(List<StorageInfoBean> value) {
                storageInfos = value;
                StorageInfoBean storageInfoBean = value.get(channel);
                int totalSpaceByte = 0;
                if (storageInfoBean != null) {
                    // Bounded by both PartNumber and the partition list size. For example,
                    // PartNumber 2 with a single partition sums only index 0.
                    for (int i = 0; i < storageInfoBean.PartNumber && i < storageInfoBean.Partition.size(); i++) {
                        totalSpaceByte += ByteUtils.toInt(storageInfoBean.Partition.get(i).TotalSpace);
                    }
                }
                // Record parameters only matter when there is storage, so they are fetched only
                // when the summed space is above zero.
                needRecordParams = totalSpaceByte > 0;
                view.setChannel(totalSpaceByte);
                if (needRecordParams) {
                    // the pending count is released by the record params callback
                    model.getRecord(mSn, new SettingCallback<List<RecordParamBean>>() {
                        @Override
                        public void onSuccess(List<RecordParamBean> value) {
                            // This super call releases the storage request's count, because the
                            // storage callback deferred it.
                            super.onSuccess(value);
                            recordParams = value;
                            // ConfigRecord maps to 0 when the first mask value equals 7 and to 1
                            // otherwise; ManualRecord maps to 0; any other mode maps to 1.
                            if (recordParams.get(channel).RecordMode.equals("ConfigRecord")) {
                                int mask = ByteUtils.toInt(recordParams.get(channel).Mask[0][0]);
                                view.showError(mask == 7 ? 0 : 1);
                            } else if (recordParams.get(channel).RecordMode.equals("ManualRecord")) {
                                view.showError(0);
                            } else {
                                view.showError(1);
                            }
                        }
                    });
                } else {
                    // No nested request is made, so this callback releases its own count.
                    super.onSuccess(value);
                }
            }
        });

        pendingLoads.incrementAndGet();
        model.getPms(mSn, new SettingCallback<NetworkPmsBean>() {
            @Override
            public void onSuccess(NetworkPmsBean value) {
                super.onSuccess(value);
                networkPms = value;
                view.setStatus(value.PushInterval);
            }
        });

        // Optional settings are requested only when the device reports support for them, and their
        // fields are set only by these loads.
        if (systemFunction.OtherFunction.SupportCapturePriority) {
            pendingLoads.incrementAndGet();
            model.getCapturePriority(mSn, new SettingCallback<CapturePriorityBean>() {
                @Override
                public void onSuccess(CapturePriorityBean value) {
                    super.onSuccess(value);
                    capturePriority = value;
                    view.setRetryCount(value.Type);
                }
            });
        }

        if (systemFunction.OtherFunction.SupportWifiSmartWakeup) {
            pendingLoads.incrementAndGet();
            model.getWifiWakeup(mSn, new SettingCallback<WifiWakeupBean>() {
                @Override
                public void onSuccess(WifiWakeupBean value) {
                    super.onSuccess(value);
                    wifiWakeup = value;
                    view.setPosition(value.Type);
                }
            });
        }

        if (systemFunction.OtherFunction.SupportPushLowBatteryMsg) {
            pendingLoads.incrementAndGet();
            model.getPushMsg(mSn, new SettingCallback<NetWorkPushMsg>() {
                @Override
                public void onSuccess(NetWorkPushMsg value) {
                    super.onSuccess(value);
                    pushMsg = value;
                    view.setSwitchOn(value.BatteryLow.Enable);
                }
            });
        }

        if (systemFunction.OtherFunction.SupportPirAlarm) {
            pendingLoads.incrementAndGet();
            // The PIR alarm is always read from channel 0, whatever channel was requested.
            model.getAlarmPir(mSn, 0, new SettingCallback<AlarmInfoBean>() {
                @Override
                public void onSuccess(AlarmInfoBean value) {
                    super.onSuccess(value);
                    alarmInfo = value;
                    view.setTimeout(value.EventHandler.RecordLatch);
                }
            });
        }

        // local video and snapshot settings are skipped for this server type
        if (AppDataManager.getInstance().serverPort != 286326836) {
            pendingLoads.incrementAndGet();
            model.getSetEnableVideo(mSn, new SettingCallback<NetWorkSetEnableVideo>() {
                @Override
                public void onSuccess(NetWorkSetEnableVideo value) {
                    super.onSuccess(value);
                    enableVideo = value;
                    view.setSaveEnabled(value.Enable);
                }
            });

            pendingLoads.incrementAndGet();
            model.getStorageSnapshot(mSn, new SettingCallback<List<StorageSnapshot>>() {
                @Override
                public void onSuccess(List<StorageSnapshot> value) {
                    super.onSuccess(value);
                    snapModes = value;
                    view.setLoading(value.get(channel).SnapMode.equals("ManualSnap"));
                }
            });
        }

    }

    private void applySettings(String mSn, int channel, DoorlockSaveBean gsonBean) {

        // Each changed setting is sent as its own counted request, and an unchanged one sends
        // nothing unless the previous save failed, in which case every setting is sent again.
        boolean resend = saveAborted;
        // Cleared before sending, so that only errors from this round mark the save as aborted.
        saveAborted = false;
        // Every request below increments this count before it is sent, and SaveCallback decrements
        // it on success.
        pendingSaves.set(0);
        boolean modified = false;

        // The view index is turned back into device quality, e.g. view index 2 compares against
        // and writes Quality 3.
        if (resend || encodeConfigs.get(channel).MainFormat.Video.Quality != gsonBean.record.quality + 1) {
            encodeConfigs.get(channel).MainFormat.Video.Quality = gsonBean.record.quality + 1;
            modified = true;
        }
        if (systemFunction.OtherFunction.SupportSetSnapFormat) {
            if (resend || encodeConfigs.get(channel).SnapFormat.Video.Quality != gsonBean.capture.quality + 1) {
                encodeConfigs.get(channel).SnapFormat.Video.Quality = gsonBean.capture.quality + 1;
                modified = true;
            }
        }
        // Both quality changes share one setSimplifyEncode request, which sends the whole
        // per-channel list.
        if (modified) {
            pendingSaves.incrementAndGet();
            model.setSimplifyEncode(mSn, encodeConfigs, new SaveCallback());
        }
        // A null check stands for "not loaded" here; alarmInfo is set only when the device
        // supports the PIR alarm.
        if (alarmInfo != null) {
            EventHandler handler = alarmInfo.EventHandler;
            if (resend || handler.RecordLatch != gsonBean.record.PIRRecordLength) {
                alarmInfo.EventHandler.RecordLatch = gsonBean.record.PIRRecordLength;
                pendingSaves.incrementAndGet();
                model.setAlarmPir(mSn, 0, alarmInfo, new SaveCallback());
            }
        }
        // This uses the same server check as loadSettings, so enableVideo and snapModes were
        // loaded whenever this branch runs.
        if (AppDataManager.getInstance().serverPort != 286326836) {
            if (resend || enableVideo.Enable != gsonBean.record.recordLocalSave) {
                enableVideo.Enable = gsonBean.record.recordLocalSave;
                pendingSaves.incrementAndGet();
                model.setSetEnableVideo(mSn, enableVideo, new SaveCallback());
            }
        }
        if (capturePriority != null) {
            if (resend || capturePriority.Type != gsonBean.capture.priority) {
                capturePriority.Type = gsonBean.capture.priority;
                pendingSaves.incrementAndGet();
                model.setCapturePriority(mSn, this.capturePriority, new SaveCallback());
            }
        }
        if (AppDataManager.getInstance().serverPort != 286326836) {
            // The boolean maps to a mode string: true gives "ManualSnap" and false gives
            // "ClosedSnap", and the request is sent only when the stored mode differs.
            if (resend || !snapModes.get(channel).SnapMode.equals(gsonBean.capture.captureLoaclSave ? "ManualSnap" : "ClosedSnap")) {
                snapModes.get(channel).SnapMode = gsonBean.capture.captureLoaclSave ? "ManualSnap" : "ClosedSnap";
                pendingSaves.incrementAndGet();
                model.setStorageSnapshot(mSn, snapModes, new SaveCallback());
            }
        }
        // networkPms is loaded unconditionally, so it is compared without a null check.
        if (resend || networkPms.PushInterval != gsonBean.other.pushIntervals) {
            networkPms.PushInterval = gsonBean.other.pushIntervals;
            pendingSaves.incrementAndGet();
            model.setPms(mSn, networkPms, new SaveCallback());
        }
        if (wifiWakeup != null) {
            if (resend || wifiWakeup.Type != gsonBean.other.wifiWake) {
                wifiWakeup.Type = gsonBean.other.wifiWake;
                pendingSaves.incrementAndGet();
                model.setWifiWakeup(mSn, wifiWakeup, new SaveCallback());
            }
        }
        if (this.pushMsg != null) {
            if (resend || this.pushMsg.BatteryLow.Enable != gsonBean.other.enableLowBatteryPush) {
                this.pushMsg.BatteryLow.Enable = gsonBean.other.enableLowBatteryPush;
                // The local low-battery preference is stored before the device request is sent,
                // regardless of that request's outcome.
                SettingsStore.setLowBatteryPush(this.context, mSn, gsonBean.other.enableLowBatteryPush);
                pendingSaves.incrementAndGet();
                model.setPushMsg(mSn, pushMsg, new SaveCallback());
            }
        }
        // When nothing was sent, no SaveCallback will fire, so the save finishes here the same way
        // the last successful callback would.
        if (pendingSaves.get() == 0) {
            view.hideProgress();
            view.loadData();
        }
    }

    /**
     * Subclasses must call super.onSuccess to release their pendingLoads count; the storage
     * callback instead lets its nested record callback do it.
     */
    private abstract class SettingCallback<T> implements ConfigCallback<T> {

        @Override
        public void onSuccess(T value) {
            // The last success of an error-free phase marks the data as loaded and hides the
            // progress indicator.
            if (pendingLoads.decrementAndGet() == 0 && !loadFailed) {
                loaded = true;
                view.hideProgress();
            }
        }

        @Override
        public void onError(Message msg, MsgContent ext, String errorMsg) {
            // Only the first error of a phase is reported; later errors and successes change
            // nothing visible.
            if (!loadFailed) {
                loadFailed = true;
                view.hideProgress();
                view.onFailed(msg, ext, errorMsg);
            }
        }
    }

    private class SaveCallback<T> implements ConfigCallback<T> {

        SaveCallback() {
        }

        @Override
        public void onSuccess(T value) {
            // After an error, the remaining successes still decrement the count but no longer
            // refresh the view.
            if (pendingSaves.decrementAndGet() == 0 && !saveAborted) {
                view.hideProgress();
                view.loadData();
            }
        }

        @Override
        public void onError(Message msg, MsgContent ext, String errorMsg) {
            // Only the first failing request reports to the view; saveAborted then forces a full
            // resend on the next save.
            if (!saveAborted) {
                saveAborted = true;
                view.hideProgress();
                view.onFailed(msg, ext, errorMsg);
            }
        }
    }
}
