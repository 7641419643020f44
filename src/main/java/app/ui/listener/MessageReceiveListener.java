/*
 * Callback receiving an Android Message together with its FunSDK MsgContent.
 */
package app.ui.listener;

import android.os.Message;

import com.lib.MsgContent;

public interface MessageReceiveListener {
    void onMessageReceived(Message msg, MsgContent msgContent);
}
