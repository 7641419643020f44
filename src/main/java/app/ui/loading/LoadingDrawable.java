/*
 * Draws a three-dot white loading indicator whose dots appear one by one and then fade out,
 * repeating while started. start builds two ValueAnimators once. The step animator counts how many
 * dots draw() paints. When it ends, its listener starts the alpha animator, and the alpha
 * animator's end restores full opacity and starts the step animator again. The shared running flag
 * is what keeps this ping-pong going. stop clears the flag before cancelling, so the end callbacks
 * that fire on cancel return without restarting anything.
 */
package app.ui.loading;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public class LoadingDrawable extends Drawable implements Animatable {

    public Paint mPaint;
    /**
     * Number of dots draw() paints, from 0 to 3; values above 3 would index past the dots array.
     */
    public int visibleCount = 3;
    public int dotSize = 6;
    public int dotSpacing = 16;
    /**
     * Dot rectangles in draw order: left, right, middle.
     */
    public Rect[] dots = new Rect[3];

    public boolean running = false;
    public ValueAnimator stepAnimator;
    public ValueAnimator alphaAnimator;

    public LoadingDrawable() {
        initDots();
    }

    /**
     * 初始化Dots
     */
    public final void initDots() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xffffffff);

        int left = 0;
        int right = left + dotSize;
        int top = 0;
        int bottom = top + dotSize;

        // With size 6 and spacing 16, the dots start at x = 0, 22 and 44.
        for (int i = 0;i < 3;i++) {
            dots[i] = new Rect(left, top, right, bottom);
            left = left + dotSize + dotSpacing;
            right = right + dotSize + dotSpacing;
        }

        //修改顺序
        Rect tmp = dots[1];
        dots[1] = dots[2];
        dots[2] = tmp;
    }

    @Override
    public void draw(Canvas canvas) {
        for (int i = 0;i < visibleCount;i++) {
            canvas.drawRect(dots[i], mPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // 6 * 3 + 16 * 2 = 50 pixels across the three dots and two gaps.
        return dotSize * 3 + dotSpacing * (3 - 1);
    }

    @Override
    public int getIntrinsicHeight() {
        return dotSize;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int i) {
        // Changes the alpha of the shared paint, which covers every dot; the alpha animator drives
        // it from 255 down to 0.
        mPaint.setAlpha(i);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public void start() {
        startAnimations();
    }

    @Override
    public void stop() {
        stopAnimations();
    }

    /**
     * 开始动画
     */
    public void startAnimations() {
        running = true;
        // Both animators are created on the first start only and reused afterwards; a later start
        // just restarts the step cycle.
        if (stepAnimator == null) {
            // Counts 0 to 3 over 800 ms, so the dots appear one by one from none visible to all
            // three.
            stepAnimator = ValueAnimator.ofInt(0, 3);
            stepAnimator.setDuration(800);
            stepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    visibleCount = (int)animation.getAnimatedValue();
                    invalidateSelf();
                }
            });
            stepAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Stops the chain when stop has cleared the running flag, since cancelling
                    // also ends the animator.
                    if (!isAnimating(LoadingDrawable.this)) {
                        return;
                    }
                    getAlphaAnimator(LoadingDrawable.this).start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}
            });
        }
        if (alphaAnimator == null) {
            // Fades every dot from fully opaque to invisible over 700 ms.
            alphaAnimator = ValueAnimator.ofInt(255, 0);
            alphaAnimator.setDuration(700);
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setAlpha((int)animation.getAnimatedValue());
                }
            });
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (!isAnimating(LoadingDrawable.this)) {
                        return;
                    }
                    // Opacity is restored before the next step cycle so the newly shown dots are
                    // visible.
                    setAlpha(255);
                    getStepAnimator(LoadingDrawable.this).start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}
            });
        }
        stepAnimator.start();
    }

    /**
     * 停止动画
     */
    public void stopAnimations() {
        // The flag is cleared before cancelling so the end listeners do not start the other
        // animator.
        running = false;
        // Leaves the drawable showing all three dots at full opacity when idle.
        visibleCount = 3;
        setAlpha(255);
        if (stepAnimator != null) {
            stepAnimator.cancel();
        }
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
    }

    /**
     * Sets the count without clamping or invalidating; the caller must keep it within 0 to 3.
     */
    public static int setVisibleCount(LoadingDrawable loadingDrawable, int count) {
        loadingDrawable.visibleCount = count;
        return count;
    }

    /**
     * Static accessors that the anonymous listeners use to reach this drawable's state.
     */
    public static boolean isAnimating(LoadingDrawable loadingDrawable) {
        return loadingDrawable.running;
    }

    public static ValueAnimator getAlphaAnimator(LoadingDrawable loadingDrawable) {
        return loadingDrawable.alphaAnimator;
    }

    public static ValueAnimator getStepAnimator(LoadingDrawable loadingDrawable) {
        return loadingDrawable.stepAnimator;
    }

}
