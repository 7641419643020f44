/*
 * Screen side of do-not-disturb, which shows notify-light support, each switch, the time range and
 * a finished save.
 */
package dnd;

import app.devconfig.BaseListView;

public interface DndPresenter extends BaseListView<DndView> {
    void showSupportNotifyLight(boolean isSupportNotifyLight);

    void showEnableDnd(boolean enabled);

    void showMessageDnd(boolean enabled);

    void showRingDownDnd(boolean enabled);

    void showNotifyLightDnd(boolean enabled);

    void showDeepSleepDnd(boolean enabled);

    void showTimeRange(String startTime, String endTime);

    void onSaveFinished();
}
