/*
 * Holds the thumbnail suffix, assigned once in a static block when the class is first used. The
 * same block looks up the record and picture type keys through FunSDK.TS.
 */
package app.media.constants;

import com.lib.FunSDK;

public class MediaTypeKeys {
    public static String thumbSuffix;

    static {
        FunSDK.TS("record_all");
        FunSDK.TS("record_alarm");
        FunSDK.TS("record_detect");
        FunSDK.TS("record_regular");
        FunSDK.TS("record_manual");
        FunSDK.TS("record_key");
        FunSDK.TS("record_mark");


        FunSDK.TS("pic_all");
        FunSDK.TS("pic_alarm");
        FunSDK.TS("pic_detect");
        FunSDK.TS("pic_regular");
        FunSDK.TS("pic_manual");
        FunSDK.TS("pic_key");
        FunSDK.TS("pic_burst_shoot");
        FunSDK.TS("pic_time_lapse");
        thumbSuffix = "_thumb";
    }

}
