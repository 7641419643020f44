// Stands in for the device SDK's SDK_SearchByTimeResult struct.
package com.lib.sdk.struct;

public class SDK_SearchByTimeResult {
    public int st_0_nInfoNum;
    public SDK_SearchByTimeInfo[] st_1_ByTimeInfo = new SDK_SearchByTimeInfo[16];

    public SDK_SearchByTimeResult() {
        for (int i = 0; i < st_1_ByTimeInfo.length; i++) {
            st_1_ByTimeInfo[i] = new SDK_SearchByTimeInfo();
        }
    }
}
