/*
 * Requests a doorbell ring screen sends to its handler: load a device's ring state, or save four
 * switches.
 */
package app.weixin.alarm;

import app.devconfig.BaseView;

public interface DoorbellRingView extends BaseView {
    void loadRingInfo(String devId, int type);

    void saveSettings(String devId, boolean softDoorBell, boolean tellJia, boolean pushNotice, boolean outdoor);
}
