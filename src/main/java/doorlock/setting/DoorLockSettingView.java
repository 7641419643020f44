/*
 * Lets the presenter show loaded switch states, enable or disable controls, read the alarm switch
 * and report a finished save.
 */
package doorlock.setting;

import app.devconfig.BaseListView;

public interface DoorLockSettingView extends BaseListView<DoorLockSettingPresenter> {
    void setWxAlarmEnabled(boolean enable);

    void setControlsEnabled(boolean enable, boolean listenEnabled);

    void setRingControlEnabled(boolean enable);

    Boolean isWxAlarmEnabled();

    void onComplete();
}
