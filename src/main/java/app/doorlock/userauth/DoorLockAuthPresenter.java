/*
 * Fetches a device's door lock user authorisation info and passes the first entry's users to the
 * list view. That entry is kept so getBean can return it. Progress shows from the request until
 * the reply, and failures go to showError.
 */
package app.doorlock.userauth;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;

import java.util.List;

import app.devconfig.ConfigCallback;
import app.doorlock.DoorLockManager;

public class DoorLockAuthPresenter implements DoorLockAuthView {
    /**
     * Null until loadUsers succeeds; a reply with an empty list leaves the previous value in
     * place.
     */
    public DoorLockAuthManageBean userInfo;
    public DoorLockManager model;
    public DoorLockAuthListView view;

    public DoorLockAuthPresenter(DoorLockAuthListView view) {
        this.view = view;
        model = DoorLockManager.getInstance();
    }

    @Override
    public DoorLockAuthManageBean getBean() {
        return userInfo;
    }

    @Override
    public void loadUsers(String devId) {
        view.showProgress(true,FunSDK.TS("Waiting2"));
        model.requestUserInfo(devId, new ConfigCallback<List<DoorLockAuthManageBean>>() {
            @Override
            public void onSuccess(List<DoorLockAuthManageBean> users) {
                if (users != null && !users.isEmpty()) {
                    // Only the first bean is kept and shown; if that entry is null, userInfo
                    // becomes null and the list is not updated.
                    userInfo = users.get(0);
                    if (userInfo != null) {
                        view.showUsers(userInfo.getAllUserInfo());
                    }
                }
                // Progress hides even when nothing was shown.
                view.hideProgress();
            }

            @Override
            public void onFailure(Message msg, MsgContent ex, String devId) {
                view.hideProgress();
                view.showError(msg, ex, devId);
            }
        });
    }

    @Override
    public void release() {
        model.clearPendingCallbacks();
    }
}
