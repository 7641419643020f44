package app.belralix.callback;

/**
 * Reports the load and save results of the human detection config to the view.
 */
public interface BelraLixListener {
    void onDetectionSaved(boolean success);
    void  onDetectionLoaded(boolean success);
}
