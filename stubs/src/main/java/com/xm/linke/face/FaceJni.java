// Stand-in for the native face engine "faceJni" behind FaceDetector: a plain detector that finds
// the region standing out from the frame's border and describes it by a coarse brightness grid.
package com.xm.linke.face;

import android.graphics.Point;
import android.graphics.RectF;

import app.face.model.FaceFeature;

public class FaceJni {
    static final int GRID = 8;

    /** null when nothing stands out; detectResult -2 when the region touches the frame's edge. */
    public static FaceFeature[] faceDetect(int[] argb, int w, int h, String model) {
        if (argb == null || w <= 2 || h <= 2 || argb.length < w * h || model == null || model.isEmpty()) {
            return null;
        }
        int[] lum = new int[w * h];
        long border = 0;
        int borderCount = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                lum[y * w + x] = (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
                if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                    border += lum[y * w + x];
                    borderCount++;
                }
            }
        }
        int background = (int) (border / borderCount);
        int left = w, top = h, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (Math.abs(lum[y * w + x] - background) > 40) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    count++;
                }
            }
        }
        if (count < w * h / 50) {
            return null;
        }
        FaceFeature f = new FaceFeature();
        f.faceRect = new RectF(left, top, right + 1, bottom + 1);
        f.pointArray = new Point[0];
        f.pointOrganArray = new Point[0];
        f.score = count / (float) ((right - left + 1) * (bottom - top + 1));
        f.detectResult = left == 0 || top == 0 || right == w - 1 || bottom == h - 1 ? -2 : 0;
        f.featureId = describe(lum, w, left, top, right - left + 1, bottom - top + 1);
        return new FaceFeature[]{f};
    }

    /** Mean brightness of each cell of a grid over the region, centred and scaled to length 1. */
    static float[] describe(int[] lum, int w, int left, int top, int rw, int rh) {
        float[] v = new float[GRID * GRID];
        float mean = 0;
        for (int gy = 0; gy < GRID; gy++) {
            for (int gx = 0; gx < GRID; gx++) {
                long sum = 0;
                int n = 0;
                for (int y = top + gy * rh / GRID; y < top + (gy + 1) * rh / GRID; y++) {
                    for (int x = left + gx * rw / GRID; x < left + (gx + 1) * rw / GRID; x++) {
                        sum += lum[y * w + x];
                        n++;
                    }
                }
                v[gy * GRID + gx] = n == 0 ? 0 : sum / (float) n;
                mean += v[gy * GRID + gx] / v.length;
            }
        }
        double norm = 0;
        for (int i = 0; i < v.length; i++) {
            v[i] -= mean;
            norm += v[i] * v[i];
        }
        for (int i = 0; i < v.length && norm > 0; i++) {
            v[i] /= (float) Math.sqrt(norm);
        }
        return v;
    }

    /** The cosine of the two descriptions, 0 when they can't be compared or point apart. */
    public static float faceSimilarityScore(float[] a, float[] b) {
        if (a == null || b == null || a.length != b.length) {
            return 0;
        }
        float dot = 0;
        for (int i = 0; i < a.length; i++) {
            dot += a[i] * b[i];
        }
        return Math.max(0, Math.min(1, dot));
    }
}
