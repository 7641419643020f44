package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress bar for a download the caller drives: it fills in blue as the progress rises, and
 * shortly after reaching 100 it ends green, or red once the error state is set.
 */
public class DownloadProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private boolean running;
    private boolean error;
    private boolean ended;
    private OnProgressUpdateListener listener;
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            ended = true;
            invalidate();
            if (listener != null) {
                if (error) {
                    listener.onAnimationError();
                } else {
                    listener.onAnimationSuccess();
                }
                listener.onAnimationEnded();
            }
        }
    };

    public interface OnProgressUpdateListener {
        void onProgressUpdate(float progress);

        void onManualProgressStarted();

        void onManualProgressEnded();

        void onAnimationStarted();

        void onAnimationSuccess();

        void onAnimationError();

        void onAnimationEnded();
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        this.listener = listener;
    }

    public void playManualProgressAnimation() {
        reset();
        running = true;
        if (listener != null) {
            listener.onManualProgressStarted();
        }
    }

    public void setProgress(int progress) {
        this.progress = Math.min(100, progress);
        invalidate();
        if (listener != null) {
            listener.onProgressUpdate(this.progress);
        }
        if (running && this.progress == 100) {
            running = false;
            if (listener != null) {
                listener.onManualProgressEnded();
                listener.onAnimationStarted();
            }
            postDelayed(end, 300);
        }
    }

    public void setErrorResultState() {
        error = true;
        if (!running) {
            removeCallbacks(end);
            postDelayed(end, 300);
        }
    }

    public void reset() {
        removeCallbacks(end);
        progress = 0;
        running = false;
        error = false;
        ended = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (12 * getResources().getDisplayMetrics().density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(0xFFE0E0E0);
        canvas.drawRoundRect(rect, r, r, paint);
        rect.right = getWidth() * progress / 100f;
        paint.setColor(!ended ? 0xFF1E88E5 : error ? 0xFFE53935 : 0xFF43A047);
        canvas.drawRoundRect(rect, r, r, paint);
    }
}
