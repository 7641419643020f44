/*
 * Routes touch input for a VR GL view to native calls and cycles the view's shape on double tap.
 * onTouchEvent cancels a queued auto-adjust, feeds the event to the main detector (whose
 * TouchListener forwards down, fling, scroll and pinch to VRSoftJNI) and to an optional secondary
 * detector. On the final lift it sends touch-up and posts auto-adjust and touch re-enable
 * messages. The handler runs those messages, plus MSG_CHANGE_TYPE, which picks the next shape from
 * ShapeLists or from a fixed sequence depending on view type, shapeMode, shapeIndex and
 * secondaryMode.
 */
package vr.touch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.xmgl.vrsoft.VRSoftGLView;
import com.xmgl.vrsoft.VRSoftJNI;
import androidx.core.view.GestureDetectorCompat;

import java.util.List;

public class ShapeTouchController extends VrController {

    /**
     * Each callback passes raw screen values along with the controller's native handle.
     */
    public class TouchListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {

            VRSoftJNI.onTouchDown(handle, e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            VRSoftJNI.onTouchFling(handle, velocityX, velocityY);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Without a current event nothing is forwarded and the scroll is reported as not
            // handled.
            if (e2 != null) {

                int count = e2.getPointerCount();
                // Two pointers send a pinch with both coordinates, one pointer sends a move, and
                // three or more send nothing but still return true.
                switch (count) {

                    case 2:

                        MotionEvent.PointerCoords point0 = new MotionEvent.PointerCoords();
                        MotionEvent.PointerCoords point1 = new MotionEvent.PointerCoords();

                        e2.getPointerCoords(0, point0);
                        e2.getPointerCoords(1, point1);

                        VRSoftJNI.onTouchPinch(handle, point0.x, point0.y, point1.x, point1.y);
                        break;

                    case 1:

                        VRSoftJNI.onTouchMove(handle, e2.getX(), e2.getY());
                        break;
                }
                return true;
            }

            return false;
        }

        /**
         * This callback fires for the down, move and up of the second tap. Removing the message
         * and posting it again collapses them into one shape change, 120 ms after the last one.
         * The return value comes from doubleTapListener, or false if none is set.
         */
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {

            if (doubleTapEnabled && handler != null) {
                handler.removeMessages(MSG_CHANGE_TYPE);
                handler.sendEmptyMessageDelayed(MSG_CHANGE_TYPE, 120);
            }

            return doubleTapListener != null && doubleTapListener.onDoubleTapEvent(e);
        }
    }

    /**
     * The same code as PtzController's auto-adjust message.
     */
    public static final int MSG_AUTO_ADJUST = 257;
    public static final int MSG_ENABLE_TOUCH = 258;
    public static final int MSG_CHANGE_TYPE = 259;

    public TouchListener tracker = null;

    public boolean useLockedShapes;
    public GestureDetectorCompat gestureHelper = null;

    /**
     * Current shape as set by the caller. The handler reads it to find the next shape but never
     * writes it back.
     */
    public int shapeIndex = 0;
    /**
     * 0 cycles primaryShapes, 1 cycles the locked or secondary list, and any other value leaves a
     * type-0 view unchanged.
     */
    public int shapeMode = 0;
    /**
     * For type-1 views this limits cycling to a toggle between shapes 0 and 5.
     */
    public boolean secondaryMode;

    public boolean doubleTapEnabled = true;

    /**
     * Created only through setSecondaryGestureListener; it sees every event after the main
     * detector.
     */
    public GestureDetectorCompat secondaryGestureHelper = null;

    public GestureDetector.OnDoubleTapListener doubleTapListener;

    public ShapeTouchController(Context context, VRSoftGLView glView, int handle) {
        super(context, glView, handle);
        tracker = new TouchListener();
        gestureHelper = new GestureDetectorCompat(context, tracker);
    }

    public void setShapeMode(int shapeMode) {
        this.shapeMode = shapeMode;
    }

    public void setShapeIndex(int shapeIndex) {
        this.shapeIndex = shapeIndex;
    }

    public void setSecondaryMode(boolean secondaryMode) {
        this.secondaryMode = secondaryMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (handler != null)
            handler.removeMessages(MSG_AUTO_ADJUST);

        if (gestureHelper != null)
            gestureHelper.onTouchEvent(event);

        if (secondaryGestureHelper != null)
            secondaryGestureHelper.onTouchEvent(event);

        // getAction equals ACTION_UP only when the last pointer lifts, so lifting one finger of a
        // pinch does not trigger this. Touch is re-enabled 150 ms after the lift, 30 ms after the
        // auto-adjust.
        if (event.getAction() == MotionEvent.ACTION_UP) {

            VRSoftJNI.onTouchUp(handle, event.getX(), event.getY());
            handler.sendEmptyMessageDelayed(MSG_AUTO_ADJUST, 120);
            handler.sendEmptyMessageDelayed(MSG_ENABLE_TOUCH, 150);
        }
        return true;
    }

    @Override
    public void resetView() {

    }


    public void setDoubleTapEnabled(boolean enabled) {
        doubleTapEnabled = enabled;
    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that builds the controller.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_AUTO_ADJUST:
                    VRSoftJNI.autoAdjust(handle);
                    requestRender();
                    break;
                case MSG_ENABLE_TOUCH:
                    if (glView != null)
                        glView.setTouchable(true);
                    break;
                case MSG_CHANGE_TYPE: {

                    if (glView != null) {

                        int type = glView.getType();
                        // Picks the entry after shapeIndex and wraps at the end. With the full
                        // primary list [0,8,9,2,3,7,6], index 9 leads to 2, and 6 wraps to 0. An
                        // index that is not in the list gives -1, so the first entry is chosen.
                        if (0 == type) {

                            if (shapeMode == 0) {

                                // This break leaves the switch, so an empty list leaves the shape
                                // unchanged.
                                if (ShapeLists.primaryShapes.isEmpty())
                                    break;

                                int index = indexOfShape(shapeIndex, ShapeLists.primaryShapes);
                                if (index == ShapeLists.primaryShapes.size() - 1) {
                                    glView.setShape(ShapeLists.primaryShapes.get(0));
                                } else {
                                    glView.setShape(ShapeLists.primaryShapes.get(index + 1));
                                }

                            } else if (shapeMode == 1) {

                                // With the reduced ShapeLists, lockedShapes is empty, so this
                                // branch does nothing.
                                if (useLockedShapes) {

                                    if (ShapeLists.lockedShapes.isEmpty())
                                        break;

                                    int index = indexOfShape(shapeIndex, ShapeLists.lockedShapes);
                                    if (index == ShapeLists.lockedShapes.size() - 1) {
                                        glView.setShape(ShapeLists.lockedShapes.get(0));
                                    } else {
                                        glView.setShape(ShapeLists.lockedShapes.get(index + 1));
                                    }
                                } else {

                                    if (ShapeLists.secondaryShapes.isEmpty())
                                        break;

                                    int index = indexOfShape(shapeIndex, ShapeLists.secondaryShapes);
                                    if (index == ShapeLists.secondaryShapes.size() - 1) {
                                        glView.setShape(ShapeLists.secondaryShapes.get(0));
                                    } else {
                                        glView.setShape(ShapeLists.secondaryShapes.get(index + 1));
                                    }
                                }
                            }

                        } else if (1 == type) {

                            // Fixed sequences: in secondary mode 0 and 5 alternate; otherwise the
                            // order is 0, 5, 3, 7, 10, then back to 0. Any other index leaves the
                            // shape unchanged.
                            if (secondaryMode) {
                                if (shapeIndex == 0) {
                                    glView.setShape(5);
                                } else if (shapeIndex == 5) {
                                    glView.setShape(0);
                                }
                            } else {
                                if (shapeIndex == 0) {
                                    glView.setShape(5);
                                } else if (shapeIndex == 5) {
                                    glView.setShape(3);
                                } else if (shapeIndex == 3) {
                                    glView.setShape(7);
                                } else if (shapeIndex == 7) {
                                    glView.setShape(10);
                                } else if (shapeIndex == 10) {
                                    glView.setShape(0);
                                }
                            }
                        }
                    }
                }
                break;
            }
        }

    };

    /**
     * Passing null keeps whichever secondary detector already exists.
     */
    public void setSecondaryGestureListener(GestureDetector.OnGestureListener secondaryGestureListener) {
        if (secondaryGestureListener == null)
            return;
        secondaryGestureHelper = new GestureDetectorCompat(context, secondaryGestureListener);
    }

    public void setDoubleTapListener(GestureDetector.OnDoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
    }

    public void setUseLockedShapes(boolean use) {
        useLockedShapes = use;
    }

    /**
     * Returns -1 for a null or empty list or when nothing matches. A non-null data value is cast
     * to Integer, so it must be an Integer. The callers here pass a boxed int, so the null-search
     * branch is not used by them.
     */
    public final int indexOfShape(Object data, List<Integer> list) {

        int count = list == null ? 0 : list.size();
        if (data != null) {

            for (int i = 0; i < count; i++) {

                if ((Integer) data == list.get(i).intValue())
                    return i;
            }

        } else {

            for (int i = 0; i < count; i++) {

                if (list.get(i) == null)
                    return i;
            }
        }
        return -1;
    }

    @Override
    public boolean isAnimating() {
        return false;
    }

    /**
     * No stored angles here; view changes go through the touch calls above.
     */
    @Override
    public void applyPtz() {

    }
}
