// Stands in for the device SDK's SDK_FishEyeFrameCM struct.
package com.lib.sdk.struct;

public class SDK_FishEyeFrameCM extends SDK_FishEyeFrame {
}
