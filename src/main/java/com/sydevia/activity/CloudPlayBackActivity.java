/*
 * Plays back a device's cloud-stored recordings for one selected day, with a timeline fragment, a
 * file list fragment, a progress bar, and portrait and full-screen control sets. onSetup reads the
 * target date and device id from the Intent, binds views and builds a CloudPlayback controller on
 * the video window. It registers the activity as that controller's listeners and then searches the
 * calendar's day. Search results fill both fragments and, when the Intent carried a time, end in a
 * seek. Every seek goes through seekToTime, which offsets from midnight of the selected day.
 * Controller events keep the paired portrait and landscape buttons, fish-eye controls and speed
 * label in step. The shared calendar, seek and notice fields tie together the date dialog,
 * record-type checkboxes, clip recording, snapshots and sharing.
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

import androidx.fragment.app.FragmentManager;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.cloudmedia.CloudMediaFilesBean;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.main.MyApplication;
import com.ui.controls.BubbleSeekBar;
import com.ui.controls.ButtonCheck;
import com.ui.controls.SquareProgressBar;
import com.ui.controls.XTitleBar;
import com.ui.media.VideoWndCtrl;
import com.sydevia.fragment.PlayBackByFileFragment;
import com.sydevia.fragment.PlayBackByTimeFragment;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SwitchFishEyeView;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.util.MsgParser;
import app.ui.dialog.LoadingDialog;
import alarm.dialog.CalendarDialog;
import app.ui.listener.DeviceStateController;
import app.ui.listener.InfoListener;
import app.ui.listener.IntTripleListener;
import app.ui.listener.MsgContentListener;
import app.ui.listener.RefreshListener;
import app.ui.listener.StringArrayListener;
import app.playback.file.CloudPlayback;
import app.playback.file.FileSearcher;
import app.util.ShareHelper;
import app.util.ToastUtil;
import app.devicelist.AutoHideViews;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the listener interfaces that bindViews and createController hand to the fragments,
 * views and CloudPlayback, so the callbacks below all run on this activity and share its fields.
 */
public class CloudPlayBackActivity extends BaseActivity implements FileSearcher.SearchTextCallback, DeviceStateController, StringArrayListener, ButtonCheck.OnButtonClickListener, CompoundButton.OnCheckedChangeListener, IntTripleListener, VideoWndCtrl.GestureCallback, CalendarDialog.DateListener, MsgContentListener, SquareProgressBar.SpeedPlayCallback, RefreshListener, InfoListener {

    public RelativeLayout wndViews;
    public CloudPlayback playController;

    public String deviceId;

    /**
     * Refreshed from calendar by each search; month keeps Calendar's zero-based value, so the
     * search arrays add 1 to it.
     */
    public int year;
    public int month;
    public int day;
    /**
     * Selected playback date, read and written by readIntentTime, the date dialog, the searches
     * and seekToTime; its hour, minute and second matter only for the target-time seek in
     * onSearchResult.
     */
    public Calendar calendar;
    /**
     * Posts the notice-hiding and restart delays; onDestroy removes whatever is still pending on
     * it.
     */
    public Handler handler = new Handler();

    /**
     * Group of views hidden and shown together on tap: the title bar always, and the full-screen
     * control row while in landscape.
     */
    public AutoHideViews controlHelper;
    /*
     * 画面
     */

    public ViewGroup.LayoutParams wndLayoutParams;

    /**
     * 控件
     */
    public SeekBar progressBar;
    public CheckBox alarmRecordCheck;
    public CheckBox regularRecordCheck;
    public CheckBox smartPlayCheck;
    public ButtonCheck voiceButton;
    public ButtonCheck takePhotoButton;
    public ButtonCheck stopButton;
    public ButtonCheck screenButton;
    public RingProgressView montageProgress;
    /**
     * 控件
     */
    public LinearLayout controlsScrLayout;
    public ButtonCheck voiceScrButton;
    public ButtonCheck takePhotoScrButton;
    public ButtonCheck stopScrButton;
    public ButtonCheck screenScrButton;
    public RingProgressView montageScrProgress;

    /*
     * 层
     */
    public PlayBackByFileFragment fileFragment;
    public PlayBackByTimeFragment timeFragment;
    public TextView speedText;

    public ImageView intervalImage;

    /**
     * Timeline scale toggle flipped in onStateChanged: true pairs with the min image and
     * setDayIndex(10), false with the hrs image and setDayIndex(60).
     */
    public boolean isShortInterval;
    /**
     * Path of the last snapshot or clip, shared when the notice text is tapped.
     */
    public String mediaPath;
    /**
     * Set by openCaptureDialog to whether channel 0 had stream type 0 just before it pauses
     * playback.
     */
    public boolean isStopped;

    public FragmentManager fragmentManager;
    public FrameLayout wndContainer;
    public SwitchFishEyeView fishEyeView;
    public XTitleBar titleBar;
    public TextView noticeText;
    /**
     * Last value seen by onProgressChanged; onStopTrackingTouch turns it into a seek position.
     */
    public int seekProgress;

    public boolean isLandscape = false;
    /**
     * Chooses what a tap on the notice shares: 1 shares mediaPath as an image, 2 as a video, any
     * other value shares nothing.
     */
    public int noticeType = 0;
    /**
     * True when the Intent carried a sec extra; onSearchResult then seeks to the calendar's time
     * of day.
     */
    public boolean hasTargetTime = false;
    /**
     * Start time of the 60-second window used by onRefresh, or -1 while no window is open.
     */
    public long lastRestartTime = -1;
    /**
     * isBusy reports true once while this is set and clears it; readIntentTime clears it up front
     * when a target time is given.
     */
    public boolean firstLoad = true;
    /**
     * Reported through isLoggedIn; becomes true after a date is picked in the calendar dialog.
     */
    public boolean isDateChanged = false;
    /**
     * Position parsed from the last timeline move that had a matching file; onResume seeks to it
     * again and onDestroy resets it.
     */
    public int lastSeekTime = 0;

    @Override
    public void onSetup(Bundle savedInstanceState) {
        // Every view bound later comes from this layout, so it has to be set first.
        this.setContentView(R.layout.activity_remoteplayback);
        calendar = Calendar.getInstance();

        // Runs before bindViews and createController because both use the deviceId and calendar it
        // fills in.
        readIntentTime();
        // Must precede createController, which hands the wndViews container found here to
        // CloudPlayback.
        bindViews();
        createController();
        // Needs both playController and wndContainer, so it comes after the two calls above.
        addFishEyeView();
        // Attaches listeners to the timeline fragment and progressBar, so both must already be
        // bound.
        setupPlayBackCallbacks();

        // Initial search for the calendar's day; the outcome arrives in onSearchResult or
        // onSearchError.
        startSearch(0);
    }

    /**
     * 启动搜索
     */
    public final void startSearch(int playFileType) {
        // The searching dialog stays up until onSearchResult or onSearchError dismisses it.
        getAppHelper().showWithMessage(FunSDK.TS("Searching"));

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.get(Calendar.HOUR);
        calendar.get(Calendar.MINUTE);
        calendar.get(Calendar.SECOND);
        // Search key is year, one-based month and day; Calendar.MONTH 2 becomes 3 here.
        int[] array = new int[]{year, month + 1, day};

        playController.searchByTime(array);
    }

    /**
     * Repeats the day search of startSearch after the date dialog or the record-type checkboxes
     * change the query; the array sent to the controller holds only year, month and day.
     */
    public final void searchByType(int playFileType, int... type) {
        getAppHelper().showWithMessage(FunSDK.TS("Searching"));

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.get(Calendar.HOUR);
        calendar.get(Calendar.MINUTE);
        calendar.get(Calendar.SECOND);

        int[] array = new int[]{year, month + 1, day};

        playController.searchByTime(array);
    }

    public final void seekToTime(int time) {
        // Turns on the scrolling flag, because onNamesLoaded only syncs the fragments and progress
        // bar while it is set.
        timeFragment.setScrolling(true);

        int[] array = new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0};
        // Gets midnight of the selected day from FunSDK.ToTimeType and adds the offset, so the
        // controller receives both the offset within the day and the combined value; an offset of
        // 3600 yields that midnight value plus 3600.
        int dateTime = FunSDK.ToTimeType(array);
        dateTime = dateTime + time;

        playController.playFrom(time, dateTime);

        timeFragment.setSeconds(0);

    }

    /**
     * Both bottom-menu helpers also pause channel 0 whenever they run.
     */
    public void setBottomMenuVisible(boolean isVisble) {
        setViewVisibility(R.id.playback_bottom_menu, isVisble ? View.VISIBLE : View.GONE);
        playController.pausePlay(0);
    }

    public void toggleBottomMenu() {
        findViewById(R.id.playback_bottom_menu).setVisibility(findViewById(R.id.playback_bottom_menu).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        playController.pausePlay(0);
    }

    /**
     * Handles the ButtonCheck ids registered in bindViews. It returns true only for edit_select
     * and the two voice buttons; every other id returns false, including edit_share, which falls
     * through to the final return.
     */
    @Override
    public boolean onButtonClick(ButtonCheck buttonCheck, boolean isOnClick) {
        switch (buttonCheck.getId()) {
            case R.id.edit_cancle: {
                toggleBottomMenu();
                fileFragment.refreshSelectionState();
                fileFragment.setSelectionEnabled(false);
                ((ButtonCheck) findViewById(R.id.edit_select)).setBtnValue(0);
                return false;
            }
            case R.id.edit_download: {
                fileFragment.finishSelection();
                startActivity(new Intent(this, DownloadTaskActivity.class));
                return false;
            }
            case R.id.edit_select:
                // Selection is turned on when the button currently reads 0 and off when it reads
                // any other value.
                boolean is = ((ButtonCheck) findViewById(R.id.edit_select)).getBtnValue() == 0 ? true : false;
                fileFragment.setSelectionEnabled(is);
                return true;
            case R.id.edit_share:
                Toast.makeText(this, FunSDK.TS("NO_Support_Share"), Toast.LENGTH_LONG).show();
                break;
            case R.id.playback_stop:
            case R.id.playback_stop_scr: {
                // Both stop buttons only toggle pause; their displayed state is set later from
                // onValues and onContent.
                playController.togglePause(0);
                return false;
            }
            case R.id.playback_voice: {
                // After toggling, the landscape voice button is given the new sound state so both
                // voice buttons agree; the _scr case below mirrors this for the portrait button.
                toggleVoice();
                voiceScrButton.setBtnValue(this.playController.isSoundOn(0) ? 1 : 0);
            }
            return true;
            case R.id.playback_voice_scr: {
                toggleVoice();
                voiceButton.setBtnValue(this.playController.isSoundOn(0) ? 1 : 0);
            }
            return true;
            case R.id.playback_takephoto:
            case R.id.playback_takephoto_scr: {
                // onInfo dismisses this dialog when the snapshot result comes back.
                LoadingDialog.getInstance(this).show();
                this.playController.snapshot(0, MyApplication.defaultImageDir);
                return false;
            }
            case R.id.playback_scr:
            case R.id.playback_scr_scr: {
                toggleOrientation();
                return false;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Flips sound on channel 0 according to its current state.
     */
    public final void toggleVoice() {
        boolean flag = this.playController.isSoundOn(0);
        if (flag) {
            this.playController.disableSound(0);
        } else
            this.playController.enableSound(0);
    }

    /**
     * Forces the opposite orientation, which triggers onConfigurationChanged, then after 3 seconds
     * hands control back to the sensor so the device can rotate freely again. The delay is posted
     * on a new Handler rather than the handler field, so onDestroy does not remove it.
     */
    public final void toggleOrientation() {
        setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, 3000);
    }

    /**
     * Each extra falls back to the calendar's current value, so a missing extra leaves that field
     * as it is; month is taken zero-based like Calendar.MONTH.
     */
    public final void readIntentTime() {
        int year = getIntent().getIntExtra("year", calendar.get(Calendar.YEAR));
        int month = getIntent().getIntExtra("month", calendar.get(Calendar.MONTH));
        int day = getIntent().getIntExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
        int hour = getIntent().getIntExtra("hour", calendar.get(Calendar.HOUR_OF_DAY));
        int min = getIntent().getIntExtra("min", calendar.get(Calendar.MINUTE));
        int sec = getIntent().getIntExtra("sec", calendar.get(Calendar.SECOND));
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        // Only the sec extra decides whether a target time was given; with it, isBusy never
        // returns true and onSearchResult seeks to that time.
        if (getIntent().hasExtra("sec")) {
            hasTargetTime = true;
            firstLoad = false;
            isDateChanged = false;
        } else {
            hasTargetTime = false;
            firstLoad = true;
        }
        deviceId = getIntent().getStringExtra("devId");
        // The device id is also stored as the last device in AppDataManager.
        AppDataManager.getInstance().setLastDevId(deviceId);
    }

    public final void addFishEyeView() {
        // Anchored bottom-left for portrait; switchToLandscape moves it to the vertical center of
        // the left edge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        fishEyeView = new SwitchFishEyeView(getApplication(), playController);
        fishEyeView.setLayoutParams(params);
        wndContainer.addView(fishEyeView);
    }

    public final void bindViews() {
        // Created here so the title bar and, later, the full-screen controls can be added to it.
        controlHelper = new AutoHideViews();

        fragmentManager = getSupportFragmentManager();
        fileFragment = (PlayBackByFileFragment) fragmentManager.findFragmentById(R.id.record_by_file_fragment);
        timeFragment = (PlayBackByTimeFragment) fragmentManager.findFragmentById(R.id.record_by_time_fragment);
        // Both fragments come from the layout; the file fragment gets the device id, this activity
        // as its state controller and speed callback, and the time fragment gets this activity as
        // its callback.
        fileFragment.setDeviceAndType(deviceId, 1);
        fileFragment.setPlayerController((DeviceStateController) this);
        fileFragment.setProgressCallback((SquareProgressBar.SpeedPlayCallback) this);
        timeFragment.setCallback(this);

        LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.playback_controls_layout);
        voiceButton = (ButtonCheck) findViewById(R.id.playback_voice);
        voiceButton.setOnButtonClick(this);
        noticeText = (TextView) findViewById(R.id.show_notice_message);
        // Translucent black: alpha 76 of 255, about 30 percent opacity.
        noticeText.setBackgroundColor(Color.argb(76, 0, 0, 0));
        noticeText.setOnClickListener(this);
        // Each record-type box uses onTouch to keep at least one box checked and onCheckedChanged
        // to search again.
        regularRecordCheck = findViewById(R.id.record_regular);
        alarmRecordCheck = findViewById(R.id.record_alarm);
        alarmRecordCheck.setOnTouchListener(this);
        alarmRecordCheck.setOnCheckedChangeListener(this);
        regularRecordCheck.setOnTouchListener(this);
        regularRecordCheck.setOnCheckedChangeListener(this);
        takePhotoButton = (ButtonCheck) findViewById(R.id.playback_takephoto);
        takePhotoButton.setOnButtonClick(this);
        stopButton = (ButtonCheck) findViewById(R.id.playback_stop);
        stopButton.setOnButtonClick(this);
        montageProgress = (RingProgressView) findViewById(R.id.playback_montage);
        montageProgress.setOnClickListener(this);
        screenButton = (ButtonCheck) findViewById(R.id.playback_scr);
        screenButton.setOnButtonClick(this);
        voiceScrButton = (ButtonCheck) findViewById(R.id.playback_voice_scr);
        voiceScrButton.setOnButtonClick(this);
        takePhotoScrButton = (ButtonCheck) findViewById(R.id.playback_takephoto_scr);
        takePhotoScrButton.setOnButtonClick(this);
        stopScrButton = (ButtonCheck) findViewById(R.id.playback_stop_scr);
        stopScrButton.setOnButtonClick(this);
        montageScrProgress = (RingProgressView) findViewById(R.id.playback_montage_scr);
        montageScrProgress.setOnClickListener(this);
        screenScrButton = (ButtonCheck) findViewById(R.id.playback_scr_scr);
        screenScrButton.setOnButtonClick(this);

        // This row joins controlHelper only in landscape; switchToLandscape adds it and
        // switchToPortrait removes it.
        controlsScrLayout = (LinearLayout) findViewById(R.id.playback_controls_layout_scr);

        ((ButtonCheck) findViewById(R.id.edit_download)).setOnButtonClick(this);
        ((ButtonCheck) findViewById(R.id.edit_cancle)).setOnButtonClick(this);
        ((ButtonCheck) findViewById(R.id.edit_share)).setOnButtonClick(this);
        ((ButtonCheck) findViewById(R.id.edit_select)).setOnButtonClick(this);

        titleBar = (XTitleBar) findViewById(R.id.playback_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        // The right icon opens the date dialog through openCaptureDialog.
        titleBar.setRightIvClick(rightIvListener);
        controlHelper.addView(titleBar);

        intervalImage = (ImageView) findViewById(R.id.remoteplay_interval_iv);
        intervalImage.setOnClickListener(this);

        wndContainer = (FrameLayout) findViewById(R.id.layout_wnd);
        // Sizes the video window to 4:3 by dividing viewWidth by 1.3333334, so a width of 1080
        // gives a height of 810.
        wndLayoutParams = wndContainer.getLayoutParams();
        ((RelativeLayout.LayoutParams) (wndLayoutParams)).height = (int) (this.viewWidth / 1.3333334F);
        wndViews = (RelativeLayout) findViewById(R.id.mywndviews);

        // Controls start hidden when landscape was requested or when the 4:3 height already equals
        // the screen height.
        int orientation = this.getRequestedOrientation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        /*
            手机的竖屏高度为屏幕的宽度/1.3333334F；横屏高度为这个屏幕高度。
         */
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || (wndLayoutParams.height == dm.heightPixels)) {
            //是横屏或横屏
            controlHelper.hideAll();
        }
        smartPlayCheck = findViewById(R.id.smart_play_switch);
        smartPlayCheck.setOnClickListener(this);
        ((ButtonCheck) findViewById(R.id.edit_share)).setVisibility(View.GONE);
        progressBar = (SeekBar) this.findViewById(R.id.playback_progress_sb);
        speedText = (TextView) this.findViewById(R.id.change_play_speed_tv);
        // Hides the timeline fragment's own record-type row.
        timeFragment.setRecordTypeVisible(false);
    }

    /**
     * Kept as a field so bindViews can pass it to the title bar.
     */
    public XTitleBar.RightClickListener rightIvListener = new XTitleBar.RightClickListener() {
        @Override
        public void onClick3() {
            openCaptureDialog();
        }
    };

    public final void createController() {
        // 初始化播放控制器
        H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();
        info.st_2_startTime.st_0_dwYear = calendar.get(Calendar.YEAR);
        info.st_2_startTime.st_1_dwMonth = calendar.get(Calendar.MONTH) + 1;
        info.st_2_startTime.st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        info.st_0_nChannelN0 = AppDataManager.getInstance().connectType;
        info.st_6_StreamType = 0;
        // The controller draws into wndViews, which bindViews must have found, and starts from
        // media files for the calendar's date. The calls below register this activity for its
        // search, time, state, gesture, frame, stop and snapshot events.
        playController = new CloudPlayback(this, 1, wndViews, new CloudMediaFilesBean(calendar), deviceId);
        playController.setSearchCallback((FileSearcher.SearchCallback) this);
        playController.setTimeListener((StringArrayListener) this);
        playController.setStateListenerFor((IntTripleListener) this);
        playController.setGestureListener((VideoWndCtrl.GestureCallback) this);
        playController.setFrameListener((MsgContentListener) this);
        playController.setStopListener((RefreshListener) this);
        playController.setSnapListener((InfoListener) this);
    }

    /**
     * Returns true only on the first call, and only when no target time was given; every later
     * call returns false.
     */
    @Override
    public boolean isBusy() {
        if (firstLoad) {
            firstLoad = false;
            return true;
        }
        return false;
    }

    @Override
    public void setBusy(boolean isBusy) {
    }

    /**
     * Ready means the controller reports a nonzero speed.
     */
    @Override
    public boolean isReady() {
        return playController.getSpeed() != 0;
    }

    /**
     * Reports whether the date dialog has changed the date.
     */
    @Override
    public boolean isLoggedIn() {
        return isDateChanged;
    }

    /**
     * Always reports connected.
     */
    @Override
    public boolean isConnected() {
        return true;
    }

    /**
     * Passes search text on to the file list once it is bound.
     */
    @Override
    public void onSearchText(String text) {
        PlayBackByFileFragment fragment = fileFragment;
        if (fragment != null) {
            fragment.onSearchText(text);
        }
    }

    /**
     * A tap on the video toggles the auto-hide group and also hides the fish-eye switch.
     */
    @Override
    public boolean onSingleTapConfirmed2(View v, MotionEvent e) {
        if (controlHelper.isShown()) {
            controlHelper.hideAll();
        } else
            controlHelper.show();

        fishEyeView.hideFishSwitch();

        return false;
    }

    /**
     * Starts or stops clip recording on channel 0 and keeps the portrait and landscape ring timers
     * in step.
     */
    public final void onMontageClick() {
        if (playController.isRecording(0)) {
            // A clip is stopped only once either ring has counted at least 4; with both below 4 a
            // tip is shown and recording continues.
            int time = montageProgress.getCutTimes();
            int time1 = montageScrProgress.getCutTimes();
            //足够时间才能剪辑成功
            if (time < 4 && time1 < 4) {
                Toast.makeText(getBaseContext(), FunSDK.TS("Minimum_recording_time"), Toast.LENGTH_SHORT).show();

            } else {
                // A null path from stopRecord leaves the timers running and noticeType unchanged;
                // a non-null path that does not end in .mp4 still stops the timers but shows no
                // notice.
                mediaPath = playController.stopRecord(0);
                if (mediaPath != null) {
                    if (mediaPath.endsWith(".mp4"))
                        this.showNotice("montage_notice");
                    montageProgress.stopCutTimer();
                    montageScrProgress.stopCutTimer();
                    // Makes a tap on the notice share the clip as a video.
                    noticeType = 2;
                }
            }
        } else {//否则，开始剪辑录像
            // The ring timers start only when the controller reports that recording began.
            if (playController.startRecord(0, MyApplication.defaultVideoDir)) {
                //记录时长变化
                montageProgress.startCutTimer();
                montageScrProgress.startCutTimer();
            }
        }
    }

    @Override
    public void onResume() {
        // Reloads the frame and the fish-eye state for the device each time the screen returns.
        playController.loadFrame(deviceId);
        fishEyeView.setFishShow(deviceId);
        controlHelper.show();

        // With stream type 1 on channel 0, playVideo runs; otherwise the last timeline position,
        // if any, is sought again.
        if (playController.getStreamType(0) == 1) {
            playVideo();
        } else {
            if (lastSeekTime > 0) {
                seekToTime(lastSeekTime);
            }
        }

        super.onResume();
    }

    /**
     * Leaves full screen: drops the landscape controls from the auto-hide group, restores the 4:3
     * size at full width and clears the window flags set for landscape.
     */
    public final void switchToPortrait() {
        controlHelper.hideAll();
        controlHelper.removeView(controlsScrLayout);
        controlHelper.show();
        ViewGroup.LayoutParams layoutParams = this.wndLayoutParams;
        ((RelativeLayout.LayoutParams) (layoutParams)).height = (int) (this.viewWidth / 1.3333334F);
        ((RelativeLayout.LayoutParams) (layoutParams)).width = this.viewWidth;
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // -1025 has every bit set except 1024, so this clears the 1024 flag that switchToLandscape
        // sets; flag 512 is cleared next.
        attributes.flags = attributes.flags & -1025;
        getWindow().setAttributes(attributes);
        getWindow().clearFlags(512);
        isLandscape = false;

        FrameLayout.LayoutParams fishLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        fishEyeView.setLayoutParams(fishLayoutParams);
    }

    /**
     * Enters full screen and makes the landscape control row part of the auto-hide group.
     */
    public final void switchToLandscape() {
        controlHelper.addView(controlsScrLayout);
        controlHelper.show();
        // Width and height -1 are MATCH_PARENT, so the video fills the screen.
        ViewGroup.LayoutParams layoutParams = this.wndLayoutParams;
        ((RelativeLayout.LayoutParams)layoutParams).height = -1;
        ((RelativeLayout.LayoutParams)layoutParams).width = -1;
        // 1024 is the window fullscreen flag, which switchToPortrait clears again.
        getWindow().setFlags(1024, 1024);
        isLandscape = true;

        FrameLayout.LayoutParams fishLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        fishEyeView.setLayoutParams(fishLayoutParams);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Switches the layout according to the new orientation; any other value, such as
        // undefined, leaves it unchanged.
        final int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横向
            this.switchToLandscape();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 纵向
            this.switchToPortrait();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public int OnFunSDKResult(final Message msg, final MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onSearchResult(Object arrayDates) {
        // Both fragments are cleared before either branch, so records from the previous day never
        // remain.
        timeFragment.resetAdapter();
        fileFragment.clearRecords();
        // A null result means no recordings for the day: the player closes, the timeline gets an
        // empty grid, the file list shows its no-record state and the searching dialog is
        // dismissed.
        if (arrayDates == null) {
            fishEyeView.hideFish180Controls();
            fishEyeView.hideFishControls();
            playController.closePlayer();
            timeFragment.setViewVisible(true);
            timeFragment.updateDate(calendar, timeFragment.getState().createEmptyGrid());
            timeFragment.resetPosition();
            fileFragment.clearRecords();
            fileFragment.setRootVisibility(true);
            fileFragment.showNoRecord();
            ToastUtil.showToast(this, FunSDK.TS("Video_Not_Found"), true);
            getAppHelper().dismiss();
            return;
        }

        //显示有标志的日期
        timeFragment.updateDate(calendar, (char[][]) arrayDates);
        timeFragment.setViewVisible(true);

        CloudMediaFilesBean cloudMediaFilesBean = playController.getMediaFiles();
        // The controller's media files are converted to H264_DVR_FILE_DATA entries for the file
        // list.
        H264_DVR_FILE_DATA[] fileDatas = cloudMediaFilesBean.cloudMediaInfoToH264FileData();
        //更新时间节点（录像变化点）
        fileFragment.setFileList(Arrays.asList(fileDatas));
        fileFragment.setRootVisibility(true);
        fishEyeView.setFishShow(deviceId);
        getAppHelper().dismiss();
        // A search ends in a seek only when the Intent gave a target time; the calendar's hour,
        // minute and second become the offset for seekToTime.
        if(hasTargetTime){
            int timeStamp = (int) MsgParser.toSeconds(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
            seekToTime(timeStamp);
        }
    }

    @Override
    public void onSearchError(Message msg, MsgContent msgContent) {
        // Dismisses the searching dialog and shows the SDK error for msg.what and arg1.
        getAppHelper().dismiss();
        ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
    }

    @Override
    public void onStop() {
        // Leaving the screen stops channel 0, while onPause only pauses it.
        this.playController.stopPlay(0);
        super.onStop();
    }

    @Override
    public void onPause() {
        playController.pausePlay(0);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clears the remembered position, closes the player and drops the notice and restart
        // callbacks still pending on handler.
        lastSeekTime = 0;
        playController.closePlayer();
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Seeks to index, then syncs the view that did not ask for it: a request from the file list
     * resets the progress bar and moves the timeline; any other source scrolls the file list to
     * the record.
     */
    @Override
    public void openPage(Class<?> cls, int index) {
        seekToTime(index);
        if (cls == fileFragment.getClass()) {
            progressBar.setProgress(0);
            timeFragment.seekToSeconds(index);
        } else {
            fileFragment.scrollToRecord(index);
        }
    }

    @Override
    public void onNamesLoaded(String[] values, String[] time) {
        // Acts only while the scrolling flag from seekToTime is on. time must hold hour, minute
        // and second, and only the first two characters of the third entry are parsed.
        if (timeFragment.isScrolling()) {
            if (time.length >= 3) {
                timeFragment.seekToTime(time);
                fileFragment.seekToTime(time);

                H264_DVR_FILE_DATA fData = fileFragment.getFileData();
                if (fData != null) {
                    // lastSeekTime is updated only when a file is selected, so onResume replays
                    // the last position that fell inside a file.
                    lastSeekTime = (int) MsgParser.parseTime(time[0], time[1], time[2].substring(0, 2));
                    //文件开始时间
                    long wl = fData.getLongStartTime();
                    long zl1 = fData.getLongEndTime();
                    if (zl1 > wl) {
                        // Progress is the position's share of the current file; a file from 3600
                        // to 7200 and a position of 5400 give 50. A zero or negative file length
                        // leaves the bar unchanged.
                        int progress = (int) ((lastSeekTime - wl) * 100 / (zl1 - wl));
                        progressBar.setProgress(progress);
                    }
                }
            }
        }
    }

    /**
     * Stream-type changes drive the button states. For stream type 0 on the reporting channel, the
     * stop buttons read 0 and the fish-eye controls matching the lens type appear; values 9 and 10
     * skip the voice-button sync.
     */
    @Override
    public void onValues(int type, int ch, int value) {
        if (playController.getStreamType(ch) == 0) {
            //已停止
            stopButton.setBtnValue(0);
            stopScrButton.setBtnValue(0);
            if (playController.isFish360(ch))
                fishEyeView.showFish();
            else if (playController.isFish180(ch))
                fishEyeView.showFish180();

            if (value != 9 && value != 10) {
                voiceScrButton.setBtnValue(this.playController.isSoundOn(0) ? 1 : 0);
                voiceButton.setBtnValue(this.playController.isSoundOn(0) ? 1 : 0);
            }
        } else {
            //播放中
            stopButton.setBtnValue(1);
            stopScrButton.setBtnValue(1);
            montageProgress.stopCutTimer();
            montageScrProgress.stopCutTimer();

            if (playController.getStreamType(0) != 1) {
                playController.setPlaySpeed(0);
                speedText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On a frame event, resets both stop buttons and shows the fish-eye controls matching channel
     * 0's lens type.
     */
    @Override
    public void onContent(MsgContent msg) {
        Log.i(TAG, "videoBufferEnd");
        stopButton.setBtnValue(0);
        stopScrButton.setBtnValue(0);
        if (playController.isFish360(0))
            fishEyeView.showFish();
        else if (playController.isFish180(0))
            fishEyeView.showFish180();
    }

    @Override
    public void onInfo(int liveType, String filePath, int fileType) {
        // Closes the dialog opened by the snapshot button before the result is checked.
        LoadingDialog.getInstance(this).dismiss();
        this.mediaPath = filePath;
        // An empty or null path returns here, after mediaPath has already been replaced by it.
        if (!StringUtils.isNotEmpty(filePath))
            return;
        // A non-negative liveType shows the snapshot notice and sets noticeType, so a tap shares
        // the image.
        if (liveType >= 0) {
            showNotice("snapshot_notice");
            noticeType = 1;
        }
    }

    /**
     * Shows a translated notice and hides it 3 seconds later through handler.
     */
    public final void showNotice(String key) {
        noticeText.setText(FunSDK.TS(key));
        noticeText.getVisibility();
        noticeText.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                noticeText.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * While the timeline is dragged, the file list shows the play time, and at drag end it shows
     * its thumbnail; progress-bar events are routed to this activity.
     */
    public final void setupPlayBackCallbacks() {
        timeFragment.setListener(new PlayBackByTimeFragment.PlayBackListener() {
            @Override
            public void onDragStart() {

            }

            @Override
            public void onTimeChanged(int seconds) {
                fileFragment.showPlayTime(seconds);
            }

            @Override
            public void onDragEnd() {
                fileFragment.showThumbnail();
            }
        });


        this.progressBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Stops playback, moves calendar to the picked day and searches again for the checked record
     * types.
     */
    @Override
    public void onDateSelected(int requestCode, Date date) {
        playController.stopPlay(0);
        // Date.getYear counts from 1900, hence the addition; getMonth is already zero-based like
        // Calendar.MONTH.
        this.calendar.set(date.getYear() + 1900, date.getMonth(), date.getDate());
        // Both boxes checked takes priority over a single box; with neither checked no search
        // starts, a state that onTouch blocks by hand.
        if (this.alarmRecordCheck.isChecked() && this.regularRecordCheck.isChecked()) {
            searchByType(0, 0x3FFFFFF);
        } else if (this.alarmRecordCheck.isChecked()) {
            searchByType(0, 0, 12, 8, 0x12);
        } else if (this.regularRecordCheck.isChecked()) {
            searchByType(0, 0x11, 7);
        }
        isDateChanged = true;
    }

    /**
     * Searches again only when the other box is checked: the new state then covers either both
     * types or only the other type, and playback stops first.
     */
    @Override
    public void onCheckedChanged(CompoundButton checkState, boolean isChecked) {
        if (checkState.getId() == R.id.record_regular) {
            if (isChecked && alarmRecordCheck.isChecked()) {
                this.playController.stopPlay(0);
                searchByType(0, 0x03FFFFFF);
            } else if (!isChecked && alarmRecordCheck.isChecked()) {
                this.playController.stopPlay(0);
                searchByType(0, 0x00, 0x0C, 0x08, 0x12);
            }
        } else if (checkState.getId() == R.id.record_alarm) {
            if (isChecked && regularRecordCheck.isChecked()) {
                this.playController.stopPlay(0);
                searchByType(0, 0x3FFFFFF);
            } else if (!isChecked && regularRecordCheck.isChecked()) {
                this.playController.stopPlay(0);
                searchByType(0, 0x11, 0x07);
            }
        }
    }

    /**
     * On touch down, a box that is the only one checked swallows the touch and shows a tip, so the
     * last record type cannot be unchecked by hand; any other touch goes on to toggle the box.
     */
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        //按下
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            //无法取消所有选项
            switch (v.getId()) {
                case R.id.record_regular: {
                    // True when this box is checked and the other is not.
                    if (!(regularRecordCheck.isChecked() & alarmRecordCheck.isChecked()) && regularRecordCheck.isChecked()) {
                        Toast.makeText(this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    break;
                }
                case R.id.record_alarm: {
                    if (!(regularRecordCheck.isChecked() & alarmRecordCheck.isChecked()) && alarmRecordCheck.isChecked()) {
                        Toast.makeText(this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Handles the ids of the interval image, the notice text and the two montage rings; other ids,
     * such as the smart play switch, do nothing here.
     */
    @Override
    public void onStateChanged(final int num) {
        switch (num) {
            case R.id.remoteplay_interval_iv: {
                if (!isShortInterval) {
                    isShortInterval = true;
                    intervalImage.setBackgroundResource(R.drawable.remoteplay_min);
                    // The short scale uses the min image and day index 10; the long scale uses the
                    // hrs image and 60.
                    timeFragment.setDayIndex(10);
                } else {
                    intervalImage.setBackgroundResource(R.drawable.remoteplay_hrs);
                    timeFragment.setDayIndex(60);
                    isShortInterval = false;
                }
                break;
            }

            case R.id.show_notice_message: {
                // noticeType selects image or video sharing of mediaPath; with 0, nothing is
                // shared.
                if (noticeType == 1) {
                    ShareHelper.getInstance(this).shareImage(mediaPath);
                }
                if (noticeType == 2) {
                    ShareHelper.getInstance(this).shareVideo(mediaPath);
                }
                break;
            }
            case R.id.playback_montage:
            case R.id.playback_montage_scr: {
                onMontageClick();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Called from onResume when channel 0 has stream type 1.
     */
    public void playVideo() {
        playController.forcePause(0);
    }

    @Override
    public void onLongPress2(final View v, final MotionEvent event) {
    }

    @Override
    public boolean onDown2(final View v, final MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll2(final View v, final MotionEvent p3, final MotionEvent p4, final float p5, final float p6) {
        return false;
    }

    @Override
    public boolean onSingleTapUp2(final View v, final MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap2(final View v, final MotionEvent e) {
        return false;
    }

    /**
     * A double tap hides the fish-eye switch and leaves the event unhandled.
     */
    @Override
    public boolean onDoubleTapEvent2(final View v, final MotionEvent e) {
        fishEyeView.hideFishSwitch();
        return false;
    }

    @Override
    public boolean onFling2(final View v, final MotionEvent p3, final MotionEvent p4, final float p5, final float p6) {
        return false;
    }

    /**
     * Starts from the current speed: a what of 0 resets to 0, 1 steps faster and 2 steps slower.
     */
    @Override
    public void onSpeedChange(final int what) {
        int speed = this.playController.getSpeed();

        if (what == 0) {
            this.speedText.setVisibility(View.GONE);
            speed = 0;

        } else if (what == 2) {
            // Slow steps cycle -1, -2, -1, and any speed of 0 or above jumps to -1. The label
            // shows speed times two, so -1 reads -2x and -2 reads -4x.
            if (speed < 0 && speed > -2)
                speed--;
            else
                speed = -1;

            this.speedText.setVisibility(View.VISIBLE);
            this.speedText.setText(FunSDK.TS("speed_slow_play") + speed * 2 + "x");

        } else if (what == 1) {
            // Fast steps cycle 1, 2, 1, and any speed of 0 or below jumps to 1; the labels read 2x
            // and 4x.
            if (speed > 0 && speed < 2)
                speed++;
            else
                speed = 1;

            this.speedText.setVisibility(View.VISIBLE);
            this.speedText.setText(FunSDK.TS("speed_fast_play") + speed * 2 + "x");
        }
        // The result is always applied, so an unknown what applies the current speed again.
        this.playController.setPlaySpeed(speed);
    }

    /**
     * Restarts playback from the start of the day when a stop event arrives, with a 60-second
     * throttle.
     */
    @Override
    public void onRefresh() {
        // The first call opens a window and restarts, calls within 60 seconds return, and a later
        // call closes the window and restarts, so the call after it opens a new window. Calls at
        // 0, 30, 70 and 75 seconds restart, skip, restart and restart.
        if (lastRestartTime == -1) {
            lastRestartTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - lastRestartTime < 60000) {
                return;
            } else {
                lastRestartTime = -1;
            }
        }

        Toast.makeText(this, FunSDK.TS("Play_completed_restart"), Toast.LENGTH_SHORT).show();
        fishEyeView.hideFishControls();
        fishEyeView.hideFish180Controls();
        playController.closePlayer();
        // Waits one second after closing the player before seeking to offset 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekToTime(0);
            }
        }, 1000);
    }

    /**
     * While the progress bar is dragged, its bubble shows and auto-hide is off so the controls
     * stay visible.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.playback_progress_sb: {
                ((BubbleSeekBar) seekBar).showBubble(0);
                controlHelper.setAutoHideEnabled(false);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.playback_progress_sb: {
                H264_DVR_FILE_DATA fileData = fileFragment.getFileData();
                if (fileData != null) {
                    // Maps the last progress to a position in the current file; a file from 3600
                    // to 7200 at progress 25 seeks to 4500.
                    int p = (int) ((fileData.getLongEndTime() - fileData.getLongStartTime()) * seekProgress / 100 + fileData.getLongStartTime());
                    seekToTime(p);
                }
                // Auto-hide is restored even when no file is selected.
                controlHelper.setAutoHideEnabled(true);
                controlHelper.show();
                ((BubbleSeekBar) seekBar).hideBubble();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        // Every change, whether from the user or from code, updates seekProgress.
        seekProgress = progress;
        if (fromUser) {
            H264_DVR_FILE_DATA fileData = fileFragment.getFileData();
            if (fileData != null) {
                // The bubble text uses the same mapping; the product is cast to int before the
                // division by 100.
                int p = (int) (progress * (fileData.getLongEndTime() - fileData.getLongStartTime())) / 100;
                //第二个计算获取显示进度
                p = (int) fileData.getLongStartTime() + p;
                ((BubbleSeekBar) seekBar).setBubbleText(MsgParser.formatTime(p));
            }
        }
    }

    public void openCaptureDialog() {
        // Opens the date picker for this device; the chosen day comes back through onDateSelected.
        CalendarDialog cDialog = new CalendarDialog(CloudPlayBackActivity.this, calendar, deviceId, "h264", 1, 0);
        cDialog.setDateListener(this);
        cDialog.showSafely();

        // Records whether channel 0 had stream type 0 before it is paused for the dialog.
        isStopped = playController.getStreamType(0) == 0;
        playController.pausePlay(0);

    }

}
