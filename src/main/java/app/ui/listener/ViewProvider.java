/*
 * Looks up a View by its int id, as findViewById does.
 */
package app.ui.listener;

import android.view.View;

public interface ViewProvider {
    View findViewById(int val);
}
