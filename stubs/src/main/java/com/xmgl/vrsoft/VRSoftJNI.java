// Stands in for the VR library's VRSoftJNI. The native VR engine is not rebuilt: the stand-in view
// draws no scene, so these view controls have nothing to move.
package com.xmgl.vrsoft;

public class VRSoftJNI {
    public static void onTouchDown(int handle, float x, float y) {
    }

    public static void onTouchMove(int handle, float x, float y) {
    }

    public static void onTouchUp(int handle, float x, float y) {
    }

    public static void onTouchFling(int handle, float velocityX, float velocityY) {
    }

    public static void onTouchPinch(int handle, float x0, float y0, float x1, float y1) {
    }

    public static void autoAdjust(int handle) {
    }

    public static void setPTZ(int handle, double yaw, double pan, double tilt, double roll, double zoom) {
    }
}
