package app.host;

import com.xm.linke.face.FaceDetector;
import com.xm.linke.face.FaceJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.face.model.FaceFeature;

/** The host's loading of the native library "faceJni": its calls go to the stand-in FaceJni. */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static FaceFeature[] faceDetect(int[] argb, int w, int h, String model) {
        return FaceJni.faceDetect(argb, w, h, model);
    }

    @Implementation
    protected static float faceSimilarityScore(float[] a, float[] b) {
        return FaceJni.faceSimilarityScore(a, b);
    }
}
