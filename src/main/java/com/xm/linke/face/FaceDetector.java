package com.xm.linke.face;

import app.face.model.FaceFeature;

/**
 * Bridge to the native "faceJni" library. It is loaded when the class initializes, and each native
 * method needs a matching JNI symbol.
 */
public class FaceDetector {
    static {
        System.loadLibrary("faceJni");
    }
    public native String stringFromJNI();

    /**
     * 对传入的bitmap进行人脸检测
     */
    public static native FaceFeature[] faceDetect(int[] bitmap, int r, int w, String bytePtr);

    public static native void decodeYUV420SP(int[] rgbBuf, byte[] yuv420sp, int width, int height);

    /**
     * 计算两个人脸的比分
     */
    public static native float faceSimilarityScore(float[] feature1, float[] feature2);
}
