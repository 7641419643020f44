/*
 * Users list screen contract: show the user beans from a lock's auth info.
 */
package app.doorlock.userauth;

import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean.UserListBean.UserBean;

import java.util.List;

import app.devconfig.BaseListView;

public interface DoorLockAuthListView extends BaseListView<DoorLockAuthView> {
    void showUsers(List<UserBean> users);
}
