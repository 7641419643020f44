package com.sydevia.entity;

import java.util.List;

/**
 * 按日期分组的报警消息
 */
public class AlarmGroup {
    private String date;
    private List<AlarmInfo> infoList;

    public AlarmGroup(String date, List<AlarmInfo> infoList) {
        this.date = date;
        this.infoList = infoList;
    }

    public String getDate() {
        return date;
    }

    public List<AlarmInfo> getInfoList() {
        return infoList;
    }
}
