/*
 * Callback that delivers a FunSDK MsgContent on its own.
 */
package app.ui.listener;

import com.lib.MsgContent;

public interface MsgContentListener {
    void onContent(MsgContent msgContent);
}
