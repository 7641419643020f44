package app.ui.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on a video view that can be zoomed: the scale before and after the touch, and whether a
 * zoomed picture has reached its right or left edge while dragged.
 */
public interface PlayViewTouchListener {
    void onPlayViewTouch(float lastScale, float scale, View view, MotionEvent event);

    void onBoundsChanged(boolean atRight, boolean atLeft);
}
