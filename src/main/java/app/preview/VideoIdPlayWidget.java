/*
 * Plays a stream addressed by a video id rather than a device id, in window 0 of the base player's
 * window controller, through FunSDK.MediaByVideoId. playByVideoId opens it immediately, and item
 * selection does nothing, so callers must start play explicitly. A renderer error -5 reaches
 * fallbackHandler after 500 ms. The handler stops and re-adds the window, then
 * startVideoIdPlayDelayed reopens it after another 500 ms. Each static accessor returns this
 * widget's own device or window controller.
 */
package app.preview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lib.FunSDK;
import com.ui.media.PlayVideoWnd;
import com.ui.media.VideoWndCtrl;

import app.util.ScreenUtil;
import app.player.DeviceSession;
import app.ui.listener.MsgContentListener;
import app.player.BasePlayer;

public class VideoIdPlayWidget extends BasePlayer<DeviceSession> {
    /**
     * Handles the message queued by onPlayerError; arg1 is the window index to stop, re-add and
     * reopen.
     */
    public Handler fallbackHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(context4, "很抱歉，您的手机不支持硬解码该分辨率视频，为您切换到软解码", Toast.LENGTH_SHORT).show();
            stopPlay(msg.arg1);
            wndCtrl.stopWnd(msg.arg1);
            wndCtrl.addWnd(msg.arg1, VideoIdPlayWidget.this, 0);
            startVideoIdPlayDelayed();
        }
    };
    public Context context4;

    /**
     * Registers with FunSDK and stores the video id on a VideoIdPlayInfo, which every later open
     * casts device back to.
     */
    public VideoIdPlayWidget(Context context, int nWndIndex, String videoID, ViewGroup viewGroup) {
        super(context, nWndIndex, viewGroup);
        context4 = context;
        setDevice(new VideoIdPlayInfo());
        device.userHandle = FunSDK.RegUser(this);
        ((VideoIdPlayInfo) this.device).videoId = videoID;
    }

    public static Context getContext(VideoIdPlayWidget self) {
        return self.context4;
    }

    public static VideoWndCtrl getWndCtrl(VideoIdPlayWidget self) {
        return self.wndCtrl;
    }

    public static DeviceSession getPlayInfo(VideoIdPlayWidget self) {
        return self.device;
    }

    public static VideoWndCtrl getWndCtrlForPlay(VideoIdPlayWidget self) {
        return self.wndCtrl;
    }

    public static void restartVideoIdPlay(VideoIdPlayWidget self) {
        self.startVideoIdPlayDelayed();
    }

    public static DeviceSession getInfoForReset(VideoIdPlayWidget self) {
        return self.device;
    }

    public static DeviceSession getInfoForHandle(VideoIdPlayWidget self) {
        return self.device;
    }

    public static DeviceSession getInfoForStart(VideoIdPlayWidget self) {
        return self.device;
    }

    public static DeviceSession getInfoForId(VideoIdPlayWidget self) {
        return self.device;
    }

    public static DeviceSession getInfoForVideo(VideoIdPlayWidget self) {
        return self.device;
    }

    public static VideoWndCtrl getWndCtrlForVideoId(VideoIdPlayWidget self) {
        return self.wndCtrl;
    }

    /**
     * After 500 ms, if the context is still valid, reopens the video on window 0 with stream type
     * 0 and zero retries, then reports window 0 to markError. Every accessor used returns the same
     * device, so this acts like playByVideoId but without the base markStopped call.
     */
    public final void startVideoIdPlayDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ScreenUtil.isContextValid(VideoIdPlayWidget.this.context4)) {
                    DeviceSession playInfo = getInfoForReset(VideoIdPlayWidget.this);
                    playInfo.streamType = 0;
                    getInfoForHandle(VideoIdPlayWidget.this).retryCount = 0;
                    getInfoForStart(VideoIdPlayWidget.this).playHandle = FunSDK.MediaByVideoId(getInfoForId(VideoIdPlayWidget.this).userHandle, ((VideoIdPlayInfo) getInfoForVideo(VideoIdPlayWidget.this)).videoId, getWndCtrlForVideoId(VideoIdPlayWidget.this).getWndSurface(0), 0);
                    getPlayInfo(VideoIdPlayWidget.this).retryCount = 0;
                    VideoIdPlayWidget.this.markError(0);
                }
            }
        }, 500);
    }

    /**
     * Opens the video on window 0 at once, resetting stream type and retry count on the widget's
     * own device, then calls the base markStopped for window 0.
     */
    public void playByVideoId() {
        this.device.streamType = 0;
        this.device.retryCount = 0;
        this.device.playHandle = FunSDK.MediaByVideoId(this.device.userHandle, ((VideoIdPlayInfo) this.device).videoId, this.wndCtrl.getWndSurface(0), 0);
        this.device.retryCount = 0;
        super.markStopped(0);
    }

    @Override
    public void onItemSelected2(int i) {
    }

    @Override
    public void onPlayerError(PlayVideoWnd PlayVideoWnd, int errorCode) {
        // Only -5 is handled; the window's tag must be an Integer index.
        switch (errorCode) {
            case -5:
                int nWndIndex = (int) PlayVideoWnd.getTag();
                Message msg = Message.obtain();
                msg.what = 0;
                msg.arg1 = nWndIndex;
                fallbackHandler.sendMessageDelayed(msg, 500);
                break;
            default:
                break;
        }
    }

    public void setPlayListener(MsgContentListener msgContentListener) {
        this.frameListener = msgContentListener;
    }
}
