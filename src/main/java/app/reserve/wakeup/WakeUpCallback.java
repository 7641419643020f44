package app.reserve.wakeup;

/**
 * Reports the four wake-up action flags.
 */
public interface WakeUpCallback {

    void onStateChanged(boolean bellEnable, boolean captureEnable, boolean pushMsg,boolean recordEnable);
}
