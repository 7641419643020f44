/*
 * Hosts an OpenGL ES surface whose drawing and dewarp state live in a native object addressed by
 * nativeHandle, which initView creates and onDetachedFromWindow releases. Touch events go to
 * native drag, pinch and release calls, and sensor readings drive the native view in landscape
 * while no zoom motion is running. Camera moves are ValueAnimators that push each frame's value
 * into native setPtz or setZoom. Multi-step sequences are chained through Handler messages spaced
 * 1000 ms apart, and `animating` keeps touches away from the native side until the last message
 * clears it. The inner renderer applies the dewarp setup on surface size changes and on new FEC
 * parameters, and ContextFactory and ConfigChooser pick the EGL context and pixel format.
 */
package com.veldalio.dewarp;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import app.media.FecParams;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class GL2JNIView extends GLSurfaceView implements SensorEventListener {
    /**
     * Static, so it is shared by every instance. animateZoomResetFor uses it as the magnitude at
     * which a fling settles: 0.1 by default, or 0 after setAlwaysScroll(false).
     */
    public static float scrollFactor = 0.1f;
    /**
     * Static and shared. Each animate method replaces it without cancelling the previous one, so
     * only the newest animator can be cancelled through it, by ACTION_DOWN, setAlwaysScroll or
     * updateDewarpConfig.
     */
    public static ValueAnimator currentAnimator;
    /**
     * Static gesture state: 0 when idle, TOUCH_DRAG after one finger goes down, TOUCH_ZOOM once a
     * second finger is more than 10 px from the first.
     */
    public static int touchMode = 0;
    public static String logTag = "GL2JNIView";
    /**
     * Built without a Looper, so messages run on the thread that constructed the view. Two chains
     * exist: START_ANIME_1 → 2 → 5 enters the tilted view, and START_ANIME_4 → 3 → 5 returns from
     * it. Each step starts a 1000 ms animation and posts the next step after the same delay.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_ANIME_1_FIRST:
                    // One-off start for GENERAL_180VR: a 2 s animation from 0.7 to 2. It posts no
                    // START_ANIME_5 because it never sets animating, and the zoom fields are set
                    // to 2 at once to match the animation's end value.
                    animateTiltTo(0.7F, 2, 2000);
                    zoomAtTouchDown = 2;
                    zoomLevel = 2;
                    break;
                case START_ANIME_1:
                    animateYawFor(-90f, -45f, 1000);
                    handler.sendEmptyMessageDelayed(START_ANIME_2, 1000);
                    break;
                case START_ANIME_2:
                    animateTiltTo(1f, 2F, 1000);
                    handler.sendEmptyMessageDelayed(START_ANIME_5, 1000);
                    break;
                case START_ANIME_3:
                    animateYawFor(-45f, -90f, 1000);
                    handler.sendEmptyMessageDelayed(START_ANIME_5, 1000);
                    break;
                case START_ANIME_4:
                    animateTiltTo(2F, 1F, 1000);
                    handler.sendEmptyMessageDelayed(START_ANIME_3, 1000);
                    break;
                case START_ANIME_5:
                    // Final step of both chains; from here touches reach the native code again.
                    animating = false;
                    break;
                case HANDLE_GESTURE: {
                    // Single-element arrays serve as out-parameters for the native getter.
                    float[] pan = new float[1];
                    float[] tilt = new float[1];
                    float[] zm = new float[1];
                    GL2JNILib.getPtz(nativeHandle, pan, tilt, zm);
                    float[] boundary = new float[2];
                    // boundary[0] is the lowest allowed tilt and boundary[1] the highest.
                    GL2JNILib.getTiltBoundary(nativeHandle, boundary);
                    // Bounce the tilt back inside its allowed range
                    float limit = tilt[0];
                    if (limit < boundary[0]) {
                        limit = boundary[0];
                    } else if (limit > boundary[1]) {
                        limit = boundary[1];
                    }
                    // Example: tilt 1.3 with boundary [-1, 1] gives limit 1, so the view bounces
                    // from 1.3 back to 1. A tilt already inside the range starts nothing.
                    if (tilt[0] != limit) animateBounce(tilt[0], limit, 1000);
                }
                break;
            }
        }
    };

    public Context context;
    public boolean surfaceReady = false;
    public DewarpRenderer renderer;
    public float touchStartY = 0;
    public boolean animating = false;
    public AnimatorSet animatorSet;
    /**
     * -1 before createHandle returns and again after release.
     */
    public int nativeHandle = -1;
    /**
     * Pointer spacing measured when the second finger lands; it is the divisor for the pinch
     * scale.
     */
    public float pinchStartDistance = 1.0F;
    /**
     * zoomLevel captured at ACTION_DOWN; each pinch scale is computed relative to it.
     */
    public float zoomAtTouchDown;
    public float tilt;
    /**
     * Last scale sent to native handleTouchPinch. The tilt sequences force it to 2 or 1, and
     * configureDewarp resets it to 1.
     */
    public float zoomLevel;
    /**
     * True until startTiltSequence runs; it decides whether a vertical drag or a spreading pinch
     * enters the tilted view or a closing pinch leaves it.
     */
    public boolean atNormalTilt = true;
    private static final int START_ANIME_1_FIRST = 0x100;
    private static final int START_ANIME_1 = 0x101;
    private static final int START_ANIME_2 = 0x102;
    private static final int START_ANIME_3 = 0x103;
    private static final int START_ANIME_4 = 0x104;
    private static final int START_ANIME_5 = 0x105;
    /**
     * Posted after a finger lifts in a 360 mode, to pull tilt back inside the native boundary.
     */
    private static final int HANDLE_GESTURE = 0x106;
    private static final int TOUCH_DRAG = 1;
    private static final int TOUCH_ZOOM = 2;

    /**
     * configureDewarp maps these to native settings. NORMAL, FISHEYE_180VR and FISHEYE_360VR all
     * take its final else branch.
     */
    public enum DewarpType {
        NORMAL, GENERAL_180VR, GENERAL_360VR, FISHEYE_180VR, FISHEYE_360VR, NO_DEWARP
    }

    public GL2JNIView(Context context) {
        super(context);
        this.context = context;
        // Opaque setup: 5-6-5 colour with no alpha, depth or stencil required.
        initView(false, 0, 0);
    }

    @Override
    public void onDetachedFromWindow() {
        if (handler != null) {
            // Drops queued sequence steps so none runs after detach. Code that posts later must
            // check handler for null, as applyDewarpMode does.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDetachedFromWindow();
        // Passes the same hashCode that onDrawFrame and destroy give the native side.
        GL2JNILib.release(nativeHandle, hashCode());
        nativeHandle = -1;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Sensor input is ignored in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        float yaw = event.values[0] * 5.0F;
        float pitch = event.values[1] * 5.0F;
        float roll = event.values[2] * 5.0F;
        // Values are scaled by 5 and need a magnitude above 1, so a raw reading must exceed 0.2.
        // Example: values[0] = 0.3 gives yaw 1.5, which passes and is sent negated.
        if (Math.abs(yaw) > 1 || Math.abs(pitch) > 1) {
            float[] zoom = new float[2];
            GL2JNILib.getZoom(nativeHandle, zoom);
            // Applies only while both native zoom components are 0, so sensor input never competes
            // with a fling or zoom reset.
            if (zoom[0] == 0 && zoom[1] == 0) {
                GL2JNILib.handleGyroscope(nativeHandle, -yaw, pitch, roll);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // During a sequence events reach only the base class. Every path returns the base class
        // result.
        if (animating) return super.onTouchEvent(e);
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels any running fling, tilt or bounce animation so the finger
                // takes over.
                if (currentAnimator != null) currentAnimator.cancel();
                if (animatorSet != null) animatorSet.cancel();
                renderer.handleTouchStart(e.getX(), e.getY());
                zoomAtTouchDown = zoomLevel;
                touchMode = TOUCH_DRAG;
                touchStartY = e.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchStartDistance = getPointerDistance(e);
                // getPointerDistance returns 0 when it cannot read a second pointer, so that case
                // stays in drag mode.
                if (pinchStartDistance > 10F) touchMode = TOUCH_ZOOM;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_DRAG) {
                    // A vertical travel over 30 px at normal tilt starts the tilt sequence instead
                    // of a drag. Because that sets animating, later moves of the same gesture are
                    // ignored.
                    if (atNormalTilt && Math.abs(touchStartY - e.getY()) > 30)
                        startTiltSequence();
                    else renderer.handleTouchDrag(e.getX(), e.getY());
                } else if (touchMode == TOUCH_ZOOM) {
                    float distance = getPointerDistance(e);
                    if (distance > 10F) {
                        // Example: zoomAtTouchDown 1, start spacing 200 px, now 300 px gives 1.5.
                        // Rounding keeps hundredths, so 1.2345 becomes 1.23.
                        float newScale = zoomAtTouchDown * (distance / pinchStartDistance);
                        newScale = Math.round(newScale * 100) / 100F;
                        // Below 2, spreading at normal tilt enters the tilted view, and closing
                        // while tilted returns from it, but only in the two 360 modes.
                        if (newScale < 2 && newScale > zoomAtTouchDown && atNormalTilt)
                            startTiltSequence();
                        else if (newScale < 2 && newScale < zoomAtTouchDown && !atNormalTilt &&
                                (renderer.getDewarpType() == DewarpType.FISHEYE_360VR
                                        || renderer.getDewarpType() == DewarpType.GENERAL_360VR))
                            returnToNormalTilt();
                        else {
                            // Pinch scale is kept within [0.5, 3.5].
                            if (newScale <= 0.5F) newScale = 0.5F;
                            if (newScale >= 3.5F) newScale = 3.5F;
                            float diff = newScale - zoomLevel;
                            // Step the pinch towards the new scale in 0.01 increments
                            for (int i = 1; i <= Math.round(100 * Math.abs(diff)); i++) {
                                // The factor |diff|/diff is the sign of diff. Example: zoomLevel
                                // 1.00 to 1.05 sends 1.01 through 1.05 in five calls. With |diff|
                                // under 0.005 the loop never runs and newScale keeps its clamped
                                // target.
                                newScale = zoomLevel + 0.01F * i * (Math.abs(diff) / diff);
                                GL2JNILib.handleTouchPinch(nativeHandle, newScale);
                            }
                            // Holds the last stepped value, or the clamped target when no step
                            // ran.
                            zoomLevel = newScale;
                        }
                    }
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Must run before touchMode is cleared, because handleTouchRelease reads touchMode
                // to skip the fling after a pinch.
                renderer.handleTouchRelease(e.getX(), e.getY());
                touchMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either of two fingers ends the pinch; the remaining finger's moves do
                // nothing until the next ACTION_DOWN.
                touchMode = 0;
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * Passing false makes later flings settle at 0, and it stops a running animator while zeroing
     * native zoom at once.
     */
    public void setAlwaysScroll(boolean scroll) {
        if (scroll) scrollFactor = 0.1f;
        else {
            scrollFactor = 0;
            if (currentAnimator != null) {
                currentAnimator.cancel();
                GL2JNILib.setZoom(nativeHandle, 0, 0, 0);
            }
        }
    }

    /**
     * The native handle is created first because every renderer callback uses it. GLSurfaceView
     * needs the context factory and config chooser set before setRenderer. Translucent surfaces
     * ask for 8-8-8-8 colour.
     */
    public final void initView(boolean translucent, int depth, int stencil) {
        nativeHandle = GL2JNILib.createHandle();
        if (translucent) this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setEGLContextFactory(new ContextFactory());
        setEGLConfigChooser(translucent ?
                new ConfigChooser(8, 8, 8, 8, depth, stencil) :
                new ConfigChooser(5, 6, 5, 0, depth, stencil));
        renderer = new DewarpRenderer(context);
        setRenderer(renderer);
        // Lets the first onSurfaceChanged apply the dewarp mode once.
        surfaceReady = false;
    }

    public final void startTiltSequence() {
        // Flags are set before the message is posted, so touches are blocked at once. zoomLevel 2
        // matches the value the chain tilts to.
        atNormalTilt = false;
        animating = true;
        handler.sendEmptyMessage(START_ANIME_1);
        zoomLevel = 2;
    }

    public final void returnToNormalTilt() {
        // Runs the return chain, tilting 2 → 1 and then turning -45 → -90, and zoomLevel 1 matches
        // where it ends.
        atNormalTilt = true;
        animating = true;
        handler.sendEmptyMessage(START_ANIME_4);
        zoomLevel = 1;
    }

    /**
     * Linear animation of the last setPtz argument, the slot other calls fill with zoomLevel or 1,
     * with the fourth fixed at -45. Each frame also stores the value in tilt and logs it.
     */
    public final void animateTiltTo(float from, float to, long duration) {
        currentAnimator = ValueAnimator.ofFloat(from, to);
        currentAnimator.setDuration(duration);
        currentAnimator.setInterpolator(new LinearInterpolator());
        currentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                float value = (Float) anim.getAnimatedValue();
                Log.e(logTag, "---------------->value:" + value);
                tilt = value;
                GL2JNILib.setPtz(nativeHandle, true, 0xFFFF, -45.0F, value);
            }
        });
        currentAnimator.start();
    }

    /**
     * Linear animation of the fourth setPtz argument, with the last held at 1.
     */
    public final void animateYawFor(float from, float to, long duration) {
        currentAnimator = ValueAnimator.ofFloat(from, to);
        currentAnimator.setDuration(duration);
        currentAnimator.setInterpolator(new LinearInterpolator());
        currentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                GL2JNILib.setPtz(nativeHandle, true, 0xFFFF, value, 1);
            }
        });
        currentAnimator.start();
    }

    /**
     * Three phases in order: an accelerating move from `from` to `to` over duration, a 100 ms
     * overshoot back toward `from` by a tenth of the distance, and a 100 ms return to `to`.
     * Example: 1.3 → 1 runs 1.3→1, then 1→1.03, then 1.03→1.
     */
    public final void animateBounce(float from, float to, long duration) {
        animatorSet = new AnimatorSet();
        ValueAnimator animator1 = ValueAnimator.ofFloat(from, to);
        animator1.setDuration(duration);
        animator1.setInterpolator(new AccelerateInterpolator());
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Reads zoomLevel on every frame, so a zoom change during the bounce shows up at
                // once.
                GL2JNILib.setPtz(nativeHandle, true, 0xFFFF, value, zoomLevel);
            }
        });
        float[] values = new float[2];
        values[0] = to;
        values[1] = to - (to - from) / 10;
        ValueAnimator animator2 = ValueAnimator.ofFloat(values);
        animator2.setDuration(100);
        animator2.setInterpolator(new DecelerateInterpolator());
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                GL2JNILib.setPtz(nativeHandle, true, 0xFFFF, value, zoomLevel);
            }
        });
        ValueAnimator animator3 = ValueAnimator.ofFloat(values[1], to);
        animator3.setDuration(100);
        animator3.setInterpolator(new AccelerateInterpolator());
        animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                GL2JNILib.setPtz(nativeHandle, true, 0xFFFF, value, zoomLevel);
            }
        });
        // Kept in animatorSet rather than currentAnimator, so ACTION_DOWN cancels it separately.
        animatorSet.play(animator1);
        animatorSet.play(animator2).after(animator1);
        animatorSet.play(animator3).after(animator2);
        animatorSet.start();
    }

    public float getPointerDistance(MotionEvent e) {
        try {
            // Euclidean spacing of pointers 0 and 1. With only one pointer the index lookup
            // throws, and the method returns 0.
            float xSpacing = e.getX(0) - e.getX(1);
            float ySpacing = e.getY(0) - e.getY(1);
            return (float) Math.sqrt(xSpacing * xSpacing + ySpacing * ySpacing);
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static void logEglErrors(String label, EGL10 egl) {
        int error;
        // eglGetError returns and clears one error per call, so the loop drains every queued error
        // and logs each as hex.
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(logTag, String.format("%s: EGL error: 0x%x", label, error));
        }
    }

    /**
     * Only logs and never throws, so a failed context creation still returns the context it got.
     */
    public static void checkEglErrors(String label, EGL10 egl) {
        logEglErrors(label, egl);
    }

    public final void animateZoomResetFor(float from, float to) {
        // The passed `to` is discarded and replaced by the sign of `from` times scrollFactor.
        // Callers pass |from| ≥ 0.1, so the division never sees 0. Example: from -2.5 settles at
        // -0.1 over 1500 ms, or at 0 when scrolling is off.
        float direction = from / Math.abs(from);
        to = direction * scrollFactor;
        currentAnimator = ValueAnimator.ofFloat(from, to);
        currentAnimator.setDuration(1500);
        currentAnimator.setInterpolator(new DecelerateInterpolator());
        currentAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        // Only the first zoom component is animated; the other two are held at 0.
                        GL2JNILib.setZoom(nativeHandle, value, 0, 0);
                    }
                }
        );
        currentAnimator.start();
    }

    public static class ContextFactory implements GLSurfaceView.EGLContextFactory {
        /**
         * Key of the context attribute pair; with value 2 it requests an OpenGL ES 2.0 context.
         */
        public static int contextClientVersion = 0x3098;

        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            Log.w(logTag, "creating OpenGL ES 2.0 context");
            // Clears stale errors so the log after creation shows only errors from
            // eglCreateContext.
            checkEglErrors("Before eglCreateContext", egl);
            int[] contextAttributes = new int[]{contextClientVersion, 2, EGL10.EGL_NONE};
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttributes);
            checkEglErrors("After eglCreateContext", egl);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    public static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
        public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
            redSize = r;
            greenSize = g;
            blueSize = b;
            alphaSize = a;
            depthSize = depth;
            stencilSize = stencil;
        }

        // Minimal RGB sizes with an OpenGL ES 2.0 renderable type (bit 4)
        public static int[] configSpec = {
                EGL10.EGL_RED_SIZE, 4,
                EGL10.EGL_GREEN_SIZE, 4,
                EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_RENDERABLE_TYPE, 4,
                EGL10.EGL_NONE
        };

        /**
         * Returns the first config in EGL's order with at least the requested depth and stencil
         * and exactly the requested RGBA sizes. Example: the opaque chooser wants 5/6/5/0, so an
         * 8/8/8/8 config is skipped. It returns null when none fits.
         */
        public EGLConfig chooseMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            for (EGLConfig config : configs) {
                int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                if ((d >= depthSize) && (s >= stencilSize)) {
                    int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                    int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                    int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                    int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                    if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize)) {
                        return config;
                    }
                }
            }
            return null;
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] numConfig = new int[1];
            egl.eglChooseConfig(display, configSpec, null, 0, numConfig);
            int configCount = numConfig[0];
            if (configCount <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }
            EGLConfig[] configs = new EGLConfig[configCount];
            egl.eglChooseConfig(display, configSpec, configs, configCount, numConfig);
            return chooseMatchingConfig(egl, display, configs);
        }

        public int redSize;
        public int greenSize;
        public int blueSize;
        public int alphaSize;
        public int depthSize;
        public int stencilSize;
        /**
         * Scratch buffer reused by each attribute query, so its value is read right after the
         * call.
         */
        public int[] attribValue = new int[1];

        /**
         * A failed query yields the default of 0, so the colour check fails unless the requested
         * size is 0.
         */
        public final int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
            return egl.eglGetConfigAttrib(display, config, attribute, attribValue) ? attribValue[0] : defaultValue;
        }
    }

    /**
     * Inner class, so it reads and resets the view's zoom, tilt and touch fields. Both methods
     * that change config synchronize on the renderer so they never interleave.
     */
    public class DewarpRenderer implements GLSurfaceView.Renderer {
        public DewarpType dewarpType = DewarpType.NORMAL;
        public FecParams fecParams = null;

        /**
         * -1 until the first onSurfaceChanged, and updateDewarpConfig defers native setup until
         * then.
         */
        public int viewWidth = -1;
        public int viewHeight = -1;

        public DewarpRenderer(Context context) {
        }

        public synchronized void updateDewarpConfig(final DewarpType type, final FecParams params) {
            // A repeated type with null params keeps the old params and does nothing.
            if (this.dewarpType == type && (params == null || params.equals(this.fecParams)))
                return;

            this.dewarpType = type;
            this.fecParams = params;

            if (this.viewWidth > 0 && this.viewHeight > 0) {
                if (currentAnimator != null) {
                    currentAnimator.cancel();
                }
                // Reconfiguring resets zoom and tilt state, so a running animator is cancelled
                // first so it cannot keep pushing old values.
                configureDewarp(this.viewWidth, this.viewHeight);
                applyDewarpMode();
            }
        }

        /**
         * NO_DEWARP pins the pinch scale at 1, and GENERAL_180VR starts its opening tilt 100 ms
         * later; other types need no extra step.
         */
        public final void applyDewarpMode() {
            if (this.dewarpType == DewarpType.NO_DEWARP) {
                GL2JNILib.handleTouchPinch(nativeHandle, 1);
            } else if (this.dewarpType == DewarpType.GENERAL_180VR) {
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(START_ANIME_1_FIRST, 100);
                }
            }
        }

        @Override
        public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        }

        @Override
        public synchronized void onSurfaceChanged(GL10 gl10, int width, int height) {
            // Native init and reconfiguration run on every size change, which resets gesture zoom
            // to 1, but the mode is applied only on the first.
            GL2JNILib.init(nativeHandle, width, height);
            configureDewarp(width, height);
            this.viewWidth = width;
            this.viewHeight = height;
            if (!surfaceReady) {
                surfaceReady = true;
                applyDewarpMode();
            }
        }

        @Override
        public void onDrawFrame(GL10 gl10) {
            // Per-frame native update keyed by the view's hashCode.
            GL2JNILib.dataUpdate(nativeHandle, GL2JNIView.this.hashCode());
        }

        public void handleTouchDrag(float x, float y) {
            GL2JNILib.handleTouchMove(nativeHandle, x, y);
        }

        public final void configureDewarp(int width, int height) {
            // Resets the gesture baseline so the next pinch starts from scale 1 at normal tilt.
            zoomAtTouchDown = 1F;
            zoomLevel = 1F;
            atNormalTilt = true;

            if (fecParams == null) {
                GL2JNILib.setDewarpFecCenter(
                        nativeHandle,
                        0,
                        0,
                        0,
                        0,
                        0,
                        (dewarpType == DewarpType.GENERAL_180VR));
            } else {
                GL2JNILib.setDewarpFecCenter(
                        nativeHandle,
                        fecParams.centerX,
                        fecParams.centerY,
                        fecParams.radius,
                        fecParams.width,
                        fecParams.height,
                        (dewarpType == DewarpType.GENERAL_180VR));
            }

            if (dewarpType == DewarpType.GENERAL_180VR) {
                GL2JNILib.setDewarpType(nativeHandle, 0);
                GL2JNILib.setMountType(nativeHandle, 0);
            } else if (dewarpType == DewarpType.GENERAL_360VR) {
                GL2JNILib.setDewarpType(nativeHandle, 0);
                GL2JNILib.setMountType(nativeHandle, 1);
            } else if (dewarpType == DewarpType.NO_DEWARP) {
                GL2JNILib.setDewarpType(nativeHandle, 4);
                GL2JNILib.setMountType(nativeHandle, 1);
            } else {
                // For NORMAL and the fisheye types this overrides the centre just set, with zeros
                // and the flag true, so FecParams have no effect there.
                GL2JNILib.setDewarpFecCenter(nativeHandle, 0, 0, 0, 0, 0, true);
                GL2JNILib.setDewarpType(nativeHandle, 6);
                GL2JNILib.setMountType(nativeHandle, 1);
            }
            // Stops any native zoom motion left over from the previous mode.
            GL2JNILib.setZoom(nativeHandle, 0, 0, 0);
        }

        public void handleTouchStart(float x, float y) {
            GL2JNILib.handleTouchDown(nativeHandle, x, y);
        }

        public void handleTouchRelease(float x, float y) {
            GL2JNILib.handleTouchUp(nativeHandle, x, y);
            // A pinch release starts no fling. Components are clamped to ±3, so -4.2 becomes -3.
            if (touchMode != TOUCH_ZOOM) {
                float[] zoom = new float[2];
                GL2JNILib.getZoom(nativeHandle, zoom);
                if (Math.abs(zoom[0]) > 3.0F) zoom[0] = (3 * zoom[0]) / Math.abs(zoom[0]);
                if (Math.abs(zoom[1]) > 3.0F) zoom[1] = (3 * zoom[1]) / Math.abs(zoom[1]);
                // Under 0.1 on the first component, zoom stops at once. Otherwise it decays toward
                // ±scrollFactor, so 2.0 eases down to 0.1.
                if (Math.abs(zoom[0]) < 0.1F) {
                    zoom[0] = zoom[1] = 0;
                    GL2JNILib.setZoom(nativeHandle, zoom[0], zoom[1], 0);
                } else {
                    animateZoomResetFor(zoom[0], zoom[1]);
                }

                if (getDewarpRenderer().getDewarpType() == DewarpType.FISHEYE_360VR
                        || getDewarpRenderer().getDewarpType() == DewarpType.GENERAL_360VR) {
                    // In the 360 modes the UI handler then checks tilt against the native boundary
                    // and bounces it back if needed.
                    getUiHandler().sendEmptyMessage(HANDLE_GESTURE);
                }
            }
        }

        public DewarpType getDewarpType() {
            return dewarpType;
        }
    }

    public void setFecParams(DewarpType type, FecParams params) {
        if (renderer != null) {
            // Ignored until initView has created the renderer.
            renderer.updateDewarpConfig(type, params);
        }
    }

    public void setSurfaceLayout(SurfaceView surfaceView, int width, int height) {
        // Sets a fixed size on the given SurfaceView with zero left and top margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.leftMargin = 0;
        params.topMargin = 0;
        surfaceView.setLayoutParams(params);
    }

    public void destroy() {
        // Frees the native side with the same hashCode used for drawing. nativeHandle is left as
        // it is.
        GL2JNILib.cleanUp(nativeHandle, hashCode());
    }

    private Handler getUiHandler() {
        return handler;
    }

    private DewarpRenderer getDewarpRenderer() {
        return renderer;
    }
}
