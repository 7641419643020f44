package app.host;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * The host's legacy bitmaps keep their pixels through a transforming createBitmap (the legacy
 * shadow keeps them only for the identity matrix): the camera frame is turned as on a device.
 */
@Implements(value = Bitmap.class, isInAndroidSdk = false)
public class ShadowFrameBitmap extends ShadowLegacyBitmap {

    @Implementation
    protected static Bitmap createBitmap(Bitmap src, int x, int y, int w, int h, Matrix m, boolean filter) {
        Bitmap out = ShadowLegacyBitmap.createBitmap(src, x, y, w, h, m, filter);
        BufferedImage in = (BufferedImage) pixels(src, null);
        if (m == null || m.isIdentity() || in == null) {
            return out;
        }
        float[] v = new float[9];
        m.getValues(v);
        RectF mapped = new RectF(0, 0, w, h);
        m.mapRect(mapped);
        AffineTransform at = AffineTransform.getTranslateInstance(-mapped.left, -mapped.top);
        at.concatenate(new AffineTransform(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], v[Matrix.MSKEW_X],
                v[Matrix.MSCALE_Y], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]));
        BufferedImage dst = new BufferedImage(out.getWidth(), out.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = dst.createGraphics();
        g.drawImage(in.getSubimage(x, y, w, h), at, null);
        g.dispose();
        pixels(out, dst);
        return out;
    }

    /** Reads the bitmap's image, or sets it when image is given. */
    private static Object pixels(Bitmap b, BufferedImage image) {
        try {
            Field f = ShadowLegacyBitmap.class.getDeclaredField("bufferedImage");
            f.setAccessible(true);
            Object shadow = Shadow.extract(b);
            if (image != null) {
                f.set(shadow, image);
            }
            return f.get(shadow);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
