package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of the calendar dialog and the local image viewer.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
