// Stands in for the device SDK's NetWorkPushMsg bean (NetWork.PushMsg).
package com.lib.sdk.bean;

public class NetWorkPushMsg {
    public Switch BatteryLow;

    public static class Switch {
        public boolean Enable;
    }
}
