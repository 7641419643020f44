/*
 * Callbacks that receive alarm subscription results, keyed by the caller's seq, plus a Context
 * supplier.
 */
package app.alarmsubscribe.callback;

import android.content.Context;

public interface AlarmSubscribeListener {

    Context getContext();

    void onSubscribed(int seq, boolean success);

    void onAllUnsubscribed(boolean success);

    void onUnsubscribed(int seq, boolean success);

    void onQuerySubscribed(int seq, boolean subscribed);

}
