// Stands in for the device SDK's EventHandler bean (alarm linkage of a detect config).
package com.lib.sdk.bean;

public class EventHandler {
    public boolean MessageEnable;
    public boolean MsgtoNetEnable;
    public boolean PtzEnable;
    public Object[][] PtzLink;
    public boolean RecordEnable;
    public int RecordLatch;
    public String RecordMask;
    public boolean SnapEnable;
    public String SnapShotMask;
    public String[][] TimeSection;
    public boolean VoiceEnable;
    public int VoiceType;
}
