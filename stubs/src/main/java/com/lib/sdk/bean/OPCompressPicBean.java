// Stands in for the device SDK's OPCompressPicBean (OPCompressPic).
package com.lib.sdk.bean;

public class OPCompressPicBean {
    public int Width;
    public int Height;
    public String PicName;
}
