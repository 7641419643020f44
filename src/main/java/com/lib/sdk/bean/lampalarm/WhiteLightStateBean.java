/*
 * Holds three boolean flags describing white light state, each bound by fastjson to a capitalised
 * JSON key. A key missing from the input leaves its field at the Java default of false.
 */
package com.lib.sdk.bean.lampalarm;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 白光灯状态
 */
public class WhiteLightStateBean {

    @JSONField(name = "LightInLampAlarmMode") // 灯光是否在灯联动告警时间段内
    public boolean lightInLampAlarmMode;
    @JSONField(name = "LightInLampTime") // 是否在灯联动时间内
    public boolean lightInLampTime;
    @JSONField(name = "WhiteLightSwitch") // 白光灯开关
    public boolean whiteLightSwitch;

    /**
     * Getters use the is prefix, so JavaBean tools see three boolean properties matching the
     * public fields.
     */
    public boolean isLightInLampAlarmMode() {
        return lightInLampAlarmMode;
    }

    public boolean isLightInLampTime() {
        return lightInLampTime;
    }

    public boolean isWhiteLightSwitch() {
        return whiteLightSwitch;
    }

    public void setLightInLampAlarmMode(boolean lightInLampAlarmMode) {
        this.lightInLampAlarmMode = lightInLampAlarmMode;
    }

    public void setLightInLampTime(boolean lightInLampTime) {
        this.lightInLampTime = lightInLampTime;
    }

    public void setWhiteLightSwitch(boolean whiteLightSwitch) {
        this.whiteLightSwitch = whiteLightSwitch;
    }
}
