/*
 * Loads, edits and saves one device's Camera.LightLinkAlarm config. requestConfig fetches it, and
 * the reply is parsed into lightLinkAlarm and reported through onLightLinkAlarmLoaded, with false
 * on error or bad data. The setters only change that in-memory bean, so saveConfig must be called
 * afterwards to send it; its result comes back through onLightLinkAlarmSaved. Until a load
 * succeeds, the getters return 0, false or null and the setters do nothing.
 */
package app.lightlinkalarm.presenter;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.lampalarm.LightLinkAlarmBean;

import app.util.ByteUtils;
import app.base.ErrorCodeManager;
import app.lightlinkalarm.callback.LightLinkAlarmListener;

public class LightLinkAlarmPresenter implements IFunSDKResult {

    public String devId;

    public int sdkId;

    /**
     * Null until a load succeeds.
     */
    public LightLinkAlarmBean lightLinkAlarm;

    public LightLinkAlarmListener listener;

    public LightLinkAlarmPresenter(String devId, LightLinkAlarmListener listener) {
        this.devId = devId;
        this.listener = listener;
        sdkId = FunSDK.GetId(sdkId, this);
    }

    public void requestConfig(){
        FunSDK.DevGetConfigByJson(sdkId, devId, "Camera.LightLinkAlarm", 1024, -1, 5000, 0);
    }

    public boolean isEnable(){
        return lightLinkAlarm != null && lightLinkAlarm.isEnable();
    }

    public int getLightMode(){
        return lightLinkAlarm != null ? lightLinkAlarm.getLightMode() : 0;
    }

    public int getWorkPeriodMode(){
        return lightLinkAlarm != null ? lightLinkAlarm.getWorkPeriodMode() : 0;
    }

    public int getLightTime(){
        // The bean holds 60 times the value exposed here, and the division truncates: a bean value
        // of 90 reads as 1.
        return lightLinkAlarm != null ? lightLinkAlarm.getLightTime()/60 : 0;
    }

    public int[] getStartTime(){
        if(lightLinkAlarm != null){
            LightLinkAlarmBean.WorkPeriod workPeriod = lightLinkAlarm.getWorkPeriod();
            // Returned as {hour, minute}; null when nothing is loaded, so callers must check for
            // it.
            return new int[]{workPeriod.getStartHour(), workPeriod.getStartMinute()};
        }
        return null;
    }

    public int[] getEndTime(){
        if(lightLinkAlarm != null){
            LightLinkAlarmBean.WorkPeriod workPeriod = lightLinkAlarm.getWorkPeriod();
            return new int[]{workPeriod.getEndHour(), workPeriod.getEndMinute()};
        }
        return null;
    }

    public void saveConfig(){
        if(lightLinkAlarm != null){
            // Sends the whole in-memory bean, including every setter change made since the load.
            String json = HandleConfigData.getSendData("Camera.LightLinkAlarm", "0x08", lightLinkAlarm);
            FunSDK.DevSetConfigByJson(sdkId, devId, "Camera.LightLinkAlarm", json, -1, 5000, 0);
        }
    }

    public void setEnable(boolean enable){
        if(lightLinkAlarm != null){
            lightLinkAlarm.setEnable(enable);
        }
    }

    public void setLightMode(int mode){
        if(lightLinkAlarm != null){
            lightLinkAlarm.setLightMode(mode);
        }
    }

    public void setLightTime(int time){
        if(lightLinkAlarm != null){
            // Inverse of getLightTime: a value of 2 is stored as 120.
            lightLinkAlarm.setLightTime(time * 60);
        }
    }

    public void setWorkPeriodMode(int workPeriod) {
        if(lightLinkAlarm != null){
            lightLinkAlarm.setWorkPeriodMode(workPeriod);
        }
    }

    public void setStartTime(int hour, int minute){
        if(lightLinkAlarm != null){
            LightLinkAlarmBean.WorkPeriod workPeriod = lightLinkAlarm.getWorkPeriod();
            workPeriod.setStartHour(hour);
            workPeriod.setStartMinute(minute);
        }
    }

    public void setEndTime(int hour, int minute){
        if(lightLinkAlarm != null){
            LightLinkAlarmBean.WorkPeriod workPeriod = lightLinkAlarm.getWorkPeriod();
            workPeriod.setEndHour(hour);
            workPeriod.setEndMinute(minute);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5128://获取配置
                // On error the message is shown and the listener gets false.
                if (msg.arg1 < 0) {
                    ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                    if(listener != null) {
                        listener.onLightLinkAlarmLoaded(false);
                    }
                } else {
                    HandleConfigData<LightLinkAlarmBean> data = new HandleConfigData<>();
                    if(data.getDataObj(ByteUtils.bytesToString(msgContent.pData), LightLinkAlarmBean.class)){
                        lightLinkAlarm = data.getObj();
                        // True only when the data parses into a non-null bean; the break skips the
                        // false report below.
                        if(listener != null && lightLinkAlarm != null){
                            listener.onLightLinkAlarmLoaded(true);
                            break;
                        }
                    }
                    if(listener != null) {
                        listener.onLightLinkAlarmLoaded(false);
                    }
                }

                break;

            case 5129://保存配置
                if (msg.arg1 < 0) {
                    ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                }
                // Unlike HumanDetectionPresenter, a failed save is also reported, as false.
                if(listener != null) {
                    listener.onLightLinkAlarmSaved(msg.arg1 >= 0);
                }
                break;

            default:
                break;
        }
        return 0;
    }
}
