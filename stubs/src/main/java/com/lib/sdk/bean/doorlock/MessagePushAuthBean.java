// Stands in for the device SDK's MessagePushAuthBean.
package com.lib.sdk.bean.doorlock;

public class MessagePushAuthBean {
    public boolean MessagePushEnable;

    public boolean isMessagePushEnable() {
        return MessagePushEnable;
    }

    public void setMessagePushEnable(boolean messagePushEnable) {
        MessagePushEnable = messagePushEnable;
    }
}
