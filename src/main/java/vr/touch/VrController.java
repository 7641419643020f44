/*
 * Base for controllers that turn touch input into view changes for a native VR view, identified by
 * handle. Subclasses supply touch handling, reset, an animation query and angle pushing.
 * requestRender redraws only when a GL view is attached.
 */
package vr.touch;

import android.content.Context;
import android.view.MotionEvent;

import com.xmgl.vrsoft.VRSoftGLView;

public abstract class VrController {

    public Context context = null;
    public VRSoftGLView glView = null;
    public int handle = -1;

    public VrController(Context context, VRSoftGLView glView, int handle) {
        super();
        this.context = context;
        this.glView = glView;
        this.handle = handle;
    }

    public void requestRender() {
        if (glView != null)
            glView.requestRender();
    }

    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract void resetView();

    public abstract boolean isAnimating();

    public abstract void applyPtz();

}
