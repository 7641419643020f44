// Stands in for the device SDK's NetDhcp bean (one interface of NetWork.NetDHCP).
package com.lib.sdk.bean;

public class NetDhcp {
    public boolean Enable;

    public boolean isEnable() {
        return Enable;
    }
}
