/*
 * Keeps a device list's online states, motion-alarm settings and share list in step with SDK
 * results, and reports to the screen through ListViewCallback result codes. refreshDevices sends
 * one state query for every non-null device MAC. Each reply reaches OnFunSDKResult, which updates
 * isOnline, asks online devices for their Detect.MotionDetect config and debounces list updates
 * through handler. When the reply count equals the non-null device count, the batch closes with
 * finishRefresh and any devices cached on disk are re-added. The counters are shared fields that
 * resetState zeroes at the start of each full refresh, and setListener must run before any
 * refresh, resume or SDK result.
 */
package app.devicelist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.sydevia.activity.share.data.OtherShareDevUserBean;
import com.sydevia.entity.AlarmInfoMapEntity;

import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.doorlock.DoorLockManager;
import app.settings.DebugLog;
import app.settings.SettingsStore;
import app.share.presenter.OtherSharePresenter;
import app.share.view.OtherShareDevView;
import app.ui.dialog.LoadingDialog;
import app.ui.listener.TaskListener;
import app.util.DeviceListUtil;
import app.util.DeviceUtils;
import app.util.FileCache;
import app.util.FishFrameCache;
import alarm.dialog.DialogUtils;
import app.util.ByteUtils;
import app.util.SharedPrefs;
import app.core.AppContext;
import app.devconfig.ConfigCallback;
import app.devicelist.CloudServiceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with the SDK in the constructor, so onDestroy must be called to unregister it
 * and release the share presenter.
 */
public class DeviceListPresenter implements IFunSDKResult, PositionListener {
    /**
     * Used as the context for dialogs, toasts, the disk cache, preferences and broadcasts.
     */
    public Activity activity;

    /**
     * Handle from RegUser that every SDK request here passes, so that results come back to
     * OnFunSDKResult.
     */
    public int userId;

    /**
     * Index i holds the entry for the motion config request sent with seq i, so 5128 replies can
     * use ex.seq to find their entry.
     */
    public List<AlarmInfoMapEntity> alarmInfoList;

    public OtherSharePresenter shareManager;

    /**
     * Loaded from the disk cache at the end of a batch; an entry is re-added with seq index + 4096
     * and dropped once a 5004 reply carries its MAC.
     */
    public List<SDBDeviceInfo> storedDevices;

    /**
     * A value of -1 means there is nothing for restorePendingDevice to put back.
     */
    public int pendingIndex;

    public SDBDeviceInfo pendingDevice;

    public ListViewCallback listener;

    /**
     * A state batch is complete when responseCount reaches the number of non-null entries in
     * devices.
     */
    public List<SDBDeviceInfo> devices = new ArrayList<>();

    /**
     * Time in milliseconds of the last full refresh, checked against the 2000 ms throttle.
     */
    public long lastRefreshTime = 0L;

    /**
     * Starts true and stays true while a batch is in flight; resume does no refresh work while it
     * is set.
     */
    public boolean pendingRefresh = true;

    public TaskListener deviceListener;

    public HandleConfigData configData = new HandleConfigData();

    /**
     * Next free index in alarmInfoList, which is also the seq of the next motion config request.
     */
    public int alarmCount = 0;

    /**
     * Batch replies received so far; single-device queries with seq Integer.MAX_VALUE are not
     * counted.
     */
    public int responseCount = 0;

    /**
     * Online devices whose type is not a known-event type, recomputed when a batch completes.
     */
    public int onlineCount = 0;

    /**
     * Counts every Detect.MotionDetect reply, failed ones included, until it reaches onlineCount.
     */
    public int motionReplyCount = 0;

    /**
     * Cleared when a batch ends with motion replies still outstanding, so later state replies send
     * no new motion requests until those replies arrive.
     */
    public boolean canRequestDetectMotion = true;

    /**
     * Makes onMotionState(true) fire once per cycle; resetState clears it.
     */
    public boolean motionDone = false;

    /**
     * Caches system-function replies by device id, so later door-lock checks make no request.
     */
    public Map<String, SystemFunctionBean> functionCache = new HashMap<>();

    /**
     * Codes sent to onResult: 0 after a pending device is restored, 1 after a debounced sort, 2
     * when a refresh finishes, 3 after a delete, 4 per shared device with its id, 5 with arg1 1
     * for progress and 2 for the empty view, and 6 after the share list is applied.
     */
    public interface ListViewCallback {
        void onResult(int what, int arg1, Object obj);

        void onMotionState(final boolean isHave);
    }

    /**
     * Collapses bursts of replies into one update: callers remove the pending message before
     * posting, so only the last one in any 500 ms window is handled.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sorts the list first, then tells the view it changed.
                case 256:
                    if (DeviceListPresenter.this.deviceListener != null)
                        DeviceListPresenter.this.deviceListener.sortDevices();
                    if (DeviceListPresenter.this.listener != null)
                        DeviceListPresenter.this.listener.onResult(1, 0, null);
                    break;
                case 257:
                    if (DeviceListPresenter.this.deviceListener != null)
                        DeviceListPresenter.this.deviceListener.onDataChanged();
                    break;
            }
        }
    };

    /**
     * userId must be set before the share presenter exists, since its callbacks lead to
     * refreshDevices, which sends requests with that id.
     */
    public DeviceListPresenter(Activity activity) {
        this.activity = activity;
        this.userId = FunSDK.RegUser(this);
        initShareManager();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            // Replies to the re-add loop at the end of a batch.
            case 5004:
                if (msg.arg1 < 0)
                    break;
                // A seq below 4096 did not come from the re-add loop, which starts its seq values
                // at 4096.
                if (ex.seq < 4096 || ex.pData == null)
                    break;
                if (this.storedDevices != null && this.storedDevices.size() > 0)
                    for (Iterator<SDBDeviceInfo> it = this.storedDevices.iterator(); it.hasNext(); ) {
                        SDBDeviceInfo temp = it.next();
                        if (temp != null &&
                                ByteUtils.bytesToString(temp.st_0_Devmac)
                                        .equals(ByteUtils.bytesToString(ex.pData)))
                            it.remove();
                    }
                // Writes the pruned list back so that devices already re-added are not sent again
                // on the next batch.
                FileCache.saveObject(this.activity, (Serializable)this.storedDevices, DeviceListUtil.getTempDeviceListKey(this.activity));
                break;
            case 5005:
                if (msg.arg1 < 0)
                    break;
                // Puts back the device saved in pendingDevice when the result succeeds.
                restorePendingDevice(msg, ex);
                break;
            // Delete result; ex.seq is the position that deleteDevice passed to SysDeleteDev, used
            // here as an index into AppDataManager's device list.
            case 5006:
                LoadingDialog.getInstance(this.activity).dismiss();
                if (msg.arg1 < 0) {
                    ErrorCodeManager.getInstance().showError(msg.what, msg.arg1,
                            ex.str, false);
                    break;
                }
                if (AppDataManager.getInstance().getDeviceList().size() > 0 && ex.seq >= 0) {
                    String typeDir = ByteUtils.bytesToString(((SDBDeviceInfo) AppDataManager
                            .getInstance().getDeviceList().get(ex.seq)).st_0_Devmac);
                    SharedPrefs
                            .getInstance(this.activity)
                            .removeKeys(
                                    new String[] { "device_push_" + typeDir });
                    removePushedDevice(msg, ex);
                    this.listener.onResult(3, 0, Integer.valueOf(0));
                }
                break;
            case 5128:
                // Other config replies under this code are ignored completely.
                if ("Detect.MotionDetect".equals(ex.str)) {
                    // Counted before the error check, so a failed reply still moves toward
                    // completion; with onlineCount 3, the third reply of any outcome fires
                    // onMotionState(true).
                    this.motionReplyCount++;
                    if (this.motionReplyCount == this.onlineCount && !this.motionDone) {
                        this.listener.onMotionState(true);
                        this.canRequestDetectMotion = true;
                        this.motionDone = true;
                        Log.d("zyy-------", "在状态回调完成后完成布防请求  canRequestDetectMotion :  " + this.canRequestDetectMotion);
                        this.motionReplyCount = 0;
                    }
                    if (msg.arg1 < 0)
                        break;
                    // Stores the parsed alarm info only when parsing succeeds and ex.seq falls
                    // inside the list.
                    if (ex.pData != null && this.configData.getDataObj(ByteUtils
                            .bytesToString(ex.pData), AlarmInfoBean.class) &&
                            this.alarmInfoList != null &&
                            this.alarmInfoList.size() > 0 && ex.seq < this.alarmInfoList.size()) {
                        this.alarmInfoList.get(ex.seq).setAlarmInfo((AlarmInfoBean)this.configData.getObj());
                        AppDataManager.getInstance().setAlarmMapEntities(this.alarmInfoList);
                    }
                    // Delays the view update by 500 ms so that several motion replies give one
                    // refresh.
                    this.handler.removeMessages(257);
                    this.handler.sendEmptyMessageDelayed(257, 500L);
                }
                break;
            case 5009:
                LoadingDialog.getInstance(this.activity).dismiss();
                // Integer.MAX_VALUE is the seq that queryDeviceState uses, so those replies stay
                // outside the batch count.
                if (ex.seq != Integer.MAX_VALUE)
                    this.responseCount++;
                if (msg.arg1 < 0) {
                    // On an error the batch is closed only if this reply was the last one
                    // expected; with two devices, a failure on the second reply brings
                    // responseCount to 2, which finishes the refresh and shows the error.
                    if (ex.seq != Integer.MAX_VALUE && this.devices.size() != 0 &&
                            this.responseCount == stateBatchSize()) {
                        this.responseCount = 0;
                        finishRefresh();
                        ErrorCodeManager.getInstance().showError(msg.what,
                                msg.arg1, ex.str, false);
                    }
                    break;
                }
                // ex.str carries the MAC, which is matched against each device; arg1 > 0 marks it
                // online.
                for (SDBDeviceInfo sbd : this.devices) {
                    if (sbd != null && ByteUtils.bytesToString(sbd.st_0_Devmac).equals(ex.str)) {
                        Boolean isOnline;
                        if (msg.arg1 > 0) {
                            isOnline = Boolean.valueOf(true);
                        } else {
                            isOnline = Boolean.valueOf(false);
                        }
                        if (isOnline.booleanValue() != sbd.isOnline) {
                            sbd.isOnline = isOnline.booleanValue();
                        }
                        if (SettingsStore.isKnownEvent(sbd.st_7_nType) && this.deviceListener != null)
                            this.deviceListener.updateDeviceState(ex.str, 10003);
                        // A single-device reply sorts at once and returns, skipping the motion
                        // requests and the batch check.
                        if (ex.seq == Integer.MAX_VALUE) {
                            String log = ex.str + "_在线状态_" +
                                    sbd.isOnline;
                            DebugLog.logState(log);
                            this.handler.removeMessages(256);
                            this.handler.sendEmptyMessage(256);
                            return 0;
                        }
                        // Batch replies postpone the sort until 500 ms after the latest one.
                        this.handler.removeMessages(256);
                        this.handler.sendEmptyMessageDelayed(256, 500L);
                        // Only online devices get a motion request, and only while
                        // canRequestDetectMotion is set.
                        if (isOnline.booleanValue() && this.canRequestDetectMotion) {
                            if (this.alarmInfoList == null)
                                this.alarmInfoList = new ArrayList<>(this.devices.size());
                            if (!SettingsStore.isKnownEvent(sbd.st_7_nType)) {
                                // The seq is alarmCount, so the placeholder added at that index is
                                // the one the 5128 reply updates; the first online device gets seq
                                // 0 and entry 0, the next gets 1.
                                FunSDK.DevGetConfigByJson(this.userId, ex.str, "Detect.MotionDetect", 1024, 0, 5000, this.alarmCount);
                                this.alarmInfoList.add(this.alarmCount, new AlarmInfoMapEntity(null, ex.str));
                                this.alarmCount++;
                            }
                        }
                    }
                }
                // The batch is complete once every non-null device has replied.
                if (this.responseCount == stateBatchSize()) {
                    this.onlineCount = 0;
                    for (SDBDeviceInfo sdbDeviceInfo : this.devices) {
                        if (sdbDeviceInfo != null && sdbDeviceInfo.isOnline)
                            if (!SettingsStore.isKnownEvent(sdbDeviceInfo.st_7_nType))
                                this.onlineCount++;
                    }
                    // If motion replies are still outstanding, further requests are blocked until
                    // they arrive; otherwise the motion cycle ends here.
                    if (this.motionReplyCount < this.onlineCount) {
                        if (!this.motionDone) {
                            this.canRequestDetectMotion = false;
                            Log.d("zyy-------", "未完成的布防请求 canRequestDetectMotion :  " + this.canRequestDetectMotion);
                        }
                    } else {
                        this.canRequestDetectMotion = true;
                        this.motionDone = true;
                        Log.d("zyy-------", "布防请求在请求状态期间已完成 canRequestDetectMotion :  " + this.canRequestDetectMotion);
                        this.motionReplyCount = 0;
                    }
                    Log.d("zyy-------", "onlineCount : " + this.onlineCount);
                    this.responseCount = 0;
                    finishRefresh();
                    LoadingDialog.getInstance(this.activity).dismiss();
                    // After the batch, devices kept in the disk cache are re-added with seq i +
                    // 4096, which the 5004 branch checks.
                    if (FileCache.fileExists(this.activity, DeviceListUtil.getTempDeviceListKey(this.activity))) {
                        this.storedDevices = (List<SDBDeviceInfo>)FileCache.loadObject(this.activity, DeviceListUtil.getTempDeviceListKey(this.activity));
                        if (this.storedDevices != null && this.storedDevices.size() > 0)
                            for (int i = 0; i < this.storedDevices.size(); i++)
                                FunSDK.SysAddDevice(this.userId, ByteUtils.toBytes(this.storedDevices.get(i)), "", "", i + 4096);
                    }
                }
                break;
        }
        return 0;
    }

    /**
     * When sharing is enabled, the share list loads first and its showDevUsers callback then calls
     * refreshDevices; otherwise the refresh runs directly.
     */
    public void reload() {
        if (this.shareManager != null) {
            this.shareManager.loadShareList();
        } else {
            refreshDevices();
        }
    }

    /**
     * Answers callback with a pair of (supported, lock id): (false, null) when there is no door
     * lock, (true, first id) when one is added with ids, and (true, null) otherwise. A null
     * callback makes this return at once.
     */
    public final void notifyDoorLock(final boolean hasDoorLock, final String devId, final ConfigCallback<Pair<Boolean, String>> callback) {
        if (callback == null)
            return;
        if (!hasDoorLock) {
            callback.onSuccess(new Pair(Boolean.valueOf(false), null));
            return;
        }
        DoorLockManager.getInstance().isDoorLockAdded(devId, new ConfigCallback<DoorLockAdded>() {
            @Override
            public void onSuccess(DoorLockAdded value) {
                if (value.ADD && value.DoorLockID != null) {
                    callback.onSuccess(new Pair(Boolean.valueOf(true), value.DoorLockID.get(0)));
                } else {
                    callback.onSuccess(new Pair(Boolean.valueOf(true), null));
                }
            }

            @Override
            public void onError(Message msg, MsgContent ex, String json) {
                // Hides the loading dialog and shows the error before passing the failure on.
                LoadingDialog.getInstance(DeviceListPresenter.this.activity).dismiss();
                ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, ex.str, false);
                callback.onFailed(msg, ex, json);
            }
        });
    }

    /**
     * Does nothing unless the SUPPORT_NEW_SHARE feature is on, so shareManager can stay null and
     * callers must check it.
     */
    public final void initShareManager() {
        if (!DeviceUtils.isFeatureEnabled(this.activity, "SUPPORT_NEW_SHARE"))
            return;
        this.shareManager = new OtherSharePresenter(new OtherShareDevView() {
            @Override
            public void showDevUsers(List<OtherShareDevUserBean> users) {
                // Replaces all shared devices with the list just received, then ends with
                // refreshDevices so that their states are queried.
                AppDataManager.getInstance().removeSharedDevices();
                if (users != null)
                    for (OtherShareDevUserBean sdbean : users) {
                        AppDataManager.getInstance().addSharedDevice(activity, sdbean);
                        if (DeviceListPresenter.this.listener != null)
                            DeviceListPresenter.this.listener.onResult(4, 0, sdbean.getDevId());
                    }
                if (DeviceListPresenter.this.listener != null)
                    DeviceListPresenter.this.listener.onResult(6, 0, Integer.valueOf(0));
                DeviceListPresenter.this.refreshDevices();
            }

            @Override
            public void setProgressVisible(boolean visible) {
                if (DeviceListPresenter.this.listener != null)
                    DeviceListPresenter.this.listener.onResult(5, 1, Boolean.valueOf(visible));
            }

            @Override
            public void setEmptyVisible(boolean visible) {
                if (DeviceListPresenter.this.listener != null)
                    DeviceListPresenter.this.listener.onResult(5, 2, Boolean.valueOf(visible));
            }

            @Override
            public Context getContext() {
                return (Context)DeviceListPresenter.this.activity;
            }

            @Override
            public void onItemAction(int item, final OtherShareDevUserBean shareUser) {
                // Only a share in state 0 offers the reject or accept choice; other states do
                // nothing.
                if (shareUser != null && shareUser.getShareState().intValue() == 0)
                    DialogUtils.showLabeledChoiceDefault(getContext(), FunSDK.TS("TR_Is_Accpet_Or_Reject"), FunSDK.TS("TR_Reject"), FunSDK.TS("TR_Accpet"), view -> {
                        AppContext.hideLoading();
                        DeviceListPresenter.this.shareManager.rejectShare(shareUser);
                    },  view -> {
                        AppContext.hideLoading();
                        DeviceListPresenter.this.shareManager.acceptShare(shareUser);
                    });
            }
        });
    }

    /**
     * Must be called when the screen goes away, because the SDK keeps the registration made in the
     * constructor.
     */
    public void onDestroy() {
        FunSDK.UnRegUser(this.userId);
        if (this.shareManager != null)
            this.shareManager.release();
    }

    /**
     * resetState runs only for a full refresh. Calls within 2000 ms of the last full
     * refresh only report completion.
     */
    public final void refreshDevices() {
        // An empty or null list finishes at once, sending no query.
        if (this.devices == null || this.devices.isEmpty()) {
            finishRefresh();
            return;
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - this.lastRefreshTime > 2000L) {
            resetState();
            LoadingDialog.getInstance(this.activity).showWithMessage(FunSDK.TS("refresh_device_list"));
            this.pendingRefresh = true;
            // Device MACs joined for one batch query, e.g. "A;B;". Null entries are skipped.
            StringBuilder prCmd = new StringBuilder();
            for (int i = 0; i < this.devices.size(); i++) {
                SDBDeviceInfo info = this.devices.get(i);
                if (info != null)
                    prCmd.append(ByteUtils.bytesToString(info.st_0_Devmac))
                            .append(";");
            }
            Log.d("zyy-------", "LoginType:" + AppDataManager.getInstance().getLoginType(activity));
            // The state query is sent only when the login type is not 0.
            if (AppDataManager.getInstance().getLoginType(activity) != 0){
                FunSDK.SysGetDevState(this.userId, prCmd.toString(), 0);
            }
            Log.d("zyy-------", "刷新设备状态");
            // The throttle time is set after the query is sent, so calls within 2000 ms of this
            // one take the else branch.
            this.lastRefreshTime = currentTime;
            CloudServiceManager.getInstance().clearCache();
        } else {
            finishRefresh();
        }
    }

    /**
     * While a refresh is pending, it only reports that motion is not ready. Otherwise it reloads
     * shares, finishes an empty list or runs refreshDevices.
     */
    public void resume() {
        if (this.pendingRefresh) {
            this.listener.onMotionState(false);
            return;
        }
        if (this.shareManager != null) {
            this.shareManager.loadShareList();
        } else if (this.devices.size() <= 0) {
            finishRefresh();
        } else {
            refreshDevices();
        }
    }

    /**
     * Needs listener to be set, since it calls it without a null check.
     */
    public void finishRefresh() {
        this.pendingRefresh = false;
        this.listener.onResult(2, 0, Integer.valueOf(0));
    }

    /**
     * An empty or null MAC sends nothing. The reply is handled outside batch counting because of
     * its seq.
     */
    public void queryDeviceState(String devMac) {
        if (TextUtils.isEmpty(devMac))
            return;
        FunSDK.SysGetDevState(this.userId, devMac, Integer.MAX_VALUE);
    }

    /**
     * Writes pendingDevice back into AppDataManager's list at pendingIndex, then sets pendingIndex
     * to -1 so that a second result does nothing.
     */
    public final void restorePendingDevice(Message msg, MsgContent ex) {
        if (this.pendingIndex >= 0) {
            AppDataManager.getInstance().getDeviceList().set(this.pendingIndex, this.pendingDevice);
            this.listener.onResult(0, 0, Integer.valueOf(0));
            this.pendingIndex = -1;
        }
    }

    /**
     * A null slot only shows a failure toast. A device shared from another user is removed by
     * rejecting the share, not through SysDeleteDev.
     */
    public void deleteDevice(int position) {
        SDBDeviceInfo sdbDeviceInfo = this.devices.get(position);
        if (sdbDeviceInfo == null) {
            Toast.makeText(this.activity, FunSDK.TS("delete_f"), Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingDialog.getInstance(this.activity).showWithMessage(FunSDK.TS("Waiting2"));
        OtherShareDevUserBean bean = sdbDeviceInfo.getOtherShareDevUserBean();
        if (bean != null && this.shareManager != null) {
            this.shareManager.rejectShare(bean);
            return;
        }
        // SysDeleteDev is sent only for devices that AppDataManager holds, with the list position
        // as seq for the delete result.
        if (AppDataManager.getInstance().hasDevice(sdbDeviceInfo.getSN()))
            FunSDK.SysDeleteDev(this.userId, ByteUtils.bytesToString(sdbDeviceInfo.st_0_Devmac), "", "", position);
    }

    /**
     * Leaves canRequestDetectMotion as it was, so a block from an unfinished motion cycle lasts
     * into the next refresh.
     */
    public final void resetState() {
        if (this.alarmInfoList != null)
            this.alarmInfoList.clear();
        this.alarmCount = 0;
        this.motionDone = false;
        this.responseCount = 0;
        this.motionReplyCount = 0;
    }

    /**
     * Counts the non-null devices; with [A, null, B] the batch expects 2 replies.
     */
    private int stateBatchSize() {
        int count = 0;
        for (SDBDeviceInfo info : this.devices) {
            if (info != null)
                count++;
        }
        return count;
    }

    /**
     * Returns "" when the position is past the end or the device has no share information.
     */
    public String getAccount2(int position) {
        if (this.devices == null || position >= this.devices.size())
            return "";
        SDBDeviceInfo sb = this.devices.get(position);
        if (sb == null || sb.getOtherShareDevUserBean() == null)
            return "";
        return sb.getOtherShareDevUserBean().getAccount();
    }

    /**
     * The first entry whose device id matches decides the result; there is false when none matches
     * or its alarm info is still null.
     */
    public boolean isAlarmEnabled(int position) {
        String devId = ByteUtils.bytesToString(this.devices.get(position).st_0_Devmac);
        if (this.alarmInfoList != null)
            for (AlarmInfoMapEntity data : this.alarmInfoList) {
                if (data.getDevId().equals(devId))
                    return data.getAlarmInfo() != null && data.getAlarmInfo().Enable;
            }
        return false;
    }

    /**
     * Returns -1 when the position is past the end or the device has no share information.
     */
    public int getShareState2(int position) {
        if (this.devices == null || position >= this.devices.size())
            return -1;
        SDBDeviceInfo sd = this.devices.get(position);
        if (sd == null || sd.getOtherShareDevUserBean() == null)
            return -1;
        return sd.getOtherShareDevUserBean().getShareState();
    }

    /**
     * Does nothing unless sharing is enabled and the position holds a shared device.
     */
    public void removeShare(int position) {
        SDBDeviceInfo dev;
        OtherShareDevUserBean bean;
        if (this.shareManager == null || this.devices == null ||
                position >= this.devices.size())
            return;
        dev = this.devices.get(position);
        if (dev == null || dev.getOtherShareDevUserBean() == null)
            return;
        bean = dev.getOtherShareDevUserBean();
        this.shareManager.rejectShare(bean);
    }

    /**
     * Does nothing unless sharing is enabled and the position holds a shared device.
     */
    public void acceptShare(int position) {
        SDBDeviceInfo dev;
        OtherShareDevUserBean bean;
        if (this.shareManager == null || this.devices == null ||
                position >= this.devices.size())
            return;
        dev = this.devices.get(position);
        if (dev == null || dev.getOtherShareDevUserBean() == null)
            return;
        bean = dev.getOtherShareDevUserBean();
        this.shareManager.acceptShare(bean);
    }

    /**
     * Checks three sources in order: the cached system functions, then a positive SDK ability
     * value, where only 1 counts as supported, then a system-function request whose answer is
     * cached for later calls.
     */
    public void checkDoorLockSupport(final String devId, final ConfigCallback<Pair<Boolean, String>> callback) {
        if (this.functionCache.get(devId) != null) {
            notifyDoorLock(((SystemFunctionBean)this.functionCache.get(devId)).OtherFunction.SupportDoorLock, devId, callback);
        } else if (FunSDK.GetDevAbility(devId, "OtherFunction/SupportDoorLock") > 0) {
            notifyDoorLock((FunSDK.GetDevAbility(devId, "OtherFunction/SupportDoorLock") == 1), devId, callback);
        } else {
            DoorLockManager.getInstance().getSystemFunction(devId, new ConfigCallback<SystemFunctionBean>() {
                @Override
                public void onSuccess(SystemFunctionBean value) {
                    DeviceListPresenter.this.functionCache.put(devId, value);
                    DeviceListPresenter.this.notifyDoorLock(((SystemFunctionBean)DeviceListPresenter.this.functionCache.get(devId)).OtherFunction.SupportDoorLock, devId, callback);
                }

                @Override
                public void onError(Message msg, MsgContent ex, String json) {
                    LoadingDialog.getInstance(DeviceListPresenter.this.activity).dismiss();
                    if (callback != null)
                        callback.onFailed(msg, ex, json);
                }
            });
        }
    }

    /**
     * Removes the device at ex.seq from AppDataManager's list, broadcasts the update with its MAC
     * and type, drops its cached frame and records a push flag for the MAC.
     */
    public final void removePushedDevice(Message msg, MsgContent ex) {
        SDBDeviceInfo sdbDeviceInfo = (SDBDeviceInfo) AppDataManager.getInstance().getDeviceList().get(ex.seq);
        String macAddress = ByteUtils.bytesToString(sdbDeviceInfo.st_0_Devmac);
        AppDataManager.getInstance().getDeviceList().remove(ex.seq);
        Intent intent = new Intent("com.sydevia.update_device");
        intent.putExtra("device_sn", macAddress);
        intent.putExtra("device_update_flag", 1);
        intent.putExtra("device_type", sdbDeviceInfo.st_7_nType);
        this.activity.sendBroadcast(intent);
        if (FishFrameCache.getInstance().get(macAddress) != null)
            FishFrameCache.getInstance().remove(macAddress);
        SharedPrefs.getInstance(this.activity).putBoolean("device_push_" + macAddress, true);
        Toast.makeText(this.activity, FunSDK.TS("Delete_dev_s"), Toast.LENGTH_SHORT).show();
    }

    public void setListener(ListViewCallback listener) {
        this.listener = listener;
    }

    public void setDeviceListener(TaskListener listener) {
        this.deviceListener = listener;
    }

    /**
     * Selecting a position has no effect here.
     */
    @Override
    public void onItemSelected2(int position) {}
}
