package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round gauge filled from the bottom to the progress (0 to 1), with a wave moving on the
 * surface once startWave is called.
 */
public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();
    private final Path wave = new Path();
    private float progress;
    private boolean waving;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    public void startWave() {
        waving = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = Math.min(w, h) / 2;
        circle.reset();
        circle.addCircle(w / 2, h / 2, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        paint.setColor(0xFFE3F2FD);
        canvas.drawPath(circle, paint);
        float level = h / 2 + r - 2 * r * progress;
        float phase = waving ? SystemClock.uptimeMillis() % 2000 / 2000f * w : 0;
        wave.reset();
        wave.moveTo(-w, level);
        for (float x = -w; x <= w * 2; x += w / 2) {
            wave.rQuadTo(w / 4, x / (w / 2) % 2 == 0 ? -r / 10 : r / 10, w / 2, 0);
        }
        wave.lineTo(w * 2, h);
        wave.lineTo(-w, h);
        wave.close();
        wave.offset(phase, 0);
        paint.setColor(0xFF1E88E5);
        canvas.drawPath(wave, paint);
        canvas.restore();
        if (waving) {
            postInvalidateOnAnimation();
        }
    }
}
