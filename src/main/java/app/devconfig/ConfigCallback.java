package app.devconfig;

import android.os.Message;

import com.lib.MsgContent;

/**
 * Result of a device config request. A failure is reported through onFailed; an implementation
 * may override onFailed, onFailure or onError, as each passes on to the next.
 */
public interface ConfigCallback<T> {
    void onSuccess(T result);

    default void onFailed(Message msg, MsgContent ex, String error) {
        onFailure(msg, ex, error);
    }

    default void onFailure(Message msg, MsgContent ex, String error) {
        onError(msg, ex, error);
    }

    default void onError(Message msg, MsgContent ex, String error) {
    }
}
