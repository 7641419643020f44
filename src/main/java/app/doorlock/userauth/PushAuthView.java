package app.doorlock.userauth;

import com.lib.sdk.bean.doorlock.MessagePushAuthBean;

import app.devconfig.BaseView;

/**
 * showPushAuth must come first; the other two act on that bean.
 */
public interface PushAuthView extends BaseView {
    void showPushAuth(MessagePushAuthBean messagePushAuth);
    void setPushEnabled(boolean enabled);
    void savePushAuth(String devId);
}
