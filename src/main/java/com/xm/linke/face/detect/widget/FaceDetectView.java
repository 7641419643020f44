package com.xm.linke.face.detect.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lib.FunSDK;

import app.face.listener.FaceListener;
import app.face.model.FaceFeature;
import app.face.engine.FaceRecognizer;
import app.face.util.CameraUtil;
import face.feature.view.FaceDetectView2;
import app.face.upload.FaceImageUploader;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Front-camera preview with a square crop, throttled frame capture and detection through
 * FaceRecognizer. The paused flag being true is the state in which frames are processed.
 */
public class FaceDetectView extends FrameLayout implements FaceDetectView2, SurfaceHolder.Callback,
        Camera.PreviewCallback{

    public Camera camera;
    public Camera.Size previewSize;
    public int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    public int cameraRotation;
    public DetectCallback detectCallback;

    public WindowManager windowManager;

    public int screenWidth;
    public FrameLayout.LayoutParams layoutParams;


    public SurfaceView surfaceView;
    public SurfaceDrawView drawView;

    public FaceListener extractor;

    public long lastFrameTime;
    public boolean processing;
    public boolean paused;
    public Rect previewCropRect;
    public Bitmap frameBitmap;
    public long detectStartTime;

    public Context context;
    public CompareCallback compareCallback;
    public Disposable task;

    public FaceDetectView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public FaceDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FaceDetectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        setBackgroundColor(Color.WHITE);
        getWindowsInformation();
        extractor = new FaceRecognizer(getContext(), this);
        if(CameraUtil.hasCamera(getContext(), Camera.CameraInfo.CAMERA_FACING_FRONT)) {
            initCamera();
            initDrawView();
        } else {
            Toast.makeText(getContext(), FunSDK.TS("can_not_get_camera") , Toast.LENGTH_LONG).show();
        }
    }

    public final void initCamera() {
        surfaceView = new SurfaceView(getContext());
        // Opened here only to read the preview size. It is released below so that surfaceCreated
        // can open it again.
        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        Camera.Size small = CameraUtil.getSmallestPictureSize(camera);
        small = null;
        if(null == small) {
            previewSize = camera.getParameters().getPreviewSize();
        } else {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        int previewHeight = previewSize.height;
        int previewWidth = previewSize.width;
        int measuredWidth = (screenWidth / 2);
        // Sized as portrait with the sides swapped, e.g. screen 1080 and preview 640x480 give a
        // 540x720 view.
        int measuredHeight = (measuredWidth * previewWidth) / previewHeight;
        layoutParams = new FrameLayout.LayoutParams(measuredWidth, measuredHeight);
        Log.e("initCameraSurface", previewHeight + " * " + previewWidth);
        layoutParams.gravity = Gravity.CENTER;
        addView(surfaceView, layoutParams);
        camera.release();
        surfaceView.getHolder().addCallback(this);
    }

    public final void initDrawView() {
        drawView = new SurfaceDrawView(getContext());
        addView(drawView, layoutParams);
    }


    public boolean isPaused() {
        return paused;
    }

    @Override
    public RectF getFaceDetectBoundRectF() {
        return drawView.getFaceBoundRect();
    }

    @Override
    public int getPreviewHeight() {
        // Width and height are swapped, matching the portrait sizing in initCamera.
        return previewSize.width;
    }

    @Override
    public int getPreviewWidth() {
        return previewSize.height;
    }

    public void getWindowsInformation() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if(windowManager != null) {
            windowManager.getDefaultDisplay().getSize(point);
            screenWidth = point.x;
        }
    }

    public void clearProcessing() {
        processing = false;
    }

    public void pauseDetect() {
        // onPreviewFrame processes frames only while this flag is true.
        paused = true;
        if(null != detectCallback)
            detectCallback.onDetectPaused();
    }

    /**
     * When true, showFaces clears the processing flag so the next throttled frame is taken.
     * Subclasses return false to hold frames until clearProcessing.
     */
    public boolean isContinuousDetect() {
        return true;
    }

    public void finishDetect() {
        paused = false;
        processing = false;
        // Clears any face rectangles so the draw view goes back to drawing only the mask.
        drawView.setFaces(null);
        if(null != detectCallback)
            detectCallback.onDetectFinished();
    }

    public final void releaseCamera() {
        // Exceptions are swallowed because this can run twice, from surfaceDestroyed and again on
        // detach, on an already released camera.
        try {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        }catch (Exception ignore) {

        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the pending save and upload started in showFaces before the view goes away.
        if(task != null && !task.isDisposed()){
            task.dispose();
            task = null;
        }
        if(frameBitmap != null && !frameBitmap.isRecycled()){
            frameBitmap.recycle();
            frameBitmap = null;
        }
        releaseCamera();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("camera", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(cameraId, cameraRotation, holder);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        long timeOffset = System.currentTimeMillis() - lastFrameTime;
        // lastFrameTime is set only in openCamera, so frames are ignored for the first 500 ms
        // after the camera opens.
        if(paused && timeOffset > 500) {
            // At most one frame is in detection at a time. The flag is cleared by showFaces or
            // clearProcessing.
            if(processing) return;
            processing = true;
            detectStartTime = System.currentTimeMillis();
            cacheCropRect();
            long t = System.currentTimeMillis();
            byte[] rawData = cropYuvToJpeg(data, ImageFormat.NV21, previewSize.width, previewSize.height,
                    previewCropRect);
            Log.e("decodeYuv2ByteArray", "consume " + (System.currentTimeMillis() - t) + "ms");
            t = System.currentTimeMillis();
            // Null when the JPEG cannot be decoded.
            frameBitmap = toScaledBitmap(rawData);
            Log.e("decodeBitmap", "consume " + (System.currentTimeMillis() - t)
                    + "ms and final size is " + frameBitmap.getWidth() + " * " + frameBitmap.getHeight());
            detectCallback.onFrameCaptured(frameBitmap);
            extractor.detect(0, frameBitmap);
        }
    }

    public void setCameraRotation(int degree) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
        // For the front camera, orientation 270 with display rotation 0 gives (360-270)%360 = 90.
        // With rotation 90 it gives 0.
        this.cameraRotation = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                ? (360 - (info.orientation + degree) % 360) % 360
                : (info.orientation - degree + 360 ) % 360;
    }


    @Override
    public void showMessage(String msg) {
    }

    @Override
    public void showHint(int code, CharSequence msg) {
        Log.e("onDetectProcessing", msg.toString());
    }

    @Override
    public void showFaces(int code, FaceFeature[] feature) {
        Log.e("onDetectComplete", "consume " + (System.currentTimeMillis()-detectStartTime) +
                "ms and result is " + Arrays.toString(feature));
        // In the extract subclass this stays true, so no new frame is taken until the feature
        // helper reports progress.
        processing = !isContinuousDetect();
        String hint = "";
        int code1 = 0;
        // Every outcome except detectResult 0 reports code -4. Only the no-face and -2 cases carry
        // a hint text.
        if (feature.length == 0) {
            hint = FunSDK.TS("not_a_face");
            code1 = -4;
        }else if(feature[0].detectResult == -2){
            hint = FunSDK.TS("wrong_coner");
            code1 = -4;
        } else if(feature[0].detectResult == 0){
            task  = io.reactivex.Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    // The file is overwritten on every accepted frame, at
                    // faceImage/tempFaceImage.jpg on external storage. The directory is created on
                    // first use.
                    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                            +File.separator+"faceImage";
                    File file = new File(filePath);
                    if(!file.exists()){
                        file.mkdir();
                    }
                    filePath = filePath + File.separator + "tempFaceImage.jpg";
                    FileOutputStream fos = new FileOutputStream(filePath);
                    if(frameBitmap!=null) {
                        frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }
                    e.onNext(filePath);
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            if (task != null && !task.isDisposed()) {
                                task.dispose();
                                task = null;
                            }
                            // The path of the written JPEG is passed on to the uploader.
                            FaceImageUploader.getInstance(getContext()).fetchBucket(s);
                        }
                    });
        } else {
            code1 = -4;
        }
        detectCallback.onDetectResult(code1, feature, hint);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if(holder.getSurface() != null){
            releaseCamera();
        }
    }

    public final void cacheCropRect() {
        // Computed once from the fixed preview size and reused for every frame.
        if(null != previewCropRect) return;
        Camera.Size size = previewSize;
        int yuvHeight = size.height;
        int yuvWidth = size.width;
        // Centred square with side equal to the frame height. For 640x480 that is (80,0,560,480).
        // The top edge is always 0.
        int wct = (yuvWidth/2) - (yuvHeight/2);
        int hct = (yuvHeight/2) - (yuvHeight/2);
        previewCropRect = new Rect(wct, hct, wct + yuvHeight, hct + yuvHeight);
        Log.e("cacheYuvCropRect", previewCropRect.toString());
    }


    public final void openCamera(int cameraId, int orientationDegree, SurfaceHolder holder) {
        try {
            // Starts the 500 ms warm-up checked in onPreviewFrame.
            lastFrameTime = System.currentTimeMillis();
            this.cameraId = cameraId;
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            // Uses the first supported focus mode, whatever the device lists first.
            parameters.setFocusMode(parameters.getSupportedFocusModes().get(0));
            parameters.setPreviewFrameRate(15);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(orientationDegree);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("camera", "Error setting camera preview: " + e.getMessage());
        }
    }

    public final Bitmap toScaledBitmap(byte[] data) {
        Bitmap decodeBitmap = decodeBitmap(data, previewCropRect.width(), previewCropRect.height());
        if(null== decodeBitmap) return null;
        Matrix matrix = new Matrix();

        // Rotates the landscape frame upright and mirrors it like the front preview.
        matrix.postRotate(-90);
        matrix.postScale(-1, 1);
        final int COMPRESSED_MAX_SIZE = 300;
        int width = decodeBitmap.getWidth();
        int height = decodeBitmap.getHeight();
        int minSize = width > height ? height : width;
        // The shorter side is scaled to 300 px. A 480x480 crop gives a ratio of 1.6 and a scale of
        // 0.625, so 300x300.
        final float ratio = minSize*1.0f/COMPRESSED_MAX_SIZE; // 压缩倍数
        float incision = 1 / ratio;
        matrix.postScale(incision, incision);
        //宽高大小都为 size*size的bitmap;
        Bitmap adjustedBitmap = Bitmap.createBitmap(decodeBitmap, 0, 0, decodeBitmap.getWidth(),
                decodeBitmap.getHeight(), matrix, false);
        // The source is recycled only when a new bitmap was produced. Otherwise the unscaled
        // bitmap is returned.
        if(null != adjustedBitmap) {
            decodeBitmap.recycle();
            return adjustedBitmap;
        }
        return decodeBitmap;
    }

    public final Bitmap decodeBitmap(byte[] data, int w, int h){
        BitmapFactory.Options options = new BitmapFactory.Options();
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public final byte[] cropYuvToJpeg(byte[] fullFrameData, int imageFormat,
                                int fullFrameWidth, int fullFrameHeight, Rect cropRect) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        YuvImage img = new YuvImage(fullFrameData, imageFormat, fullFrameWidth, fullFrameHeight, null);
        // Quality 80. Only the crop rectangle is encoded, so the JPEG is square.
        img.compressToJpeg(cropRect, 80, out);

        return out.toByteArray();
    }

    public void setFaceDetectCallbackCallback(DetectCallback callback) {
        detectCallback = callback;
    }

    public void compareFeatures(float[] feature1, float[] feature2) {
        // Resets the flags and fires onDetectFinished before the comparison starts.
        finishDetect();
        extractor.compareFeatures(feature1, feature2);
    }

    @Override
    public void onProgress(boolean isLegal, float result) {
        // A rejected comparison sets the flag again, so frame processing continues.
        if(!isLegal) {
            pauseDetect();
        }
        if(compareCallback != null) compareCallback.onCompareResult(isLegal, result);
    }

    @Override
    public void onComplete() {
        if(null!=detectCallback)detectCallback.onFaceExtracted();
    }

    public void setFaceFeatureCompareCallback(CompareCallback callback) {
        compareCallback = callback;
    }

    public interface CompareCallback {
        void onCompareResult(boolean result, float similarity);
    }

    public interface DetectCallback {
        /**
         * 人脸检测结果回调
         */
        void onDetectResult(int code, FaceFeature[] face, String message);

        /**
         * 获取到人脸图像bitmap
         */
        void onFrameCaptured(Bitmap bitmap);

        /**
         * 人脸采集完毕，采集到了人脸特征
         */
        void onFaceExtracted();


        /**
         * 检测已暂停
         */
        void onDetectPaused();

        /**
         * 检测已终止
         */
        void onDetectFinished();
    }
}
