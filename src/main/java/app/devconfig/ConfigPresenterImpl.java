/*
 * Loads a device's settings into beans, shows them on ConfigView2 and writes the user's edits back
 * through DevConfigManager. loadConfig first fetches the function list and system info; when both
 * succeed, loadAllConfig issues one read per setting, each answered by a LoadCallback subclass
 * that stores its bean here through the static setters and updates the view. pendingLoads counts
 * outstanding reads and pendingSaves outstanding writes, and the callback that brings a counter to
 * zero ends that phase. saveConfig is refused until all reads are back, and applyChanges edits the
 * loaded beans in place, so a load must precede any save.
 */
package app.devconfig;

import android.content.Context;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.CapturePriorityBean;
import com.lib.sdk.bean.EncodeCapabilityBean;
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
import com.lib.sdk.bean.idr.ForceShutDownModeBean;
import com.lib.sdk.bean.idr.NotifyLightBean;

import app.settings.SettingsStore;
import app.util.ByteUtils;
import app.device.AppDataManager;
import app.devconfig.ConfigCallback;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ConfigPresenterImpl implements ConfigPresenter {

    /**
     * Issues every device read and write; release() passes straight through to it.
     */
    public DevConfigManager model;
    public ConfigView2 view;
    public Context context;

    /**
     * Both counters start at zero and nothing is requested until loadConfig runs.
     */
    public ConfigPresenterImpl(Context context, ConfigView2 configView2) {
        this.context = context;
        this.view = configView2;
        this.model = new DevConfigManager();
        this.pendingLoads = new AtomicInteger();
        this.pendingSaves = new AtomicInteger();
    }

    /**
     * Beans below are filled by the load callbacks and edited in place by applyChanges; the
     * optional ones are set only when their read is issued and answers, and applyChanges skips any
     * that are null.
     */
    public SystemFunctionBean functionBean;
    public SystemInfoBean systemInfo;
    public List<SimplifyEncodeBean> encodeList;
    public EncodeCapabilityBean encodeCapability;
    public List<StorageInfoBean> storageList;
    public NetworkPmsBean pmsBean;
    public List<RecordParamBean> recordParams;
    public WifiWakeupBean wifiWakeup;
    public CapturePriorityBean capturePriority;
    public NetWorkPushMsg pushMsg;
    public AlarmInfoBean alarmInfo;
    public List<StorageSnapshot> snapList;
    public NetWorkSetEnableVideo videoEnable;
    public ForceShutDownModeBean shutDownMode;
    public NotifyLightBean notifyLight;

    /**
     * Set by the first failing read; it stops loadAllConfig from being started, stops the load
     * from completing and makes saveConfig refuse.
     */
    public boolean loadFailed = false;
    /**
     * Set by the first failing write; the next applyChanges reads it as resend and sends every
     * compared setting again.
     */
    public boolean saveFailed = false;
    /**
     * True only once the last outstanding read succeeds with no failure before it; loadConfig
     * clears it on each new load.
     */
    public boolean canSave = false;
    /**
     * Outstanding reads: 2 during loadConfig, then the count issued by loadAllConfig.
     */
    public AtomicInteger pendingLoads;
    public AtomicInteger pendingSaves;
    /**
     * Set by StorageCallback when the channel's partitions total more than zero; it gates both the
     * record read and the record save.
     */
    public boolean recordEnabled;

    //供回调类读写状态的静态方法
    public static SystemFunctionBean getFunctionBean(ConfigPresenterImpl presenter) {
        return presenter.functionBean;
    }

    public static AtomicInteger getPendingLoads(ConfigPresenterImpl presenter) {
        return presenter.pendingLoads;
    }

    public static List<RecordParamBean> getRecordParams(ConfigPresenterImpl presenter) {
        return presenter.recordParams;
    }

    public static DevConfigManager getModel(ConfigPresenterImpl presenter) {
        return presenter.model;
    }

    public static boolean isLoadFailed(ConfigPresenterImpl presenter) {
        return presenter.loadFailed;
    }

    public static AtomicInteger getPendingSaves(ConfigPresenterImpl presenter) {
        return presenter.pendingSaves;
    }

    public static boolean isSaveFailed(ConfigPresenterImpl presenter) {
        return presenter.saveFailed;
    }

    public static ConfigView2 getView(ConfigPresenterImpl presenter) {
        return presenter.view;
    }

    public static boolean isRecordEnabled(ConfigPresenterImpl presenter) {
        return presenter.recordEnabled;
    }

    /**
     * Each static setter stores the value on the given presenter and returns that same value.
     */
    public static SystemFunctionBean setFunctionBean(ConfigPresenterImpl presenter, SystemFunctionBean functionBean) {
        presenter.functionBean = functionBean;
        return functionBean;
    }

    public static List<StorageSnapshot> setSnapList(ConfigPresenterImpl presenter, List<StorageSnapshot> snapList) {
        presenter.snapList = snapList;
        return snapList;
    }

    public static boolean setSaveFailed(ConfigPresenterImpl presenter, boolean saveFailed) {
        presenter.saveFailed = saveFailed;
        return saveFailed;
    }

    public static List<StorageInfoBean> setStorageList(ConfigPresenterImpl presenter, List<StorageInfoBean> storageList) {
        presenter.storageList = storageList;
        return storageList;
    }

    public static List<RecordParamBean> setRecordParams(ConfigPresenterImpl presenter, List<RecordParamBean> recordParams) {
        presenter.recordParams = recordParams;
        return recordParams;
    }

    public static boolean setCanSave(ConfigPresenterImpl presenter, boolean canSave) {
        presenter.canSave = canSave;
        return canSave;
    }

    public static List<SimplifyEncodeBean> setEncodeList(ConfigPresenterImpl presenter, List<SimplifyEncodeBean> encodeList) {
        presenter.encodeList = encodeList;
        return encodeList;
    }

    public static boolean setRecordEnabled(ConfigPresenterImpl presenter, boolean recordEnabled) {
        presenter.recordEnabled = recordEnabled;
        return recordEnabled;
    }

    public static NetworkPmsBean setPmsBean(ConfigPresenterImpl presenter, NetworkPmsBean pmsBean) {
        presenter.pmsBean = pmsBean;
        return pmsBean;
    }

    public static CapturePriorityBean setCapturePriority(ConfigPresenterImpl presenter, CapturePriorityBean capturePriority) {
        presenter.capturePriority = capturePriority;
        return capturePriority;
    }

    public static WifiWakeupBean setWifiWakeup(ConfigPresenterImpl presenter, WifiWakeupBean wifiWakeup) {
        presenter.wifiWakeup = wifiWakeup;
        return wifiWakeup;
    }

    public static NetWorkPushMsg setPushMsg(ConfigPresenterImpl presenter, NetWorkPushMsg pushMsg) {
        presenter.pushMsg = pushMsg;
        return pushMsg;
    }

    public static ForceShutDownModeBean setShutDownMode(ConfigPresenterImpl presenter, ForceShutDownModeBean shutDownMode) {
        presenter.shutDownMode = shutDownMode;
        return shutDownMode;
    }

    public static NotifyLightBean setNotifyLight(ConfigPresenterImpl presenter, NotifyLightBean notifyLight) {
        presenter.notifyLight = notifyLight;
        return notifyLight;
    }

    public static AlarmInfoBean setAlarmInfo(ConfigPresenterImpl presenter, AlarmInfoBean alarmInfo) {
        presenter.alarmInfo = alarmInfo;
        return alarmInfo;
    }

    public static NetWorkSetEnableVideo setVideoEnable(ConfigPresenterImpl presenter, NetWorkSetEnableVideo videoEnable) {
        presenter.videoEnable = videoEnable;
        return videoEnable;
    }

    public static boolean setLoadFailed(ConfigPresenterImpl presenter, boolean loadFailed) {
        presenter.loadFailed = loadFailed;
        return loadFailed;
    }

    /**
     * Static entry points that run the save or full load sequence on a given presenter.
     */
    public static void runApplyChanges(ConfigPresenterImpl presenter, String devId, int index, ConfigHolder config) {
        presenter.applyChanges(devId, index, config);
    }

    public static void runLoadAllConfig(ConfigPresenterImpl presenter, String devId, int index) {
        presenter.loadAllConfig(devId, index);
    }

    public static SystemInfoBean setSystemInfo(ConfigPresenterImpl presenter, SystemInfoBean systemInfo) {
        presenter.systemInfo = systemInfo;
        return systemInfo;
    }

    public static EncodeCapabilityBean setEncodeCapability(ConfigPresenterImpl presenter, EncodeCapabilityBean encodeCapability) {
        presenter.encodeCapability = encodeCapability;
        return encodeCapability;
    }


    @Override
    public void release() {
        model.release();
    }

    /**
     * Starts a load by clearing the failure and save flags, then fetches the function list and
     * system info in parallel. Whichever success arrives second finds the counter at 0 and starts
     * loadAllConfig, unless either request has failed; each error sets loadFailed, hides progress
     * and shows the error.
     */
    @Override
    public void loadConfig(String devId, int index) {
        view.showProgress(true, null);
        loadFailed = false;
        canSave = false;
        // Set before either request so the count is in place when the first reply arrives.
        pendingLoads.set(2);

        model.getSystemFunction(devId, new ConfigCallback<SystemFunctionBean>() {
            @Override
            public void onSuccess(SystemFunctionBean msgContent) {
                // Stored before any hand-off, because loadAllConfig reads its OtherFunction flags
                // to choose the optional reads.
                functionBean = msgContent;
                int remaining = pendingLoads.decrementAndGet();
                if (remaining == 0 && !loadFailed) {
                    loadAllConfig(devId, index);
                }
            }

            @Override
            public void onError(Message msg, MsgContent msgContent, String s) {
                loadFailed = true;
                view.hideProgress();
                view.showError(msg, msgContent, s);
            }
        });
        model.getSystemInfo(devId, index, new ConfigCallback<SystemInfoBean>() {
            @Override
            public void onSuccess(SystemInfoBean msgContent) {
                systemInfo = msgContent;
                int remaining = pendingLoads.decrementAndGet();
                if (remaining == 0 && !loadFailed) {
                    loadAllConfig(devId, index);
                }
            }

            @Override
            public void onError(Message msg, MsgContent msgContent, String s) {
                loadFailed = true;
                view.hideProgress();
                view.showError(msg, msgContent, s);
            }
        });
    }

    /**
     * 开始加载设备配置
     */
    public final void loadAllConfig(final String devId, int index) {
        // Drops the count left from the two prerequisite reads. The reads issued below number 6
        // when the device supports none of the optional functions and 12 with all six; e.g. only
        // capture priority gives 7.
        pendingLoads.set(0);
        loadFailed = false;
        pendingLoads.incrementAndGet();
        //必加载
        model.getSimplifyEncode(devId, new EncodeCallback(this, index));
        pendingLoads.incrementAndGet();
        model.getEncodeCapability(devId, new EncodeCapabilityCallback(this));
        pendingLoads.incrementAndGet();
        // This slot also covers a possible record read: StorageCallback either completes it itself
        // or leaves it for RecordCallback.
        model.getStorageInfo(devId, new StorageCallback(this, index, devId));
        pendingLoads.incrementAndGet();
        model.getPms(devId, new NetworkPmsCallback(this));

        //非必加载的根据设备能力加载
        if (functionBean.OtherFunction.SupportCapturePriority) {
            pendingLoads.incrementAndGet();
            model.getCapturePriority(devId, new CapturePriorityCallback(this));
        }
        if (functionBean.OtherFunction.SupportWifiSmartWakeup) {
            pendingLoads.incrementAndGet();
            model.getWifiWakeup(devId, new WifiWakeupCallback(this));
        }
        if (functionBean.OtherFunction.SupportPushLowBatteryMsg) {
            pendingLoads.incrementAndGet();
            model.getPushMsg(devId, new PushMsgCallback(this));
        }
        if (functionBean.OtherFunction.SupportForceShutDownControl) {
            pendingLoads.incrementAndGet();
            model.getForceShutDownMode(devId, new ForceShutDownCallback(this));
        }
        if (functionBean.OtherFunction.SupportNotifyLight) {
            pendingLoads.incrementAndGet();
            model.getNotifyLight(devId, new NotifyLightCallback(this));
        }
        if (functionBean.OtherFunction.SupportPirAlarm) {
            pendingLoads.incrementAndGet();
            // The PIR alarm is read for channel 0, not for index, and applyChanges writes it back
            // to channel 0.
            model.getAlarmPir(devId, 0, new AlarmInfoCallback(this));
        }
        // These last two reads are issued whatever the function flags say.
        pendingLoads.incrementAndGet();
        model.getSetEnableVideo(devId, new VideoEnableCallback(this));
        pendingLoads.incrementAndGet();
        model.getStorageSnapshot(devId, new SnapModeCallback(this, index));
    }

    /**
     * 保存配置
     */
    @Override
    public void saveConfig(final String devId, final int index, final ConfigHolder config) {
        // Saving is refused while a read has failed or reads are still outstanding, since
        // applyChanges works on the loaded beans.
        if (loadFailed || !canSave) {
            view.showError(null, null, FunSDK.TS("Save_Failed"));
            return;
        }
        view.showProgress(true, FunSDK.TS("Saving"));
        //唤醒门铃重新连接并保存
        if (SettingsStore.isKnownEvent(AppDataManager.getInstance().getDevType(devId)) && !SettingsStore.isWakeEvent(AppDataManager.getInstance().getDevType(devId))) {
            // For device types that SettingsStore reports as known but not wake, the device is
            // first woken with checkDeviceWake; changes are applied only after it succeeds, and a
            // failure hides progress and shows Wake_DoorBell_Failed.
            model.checkDeviceWake(devId, new ConfigCallback<Object>() {
                @Override
                public void onSuccess(Object msgContent) {
                    applyChanges(devId, index, config);
                }

                @Override
                public void onError(Message msg, MsgContent msgContent, String s) {
                    view.hideProgress();
                    view.showError(null, null, FunSDK.TS("Wake_DoorBell_Failed"));
                }
            });
        } else {
            //保存已获取的配置参数
            applyChanges(devId, index, config);
        }
    }

    /**
     * Base of every read callback: each success counts one read done, and the one that brings
     * pendingLoads to 0 with no failure enables saving and hides progress. All subclasses but
     * StorageCallback call this onSuccess first and then store and show their bean. Only the first
     * error is shown; later ones are absorbed because loadFailed is already set. As an inner
     * class, its subclasses bind to a presenter through presenter.super().
     */
    public class LoadCallback<T> implements ConfigCallback<T> {
        @Override
        public void onSuccess(T msgContent) {
            int remaining = pendingLoads.decrementAndGet();
            if (remaining == 0 && !loadFailed) {
                canSave = true;
                view.hideProgress();
            }
        }

        @Override
        public void onError(Message msg, MsgContent msgContent, String s) {
            if (!loadFailed) {
                loadFailed = true;
                view.hideProgress();
                view.showError(msg, msgContent, s);
            }
        }
    }

    /**
     * Counterpart for writes: the write that brings pendingSaves to 0 with no failure hides
     * progress and closes the screen through cancel(). The first error sets saveFailed so the next
     * applyChanges resends; later errors are not shown.
     */
    public class SaveCallback<T> implements ConfigCallback<T> {

        @Override
        public void onSuccess(T msgContent) {
            int remaining = pendingSaves.decrementAndGet();
            if (remaining == 0 && !saveFailed) {
                view.hideProgress();
                view.cancel();
            }
        }

        @Override
        public void onError(Message msg, MsgContent msgContent, String s) {
            if (!saveFailed) {
                saveFailed = true;
                view.hideProgress();
                view.showError(msg, msgContent, s);
            }
        }
    }

    /**
     * Compares each setting with the loaded bean, changes the bean in place and sends only what
     * differs, or every setting when the previous save failed. Shutdown mode and notify light are
     * the exception: they are sent whenever present.
     * Each request raises pendingSaves before it is issued.
     */
    public final void applyChanges(String devId, int index, ConfigHolder config) {
        // Read before clearing, so after a failed save even unchanged values are sent again, e.g.
        // an unchanged push interval.
        boolean resend = saveFailed;
        saveFailed = false;
        // Only this call's writes are counted; SaveCallback closes the screen once the count
        // returns to 0.
        pendingSaves.set(0);
        // One flag covers both quality settings, since they share a single setSimplifyEncode
        // request carrying the whole encode list.
        boolean needSave = resend;
        //清晰度
        if (encodeList.get(index).MainFormat.Video.Quality != config.options.recordQuality + 1) {
            encodeList.get(index).MainFormat.Video.Quality = config.options.recordQuality + 1;
            needSave = true;
        }
        //快照清晰度
        if (functionBean.OtherFunction.SupportSetSnapFormat) {
            if (encodeList.get(index).SnapFormat.Video.Quality != config.range.captureQuality + 1) {
                encodeList.get(index).SnapFormat.Video.Quality = config.range.captureQuality + 1;
                needSave = true;
            }
        }
        if (needSave) {
            pendingSaves.incrementAndGet();
            model.setSimplifyEncode(devId, encodeList, new SaveCallback());
        }

        //录像
        if (recordParams != null && recordEnabled) {
            // Recording on with recordType 1 selects ConfigRecord; recording on with any other
            // type is ManualRecord, and recording off is ClosedRecord.
            if (config.options.recordSwitch && config.options.recordType == 1) {
                // Smart recording: the whole-day schedule with mask 6, which RecordCallback reads
                // back as position 1 (any mask but 7).
                recordParams.get(index).RecordMode = "ConfigRecord";
                // Only the first column of each Mask and TimeSection row is overwritten; other
                // columns keep their loaded values.
                for (int i = 0; i < recordParams.get(index).Mask.length; i++) {
                    recordParams.get(index).Mask[i][0] = ByteUtils.toHexString(6);
                    recordParams.get(index).TimeSection[i][0] = "1 00:00:00-24:00:00";
                }
            } else if (config.options.recordSwitch) {
                recordParams.get(index).RecordMode = "ManualRecord";
            } else {
                recordParams.get(index).RecordMode = "ClosedRecord";
            }
            pendingSaves.incrementAndGet();
            model.setRecord(devId, recordParams, new SaveCallback());
        }

        //录像延时
        if (alarmInfo != null) {
            if (alarmInfo.EventHandler.RecordLatch != config.options.pirRecordLength || resend) {
                alarmInfo.EventHandler.RecordLatch = config.options.pirRecordLength;
                pendingSaves.incrementAndGet();
                model.setAlarmPir(devId, 0, alarmInfo, new SaveCallback());
            }
        }

        //视频开关
        if (!videoEnable.Enable == config.options.recordLocalSave || resend) {
            // The condition reads (!Enable) == requested, which holds when the stored value
            // differs from the requested one, or when the previous save failed.
            videoEnable.Enable = config.options.recordLocalSave;
            // videoEnable, snapList and pmsBean come from reads loadAllConfig always issues, so
            // they are set whenever canSave allowed this save.
            pendingSaves.incrementAndGet();
            model.setSetEnableVideo(devId, videoEnable, new SaveCallback());
        }

        //采集方式优先
        if (capturePriority != null) {
            // Null unless a capture priority read returned, in which case nothing is sent.
            if (capturePriority.Type != config.range.capturePriority || resend) {
                capturePriority.Type = config.range.capturePriority;
                pendingSaves.incrementAndGet();
                model.setCapturePriority(devId, capturePriority, new SaveCallback());
            }
        }

        //手动抓图
        if (!snapList.get(index).SnapMode.equals(config.range.captureLocalSave ? "ManualSnap" : "ClosedSnap") || resend) {
            // The whole snapshot list is sent with only entry index changed; captureLocalSave true
            // maps to ManualSnap and false to ClosedSnap, the values SnapModeCallback checks.
            snapList.get(index).SnapMode = config.range.captureLocalSave ? "ManualSnap" : "ClosedSnap";
            pendingSaves.incrementAndGet();
            model.setStorageSnapshot(devId, snapList, new SaveCallback());
        }

        //推送间隔
        if (pmsBean.PushInterval != config.settings2.pushInterval || resend) {
            pmsBean.PushInterval = config.settings2.pushInterval;
            pendingSaves.incrementAndGet();
            model.setPms(devId, pmsBean, new SaveCallback());
        }

        //Wi-Fi唤醒模式
        if (wifiWakeup != null) {
            if (wifiWakeup.Type != config.settings2.wifiWake || resend) {
                wifiWakeup.Type = config.settings2.wifiWake;
                pendingSaves.incrementAndGet();
                model.setWifiWakeup(devId, wifiWakeup, new SaveCallback());
            }
        }

        //低电推送
        if (pushMsg != null) {
            if (pushMsg.BatteryLow.Enable != config.settings2.lowBatteryPush || resend) {
                pushMsg.BatteryLow.Enable = config.settings2.lowBatteryPush;
                // The choice is also stored locally through SettingsStore before the device write
                // is issued, whatever that write's outcome.
                SettingsStore.setLowBatteryPush(context, devId, config.settings2.lowBatteryPush);
                pendingSaves.incrementAndGet();
                model.setPushMsg(devId, pushMsg, new SaveCallback());
            }
        }

        //关机模式
        if (shutDownMode != null) {
            shutDownMode.setShutDownMode(config.settings2.forceShutDown);
            pendingSaves.incrementAndGet();
            model.setForceShutDownMode(devId, shutDownMode, new SaveCallback());
        }

        //警示灯
        if (notifyLight != null) {
            notifyLight.setEnable(config.settings2.breathLamp);
            pendingSaves.incrementAndGet();
            model.setNotifyLight(devId, notifyLight, new SaveCallback());
        }

        // Zero here means no write was issued, e.g. nothing changed and no record parameters were
        // loaded, so the screen closes at once as after a successful save.
        if (pendingSaves.get() == 0) {
            view.hideProgress();
            view.cancel();
        }
    }
}
