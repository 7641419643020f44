/*
 * Maps light-linkage alarm settings to and from JSON through fastjson: an enable flag, two integer
 * light settings, a period mode, and a nested WorkPeriod holding start and end hour and minute.
 * The JSONField names fix the capitalised JSON keys, so renaming a Java field leaves the JSON form
 * unchanged. The nested period is created when the outer bean is, so getWorkPeriod returns a
 * non-null object unless setWorkPeriod has stored null.
 */
package com.lib.sdk.bean.lampalarm;

import com.alibaba.fastjson.annotation.JSONField;

public class LightLinkAlarmBean {

    @JSONField(name = "Enable")
    public boolean enable;
    @JSONField(name = "LightMode")
    public int lightMode;
    @JSONField(name = "LightTime")
    public int lightTime;
    @JSONField(name = "WorkPeriodMode")
    public int workPeriodMode;

    @JSONField(name = "WorkPeriod")
    public WorkPeriod workPeriod = new WorkPeriod();

    /**
     * Non-static inner class, so each instance belongs to an outer LightLinkAlarmBean; the field
     * initialiser above creates the first one.
     */
    public class WorkPeriod{

        /**
         * Four plain integers; the class enforces no hour or minute range, so callers must keep
         * values valid.
         */
        @JSONField(name = "EndHour")
        public int endHour;

        @JSONField(name = "EndMinute")
        public int endMinute;

        @JSONField(name = "StartHour")
        public int startHour;

        @JSONField(name = "StartMinute")
        public int startMinute;

        public int getEndHour() {
            return endHour;
        }

        public int getEndMinute() {
            return endMinute;
        }

        public int getStartHour() {
            return startHour;
        }

        public int getStartMinute() {
            return startMinute;
        }

        public void setEndHour(int endHour) {
            this.endHour = endHour;
        }

        public void setEndMinute(int endMinute) {
            this.endMinute = endMinute;
        }

        public void setStartHour(int startHour) {
            this.startHour = startHour;
        }

        public void setStartMinute(int startMinute) {
            this.startMinute = startMinute;
        }
    }


    public int getLightMode() {
        return lightMode;
    }

    public int getLightTime() {
        return lightTime;
    }

    public WorkPeriod getWorkPeriod() {
        return workPeriod;
    }

    public int getWorkPeriodMode() {
        return workPeriodMode;
    }

    /**
     * Uses the is prefix, the JavaBean getter form for a boolean property.
     */
    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setLightMode(int lightMode) {
        this.lightMode = lightMode;
    }

    public void setLightTime(int lightTime) {
        this.lightTime = lightTime;
    }

    public void setWorkPeriod(WorkPeriod workPeriod) {
        this.workPeriod = workPeriod;
    }

    public void setWorkPeriodMode(int workPeriodMode) {
        this.workPeriodMode = workPeriodMode;
    }
}
