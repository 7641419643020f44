/*
 * Callback that delivers a start time as a long.
 */
package app.ui.listener;

public interface LongListener {
    void onTime(long startTime);
}
