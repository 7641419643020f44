/*
 * Contract for a face-detection screen: draws faces, messages and hints, and reports preview size
 * and detection bounds.
 */
package face.feature.view;

import android.graphics.RectF;

import app.face.model.FaceFeature;

public interface FaceDetectView2 extends FeatureCallback {

    void showFaces(int status, FaceFeature[] faces);

    void showMessage(String text);

    void showHint(int typeFast, CharSequence message);

    int getPreviewHeight();

    int getPreviewWidth();

    RectF getFaceDetectBoundRectF();
}
