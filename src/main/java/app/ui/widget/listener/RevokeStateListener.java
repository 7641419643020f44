package app.ui.widget.listener;

/**
 * Told whether there is a drawing step left to undo.
 */
public interface RevokeStateListener {
    void onRevokeStateChanged(boolean canRevoke);
}
