/*
 * Long-click callback with the View and position; returns a boolean result.
 */
package app.ui.listener;

import android.view.View;

public interface ItemLongClickListener {
    boolean onItemLongClick(View v, int position);
}
