package app.main.widget;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * The line between the rows of a swipe-menu list.
 */
public class SwipeDivider extends DividerItemDecoration {

    public SwipeDivider(Context context, int orientation) {
        super(context, orientation);
    }
}
