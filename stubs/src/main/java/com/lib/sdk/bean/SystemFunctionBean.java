// Stands in for the device SDK's SystemFunctionBean (SystemFunction: what the device supports).
package com.lib.sdk.bean;

public class SystemFunctionBean {
    public AlarmFunction AlarmFunction;
    public OtherFunction OtherFunction;

    public static class AlarmFunction {
        public boolean ConsumerRemote;
        public boolean PEAInHumanPed;
        public boolean SensorAlarmCenter;
    }

    public static class OtherFunction {
        public boolean SupportCapturePriority;
        public boolean SupportConsSensorAlarmLink;
        public boolean SupportDetectTrack;
        public boolean SupportDoorLock;
        public boolean SupportForceShutDownControl;
        public boolean SupportIntervalWakeUp;
        public boolean SupportKeySwitchManager;
        public boolean SupportLowLuxMode;
        public boolean SupportNoDisturbing;
        public boolean SupportNotifyLight;
        public boolean SupportPTZTour;
        public boolean SupportPirAlarm;
        public boolean SupportPirTimeSection;
        public boolean SupportPtz360Spin;
        public boolean SupportPushLowBatteryMsg;
        public boolean SupportQrCodeDoorLock;
        public boolean SupportReserveWakeUp;
        public boolean SupportSetDigIP;
        public boolean SupportSetSnapFormat;
        public boolean SupportTimingSleep;
        public boolean SupportWifiSmartWakeup;
    }
}
