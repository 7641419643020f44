package com.sydevia.entity;

import com.lib.sdk.bean.AlarmInfoBean;

/**
 * 设备的移动侦测配置
 */
public class AlarmInfoMapEntity {
    private AlarmInfoBean alarmInfo;
    private String devId;

    public AlarmInfoMapEntity(AlarmInfoBean alarmInfo, String devId) {
        this.alarmInfo = alarmInfo;
        this.devId = devId;
    }

    public AlarmInfoBean getAlarmInfo() {
        return alarmInfo;
    }

    public void setAlarmInfo(AlarmInfoBean alarmInfo) {
        this.alarmInfo = alarmInfo;
    }

    public String getDevId() {
        return devId;
    }
}
