package com.sydevia.widget;

import android.content.Context;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list of SwipeMenuLayout rows; it holds the interpolators the rows open and close with.
 */
public class SwipeMenuRecyclerView extends RecyclerView {
    private Interpolator openInterpolator;
    private Interpolator closeInterpolator;
    private int swipeDirection;

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public Interpolator getOpenInterpolator() {
        return openInterpolator;
    }

    public void setOpenInterpolator(Interpolator openInterpolator) {
        this.openInterpolator = openInterpolator;
    }

    public Interpolator getCloseInterpolator() {
        return closeInterpolator;
    }

    public void setCloseInterpolator(Interpolator closeInterpolator) {
        this.closeInterpolator = closeInterpolator;
    }

    /**
     * 1: the menus sit at the right of the rows.
     */
    public void setSwipeDirection(int swipeDirection) {
        this.swipeDirection = swipeDirection;
    }
}
