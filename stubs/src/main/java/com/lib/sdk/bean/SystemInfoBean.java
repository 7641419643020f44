// Stands in for the device SDK's SystemInfoBean (SystemInfo).
package com.lib.sdk.bean;

public class SystemInfoBean {
    public String BuildTime;
    public String DeviceModel;
    public String DeviceRunTime;
    public String HardWare;
    public String SerialNo;
    public String SoftWareVersion;
    public int[] Status;
    public int DeviceType;

    public String getBuildTime() {
        return BuildTime;
    }

    public String getDeviceModel() {
        return DeviceModel;
    }

    public String getDeviceRunTime() {
        return DeviceRunTime;
    }

    public String getHardWare() {
        return HardWare;
    }

    public String getSerialNo() {
        return SerialNo;
    }

    public int getDeviceType() {
        return DeviceType;
    }

    public String getSoftWareVersion() {
        return SoftWareVersion;
    }
}
