package app.ui.devicelist;

import android.content.Context;

/**
 * Talk session of a live window. The SDK offers no talk channel, so the session is kept here:
 * resume opens it (state 17, or 18 without a device), pause and stop close it; clearing the
 * talk-ready flag closes it too. The volume is the
 * level the window's sound is set to while talking.
 */
public class PlayerController {

    public interface ControllerCallback {
        /** 17 talk opened, 18 talk failed. */
        void onTalkState(int state);

        /** Result of one talk direction (type 1 = phone to device). */
        void onTalkResult(int type, int result);

        void onTalkError(int error);
    }

    private final String devId;
    private final ControllerCallback callback;
    private boolean gesture;
    private boolean talking;
    private int volume = 100;

    public PlayerController(Context context, String devId, ControllerCallback callback) {
        this.devId = devId;
        this.callback = callback;
    }

    public void resume() {
        if (talking) {
            return;
        }
        if (devId == null) {
            callback.onTalkState(18);
            return;
        }
        talking = true;
        callback.onTalkState(17);
        callback.onTalkResult(1, 17);
    }

    public void pause() {
        talking = false;
    }

    public void stop() {
        talking = false;
    }

    public void release() {
        talking = false;
    }

    public void hideView() {
        gesture = false;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setEnabled(boolean enabled) {
        if (!enabled) {
            talking = false;
        }
    }

    public void setGesture(boolean gesture) {
        this.gesture = gesture;
    }
}
