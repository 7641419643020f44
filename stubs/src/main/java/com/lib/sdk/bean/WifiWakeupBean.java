// Stands in for the device SDK's WifiWakeupBean (NetWork.WifiWakeupType).
package com.lib.sdk.bean;

public class WifiWakeupBean {
    public int Type;
}
