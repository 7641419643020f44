// Stands in for the device SDK's NetCommon bean (NetWork.NetCommon); addresses are hex strings such as "0x0101A8C0".
package com.lib.sdk.bean;

public class NetCommon {
    public String HostIP;
    public String GateWay;
    public String Submask;
    public String MAC;

    public String getHostIP() {
        return HostIP;
    }

    public String getHostIp() {
        return HostIP;
    }

    public String getGateWay() {
        return GateWay;
    }

    public String getSubMask() {
        return Submask;
    }

    public String getMAC() {
        return MAC;
    }
}
