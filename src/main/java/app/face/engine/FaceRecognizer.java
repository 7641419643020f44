/*
 * Runs face detection on bitmaps and feature comparison on a background thread, and sends progress
 * text, detected faces and match results back to a FaceDetectView2 on the Android main thread. The
 * constructor installs the detection model and stores the returned key in cacheKey, which every
 * detection passes to the native detector. detect reads ARGB pixels and hands them to detectRaw,
 * which detects on the io scheduler, rescales and shifts successful results into the view's detect
 * bound, and emits strings and the feature array to a single main-thread consumer. release
 * disposes the detection subscription held in disposable.
 */
package app.face.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.xm.linke.face.FaceDetector;

import app.face.listener.FaceListener;
import app.face.model.FaceFeature;
import app.face.util.BitmapPixels;
import app.face.util.ModelInstaller;
import face.feature.view.FaceDetectView2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.Arrays;

public class FaceRecognizer implements FaceListener {


    public FaceDetectView2 callback;
    public String cacheKey;
    /**
     * Holds only the latest detectRaw subscription; each call overwrites it, so release cancels
     * just that one.
     */
    public Disposable disposable;

    /**
     * Factor applied both to face coordinates and to the frame size passed to reviseToPreview; 1.0
     * or 0 leaves coordinates untouched in scaleFaces.
     */
    public float scale = 1.0f;


    public FaceRecognizer(Context context, FaceDetectView2 callback) {
        this.callback = callback;
        validateModel(context);
    }

    public final void validateModel(Context context) {
        // Masking with 0x7FFFFFFF keeps the directory name non-negative, e.g. a hash of -5 becomes
        // 2147483643.
        String dir = File.separator + (context.getPackageName().hashCode() & 0x7FFFFFFF);
        // An empty or null key is only reported through showMessage; construction still completes
        // and later detections pass that key on.
        cacheKey = ModelInstaller.install(context, Environment.getExternalStorageDirectory().getPath() + dir);
        if (TextUtils.isEmpty(cacheKey)) {
            reportError("validate face model error");
        }
    }


    @Override
    public void detect(final int requestId, Bitmap bitmap) {
        final int index = requestId;
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        long ms1 = System.currentTimeMillis();
        long ms2 = System.currentTimeMillis();

        long start = System.currentTimeMillis();

        // Pixels are read on the calling thread; only detection itself moves to the io scheduler.
        int[] pixels = BitmapPixels.getArgbPixels(bitmap);
        long end = System.currentTimeMillis();
        reportMessage(index, " get raw argb data done,consume " + (end - start) + " ms\n");

        ms1 = System.currentTimeMillis();
        detectRaw(index, pixels, w, h);
    }

    public void detectRaw(final int index, final int[] pixels, final int w, final int h) {
        // Empty input is reported and no subscription is made, so disposable keeps its previous
        // value.
        if (pixels == null || pixels.length == 0) {
            reportError("raw data is empty");
            return;
        }
        // Emits, in order, two timing strings, a revise string only on success, then the feature
        // array and completion; the consumer tells strings and arrays apart by type.
        disposable = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {

                long start, consume;
                e.onNext(" start face detect ... \n");
                start = System.currentTimeMillis();
                FaceFeature[] features = FaceDetector.faceDetect(pixels, w, h, cacheKey);
                consume = System.currentTimeMillis() - start;
                Log.e("face detect p", Arrays.toString(features));
                e.onNext(" face detect done ,consume " + consume + " ms\n");
                FaceFeature[] validate;
                // A null result becomes an empty array so the view still gets a showFaces call.
                if (features == null) {
                    validate = new FaceFeature[0];
                } else {
                    // The first element's detectResult alone decides whether every face is scaled
                    // and revised; 0 means success.
                    int status = features[0].detectResult;
                    if (status == 0) {
                        start = System.currentTimeMillis();
                        applyScale(features);
                        // The frame size is scaled by the same factor as the coordinates so the
                        // ratios in reviseToPreview match, e.g. 640x480 with scale 0.5 passes
                        // 320x240 (the cast truncates).
                        reviseToPreview(features, (int) (w * scale), (int) (h * scale));
                        consume = System.currentTimeMillis() - start;
                        e.onNext(" face detect done ,revise FaceFeature " + consume + " ms\n");
                    }
                    validate = features;
                }
                e.onNext(validate);
                e.onComplete();


            }

        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Strings go to showHint with the request id, arrays to showFaces; any other type
                // is ignored.
                if (o instanceof String) reportMessage(index, (CharSequence) o);
                else if (o instanceof FaceFeature[]) {
                    FaceFeature[] features = (FaceFeature[]) o;
                    reportFaces(index, features);
                }

            }
        });

    }


    @Override
    public void release() {
        // Clearing the field makes a second release a no-op.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }


    /**
     * Adds the bound's origin to each face's top-left and stretches its size by bound size over
     * frame size; points are not moved. Example: bound (100,50)-(500,350), frame 800x600, face
     * (200,100)-(400,300) gives ratios 0.5 and result (300,150)-(400,250).
     */
    public final void reviseToPreview(FaceFeature[] features, int w, int h) {

        int view_w = callback.getPreviewWidth();
        int view_h = callback.getPreviewHeight();

        RectF rect = callback.getFaceDetectBoundRectF();
        // Without a detect bound the faces stay in frame coordinates.
        if (rect == null) return;


        float ps_w = rect.width() / w;
        float ps_h = rect.height() / h;
        Log.e("face detect", "before revise " + features[0].faceRect.toString());
        for (FaceFeature f : features) {
            RectF rf = f.faceRect;
            float rf_w = rf.width() * ps_w;
            float rf_h = rf.height() * ps_h;
            Log.e("face detect", "revising " + rf_w + " * " + rf_h);
            rf.left += rect.left;

            rf.top += rect.top;
            rf.right = rf.left + rf_w;
            rf.bottom = rf.top + rf_h;
        }

        Log.e("face detect", "after revise " + features[0].faceRect.toString());

    }


    public final void applyScale(FaceFeature[] features) {
        scaleFaces(features, scale);
    }

    public final void scaleFaces(FaceFeature[] features, float scale) {
        // A zero factor is skipped, since it would collapse every coordinate to the origin.
        if (scale == 1.0f || scale == 0) return;
        for (FaceFeature f : features) {
            RectF rf = f.faceRect;
            rf.left *= scale;
            rf.top *= scale;
            rf.right *= scale;
            rf.bottom *= scale;
            // Scaled point coordinates truncate toward zero, e.g. x = 7 with scale 0.5 becomes 3.
            for (Point point : f.pointArray) {
                point.x = (int) (point.x * scale);
                point.y = (int) (point.y * scale);
            }

            for (Point point : f.pointOrganArray) {
                point.x = (int) (point.x * scale);
                point.y = (int) (point.y * scale);
            }

        }
    }

    /**
     * reportError and reportFaces skip a null callback; reportMessage calls it directly.
     */
    public final void reportError(String msg) {
        if (callback != null) callback.showMessage(msg);
    }

    public final void reportMessage(int index, CharSequence msg) {


        callback.showHint(index, msg);
    }

    public final void reportFaces(int index, FaceFeature[] features) {
        if (callback != null) callback.showFaces(index, features);
    }


    @Override
    public void compareFeatures(final float[] local, final float[] hide) {
        final long start = System.currentTimeMillis();
        Observable.just(0f).map(new io.reactivex.functions.Function<Float, Float>() {
            @Override
            public Float apply(Float aFloat) throws Exception {
                callback.onComplete();

                return FaceDetector.faceSimilarityScore(local, hide);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Float>() {
            @Override
            public void accept(Float o) throws Exception {
                callback.onProgress(isMatch(o), o);

                Log.e("featurecomparedone ", "consume :" + (System.currentTimeMillis() - start) + " socre" + o);

            }
        });


    }

    public final boolean isMatch(Float score) {

        // The comparison is strict, so a score of exactly 0.6 is not a match.
        return score > 0.6f;
    }

}
