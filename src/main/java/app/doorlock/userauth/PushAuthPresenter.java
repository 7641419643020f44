/*
 * Holds a device's message push permission bean, lets the switch edit its enable flag, and saves
 * the bean. A successful save closes the activity with RESULT_OK. The bean comes from
 * showPushAuth, or from loadPushAuth, which takes it from the first lock in the device's lock
 * list; until then pushAuth is null. Both save replies set the view's switch to the bean's flag.
 */
package app.doorlock.userauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.lib.sdk.bean.doorlock.MessagePushAuthBean;
import com.sydevia.devset.doorlock.pushmanager.PushManagerActivity;

import app.devconfig.ConfigCallback;
import app.doorlock.DoorLockManager;

import java.util.List;

public class PushAuthPresenter implements PushAuthView {

    public DoorLockManager model;
    public PushAuthListView view;
    /**
     * Shared by all methods; setPushEnabled edits it in place, so savePushAuth sends the edited
     * flag.
     */
    public MessagePushAuthBean pushAuth;
    public Activity activity;

    public PushAuthPresenter(Activity activity, PushAuthListView view) {
        this.view = view;
        this.activity = activity;
        model = DoorLockManager.getInstance();
    }

    @Override
    public void setPushEnabled(boolean isChecked) {
        // Before any bean is set, the toggle is ignored and nothing records it.
        if (pushAuth != null) {
            pushAuth.setMessagePushEnable(isChecked);
        }
    }

    @Override
    public void savePushAuth(String devId) {
        view.showProgress(true, FunSDK.TS("Saving"));
        model.changeMessagePushAuth(devId, "", pushAuth, new ConfigCallback<Object>() {
            @Override
            public void onSuccess(Object arg) {
                view.updatePushSwitch(pushAuth.isMessagePushEnable());
                view.hideProgress();
                // On success the activity returns RESULT_OK with an intent naming
                // PushManagerActivity, then finishes.
                Intent resultIntent = new Intent(activity, PushManagerActivity.class);
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
            }

            @Override
            public void onFailure(Message msg, MsgContent ex, String devId) {
                // The switch follows the bean's flag, which still holds the edit made by
                // setPushEnabled.
                view.updatePushSwitch(pushAuth.isMessagePushEnable());
                view.hideProgress();
                view.showError(msg, ex, devId);
            }
        });
    }

    @Override
    public void loadPushAuth(String devId) {
        // The lock keeps the switch with its list of locks; a lock that never had it set keeps the new bean.
        model.requestAllDevList(devId, new ConfigCallback<List<DoorLockBean>>() {
            @Override
            public void onSuccess(List<DoorLockBean> locks) {
                view.hideProgress();
                // Only the first lock is read; if its MessagePushAuth is null, the current bean
                // and switch are left unchanged.
                if (!locks.isEmpty() && locks.get(0).MessagePushAuth != null) {
                    showPushAuth(locks.get(0).MessagePushAuth);
                    view.updatePushSwitch(pushAuth.isMessagePushEnable());
                }
            }

            @Override
            public void onFailure(Message msg, MsgContent ex, String devId) {
                view.hideProgress();
                view.showError(msg, ex, devId);
            }
        });
    }

    @Override
    public void showPushAuth(MessagePushAuthBean messagePushAuth) {
        // Replaces the bean that later toggles and saves act on.
        this.pushAuth = messagePushAuth;
    }

    @Override
    public void release() {
        model.clearPendingCallbacks();
    }
}
