/*
 * Single callback with no arguments, called to request a refresh.
 */
package app.ui.listener;

public interface RefreshListener {
    void onRefresh();
}
