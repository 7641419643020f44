// Stands in for the device SDK's CameraParamExBean (Camera.ParamEx).
package com.lib.sdk.bean;

public class CameraParamExBean {
    public int LowLuxMode;
}
