package app.model;

import android.view.View;

import com.ui.media.PlayVideoWnd;

/**
 * Events of a player's windows. Players answer only the events they care about.
 */
public interface PlayerCallback extends PlayVideoWnd.PlayerErrorListener {

    void onConfirm(Object data, boolean value);

    void onDismiss(Object data, boolean value);

    default void onSelectionChanged(Object data, boolean selected) {
    }

    default void onFocusChanged(Object data, boolean focused) {
    }

    default void onItemClick(View view, int position) {
    }

    /**
     * Turns a reply of the player's requests into the bytes it reads; unchanged by default.
     */
    default byte[] parseResponse(int result, byte[] data, String key, int encoding) {
        return data;
    }
}
