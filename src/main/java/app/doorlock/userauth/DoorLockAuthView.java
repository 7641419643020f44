/*
 * User-auth actions: load a device's users and return the loaded bean.
 */
package app.doorlock.userauth;

import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;

import app.devconfig.BaseView;

public interface DoorLockAuthView extends BaseView {
    void loadUsers(String devId);
    DoorLockAuthManageBean getBean();
}
