/*
 * Drives the PIR settings screen. loadPir loads the config into the cached alarmInfo bean, the
 * section setters edit that bean in place, and savePir writes the whole bean back. The setters and
 * savePir only act once loadPir has filled the bean. Before saving, devices of known types that
 * are not wake types are woken first; then the enable flag and check time are copied into the bean
 * and sent.
 */
package app.alarm;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;

import app.device.AppDataManager;
import app.devconfig.ConfigCallback;
import app.settings.SettingsStore;

public class PirPresenterImpl implements PirPresenter {
    public PirModel model;
    public PirView view;
    /**
     * Holds the last loaded config. It is null until loadPir succeeds, and the section setters and
     * doSavePir change it in place.
     */
    public AlarmInfoBean alarmInfo;

    public PirPresenterImpl(PirView view) {
        this.view = view;
        model = new PirModel();
    }

    @Override
    public void loadPir(String devId, int channel) {
        view.showLoading(true, null);
        model.getPirConfig(devId, channel, new ConfigCallback<AlarmInfoBean>() {
            @Override
            public void onSuccess(AlarmInfoBean obj) {
                alarmInfo = obj;
                view.hideLoading();
                view.setPirEnabled(obj.Enable);
                view.showPirCheckTime(obj.PIRCheckTime);
                // Time sections are shown only after a second request confirms the device supports
                // them. If that request fails, nothing is shown and loading is already hidden.
                model.getSystemFunction(devId, new ConfigCallback<SystemFunctionBean>() {
                    @Override
                    public void onSuccess(SystemFunctionBean bean) {
                        if(bean.OtherFunction.SupportPirTimeSection){
                            view.showPirTimeSections(obj.PirTimeSection);
                        }
                    }

                    @Override
                    public void onFailure(Message msg, MsgContent ex, String desc) {

                    }
                });
            }

            @Override
            public void onFailure(Message msg, MsgContent ex, String desc) {
                view.hideLoading();
                view.showError(msg, ex, desc);
            }
        });
    }

    @Override
    public void setSectionOne(boolean enabled, String startEnd, int weekMask) {
        // With no loaded bean, or a bean without section one, the call does nothing and the edit
        // is lost.
        if(alarmInfo != null && alarmInfo.PirTimeSection != null && alarmInfo.PirTimeSection.PirTimeSectionOne != null){
            if (!StringUtils.isStringNULL(startEnd)){
                // startEnd has the form "start-end": for example, "08:00-18:00" gives StartTime
                // "08:00" and EndTime "18:00".
                String[] str = startEnd.split("-");
                if(str != null){
                    alarmInfo.PirTimeSection.PirTimeSectionOne.StartTime = str[0];
                    alarmInfo.PirTimeSection.PirTimeSectionOne.EndTime = str[1];
                }
            }
            // Enable and WeekMask are applied even when startEnd is empty, and the previous times
            // are kept in that case.
            alarmInfo.PirTimeSection.PirTimeSectionOne.Enable = enabled;
            alarmInfo.PirTimeSection.PirTimeSectionOne.WeekMask = weekMask;
        }
    }

    @Override
    public void setSectionTwo(boolean enabled, String startEnd, int weekMask) {
        // Applies the same rules as setSectionOne to the second section.
        if(alarmInfo != null && alarmInfo.PirTimeSection != null && alarmInfo.PirTimeSection.PirTimeSectionTwo != null){
            if (!StringUtils.isStringNULL(startEnd)){
                String[] str = startEnd.split("-");
                if(str != null){
                    alarmInfo.PirTimeSection.PirTimeSectionTwo.StartTime = str[0];
                    alarmInfo.PirTimeSection.PirTimeSectionTwo.EndTime = str[1];
                }
            }
            alarmInfo.PirTimeSection.PirTimeSectionTwo.Enable = enabled;
            alarmInfo.PirTimeSection.PirTimeSectionTwo.WeekMask = weekMask;
        }
    }

    @Override
    public void savePir(final String devId, final int channel, final boolean enabled, final float checkTime) {
        // Without a loaded config there is nothing to send, so the save fails at once.
        if (alarmInfo == null) {
            view.showError(null, null, FunSDK.TS("Save_Failed"));
            return;
        }
        view.showLoading(true, FunSDK.TS("Saving"));
        // Only known device types that are not wake types are woken first, and the save then runs
        // from the wake callback. If the wake fails, the save ends with an error.
        if (SettingsStore.isKnownEvent(AppDataManager.getInstance().getDevType(devId))
                && !SettingsStore.isWakeEvent(AppDataManager.getInstance().getDevType(devId))) {
            model.checkDeviceWake(devId, new ConfigCallback<Object>() {
                @Override
                public void onSuccess(Object obj) {
                    doSavePir(devId, channel, enabled, checkTime);
                }

                @Override
                public void onFailure(Message msg, MsgContent ex, String desc) {
                    view.hideLoading();
                    view.showError(null, null, FunSDK.TS("Wake_DoorBell_Failed"));
                }
            });
        } else {
            doSavePir(devId, channel, enabled, checkTime);
        }
    }

    /**
     * Writes the enable flag and check time into the cached bean, so they stay there even if the
     * set request fails. Section edits made earlier go out in the same request.
     */
    public final void doSavePir(String devId, final int channel, boolean enabled, float checkTime) {
        alarmInfo.Enable = enabled;
        alarmInfo.PIRCheckTime = checkTime;
        model.setPirConfig(devId, channel, alarmInfo, new ConfigCallback<Object>() {
            @Override
            public void onSuccess(Object obj) {
                view.hideLoading();
                view.showMessage(FunSDK.TS("Save_Success"));
            }

            @Override
            public void onFailure(Message msg, MsgContent ex, String desc) {
                view.hideLoading();
                view.showError(msg, ex, desc);
            }
        });
    }

    @Override
    public void release() {
        model.release();
    }
}
