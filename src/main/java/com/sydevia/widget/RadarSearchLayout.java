package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Holds a radar sweep in its middle that turns while searching.
 */
public class RadarSearchLayout extends FrameLayout {
    private final RadarSearchView radarView;

    public RadarSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        radarView = new RadarSearchView(context);
        addView(radarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setSearching(boolean searching) {
        radarView.setSearching(searching);
    }
}
