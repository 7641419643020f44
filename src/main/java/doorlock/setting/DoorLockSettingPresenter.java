/*
 * Contract for loading a door lock's settings and saving its link, alarm listen and ring choices.
 */
package doorlock.setting;

import app.devconfig.BaseView;

public interface DoorLockSettingPresenter extends BaseView {
    void loadSettings(String devSn, int channel);

    void saveSettings(String devSn, boolean paired, boolean alarmEnable,
                      boolean listenEnable, boolean ringEnable);

}
