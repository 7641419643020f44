/*
 * Callbacks for ready, cancel, and an integer stage change.
 */
package app.ui.listener;

public interface StateListener {
    void onReady();

    void onCancel();

    void onStage(int stage);
}
