/*
 * Shows a device's wake-up state as an inflated layout of a clock image, a background and overlay
 * images, driven by two sets of animators. The sleep set loops three infinite, reversing 2-second
 * alpha fades on the z images. The awaken set alternates an 800 ms horizontal shake of the clock
 * with an 800 ms fade of showImage, each animator starting the other when it ends. The stopped
 * flag breaks that ping-pong. Every start method first stops both sets. setState maps each
 * WeakState to one of these sequences or to a fixed background, and detaching from the window
 * hides the view and stops everything.
 */
package com.xm.device.idr.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elsys.app.elsys.pro.R;

public class IDRWeakWaitNoTxtView extends FrameLayout {

    /**
     * While this is true, the awaken animators' end listeners do not start their partner, so the
     * shake/fade loop ends after the current animator.
     */
    public boolean stopped = true;

    public ImageView clockImage;

    public ImageView szImage;

    public ImageView mzImage;

    public ImageView bzImage;

    public ImageView bgImage;

    public ImageView showImage;

    /**
     * Built lazily by whichever of startSleepAnimation or startUnWakeUpAnimation runs first, then
     * reused by both.
     */
    public Animator[] sleepAnimators;

    /**
     * Index 0 is the shake animator and index 1 the fade animator. They are created together on
     * the first startAwakenAnimation.
     */
    public Animator[] awakenAnimators;

    public IDRWeakWaitNoTxtView(Context context) {
        super(context);
        initView();
    }

    public IDRWeakWaitNoTxtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IDRWeakWaitNoTxtView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IDRWeakWaitNoTxtView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public void hide() {
        setVisibility(View.GONE);
        stopSleepAnimation();
        resetAwakenAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the infinite sleep fades and the awaken loop, so no animator keeps updating a view
        // that has left the window.
        hide();
    }

    public final void stopAll() {
        stopSleepAnimation();
        resetAwakenAnimation();
    }

    /**
     * Runs the same looping sleep fades as startSleepAnimation, but over the un-wake-up background
     * instead of the sleep one.
     */
    public final void startUnWakeUpAnimation() {
        stopSleepAnimation();
        resetAwakenAnimation();
        clockImage.setImageResource(R.drawable.idr_sleep_anim_doorbell);
        bgImage.setImageResource(R.drawable.idr_state_un_wake_up_bg);

        if (sleepAnimators == null) {
            sleepAnimators = new Animator[3];
            ObjectAnimator sanimator = ObjectAnimator.ofFloat(szImage, "alpha", 1, 0);
            sanimator.setDuration(2000);
            sanimator.setRepeatCount(-1);
            sanimator.setRepeatMode(ValueAnimator.REVERSE);
            sleepAnimators[0] = sanimator;
            ObjectAnimator manimator = ObjectAnimator.ofFloat(mzImage, "alpha", 0, 1);
            manimator.setDuration(2000);
            manimator.setRepeatCount(-1);
            manimator.setRepeatMode(ValueAnimator.REVERSE);
            sleepAnimators[1] = manimator;
            // This range starts below zero, so the value first reaches 0 after 0.4 / 1.4 of the
            // 2000 ms, about 571 ms, later than the other two fades. Meanwhile szImage fades out
            // while mzImage fades in.
            ObjectAnimator banimator = ObjectAnimator.ofFloat(bzImage, "alpha", -0.4F, 1);
            banimator.setDuration(2000);
            banimator.setRepeatCount(-1);
            banimator.setRepeatMode(ValueAnimator.REVERSE);
            sleepAnimators[2] = banimator;
        }
        szImage.setVisibility(VISIBLE);
        mzImage.setVisibility(VISIBLE);
        bzImage.setVisibility(VISIBLE);
        for (int i = 0, l = sleepAnimators.length; i < l; i++) {
            sleepAnimators[i].start();
        }
    }

    public final void initView() {
        // Inflating with a null root drops the layout_ attributes of the layout's root. addView
        // then gives it FrameLayout's default MATCH_PARENT size in both directions.
        addContent((ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_idr_wait_weak_notxt, null));
        bindViews();
    }

    public final void addContent(ViewGroup parent) {
        addView(parent);
    }

    /**
     * Every constructor runs this through initView, so the start, stop and reset methods can use
     * these images without null checks. setState still checks bgImage.
     */
    public final void bindViews() {
        clockImage = (ImageView) findViewById(R.id.imgClock);
        szImage = (ImageView) findViewById(R.id.imgSZ);
        mzImage = (ImageView) findViewById(R.id.imgMZ);
        bzImage = (ImageView) findViewById(R.id.imgBZ);
        bgImage = (ImageView) findViewById(R.id.imgBg);
        showImage = (ImageView) findViewById(R.id.imgShowZZZZ);
    }

    public final void showSleep() {
        setVisibility(VISIBLE);
        startSleepAnimation();
    }

    public final void showAwaken() {
        setVisibility(VISIBLE);
        startAwakenAnimation();
    }

    public final void resetAwakenAnimation() {
        // stopped must be true before cancel, because a cancelled ValueAnimator also calls
        // onAnimationEnd, and that listener would otherwise start the partner animator again.
        stopped = true;
        if (awakenAnimators != null) {
            awakenAnimators[0].cancel();
            awakenAnimators[1].cancel();
        }
        // These resets also run when no awaken animator has been built yet, so the overlay and the
        // clock offset are always cleared.
        showImage.setVisibility(INVISIBLE);
        clockImage.scrollTo(0, 0);
    }

    public final void startAwakenAnimation() {
        resetAwakenAnimation();
        stopSleepAnimation();
        // This is cleared only after both resets, so the cancellations above cannot restart the
        // loop.
        stopped = false;
        clockImage.setImageResource(R.drawable.idr_awaken_anim_doorbell);
        bgImage.setImageResource(R.drawable.idr_awaken_anim_bg);

        if (awakenAnimators == null) {
            awakenAnimators = new Animator[2];

            DisplayMetrics dm = getResources().getDisplayMetrics();
            // dx is 4 dp in pixels. At a density of 2.0 it is 8, so the clock scrolls 8, 0, -8, 0
            // three times within 800 ms.
            int dx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm);
            ValueAnimator animation = ValueAnimator.ofInt(dx, 0, -dx, 0, dx, 0, -dx, 0, dx, 0, -dx, 0);
            animation.setDuration(800);
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (int) valueAnimator.getAnimatedValue();
                    clockImage.scrollTo(value, 0);
                }
            });
            awakenAnimators[0] = animation;
            animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // When not stopped, the end of the shake starts the fade. The fade's own end
                    // listener starts the shake again, so one cycle takes about 1600 ms.
                    if (stopped) return;
                    awakenAnimators[1].start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // Puts the clock back in place when the shake is cut off partway.
                    clockImage.scrollTo(0, 0);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            // showImage jumps to full opacity when the fade starts and reaches 0 as the next shake
            // begins.
            ValueAnimator animator1 = ValueAnimator.ofFloat(1, 0);
            animator1.setDuration(800);
            animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float progress = (float) valueAnimator.getAnimatedValue();
                    showImage.setAlpha(progress);
                }
            });
            awakenAnimators[1] = animator1;
            animator1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (stopped) return;
                    awakenAnimators[0].start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    showImage.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        // The overlay is made visible but fully transparent, so it shows nothing during the first
        // shake.
        showImage.setAlpha(0f);
        showImage.setVisibility(VISIBLE);

        awakenAnimators[0].start();
    }

    /**
     * Cancelling leaves each image at its current alpha, and hiding them stops those leftovers
     * from showing.
     */
    public final void stopSleepAnimation() {
        if (sleepAnimators != null) {
            sleepAnimators[0].cancel();
            sleepAnimators[1].cancel();
            sleepAnimators[2].cancel();
        }
        szImage.setVisibility(INVISIBLE);
        mzImage.setVisibility(INVISIBLE);
        bzImage.setVisibility(INVISIBLE);
    }

    public final void startSleepAnimation() {
        stopSleepAnimation();
        resetAwakenAnimation();
        clockImage.setImageResource(R.drawable.idr_sleep_anim_doorbell);
        bgImage.setImageResource(R.drawable.idr_sleep_anim_bg);

        if (sleepAnimators == null) {
            sleepAnimators = new Animator[3];
            ObjectAnimator sanimator = ObjectAnimator.ofFloat(szImage, "alpha", 1, 0);
            sanimator.setDuration(2000);
            sanimator.setRepeatCount(-1);
            sanimator.setRepeatMode(ValueAnimator.REVERSE);
            sleepAnimators[0] = sanimator;
            ObjectAnimator manimator = ObjectAnimator.ofFloat(mzImage, "alpha", 0, 1);
            manimator.setDuration(2000);
            manimator.setRepeatCount(-1);
            manimator.setRepeatMode(ValueAnimator.REVERSE);
            sleepAnimators[1] = manimator;
            ObjectAnimator banimator = ObjectAnimator.ofFloat(bzImage, "alpha", -0.4F, 1);
            banimator.setDuration(2000);
            banimator.setRepeatCount(-1);
            banimator.setRepeatMode(ValueAnimator.REVERSE);
            sleepAnimators[2] = banimator;
        }
        szImage.setVisibility(VISIBLE);
        mzImage.setVisibility(VISIBLE);
        bzImage.setVisibility(VISIBLE);
        for (int i = 0, l = sleepAnimators.length; i < l; i++) {
            sleepAnimators[i].start();
        }
    }

    /**
     * Skips the call when the visibility is unchanged.
     */
    @Override
    public void setVisibility(int visibility) {
        if (getVisibility() == visibility) return;
        super.setVisibility(visibility);
    }

    /**
     * Returns early if the layout has no imgBg view. IDR_NO_WEAK only swaps the background and
     * leaves running animators as they are. IDR_WEAK_FAILURE shows the same sleep animation as
     * IDR_SLEEP. IDR_WEAK_SUCCESS hides the view again right after it was made visible.
     */
    public void setState(WeakState state) {
        if (bgImage == null)
            return;
        setVisibility(VISIBLE);
        switch (state) {
            case IDR_AWAKEN:
                showAwaken();
                break;
            case IDR_SLEEP:
                showSleep();
                break;
            case IDR_NO_WEAK:
                bgImage.setImageResource(R.drawable.idr_awaken_anim_bg);
                break;
            case IDR_WEAK_FAILURE:
                showSleep();
                break;
            case IDR_WEAK_SUCCESS:
                hide();
                break;
            case IDR_UN_WEAK_UP:
                startUnWakeUpAnimation();
                bgImage.setImageResource(R.drawable.idr_state_un_wake_up_bg);
                break;
            case IDR_OFF_LINE:
                // Stops both animator sets but keeps the view visible over the offline background.
                stopAll();
                bgImage.setImageResource(R.drawable.idr_state_offline_bg);
                break;
        }
    }

    public enum WeakState {
        IDR_AWAKEN(10000),
        IDR_WEAK_SUCCESS(10001),
        IDR_WEAK_FAILURE(10002),
        IDR_NO_WEAK(10003),
        IDR_SLEEP(10004),
        IDR_UN_WEAK_UP(1005),
        IDR_OFF_LINE(1006);

        WeakState(int code) {
        }
    }

}
