package app.main.devset.doorbell.interval;

import app.devconfig.BaseListView;

public interface IntervalView extends BaseListView<IntervalPresenter> {
    /** The device supports interval wake-up. */
    void showIntervalFunction();

    void showIntervalEnable(boolean on);

    void showIntervalTime(int intervalTime);

    void showTimeIntervals(int[] timeInterval);

    void showSetTime(String setTime);

    void showWakeUpMode(boolean pushMsg, boolean record, boolean snap, boolean doorBell);

    /** The settings were saved. */
    void cancel();
}
