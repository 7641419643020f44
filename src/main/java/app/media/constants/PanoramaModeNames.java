/*
 * Holds the display names of the panorama view modes. Each name is translated through FunSDK.TS
 * only once, when the class loads, so the array keeps the language active at that moment.
 */
package app.media.constants;

import com.lib.FunSDK;

public class PanoramaModeNames {
    public static String[] panoramaModes = new String[] {
            FunSDK.TS("ORIG"),
            FunSDK.TS("R"),
            FunSDK.TS("P180_ALL"),
            FunSDK.TS("P180_ONE"),
            FunSDK.TS("P180_TWO"),
            FunSDK.TS("P360_FULL"),
            FunSDK.TS("P360_SEPE"),
            FunSDK.TS("P360_HALF"),
            FunSDK.TS("ROP_R"),
            FunSDK.TS("RORR_R"),
            FunSDK.TS("RRRR_R"),
            FunSDK.TS("RRP_R"),
            FunSDK.TS("P360_FE")
    };
}
