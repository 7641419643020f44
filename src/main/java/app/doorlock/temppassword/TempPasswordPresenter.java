/*
 * Temporary-password screen contract: show one temporary password bean, which may be null, and
 * release.
 */
package app.doorlock.temppassword;

import com.lib.sdk.bean.doorlock.DoorLockBean.TempPasswdBean;

import app.devconfig.BaseListView;

public interface TempPasswordPresenter extends BaseListView<TempPasswordView> {
    void showTempPassword(TempPasswdBean tempPassword);
    void release();
}
