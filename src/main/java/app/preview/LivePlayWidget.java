/*
 * Drives live preview of one device in window 0 of the base player's window controller, using
 * FunSDK media calls. startPlayback either opens a real-play handle or adopts a handle passed to
 * the constructor. FunSDK results return through OnFunSDKResult, which resets and reschedules
 * failed opens, captures thumbnails and the aspect ratio, and forwards messages to listeners. A
 * renderer error -5 goes through fallbackHandler, which tears the window down and reopens it the
 * same delayed way. Sound flags live on the selected window's DeviceSession. An optional
 * PlayerController, created by initController, is driven by the pause, resume, release and volume
 * methods.
 */
package app.preview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.struct.ATTR_WITH_HEITH;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.mobile.main.MyApplication;
import com.ui.media.PlayVideoWnd;
import com.ui.media.VideoWndCtrl;
import com.xm.device.idr.entity.PreloadReview;
import com.sydevia.widget.MyDirection;

import org.greenrobot.eventbus.EventBus;

import app.util.ByteUtils;
import app.util.ScreenUtil;
import app.device.AppDataManager;
import app.settings.DebugLog;
import app.settings.SettingsStore;
import app.player.DeviceSession;
import app.media.FishEyeInfo;
import app.ui.devicelist.PlayerController;
import app.light.BaseSettingPage;
import app.ui.listener.ArrowListener;
import app.ui.listener.MessageReceiveListener;
import app.ui.listener.MsgContentListener;
import app.player.BasePlayer;
import app.ui.player.PlayStateEvent;
import app.util.FishFrameCache;

/**
 * @brief 直播（实时预览）播放控制，管理从设备连接到实时预览播放的完整流程
 */
public class LivePlayWidget extends BasePlayer<DeviceSession> {
    /**
     * Context used for every toast, for the validity check before delayed restarts, and for the
     * settings lookups in applyPresetHandle.
     */
    public Context context3;
    /**
     * Set when an open fails with -210009. The next startRealPlayDelayed consumes it, forcing
     * stream type 1 once and clearing the flag back to false.
     */
    public Boolean hwDecodeFailed = false;
    /**
     * Toggled by resumePlayback and leavePlayback; the class only stores and reports it.
     */
    public boolean sessionActive = false;
    /**
     * Play handle supplied by the six-argument constructor; 0 means none. applyPresetHandle
     * consumes it once by resetting it to 0.
     */
    public int presetHandle = 0;
    public BaseSettingPage bulbHelper;
    public MyDirection directionView;
    /**
     * Reused buffer for the 8-byte size attribute read on message 5517; its width and height feed
     * the aspect ratio.
     */
    public ATTR_WITH_HEITH sizeAttr;
    public PlayerController playerCtrl;
    /**
     * Handles the delayed message queued by onPlayerError for error -5, where arg1 carries the
     * window index. The no-argument Handler binds to the looper of the thread that constructs the
     * widget.
     */
    public Handler fallbackHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(context3, "很抱歉，您的手机不支持硬解码该分辨率视频，为您切换到软解码", Toast.LENGTH_SHORT).show();
            stopPlay(msg.arg1);
            wndCtrl.stopWnd(msg.arg1);
            wndCtrl.addWnd(msg.arg1, LivePlayWidget.this, 0);
            // Reopening happens about 1000 ms after the error: 500 ms in this handler's queue plus
            // 500 ms inside startRealPlayDelayed. hwDecodeFailed is not set on this path, so the
            // stream type stays as it was.
            startRealPlayDelayed();
        }
    };

    /**
     * Builds a widget inside the given view group for the device currently selected in
     * AppDataManager. devName stays null here, and that null is what message 5508 passes to
     * setChnName.
     */
    public LivePlayWidget(Context context, int nWndIndex, ViewGroup viewGroup) {
        super(context, nWndIndex, viewGroup);
        context3 = context;
        setDevice(new DeviceNamedPlayInfo());
        // The returned user handle is passed to every MediaRealPlay call this widget makes.
        this.device.userHandle = FunSDK.RegUser(this);
        this.device.devId = AppDataManager.getInstance().currentDevId;
        this.sizeAttr = new ATTR_WITH_HEITH();

        this.directionView = new MyDirection(this.context3);
        this.directionView.setDisablePTZ(true);
    }

    /**
     * Builds a widget for an explicit device id and channel, without a view group.
     */
    public LivePlayWidget(Context context, int nWndIndex, String strDevId, int channelId, int nStreamType) {
        super(context, nWndIndex);
        context3 = context;
        setDevice(new DeviceNamedPlayInfo());
        this.device.userHandle = FunSDK.RegUser(this);
        this.device.devId = strDevId;
        this.device.channel = channelId;
        this.directionView = new MyDirection(this.context3);
        this.directionView.setDisablePTZ(true);
        this.sizeAttr = new ATTR_WITH_HEITH();
        // Device record looked up by id. When one is found, its raw name bytes become devName,
        // which 5508 later shows as window 0's channel name.
        SDBDeviceInfo xMDevInfo = AppDataManager.getInstance().credateDevice(strDevId);
        if (xMDevInfo != null) {
            ((DeviceNamedPlayInfo) this.device).devName = ByteUtils.bytesToString(xMDevInfo.st_1_Devname);
        }
    }

    /**
     * Same as the five-argument form, plus a play handle opened elsewhere, which startPlayback
     * adopts instead of opening a new stream.
     */
    public LivePlayWidget(Context context, int nWndIndex, String strDevId, int channelId, int nStreamType, int playHandle) {
        this(context, nWndIndex, strDevId, channelId, nStreamType);
        this.presetHandle = playHandle;
    }

    public MyDirection getDirection() {
        return directionView;
    }

    /**
     * Filled in only when message 5517 is handled, so it holds its default until then.
     */
    public float getAspectRatio() {
        return device.aspectRatio;
    }

    public int getPlayHandle2() {
        return device.playHandle;
    }

    public boolean isSessionActive() {
        return this.sessionActive;
    }

    /**
     * Reads the flag from the window controller's selected session rather than from device;
     * returns false when nothing is selected.
     */
    public boolean isSoundOn() {
        DeviceSession playInfo = (DeviceSession) this.wndCtrl.getSelectedData();
        return playInfo != null ? playInfo.soundOn : false;
    }

    /**
     * Sets volume 100 on the selected session's play handle; does nothing when no session is
     * selected.
     */
    public void enableSound() {
        DeviceSession playInfo = (DeviceSession) this.wndCtrl.getSelectedData();
        if (playInfo != null) {
            playInfo.soundOn = true;
            FunSDK.MediaSetSound(playInfo.playHandle, 100, 0);
        }
    }

    /**
     * Delegates to the base togglePause for window 0 rather than stopping the stream.
     */
    public void stopPlayback() {
        super.togglePause(0);
    }

    /**
     * Schedules a fresh real-play on window 0 after 500 ms, on a Handler bound to the calling
     * thread's looper. The run is skipped if the context is no longer valid or window 0 has no
     * session.
     */
    public final void startRealPlayDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ScreenUtil.isContextValid(LivePlayWidget.this.context3)) {
                    DeviceSession playInfo = (DeviceSession) LivePlayWidget.this.wndCtrl.getWndData(0);
                    if (playInfo == null) {
                        return;
                    }
                    // One-shot switch: after a -210009 failure the retry opens stream type 1. The
                    // flag is then cleared, and the session keeps type 1 for later opens unless
                    // something else changes it.
                    if (LivePlayWidget.this.hwDecodeFailed) {
                        playInfo.streamType = 1;
                        LivePlayWidget.this.hwDecodeFailed = false;
                    }
                    // The channel argument is passed as 0 and the surface is window 0's. The new
                    // handle replaces the old one on the session, and the retry counter is reset.
                    playInfo.playHandle = FunSDK.MediaRealPlay(playInfo.userHandle, playInfo.devId, 0, playInfo.streamType, LivePlayWidget.this.wndCtrl.getWndSurface(0), 0);
                    FunSDK.SetIntAttr(playInfo.playHandle, 10012, 100);
                    playInfo.retryCount = 0;
                    LivePlayWidget.this.markError(0);
                }
            }
        }, 500);
    }

    /**
     * Opens live play on window 0, toggles pause if a handle already exists, or adopts the preset
     * handle. When the device is connected and has status info, the open is refused once the
     * device's window limit is reached.
     */
    public void startPlayback() {
        SystemInfoBean xMSystemInfo;
        // The assignment inside the condition runs only when connectState is 1. Code after this
        // block can therefore rely on xMSystemInfo and its Status array being non-null. Every
        // other case takes the branch below, which skips the window limit.
        if (AppDataManager.getInstance().getCurrentDeviceState().connectState != 1 || (xMSystemInfo = AppDataManager.getInstance().getCurrentDeviceState().systemInfo) == null || xMSystemInfo.Status == null) {
            DeviceSession playInfo = (DeviceSession) this.wndCtrl.getWndData(0);
            if (playInfo == null) {
                return;
            }
            // An existing handle means a stream is already open, so the call toggles its pause
            // state instead of opening a second one.
            if (playInfo.playHandle != 0) {
                togglePause(0);
                return;
            }
            if (playInfo.devId != null) {
                // A cached fisheye frame for the device is applied before play starts, but only
                // once the base reports isReady.
                SDK_FishEyeFrame fishEyeFrame = FishFrameCache.getInstance().get(playInfo.devId);
                if (fishEyeFrame != null && isReady()) {
                    applyFrame(fishEyeFrame);
                }
                // A preset handle takes priority over opening a new stream and is consumed there.
                if (this.presetHandle != 0) {
                    applyPresetHandle(playInfo);
                }
                else {
                    playInfo.playHandle = FunSDK.MediaRealPlay(playInfo.userHandle, playInfo.devId, 0, playInfo.streamType, this.wndCtrl.getWndSurface(0), 0);
                    FunSDK.SetIntAttr(playInfo.playHandle, 10015, 1);
                    FunSDK.SetIntAttr(playInfo.playHandle, 10012, 100);
                    playInfo.retryCount = 0;
                }
                // Calls the base markStopped explicitly, because this class's override sets the
                // stream type and calls startPlayback again, which would re-enter this method.
                super.markStopped(0);
                return;
            }
            return;
        }
        // Window limit check: with Status[0] = 4 and four open windows, window 0 is set to state 6
        // and nothing opens. A Status[0] of 0 or less disables the check.
        if (xMSystemInfo.Status[0] > 0 && this.wndCtrl.getOpenWndList().size() >= xMSystemInfo.Status[0]) {
            this.wndCtrl.setState(0, 6);
            return;
        }
        DeviceSession playInfo2 = (DeviceSession) this.wndCtrl.getWndData(0);
        if (playInfo2 == null) {
            return;
        }
        // From here the steps mirror the branch above: toggle an open handle, adopt the preset
        // handle or open a new real-play, then call the base markStopped.
        if (playInfo2.playHandle != 0) {
            togglePause(0);
            return;
        }
        if (playInfo2.devId != null) {
            SDK_FishEyeFrame fishEyeFrame = FishFrameCache.getInstance().get(playInfo2.devId);
            if (fishEyeFrame != null && isReady()) {
                applyFrame(fishEyeFrame);
            }
            if (this.presetHandle != 0) {
                applyPresetHandle(playInfo2);
            }
            else {
                playInfo2.playHandle = FunSDK.MediaRealPlay(playInfo2.userHandle, playInfo2.devId, 0, playInfo2.streamType, this.wndCtrl.getWndSurface(0), 0);
                FunSDK.SetIntAttr(playInfo2.playHandle, 10015, 1);
                FunSDK.SetIntAttr(playInfo2.playHandle, 10012, 100);
                playInfo2.retryCount = 0;
            }
            super.markStopped(0);
        }
    }

    /**
     * Marks the session active and mutes the selected session, then resumes the controller if
     * initController has created one.
     */
    public void resumePlayback() {
        setSessionActive(true);
        muteSound();
        if (this.playerCtrl != null) {
            this.playerCtrl.resume();
        }
    }

    /**
     * Releases and hides the controller, then stops window 0 through the base player.
     */
    public void resetPlayer() {
        releasePlayer();
        super.stopPlay(0);
    }

    public void pausePlayer() {
        if (this.playerCtrl != null) {
            this.playerCtrl.pause();
        }
    }

    /**
     * Marks the selected session's sound as on without calling MediaSetSound, then stops the
     * controller. sessionActive is cleared only when a controller exists.
     */
    public void leavePlayback() {
        DeviceSession playInfo = (DeviceSession) this.wndCtrl.getSelectedData();
        if (playInfo != null) {
            playInfo.soundOn = true;
        }
        if (this.playerCtrl != null) {
            setSessionActive(false);
            this.playerCtrl.stop();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        DeviceSession playInfo;
        switch (msg.what) {
            case 5501:
                // Base handling runs first in both outcomes. A negative arg1 is a failure: the
                // player is reset, and a delayed retry is scheduled unless shouldRetry rejects the
                // code. -210009 always retries, on stream type 1.
                super.OnFunSDKResult(msg, msgContent);
                if (msg.arg1 < 0) {
                    resetPlayer();
                    if (shouldRetry(msg.arg1) || msg.arg1 == -210009) {
                        if (msg.arg1 == -210009) {
                            this.hwDecodeFailed = true;
                            Toast.makeText(this.context3, FunSDK.TS("DSS_open_fail"), Toast.LENGTH_SHORT).show();
                        }
                        startRealPlayDelayed();
                    }
                    return 0;
                }
                // On success, arg3 picks the hint shown: 3, 5, 6 and 7 each map to their own
                // string, and any other value shows the generic Video_Hint.
                if (msgContent.arg3 == 3) {
                    Toast.makeText(this.context3, FunSDK.TS("DSS_Video_Hint"), Toast.LENGTH_LONG).show();
                    return 0;
                }
                if (msgContent.arg3 == 5) {
                    Toast.makeText(this.context3, FunSDK.TS("RPS_Video_Hint"), Toast.LENGTH_LONG).show();
                    return 0;
                }
                if (msgContent.arg3 == 6) {
                    Toast.makeText(this.context3, FunSDK.TS("RTS_P2P_Video_Hint"), Toast.LENGTH_LONG).show();
                    return 0;
                }
                if (msgContent.arg3 == 7) {
                    Toast.makeText(this.context3, FunSDK.TS("RTS_Proxy_Video_Hint"), Toast.LENGTH_LONG).show();
                    return 0;
                }
                Toast.makeText(this.context3, FunSDK.TS("Video_Hint"), Toast.LENGTH_LONG).show();
                return 0;
            // Error -11301 resets the player. For any other result, if a fisheye frame is cached
            // for the selected device, window 0's channel name is set from devName, and the
            // message is forwarded to the record listener.
            case 5508:
                if (msg.arg1 == -11301) {
                    resetPlayer();
                }
                else {
                    playInfo = (DeviceSession) this.wndCtrl.getSelectedData();
                    if (playInfo != null) {
                        SDK_FishEyeFrame fishEyeFrame = FishFrameCache.getInstance().get(playInfo.devId);
                        if (fishEyeFrame != null) {
                            new FishEyeInfo(fishEyeFrame);
                            // The cast requires the selected session to be a DeviceNamedPlayInfo,
                            // the type every constructor passes to setDevice; any other type
                            // throws ClassCastException.
                            wndCtrl.setChnName(0, ((DeviceNamedPlayInfo) playInfo).devName);
                        }
                        MessageReceiveListener msgListener = this.playInfoListener;
                        if (msgListener != null) {
                            msgListener.onMessageReceived(msg, msgContent);
                        }
                    }
                }
                // Base handling runs last for this message, and its result is returned.
                return super.OnFunSDKResult(msg, msgContent);
            // Also triggered by applyPresetHandle with a locally built message whose sender is the
            // adopted play handle.
            case 5517:
                playInfo = (DeviceSession) this.wndCtrl.getSelectedData();
                if (playInfo != null) {
                    // The thumbnail is written as snapshotDir/devId_thumbIndex.jpg, from the
                    // handle named in msgContent.sender.
                    FunSDK.MediaGetThumbnail(msgContent.sender, MyApplication.snapshotDir + "/" + playInfo.devId + "_" + playInfo.thumbIndex + ".jpg", -1);
                    byte[] bytes = new byte[8];
                    // Attribute 10008 is read into 8 bytes and unpacked into sizeAttr.
                    FunSDK.GetAttr(playInfo.playHandle, 10008, bytes);
                    ByteUtils.bytesToObj(this.sizeAttr, bytes);
                    // Float division: a width of 1920 and a height of 1080 give about 1.78. A
                    // height of 0 yields Infinity or NaN rather than an exception.
                    playInfo.aspectRatio = (float) this.sizeAttr.st_0_width / this.sizeAttr.st_1_height;
                }
                return super.OnFunSDKResult(msg, msgContent);
            default:
                return super.OnFunSDKResult(msg, msgContent);
        }
    }

    /**
     * Releases the controller only when asked and only if one exists; window 0 is always stopped.
     */
    public void restartWithFlag(boolean z) {
        if (this.playerCtrl != null && z) {
            releasePlayer();
        }
        super.stopPlay(0);
    }

    /**
     * Values 5501 and 5508 start playback and post a PlayStateEvent with this device's id and true
     * on the default EventBus. Other values are ignored.
     */
    @Override
    public void onItemSelected2(int i) {
        switch (i) {
            case 5501:
            case 5508:
                startPlayback();
                EventBus.getDefault().post(new PlayStateEvent(getDeviceId(), true));
                return;
            default:
                return;
        }
    }

    @Override
    public void onSelectionChanged(Object obj, boolean z) {
    }

    @Override
    public void onFocusChanged(Object obj, boolean z) {
    }

    /**
     * Overrides the base hook to switch stream type and restart: window 0's session takes i as its
     * stream type, the base stops window 0, and startPlayback reopens it. Does nothing when window
     * 0 has no session.
     */
    @Override
    public void markStopped(int i) {
        DeviceSession playInfo = (DeviceSession) this.wndCtrl.getWndData(0);
        if (playInfo == null) {
            return;
        }
        playInfo.streamType = i;
        super.stopPlay(0);
        startPlayback();
    }

    @Override
    public void onItemClick(View view, int i) {
    }

    public void stopPlayerView() {
        if (this.playerCtrl != null) {
            this.playerCtrl.hideView();
        }
    }

    /**
     * Counterpart of enableSound: clears the flag and sets volume 0 on the selected session's
     * handle.
     */
    public void muteSound() {
        DeviceSession playInfo = (DeviceSession) this.wndCtrl.getSelectedData();
        if (playInfo != null) {
            playInfo.soundOn = false;
            FunSDK.MediaSetSound(playInfo.playHandle, 0, 0);
        }
    }

    /**
     * Codes listed here return false, so OnFunSDKResult resets without retrying; any unlisted code
     * returns true. -210009 is listed, but the caller retries it separately.
     */
    public boolean shouldRetry(int errorCode) {
        switch (errorCode) {
            case -400008:
            case -215130:
            case -215121:
            case -215103:
            case -215102:
            case -210009:
            case -99985:
            case -11303:
            case -11301:
            case -11300:
                return false;
            default:
                return true;
        }
    }

    /**
     * Releases the controller before hiding its view; does nothing without a controller.
     */
    public void releasePlayer() {
        if (this.playerCtrl != null) {
            this.playerCtrl.release();
            this.playerCtrl.hideView();
        }
    }

    public BaseSettingPage getBulbHelper() {
        return this.bulbHelper;
    }

    /**
     * Tears down in order: the controller, then the bulb helper, then the base player, then FunSDK
     * registration. The bulb helper is notified with a null activity and dropped, so setBulbHelper
     * can accept a new one.
     */
    @Override
    public void closePlayer() {
        if (this.playerCtrl != null) {
            releasePlayer();
        }
        BaseSettingPage settingPage = this.bulbHelper;
        if (settingPage != null) {
            settingPage.onActivityDestroyed(null);
            this.bulbHelper = null;
        }
        super.closePlayer();
        unregister();
    }

    /**
     * Acts only when a controller exists: stores the flag on the selected session and sets the
     * controller volume to 100 or 0. FunSDK sound is not touched.
     */
    public void applySoundState(boolean z) {
        if (this.playerCtrl != null) {
            DeviceSession playInfo = (DeviceSession) this.wndCtrl.getSelectedData();
            if (playInfo != null) {
                playInfo.soundOn = z;
            }
            this.playerCtrl.setVolume(z ? 100 : 0);
        }
    }

    public void setPlayerFlag(boolean z) {
        if (this.playerCtrl != null) {
            this.playerCtrl.setEnabled(z);
        }
    }

    public void setSessionActive(boolean z) {
        this.sessionActive = z;
    }

    public void setSoundOn(boolean z) {
        DeviceSession playInfo = (DeviceSession) this.wndCtrl.getSelectedData();
        if (playInfo != null) {
            playInfo.soundOn = z;
        }
    }

    public void setGestureEnabled(boolean z) {
        if (this.playerCtrl != null) {
            this.playerCtrl.setGesture(z);
        }
    }

    @Override
    public void attachView(ViewGroup viewGroup) {
        super.attachView(viewGroup);
    }

    /**
     * Creates the controller for window 0's device; until this runs, the controller calls in the
     * other methods are skipped. Returns silently when window 0 has no session.
     */
    public void initController(PlayerController.ControllerCallback controllerCallback) {
        DeviceSession playInfo = (DeviceSession) this.wndCtrl.getWndData(0);
        if (playInfo == null) {
            return;
        }
        this.playerCtrl = new PlayerController(this.context3, playInfo.devId, controllerCallback);
    }

    /**
     * Only error -5 is acted on. The window's tag must be an Integer window index, which is sent
     * in arg1 to fallbackHandler after 500 ms.
     */
    @Override
    public void onPlayerError(PlayVideoWnd PlayVideoWnd, int errorCode) {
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

    /**
     * Returns false when no window controller exists; otherwise returns the base renderFrame
     * result.
     */
    public boolean tryRenderFrame(FishEyeInfo fishFrameInfo) {
        if (this.wndCtrl != null) {
            return renderFrame(fishFrameInfo);
        }
        return false;
    }

    public void setPlayListener(MsgContentListener msgContentListener) {
        this.frameListener = msgContentListener;
    }

    /**
     * Takes over a play handle opened before this widget existed, instead of starting a new
     * stream.
     */
    public final void applyPresetHandle(DeviceSession playInfo) {
        playInfo.playHandle = this.presetHandle;
        // Cleared at once, so later startPlayback calls open their own stream.
        this.presetHandle = 0;
        System.out.println("info.lPlayHandle:" + playInfo.playHandle);
        // Attaches the adopted handle to window 0's surface; a negative result takes the fallback
        // below.
        int iResult = FunSDK.MediaSetPlayView(playInfo.playHandle, this.wndCtrl.getWndSurface(0), 0);
        playInfo.streamType = 0;

        DebugLog.logPreload(playInfo.devId + "_PlayResult_" + iResult);

        // On failure the preset stream is stopped, and a fresh real-play opens on stream type 0,
        // which was set just above.
        if (iResult < 0){
            FunSDK.MediaStop(playInfo.playHandle);
            playInfo.playHandle = FunSDK.MediaRealPlay(playInfo.userHandle, playInfo.devId, 0, playInfo.streamType, this.wndCtrl.getWndSurface(0), 0);
        } else {
            // On success the handle is tied to this widget's user handle and given the same
            // attributes as a normal open.
            FunSDK.SetIntAttr(playInfo.playHandle, 10020, playInfo.userHandle);
            FunSDK.SetIntAttr(playInfo.playHandle, 10015, 1);
            FunSDK.SetIntAttr(playInfo.playHandle, 10012, 100);
            FunSDK.GetIntAttr(playInfo.playHandle, 10021);
            playInfo.retryCount = 0;

            // A positive stored end value runs the 5517 handling directly, so the thumbnail and
            // aspect ratio are captured for the adopted handle.
            int stopTime = SettingsStore.popBufferedEnd(context3, playInfo.devId);
            DebugLog.logPreload(playInfo.devId + "_EndState_" + stopTime);
            if (stopTime > 0) {
                Message msg = Message.obtain();
                msg.what = 5517;
                MsgContent msgContent = new MsgContent();
                msgContent.sender = playInfo.playHandle;
                OnFunSDKResult(msg, msgContent);
            }

            // Stored fisheye data has the form timestamp___payload. A value without the ___
            // separator splits into one part and is skipped.
            String frameInfo = SettingsStore.getFishFrame(context3, playInfo.devId);
            if (!TextUtils.isEmpty(frameInfo)) {
                String[] split = frameInfo.split("___");
                if (split != null && split.length >= 2) {
                    int dwFrameTimeStamp = 0;
                    try {
                        // An unparsable timestamp is only printed; the frame decoded from the
                        // second part is still applied.
                        dwFrameTimeStamp = Integer.parseInt(split[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.applyFrame(PreloadReview.getFishFrame(split[1]));
                }
            }
        }
    }

    /**
     * Receives the 5508 messages that OnFunSDKResult forwards.
     */
    public void setRecordListener(MessageReceiveListener messageReceiveListener) {
        this.playInfoListener = messageReceiveListener;
    }

    public void setPtzControlListener(ArrowListener arrowListener) {
        MyDirection direction = this.directionView;
        if (direction != null) {
            direction.setPtzControlListener(arrowListener);
        }
    }

    /**
     * Keeps only the first helper; later calls are ignored until closePlayer clears it. A null
     * argument throws in the log call.
     */
    public void setBulbHelper(BaseSettingPage baseSettingPage) {
        Log.d("xyz------灯泡 ：", baseSettingPage.getClass().getSimpleName());
        if (this.bulbHelper == null) {
            this.bulbHelper = baseSettingPage;
        }
    }

    /**
     * The static accessors below read or write fields of the given instance and add no logic of
     * their own.
     */
    public static Context getContext(LivePlayWidget self) {
        return self.context3;
    }

    public static VideoWndCtrl getWndCtrl(LivePlayWidget self) {
        return self.wndCtrl;
    }

    public static Boolean isHwDecodeFailed(LivePlayWidget self) {
        return self.hwDecodeFailed;
    }

    public static VideoWndCtrl getWndCtrlForDecode(LivePlayWidget self) {
        return self.wndCtrl;
    }

    public static VideoWndCtrl getWndCtrlForPlay(LivePlayWidget self) {
        return self.wndCtrl;
    }

    public static VideoWndCtrl getWndCtrlForThumb(LivePlayWidget self) {
        return self.wndCtrl;
    }

    public static void restartRealPlay(LivePlayWidget self) {
        self.startRealPlayDelayed();
    }

    /**
     * Stores the flag and returns the same value.
     */
    public static Boolean setHwDecodeFailed(LivePlayWidget self, Boolean b) {
        self.hwDecodeFailed = b;
        return b;
    }
}
