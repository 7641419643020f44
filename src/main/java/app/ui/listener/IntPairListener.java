/*
 * Callback that delivers a result as two int values.
 */
package app.ui.listener;

public interface IntPairListener {
    void onResult(int a, int b);
}
