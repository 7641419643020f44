/*
 * Network callbacks: availability as a boolean, plus connection start and end, each with detailed
 * state, type and type name.
 */
package app.ui.listener;

import android.net.NetworkInfo;

public interface NetworkStateListener {

    void onAvailable(boolean state);

    void onConnectionStart(NetworkInfo.DetailedState reason, int type, String typeName);

    void onConnectionEnd(NetworkInfo.DetailedState reason, int type, String typeName);
}
