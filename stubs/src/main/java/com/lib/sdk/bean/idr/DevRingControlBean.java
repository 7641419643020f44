// Stands in for the device SDK's DevRingControlBean (Consumer.DevRingControl).
package com.lib.sdk.bean.idr;

public class DevRingControlBean {
    public boolean Enable;

    public boolean isEnable() {
        return Enable;
    }

    public void setEnable(boolean enable) {
        Enable = enable;
    }
}
