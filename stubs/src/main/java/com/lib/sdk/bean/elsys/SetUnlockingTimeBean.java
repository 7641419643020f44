// Stands in for the device SDK's SetUnlockingTimeBean.
package com.lib.sdk.bean.elsys;

public class SetUnlockingTimeBean {
    public int Time;

    public void setTime(int time) {
        Time = time;
    }
}
