// Stands in for the device SDK's CameraFishEyeBean (Camera.FishEye).
package com.lib.sdk.bean;

public class CameraFishEyeBean {
    public int Duty;
    public int WorkMode;
    public int Secene;
    public LightTime LightOnSec;

    public int getDuty() {
        return Duty;
    }

    public void setDuty(int duty) {
        Duty = duty;
    }

    public int getWorkMode() {
        return WorkMode;
    }

    public void setWorkMode(int workMode) {
        WorkMode = workMode;
    }

    public static class LightTime {
        public int Enable;
        public int SHour;
        public int SMinute;
        public int EHour;
        public int EMinute;

        public int getEnable() {
            return Enable;
        }

        public void setEnable(int enable) {
            Enable = enable;
        }

        public int getSHour() {
            return SHour;
        }

        public void setSHour(int sHour) {
            SHour = sHour;
        }

        public int getSMinute() {
            return SMinute;
        }

        public void setSMinute(int sMinute) {
            SMinute = sMinute;
        }

        public int getEHour() {
            return EHour;
        }

        public void setEHour(int eHour) {
            EHour = eHour;
        }

        public int getEMinute() {
            return EMinute;
        }

        public void setEMinute(int eMinute) {
            EMinute = eMinute;
        }
    }
}
