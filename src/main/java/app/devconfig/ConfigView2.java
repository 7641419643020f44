package app.devconfig;

import app.devconfig.BaseListView;

public interface ConfigView2 extends BaseListView<ConfigPresenter> {
    /**
     * The position is the device quality minus one, so quality 3 shows as position 2.
     */
    void setMainQuality(int position);

    void setSnapQuality(int position);

    void setRecordEnabledState(boolean isEnabled);

    /**
     * The record load passes only 0 or 1 here.
     */
    void setRecordMode(int position);

    void setRecordLatch(int time);

    void setVideoEnabled(boolean isEnabled);

    void setManualSnap(boolean isEnabled);

    /**
     * Receives the summed total space of the storage entry at index.
     */
    void setStorageUsage(int used);

    void setPushInterval(int time);

    void setCapturePriority(int type);

    void setWifiWakeupType(int type);

    void setBatteryPushEnabled(boolean isEnabled);

    void setShutDownMode(int type);

    void setNotifyLightEnabled(boolean isEnabled);

    void cancel();
}
