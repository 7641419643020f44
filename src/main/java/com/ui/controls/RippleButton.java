package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The round talk button: a disc with its text, and rings spreading out of it while the ripple
 * runs. A press starts the ripple; the release stops it unless the up gesture was turned off.
 */
public class RippleButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String tabText = "";
    private boolean rippling;
    private boolean upGestureEnable = true;
    private long rippleStart;

    public RippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTabText(String text) {
        tabText = text == null ? "" : text;
        invalidate();
    }

    public void setUpGestureEnable(boolean enable) {
        upGestureEnable = enable;
    }

    public void startRipple() {
        rippling = true;
        rippleStart = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stopRipple() {
        rippling = false;
        upGestureEnable = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRipple();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (upGestureEnable) {
                    stopRipple();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = (int) (96 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = Math.min(cx, cy);
        float inner = outer * 0.7f;
        if (rippling) {
            float phase = (SystemClock.uptimeMillis() - rippleStart) % 1000 / 1000f;
            paint.setColor(0xFF1E88E5);
            paint.setAlpha((int) (160 * (1 - phase)));
            canvas.drawCircle(cx, cy, inner + (outer - inner) * phase, paint);
            paint.setAlpha(255);
            postInvalidateOnAnimation();
        }
        paint.setColor(rippling ? 0xFF43A047 : 0xFF1E88E5);
        canvas.drawCircle(cx, cy, inner, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(tabText, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
