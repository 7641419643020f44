// Stands in for the device SDK's MessageStatisticsBean.
package com.lib.sdk.bean.doorlock;

public class MessageStatisticsBean {
    public boolean Enable;

    public boolean isEnable() {
        return Enable;
    }

    public void setEnable(Boolean enable) {
        Enable = enable;
    }
}
