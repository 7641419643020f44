package com.xm.linke.face.detect.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import app.face.model.FaceFeature;

/**
 * Overlay with a white background, a circular cleared area inside the face bound, and red
 * rectangles for detected faces.
 */
public class SurfaceDrawView extends View {

    /*画笔*/
    public Paint boundPaint;
    public Paint maskPaint;

    /*实时识别必备数据，用于界面刷新*/
    public FaceFeature[] faces = null;
    /*标准边框，人脸识别框*/
    public RectF faceBoundRect;
    /**
     * Set by initFaceBound.
     */
    public int centerX = 0;    //视图中心X
    public int centerY = 0;
    public float boundWidth = 0.0f;
    public float boundHeight = 0.0f;

    /**
     * When true the bound is a square of width minus 5. When false it spans the full height.
     */
    public boolean square = true; //默认以正方形为检测框， 为false时以正常矩形检测框

    public SurfaceDrawView(Context context) {
        super(context);
        initPaints();
    }

    public SurfaceDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public SurfaceDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public final void initPaints() {
        boundPaint = new Paint();
        boundPaint.setColor(Color.RED);
        boundPaint.setStrokeWidth(5.0f);
        boundPaint.setStyle(Paint.Style.STROKE);
        boundPaint.setAntiAlias(true);
        boundPaint.setDither(true);
        this.setBackgroundColor(Color.WHITE);

        maskPaint = new Paint();
        maskPaint.setColor(Color.TRANSPARENT);
        maskPaint.setStrokeWidth(4.0f);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setAntiAlias(true);
        maskPaint.setDither(true);
    }

    /*检测区域*/
    public final void initFaceBound() {
        int width = getWidth();
        int height = getHeight();
        centerX = width / 2;
        centerY = height / 2;
        boundWidth = width - 5.0f;
        boundHeight = square ? boundWidth : height;
        faceBoundRect = new RectF( centerX - boundWidth /2, centerY - boundHeight /2,
                centerX - boundWidth /2 + boundWidth,  centerY - boundHeight /2 + boundHeight );
        Log.e("initFaceDetectBound ", faceBoundRect.toString());
    }

    public RectF getFaceBoundRect() {
        return faceBoundRect;
    }

    /**
     * A null or empty array draws only the mask.
     */
    public void setFaces(FaceFeature[] faces) {
        this.faces = faces;
        invalidate();
    }

    /*----------------------------------  实现抽象及重写方法 -----------------------------*/

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(null == faces || faces.length == 0) {
            // Built on the first draw. getFaceBoundRect returns null until then.
            if(null == faceBoundRect) initFaceBound();
            drawMask(canvas);
            return;
        }

        drawMask(canvas);
        for (FaceFeature face : faces) {
            canvas.drawRect(face.faceRect, boundPaint);
        }
    }

    public final void drawMask(Canvas canvas) {
        // DST_IN with a fully transparent paint sets the alpha inside the oval to 0, clearing the
        // white background there.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // A 360° sweep with a fill style covers the whole oval inscribed in the bound.
        canvas.drawArc(faceBoundRect, 0, 360, false, maskPaint);
    }
}
