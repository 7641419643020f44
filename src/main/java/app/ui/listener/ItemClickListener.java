/*
 * Click callback carrying the clicked View and its position.
 */
package app.ui.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, int position);
}
