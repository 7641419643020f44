/*
 * Receives door lock state updates: four switch flags, or an integer array.
 */
package app.doorlock.callback;

public interface DeviceStateListener {
    void onSwitchesChanged(boolean isAlarm, boolean isTamper, boolean isForceLock, boolean isLocked);
    void onValuesChanged(int[] data);
}
