package com.ui.controls.rectloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of squares in which, while running, the lit square moves on every 300 ms.
 */
public class RectLoadingView extends View {
    private static final int COUNT = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private int current;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            current = (current + 1) % COUNT;
            invalidate();
            postDelayed(this, 300);
        }
    };

    public RectLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        setRunning(true);
    }

    public void setRunning(boolean running) {
        this.running = running;
        removeCallbacks(step);
        if (running) {
            postDelayed(step, 300);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = (int) (12 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(side * (COUNT * 2 - 1), widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getHeight(), getWidth() / (COUNT * 2 - 1f));
        for (int i = 0; i < COUNT; i++) {
            paint.setColor(running && i == current ? 0xFF1E88E5 : 0xFFBDBDBD);
            canvas.drawRect(i * side * 2, 0, i * side * 2 + side, side, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}
