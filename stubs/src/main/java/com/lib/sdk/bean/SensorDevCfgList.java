// Stands in for the device SDK's SensorDevCfgList bean (one sensor of Consumer.SensorAlarm).
package com.lib.sdk.bean;

public class SensorDevCfgList {
    public String DevID;
    public String DevName;
    public int DevType;
    public AlarmInfoBean ConsSensorAlarm;
}
