/*
 * Coordinates loading and saving door lock settings between DoorLockSettingModel, DoorLockManager
 * and the view. Loading runs as a chain: system info, then system functions, then the alarm push
 * ability query. After that comes either an account check or a direct alarm-state check, chosen by
 * login type. The ring control and message statistics are fetched alongside, and loadCounter
 * tracks pending requests so the wait dialog closes when the last one succeeds. Saving fires the
 * link, listen, statistics and ring requests together and counts them down in saveCounter before
 * reporting completion. The interrupted and failed flags let the first error win over later
 * successes.
 */
package doorlock.setting;

import android.content.Context;
import android.os.Message;

import app.device.AppDataManager;
import app.util.SharedPrefs;
import app.devconfig.ConfigCallback;
import app.doorlock.DoorLockManager;
import app.util.ByteUtils;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.SysDevAbilityInfoBean;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.lib.sdk.bean.idr.DevRingControlBean;
import com.sydevia.entity.UserInfoEntity;
import com.sydevia.service.AlarmPushService;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DoorLockSettingPresenterImpl implements DoorLockSettingPresenter {
    public Context context;
    public DoorLockSettingView view;
    public DoorLockSettingModel model;
    public SystemInfoBean systemInfo;
    public SystemFunctionBean systemFunction;
    public SysDevAbilityInfoBean abilityInfo;
    public DoorLockManager manager;
    public DevRingControlBean ringControl;
    /**
     * Set by load failures. It stops later GuardedCallback successes from closing the dialog,
     * silences later GuardedCallback failures and makes saveSettings refuse to save. loadSettings
     * and reloadDevice clear it.
     */
    public boolean interrupted = false;
    /**
     * Set by any save failure, so the remaining successes of that save do not report completion.
     */
    public boolean failed = false;
    /**
     * Number of save requests still pending. applySettings raises it and CountingCallback counts
     * it down.
     */
    public AtomicInteger saveCounter;
    /**
     * Number of load requests handled by GuardedCallback subclasses that are still pending. The
     * dialog closes when it drops to zero without interruption.
     */
    public AtomicInteger loadCounter;

    public DoorLockSettingPresenterImpl(Context context, DoorLockSettingView view) {
        this.context = context;
        this.view = view;
        model = new DoorLockSettingModel();
        manager = DoorLockManager.getInstance();
        saveCounter = new AtomicInteger();
        loadCounter = new AtomicInteger();
    }

    @Override
    public void loadSettings(String devSn, int channel) {
        view.showWaitDialog(true, null);
        interrupted = false;
        // Reset before any request, so counts left over from an earlier load do not carry into
        // this one.
        loadCounter.set(0);
        model.getSystemInfo(devSn, -1, new ConfigCallback<SystemInfoBean>() {
            @Override
            public void onSuccess(SystemInfoBean systemInfoBean) {
                systemInfo = systemInfoBean;
                loadFunctionSettings(devSn, channel);
            }

            @Override
            public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
                interrupted = true;
                view.hideWaitDialog();
                view.showError(msg, msgContent, errMsg);
            }
        });
        // The message statistics are requested alongside the settings chain unless the app's
        // server port equals this fixed value. Its count is added before the request.
        if (AppDataManager.getInstance().serverPort != 286326836) {
            loadCounter.incrementAndGet();
            manager.requestAllDevList(devSn, new StatisticsCallback());
        }
    }

    public final void loadFunctionSettings(String devSn, int channel) {
        model.getSystemFunction(devSn, new ConfigCallback<SystemFunctionBean>() {
            @Override
            public void onSuccess(SystemFunctionBean systemFunctionBean) {
                systemFunction = systemFunctionBean;
                loadAbility(devSn, channel);
                // Ability loading always continues. The ring control is fetched only when QR-code
                // door lock support is reported, and that fetch is the only place ringControl gets
                // set.
                if (systemFunctionBean.OtherFunction.SupportQrCodeDoorLock) {
                    loadRingControl(devSn);
                }
            }

            @Override
            public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
                interrupted = true;
                view.hideWaitDialog();
                view.showError(msg, msgContent, errMsg);
            }
        });
    }

    @Override
    public void saveSettings(String devSn, boolean paired, boolean alarmEnable,
                             boolean listenEnable, boolean ringEnable) {
        // A save needs a finished system function load. After a load error, or before that load
        // completes, the user gets Save_Failed and nothing is sent.
        if (interrupted || systemFunction == null) {
            view.showError(null, null, FunSDK.TS("Save_Failed"));
            return;
        }
        view.showWaitDialog(true, FunSDK.TS("Saving"));
        applySettings(devSn, paired, alarmEnable, listenEnable, ringEnable);
    }

    public final void applySettings(String devSn, boolean paired, boolean alarmEnable, boolean listenEnable,
                                    boolean ringEnable) {
        // One count covers the link or unlink request, alarmEnable adds one more for the listen
        // request, and the statistics toggle and a loaded ring control add one each.
        failed = false;
        saveCounter.set(0);
        // Each increment happens before the request it covers, so an early result cannot bring the
        // counter to zero while requests remain to be sent.
        saveCounter.incrementAndGet();
        if (paired) {
            // The login id sent with the link request is the device name stored for this serial in
            // AppDataManager.
            String loginId = ByteUtils.bytesToString(AppDataManager.getInstance().findDevice(devSn).st_1_Devname);
            model.linkDevice(devSn, loginId, new CountingCallback<Object>());
        } else {
            model.unlinkDevice(devSn, new CountingCallback<Object>());
        }
        if (alarmEnable) {
            saveCounter.incrementAndGet();
            if (listenEnable) {
                model.openWxAlarmListen(devSn, new CountingCallback<Object>());
            } else {
                model.closeWxAlarmListen(devSn, new CountingCallback<Object>());
            }
        }
        saveCounter.incrementAndGet();
        // The statistics toggle comes from the view's current switch, not from this method's
        // arguments.
        manager.setMessageStatistics(devSn, view.isWxAlarmEnabled(), new ToggleCallback());
        saveRingControl(devSn, ringEnable);
    }

    @Override
    public void release() {
        model.release();
    }

    public final void loadRingControl(String devSn) {
        loadCounter.incrementAndGet();
        model.getRingControl(devSn, new RingControlCallback());
    }

    public final void saveRingControl(String devSn, boolean ringEnabled) {
        // Skipped when the ring control was never loaded, so the save then waits on one fewer
        // request.
        if (ringControl != null) {
            ringControl.setEnable(ringEnabled);
            saveCounter.incrementAndGet();
            model.setRingControl(devSn, ringControl, new CountingCallback<Object>());
        }
    }

    /**
     * Resets the interruption flag before the account or alarm check starts counting.
     */
    public final void reloadDevice(String devSn, int channel) {
        interrupted = false;
        loadDevice(devSn);
    }

    public final void login(String devSn, String userName, String psw) {
        model.getUserInfo(userName, psw, new WxBindCallback(devSn));
    }

    public void loadDevice(String devSn) {
        // The login type decides whether the account is checked first or the alarm state directly
        switch (AppDataManager.getInstance().getLoginType(context)) {
            case 5:
                loadCounter.incrementAndGet();
                checkWxAlarmState(devSn);
                break;
            case 1:
                // The stored account credentials are passed on to the user info request.
                String userName = SharedPrefs.getInstance(context).getString("user_username", "");
                String psw = SharedPrefs.getInstance(context).getString("user_password", "");
                loadCounter.incrementAndGet();
                login(devSn, userName, psw);
                break;
            // Other login types end loading here with all controls disabled and no request
            // counted.
            default:
                view.hideWaitDialog();
                view.setControlsEnabled(false, false);
                break;
        }
    }

    public final void checkWxAlarmState(String devSn) {
        model.checkWxAlarmState(devSn, new SaveCallback());
    }

    public final void loadAbility(String devSn, int channel) {
        abilityInfo = new SysDevAbilityInfoBean(systemInfo, devSn, AppDataManager.getInstance().getDevType(devSn));
        model.queryWxAlarmSupport(context, abilityInfo, new ConfigCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean supported) {
                if (supported) {
                    reloadDevice(devSn, channel);
                } else {
                    view.hideWaitDialog();
                }
            }

            @Override
            public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
                interrupted = true;
                view.hideWaitDialog();
                view.showError(msg, msgContent, errMsg);
            }
        });
    }

    public class CountingCallback<T> implements ConfigCallback<T> {
        @Override
        public void onSuccess(T t) {
            // For example, paired with alarmEnable true and a loaded ring control gives a count of
            // 4. The dialog closes and onComplete runs on the fourth success only if no request
            // has failed.
            if (saveCounter.decrementAndGet() == 0 && !failed) {
                view.hideWaitDialog();
                view.onComplete();
            }
        }

        @Override
        public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
            failed = true;
            view.hideWaitDialog();
            // A link failure with this code calls AlarmPushService.disableGooglePush instead of
            // showing the error, and the dialog is closed either way.
            if (msg.what == 6000 && msg.arg1 == -221202) {
                AlarmPushService.disableGooglePush(context);
            } else {
                view.showError(msg, msgContent, errMsg);
            }
        }
    }

    public abstract class GuardedCallback<T> implements ConfigCallback<T> {
        @Override
        public void onSuccess(T t) {
            // Success only counts down. The dialog closes on the last pending request unless a
            // failure has already interrupted loading.
            if (loadCounter.decrementAndGet() == 0 && !interrupted) {
                view.hideWaitDialog();
            }
        }

        @Override
        public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
            // Only the first failure of a load shows an error. Failures do not decrement
            // loadCounter.
            if (!interrupted) {
                interrupted = true;
                view.hideWaitDialog();
                view.showError(msg, msgContent, errMsg);
            }
        }
    }

    public class SaveCallback extends GuardedCallback<Object> {
        @Override
        public void onSuccess(Object o) {
            super.onSuccess(o);
            view.setControlsEnabled(true, true);
        }

        @Override
        public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
            // This error code is treated as a finished check instead of a failure: the count goes
            // down and the controls are enabled with listening off. Other failures, including a
            // null msg, use the shared handling.
            if (msg != null && msg.arg1 == -604600) {
                if (loadCounter.decrementAndGet() == 0) {
                    view.hideWaitDialog();
                }
                view.setControlsEnabled(true, false);
            } else {
                super.onFailed(msg, msgContent, errMsg);
            }
        }
    }

    public class ToggleCallback extends CountingCallback<Object> {
        @Override
        public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
            // Reverts the switch to its state before the user flipped it, since the statistics
            // save failed.
            view.setWxAlarmEnabled(!view.isWxAlarmEnabled());
            super.onFailed(msg, msgContent, errMsg);
        }
    }

    public class RingControlCallback extends GuardedCallback<DevRingControlBean> {
        @Override
        public void onSuccess(DevRingControlBean devRingControlBean) {
            super.onSuccess(devRingControlBean);
            // Stored for saveRingControl, which sends this same object back with its enable flag
            // changed.
            ringControl = devRingControlBean;
            view.setRingControlEnabled(devRingControlBean.isEnable());
        }

        @Override
        public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
            super.onFailed(msg, msgContent, errMsg);
        }
    }

    public class StatisticsCallback extends GuardedCallback<List<DoorLockBean>> {
        @Override
        public void onSuccess(List<DoorLockBean> doorLockBeans) {
            super.onSuccess(doorLockBeans);
            // Only the first returned lock's MessageStatistics sets the switch. An empty or null
            // list leaves it unchanged.
            if (doorLockBeans != null && !doorLockBeans.isEmpty()) {
                DoorLockBean bean = doorLockBeans.get(0);
                if(bean != null && bean.MessageStatistics != null) {
                    view.setWxAlarmEnabled(bean.MessageStatistics.isEnable());
                }
            }
        }
    }

    public class WxBindCallback extends GuardedCallback<UserInfoEntity> {
        private final String deviceSn;

        public WxBindCallback(String deviceSn) {
            this.deviceSn = deviceSn;
        }

        @Override
        public void onSuccess(UserInfoEntity userInfoEntity) {
            // An account with isWxBind set moves on to the alarm-state check without counting
            // down, so SaveCallback releases the single count added in loadDevice. Otherwise the
            // count is released here and the controls are disabled.
            if (userInfoEntity != null && userInfoEntity.getAuthorizesEntity().isWxBind()) {
                checkWxAlarmState(deviceSn);
            } else {
                super.onSuccess(userInfoEntity);
                view.setControlsEnabled(false, false);
            }
        }
    }
}
