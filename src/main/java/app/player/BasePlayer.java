/*
 * Drives one video window through a VideoWndCtrl that holds a DeviceSession as the window's data.
 * It turns SDK results received in OnFunSDKResult into window states, and it offers play, pause,
 * stop, sound, snapshot and recording controls that act on the session's play handle. Every state
 * change made through updateState is stored on the window and passed on to stateListener by
 * dispatchState. Recording starts a one-thread scheduled executor whose task counts seconds in
 * recordTicks and posts to handler, which reports the count to eventListener. Fisheye frame data
 * is parsed by handleFrameData, cached per device, and applied to the surface by renderFrame when
 * ready is true.
 */
package app.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameCM;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.ui.media.PlayVideoWnd;
import com.ui.media.VideoWndCtrl;
import com.veldalio.dewarp.GL2JNIView;
import com.xmgl.vrsoft.VRSoftGLView;

import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.util.MsgParser;
import app.util.ScreenUtil;
import app.util.SharedPrefs;
import app.util.ByteUtils;
import app.core.AppContext;
import app.player.DeviceSession;
import app.media.FishEyeInfo;
import app.media.FishEyeType;
import app.model.PlayerCallback;
import app.settings.DebugLog;
import app.ui.listener.DoneListener;
import app.ui.listener.InfoListener;
import app.ui.listener.IntSelectListener;
import app.ui.listener.IntTripleListener;
import app.ui.listener.LongListener;
import app.ui.listener.MessageReceiveListener;
import app.ui.listener.MsgContentListener;
import app.devicelist.PositionListener;
import alarm.dialog.DialogUtils;
import app.util.DewarpWhitelist;
import app.util.EventDispatcher;
import app.util.FileUtils;
import app.util.FishFrameCache;
import app.util.ImageSaver;
import app.preview.LivePlayWidget;
import app.playback.file.PlaybackBase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * T is the session type that setDevice stores; window code reads the same object back from wndCtrl
 * as a plain DeviceSession.
 */
public abstract class BasePlayer<T extends DeviceSession>
        implements PlayerCallback, IFunSDKResult, PositionListener,
                   PlayVideoWnd.OnMyClickListener {

    public Context context;
    public VideoWndCtrl wndCtrl;
    public EventDispatcher settings;
    public T device;
    public SensorManager sensorManager;
    public Sensor sensor;
    /**
     * Upper bound of the loop in findWndIndex; at the default of 1, only window 0 is searched.
     */
    public int windowCount = 1;
    public IntSelectListener playListener;
    public InfoListener snapListener;
    public DoneListener renderListener;
    public LongListener eventListener;
    public IntTripleListener stateListener;
    /**
     * Seconds counted since the last startRecord, which resets it to 0. RecordTimerTask increments
     * it on the executor thread, and handler reads it on its own thread.
     */
    public int recordTicks = 0;
    /**
     * A new executor is created for each recording; stopRecord or the next startRecord shuts it
     * down and sets it to null.
     */
    public ScheduledExecutorService recordExecutor;
    public RecordTimerTask recordTask;
    /**
     * Used only as the monitor for the synchronized blocks in startRecord and stopRecord, so
     * recording flags, executor and task change together.
     */
    public byte[] recordLock = new byte[1];
    public MsgContentListener frameListener;
    public MessageReceiveListener playInfoListener;
    /**
     * Controls whether handleFrameData applies a parsed fisheye frame at once; when false, the
     * frame is still cached and stored in prefs.
     */
    public boolean ready = true;
    /**
     * Set when a -11301 result opens the password dialog, so later results do not open another
     * one; markStopped and markError clear it.
     */
    public boolean reconnecting = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the player. Each
     * message, sent once per second by RecordTimerTask, hands the current recordTicks to
     * eventListener.
     */
    public Handler handler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    LongListener l = eventListener;
                    if (l != null) {
                        eventListener
                                .onTime(recordTicks);
                    }
                    super.handleMessage(msg);
                }
            };

    /**
     * Builds a one-window VideoWndCtrl with this player registered as its listener, and inserts it
     * as the first child of vg with -1 width and height. The other constructor does the same but
     * leaves attaching to attachView.
     */
    public BasePlayer(Context cxt, int count, ViewGroup vg) {
        context = cxt;
        wndCtrl = new VideoWndCtrl(cxt, 1, this, this);
        settings = EventDispatcher.getInstance();
        vg.addView(wndCtrl, 0, new ViewGroup.LayoutParams(-1, -1));
    }

    /**
     * True only for the nine listed codes. For these, the 5501 branch shows the error, sets state
     * 1 and returns 0; any other negative code gets state 11 and returns -1.
     */
    public boolean isRecoverableError(int errCode) {
        switch (errCode) {
            case -11300:
            case -215130:
            case -99985:
            case -400008:
            case -215122:
            case -215121:
            case -215120:
            case -215103:
            case -215102:
                return true;
            default:
                return false;
        }
    }

    /**
     * Switches on msg.what; a negative msg.arg1 marks a failed result. The window is found from
     * obj.sender through findWndIndex. Every branch returns 0, except the 5501 branch for an
     * unlisted error, which returns -1.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent obj) {
        int wndIndex;
        switch (msg.what) {
            case 5505:
                if (msg.arg1 < 0) {
                    ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, obj.str, false);
                    return 0;
                }
                break;

            case 5506:
                if (msg.arg1 < 0) {
                    ErrorCodeManager.getInstance().showError(msg.what,msg.arg1,obj.str,false);
                    return 0;
                } else {
                    settings.notifyStatus(1, obj.str);
                }
                break;

            case 5507:
                // Results whose seq is -1 are dropped before the error check, so they produce no
                // toast and no notification.
                if (obj.seq == -1) {
                    return 0;
                }
                if (msg.arg1 < 0) {
                    ErrorCodeManager.getInstance().showError(msg.what,msg.arg1,obj.str,false);
                    return 0;
                } else {
                    settings.notifyResult(0, obj.str);
                    // Only .jpg paths go to ImageSaver, so a .fyuv path made by snapshot is
                    // reported but not added.
                    if (obj.str.endsWith(".jpg")) {
                        ImageSaver.getInstance(context)
                                .addImage(obj.str);
                    }
                    InfoListener l = snapListener;
                    if (l != null) {
                        // The listener gets the device's play handle, not obj.sender.
                        int handle = getPlayHandle();
                        snapListener.onInfo(msg.arg1, obj.str,
                                       handle);
                        break;
                    }
                }
                break;

            case 5508:
                // This branch only acts while window 0 has a session.
                DeviceSession dev = (DeviceSession) wndCtrl.getWndData(0);
                if (dev == null) {
                    break;
                } else if (msg.arg1 == -11301) {
                    DialogUtils.showPasswordSetup(AppContext.getContext(),
                                AppDataManager.getInstance()
                                        .findDevice(
                                                device.devId),
                                msg.what, this);
                } else {
                    System.out.println("ex.str:" + obj.str);
                    wndIndex = findWndIndex(obj.sender);
                    updateState(wndIndex, 0);
                    //转换时间格式
                    SDK_FishEyeFrame info = FishFrameCache
                            .getInstance().get(dev.devId);
                    // The time label is only set when a fisheye frame is cached for the device. A
                    // first field of "YYYY-MM-DD hh:mm:ss" becomes "DD/MM/YYYY hh:mm:ss".
                    if (info != null) {
                        new FishEyeInfo(info);
                        // Takes the part of the parsed string before the first ';'. A field
                        // without a space, or a date with fewer than two dashes, throws
                        // ArrayIndexOutOfBoundsException, and nothing here catches it.
                        String dateTime = MsgParser.parse(obj.str).split(";")[0];
                        String date = dateTime.split(" ")[0];
                        String time = date.split("-")[2] + "/" + date.split("-")[1] + "/"
                                + date.split("-")[0] + " " + dateTime.split(" ")[1];
                        wndCtrl.setChnTime(0, time);
                    }
                }
                break;

            case 5509:
                // Always stops window 0, whatever the sender.
                stopPlay(0);
                break;

            case 5513:
                wndIndex = findWndIndex(obj.sender);
                if (wndIndex != -1) {
                    // The state is set only when the sender matches a window's play handle.
                    updateState(wndIndex, 8);
                }
                break;

            case 5526:
                System.out.println("------------------>yuyanjiaozheng");
                // obj.pData holds the frame bytes, and msg.arg2 selects the frame kind (3, 4 or 5
                // in handleFrameData). playListener receives the same selector afterwards.
                handleFrameData(obj.pData, msg.arg2);
                IntSelectListener l =
                        playListener;
                if (l != null) {
                    l.onSelected(msg.arg2);
                }
                break;

            case 5516:
                wndIndex = findWndIndex(obj.sender);
                if (wndIndex != -1) {
                    System.out.println("re_buffer_begin-->");
                    updateState(wndIndex, 2);
                }
                break;

            case 5517:
                wndIndex = findWndIndex(obj.sender);
                if (wndIndex != -1) {
                    System.out.println("re_buffer_end-->");
                    updateState(wndIndex, 0);
                    // The window returns to state 0 and the raw content is passed to
                    // frameListener.
                    MsgContentListener listener =
                            frameListener;
                    if (listener != null) {
                        frameListener.onContent(obj);
                    }
                }
                break;

            case 5514:
                wndIndex = findWndIndex(obj.sender);
                if (wndIndex != -1) {
                    updateState(wndIndex, 0);
                }
                break;

            case 5525:
                // Sets window 0 without looking up the sender.
                updateState(0, 0);
                break;

            case 5501:
                wndIndex = findWndIndex(obj.sender);
                // Errors are handled only when a window matches the sender. A non-negative result
                // falls through to state 0.
                if (msg.arg1 < 0 && wndIndex >= 0) {
                    if (msg.arg1 == -11301) {
                        try {
                            // The dialog opens only when it is not already pending and the
                            // construction context has the same class as AppContext.getContext().
                            // Any exception is swallowed, and the result is still 0.
                            if (reconnecting
                                    || !context
                                            .getClass()
                                            .getName()
                                            .equals(
                                                    AppContext
                                                            .getContext()
                                                            .getClass()
                                                            .getName())) {
                                return 0;
                            }
                            reconnecting = true;
                            DialogUtils.showPasswordSetup(
                                    AppContext.getContext(),
                                    AppDataManager.getInstance()
                                            .findDevice(device.devId),
                                    msg.what, this);
                            return 0;
                        } catch (Exception e) {
                            return 0;
                        }
                    }
                    // This code sets state 14 and shows no error toast.
                    if (msg.arg1 == -70127) {
                        updateState(
                                wndIndex,
                                14);
                        return 0;
                    }

                    if (isRecoverableError(msg.arg1)) {
                        ErrorCodeManager.getInstance().showError(
                                msg.what, msg.arg1, obj.str,
                                false);
                        updateState(wndIndex, 1);
                        return 0;
                    }

                    // An unlisted error leaves the window in state 11, and the caller gets -1.
                    updateState(wndIndex, 11);
                    return -1;
                }

                updateState(wndIndex, 0);
                break;

            default:
                break;
        }
        return 0;
    }

    /**
     * handleFrameData sets the flag for software fisheye frames with lens type 3; it is false when
     * the window has no session.
     */
    public boolean isFish180(int wndId) {
        DeviceSession d = (DeviceSession) wndCtrl.getWndData(wndId);
        if (d == null) {
            return false;
        }
        return d.fish180;
    }

    /**
     * handleFrameData sets the flag for software fisheye frames with lens type 1 or 2.
     */
    public boolean isFish360(int wndId) {
        DeviceSession d = (DeviceSession) wndCtrl.getWndData(wndId);
        if (d == null) {
            return false;
        }
        return d.fish360;
    }

    public boolean isRecording(int wndId) {
        DeviceSession ds = (DeviceSession) wndCtrl.getWndData(wndId);
        if (ds == null) {
            return false;
        }
        return ds.recording;
    }

    public int getPlayState() {
        return wndCtrl.getState(0);
    }

    @Override
    public void onClick(View view, int n) {
        // Only the play button toggles pause, for window n.
        if (view.getId() == R.id.btnPlay0) {
            togglePause(n);
        }
    }

    public VideoWndCtrl getWndCtrl() {
        return this.wndCtrl;
    }

    /**
     * Sets the volume to 100 on the play handle. State 9 goes to the listener through
     * dispatchState, not updateState, so the window's stored state stays as it was. disableSound
     * mirrors this with volume 0 and state 10.
     */
    public boolean enableSound(int wndId) {
        DeviceSession dev = (DeviceSession) wndCtrl.getWndData(wndId);
        if (dev == null) {
            return false;
        }
        dev.soundOn = true;
        FunSDK.MediaSetSound(dev.playHandle,
                100, 0);
        dispatchState(0,
                9);
        return true;
    }

    public VideoWndCtrl getVideoWnd() {
        return wndCtrl;
    }

    /**
     * pauseState 1 means paused. Pausing passes 1 to MediaPause and sets state 1; resuming passes
     * 0 and sets state 0. Recording is stopped after either direction, and stopRecord does nothing
     * when no recording is running.
     */
    public void togglePause(int wndId) {
        DeviceSession dev = (DeviceSession) wndCtrl.getWndData(wndId);
        if (dev == null) return;

        // A zero handle means nothing is playing, so there is nothing to pause.
        if (dev.playHandle == 0) return;

        if (dev.pauseState == 1) {
            FunSDK.MediaPause(dev.playHandle, 0, 0);
            dev.pauseState = 0;
            updateState(wndId, 0);
        } else {
            FunSDK.MediaPause(dev.playHandle, 1, 0);
            dev.pauseState = 1;
            updateState(wndId, 1);
        }

        stopRecord(wndId);
    }

    public void clearWindow() {
        wndCtrl.clearWnd(0);
    }

    public boolean hasSensor() {
        return sensorManager != null;
    }

    public void setShape2(int shape) {
        wndCtrl.setShape(0, shape);
    }

    /**
     * Clearing reconnecting lets a later -11301 result open the password dialog again.
     */
    public void markStopped(int wndId) {
        updateState(wndId, 7);
        reconnecting = false;
    }

    /**
     * While a handle is live, the record path is sent through settings.notifyStatus before
     * recording stops. Then the media stops and the handle is zeroed. State 4 is set even when no
     * handle was live, which matches the state setDevice starts with.
     */
    public void stopPlay(int wndId) {
        DeviceSession d = (DeviceSession) wndCtrl.getWndData(wndId);
        if (d == null) return;

        if (d.playHandle != 0) {
            if (d.recording && ScreenUtil.isNotEmpty(d.recordPath)) {
                settings
                        .notifyStatus(1, d.recordPath);
            }
            stopRecord(wndId);
            FunSDK.MediaStop(d.playHandle);
            d.playHandle = 0;
            d.recording = false;
        }

        updateState(wndId, 4);
    }

    public void restoreWnd() {
        wndCtrl.restoreWnd(0);
    }

    /**
     * Unlike togglePause, this only pauses. An already paused window just has its recording
     * stopped.
     */
    public void pausePlay(int wndId) {
        DeviceSession d = (DeviceSession) wndCtrl.getWndData(wndId);
        if (d == null) return;

        if (d.playHandle != 0) {
            if (d.pauseState != 1) {
                FunSDK.MediaPause(d.playHandle, 1, 0);
                d.pauseState = 1;
                updateState(wndId, 1);
            }
            stopRecord(wndId);
        }
    }

    /**
     * Resumes playback: it passes 0 to MediaPause and sets pauseState and state to 0, like the
     * resume branch of togglePause, but it leaves any recording running.
     */
    public void forcePause(int wndId) {
        DeviceSession d = (DeviceSession) wndCtrl.getWndData(wndId);
        if (d == null) return;
        if (d.playHandle != 0) {
            FunSDK.MediaPause(d.playHandle, 0, 0);
            d.pauseState = 0;
            updateState(wndId, 0);
        }
    }

    public void attachView(ViewGroup parent) {
        // Attaches only to an empty parent; otherwise it only logs.
        if (parent.getChildCount() == 0) {
            parent.addView(wndCtrl, 0,
                    new ViewGroup.LayoutParams(-1, -1));
            return;
        }
        Log.e("XMMediaPlayer", "窗口已经绑定");
    }

    /**
     * Stops window 0, mutes it, releases the sensor listener and removes the surface. The mute,
     * sensor and surface steps are skipped when window 0 has no session.
     */
    public void closePlayer() {
        stopPlay(0);
        DeviceSession dev = (DeviceSession) wndCtrl.getWndData(0);
        if (dev == null) {
            return;
        }
        FunSDK.MediaSetSound(dev.playHandle, 0, 0);
        dev.soundOn = false;
        unregisterSensor();
        wndCtrl.removeSurface(0);
    }

    /**
     * Returns 4, the same value stopPlay sets, for a negative index, a missing wndCtrl, a missing
     * session or a zero handle. Otherwise it returns the window's current state.
     */
    public int getStreamType(int wndId) {
        if (wndId < 0 || wndCtrl == null) {
            return 4;
        }

        DeviceSession d = (DeviceSession) wndCtrl.getWndData(wndId);
        if (d == null) {
            return 4;
        }

        if (d.playHandle == 0) {
            return 4;
        }

        return wndCtrl.getState(wndId);
    }

    /**
     * Reads the value that setWndMode stores; 0 when the window has no session.
     */
    public int getWndMode(int wndId) {
        DeviceSession d = (DeviceSession) wndCtrl.getWndData(wndId);
        return d != null ? d.streamType : 0;
    }

    public boolean isSoundOn(int wndId) {
        DeviceSession d = (DeviceSession) wndCtrl.getWndData(wndId);
        return d != null ? d.soundOn : false;
    }

    public void markError(int wndId) {
        updateState(wndId, 11);
        reconnecting = false;
    }

    public void setCameraMount2(int mount) {
        wndCtrl.setCameraMount(0, mount);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Returns the path of the file just closed, or null when nothing was recording. Shutting down
     * the executor stops the tick timer. recordTicks keeps its last value until the next
     * startRecord resets it.
     */
    public String stopRecord(int wndId) {
        DeviceSession d = (DeviceSession) wndCtrl.getWndData(wndId);
        if (d == null || !d.recording) {
            return null;
        }

        synchronized (recordLock) {
            if (recordTask != null && recordExecutor != null) {
                recordExecutor.shutdown();
                recordExecutor = null;
                recordTask = null;
            }
            FunSDK.MediaStopRecord(d.playHandle, 0);
            d.recording = false;
        }
        return d.recordPath;
    }

    public int getChannelNo() {
        return device != null ? device.channel : 0;
    }

    public int getWndSize() {
        return wndCtrl.getWndCount();
    }

    public int getPlayHandle() {
        return device != null ? device.playHandle : 0;
    }

    /**
     * Releases the SDK user handle held by the current device session.
     */
    public void unregister() {
        DeviceSession dev = device;
        if (dev != null) {
            FunSDK.UnRegUser(dev.userHandle);
        }
    }

    /**
     * The listener gets (tag, wndId, state). The tag is 7 for a PlaybackBase subclass, 6 for a
     * LivePlayWidget and -1 for anything else, so one listener can tell players apart.
     */
    public final void dispatchState(int wndId, int state) {
        IntTripleListener l = stateListener;
        if (l != null) {
            if (this instanceof PlaybackBase) {
                stateListener.onValues(7,
                        wndId, state);
            } else if (this instanceof LivePlayWidget) {
                stateListener.onValues(6,
                        wndId, state);
            } else {
                stateListener.onValues(-1, wndId,
                        state);
            }
        }
    }

    /**
     * data must not be null, since it is dereferenced at once. The session starts with pauseState
     * 1 and becomes window 0's data; the window is then selected and shown, and reaches state 4.
     */
    public void setDevice(T data) {
        this.device = data;
        data.pauseState = 1;
        wndCtrl.setWndData(0, data);
        wndCtrl.setSelect(0);
        wndCtrl.showWnd(1);
        updateState(0, 4);
    }

    public void setWndMode(int wndId, int mode) {
        DeviceSession d = (DeviceSession) wndCtrl.getWndData(wndId);
        if (d != null) {
            d.streamType = mode;
        }
    }

    /**
     * Unlike the one-argument overload, this returns the device's index field, not a window state.
     */
    public int getStreamType() {
        return device != null ? device.index : 0;
    }

    /**
     * Refuses to start with no play handle, with this window in state 1, or with window 0 in any
     * state other than 0. The last two checks are skipped while a recording is already running. In
     * that case a second call begins a new file and replaces the timer.
     */
    @SuppressLint({"SimpleDateFormat"})
    public boolean startRecord(int wndId, String dir) {
        DeviceSession d = (DeviceSession) wndCtrl.getWndData(wndId);
        if (d == null) return false;
        if (d.playHandle == 0) {
            Toast.makeText(context, FunSDK.TS("video_not_play"),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (wndCtrl.getState(wndId) == 1
                && !d.recording) {
            Toast.makeText(context,
                    FunSDK.TS("record_failure_pause"), Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else if (wndCtrl.getState(0) != 0
                && !d.recording) {
            Toast.makeText(context, FunSDK.TS("waiting_buffering"),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else {
            synchronized (recordLock) {
                d.recording = true;
                // The file is named by the current time, so a recording started at hh:mm:ss is
                // saved as dir/yyyyMMddhhmmss.mp4. Two starts within the same second produce the
                // same path.
                String fileName =
                        new SimpleDateFormat("yyyyMMddHHmmss")
                                .format(new Date());
                SDK_FishEyeFrame fish =
                        FishFrameCache.getInstance().get(d.devId);
                if (fish != null) {
                    new FishEyeInfo(
                            fish);
                    d.recordPath = dir
                            + File.separator
                            + fileName
                            + ".mp4";
                } else {
                    d.recordPath = dir + File.separator + fileName
                            + ".mp4";
                }
                FunSDK.MediaStartRecord(d.playHandle, d.recordPath, 0);
                // Any previous timer is shut down first, so only one executor ever ticks for this
                // player.
                if (recordTask != null
                        && recordExecutor != null) {
                    recordExecutor.shutdown();
                    recordExecutor = null;
                    recordTask = null;
                }
                recordTask = new RecordTimerTask();
                recordExecutor =
                        Executors.newScheduledThreadPool(1);
                // The first tick fires one second after the start, then every second; recordTicks
                // is zeroed under the same lock.
                recordExecutor.scheduleAtFixedRate(
                        recordTask, 1000L, 1000L,
                        TimeUnit.MILLISECONDS);
                recordTicks = 0;
                return true;
            }
        }
    }

    /**
     * A GL2JNIView gets the manager and its sensor on first use, turns always-scroll off, and is
     * registered as the listener. For a VRSoftGLView, the sensor is chosen only when the manager
     * is first created, from the view's type and camera mount. Other surfaces are left alone.
     */
    public void registerSensor() {
        SurfaceView view = wndCtrl.getWndSurface(0);
        if (view instanceof GL2JNIView) {
            if (sensorManager == null) {
                sensorManager =
                        (SensorManager) context
                                .getSystemService(Context.SENSOR_SERVICE);
                sensor = sensorManager.getDefaultSensor(4);
            }
            GL2JNIView v = (GL2JNIView) view;
            v.setAlwaysScroll(false);
            sensorManager.registerListener(v, sensor,
                    2);
        } else if (view instanceof VRSoftGLView) {
            if (sensorManager == null) {
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                VRSoftGLView glView = (VRSoftGLView) view;
                int type = glView.getType();
                int mount = glView.getCameraMount();
                // With type 0 and mount 0, and with type 1, a sensor is chosen. Any other
                // combination keeps the current sensor field, which unregisterSensor leaves null.
                if (type == 0
                        && mount == 0) {
                    sensor = sensorManager
                            .getDefaultSensor(1);
                } else {
                    if (type == 1) {
                        sensor = sensorManager
                                .getDefaultSensor(3);
                    }
                }
            }
            sensorManager.registerListener((VRSoftGLView) view,
                    sensor, 2);
        }
    }

    public String getDeviceId() {
        return device != null ? device.devId : null;
    }

    /**
     * Builds a path from the current time plus the epoch milliseconds, so two shots in the same
     * second still get different names. Fisheye 180VR and 360VR frames use .fyuv; everything else
     * uses .jpg. The resolved path is returned after the SDK snap call is made.
     */
    public String snapshot(int wndId, String dir) {
        DeviceSession d = (DeviceSession) wndCtrl.getWndData(wndId);
        if (d == null) return null;
        // No snapshot is taken while wndCtrl.getState(0) reports 2.
        if (wndCtrl.getState(0) == 2) {
            Toast.makeText(context, FunSDK.TS("waiting_buffering"), Toast.LENGTH_SHORT)
                    .show();
            return null;
        }
        String fileName =
                new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                        + System.currentTimeMillis();
        SDK_FishEyeFrame fish = FishFrameCache.getInstance().get(d.devId);
        String path;
        if (fish != null) {
            FishEyeType type =
                    new FishEyeInfo(fish).type;
            if (type == FishEyeType.FISHEYE_180VR || type == FishEyeType.FISHEYE_360VR) {
                path =
                        dir + File.separator + fileName
                                + ".fyuv";
            } else {
                path = dir + File.separator + fileName + ".jpg";
            }
        } else {
            path = dir + File.separator + fileName + ".jpg";
        }
        String savePath = FileUtils.resolvePath(path);
        FunSDK.MediaSnapImage(d.playHandle, savePath, 0);
        return savePath;
    }

    /**
     * Same setup as the other constructor, but wndCtrl is not added to a parent; attachView does
     * that later.
     */
    public BasePlayer(Context cxt, int count) {
        context = cxt;
        wndCtrl = new VideoWndCtrl(cxt, 1, this, this);
        settings = EventDispatcher.getInstance();
    }

    public boolean disableSound(int wndId) {
        DeviceSession d = (DeviceSession) wndCtrl.getWndData(wndId);
        if (d == null) {
            return false;
        }
        d.soundOn = false;
        FunSDK.MediaSetSound(d.playHandle, 0, 0);
        dispatchState(0, 10);
        return true;
    }

    public void setWndParam(int wndId, int param) {
        // Forwards to the window control's size setter for that window.
        wndCtrl.setWndSize(wndId, param);
    }

    public void setScale(float scale) {
        wndCtrl.setScale(scale);
    }

    public void setZoomRect(float scale, int x, int y, int flags) {
        wndCtrl.setScale(scale, x, y, flags);
    }

    public void setGestureListener(VideoWndCtrl.GestureCallback callback) {
        wndCtrl.setOnViewSimpleGestureListener(callback);
    }

    /**
     * Scans the first windowCount windows for a session whose play handle equals handle. It
     * returns that session's index field, not the loop position, and -1 when nothing matches.
     * Every scanned window must hold a session, because each one is cast and dereferenced.
     */
    public final int findWndIndex(int handle) {
        for (int i = 0; i < windowCount; i++) {
            if (((DeviceSession) wndCtrl.getWndData(i)).playHandle == handle) {
                return ((DeviceSession) wndCtrl
                        .getWndData(i)).index;
            }
        }
        return -1;
    }

    /**
     * The payload must be longer than 8 bytes; the first 8 are skipped and the rest is decoded
     * into a struct chosen by wndId. For example, a 40-byte payload yields a 32-byte buffer.
     * Selector 3 decodes hardware, 4 software, and 5 a CM frame, except for devices in
     * DewarpWhitelist. Any other selector, or a short payload, leaves fish null and does nothing
     * further.
     */
    public void handleFrameData(byte[] value, int wndId) {
        SDK_FishEyeFrame fish = null;
        if (value != null && value.length > 8) {

            if (wndId == 3) {
                logFrameHex(value);
                SDK_FishEyeFrameHW frame =
                        new SDK_FishEyeFrameHW();
                int length = value.length - 8;
                byte[] buffer = new byte[length];
                System.arraycopy(value, 8, buffer, 0, length);
                ByteUtils.bytesToObj(frame, buffer);
                fish = frame;
            } else if (wndId == 4) {
                logFrameHex(value);
                SDK_FishEyeFrameSW frame =
                        new SDK_FishEyeFrameSW();
                int length = value.length - 8;
                byte[] buffer = new byte[length];
                System.arraycopy(value, 8, buffer, 0, length);
                ByteUtils.bytesToObj(frame, buffer);
                fish = frame;
            } else if (wndId == 5) {
                logFrameHex(value);
                DeviceSession dev =
                        (DeviceSession) wndCtrl.getWndData(0);
                if (!DewarpWhitelist.getInstance().contains(dev.devId)) {
                    SDK_FishEyeFrameCM frame =
                            new SDK_FishEyeFrameCM();
                    int length = value.length - 8;
                    byte[] buffer = new byte[length];
                    System.arraycopy(value, 8, buffer, 0, length);
                    ByteUtils.bytesToObj(frame, buffer);
                    fish = frame;
                }
            }
        }
        DeviceSession dev = (DeviceSession) wndCtrl.getWndData(0);
        if (dev != null && fish != null && wndCtrl != null) {
            SDBDeviceInfo info = AppDataManager.getInstance().findDevice(dev.devId);
            // A stored device type of 0 is replaced with 17 for software frames and 10 for
            // hardware frames, and the change is pushed to the SDK. A CM frame pushes the record
            // unchanged.
            if (info != null && info.st_7_nType == 0) {
                if (wndId == 4) {
                    info.st_7_nType = 17;
                } else if (wndId == 3) {
                    info.st_7_nType = 10;
                }
                FunSDK.SysChangeDevInfo(0, ByteUtils.objToBytes(info), "", "", 0);
            }
            if (fish instanceof SDK_FishEyeFrameSW) {
                SDK_FishEyeFrameSW swFrame = (SDK_FishEyeFrameSW) fish;
                // Lens types 1 or 2 mark a 360 view and type 3 a 180 view. Each flag is saved
                // under a key made of a prefix plus the device id.
                dev.fish360 = swFrame.st_1_lensType == 1
                                || swFrame.st_1_lensType == 2;
                SharedPrefs.getInstance(context)
                        .putBoolean("is_fish_sw_360" + dev.devId,
                                dev.fish360);
                //判断是否是180度
                dev.fish180 =
                        ((SDK_FishEyeFrameSW) fish).st_1_lensType == 3;
                SharedPrefs.getInstance(context)
                        .putBoolean("is_fish_sw_180" + dev.devId,
                                dev.fish180);
                SharedPrefs.getInstance(context).putBoolean("is_fish" + dev.devId, true);
            } else if (fish instanceof SDK_FishEyeFrameHW) {
                SharedPrefs.getInstance(context).putBoolean("is_fish_hw" + dev.devId,
                        true);
                SharedPrefs.getInstance(context).putBoolean("is_fish" + dev.devId, true);
            } else if (fish instanceof SDK_FishEyeFrameCM) {
                SharedPrefs.getInstance(context)
                        .putBoolean("is_distortion_cm" + dev.devId,
                                true);
            }
            SDK_FishEyeFrame existing =
                    FishFrameCache.getInstance().get(dev.devId);
            // The cache is written only when no frame is stored yet or the stored one does not
            // equal the new one.
            if (existing == null || !existing.equals(fish)) {
                FishFrameCache.getInstance().put(dev.devId, fish);
            }
            DebugLog.logPreload(dev.devId + "_hasFishFrame");
            // When not ready, the frame stays cached but is not applied here.
            if (isReady()) {
                applyFrame(fish);
            }
        }
    }


    /**
     * Skips unchanged states, so the listener only sees transitions. enableSound and disableSound
     * call dispatchState directly and bypass this check.
     */
    public final void updateState(int id, int state) {
        if (wndCtrl.getState(id) == state) {
            return;
        }
        wndCtrl.setState(id, state);
        dispatchState(id, state);
    }

    public void setReady(boolean state) {
        ready = state;
    }

    /**
     * Writes each byte as two lowercase hex digits followed by a space; & 0xFF turns negative
     * bytes into 0 to 255. For example, bytes 0x0A and 0xFF give "0a ff ".
     */
    public final void logFrameHex(byte[] arr) {
        String hex = "";
        for (int i = 0; i < arr.length; i++) {
            hex = hex + String.format("%02x ", arr[i] & 0xFF);
        }
        Log.d("test", "--> Frame : " + hex);
    }

    public void setStateListenerFor(IntTripleListener state) {
        this.stateListener = state;
    }

    /**
     * Any exception from building the FishEyeInfo or rendering is printed and swallowed, so the
     * frame callback continues.
     */
    public void applyFrame(SDK_FishEyeFrame frame) {
        try {
            FishEyeInfo fish = new FishEyeInfo(frame);
            renderFrame(fish);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when no device is set. Attribute 10015 is set to 0 while the surface is
     * removed, rebuilt by updateConfig and rebound to the play handle, and is set back to 1
     * afterwards. renderListener is told in both branches.
     */
    public boolean renderFrame(FishEyeInfo fish) {
        if (device == null) return false;
        if (!fish.isCompatible(wndCtrl.getWndSurface(0))) {
            // The current surface cannot show this frame type: rebuild it and rebind playback
            FunSDK.SetIntAttr(device.playHandle, 10015, 0);
            wndCtrl.removeSurface(0);
            wndCtrl.updateConfig(-1, fish);
            FunSDK.MediaSetPlayView(device.playHandle,
                    wndCtrl.getWndSurface(0), 0);
            FunSDK.SetIntAttr(device.playHandle, 10015, 1);
        } else {
            wndCtrl.updateConfig(-1, fish);
        }
        if (renderListener != null) {
            renderListener.onDone();
        }
        return true;
    }

    /**
     * Turns always-scroll back on for a GL2JNIView. Nulling the manager and sensor makes the next
     * registerSensor look them up again, including the VRSoftGLView sensor choice.
     */
    public void unregisterSensor() {
        SurfaceView view = wndCtrl.getWndSurface(0);
        if (view instanceof GL2JNIView) {
            if (sensorManager != null) {
                GL2JNIView v = (GL2JNIView) view;
                v.setAlwaysScroll(true);
                sensorManager.unregisterListener(v);
                sensorManager = null;
                sensor = null;
            }
        } else if (view instanceof VRSoftGLView) {
            if (sensorManager != null) {
                sensorManager.unregisterListener((VRSoftGLView) view);
                sensorManager = null;
                sensor = null;
            }
        }
    }

    public void setWndData(int wndId, Object data) {
        // Hands data to wndCtrl's setOnZoomListener for the given window.
        wndCtrl.setOnZoomListener(wndId, data);
    }

    public void setWifiIcon(Drawable drawable) {
        wndCtrl.setWiFiSignalIco(0, drawable);
    }

    public void setDoorbellMode(boolean mode) {
        wndCtrl.setDoorBellWallMode(0, mode);
    }

    public void setPlayListener(IntSelectListener l) {
        this.playListener = l;
    }

    public void setSnapListener(InfoListener l) {
        this.snapListener = l;
    }

    public void setRenderListener(DoneListener l) {
        this.renderListener = l;
    }

    /**
     * Dialog callbacks for the password prompt; both are empty, so reconnecting stays set until
     * markStopped or markError.
     */
    @Override
    public void onConfirm(Object data, boolean value) {
    }

    @Override
    public void onDismiss(Object data, boolean value) {
    }

    /**
     * Runs on the recording executor's thread. It bumps recordTicks and then posts to handler, so
     * eventListener is called on the handler's thread.
     */
    public final class RecordTimerTask implements Runnable {
        @Override
        public void run() {
            // Counts recorded seconds and notifies the main thread
            nextRecordTick(BasePlayer.this);
            getHandler(BasePlayer.this).sendEmptyMessage(0);
        }
    }

    public static int getRecordTicks(BasePlayer basePlayer) {
        return basePlayer.recordTicks;
    }

    public static Handler getHandler(BasePlayer basePlayer) {
        return basePlayer.handler;
    }

    public static LongListener getEventListener(
            BasePlayer basePlayer) {
        return basePlayer.eventListener;
    }

    /**
     * Post-increment: with recordTicks at 0, it returns 0 and leaves the field at 1.
     */
    public static int nextRecordTick(BasePlayer basePlayer) {
        int i = basePlayer.recordTicks;
        basePlayer.recordTicks = i + 1;
        return i;
    }

}
