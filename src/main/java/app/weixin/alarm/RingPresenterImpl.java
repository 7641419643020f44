/*
 * Drives a doorbell ring settings screen: loadRingInfo walks a chain of device reads, and
 * saveSettings fires a batch of writes whose callbacks report back to the screen. The load chain
 * reads system info, then system functions, then the alarm ability and, when allowed, the
 * account's push state. For devices reporting SupportQrCodeDoorLock, the ring control is read
 * alongside. Two counters track outstanding callbacks: pendingSaves counts the push-state steps of
 * the load, and pendingLoads counts the writes of a save. Either count reaching zero without its
 * failure flag ends the waiting state. A save is refused until the load has produced system
 * functions and no load failure is recorded.
 */
package app.weixin.alarm;

import android.content.Context;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.SysDevAbilityInfoBean;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.idr.DevRingControlBean;
import com.sydevia.entity.UserInfoEntity;
import com.sydevia.service.AlarmPushService;

import app.device.AppDataManager;
import app.util.SharedPrefs;
import app.util.ByteUtils;
import app.devconfig.ConfigCallback;

import java.util.concurrent.atomic.AtomicInteger;

public class RingPresenterImpl implements DoorbellRingView {
    /**
     * Screen that receives every result; both the load chain and the save batch report through it.
     */
    private RingPresenter view;
    /**
     * Outstanding write callbacks of the current save; saveRingSettings sets it back to zero.
     */
    private AtomicInteger pendingLoads;
    /**
     * Set by any failed write; keeps onSaveFinished from being called when the count reaches zero.
     */
    private boolean loadFailed = false;
    /**
     * Outstanding steps of the push-state part of the load; resetAndLoad sets it back to zero.
     */
    private AtomicInteger pendingSaves;
    /**
     * Set when a load step fails; saveSettings refuses to save while it is true.
     */
    private boolean saveFailed = false;
    private WeixinAlarmConfig model;
    /**
     * Kept from getSystemInfo so loadAbility can build the ability query.
     */
    private SystemInfoBean systemInfo;

    public RingPresenterImpl(Context context, RingPresenter view) {
        this.context = context;
        this.view = view;
        model = new WeixinAlarmConfig();
        pendingLoads = new AtomicInteger();
        pendingSaves = new AtomicInteger();
    }

    @Override
    public void release() {
        model.release();
    }

    public void loadDeviceState(String devId) {
        // Login type 5 checks push state directly, and type 1 first fetches the account with the
        // saved credentials to test isWxBind. Any other type ends the load with ring and push both
        // shown off.
        switch (AppDataManager.getInstance().getLoginType(context)) {
            case 5:
                // One pending step; PushSwitchCallback's decrement brings it to zero and hides the
                // waiting state.
                pendingSaves.incrementAndGet();
                loadUserInfo(devId);
                break;
            case 1:
                String userName = SharedPrefs.getInstance(context).getString("user_username", "");
                String pwd = SharedPrefs.getInstance(context).getString("user_password", "");
                // Still one step: WxBindCallback either passes it on to the push-state check or
                // finishes it itself.
                pendingSaves.incrementAndGet();
                loadUserInfoByLogin(devId, userName, pwd);
                break;
            default:
                view.hideWaiting();
                view.showRingState(false, false);
                break;
        }
    }

    private void loadBindState(String devId) {
        model.getDevRingControl(devId, new RingControlCallback());
    }

    /**
     * Set once system functions load; saveSettings refuses while it is null.
     */
    private SystemFunctionBean systemFunction;

    private void loadUserInfo(String devId) {
        model.checkWxAlarmState(devId, new PushSwitchCallback());
    }

    private void loadUserInfoByLogin(String devId, String userName, String pwd) {
        model.getUserInfo(userName, pwd, new WxBindCallback(devId));
    }

    private Context context;
    private SysDevAbilityInfoBean abilityInfo;

    private void loadAbility(final String devId, final int type) {
        // Built from the systemInfo stored by loadRingInfo, so this runs only after that call
        // succeeds.
        abilityInfo = new SysDevAbilityInfoBean(systemInfo, devId, AppDataManager.getInstance().getDevType(devId));
        model.loadWxAlarmAbility(context, abilityInfo, new ConfigCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // True starts the push-state part with fresh counters; false ends the waiting
                // state without showing any push state.
                if (data) {
                    resetAndLoad(devId, type);
                } else {
                    view.hideWaiting();
                }
            }

            @Override
            public void onFailed(Message msg, MsgContent msgContent, String error) {
                // Marks the load as failed, which makes a later saveSettings show Save_Failed.
                saveFailed = true;
                view.hideWaiting();
                view.showErrorMessage(msg, msgContent, error);
            }
        });
    }

    private void resetAndLoad(String devId, final int type) {
        // Starts the push-state part with no failure and a zero count; loadDeviceState then adds
        // its single step.
        saveFailed = false;
        pendingSaves.set(0);
        loadDeviceState(devId);
    }

    private void loadSystemFunction(final String devId, final int type) {
        model.getSystemFunction(devId, new ConfigCallback<SystemFunctionBean>() {
            @Override
            public void onSuccess(SystemFunctionBean data) {
                systemFunction = data;
                // The ability check and the ring control read run side by side. Ring control is
                // read only when SupportQrCodeDoorLock is set; otherwise ringControl stays null
                // and saves skip it.
                loadAbility(devId, type);
                if (data.OtherFunction.SupportQrCodeDoorLock) {
                    loadBindState(devId);
                }
            }

            @Override
            public void onFailed(Message msg, MsgContent msgContent, String error) {
                saveFailed = true;
                view.hideWaiting();
                view.showErrorMessage(msg, msgContent, error);
            }
        });
    }

    @Override
    public void loadRingInfo(final String devId, final int type) {
        view.showWaiting(true, null);
        model.getSystemInfo(devId, -1, new ConfigCallback<SystemInfoBean>() {
            @Override
            public void onSuccess(SystemInfoBean data) {
                systemInfo = data;
                loadSystemFunction(devId, type);
            }

            @Override
            public void onFailed(Message msg, MsgContent msgContent, String error) {
                saveFailed = true;
                view.hideWaiting();
                view.showErrorMessage(msg, msgContent, error);
            }
        });
        // Issued right after the system-info request, whatever that request's result. A device
        // with no stored flag counts as enabled and is linked under its device name, with no
        // callback.
        if (SharedPrefs.getInstance(context).getBoolean("device_push_" + devId, true)) {
            String key = ByteUtils.bytesToString(AppDataManager.getInstance().findDevice(devId).st_1_Devname);
            model.linkDev(devId, key, null);
        }
    }

    private DevRingControlBean ringControl;

    private void saveRingEnable(String devId, boolean ringEnable) {
        // Without a loaded ring control, the outdoor choice is neither sent nor counted.
        if (ringControl != null) {
            ringControl.setEnable(ringEnable);
            pendingLoads.incrementAndGet();
            model.setDevRingControl(devId, ringControl, new RingPresenterImpl.LoadResultCallback<>());
        }
    }

    private void saveRingSettings(String devId, boolean softDoorBell, boolean tellJia, boolean pushNotice, boolean outdoor) {
        // Fresh save: clear the failure and start the count at one for the link or unlink request,
        // which is made either way. Example: softDoorBell and tellJia with a loaded ringControl
        // give a count of 3, and the third success reaches zero.
        loadFailed = false;
        pendingLoads.set(0);
        pendingLoads.incrementAndGet();
        if (softDoorBell) {
            String key = ByteUtils.bytesToString(AppDataManager.getInstance().findDevice(devId).st_1_Devname);
            model.linkDev(devId, key, new RingPresenterImpl.LoadResultCallback<>());
        } else {
            model.unlinkDev(devId, new RingPresenterImpl.LoadResultCallback<>());
        }
        // Push listening is only touched when tellJia is set; pushNotice then picks open or close.
        if (tellJia) {
            pendingLoads.incrementAndGet();
            if (pushNotice) {
                model.openWxAlarmListen(devId, new RingPresenterImpl.LoadResultCallback<>());
            } else {
                model.closeWxAlarmListen(devId, new RingPresenterImpl.LoadResultCallback<>());
            }
        }
        saveRingEnable(devId, outdoor);
    }

    @Override
    public void saveSettings(String devId, boolean softDoorBell, boolean tellJia, boolean pushNotice, boolean outdoor) {
        // Refuses when the load failed or never got system functions, before any waiting state is
        // shown.
        if (saveFailed || systemFunction == null) {
            view.showErrorMessage(null, null, FunSDK.TS("Save_Failed"));
            return;
        }
        view.showWaiting(true, FunSDK.TS("Saving"));
        saveRingSettings(devId, softDoorBell, tellJia, pushNotice, outdoor);
    }

    private class LoadResultCallback<T> implements ConfigCallback<T> {
        @Override
        public void onSuccess(T data) {
            // Only the callback that brings the count to zero with no failure recorded ends the
            // waiting state and reports the save as finished.
            if (pendingLoads.decrementAndGet() == 0) {
                if (!loadFailed) {
                    view.hideWaiting();
                    view.onSaveFinished();
                }
            }
        }

        @Override
        public void onFailed(Message msg, MsgContent msgContent, String error) {
            // After a failure, a later success that reaches zero stays silent. Here every failure
            // hides waiting and reacts, not only the first.
            loadFailed = true;
            view.hideWaiting();
            // This what/arg1 pair turns off Google push instead of showing an error.
            if (msg.what == 6000 && msg.arg1 == -221202) {
                AlarmPushService.disableGooglePush(context);
            } else {
                view.showErrorMessage(msg, msgContent, error);
            }
        }
    }

    /**
     * Base for load-chain callbacks: a success counts down pendingSaves, and only the first
     * failure shows an error.
     */
    private abstract class SaveResultCallback<T> implements ConfigCallback<T> {
        @Override
        public void onSuccess(T data) {
            if (pendingSaves.decrementAndGet() == 0) {
                if (!saveFailed) {
                    view.hideWaiting();
                }
            }
        }

        @Override
        public void onFailed(Message msg, MsgContent msgContent, String error) {
            if (!saveFailed) {
                saveFailed = true;
                view.hideWaiting();
                view.showErrorMessage(msg, msgContent, error);
            }
        }
    }

    private class RingControlCallback extends SaveResultCallback<DevRingControlBean> {
        @Override
        public void onSuccess(DevRingControlBean data) {
            // Not counted in pendingSaves: resetAndLoad restarts that count for the push chain.
            // Kept so saveRingEnable can modify and resend it.
            ringControl = data;
            view.showRingEnable(data.isEnable());
        }
    }

    private class WxBindCallback extends SaveResultCallback<UserInfoEntity> {
        private final String devId;

        public WxBindCallback(String devId) {
            this.devId = devId;
        }

        @Override
        public void onSuccess(UserInfoEntity userInfoEntity) {
            // A bound account passes the pending step on to checkWxAlarmState without counting it
            // down. Otherwise the step ends here with ring and push shown off.
            if (null != userInfoEntity && userInfoEntity.getAuthorizesEntity().isWxBind()) {
                loadUserInfo(devId);
            } else {
                super.onSuccess(userInfoEntity);
                view.showRingState(false, false);
            }
        }
    }

    private class PushSwitchCallback extends SaveResultCallback<Object> {
        @Override
        public void onFailed(Message msg, MsgContent msgContent, String error) {
            // Error -604600 finishes the load normally, with push shown as off
            if (null != msg && msg.arg1 == -604600) {
                if (pendingSaves.decrementAndGet() == 0) {
                    view.hideWaiting();
                }
                view.showRingState(true, false);
            } else {
                super.onFailed(msg, msgContent, error);
            }
        }

        @Override
        public void onSuccess(Object data) {
            // Count down first, then show both ring and push as available.
            super.onSuccess(data);
            view.showRingState(true, true);
        }
    }

}
