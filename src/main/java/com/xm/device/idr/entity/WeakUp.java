package com.xm.device.idr.entity;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

/**
 * Wake state of one doorbell, and its state query to the server.
 */
public class WeakUp implements IFunSDKResult {
    private String sn;
    private int state;
    private int userId;
    private CallBack callBack;

    public WeakUp(String sn) {
        this.sn = sn;
        userId = FunSDK.RegUser(this);
    }

    /**
     * Asks the server for the device state; callBack gets the state (> 0 online) or the error.
     */
    public boolean getDevStateFromServer(CallBack callBack) {
        this.callBack = callBack;
        FunSDK.SysGetDevState(userId, sn, 0);
        return true;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void onDestroy() {
        callBack = null;
        FunSDK.UnRegUser(userId);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.what == 5009 && callBack != null) {
            CallBack cb = callBack;
            callBack = null;
            if (msg.arg1 < 0) {
                cb.onError(msg, ex);
            } else {
                cb.onSuccess(msg.arg1);
            }
        }
        return 0;
    }
}
