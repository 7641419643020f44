// Stands in for the device SDK's SDK_SearchByTimeInfo struct: one channel's day bitmap, 720 two-minute slots.
package com.lib.sdk.struct;

public class SDK_SearchByTimeInfo {
    public int st_0_iChannel;
    public byte[] st_1_cRecordBitMap = new byte[720];
}
