package app.host;

import android.graphics.Rect;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** YuvImage's native JPEG encoder, which the host lacks: an NV21 frame's rectangle as a JPEG. */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect r, int quality, OutputStream out) {
        byte[] d = real.getYuvData();
        int w = real.getWidth();
        int uv = w * real.getHeight();
        BufferedImage img = new BufferedImage(r.width(), r.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < r.height(); y++) {
            for (int x = 0; x < r.width(); x++) {
                int row = r.top + y, col = r.left + x;
                int l = d[row * w + col] & 0xff;
                int v = (d[uv + row / 2 * w + (col & ~1)] & 0xff) - 128;
                int u = (d[uv + row / 2 * w + (col & ~1) + 1] & 0xff) - 128;
                img.setRGB(x, y, clamp(l + 1.402 * v) << 16 | clamp(l - 0.344 * u - 0.714 * v) << 8 | clamp(l + 1.772 * u));
            }
        }
        try {
            return ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            return false;
        }
    }

    private static int clamp(double c) {
        return (int) Math.max(0, Math.min(255, c));
    }
}
