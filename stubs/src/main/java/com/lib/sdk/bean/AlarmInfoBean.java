// Stands in for the device SDK's AlarmInfoBean (Detect.MotionDetect, Alarm.PIR).
package com.lib.sdk.bean;

public class AlarmInfoBean {
    public boolean Enable;
    public EventHandler EventHandler;
    public int Level;
    public float PIRCheckTime;
    public PirTimeSections PirTimeSection;

    public static class PirTimeSections {
        public PirTimeSection PirTimeSectionOne;
        public PirTimeSection PirTimeSectionTwo;

        public static class PirTimeSection {
            public boolean Enable;
            public String StartTime;
            public String EndTime;
            public int WeekMask;
        }
    }
}
