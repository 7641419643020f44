/*
 * Callback that delivers a range as start and end ints.
 */
package app.ui.listener;

public interface IntRangeListener {
    void onRange(int start, int end);
}
