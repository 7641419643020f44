/*
 * Plays local recording files passed as filePaths in the intent, using one RecordPlayer per window
 * of a MultiWinLayout. windowCount starts at 1, so filePaths[0] and players[0] drive the seek bar,
 * the time labels and the play button. The players report back through onValues and onNamesLoaded.
 * The user acts through the seek bar, the play button and taps on the window. onResume toggles
 * playback on the first resume and after each stop, onStop stops every window, and onDestroy
 * closes the players.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.util.MsgParser;
import app.ui.listener.IntTripleListener;
import app.ui.listener.StringArrayListener;
import app.playback.RecordPlayer;
import app.devicelist.AutoHideViews;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.sydevia.widget.MultiWinLayout;

import java.util.Date;

public class LocalVideoActivity extends BaseActivity implements MultiWinLayout.OnMultiWndListener, StringArrayListener, IntTripleListener, SeekBar.OnSeekBarChangeListener, ButtonCheck.OnButtonClickListener {
    public ButtonCheck playButton;
    public String[] filePaths;
    public MultiWinLayout multiWinLayout;
    public FrameLayout wndLayout;
    public RecordPlayer[] players;
    public RelativeLayout.LayoutParams layoutParams;

    public SeekBar seekBar;
    public boolean userSeeking;
    private boolean needsPlayToggle = true;

    public int windowCount = 1;
    public XTitleBar titleBar;
    public AutoHideViews toolbarController;

    /**
     * Toggles the play state of every window except index except. enableSound(0) is called for
     * every window, including the excepted one. With -1 no index matches, so all windows toggle.
     * Nothing happens while players is null.
     */
    public final void pauseOtherWindows(int except) {
        if (windowCount > 0 && players != null) {
            for (int i = 0; i < windowCount; i++) {
                if (except != i) {
                    players[i].togglePlay();
                    players[i].enableSound(0);
                }
                players[i].enableSound(0);
            }
        }
    }

    /**
     * Stops every window except index except and calls disableSound(0) on all windows. With -1,
     * every window stops. Nothing happens while players is null, for example after releasePlayers.
     */
    public final void stopOtherWindows(int except) {
        if (windowCount > 0 && players != null) {
            for (int i = 0; i < windowCount; i++) {
                if (except != i) {
                    players[i].stopPlay();
                    players[i].disableSound(0);
                }
                players[i].disableSound(0);
            }
        }
    }

    /**
     * Closes each player and sets the array to null, so the window loops do nothing afterwards and
     * a second call does nothing.
     */
    public final void releasePlayers() {
        if (players != null) {
            for (RecordPlayer player : players) {
                player.closePlayer();
            }
            players = null;
        }
    }

    /**
     * Builds one player per window, each on the path at the same index, so filePaths must hold at
     * least windowCount entries. The layout receives the players before this activity becomes its
     * window listener.
     */
    public final void initPlayers() {
        players = new RecordPlayer[windowCount];
        for (int i = 0; i < windowCount; i++) {
            players[i] = new RecordPlayer(this, 1, filePaths[i]);
            players[i].setTimeListener(this);
            players[i].setStateListenerFor(this);
        }
        multiWinLayout.bindPlayers(players);
        multiWinLayout.setOnMultiWndListener(this);
    }

    public final void initViews() {
        toolbarController = new AutoHideViews();
        titleBar = findViewById(R.id.local_video_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        // The title shows the text after the last slash. For "/sdcard/rec/a.mp4" it shows "a.mp4",
        // and a path with no slash is shown whole.
        String[] modes = filePaths[0].split("/");
        if (modes != null) {
            titleBar.setLeftTitleText(modes[modes.length - 1]);
        }
        toolbarController.addView(titleBar);

        // playable media also auto-hides the bottom seek bar
        boolean isPlay = filePaths[0].endsWith(".fvideo")
                || filePaths[0].endsWith(".mp4")
                || (FunSDK.MediaGetDecParam(filePaths[0]) != null && !filePaths[0].endsWith(".jpg"));

        // A .fvideo or .mp4 file is always playable. Another file counts only when
        // MediaGetDecParam returns a value and the name does not end in .jpg, so a .jpg never adds
        // the seek bar.
        if (isPlay) {
            toolbarController.addView(findViewById(R.id.local_video_bottom_sb));
        }

        multiWinLayout = (MultiWinLayout) findViewById(R.id.mywndviews);
        multiWinLayout.setViewCount(1);
        wndLayout = (FrameLayout) findViewById(R.id.layout_wnd);
        wndLayout.setOnClickListener(this);
        layoutParams = (RelativeLayout.LayoutParams) wndLayout.getLayoutParams();
        // The height is viewWidth divided by 1.0, so the window area is square. For example, a
        // width of 1080 gives a height of 1080.
        layoutParams.height = (int) ((float) viewWidth / 1.0f);

        seekBar = (SeekBar) findViewById(R.id.bottom_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        playButton = findViewById(R.id.play_iv);
        playButton.setOnButtonClick(this);

        // The title, and the seek bar for playable files, start visible. Taps on the window then
        // toggle them in onWndClicked.
        toolbarController.show();
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lcoal_video);
        filePaths = getIntent().getStringArrayExtra("filePaths");
        initViews();
        initPlayers();
    }

    @Override
    public void onWndSelected(int index, boolean selected) {

    }

    @Override
    public boolean onWndPlayChanged(int index, boolean play) {
        return false;
    }

    @Override
    public void onWndTouched(View v, MotionEvent e) {

    }

    @Override
    public boolean onWndLongPressed(View v, MotionEvent e) {
        return false;
    }

    @Override
    public boolean onWndClicked(View v, MotionEvent e) {
        // Each tap on a window shows the auto-hidden bars if they are hidden, and hides them if
        // they are shown.
        if (toolbarController.isShown()) {
            toolbarController.hideAll();
        } else {
            toolbarController.show();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        releasePlayers();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only a drag by the user sets userSeeking. While it is set, onNamesLoaded does not
            // move the bar, and the left label previews the dragged time.
            userSeeking = true;
            ((TextView) findViewById(R.id.seekbar_left_tv)).setText(MsgParser.formatTime(progress));
        }
        super.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onResume() {
        // -1 excludes no window, so every player's play state is toggled on the first resume and
        // after a stop. A pause without a stop leaves playback running as it was.
        if (needsPlayToggle) {
            pauseOtherWindows(-1);
            needsPlayToggle = false;
        }
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Auto-hide is off during a drag, so the bar stays while the finger is on it.
        // onStopTrackingTouch turns auto-hide back on and shows the bars.
        toolbarController.setAutoHideEnabled(false);
        super.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStop() {
        stopOtherWindows(-1);
        needsPlayToggle = true;

        super.onStop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (userSeeking) {
            // Seeks players[0] to the bar's progress, which uses the same offset scale that
            // onNamesLoaded writes. Sound is then turned on with enableSound(0), and the flag is
            // cleared so time updates move the bar again.
            players[0].seekTo(seekBar.getProgress());
            userSeeking = false;
            players[0].enableSound(0);
        }
        toolbarController.setAutoHideEnabled(true);
        toolbarController.show();
        super.onStopTrackingTouch(seekBar);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onNamesLoaded(String[] dateArr, String[] timeArr) {
        if (!userSeeking) {
            // dateArr must hold year, month and day, and timeArr hour, minute and a seconds field
            // whose first two characters are used. Any non-numeric part makes parseInt throw.
            int year = Integer.parseInt(dateArr[0]);
            int month = Integer.parseInt(dateArr[1]);
            int day = Integer.parseInt(dateArr[2]);
            int hour = Integer.parseInt(timeArr[0]);
            int min = Integer.parseInt(timeArr[1]);
            int sec = Integer.parseInt(timeArr[2].substring(0, 2));

            // This Date constructor takes years since 1900 and a zero-based month, hence the
            // subtractions. getTime is in milliseconds, so dividing by 1000 gives seconds. If that
            // time is 90 seconds after getBeginTime, both the bar and the left label show 90.
            @SuppressWarnings("deprecation")
            Date date = new Date(year - 1900, month - 1, day, hour, min, sec);
            long begTicks = date.getTime() / 1000;
            int value = (int) (begTicks - players[0].getBeginTime());
            ((TextView) findViewById(R.id.seekbar_left_tv)).setText(MsgParser.formatTime(value));
            seekBar.setProgress(value);
        }
    }

    @Override
    public void onStateChanged(int id) {

    }

    @Override
    public void onValues(int windowIndex, int totalTime, int curTime) {
        // Only players[0] is read, whatever windowIndex is. State 0 sets the bar range to duration
        // minus 1, so a duration of 60 gives 0 to 59. It also labels the right side with that
        // value and sets the button to 1. State 4 shows a completion toast only for .fvideo files.
        // State 1 shows a pause toast and sets the button to 0.
        if (players != null && players[0] != null) {
            // 0: ready to play, 4: completed, 1: paused
            if (players[0].getStreamType(totalTime) == 0) {
                seekBar.setMax(players[0].getDuration() - 1);
                ((TextView) findViewById(R.id.seekbar_right_tv)).setText(MsgParser.formatTime(players[0].getDuration() - 1));
                playButton.setBtnValue(1);
            } else if (players[0].getStreamType(totalTime) == 4) {
                if (this.filePaths[0].endsWith(".fvideo")) {
                    Toast.makeText(this, FunSDK.TS("Play_completed"), Toast.LENGTH_SHORT).show();
                }
            } else if (players[0].getStreamType(totalTime) == 1) {
                Toast.makeText(this, FunSDK.TS("Play_Pause"), Toast.LENGTH_SHORT).show();
                playButton.setBtnValue(0);
            }
        }
    }

    @Override
    public boolean onButtonClick(ButtonCheck view, boolean isChecked) {
        if (view.getId() == R.id.play_iv) {
            // A button value of 0 makes a click call togglePlay. Any other value makes it call
            // pausePlay. Clicks from other views are ignored.
            if (playButton.getBtnValue() == 0) {
                players[0].togglePlay();
            } else {
                players[0].pausePlay();
            }
        }
        return false;
    }
}
