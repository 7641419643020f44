/*
 * Receives the outcome of reading and of saving sound-detection settings, as one success flag per
 * operation.
 */
package app.doorbell.sounddetect.callback;

public interface SoundDetectCallback {

    void onSetResult(boolean success);

    void onGetResult(boolean success);
}
