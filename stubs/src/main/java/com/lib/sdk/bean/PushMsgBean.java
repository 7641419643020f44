// Stands in for the device SDK's PushMsgBean (an alarm push message).
package com.lib.sdk.bean;

public class PushMsgBean {
    public String Sn;
    public String AlarmID;
    public String AlarmEvent;
    public String AlarmTime;

    public String getSn() {
        return Sn;
    }

    public void setSn(String sn) {
        Sn = sn;
    }

    public String getAlarmID() {
        return AlarmID;
    }

    public void setAlarmID(String alarmID) {
        AlarmID = alarmID;
    }

    public String getAlarmEvent() {
        return AlarmEvent;
    }

    public void setAlarmEvent(String alarmEvent) {
        AlarmEvent = alarmEvent;
    }

    public String getAlarmTime() {
        return AlarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        AlarmTime = alarmTime;
    }
}
