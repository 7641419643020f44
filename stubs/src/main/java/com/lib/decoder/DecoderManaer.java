// Stand-in for the device SDK's DecoderManaer: switch between hardware and software decoding.
// Nothing is decoded here; the choice is only kept.
package com.lib.decoder;

public class DecoderManaer {
    public static boolean enableHDec;

    public static void SetEnableHDec(boolean enable) {
        enableHDec = enable;
    }
}
