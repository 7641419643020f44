// Stands in for the device SDK's SimplifyEncodeBean (one channel of Simplify.Encode).
package com.lib.sdk.bean;

public class SimplifyEncodeBean {
    public Format MainFormat;
    public Format ExtraFormat;
    public Format SnapFormat;

    public static class Format {
        public boolean AudioEnable;
        public Video Video;
    }

    public static class Video {
        public String Compression;
        public String Resolution;
        public int FPS;
        public int GOP;
        public int Quality;
        public int BitRate;
    }
}
