// Stands in for the device SDK's NoDisturbingInfoBean (Consumer.NoDisturbing).
package com.lib.sdk.bean;

public class NoDisturbingInfoBean {
    public boolean EnableDnd;
    public boolean DeepSleepDnd;
    public boolean MessageDnd;
    public boolean NotifyLightDnd;
    public boolean RingDownDnd;
    public String StartTime;
    public String EndTime;

    public boolean isEnableDnd() {
        return EnableDnd;
    }

    public void setEnableDnd(boolean enable) {
        EnableDnd = enable;
    }

    public boolean isDeepSleepDnd() {
        return DeepSleepDnd;
    }

    public void setDeepSleepDnd(boolean deepSleep) {
        DeepSleepDnd = deepSleep;
    }

    public boolean isMessageDnd() {
        return MessageDnd;
    }

    public void setMessageDnd(boolean message) {
        MessageDnd = message;
    }

    public boolean isNotifyLightDnd() {
        return NotifyLightDnd;
    }

    public void setNotifyLightDnd(boolean notifyLight) {
        NotifyLightDnd = notifyLight;
    }

    public boolean isRingDownDnd() {
        return RingDownDnd;
    }

    public void setRingDownDnd(boolean ringDown) {
        RingDownDnd = ringDown;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }
}
