package com.sydevia.data;

/**
 * 传感器设备, parsed from GetAllDevList
 */
public class SensorItem {
    public String DevID;
    public String DevName;

    public String getDevId() {
        return DevID;
    }

    public String getDevName() {
        return DevName;
    }
}
