package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull-to-refresh layout that needs a longer pull (200 dp) before it refreshes.
 */
public class EnlargeDistanceSwipeRefreshLayout extends SwipeRefreshLayout {

    public EnlargeDistanceSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDistanceToTriggerSync((int) (200 * getResources().getDisplayMetrics().density));
    }
}
