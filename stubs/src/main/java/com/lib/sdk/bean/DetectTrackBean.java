// Stands in for the device SDK's DetectTrackBean (Detect.DetectTrack).
package com.lib.sdk.bean;

public class DetectTrackBean {
    public int Enable;
    public int ReturnTime;
    public int Sensitivity;

    public int getEnable() {
        return Enable;
    }

    public void setEnable(int enable) {
        Enable = enable;
    }

    public int getReturnTime() {
        return ReturnTime;
    }

    public void setReturnTime(int returnTime) {
        ReturnTime = returnTime;
    }

    public int getSensitivity() {
        return Sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        Sensitivity = sensitivity;
    }
}
