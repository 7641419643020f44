/*
 * Single callback with no arguments, for reporting that something finished.
 */
package app.ui.listener;

public interface DoneListener {
    void onDone();
}
