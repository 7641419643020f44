// Stand-in for the device SDK's ClientMessage: start-page advert. There is no advert server, so
// no advert is ever fetched.
package com.lib;

public class ClientMessage {
    public static byte[] info;

    public static void Init(byte[] messageInfo) {
        info = messageInfo;
    }

    public static void UpdateMessage() {
    }

    public static String GetADUrl() {
        return "";
    }

    public static String GetPicPath() {
        return "";
    }

    public static long GetTimeLong() {
        return 0;
    }
}
