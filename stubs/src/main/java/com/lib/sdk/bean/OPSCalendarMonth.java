// Stands in for the device SDK's OPSCalendarMonth: asks which days of a month have records.
// Reply: {"Name":"OPSCalendar","OPSCalendar":{"Mask":m}}, bit d-1 of m set for each day d with records.
package com.lib.sdk.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OPSCalendarMonth {
    public String Event;
    public String FileType;
    public String Rev;
    public int Year;
    public int Month;
    private transient final HashMap<Object, Boolean> recordMap = new HashMap<>();

    public void setEvent(String event) {
        Event = event;
    }

    public void setFileType(String fileType) {
        FileType = fileType;
    }

    public void setRev(String rev) {
        Rev = rev;
    }

    public void setYear(int year) {
        Year = year;
    }

    public void setMonth(int month) {
        Month = month;
    }

    public String getSendMsg() {
        return HandleConfigData.getSendData("OPSCalendar", "0x01", this);
    }

    /** Marks the days of Year/Month that the reply lists, keyed "yyyyMMdd". */
    public boolean onParse(String json) {
        try {
            JSONObject calendar = JSON.parseObject(json).getJSONObject("OPSCalendar");
            if (calendar == null) {
                return false;
            }
            long mask = calendar.getLongValue("Mask");
            for (int day = 1; day <= 31; day++) {
                if ((mask & (1L << (day - 1))) != 0) {
                    recordMap.put(String.format(Locale.ENGLISH, "%04d%02d%02d", Year, Month, day), true);
                }
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public HashMap<Object, Boolean> getRecordMap() {
        return recordMap;
    }

    public void setRecordMap(Map<Object, Boolean> records) {
        if (records != null) {
            recordMap.putAll(records);
        }
    }
}
