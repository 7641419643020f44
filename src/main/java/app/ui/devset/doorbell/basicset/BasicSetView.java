package app.ui.devset.doorbell.basicset;

import app.devconfig.BaseListView;

public interface BasicSetView extends BaseListView<BasicSetPresenter> {
    void showName(String name);

    /** Seconds until the doorbell goes to sleep. */
    void showSleepTime(int time);

    void onSaveSuccess();
}
