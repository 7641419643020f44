// Stands in for the device SDK's EncodeCapabilityBean (EncodeCapability).
package com.lib.sdk.bean;

import java.util.List;

public class EncodeCapabilityBean {
    public List<EncodeInfo> CombEncodeInfo;
    public List<EncodeInfo> EncodeInfo;
    public String[][] ExImageSizePerChannelEx;
    public String[] ImageSizePerChannel;
    public String[] MaxEncodePowerPerChannel;

    public static class EncodeInfo {
        public String ResolutionMask;
    }
}
