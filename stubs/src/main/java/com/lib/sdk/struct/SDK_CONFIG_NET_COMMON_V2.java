// Stands in for the device SDK's SDK_CONFIG_NET_COMMON_V2 struct (a device found on the LAN).
package com.lib.sdk.struct;

public class SDK_CONFIG_NET_COMMON_V2 {
    public byte[] st_00_HostName = new byte[64];
    public SDK_IpAddress st_01_HostIP = new SDK_IpAddress();
    public byte[] st_14_sSn = new byte[64];
    public int st_15_DeviceType;
}
