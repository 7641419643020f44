package app.main.devset.doorbell.interval;

/**
 * Gets the interval, in minutes, picked in the interval list.
 */
public interface OnIntervalTimeSetListener {
    void onIntervalTimeSet(int intervalTime);
}
