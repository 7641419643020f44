// Stand-in for the device SDK's IFunSDKResult: receiver of request results.
package com.lib;

import android.os.Message;

public interface IFunSDKResult {
    int OnFunSDKResult(Message msg, MsgContent ex);
}
