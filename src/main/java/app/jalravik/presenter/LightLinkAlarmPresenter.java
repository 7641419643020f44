package app.jalravik.presenter;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.lampalarm.LightLinkAlarmBean;

import app.util.ByteUtils;
import app.base.ErrorCodeManager;
import app.jalravik.callback.LightLinkAlarmListener;

/**
 * Reads and writes Camera.LightLinkAlarm for one device; setters change the loaded bean and
 * saveConfig sends it.
 */
public class LightLinkAlarmPresenter implements IFunSDKResult {

    public String devId;

    public int sdkId;

    /**
     * Null until a successful load; getters then fall back to 0, false or null, and setters do
     * nothing.
     */
    public LightLinkAlarmBean jalraVik;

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
        return jalraVik != null && jalraVik.isEnable();
    }

    public int getLightMode(){
        return jalraVik != null ? jalraVik.getLightMode() : 0;
    }

    public int getWorkPeriodMode(){
        return jalraVik != null ? jalraVik.getWorkPeriodMode() : 0;
    }

    public int getLightTime(){
        // The bean holds seconds and callers use minutes; integer division drops the remainder, so
        // 150 s reads back as 2.
        return jalraVik != null ? jalraVik.getLightTime()/60 : 0;
    }

    public int[] getStartTime(){
        if(jalraVik != null){
            LightLinkAlarmBean.WorkPeriod workPeriod = jalraVik.getWorkPeriod();
            // Returns {hour, minute}, or null when nothing is loaded.
            return new int[]{workPeriod.getStartHour(), workPeriod.getStartMinute()};
        }
        return null;
    }

    public int[] getEndTime(){
        if(jalraVik != null){
            LightLinkAlarmBean.WorkPeriod workPeriod = jalraVik.getWorkPeriod();
            return new int[]{workPeriod.getEndHour(), workPeriod.getEndMinute()};
        }
        return null;
    }

    public void saveConfig(){
        if(jalraVik != null){
            String json = HandleConfigData.getSendData("Camera.LightLinkAlarm", "0x08", jalraVik);
            FunSDK.DevSetConfigByJson(sdkId, devId, "Camera.LightLinkAlarm", json, -1, 5000, 0);
        }
    }

    public void setEnable(boolean enable){
        if(jalraVik != null){
            jalraVik.setEnable(enable);
        }
    }

    public void setLightMode(int mode){
        if(jalraVik != null){
            jalraVik.setLightMode(mode);
        }
    }

    public void setLightTime(int time){
        if(jalraVik != null){
            // Minutes to seconds, so 5 is stored as 300; this is the inverse of getLightTime.
            jalraVik.setLightTime(time * 60);
        }
    }

    public void setWorkPeriodMode(int workPeriod) {
        if(jalraVik != null){
            jalraVik.setWorkPeriodMode(workPeriod);
        }
    }

    public void setStartTime(int hour, int minute){
        if(jalraVik != null){
            // Edits the bean's own WorkPeriod in place, so the next saveConfig sends the change.
            LightLinkAlarmBean.WorkPeriod workPeriod = jalraVik.getWorkPeriod();
            workPeriod.setStartHour(hour);
            workPeriod.setStartMinute(minute);
        }
    }

    public void setEndTime(int hour, int minute){
        if(jalraVik != null){
            LightLinkAlarmBean.WorkPeriod workPeriod = jalraVik.getWorkPeriod();
            workPeriod.setEndHour(hour);
            workPeriod.setEndMinute(minute);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5128://获取配置
                // A failed read still calls the listener with false, after the error is shown.
                if (msg.arg1 < 0) {
                    ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                    if(listener != null) {
                        listener.onJalraVikLoaded(false);
                    }
                } else {
                    HandleConfigData<LightLinkAlarmBean> data = new HandleConfigData<>();
                    if(data.getDataObj(ByteUtils.bytesToString(msgContent.pData), LightLinkAlarmBean.class)){
                        jalraVik = data.getObj();
                        if(listener != null && jalraVik != null){
                            listener.onJalraVikLoaded(true);
                            // Skips the false callback below; reached only with both a listener
                            // and a parsed bean.
                            break;
                        }
                    }
                    if(listener != null) {
                        listener.onJalraVikLoaded(false);
                    }
                }

                break;

            case 5129://保存配置
                if (msg.arg1 < 0) {
                    ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                }
                if(listener != null) {
                    // Reports true only for a non-negative arg1.
                    listener.onJalraVikSaved(msg.arg1 >= 0);
                }
                break;

            default:
                break;
        }
        return 0;
    }
}
