// Stands in for the device SDK's SoundDetectInfoBean (Detect.VolumeDetection).
package com.lib.sdk.bean;

public class SoundDetectInfoBean {
    public boolean Enable;
    public int Sensitivity;
}
