/*
 * Callbacks for loading and saving the human detection config, each with a success flag.
 */
package app.humandetection.callback;

public interface HumanDetectionListener {
    void onDetectionSaved(boolean success);
    void  onDetectionLoaded(boolean success);
}
