/*
 * Callback that reports a selected index as an int.
 */
package app.ui.listener;

public interface IntSelectListener {
    void onSelected(int index);
}
