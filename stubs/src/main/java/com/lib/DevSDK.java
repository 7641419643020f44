// Stand-in for the device SDK's DevSDK: encoder budget arithmetic. Encode power is pixels per
// second; resolutions are indexed as in the devices' resolution masks (D1 = 0 … 4M = 20).
package com.lib;

public class DevSDK {
    static final int[] PIXELS = {704 * 576, 352 * 576, 352 * 576, 352 * 288, 176 * 144, 640 * 480,
            320 * 240, 480 * 480, 160 * 128, 240 * 192, 928 * 576, 1280 * 720, 1280 * 960,
            1600 * 1200, 1920 * 1080, 1920 * 1200, 1872 * 1408, 2048 * 1536, 2592 * 1944,
            1920 * 540, 2688 * 1520};

    static int pixels(int res) {
        return res >= 0 && res < PIXELS.length ? PIXELS[res] : PIXELS[0];
    }

    /** Highest frame rate (at most 30) the main stream can have at mainRes; 0 if unsupported. */
    public static int GetMainMaxRate(int maxEncPower, int supportResMask, int mainRes, int chn) {
        if (mainRes < 0 || mainRes >= PIXELS.length) {
            return 0;
        }
        return Math.min(30, maxEncPower / pixels(mainRes));
    }

    /** Default bit rate in kbit/s; compression 8 (H.265) needs half of 7 (H.264). */
    public static int GetDefaultBitRate(int compression, int width, int height, int gop, int fps, int chn, int devType) {
        long kbps = (long) width * height * Math.max(fps, 1) / 10000;
        if (compression == 8) {
            kbps /= 2;
        }
        return (int) Math.max(64, kbps);
    }

    /**
     * buf: encode power, sub-stream resolution mask, main resolution, main fps, sub resolution,
     * sub fps. 1 when the sub resolution is in the mask and both streams fit the power, else 0.
     */
    public static int CheckSubResRate(int[] buf) {
        if (buf == null || buf.length < 6 || buf[4] < 0 || buf[4] >= PIXELS.length) {
            return 0;
        }
        if ((buf[1] & (1 << buf[4])) == 0) {
            return 0;
        }
        long need = (long) pixels(buf[2]) * buf[3] + (long) pixels(buf[4]) * buf[5];
        return need <= buf[0] ? 1 : 0;
    }
}
