package app.ui.listener;

/**
 * Device list callbacks: one device's state, the settled state refresh (sort the list) and new
 * data for the rows.
 */
public interface TaskListener {
    void updateDeviceState(String sn, int state);

    void sortDevices();

    void onDataChanged();
}
