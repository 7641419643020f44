/*
 * Contract for a face engine: detect tagged bitmaps, compare two feature vectors, release pending
 * work.
 */
package app.face.listener;

import android.graphics.Bitmap;

public interface FaceListener {

    void detect(int requestId,Bitmap bitmap);

    void compareFeatures(float[]local,float[]hide);

    void release();
}
