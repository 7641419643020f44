package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The record time line list of the playback screen.
 */
public class XMRecyclerView extends RecyclerView {

    public XMRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
