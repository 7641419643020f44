/*
 * Drives a remote recording-playback screen for one device: it wakes the device, searches the
 * selected day's recordings, and plays, seeks, snapshots and clips them. onSetup reads the start
 * date and device from the intent, wires views and a RecordPlayback player, then wakes the device
 * through DeviceHandle; a successful wake reaches resumeOrSearch, which resumes, seeks to
 * seekSeconds or starts a search filtered by the two record-type boxes. Results reach the
 * time-axis and file-list fragments through onSearchResult, and those fragments call back into
 * openPage, onNamesLoaded and seekToTime to move playback. The shared calendar holds the selected
 * day for every search and seek, and player callbacks keep the portrait and landscape button pairs
 * in step.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.main.MyApplication;
import com.ui.controls.BubbleSeekBar;
import com.ui.controls.ButtonCheck;
import com.ui.controls.SquareProgressBar;
import com.ui.controls.XTitleBar;
import com.ui.media.VideoWndCtrl;
import com.xm.device.idr.entity.CallBack;
import com.sydevia.MainActivity;
import com.sydevia.devset.AlarmPicViewActivity;
import com.sydevia.fragment.PlayBackByFileFragment;
import com.sydevia.fragment.PlayBackByTimeFragment;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SwitchFishEyeView;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.util.MsgParser;
import app.idr.alarm.DeviceHandle;
import app.settings.SettingsStore;
import alarm.dialog.CalendarDialog;
import alarm.dialog.DialogUtils;
import app.ui.listener.DeviceStateController;
import app.ui.listener.InfoListener;
import app.ui.listener.IntTripleListener;
import app.ui.listener.MsgContentListener;
import app.ui.listener.RefreshListener;
import app.ui.listener.StringArrayListener;
import app.playback.file.FileSearcher;
import app.playback.file.RecordPlayback;
import app.util.ShareHelper;
import app.util.ToastUtil;
import app.devicelist.AutoHideViews;
import app.devicelist.PositionListener;
import app.core.AppContext;
import app.ui.dialog.LoadingDialog;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class PlayBackActivity extends BaseActivity implements FileSearcher.SearchCallback, DeviceStateController, StringArrayListener, ButtonCheck.OnButtonClickListener, CompoundButton.OnCheckedChangeListener, IntTripleListener, VideoWndCtrl.GestureCallback, CalendarDialog.DateListener, SquareProgressBar.SpeedPlayCallback, MsgContentListener, RefreshListener, InfoListener {
    /**
     * Receives the outcome of every DeviceHandle.wakeUp call (from onSetup, onRestart and the
     * password dialog), so it is the gate that starts playback or a search.
     */
    public CallBack<Boolean> queryCallback = new CallBack<Boolean>() {

        @Override
        public void onError(Message msg, MsgContent arg) {
            // Dismisses the "Searching" progress that handleSearchMessage may have shown before
            // the wake attempt.
            getAppHelper().dismiss();
            // Error code -11301 opens the password dialog instead of closing the screen; any other
            // error shows a failure toast and finishes.
            if (msg.arg1 == -11301) {
                PlayBackActivity.this.handleSearchMessage(msg);
            } else {
                Toast.makeText(getApplicationContext(), "查询录像失败，请重试...", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onSuccess(Boolean t) {
            // A false result does nothing, so the screen stays idle until another wake attempt
            // succeeds.
            if (t) {
                resumeOrSearch();
            }
        }

        @Override
        public void onFail(int errorId) {
            // Only errorId 3 is handled: it shows the DEV_SLEEP_AND_CAN_NOT_WAKE_UP text, opens
            // MainActivity and closes this screen; other ids are ignored.
            if (errorId == 3) {
                Toast.makeText(PlayBackActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), Toast.LENGTH_LONG).show();
                PlayBackActivity.this.startActivity2(MainActivity.class);
                PlayBackActivity.this.finish();
            }
        }

    };
    public XTitleBar titleBar;

    /**
     * True while the landscape layout from enterFullScreen is active; toggleOrientation reads it
     * to choose the opposite orientation.
     */
    public boolean fullScreen = false;

    /**
     * Tracks which time-axis scale the interval icon shows; onStateChanged flips it between
     * setDayIndex(10) and setDayIndex(60).
     */
    public boolean intervalMin;
    public ImageView intervalIv;

    public PlayBackByFileFragment fileFragment;

    /**
     * 时间轴
     */
    public PlayBackByTimeFragment timeFragment;

    /**
     * 顶部横幅
     */
    public XTitleBar.RightClickListener rightClickListener = new XTitleBar.RightClickListener() {
        // The third right-side title-bar action opens the date picker, which pauses playback until
        // a date is chosen.
        @Override
        public void onClick3() {
            showDatePicker();
        }
    };

    /**
     * 播放器
     */
    public RecordPlayback player;

    /**
     * 视频显示view容器
     */
    public FrameLayout wndLayout;
    public RelativeLayout wndContainer;

    /**
     * 控制按钮
     */
    public ButtonCheck voiceButton;
    public ButtonCheck takePhotoButton;
    public RingProgressView montageButton;
    public ButtonCheck scrButton;
    public ButtonCheck stopButton;
    /**
     * 横屏控制按钮
     */
    public ButtonCheck voiceScrButton;
    public ButtonCheck takePhotoScrButton;
    public RingProgressView montageScrButton;
    public ButtonCheck scrScrButton;
    public ButtonCheck stopScrButton;

    /**
     * 正常播放
     */
    public CheckBox regularCheck;
    /**
     * 告警录像
     */
    public CheckBox alarmCheck;

    public DeviceHandle deviceHandle;
    public androidx.fragment.app.FragmentManager fragmentManager;
    /**
     * Set from the "idrStartPlay" intent extra equal to 1; when true, onDestroy also releases the
     * device and removes its stored key.
     */
    public boolean idrStartPlay = false;

    /**
     * Playback position kept from onNamesLoaded while the time axis scrolls; when above zero,
     * resumeOrSearch seeks here instead of searching again. Cleared in onDestroy.
     */
    public int seekSeconds = 0;

    /**
     * 选择日期
     */
    public Calendar calendar;

    /**
     * Start date and time from the intent as {year, month, day, hour, min, sec}; the month uses
     * Calendar's 0-based numbering because its default comes from Calendar.MONTH.
     */
    public int[] timeParts;

    public LinearLayout controlsLayoutScr;

    public TextView noticeMessage;

    /**
     * Time in milliseconds of the last playback completion handled by onRefresh, or -1 when none
     * is being tracked.
     */
    public long lastCompletedTime = -1;
    public CheckBox smartPlaySwitch;

    public SeekBar progressBar;
    /**
     * Last SeekBar position seen in onProgressChanged, read by onStopTrackingTouch to compute the
     * seek target.
     */
    public int progressValue;
    public TextView speedText;

    public AutoHideViews autoHideViews;
    public SwitchFishEyeView fishEyeView;
    public ViewGroup.LayoutParams wndLayoutParams;

    public String fromActivity = "";

    /**
     * Chooses what tapping the notice shares: 1 shares savedPath as an image (set after a
     * snapshot), 2 as a video (set after a clip).
     */
    public int noticeType = 0;
    /**
     * File path of the latest snapshot or clip, used by the notice tap to share it.
     */
    public String savedPath;
    public int year;
    public int month;
    public int day;
    public boolean isStopped;
    /**
     * Main-thread handler for delayed notice hiding, orientation reset and
     * restart-after-completion; onDestroy removes all of its callbacks.
     */
    public Handler handler = new Handler();
    /**
     * Hides the notice banner; showNotice reposts it so the banner disappears 3 seconds after the
     * latest notice.
     */
    private final Runnable hideNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            PlayBackActivity.this.noticeMessage.setVisibility(View.GONE);
        }
    };
    public String devId;

    /**
     * Fixed answers to DeviceStateController: busy, connected and logged in always report true,
     * and setBusy ignores its argument.
     */
    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isLoggedIn() {
        return true;
    }

    @Override
    public void setBusy(boolean busy) {

    }

    /**
     * Returns 0 without acting on any SDK message; search and device results arrive through the
     * other callbacks instead.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_remoteplayback);
        // The calendar must exist before readIntent, because it supplies the default for every
        // missing date or time extra.
        calendar = Calendar.getInstance();
        /// 读取intent
        readIntent();
        // 初始化控件
        initViews();
        /// 初始化播放器
        initPlayer();
        /// 显示或隐藏鱼眼视角
        initFishEye();
        // 初始化回调接口
        initTimeListener();
        // DeviceHandle is created last, once the player and views exist, because its wake result
        // goes straight to resumeOrSearch.
        deviceHandle = new DeviceHandle(this, getIntent().getIntExtra("devType", 0), devId);
        deviceHandle.wakeUp(queryCallback);
    }

    /**
     * Shows the password setup dialog for this device with msg.what; choosing an item retries the
     * wake and shows "Searching" only when wakeUp returns true.
     */
    public final void handleSearchMessage(Message msg) {
        DialogUtils.showPasswordSetup(AppContext.getContext(), AppDataManager.getInstance().findDevice(devId), msg.what, new PositionListener() {
            @Override
            public void onItemSelected2(int position) {
                if (deviceHandle.wakeUp(queryCallback)) {
                    getAppHelper().showWithMessage(FunSDK.TS("Searching"));
                }
            }
        });
    }

    public final void readIntent() {
        Intent intent = getIntent();

        if (intent == null) {
            finish();
        }

        // Each missing extra falls back to the current date and time, so an intent with only
        // "devId" starts at now.
        timeParts = new int[6];
        timeParts[0] = intent.getIntExtra("year", calendar.get(Calendar.YEAR));
        timeParts[1] = intent.getIntExtra("month", calendar.get(Calendar.MONTH));
        timeParts[2] = intent.getIntExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
        timeParts[3] = intent.getIntExtra("hour", calendar.get(Calendar.HOUR_OF_DAY));
        timeParts[4] = intent.getIntExtra("min", calendar.get(Calendar.MINUTE));
        timeParts[5] = intent.getIntExtra("sec", calendar.get(Calendar.SECOND));
        devId = intent.getStringExtra("devId");
        // Compared with AlarmPicViewActivity's simple name in openPage to decide whether to jump
        // to the file holding the intent's time.
        fromActivity = intent.getStringExtra("fromActivity");
        idrStartPlay = intent.getIntExtra("idrStartPlay", 0) == 1;
    }

    /**
     * Must run after initPlayer, because the fisheye switch view is built with the player, and
     * after initViews, which sets wndLayout.
     */
    public final void initFishEye() {
        // Anchored at the bottom-left of the video frame in portrait; enterFullScreen moves it to
        // the vertical centre.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
        fishEyeView = new SwitchFishEyeView(getApplication(), player);
        fishEyeView.setLayoutParams(params);
        wndLayout.addView(fishEyeView);
    }

    public final void initViews() {
        autoHideViews = new AutoHideViews();
        fragmentManager = getSupportFragmentManager();
        // Both fragments are static in the layout and are looked up by id, so they exist once
        // setContentView has run.
        fileFragment = (PlayBackByFileFragment) fragmentManager.findFragmentById(R.id.record_by_file_fragment);
        timeFragment = (PlayBackByTimeFragment) fragmentManager.findFragmentById(R.id.record_by_time_fragment);
        // The file list gets this device and type 0, and reports playback state and speed requests
        // back to this activity.
        fileFragment.setDeviceAndType(devId, 0);
        fileFragment.setPlayerController((DeviceStateController) this);
        fileFragment.setProgressCallback((SquareProgressBar.SpeedPlayCallback) this);
        timeFragment.setCallback(this);

        //初始化控件
        LinearLayout controlLayout = (LinearLayout) findViewById(R.id.playback_controls_layout);
        voiceButton = (ButtonCheck) findViewById(R.id.playback_voice);
        voiceButton.setOnButtonClick(this);
        noticeMessage = (TextView) findViewById(R.id.show_notice_message);
        noticeMessage.setBackgroundColor(Color.argb(76, 0, 0, 0));
        // Taps on the notice banner, clip buttons and interval icon are routed to onStateChanged
        // rather than onButtonClick.
        noticeMessage.setOnClickListener(this);
        regularCheck = (CheckBox) findViewById(R.id.record_regular);
        alarmCheck = (CheckBox) findViewById(R.id.record_alarm);
        // Each record-type box gets a touch listener, which stops the user from clearing the only
        // checked box, and a checked listener, which starts a new search.
        alarmCheck.setOnTouchListener(this);
        alarmCheck.setOnCheckedChangeListener(this);
        regularCheck.setOnTouchListener(this);
        regularCheck.setOnCheckedChangeListener(this);
        takePhotoButton = (ButtonCheck) findViewById(R.id.playback_takephoto);
        takePhotoButton.setOnButtonClick(this);
        stopButton = (ButtonCheck) findViewById(R.id.playback_stop);
        stopButton.setOnButtonClick(this);
        montageButton = (RingProgressView) findViewById(R.id.playback_montage);
        montageButton.setOnClickListener(this);

        scrButton = (ButtonCheck) findViewById(R.id.playback_scr);
        scrButton.setOnButtonClick(this);
        voiceScrButton = (ButtonCheck) findViewById(R.id.playback_voice_scr);
        voiceScrButton.setOnButtonClick(this);
        takePhotoScrButton = (ButtonCheck) findViewById(R.id.playback_takephoto_scr);
        takePhotoScrButton.setOnButtonClick(this);
        stopScrButton = (ButtonCheck) findViewById(R.id.playback_stop_scr);
        stopScrButton.setOnButtonClick(this);
        montageScrButton = (RingProgressView) findViewById(R.id.playback_montage_scr);
        montageScrButton.setOnClickListener(this);
        scrScrButton = (ButtonCheck) findViewById(R.id.playback_scr_scr);
        scrScrButton.setOnButtonClick(this);
        controlsLayoutScr = (LinearLayout) findViewById(R.id.playback_controls_layout_scr);

        // Edit-bar buttons act on the file list's selection; the share button is hidden further
        // down.
        ButtonCheck downloadButton = (ButtonCheck) findViewById(R.id.edit_download);
        downloadButton.setOnButtonClick(this);
        ButtonCheck cancleButton = (ButtonCheck) findViewById(R.id.edit_cancle);
        cancleButton.setOnButtonClick(this);
        ButtonCheck shareButton = (ButtonCheck) findViewById(R.id.edit_share);
        shareButton.setOnButtonClick(this);
        ButtonCheck selectButton = (ButtonCheck) findViewById(R.id.edit_select);
        selectButton.setOnButtonClick(this);

        titleBar = (XTitleBar) findViewById(R.id.playback_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        titleBar.setRightIvClick(rightClickListener);
        // The title bar is managed by autoHideViews so taps on the video can show or hide it with
        // the other overlay controls.
        autoHideViews.addView(titleBar);

        intervalIv = (ImageView) findViewById(R.id.remoteplay_interval_iv);
        intervalIv.setOnClickListener(this);

        wndLayout = (FrameLayout) findViewById(R.id.layout_wnd);
        wndLayoutParams = (RelativeLayout.LayoutParams) wndLayout.getLayoutParams();
        // Sets a 4:3 video frame from the screen width: 1080 px wide gives 1080 / 1.3333334 = 810
        // px high.
        wndLayoutParams.height = (int) (viewWidth / 1.3333334F);
        wndContainer = (RelativeLayout) findViewById(R.id.mywndviews);

        int orientation = getRequestedOrientation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Requested orientation 0 is SCREEN_ORIENTATION_LANDSCAPE; in that case, or when the frame
        // already spans the whole screen height, the overlays start hidden.
        if (orientation == 0 || wndLayoutParams.height == dm.heightPixels) {
            autoHideViews.hideAll();
        }
        smartPlaySwitch = (CheckBox) findViewById(R.id.smart_play_switch);

        smartPlaySwitch.setOnClickListener(this);

        shareButton.setVisibility(View.GONE);
        progressBar = (SeekBar) findViewById(R.id.playback_progress_sb);
        speedText = (TextView) findViewById(R.id.change_play_speed_tv);
    }

    public final void initPlayer() {
        // The initial search descriptor uses today's date, not the intent date; Calendar months
        // are 0-based, so 1 is added to the month.
        H264_DVR_FINDINFO findinfo = new H264_DVR_FINDINFO();
        findinfo.st_2_startTime.st_0_dwYear = calendar.get(Calendar.YEAR);
        findinfo.st_2_startTime.st_1_dwMonth = calendar.get(Calendar.MONTH) + 1;
        findinfo.st_2_startTime.st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The channel number is taken from the shared AppDataManager's connectType.
        findinfo.st_0_nChannelN0 = AppDataManager.getInstance().connectType;
        findinfo.st_6_StreamType = 0;
        // The player draws into wndContainer, which initViews must have found first.
        player = new RecordPlayback(this, 1, wndContainer, findinfo, devId);
        // Each player event goes to one of this activity's listener methods: search results, time
        // names, play state, gestures, completion, first frame and snapshot.
        player.setSearchCallback((FileSearcher.SearchCallback) this);
        player.setTimeListener((StringArrayListener) this);
        player.setStateListenerFor((IntTripleListener) this);
        player.setGestureListener((VideoWndCtrl.GestureCallback) this);
        player.setStopListener((RefreshListener) this);
        player.setFrameListener((MsgContentListener) this);
        player.setSnapListener((InfoListener) this);
    }

    /**
     * 剪辑
     */
    public final void onMontageClick() {
        // A first tap starts a clip and both ring timers; a later tap stops the clip only once
        // either ring shows at least 4, otherwise it asks for a longer recording.
        boolean recording = player.isRecording(0);
        if (recording) {
            if (montageButton.getCutTimes() < 4 && montageScrButton.getCutTimes() < 4) {
                Toast.makeText(getBaseContext(), FunSDK.TS("Minimum_recording_time"), Toast.LENGTH_SHORT).show();
            } else {
                // A null path leaves the timers running and noticeType unchanged; the notice
                // appears only for an .mp4 file.
                savedPath = player.stopRecord(0);
                if (savedPath != null) {
                    if (savedPath.endsWith(".mp4")) {
                        showNotice("montage_notice");
                    }
                    montageButton.stopCutTimer();
                    montageScrButton.stopCutTimer();
                    // Makes the next notice tap share savedPath as a video.
                    noticeType = 2;
                }
            }
        } else {
            // Recordings go to MyApplication.defaultVideoDir; the timers start only when
            // startRecord reports success.
            boolean state = player.startRecord(0, MyApplication.defaultVideoDir);
            if (state) {
                montageButton.startCutTimer();
                montageScrButton.startCutTimer();
            }
        }
    }


    public void togglePause() {
        player.togglePause(0);
    }

    public void forcePause() {
        player.forcePause(0);
    }


    public void toggleBottomMenu() {
        // Flips the bottom edit menu between shown and gone, then pauses playback.
        findViewById(R.id.playback_bottom_menu).setVisibility(findViewById(R.id.playback_bottom_menu).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        player.pausePlay(0);
    }


    public void setBottomMenuVisible(boolean visible) {
        setViewVisibility2(R.id.playback_bottom_menu, visible ? View.VISIBLE : View.GONE);
        player.pausePlay(0);
    }

    /**
     * 恢复播放，或按所选录像类型搜索
     */
    public final void resumeOrSearch() {
        // Called after every successful wake; it loads the device frame, refreshes the fisheye
        // switch and shows the overlay controls first.
        player.loadFrame(devId);
        fishEyeView.setFishShow(devId);
        autoHideViews.show();
        // When stream type 0 reports 1, playback is only toggled and no search or seek follows.
        if (player.getStreamType(0) == 1) {
            togglePause();
            return;
        }
        // A saved position from a previous scroll wins over the intent time; otherwise the
        // calendar is reset to the intent's date and time before searching.
        if (seekSeconds > 0) {
            seekToTime(seekSeconds);
        } else {
            calendar.set(timeParts[0], timeParts[1], timeParts[2], timeParts[3], timeParts[4], timeParts[5]);
            // Both boxes search all records; only one box searches that box's type codes; none
            // checked starts no search.
            if (alarmCheck.isChecked() && regularCheck.isChecked()) {
                searchRecords(0);
            } else if (alarmCheck.isChecked()) {
                searchByTypes(0, new int[]{0, 12, 8, 18});
            } else if (regularCheck.isChecked()) {
                searchByTypes(0, new int[]{17, 7});
            }
        }
    }


    @Override
    public void onSearchResult(Object result) {
        // Both fragments are cleared before every result so stale data never mixes with the new
        // day.
        timeFragment.resetAdapter();
        fileFragment.clearRecords();
        // A null result means nothing was found: the player closes, the time axis gets an empty
        // grid for the calendar's day and a "Video_Not_Found" toast appears.
        if (result == null) {
            fishEyeView.hideFish180Controls();
            fishEyeView.hideFishControls();
            player.closePlayer();
            timeFragment.setViewVisible(true);
            timeFragment.updateDate(calendar, timeFragment.getState().createEmptyGrid());
            timeFragment.resetPosition();
            fileFragment.clearRecords();
            fileFragment.setRootVisibility(true);
            ToastUtil.showToast(this, FunSDK.TS("Video_Not_Found"), true);
        } else {
            // A non-null result is taken as the time-axis grid for the day in calendar.
            timeFragment.updateDate(calendar, (char[][]) result);
            timeFragment.setViewVisible(true);
            fileFragment.setRootVisibility(true);
            fishEyeView.setFishShow(devId);
        }
    }

    /**
     * Seeks to an offset within the calendar's day: the date at midnight, with 1 added to the
     * 0-based month, goes through FunSDK.ToTimeType and the offset is added, then the player gets
     * both the offset and the sum.
     */
    public final void seekToTime(int time) {
        // Marks the time axis as scrolling, which makes onNamesLoaded move the fragments and
        // progress bar to the new position.
        timeFragment.setScrolling(true);
        int[] someCalendar = new int[]{
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0
        };
        int seconds = FunSDK.ToTimeType(someCalendar) + time;
        player.seekToTime(time, seconds);
        timeFragment.setSeconds(0);
    }


    public final void restoreLayout() {
        // Portrait layout: the landscape control row leaves the auto-hide group, the frame returns
        // to 4:3 at screen width and the full-screen window flags are cleared.
        autoHideViews.hideAll();
        autoHideViews.removeView(controlsLayoutScr);
        autoHideViews.show();
        wndLayoutParams.height = (int) (viewWidth / 1.3333334F);
        wndLayoutParams.width = viewWidth;
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;//清除FLAG
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        fullScreen = false;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
        fishEyeView.setLayoutParams(params);
    }

    public final void enterFullScreen() {
        // Landscape layout: the landscape control row joins the auto-hide group and the frame
        // fills its parent.
        autoHideViews.addView(controlsLayoutScr);
        autoHideViews.show();
        wndLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wndLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);   //设置为全屏
        fullScreen = true;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        fishEyeView.setLayoutParams(params);
    }


    public final void toggleOrientation() {
        // Requests the opposite of the current layout; onConfigurationChanged then applies the
        // matching layout.
        setRequestedOrientation(fullScreen ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // After 3 seconds the sensor takes over again, so turning the device can switch layouts
        // without the button.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlayBackActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, 3000L);
    }


    @Override
    public void onNamesLoaded(String names[], String times[]) {
        // Updates only while a seek started by seekToTime is in progress, and needs at least hour,
        // minute and second entries.
        if (timeFragment.isScrolling()) {
            if (times.length >= 3) {
                timeFragment.seekToTime(times);
                fileFragment.seekToTime(times);
                H264_DVR_FILE_DATA fileData = fileFragment.getFileData();
                if (fileData != null) {
                    // Uses only the first two characters of the seconds entry, then stores the
                    // parsed time as the resume position.
                    this.seekSeconds = (int) MsgParser.parseTime(times[0], times[1], times[2].substring(0, 2));
                    long minS = fileData.getLongStartTime();
                    long maxS = fileData.getLongEndTime();
                    if (maxS > minS) {
                        // Worked example: a file from 3600 to 7200 with seekSeconds 5400 gives
                        // (5400 - 3600) * 100 / 3600 = 50. A zero or negative span leaves the bar
                        // unchanged.
                        int progress = (int) ((this.seekSeconds - minS) * 100 / (maxS - minS));
                        progressBar.setProgress(progress);
                    }
                }
            }
        }
    }


    /**
     * Links dragging on the time axis to the file list's thumbnail and time display; must run
     * after initViews because it uses progressBar.
     */
    public final void initTimeListener() {
        timeFragment.setListener(new PlayBackByTimeFragment.PlayBackListener() {
            @Override
            public void onDragStart() {

            }

            @Override
            public void onDragEnd() {
                fileFragment.showThumbnail();
            }

            @Override
            public void onTimeChanged(int seconds) {
                fileFragment.showPlayTime(seconds);
            }
        });
        progressBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public boolean onButtonClick(ButtonCheck v, boolean checked) {
        // Voice and select return true, every other button returns false.
        switch (v.getId()) {
            case R.id.playback_voice_scr:
                // Both voice buttons toggle the same sound state, and each then copies it to its
                // partner so the portrait and landscape buttons agree.
                toggleVoice();
                voiceButton.setBtnValue(player.isSoundOn(0) ? 1 : 0);
                return true;
            case R.id.playback_voice:
                toggleVoice();
                voiceScrButton.setBtnValue(player.isSoundOn(0) ? 1 : 0);
                return true;
            case R.id.edit_select:
                // A select button value of 0 turns selection mode on in the file list; any other
                // value turns it off.
                boolean allSelected = ((ButtonCheck) PlayBackActivity.this.findViewById(R.id.edit_select)).getBtnValue() == 0;
                fileFragment.setSelectionEnabled(allSelected);
                return true;
            case R.id.edit_download:
                fileFragment.finishSelection();
                startActivity(new Intent(PlayBackActivity.this, DownloadTaskActivity.class));
                return false;
            case R.id.edit_share:
                Toast.makeText(PlayBackActivity.this, FunSDK.TS("NO_Support_Share"), Toast.LENGTH_LONG).show();
                return false;
            case R.id.playback_stop:
            case R.id.playback_stop_scr:
                player.togglePause(0);
                return false;
            case R.id.playback_scr:
            case R.id.playback_scr_scr:
                toggleOrientation();
                return false;
            case R.id.playback_takephoto:
            case R.id.playback_takephoto_scr:
                // The loading dialog stays up until onInfo receives the snapshot result.
                LoadingDialog.getInstance(this).show();
                player.snapshot(0, MyApplication.defaultImageDir);
                return false;
            case R.id.edit_cancle:
                // Cancelling hides the edit menu, clears the file list's selection and resets the
                // select button to 0 so the next tap enables selection again.
                toggleBottomMenu();
                fileFragment.refreshSelectionState();
                fileFragment.setSelectionEnabled(false);
                ButtonCheck selectButton = (ButtonCheck) PlayBackActivity.this.findViewById(R.id.edit_select);
                selectButton.setBtnValue(0);
                return false;

            default:
                break;
        }
        return false;
    }


    @Override
    public void onStateChanged(int viewId) {

        switch (viewId) {
            case R.id.playback_montage:
            case R.id.playback_montage_scr:
                onMontageClick();
                break;
            case R.id.show_notice_message:
                // The banner shares the last snapshot or clip depending on noticeType; with type 0
                // the tap does nothing.
                if (noticeType == 1) {
                    ShareHelper.getInstance(PlayBackActivity.this).shareImage(savedPath);
                }
                if (noticeType == 2) {
                    ShareHelper.getInstance(PlayBackActivity.this).shareVideo(savedPath);
                }
                break;

            case R.id.remoteplay_interval_iv:
                // Switches the time axis between scale 10 with the min icon and scale 60 with the
                // hrs icon.
                if (!intervalMin) {
                    intervalMin = true;
                    intervalIv.setBackgroundResource(R.drawable.remoteplay_min);
                    timeFragment.setDayIndex(10);
                } else {
                    intervalIv.setBackgroundResource(R.drawable.remoteplay_hrs);
                    timeFragment.setDayIndex(60);
                    intervalMin = false;
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onSpeedChange(int direction) {
        // Speed levels are signed: negative slow, positive fast, 0 normal. Slow cycles -1, -2, -1
        // and fast cycles 1, 2, 1; any other starting value jumps to -1 or 1.
        int speed = player.getSpeed();
        if (direction == 0) {
            speed = 0;
            speedText.setVisibility(View.GONE);
        } else if (direction == 2) { //slow
            if (speed < 0 && speed > -2) {
                speed--;
            } else {
                speed = -1;
            }
            speedText.setVisibility(View.VISIBLE);
            // The label doubles the level, so level -2 shows "-4x" after the slow text and level 2
            // shows "4x" after the fast text.
            speedText.setText(FunSDK.TS("speed_slow_play") + speed * 2 + "x");
        } else if (direction == 1) { //fast
            if (speed > 0 && speed < 2) {
                speed++;
            } else {
                speed = 1;
            }
            speedText.setVisibility(View.VISIBLE);
            speedText.setText(FunSDK.TS("speed_fast_play") + speed * 2 + "x");
        }
        player.setPlaySpeed(speed);
    }

    @Override
    public boolean isReady() {
        // Reports ready whenever the player speed is not the normal level 0.
        return player.getSpeed() != 0;
    }

    /**
     * Shows the translated text for the key and restarts the 3-second hide timer, so repeated
     * notices keep the banner up.
     */
    public final void showNotice(String name) {
        boolean visible;

        noticeMessage.setText(FunSDK.TS(name));

        if (this.noticeMessage.getVisibility() == View.VISIBLE) {
            visible = true;
        } else {
            visible = false;
        }

        this.noticeMessage.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideNoticeRunnable);
        handler.postDelayed(hideNoticeRunnable, 3000L);
    }

    @Override
    public void onRefresh() {
        // The first completion is timed and restarts playback; a second one within 60 seconds is
        // ignored; a later one clears the timestamp and restarts again.
        if (lastCompletedTime == -1) {
            lastCompletedTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - lastCompletedTime < 60000) {
            return;
        } else {
            lastCompletedTime = -1;
        }

        Toast.makeText(this, FunSDK.TS("Play_completed_restart"), Toast.LENGTH_SHORT).show();
        fishEyeView.hideFishControls();
        fishEyeView.hideFish180Controls();
        // Closes the player and resets both voice buttons to off, then seeks back to the start of
        // the day one second later.
        player.closePlayer();
        voiceButton.setBtnValue(0);
        voiceScrButton.setBtnValue(0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlayBackActivity.this.seekToTime(0);
            }
        }, 1000L);
    }

    @Override
    public boolean onSingleTapConfirmed2(View view, MotionEvent event) {
        // A tap on the video toggles all auto-hide overlays and hides the fisheye switch.
        if (autoHideViews.isShown()) {
            autoHideViews.hideAll();
        } else {
            autoHideViews.show();
        }
        fishEyeView.hideFishSwitch();
        return false;
    }

    @Override
    public void onLongPress2(View view, MotionEvent event) {
    }

    @Override
    public boolean onDoubleTapEvent2(View view, MotionEvent event) {
        fishEyeView.hideFishSwitch();
        return false;
    }

    @Override
    public boolean onDoubleTap2(View view, MotionEvent event) {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Layout follows the delivered orientation; other values keep the current layout.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen();
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            restoreLayout();
        }
        super.onConfigurationChanged(config);
    }

    @Override
    public void onPause() {
        // Pausing here keeps the stream paused while the screen is covered; onStop goes further
        // and stops it.
        player.pausePlay(0);
        super.onPause();
    }

    @Override
    public void onStop() {
        // Stops the device handle and playback; onRestart restarts the handle and wakes it again,
        // which leads back to resumeOrSearch.
        deviceHandle.stop();
        player.stopPlay(0);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Clearing the saved position keeps a later resumeOrSearch from seeking to it.
        seekSeconds = 0;
        deviceHandle.release();
        // Only a session started with idrStartPlay releases the device and removes the key named
        // by getDeviceName() from SettingsStore.
        if (idrStartPlay) {
            DeviceHandle.releaseDevice(this, devId);
            SettingsStore.removeKey(getDeviceName());
        }
        if (player != null) {
            player.closePlayer();
            player.unregister();
        }
        // Drops pending notice, orientation and restart callbacks so none run after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        // The new wake result goes to queryCallback, which resumes or seeks to seekSeconds.
        deviceHandle.start();
        deviceHandle.wakeUp(queryCallback);
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the handle on every resume, including after onRestart has already started it.
        deviceHandle.start();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        progressValue = progress;

        // Only user drags update the bubble. Worked example: a 3600-second file at progress 25
        // gives 3600 * 25 / 100 = 900 seconds past its start.
        if (fromUser) {
            H264_DVR_FILE_DATA fileData = fileFragment.getFileData();
            if (fileData != null) {
                long span = fileData.getLongEndTime() - fileData.getLongStartTime();
                int seek = (int) (span * progress) / 100;
                ((BubbleSeekBar) seekBar).setBubbleText(MsgParser.formatTime((int) fileData.getLongStartTime() + seek));
            }
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Auto-hide is off while the user drags so the bar stays visible; onStopTrackingTouch
        // turns it back on.
        if (seekBar.getId() == R.id.playback_progress_sb) {
            ((BubbleSeekBar) seekBar).showBubble(0);
            autoHideViews.setAutoHideEnabled(false);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.playback_progress_sb) {
            // Maps the last progress value into the current file's span and seeks there; without a
            // current file no seek happens but auto-hide is still restored.
            H264_DVR_FILE_DATA fileData = fileFragment.getFileData();
            if (fileData != null) {
                long span = fileData.getLongEndTime() - fileData.getLongStartTime();
                int seek = (int) (span * progressValue / 100L);
                int time = (int) fileData.getLongStartTime() + seek;
                seekToTime(time);
            }
            autoHideViews.setAutoHideEnabled(true);
            autoHideViews.show();
            ((BubbleSeekBar) seekBar).hideBubble();
        }
    }

    /**
     * Search types follow the pair of boxes. Both checked searches all records.
     * Unchecking one searches the types of the box still checked. Playback stops before every new
     * search.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Clearing a box while the other box is also clear starts no search.
        if (buttonView.getId() == R.id.record_regular) {
            if (isChecked && alarmCheck.isChecked()) {
                player.stopPlay(0);
                searchRecords(0);
            } else if (!isChecked && alarmCheck.isChecked()) {
                player.stopPlay(0);
                searchByTypes(0, new int[]{0, 12, 8, 18});
            }
        } else if (buttonView.getId() == R.id.record_alarm) {
            if (isChecked && regularCheck.isChecked()) {
                player.stopPlay(0);
                searchRecords(0);
            } else if (!isChecked && regularCheck.isChecked()) {
                player.stopPlay(0);
                searchByTypes(0, new int[]{17, 7});
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only on the down event; returning true consumes the touch so the box keeps its
        // state.
        if (MotionEvent.ACTION_DOWN != event.getAction()) {
            return false;
        }
        switch (v.getId()) {
            case R.id.record_alarm:
                // True only when the touched alarm box is the single checked box, so the user
                // cannot leave both boxes clear.
                if (!(regularCheck.isChecked() & alarmCheck.isChecked()) && alarmCheck.isChecked()) {
                    Toast.makeText(this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
                    return true;
                }
                break;
            case R.id.record_regular:
                if (!(regularCheck.isChecked() & alarmCheck.isChecked()) && regularCheck.isChecked()) {
                    Toast.makeText(this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public boolean onScroll2(View v, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling2(View v, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onDown2(View v, MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapUp2(View v, MotionEvent e) {
        return false;
    }

    @Override
    public void onDateSelected(int year, Date d) {
        player.stopPlay(0);
        // Date.getYear counts from 1900 and getDate gives the day of month; the calendar's time of
        // day is kept.
        calendar.set(d.getYear() + 1900, d.getMonth(), d.getDate());

        // Searches with the same box rules as resumeOrSearch and then moves the time axis to the
        // new date.
        if (alarmCheck.isChecked() && regularCheck.isChecked()) {
            searchRecords(0);
        } else if (alarmCheck.isChecked()) {
            searchByTypes(0, new int[]{0, 12, 8, 18});
        } else if (regularCheck.isChecked()) {
            searchByTypes(0, new int[]{17, 7});
        }
        timeFragment.showDate(calendar);
    }

    /**
     * Searches all record types for the calendar's day in both the player and the file list; the
     * player gets a 1-based month while the list gets the Date.
     */
    public final void searchRecords(int index) {
        getAppHelper().showWithMessage(FunSDK.TS("Searching"));

        // Also stores the searched date in the year, month and day fields, with month still
        // 0-based.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);

        int[] selectedValues = {year, month + 1, day};
        player.searchFiles(selectedValues);

        fileFragment.queryRecords(devId, calendar.getTime(), index);
    }

    /**
     * Same as searchRecords but limited to the given type codes, passed to both the player and the
     * file list.
     */
    public final void searchByTypes(int index, int... types) {
        getAppHelper().showWithMessage(FunSDK.TS("Searching"));

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);

        int[] selectedValues = {year, month + 1, day};
        player.searchFilesByType(selectedValues, types);

        fileFragment.queryRecordsByTypes(devId, calendar.getTime(), index, types);
    }


    @Override
    public void onContent(MsgContent content) {
        // Runs when the first frame arrives: both stop buttons go to 0 and the fisheye controls
        // matching the stream are shown.
        Log.i("dev---------", "videoBufferEnd");
        stopButton.setBtnValue(0);
        stopScrButton.setBtnValue(0);
        if (player.isFish360(0)) {
            fishEyeView.showFish();
        } else if (player.isFish180(0)) {
            fishEyeView.showFish180();
        }
    }


    @Override
    public void onValues(int val1, int val2, int val3) {
        // val2 selects the player window whose stream type decides the branch; type 0 sets the
        // playing look, any other type the stopped look.
        if (player.getStreamType(val2) == 0) {
            this.stopButton.setBtnValue(0);
            this.stopScrButton.setBtnValue(0);

            if (player.isFish360(val2)) {
                fishEyeView.showFish();
            } else if (player.isFish180(val2)) {
                fishEyeView.showFish180();
            }

            // With state value 9 or 10 the voice buttons keep their current values; otherwise both
            // copy the sound state.
            if (val3 == 9 || val3 == 10) {
                return;
            } else {
                this.voiceScrButton.setBtnValue(player.isSoundOn(0) ? 1 : 0);
                this.voiceButton.setBtnValue(player.isSoundOn(0) ? 1 : 0);
            }
        } else {
            // The stopped look also ends both clip timers and, unless window 0 reports stream type
            // 1, returns speed to normal and hides the speed label.
            this.stopButton.setBtnValue(1);
            this.stopScrButton.setBtnValue(1);
            this.montageButton.stopCutTimer();
            this.montageScrButton.stopCutTimer();
            if (player.getStreamType(0) != 1) {
                player.setPlaySpeed(0);
                this.speedText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onInfo(int what, String filePath, int arg3) {
        // Answers the snapshot started in onButtonClick, so the loading dialog closes whatever the
        // outcome.
        LoadingDialog.getInstance(this).dismiss();
        savedPath = filePath;

        // The notice and share type 1 are set only for a non-empty path with a non-negative result
        // code.
        if (StringUtils.isNotEmpty(filePath) && what >= 0) {
            showNotice("snapshot_notice");
            noticeType = 1;
        }
    }

    public final void toggleVoice() {
        if (player.isSoundOn(0)) {
            player.disableSound(0);
        } else {
            player.enableSound(0);
        }
    }

    public void showDatePicker() {
        // Opens the calendar for the current selection; onDateSelected receives the choice.
        CalendarDialog dialog = new CalendarDialog(this, calendar, devId, "h264", 0, 0);
        dialog.setDateListener((CalendarDialog.DateListener) this);
        dialog.showSafely();

        // Records whether stream type 0 reports 0, then pauses playback while the dialog is open.
        isStopped = player.getStreamType(0) == 0;

        player.pausePlay(0);
    }

    @Override
    public void onSearchError(Message msg, MsgContent arg) {
        // Error code -70153 shows the "No_SDcard" text and closes the screen; other errors go to
        // ErrorCodeManager with the message text.
        if (msg.arg1 == -70153) {
            Toast.makeText(MyApplication.getInstance(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, arg.str, false);
        }
    }

    @Override
    public void openPage(Class<?> targetClass, int seconds) {
        // Ignored once the activity is finishing, because the fragments may call in late.
        if (isFinishing()) {
            return;
        }
        // From the alarm picture screen, the intent time of day is turned into seconds (10:05:30
        // gives 36330) and playback starts at the start of the file at that position.
        if (AlarmPicViewActivity.class.getSimpleName().equals(fromActivity)) {
            int index = fileFragment.getDataManager().findPositionByTime(timeParts[3] * 3600 + timeParts[4] * 60 + timeParts[5]);
            seconds = (int) fileFragment.getDataManager().fileList.get(index).getLongStartTime();
        }
        seekToTime(seconds);
        // When the file list asked, the progress bar resets and the time axis follows; otherwise
        // the file list scrolls to the record at that time.
        if (targetClass == fileFragment.getClass()) {
            progressBar.setProgress(0);
            timeFragment.seekToSeconds(seconds);
        } else {
            fileFragment.scrollToRecord(seconds);
        }
    }

}
