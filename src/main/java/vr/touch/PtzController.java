/*
 * Holds VR view angles (yaw, pan, tilt, roll, zoom), keeps them inside per-mode ranges and pushes
 * them to the native view through applyPtz. requestRender clamps before drawing, so every render
 * and reset sees in-range values. onTouchEvent filters stray down events, snapshots gesture start
 * state in gestureState when the finger count changes, and hands each event to gestureHelper. In
 * mode 0 it schedules an auto-adjust message after release. onTouchEvent uses gestureState and
 * gestureHelper without null checks, so both must be assigned before touches arrive.
 */
package vr.touch;

import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.xmgl.vrsoft.VRSoftJNI;
import androidx.core.view.GestureDetectorCompat;

public class PtzController extends VrController {

    /**
     * Every touch removes a queued copy of this message, and it is re-posted 120 ms after a lift
     * in mode 0.
     */
    public static final int MSG_AUTO_ADJUST = 257;

    /**
     * Starts as UP, so the very first down event is accepted.
     */
    public int lastAction = MotionEvent.ACTION_UP;

    /**
     * Snapshot of the angles and touch point at the start of a gesture, so that moves can be
     * measured from a fixed origin.
     */
    public class TouchState extends GestureDetector.SimpleOnGestureListener {

        public double touchStartX;
        public double touchStartY;
        public double savedYaw;
        public double savedPan;
        public double savedTilt;
        public double dragScale;
    }

    public Handler handler;

    public int mode;
    public int subMode;

    public double yaw, pan, tilt, roll, zoom;

    public int touchFingerCount;
    public TouchState gestureState;
    public GestureDetectorCompat gestureHelper;
    public boolean gestureActive;
    /**
     * Runs once, on the next touch that gets past the filters, and is then cleared.
     */
    public VrAction pendingAction;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSubMode(final int subMode) {
        this.subMode = subMode;
    }

    @Override
    public void applyPtz() {
        VRSoftJNI.setPTZ(handle, yaw, pan, tilt, roll, zoom);
    }

    /**
     * For example, clamp(95, 5, 90) gives 90 and clamp(-3, 0, 85) gives 0.
     */
    public final double clamp(double value, double min, double max) {
        return value < min ? min : value > max ? max : value;
    }

    public final void clampAngles() {
        // Modes 2 and 3 also bound yaw and ignore subMode. Every other mode, including 1, uses the
        // subMode windows below.
        if (mode == 2 || mode == 3) {
            yaw = clamp(yaw, 0, 180);
            pan = clamp(pan, 0, 180);
            tilt = clamp(tilt, 5, 90);
            return;
        }

        // SubModes 1 to 4 fix tilt at 90 and allow only a narrow pan window. Unknown subModes
        // behave like 0.
        if (subMode == 0) {
            pan = clamp(pan, 0, 85);
            tilt = clamp(tilt, 5, 90);
        } else if (subMode == 1) {
            pan = clamp(pan, 60, 100);
            tilt = 90;
        } else if (subMode == 2) {
            pan = clamp(pan, -100, -60);
            tilt = 90;
        } else if (subMode == 3) {
            pan = clamp(pan, -45, 45);
            tilt = 90;
        } else if (subMode == 4) {
            pan = clamp(pan, -10, 10);
            tilt = 90;
        } else {
            pan = clamp(pan, 0, 85);
            tilt = clamp(tilt, 5, 90);
        }
    }

    @Override
    public void requestRender() {
        clampAngles();
        super.requestRender();
    }

    @Override
    public void resetView() {
        // Defaults pass through clampAngles via requestRender. Mode 0 with subMode 1 keeps pan 75
        // (inside 60..100). Mode 1 with subMode 0 sets pan 90, which ends up as 85. Mode 3 sets
        // pan -90, which is raised to 0.
        yaw = 90;
        tilt = 90;
        if (mode == 0) {
            if (subMode == 1) {
                pan = 75;
            } else if (subMode == 2) {
                pan = -75;
            } else {
                pan = 0;
            }
        } else if (mode == 1) {
            pan = 90;
        } else if (mode == 2) {
            pan = 90;
        } else if (mode == 3) {
            pan = -90;
        }
        requestRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning here leaves lastAction unchanged and skips all gesture handling for this
        // event.
        if (event.getAction() == MotionEvent.ACTION_DOWN && lastAction != MotionEvent.ACTION_UP
                && lastAction != MotionEvent.ACTION_CANCEL) {
            // Ignore a down event unless the previous action was an up or a cancel
            return true;
        }

        lastAction = event.getAction();

        int touchEventFingerCount = event.getPointerCount();

        // Any touch cancels a queued auto-adjust, so it only fires after the finger stays lifted
        // for 120 ms.
        if (handler != null)
            handler.removeMessages(MSG_AUTO_ADJUST);

        // lastAction has already been updated, but the event is not passed to the gesture
        // detector.
        if (gestureActive)
            return true;
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }

        Log.d("XMVREvent", " onTouch : action = " + event.getAction());

        Log.d("XMVREvent", " onTouch : touchEventFingerCount = " + touchFingerCount + " pointerCount = " + touchEventFingerCount);
        // Going from one finger to two starts a pinch: dragScale -1 marks that no scale has been
        // measured yet, and the current tilt is saved.
        if (touchFingerCount == 1 && touchEventFingerCount == 2) {
            gestureState.dragScale = -1;
            gestureState.savedTilt = tilt;
        }

        // Going from two fingers back to one re-anchors the drag at the remaining finger and the
        // current angles, so the view does not jump.
        if (touchFingerCount == 2 && touchEventFingerCount == 1) {
            gestureState.touchStartX = event.getX();
            gestureState.touchStartY = event.getY();
            gestureState.savedYaw = yaw;
            gestureState.savedPan = pan;
        }

        // Stored only after both comparisons, because they need the previous event's count.
        touchFingerCount = touchEventFingerCount;

        gestureHelper.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mode == 0 && handler != null)
                handler.sendEmptyMessageDelayed(MSG_AUTO_ADJUST, 120);
        }
        return true;
    }

    @Override
    public boolean isAnimating() {
        return false;
    }

    /**
     * No context or view and handle 0; with glView null, the base requestRender draws nothing.
     */
    protected PtzController() {
        super(null, null, 0);
    }
}
