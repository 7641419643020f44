/*
 * Shared base for device and cloud playback. It registers with FunSDK, routes its result messages,
 * and turns a day's recording bitmap into slot flags and a 144-row list for the search callback.
 * Subclasses supply parseResponse to pull the bitmap bytes out of a search reply, and each byte is
 * then run through the session's BitmapEncoder. It also handles play-start results, reports play
 * time and stop events to listeners, and forwards every message to BasePlayer.
 */
package app.playback.file;

import android.content.Context;
import android.os.Message;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_FishEyeFrame;

import app.device.AppDataManager;
import app.player.BasePlayer;
import app.ui.listener.RefreshListener;
import app.ui.listener.StringArrayListener;
import app.util.FishFrameCache;
import app.base.ErrorCodeManager;

public abstract class PlaybackBase<T extends PlaybackState<BitmapEncoder>> extends BasePlayer<PlaybackState<BitmapEncoder>> {
    public FileSearcher.SearchCallback searchCallback;
    public boolean hasValidFrame = false;
    public StringArrayListener timeListener;
    public RefreshListener stopListener;

    /**
     * device is assigned first because registerUser reads and fills the session.
     */
    public PlaybackBase(Context context, int wndIndex, ViewGroup container, T device) {
        super(context, wndIndex, container);
        this.device = device;
        registerUser();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // start play results
            case 5501:
            case 5511:
                System.out.println("EUIMSG.START_PLAY: id= " + msg.what + " result:" + msg.arg1 + "pause:" + device.pauseState);
                // A failure is shown and playback stopped only when a play handle exists;
                // otherwise the else branch runs.
                if (msg.arg1 < 0 && device.playHandle != 0) {
                    ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
                    stopPlay(0);
                } else {
                    // When pauseState is 1, the started stream is paused and the state is reset to
                    // 0, so this happens once per flag.
                    if (device.pauseState == 1) {
                        FunSDK.MediaPause(device.playHandle, 0, 0);
                        device.pauseState = 0;
                        wndCtrl.setState(0, 0);
                    }
                }
                break;
            // record search results
            case 5102:
            case 5131:
            case 6200:
            case 6203: {
                // Reset on every reply, so the flag reflects only the latest search.
                hasValidFrame = false;
                if (msg.arg1 < 0) {
                    if (searchCallback != null) {
                        searchCallback.onSearchError(msg, msgContent);
                    }
                    return super.OnFunSDKResult(msg, msgContent);
                }
                // Both the reply string and the data buffer are passed; CloudPlayback reads the
                // string and RecordPlayback reads the buffer.
                byte[] data = parseResponse(msg.arg2, msgContent.pData, msgContent.str, 1);
                char[][] list = null;
                if (data != null) {
                    // Rows of five bytes: a 720-byte bitmap fills all 144 rows exactly, so
                    // data.length must be a multiple of five and at most 720.
                    list = new char[144][];
                    for (int i = 0, j = 0; i < data.length; i += 5, j++) {
                        // Bytes are cast to char with sign extension, so a negative byte becomes a
                        // value of 0xFF80 or more.
                        list[j] = new char[]{(char) data[i], (char) data[i + 1], (char) data[i + 2], (char) data[i + 3], (char) data[i + 4]};
                    }
                    for (int i = 0; i < data.length; i++) {
                        // Byte i fills channelFlags slots 2i and 2i+1; any byte with a set nibble
                        // marks the day as recorded.
                        int index = device.decoder.encodeSlot(i, data[i]);
                        if (!hasValidFrame && index >= 0) {
                            hasValidFrame = true;
                        }
                    }
                    if (searchCallback != null) {
                        if (searchCallback instanceof FileSearcher.SearchTextCallback) {
                            ((FileSearcher.SearchTextCallback) searchCallback).onSearchText(hasValidFrame ? msgContent.str : null);
                        }
                        // Null is sent when no slot has recordings, so listeners see an empty day
                        // the same way as a failed parse.
                        searchCallback.onSearchResult(hasValidFrame ? list : null);
                    }
                } else {
                    if (searchCallback != null) {
                        searchCallback.onSearchResult(null);
                    }
                }
                return super.OnFunSDKResult(msg, msgContent);
            }
            // current play time as "date time"
            case 5508:
                // The date part is split on '-' and the time on ':'. The listener only hears it
                // while getStreamType(0) returns 0.
                String[] t = msgContent.str.split(" ");
                if (t != null && t.length >= 2) {
                    if (getStreamType(0) == 0) {
                        String[] date = t[0].split("-");
                        String[] time = t[1].split(":");
                        if (timeListener != null) {
                            timeListener.onNamesLoaded(date, time);
                        }
                    }
                }
                break;
            case 5509:
                if (stopListener != null) {
                    stopListener.onRefresh();
                }
                break;
        }
        return super.OnFunSDKResult(msg, msgContent);
    }

    public abstract byte[] parseResponse(int className, byte[] json, String jsonObj, int index);

    public void setSearchCallback(FileSearcher.SearchCallback callback) {
        searchCallback = callback;
    }

    public int getSpeed() {
        return device.speed;
    }

    public final void registerUser() {
        // Every message for userHandle lands in this OnFunSDKResult, which is why subclass
        // searches and plays use this handle.
        device.userHandle = FunSDK.RegUser(PlaybackBase.this);
        if (device.devId == null)
            device.devId = AppDataManager.getInstance().currentDevId;
        setDevice(device);
    }

    public void setTimeListener(StringArrayListener listener) {
        timeListener = listener;
    }

    public void loadFrame(String path) {
        SDK_FishEyeFrame fishEyeFrame = FishFrameCache.getInstance().get(path);
        if (fishEyeFrame != null) {
            applyFrame(fishEyeFrame);
        }
    }

    public void setStopListener(RefreshListener listener) {
        stopListener = listener;
    }

    public void setPlaySpeed(int speed) {
        // Without an open stream the request is dropped, and the stored speed keeps its old value.
        if (device.playHandle == 0)
            return;
        this.device.speed = speed;
        FunSDK.MediaSetPlaySpeed(device.playHandle, device.speed, 0);
    }
}
