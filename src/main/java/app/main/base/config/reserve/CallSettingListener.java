package app.main.base.config.reserve;

import app.reserve.wakeup.WakeUpCallback;

/**
 * The reservation editor's parts report to their screen through this.
 */
public interface CallSettingListener extends WakeUpCallback {

    /** A row of the screen was tapped. */
    void onItemClick(int id);

    /** The part with that id asks to save. */
    void onSaveRequest(int id);

    void onEnableChanged(boolean enable);

    void onIndexesChanged(int[] indexes);
}
