package app.ui.control;

/**
 * Told when the user asks to try a failed device operation again.
 */
public interface OnRetryListener {
    void onRetry(int result);
}
