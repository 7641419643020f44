// Stands in for the device SDK's NotifyLightBean (Consumer.NotifyLight).
package com.lib.sdk.bean.idr;

public class NotifyLightBean {
    public boolean Enable;

    public boolean isEnable() {
        return Enable;
    }

    public void setEnable(boolean enable) {
        Enable = enable;
    }
}
