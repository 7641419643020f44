package app.face.util;

import android.graphics.Bitmap;

public class BitmapPixels {

    /**
     * The pixels of the bitmap, row by row, as ARGB ints.
     */
    public static int[] getArgbPixels(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }
}
