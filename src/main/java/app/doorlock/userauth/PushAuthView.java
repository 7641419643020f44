package app.doorlock.userauth;

import com.lib.sdk.bean.doorlock.MessagePushAuthBean;

import app.devconfig.BaseView;

/**
 * showPushAuth must come first; setPushEnabled and savePushAuth act on that bean, and loadPushAuth
 * puts the lock's stored one in its place.
 */
public interface PushAuthView extends BaseView {
    void showPushAuth(MessagePushAuthBean messagePushAuth);
    void setPushEnabled(boolean enabled);
    void savePushAuth(String devId);
    void loadPushAuth(String devId);
}
