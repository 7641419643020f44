/*
 * Receives progress updates and a completion signal for feature capture.
 */
package face.feature.view;

public interface FeatureCallback {

    void onProgress(boolean complete ,float progress);

    void onComplete();
}
