// Stands in for the device SDK's CameraParamBean (Camera.Param).
package com.lib.sdk.bean;

public class CameraParamBean {
    public String DayNightColor;
    public int DncThr;
    public String PictureFlip;
    public String PictureMirror;
}
