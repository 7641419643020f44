/*
 * Temporary-password actions: load a device's locks and their password, or save a new password
 * bean with start and end times.
 */
package app.doorlock.temppassword;

import com.lib.sdk.bean.doorlock.DoorLockBean.TempPasswdBean;

import app.devconfig.BaseView;

public interface TempPasswordView extends BaseView {
    void showPasswords(String devId, int sep);
    void showSavedPassword(String devId, int sep, TempPasswdBean timeBean);
}
