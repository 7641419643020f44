package app.ui.devicelist;

import android.content.Context;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

/**
 * Talk session of a live window on its device: resume asks the device to open it (state 17 once
 * it opens, 18 when the device refuses or without a device), pause and stop close it; clearing the
 * talk-ready flag closes it too. The volume is the
 * level the window's sound is set to while talking.
 */
public class PlayerController implements IFunSDKResult {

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
    private int userId;
    private int talkHandle;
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
        userId = FunSDK.GetId(userId, this);
        talkHandle = FunSDK.DevStartTalk(userId, devId, 0);
    }

    public void pause() {
        stopTalk();
    }

    public void stop() {
        stopTalk();
    }

    public void release() {
        stopTalk();
        FunSDK.UnRegUser(userId);
    }

    private void stopTalk() {
        talking = false;
        FunSDK.DevStopTalk(talkHandle);
        talkHandle = 0;
    }

    public void hideView() {
        gesture = false;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setEnabled(boolean enabled) {
        if (!enabled) {
            stopTalk();
        }
    }

    public void setGesture(boolean gesture) {
        this.gesture = gesture;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.what != 5540 || ex.sender != talkHandle) {
            return 0;
        }
        if (msg.arg1 < 0) {
            stopTalk();
            callback.onTalkState(18);
        } else {
            callback.onTalkState(17);
            callback.onTalkResult(1, 17);
        }
        return 0;
    }
}
