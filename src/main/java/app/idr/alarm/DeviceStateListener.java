package app.idr.alarm;

/**
 * State reports of a battery device: SD card state (-2 loading, -1 or 0 none, 1 present), then
 * two values that depend on the report, such as charging state and battery level.
 */
public interface DeviceStateListener {
    void onStateChanged(int sdState, int chargeState, int level);
}
