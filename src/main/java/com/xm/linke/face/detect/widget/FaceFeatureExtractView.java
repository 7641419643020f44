package com.xm.linke.face.detect.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import app.face.model.FaceFeature;

import face.feature.view.FeatureProxy;

import java.util.Arrays;

/**
 * Detection view that feeds single results to a FeatureProxy and draws a progress ring over the
 * face bound. Feature saving finishes detection.
 */
public class FaceFeatureExtractView extends FaceDetectView implements ViewTreeObserver.OnGlobalLayoutListener, FeatureProxy.FeatureProxyListener {

    public FeatureExtractProgressBar progressBar;

    public boolean needsLayout = true;
    public FeatureProxy extractHelper;

    public FaceFeatureExtractView(Context context) {
        super(context);
    }

    public FaceFeatureExtractView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceFeatureExtractView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void showFaces(int code, FaceFeature[] feature) {
        super.showFaces(code, feature);
        // extractHelper exists only after the first usable layout, so results before that are not
        // passed on.
        if(null == extractHelper) return;
        extractFeature(feature);
    }

    @Override
    public boolean isContinuousDetect() {
        return false;
    }

    @Override
    public void initView() {
        super.initView();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public final void extractFeature(FaceFeature[] feature) {
        // An empty or null result is forwarded as a null face.
        FaceFeature face = (null == feature || feature.length == 0) ? null : feature[0];
        extractHelper.onFaceResult(face);
    }

    public final void startExtract(){
        extractHelper = new FeatureProxy(context, progressBar);
        extractHelper.setListener(this);
    }

    @Override
    public void onGlobalLayout() {

        // Waits until the draw view is measured and its bound rectangle exists. That rectangle is
        // built on its first draw.
        if(needsLayout && (drawView.getMeasuredHeight() > 0)) {
            RectF rectF = drawView.getFaceBoundRect();
            if(rectF != null) {
                // The ring is about 10% larger than the bound, e.g. 535 gives 588.
                int width = (int) ((int) rectF.width() * 1.1f);
                int height = (int) ((int) rectF.height() * 1.1f);
                addProgressBar(width, height);
                startExtract();
                needsLayout = false;
                // Removed so the bar and helper are created only once.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }

    }

    @Override
    public void onProgressChanged(float progress) {
        Log.e("onOnceExtractDone", "p :" + progress);
        // Lets the next frame through, since isContinuousDetect is false here.
        clearProcessing();
    }

    @Override
    public void onFeatureSaved(float[] face) {
        // finishDetect fires onDetectFinished, which closes CameraActivity with RESULT_OK.
        finishDetect();
        Log.e("FeatureExtractComplete", Arrays.toString(face));
    }

    public final void addProgressBar(int width, int height) {
        progressBar = new FeatureExtractProgressBar(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        addView(progressBar, params);
    }



}
