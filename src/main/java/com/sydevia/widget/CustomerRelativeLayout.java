/*
 * A RelativeLayout that registers itself as its own click listener and passes each click on to an
 * OnItemClickListener along with a stored position. The position is whatever setPosition last
 * received, or 0 by default. Calling setOnClickListener from outside replaces this forwarding.
 */
package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class CustomerRelativeLayout extends RelativeLayout
        implements View.OnClickListener {

    public int position;

    public int getPosition() { return position; }

    public void setPosition(int position) { this.position = position; }

    public OnItemClickListener clickListener;

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        if (clickListener != null) {
            clickListener.onItemClick(v, position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnClick(OnItemClickListener listener) {
        clickListener = listener;
    }

    public CustomerRelativeLayout(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public CustomerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public CustomerRelativeLayout(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
    }
}
