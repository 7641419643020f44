// Stands in for the device SDK's SDK_FishEyeFrame, base of the fish-eye frame structs.
package com.lib.sdk.struct;

public class SDK_FishEyeFrame {
}
