package com.sydevia.entity;

import java.io.Serializable;

/**
 * 报警时间段: start-end time ("HH:mm:ss-HH:mm:ss"), the weekdays it applies to (bit 0 = Sunday)
 * and whether it is enabled.
 */
public class TimeItem implements Serializable {
    private String time;
    private String weeks;
    private int weekMask;
    private boolean open;

    public TimeItem(String time, String weeks, int weekMask, boolean open) {
        this.time = time;
        this.weeks = weeks;
        this.weekMask = weekMask;
        this.open = open;
    }

    public String getTime() {
        return time;
    }

    public String getWeeks() {
        return weeks;
    }

    public int getWeekMask() {
        return weekMask;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Writes this period into column index of the day-by-section table, e.g. "1 08:00:00-18:00:00"
     * for a day it is enabled on and "0 08:00:00-18:00:00" for the others.
     */
    public void setTimeSection(int index, String[][] timeSection) {
        for (int day = 0; day < timeSection.length; day++) {
            boolean on = open && (weekMask & (1 << day)) != 0;
            timeSection[day][index] = (on ? "1 " : "0 ") + time;
        }
    }
}
