// Stands in for the device SDK's NetworkPmsBean (NetWork.PMS).
package com.lib.sdk.bean;

public class NetworkPmsBean {
    public int PushInterval;
    public SuspiciousDetection SuspiciousDetection;

    public SuspiciousDetection getSuspiciousDetection() {
        return SuspiciousDetection;
    }

    public static class SuspiciousDetection {
        public boolean Enable;
        public int SuspiciousSensitivity;
        public int SuspiciousTime;

        public boolean getEnable() {
            return Enable;
        }

        public void setEnable(boolean enable) {
            Enable = enable;
        }

        public int getSuspiciousSensitivity() {
            return SuspiciousSensitivity;
        }

        public void setSuspiciousSensitivity(int suspiciousSensitivity) {
            SuspiciousSensitivity = suspiciousSensitivity;
        }

        public int getSuspiciousTime() {
            return SuspiciousTime;
        }

        public void setSuspiciousTime(int suspiciousTime) {
            SuspiciousTime = suspiciousTime;
        }
    }
}
