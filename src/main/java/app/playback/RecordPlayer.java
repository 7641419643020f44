/*
 * Plays a local recording file in window 0 through FunSDK and reports its playback time. The
 * constructor installs a PlayerState holding the path and stores the user handle from
 * FunSDK.RegUser on it. OnFunSDKResult records the begin and end times, seeks when asked to, and
 * turns time messages into listener calls and the window's channel time, then passes every message
 * to BasePlayer. seekTo and togglePlay open the file only when no play handle exists yet.
 */
package app.playback;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.media.PlayVideoWnd;

import app.player.DeviceSession;
import app.media.FishEyeType;
import app.util.MsgParser;
import app.ui.listener.StringArrayListener;
import app.player.BasePlayer;

public class RecordPlayer extends BasePlayer<DeviceSession> {
    public long beginTime;
    public long endTime;

    public void stopPlay() {
        super.stopPlay(0);
    }

    public RecordPlayer(Context context, int index, String filePath) {
        super(context, index);
        setDevice(new PlayerState());
        device.userHandle = FunSDK.RegUser(this);
        PlayerState state = (PlayerState) device;
        state.filePath = filePath;
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        switch (message.what) {
            case 5501:
                // Begin comes from the message's arg2 and end from the content's arg3; getDuration
                // returns their difference. A positive seq asks for a seek to that value at once.
                this.beginTime = message.arg2;
                this.endTime = msgContent.arg3;
                if (msgContent.seq > 0) {
                    FunSDK.MediaSeekToTime(device.playHandle, msgContent.seq, 0, 0);
                }
                break;
            case 5508:
                // str is split on a space into a date part, split on '-', and a time part, split
                // on ':'; updates happen only when window 0's stream type is 0.
                String[] datas = msgContent.str.split(" ");
                if (datas != null && datas.length >= 2 && getStreamType(0) == 0) {
                    String[] data = datas[0].split("-");
                    String[] time = datas[1].split(":");
                    if (timeListener != null) {
                        timeListener.onNamesLoaded(data, time);
                    }
                    wndCtrl.setChnTime(0, MsgParser.parseTime(msgContent.str));
                }
                break;
            case 5511:
                Log.e("", "");
                break;
        }
        return super.OnFunSDKResult(message, msgContent);
    }

    public StringArrayListener timeListener;

    public void setTimeListener(StringArrayListener listener) {
        this.timeListener = listener;
    }

    public long getBeginTime() {
        return this.beginTime;
    }

    /**
     * With a handle open this seeks to pos; without one it opens the file instead, pos is not
     * applied, and the play position starts at 0.
     */
    public void seekTo(int pos) {
        if (device.playHandle != 0) {
            FunSDK.MediaSeekToTime(device.playHandle, pos, 0, 0);
        } else {
            device.playHandle = FunSDK.MediaLocRecordPlay(device.userHandle, ((PlayerState) device).filePath, wndCtrl.getWndSurface(0, FishEyeType.GENERAL_VIDEO), 0);
            FunSDK.SetIntAttr(device.playHandle, 10012, 100);
            device.playPosition = 0;
        }
    }

    public void pausePlay() {
        super.togglePause(0);
    }

    @Override
    public void onItemSelected2(int index) {

    }

    @Override
    public void onPlayerError(PlayVideoWnd wnd, int code) {

    }

    public void togglePlay() {
        // Pauses or resumes when window 0's session already has a handle; it returns quietly when
        // there is no session or no path, and otherwise opens the path stored on device.
        PlayerState session = (PlayerState) wndCtrl.getWndData(0);
        if (session == null) {
            return;
        }
        if (session.playHandle != 0) {
            togglePause(0);
            return;
        }
        if (session.filePath == null) {
            return;
        }
        session.playHandle = FunSDK.MediaLocRecordPlay(device.userHandle, ((PlayerState) device).filePath, wndCtrl.getWndSurface(0, FishEyeType.GENERAL_VIDEO), 0);
        FunSDK.SetIntAttr(session.playHandle, 10012, 100);
        session.playPosition = 0;
        super.markStopped(0);
    }

    /**
     * Returns 0 until the begin and end message has set both fields.
     */
    public int getDuration() {
        return (int) (endTime - beginTime);
    }
}
