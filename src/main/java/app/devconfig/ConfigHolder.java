/*
 * Groups device settings into three nested holders of public fields: recording options, capture
 * range, and power, push and lamp settings. There are no methods or checks, so values are read and
 * written straight through the fields. Each nested group stays null until something assigns it.
 */
package app.devconfig;

public class ConfigHolder {

    public Options options;
    public Range range;
    public Settings2 settings2;

    public static class Settings2 {
        public int wifiWake;
        public int externalPower;
        public int pushInterval;
        public boolean lowBatteryPush;
        public int forceShutDown;
        public boolean breathLamp;

    }

    public static class Range {
        public int captureQuality;
        public int capturePriority;
        public boolean captureLocalSave;

    }

    public static class Options {
        public int recordQuality;
        public boolean recordSwitch;
        public int recordType;
        public int pirRecordLength;
        public boolean recordLocalSave;

    }

}
