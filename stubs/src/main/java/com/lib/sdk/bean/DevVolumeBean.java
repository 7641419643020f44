// Stands in for the device SDK's DevVolumeBean (fVideo.Volume).
package com.lib.sdk.bean;

public class DevVolumeBean {
    public String AudioMode;
    public int LeftVolume;
    public int RightVolume;

    public void setAudioMode(String audioMode) {
        AudioMode = audioMode;
    }

    public void setLeftVolume(int leftVolume) {
        LeftVolume = leftVolume;
    }

    public int getRightVolume() {
        return RightVolume;
    }

    public void setRightVolume(int rightVolume) {
        RightVolume = rightVolume;
    }
}
