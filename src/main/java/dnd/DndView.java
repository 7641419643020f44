/*
 * Requests the do-not-disturb screen sends to its handler: start loading a device's settings
 * through showError, and save them.
 */
package dnd;

import app.devconfig.BaseView;

public interface DndView extends BaseView {

    void showError(String devId, int type);

    void saveSettings(String devId, boolean enableDnd, boolean notifyLightDnd, boolean ringDownDnd, boolean messageDnd, boolean deepSleepDnd, String startTime, String endTime);
}
