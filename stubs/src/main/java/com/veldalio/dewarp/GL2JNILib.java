// Stand-in for the native dewarp renderer behind GL2JNIView: keeps each handle's view angles,
// zoom and scroll speed; draws nothing.
package com.veldalio.dewarp;

import android.util.SparseArray;

public class GL2JNILib {
    private static final SparseArray<float[]> handles = new SparseArray<>();
    private static int nextHandle = 1;

    // pan, tilt, zoom, scrollX, scrollY, lastX, lastY, dewarpType, mountType
    private static float[] state(int handle) {
        float[] s = handles.get(handle);
        if (s == null) {
            s = new float[]{0, -90, 1, 0, 0, 0, 0, 0, 0};
            handles.put(handle, s);
        }
        return s;
    }

    public static synchronized int createHandle() {
        int handle = nextHandle++;
        state(handle);
        return handle;
    }

    public static synchronized void release(int handle, int owner) {
        handles.remove(handle);
    }

    public static synchronized void cleanUp(int handle, int owner) {
        handles.remove(handle);
    }

    public static void init(int handle, int width, int height) {
    }

    public static void dataUpdate(int handle, int owner) {
    }

    public static synchronized void setDewarpFecCenter(int handle, int centerX, int centerY, int radius,
                                                       int width, int height, boolean half) {
    }

    public static synchronized void setDewarpType(int handle, int type) {
        state(handle)[7] = type;
    }

    public static synchronized void setMountType(int handle, int type) {
        state(handle)[8] = type;
    }

    public static synchronized void setPtz(int handle, boolean absolute, float pan, float tilt, float zoom) {
        float[] s = state(handle);
        if (pan != 0xFFFF) s[0] = pan;
        s[1] = tilt;
        s[2] = zoom;
    }

    public static synchronized void getPtz(int handle, float[] pan, float[] tilt, float[] zoom) {
        float[] s = state(handle);
        pan[0] = s[0];
        tilt[0] = s[1];
        zoom[0] = s[2];
    }

    public static void getTiltBoundary(int handle, float[] boundary) {
        boundary[0] = -90;
        boundary[1] = -45;
    }

    public static synchronized void setZoom(int handle, float x, float y, float z) {
        float[] s = state(handle);
        s[3] = x;
        s[4] = y;
    }

    public static synchronized void getZoom(int handle, float[] zoom) {
        float[] s = state(handle);
        zoom[0] = s[3];
        zoom[1] = s[4];
    }

    public static synchronized void handleTouchPinch(int handle, float scale) {
        state(handle)[2] = scale;
    }

    public static synchronized void handleTouchDown(int handle, float x, float y) {
        float[] s = state(handle);
        s[3] = s[4] = 0;
        s[5] = x;
        s[6] = y;
    }

    public static synchronized void handleTouchMove(int handle, float x, float y) {
        float[] s = state(handle);
        s[3] = (x - s[5]) / 10;
        s[4] = (y - s[6]) / 10;
        s[0] += s[3];
        s[1] += s[4];
        s[5] = x;
        s[6] = y;
    }

    public static void handleTouchUp(int handle, float x, float y) {
    }

    public static synchronized void handleGyroscope(int handle, float yaw, float pitch, float roll) {
        float[] s = state(handle);
        s[0] += yaw;
        s[1] += pitch;
    }
}
