package com.xm.linke.face.detect.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elsys.app.elsys.pro.R;

/**
 * Ring drawn around the face bound. While progress is 0 it shows a dashed circle turning 30° every
 * 200 ms, one turn per 2.4 s. Otherwise it shows an arc of 3.6° per progress unit, so 100 is a
 * full circle.
 */
public class FeatureExtractProgressBar extends View implements Runnable {


    public Paint paint;
    public DashPathEffect dashEffect;
    public float progress = 0;

    public RectF arcRect;
    public int spinAngle = 0;

    public FeatureExtractProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public FeatureExtractProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public FeatureExtractProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(10.0f);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(getResources().getColor(R.color.theme_color));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the pending spin redraw so run() does not invalidate a detached view.
        getHandler().removeCallbacks(this);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(0 != progress) {
            // Ends the spin loop once real progress arrives.
            getHandler().removeCallbacks(this);
            paint.setPathEffect(null);
            // Starts at 90°, the bottom of the circle, and sweeps clockwise.
            canvas.drawArc(arcRect, 90, 3.6f * progress, false, paint);
        } else {
            canvas.save();
            paint.setPathEffect(dashEffect);
            if(spinAngle >= 360)
                spinAngle = 0;
            canvas.rotate(spinAngle, arcRect.centerX(), arcRect.centerY());
            // Advanced after rotating, so each frame is drawn 30° further on.
            spinAngle += 30;
            canvas.drawCircle(arcRect.centerX(), arcRect.centerY(), arcRect.width() / 2 - 5, paint);
            canvas.restore();
            // Schedules run(), which invalidates and repeats this branch.
            getHandler().postDelayed(this, 200);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float strokeWidth = paint.getStrokeWidth();
        float startX = strokeWidth + 0;
        float startY = strokeWidth + 0;
        // Inset by the stroke width so the stroke is not clipped at the view edges.
        arcRect = new RectF(startX, startY, getMeasuredWidth()-strokeWidth, getMeasuredHeight()-strokeWidth);
        // Built once, for the first layout while progress is still 0.
        if(progress == 0 && dashEffect == null) {
            double circumference = Math.PI * 2 * arcRect.width()/2;
            // Twelve equal segments alternating dash and gap give 6 dashes around the circle.
            float step = (float) (circumference / 12);
            dashEffect = new DashPathEffect(new float[] {step, step}, 0);
        }
    }

    @Override
    public void run() {
        this.invalidate();
    }
}
