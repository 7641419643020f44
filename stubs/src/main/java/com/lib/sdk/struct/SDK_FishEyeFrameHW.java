// Stands in for the device SDK's SDK_FishEyeFrameHW struct.
package com.lib.sdk.struct;

public class SDK_FishEyeFrameHW extends SDK_FishEyeFrame {
}
