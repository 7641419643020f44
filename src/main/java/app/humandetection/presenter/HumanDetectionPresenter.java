/*
 * Loads, edits and saves a device's human detection config through FunSDK, and reports loads and
 * saves to a listener. Call requestRuleLimit first: when the capability reply arrives it is stored
 * as ruleLimit, and only then are the Detect.HumanDetection and Detect.DetectTrack configs
 * requested. The HumanDetection reply fills humanDetection and triggers onDetectionLoaded, while
 * the DetectTrack reply is stored with no callback. The setters and getters work on the in-memory
 * bean and its first pedestrian rule, and return false or 0 until it is loaded. saveConfig sends
 * the edited bean back, with the device id and connect type read from AppDataManager on each call.
 */
package app.humandetection.presenter;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.ChannelHumanRuleLimitBean;
import com.lib.sdk.bean.DetectTrackBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.HumanDetectionBean;
import com.lib.sdk.bean.StringUtils;

import app.util.ByteUtils;
import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.humandetection.callback.HumanDetectionListener;

/**
 * 人体检测
 */
public class HumanDetectionPresenter implements IFunSDKResult {

    public int sdkId;

    public HumanDetectionListener listener;

    /**
     * Config last loaded from the device or set through setHumanDetection; while null, the setters
     * do nothing and saveConfig sends nothing.
     */
    public HumanDetectionBean humanDetection;

    /**
     * Capability set from the requestRuleLimit reply; storing it is what starts the config loads.
     */
    public ChannelHumanRuleLimitBean ruleLimit;

    /**
     * Track setting loaded alongside the config; it is only read through isDetectTrackEnable.
     */
    public DetectTrackBean detectTrack;

    public HumanDetectionPresenter(HumanDetectionListener listener) {
        this.listener = listener;
        sdkId = FunSDK.GetId(sdkId, this);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Every failed result is handled here and returns early: the error is shown, but the
        // listener is not called, so a failed load or save never produces onDetectionLoaded(false)
        // or onDetectionSaved(false).
        if (msg.arg1 < 0) {//错误
            ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }

        switch (msg.what) {
            case 5128: {//获取配置
                // Replies of the same kind are told apart by the config name in msgContent.str.
                if (StringUtils.contrast(msgContent.str, "Detect.HumanDetection")) {
                    if (msgContent.pData != null) {
                        HandleConfigData<HumanDetectionBean> data = new HandleConfigData<>();
                        if (data.getDataObj(ByteUtils.bytesToString(msgContent.pData), HumanDetectionBean.class)) {
                            humanDetection = data.getObj();
                            // True is reported only when the payload parses into a non-null bean;
                            // a null pData, a parse failure or a null bean all fall through to
                            // false below.
                            if (humanDetection != null && listener != null) {
                                listener.onDetectionLoaded(true);
                                return 0;
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onDetectionLoaded(false);
                    }
                } else if (StringUtils.contrast(msgContent.str, "Detect.DetectTrack")) {
                    if (msgContent.pData != null) {
                        HandleConfigData<DetectTrackBean> data = new HandleConfigData<>();
                        if (data.getDataObj(ByteUtils.bytesToString(msgContent.pData), DetectTrackBean.class)) {
                            // DetectTrack gives no callback; if parsing fails, detectTrack keeps
                            // its previous value.
                            detectTrack = data.getObj();
                        }
                    }
                }
            }
            break;

            case 5129: {//保存配置
                if (StringUtils.contrast(msgContent.str, "Detect.HumanDetection")) {
                    if (listener != null) {
                        // Only success reaches here, because errors returned at the top, so the
                        // saved flag is always true.
                        listener.onDetectionSaved(true);
                    }
                }
            }
            break;

            case 5131: {//能力查询
                if (StringUtils.contrast(msgContent.str, "HumanRuleLimit")) {
                    HandleConfigData<ChannelHumanRuleLimitBean> data = new HandleConfigData<>();
                    if (data.getDataObj(ByteUtils.bytesToString(msgContent.pData), ChannelHumanRuleLimitBean.class)) {
                        // The capability is stored before either config is fetched, so
                        // isSupportLine and isSupportArea already answer when onDetectionLoaded
                        // fires.
                        ruleLimit = data.getObj();
                        //检测能力查询完成后获取配置
                        FunSDK.DevGetConfigByJson(sdkId, AppDataManager.getInstance().currentDevId, "Detect.HumanDetection", 4096,
                                AppDataManager.getInstance().connectType, 5000, 0);
                        // This request passes -1 where the HumanDetection request passes the
                        // connect type.
                        FunSDK.DevGetConfigByJson(sdkId, AppDataManager.getInstance().currentDevId, "Detect.DetectTrack", 4096,
                                -1, 5000, 0);
                    }
                }
            }
            break;
        }

        return 0;
    }

    /**
     * 保存人体检测配置
     */
    public void saveConfig() {
        // Nothing is sent until a config has been loaded or set.
        if (humanDetection == null) {
            return;
        }
        // The payload uses the config name combined with the connect type, while the command
        // itself uses the plain name.
        String json = HandleConfigData.getSendData(HandleConfigData.getFullName("Detect.HumanDetection", AppDataManager.getInstance().connectType),
                "0x08", humanDetection);
        FunSDK.DevSetConfigByJson(sdkId, AppDataManager.getInstance().currentDevId, "Detect.HumanDetection",
                json, AppDataManager.getInstance().connectType, 5000, 0);
    }


    /**
     * 请求人体检测能力集
     */
    public void requestRuleLimit() {
        // Starts the load chain; the HumanRuleLimit reply triggers both config requests in
        // OnFunSDKResult.
        FunSDK.DevCmdGeneral(sdkId, AppDataManager.getInstance().currentDevId,
                1360, "HumanRuleLimit", -1, 5000, null, -1, 0);
    }


    public void setEnable(boolean enable) {
        if (humanDetection != null) {
            humanDetection.setEnable(enable);
        }
    }

    public void setPedRuleEnable(boolean enable) {
        // The pedestrian rule accessors touch only the first rule in the list; with an empty list
        // they do nothing or return the default.
        if (humanDetection != null && !humanDetection.getPedRules().isEmpty()) {
            humanDetection.getPedRules().get(0).setEnable(enable);
        }
    }

    public void setPedRuleType(int type) {
        if (humanDetection != null && !humanDetection.getPedRules().isEmpty()) {
            humanDetection.getPedRules().get(0).setRuleType(type);
        }
    }

    public int getPedRuleType() {
        if (humanDetection != null && !humanDetection.getPedRules().isEmpty()) {
            return humanDetection.getPedRules().get(0).getRuleType();
        }
        return 0;
    }

    /**
     * 是否显示轨迹
     */
    public void setShowTrack(boolean show) {
        if (humanDetection != null) {
            humanDetection.setShowTrack(show);
        }
    }


    public boolean isSupportLine() {
        if (ruleLimit != null) {
            return ruleLimit.isSupportLine();
        }
        return false;
    }

    public boolean isSupportArea() {
        if (ruleLimit != null) {
            return ruleLimit.isSupportArea();
        }
        return false;
    }

    public boolean isEnable() {
        if (humanDetection != null) {
            return humanDetection.isEnable();
        }
        return false;
    }

    public boolean isPedRuleEnable() {
        if (humanDetection != null && !humanDetection.getPedRules().isEmpty()) {
            return humanDetection.getPedRules().get(0).isEnable();
        }
        return false;
    }

    /**
     * 是否显示轨迹
     */
    public boolean isShowTrack() {
        if (humanDetection != null) {
            return humanDetection.isShowTrack();
        }
        return false;
    }

    public boolean isDetectTrackEnable() {
        // Needs enable to equal exactly 1; 0, any other value, or no loaded track gives false.
        return detectTrack != null && detectTrack.getEnable() == 1;
    }

    public boolean isRuleLimitShowTrack() {
        if (ruleLimit != null) {
            return ruleLimit.isShowTrack();
        }
        return false;
    }

    public HumanDetectionBean getHumanDetection() {
        return humanDetection;
    }

    /**
     * The bean set here is what the next saveConfig sends.
     */
    public void setHumanDetection(HumanDetectionBean humanDetection) {
        this.humanDetection = humanDetection;
    }

    public ChannelHumanRuleLimitBean getRuleLimit() {
        return ruleLimit;
    }
}
