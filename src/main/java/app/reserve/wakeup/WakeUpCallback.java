package app.reserve.wakeup;

/**
 * Reports the four wake-up action flags and changed index selections.
 */
public interface WakeUpCallback {

    void onStateChanged(boolean bellEnable, boolean captureEnable, boolean pushMsg,boolean recordEnable);


    void onIndexesChanged(int[] indexes);
}
