/*
 * Contract for loading, editing and saving a device channel's PIR alarm settings, including two
 * weekly time sections.
 */
package app.alarm;

import app.devconfig.BaseView;

public interface PirPresenter extends BaseView {
    void loadPir(String devId, int channel);

    void setSectionOne(boolean enabled, String startEnd, int weekMask);
    void setSectionTwo(boolean enabled, String startEnd, int weekMask);

    void savePir(String devId, int channel, boolean enabled, float checkTime);
}
