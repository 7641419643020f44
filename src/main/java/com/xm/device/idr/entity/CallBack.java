package com.xm.device.idr.entity;

import android.os.Message;

import com.lib.MsgContent;

/**
 * Result of an asynchronous device operation (wake-up, connect, query).
 */
public interface CallBack<T> {
    void onSuccess(T t);

    /** The operation could not be carried out; code tells why. */
    void onFail(int code);

    /** The SDK answered with an error. */
    void onError(Message msg, MsgContent content);
}
