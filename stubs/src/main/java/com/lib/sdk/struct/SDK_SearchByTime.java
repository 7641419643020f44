// Stands in for the device SDK's SDK_SearchByTime struct.
package com.lib.sdk.struct;

public class SDK_SearchByTime {
    public int st_0_nHighChannel;
    public int st_1_nLowChannel;
    public int st_2_nFileType;
    public SDK_SYSTEM_TIME st_3_stBeginTime = new SDK_SYSTEM_TIME();
    public SDK_SYSTEM_TIME st_4_stEndTime = new SDK_SYSTEM_TIME();
    public int st_5_nSubTypeMask;
    public int st_6_nHighStreamType;
    public int st_7_nLowStreamType;

    public void SetFileTypes(int fileType, int subTypeMask) {
        st_2_nFileType = fileType;
        st_5_nSubTypeMask = subTypeMask;
    }
}
