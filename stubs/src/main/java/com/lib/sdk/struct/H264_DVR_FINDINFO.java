// Stands in for the device SDK's H264_DVR_FINDINFO struct.
package com.lib.sdk.struct;

public class H264_DVR_FINDINFO {
    public int st_0_nChannelN0;
    public int st_1_nFileType;
    public SDK_TIME st_2_startTime = new SDK_TIME();
    public SDK_TIME st_3_endTime = new SDK_TIME();
    public int st_5_nSubTypeMask;
    public int st_6_StreamType;

    public void SetFileTypes(int fileType, int subTypeMask) {
        st_1_nFileType = fileType;
        st_5_nSubTypeMask = subTypeMask;
    }
}
