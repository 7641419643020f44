// Stands in for the device SDK's FishLensParam (Camera.FishLensParam).
package com.lib.sdk.bean;

public class FishLensParam {
    public String PCMac;

    public String getPCMac() {
        return PCMac;
    }
}
