package com.xm.device.idr.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

/**
 * 门铃接听记录
 */
@Entity
public class CallRecord {
    private String devSn;
    @Id
    @Property(nameInDb = "_id")
    private Long alarmID;
    private boolean received;
    private String time;
    private String note;

    public CallRecord(String devSn, Long alarmID, boolean received, String time, String note) {
        this.devSn = devSn;
        this.alarmID = alarmID;
        this.received = received;
        this.time = time;
        this.note = note;
    }

    public CallRecord() {
    }

    public String getDevSn() {
        return this.devSn;
    }

    public void setDevSn(String devSn) {
        this.devSn = devSn;
    }

    public Long getAlarmID() {
        return this.alarmID;
    }

    public void setAlarmID(Long alarmID) {
        this.alarmID = alarmID;
    }

    public boolean getReceived() {
        return this.received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
