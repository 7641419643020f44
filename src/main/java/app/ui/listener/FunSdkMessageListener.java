/*
 * Adds a FunSDK Message callback to StringIntListener's success and failure callbacks.
 */
package app.ui.listener;

import android.os.Message;

import com.lib.MsgContent;

public interface FunSdkMessageListener extends StringIntListener{
    void onMessage(Message msg, MsgContent msgContent);
}
