/*
 * Loads and saves a device's do-not-disturb settings for a screen. showError starts the load: it
 * reads system functions and shows whether the notify light is supported. It then reads the
 * Consumer.NoDisturbing config through NoDisturbModel and shows each switch and the time range.
 * pendingLoads counts the two reads, and the chained read is counted before the first is marked
 * done, so the waiting state ends only after the config arrives. saveSettings writes the screen's
 * values into the loaded config, checking that certain device types are awake first, and reports a
 * finished save when the write succeeds.
 */
package dnd;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.NoDisturbingInfoBean;
import com.lib.sdk.bean.SystemFunctionBean;

import app.device.AppDataManager;
import app.settings.SettingsStore;
import app.devconfig.ConfigCallback;

import java.util.concurrent.atomic.AtomicInteger;

public class DndPresenterImpl implements DndView {
    private DndPresenter view;
    private NoDisturbModel model;
    /**
     * Outstanding reads of the current load; it peaks at two while system functions are being
     * handled.
     */
    private AtomicInteger pendingLoads;
    /**
     * Set by the first failed read; blocks saveSettings.
     */
    private boolean loadFailed = false;
    /**
     * Outstanding writes of the current save; saveNoDisturb sets it to one.
     */
    private AtomicInteger pendingSaves;
    private boolean saveFailed = false;

    public DndPresenterImpl(DndPresenter view) {
        this.view = view;
        model = new NoDisturbModel();
        pendingLoads = new AtomicInteger();
        pendingSaves = new AtomicInteger();
    }

    @Override
    public void showError(String devId, int type) {
        view.showWaiting(true, null);
        // Fresh load: clear the failure and count one read for system functions.
        pendingLoads.set(0);
        loadFailed = false;
        pendingLoads.incrementAndGet();
        model.getSystemFunction(devId, new SupportInfoLoadCallback(devId));
    }

    @Override
    public void saveSettings(final String devId, final boolean enableDnd, final boolean notifyLightDnd
            , final boolean ringDownDnd, final boolean messageDnd, final boolean deepSleepDnd
            , final String startTime, final String endTime) {
        // Only a failed load blocks here; a missing config is caught in saveNoDisturb.
        if (loadFailed) {
            view.showErrorMessage(null, null, FunSDK.TS("Save_Failed"));
            return;
        }
        view.showWaiting(true, FunSDK.TS("Saving"));
        // A sleeping device has to be woken up before its config can be written
        if (SettingsStore.isKnownEvent(AppDataManager.getInstance().getDevType(devId))
                && !SettingsStore.isWakeEvent(AppDataManager.getInstance().getDevType(devId))) {
            // The config is written only after this check succeeds; a failed check shows its own
            // message and saves nothing.
            model.checkDeviceWake(devId, new ConfigCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    saveNoDisturb(devId, enableDnd, notifyLightDnd, ringDownDnd, messageDnd, deepSleepDnd, startTime, endTime);
                }

                @Override
                public void onFailed(Message msg, MsgContent msgContent, String error) {
                    view.hideWaiting();
                    view.showErrorMessage(null, null, FunSDK.TS("Wake_DoorBell_Failed"));
                }
            });
        } else {
            saveNoDisturb(devId, enableDnd, notifyLightDnd, ringDownDnd, messageDnd, deepSleepDnd, startTime, endTime);
        }
    }

    @Override
    public void release() {
        model.release();
    }

    private void loadNoDisturb(String devId) {
        model.loadConfig(devId, new NoDisturbLoadCallback());
    }
    private NoDisturbingInfoBean noDisturbInfo;

    /**
     * If no config has been loaded yet, nothing is sent, no save callback fires and an error is shown.
     */
    private void saveNoDisturb(String devId, boolean enableDnd, boolean notifyLightDnd, boolean ringDownDnd, boolean messageDnd, boolean deepSleepDnd, String startTime, String endTime) {
        // Reset to a single pending write for this save.
        pendingSaves.set(0);
        saveFailed = false;
        pendingSaves.incrementAndGet();
        if (noDisturbInfo != null) {
            // The loaded bean is updated in place and sent, so each save starts from the last
            // loaded config.
            noDisturbInfo.setEnableDnd(enableDnd);
            noDisturbInfo.setMessageDnd(messageDnd);
            noDisturbInfo.setRingDownDnd(ringDownDnd);
            noDisturbInfo.setNotifyLightDnd(notifyLightDnd);
            noDisturbInfo.setDeepSleepDnd(deepSleepDnd);
            noDisturbInfo.setStartTime(startTime);
            noDisturbInfo.setEndTime(endTime);
            model.saveConfig(devId, noDisturbInfo, new SaveResultCallback<NoDisturbingInfoBean>());
        } else {
            view.hideWaiting();
            view.showErrorMessage(null, null, FunSDK.TS("Save_Failed"));
        }
    }

    private class SaveResultCallback<T> implements ConfigCallback<T> {
        @Override
        public void onSuccess(T data) {
            // The single pending write brings the count to zero; a recorded failure suppresses the
            // finish report.
            if (pendingSaves.decrementAndGet() == 0) {
                if (!saveFailed) {
                    view.hideWaiting();
                    view.onSaveFinished();
                }
            }
        }

        @Override
        public void onFailed(Message msg, MsgContent msgContent, String error) {
            // Only the first failure hides waiting and shows an error.
            if (!saveFailed) {
                saveFailed = true;
                view.hideWaiting();
                view.showErrorMessage(msg, msgContent, error);
            }
        }
    }

    /**
     * Base for the two read callbacks; subclasses do their own work and call this to count down.
     */
    private abstract class LoadResultCallback<T> implements ConfigCallback<T> {
        @Override
        public void onSuccess(T data) {
            if (pendingLoads.decrementAndGet() == 0) {
                if (!loadFailed) {
                    view.hideWaiting();
                }
            }
        }

        @Override
        public void onFailed(Message msg, MsgContent msgContent, String error) {
            if (!loadFailed) {
                loadFailed = true;
                view.hideWaiting();
                view.showErrorMessage(msg, msgContent, error);
            }
        }
    }

    private class SupportInfoLoadCallback extends LoadResultCallback<SystemFunctionBean> {
        private final String devId;

        public SupportInfoLoadCallback(String devId) {
            this.devId = devId;
        }

        @Override
        public void onSuccess(SystemFunctionBean data) {
            // Counts the chained config read before marking this step as done.
            pendingLoads.incrementAndGet();
            super.onSuccess(data);
            // Null data skips the notify-light flag, but the config read still runs.
            if (null != data) {
                view.showSupportNotifyLight(data.OtherFunction.SupportNotifyLight);
            }
            loadNoDisturb(devId);
        }
    }

    private class NoDisturbLoadCallback extends LoadResultCallback<NoDisturbingInfoBean> {
        @Override
        public void onSuccess(NoDisturbingInfoBean data) {
            // A null config keeps the previous bean, which is still null on a first load, so a
            // later save shows Save_Failed.
            if (null != data) {
                noDisturbInfo = data;
                view.showNotifyLightDnd(data.isNotifyLightDnd());
                view.showRingDownDnd(data.isRingDownDnd());
                view.showEnableDnd(data.isEnableDnd());
                view.showMessageDnd(data.isMessageDnd());
                view.showDeepSleepDnd(data.isDeepSleepDnd());
                view.showTimeRange(data.getStartTime(), data.getEndTime());
            }
            // Counted down only after the fields are shown, so waiting ends with the screen
            // filled.
            super.onSuccess(data);
        }
    }
}
