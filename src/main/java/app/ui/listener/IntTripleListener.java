/*
 * Callback that delivers three int values in one call.
 */
package app.ui.listener;

public interface IntTripleListener {
    void onValues(int a, int b, int c);
}
