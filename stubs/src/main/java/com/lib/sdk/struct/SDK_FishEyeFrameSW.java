// Stands in for the device SDK's SDK_FishEyeFrameSW struct.
package com.lib.sdk.struct;

public class SDK_FishEyeFrameSW extends SDK_FishEyeFrame {
    public int st_1_lensType;
}
