// Stands in for the device SDK's NetDns bean (NetWork.NetDNS).
package com.lib.sdk.bean;

public class NetDns {
    public String Address;
    public String SpareAddress;

    public String getAddress() {
        return Address;
    }

    public String getSpareAddress() {
        return SpareAddress;
    }
}
