// Stands in for the device SDK's TimingSleepBean (General.TimingSleep).
package com.lib.sdk.bean;

public class TimingSleepBean {
    public boolean Enable;
    public boolean ManualWakeUp;
    public int RepeatType;
    public WorkPeriod WorkPeriod;

    public boolean isEnable() {
        return Enable;
    }

    public void setEnable(boolean enable) {
        Enable = enable;
    }

    public void setManualWakeUp(boolean manualWakeUp) {
        ManualWakeUp = manualWakeUp;
    }

    public int getRepeatType() {
        return RepeatType;
    }

    public void setRepeatType(int repeatType) {
        RepeatType = repeatType;
    }

    public WorkPeriod getWorkPeriod() {
        return WorkPeriod;
    }

    public static class WorkPeriod {
        public int SHour;
        public int SMinute;
        public int EHour;
        public int EMinute;

        public int[] getStartTime() {
            return new int[]{SHour, SMinute};
        }

        public int[] getEndTime() {
            return new int[]{EHour, EMinute};
        }

        public void setsHour(int sHour) {
            SHour = sHour;
        }

        public void setsMinute(int sMinute) {
            SMinute = sMinute;
        }

        public void seteHour(int eHour) {
            EHour = eHour;
        }

        public void seteMinute(int eMinute) {
            EMinute = eMinute;
        }
    }
}
