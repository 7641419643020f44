// Stands in for the device SDK's RecordParamBean (one channel of Record).
package com.lib.sdk.bean;

public class RecordParamBean {
    public String RecordMode;
    public int PacketLength;
    public int PreRecord;
    public String[][] Mask;
    public String[][] TimeSection;
}
