package app.main.devset.doorbell.interval;

import android.os.Bundle;

import app.devconfig.BaseView;

/**
 * Loads and saves the interval wake-up of a doorbell.
 */
public interface IntervalPresenter extends BaseView {
    void loadConfig(String devId, int channel);

    /**
     * Keys: intervalFunctionEnable, timeInterval (minutes), intervalSetTime ("yyyy-MM-dd
     * HH:mm:ss"), and intervalDoorBellEnable, intervalSnapEnable, intervalPushMsgEnable,
     * intervalRecordEnable, present and true for the actions chosen.
     */
    void saveConfig(String devId, int channel, Bundle values);
}
