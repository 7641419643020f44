/*
 * View contract, typed to DoorlockListener, for a lock settings screen: it covers loading, error
 * and save-enabled state, with one integer or boolean setter for each displayed setting.
 */
package app.device.settings;

import app.devconfig.BaseListView;

public interface DoorlockView extends BaseListView<DoorlockListener> {
    void loadData();
    void setLoading(boolean loading);
    void showError(int state);
    void setSaveEnabled(boolean isEnable);
    void setStatus(int status);
    void setUserId(int userId);
    void setPosition(int position);
    void setChannel(int channel);
    void setLockType(int lockType);
    void setSwitchOn(boolean b);
    void setTimeout(int timeout);
    void setRetryCount(int retryCount);
}
