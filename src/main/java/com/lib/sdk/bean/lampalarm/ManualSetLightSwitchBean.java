/*
 * Carries a single boolean light switch flag that fastjson maps to and from the JSON key
 * LightSwitch.
 */
package com.lib.sdk.bean.lampalarm;

import com.alibaba.fastjson.annotation.JSONField;

public class ManualSetLightSwitchBean {
    @JSONField(name = "LightSwitch")
    public boolean lightSwitch;

    public boolean isLightSwitch() {
        return lightSwitch;
    }

    public void setLightSwitch(boolean lightSwitch) {
        this.lightSwitch = lightSwitch;
    }
}
