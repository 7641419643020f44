// Stands in for the device SDK's ConsumerSensorAlarm (Consumer.SensorAlarm).
package com.lib.sdk.bean;

import java.util.List;

public class ConsumerSensorAlarm {
    public List<String> CurMode;
    public List<String> DefineName;
    public List<SensorDevCfgList> SensorDevCfgList;
}
