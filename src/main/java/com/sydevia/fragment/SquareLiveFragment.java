/*
 * Plays a single video stream, given by a URL, above a WebView page and keeps the page informed of
 * the player's height. The player, created on view creation, reports stream state and content to
 * this fragment. When a fish-eye stream is found, the fragment shows the matching fish-eye switch,
 * makes the video square and passes the new height to the page through JavaScript. Rotation
 * toggles between a full-screen video and a portrait box of screenWidth × videoHeight. The back
 * button leaves landscape first and otherwise asks the page to go back.
 */
package com.sydevia.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.elsys.app.elsys.pro.R;
import com.lib.MsgContent;
import com.mobile.base.BaseFragment;
import com.ui.controls.XTitleBar;
import com.ui.media.VideoWndCtrl;
import com.sydevia.widget.SwitchFishEyeView;

import app.ui.listener.IntTripleListener;
import app.ui.listener.MsgContentListener;
import app.preview.VideoIdPlayWidget;

/**
 * A simple {@link Fragment} subclass.
 */
public class SquareLiveFragment extends BaseFragment implements IntTripleListener, VideoWndCtrl.GestureCallback, MsgContentListener {

    public RelativeLayout videoContainer;
    public RelativeLayout videoWrapper;
    public VideoIdPlayWidget player;
    /**
     * Portrait video height: 16:9 of the screen width at first, and the full width once a fish-eye
     * stream is found.
     */
    public int videoHeight;
    public String url;
    public WebView webView;
    public SwitchFishEyeView fishEyeView;
    /**
     * The container's own layout params object, changed in place on rotation and when a fish-eye
     * stream is found.
     */
    public RelativeLayout.LayoutParams videoLayoutParams;
    public Activity activity;

    public SquareLiveFragment() {
        // Required empty public constructor
    }
    /**
     * initPlayer, goBack and the callbacks use these three values, so the no-argument constructor
     * leaves them unset.
     */
    public SquareLiveFragment(Activity activity, String url, WebView webView) {
        this.activity = activity;
        this.url = url;
        this.webView = webView;
    }

    /**
     * A confirmed single tap hides the fish-eye switch but still leaves the event unconsumed.
     */
    @Override
    public boolean onSingleTapConfirmed2(View view, MotionEvent e) {
        fishEyeView.hideFishSwitch();
        return false;
    }

    @Override
    public void onLongPress2(View view, MotionEvent e) {

    }

    /**
     * This callback and the other gesture callbacks return false, leaving their events unconsumed.
     */
    @Override
    public boolean onScroll2(View view, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling2(View view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onDoubleTap2(View view, MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent2(View view, MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown2(View view, MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapUp2(View view, MotionEvent e) {
        return false;
    }

    /**
     * Forces portrait, then calls the page's AppVideo.goBack script.
     */
    public void goBack() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        webView.loadUrl("javascript:AppVideo.goBack()");
    }

    /**
     * Creates the player in videoWrapper and registers this fragment for state, gesture and play
     * callbacks before playback starts. It must run before initFishEyeView, which needs the
     * player.
     */
    public final void initPlayer() {
        player = new VideoIdPlayWidget(activity, 1, url, videoWrapper);
        player.enableSound(0);
        player.setStateListenerFor(this);
        player.getVideoWnd().setOnViewSimpleGestureListener(this);
        player.setPlayListener(this);
        player.playByVideoId();
    }

    /**
     * Landscape makes the video fill its parent and hides the status bar. Portrait restores the
     * width × videoHeight box and clears the full-screen and no-limits window flags.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            videoLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;

            // 改变状态栏
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoLayoutParams.height = videoHeight;
            videoLayoutParams.width = screenWidth;
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
    /**
     * Stops playback. It relies on onCreateContentView having created the player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        player.stopPlay(0);
    }

    /**
     * Places the fish-eye switch, bound to the current player, at the bottom-left of the video
     * container.
     */
    public final void initFishEyeView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        fishEyeView = new SwitchFishEyeView(activity, player);
        fishEyeView.setLayoutParams(layoutParams);
        videoContainer.addView(fishEyeView);
    }
    public View contentView;
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.activity_livevideo_web, container, false);
        videoContainer = (RelativeLayout) contentView.findViewById(R.id.rtsp_videoview);
        videoWrapper = (RelativeLayout) contentView.findViewById(R.id.rl_video);
        videoLayoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        // 16:9 height: for example, width 1080 gives 1080/1.777… = 607.5, truncated to 607.
        videoHeight = (int) (screenWidth / (16 / 9f));
        videoLayoutParams.height = videoHeight;

        initPlayer();
        initFishEyeView();

        XTitleBar xTitleBar = (XTitleBar) contentView.findViewById(R.id.title_layout);
        xTitleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                // In landscape, back returns to portrait. A second later it lets the sensor choose
                // orientation again, so the device can still rotate.
                int orientation = activity.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }, 1000);
                } else {
                    goBack();
                }
            }
        });
        return contentView;
    }

    /**
     * Only for a window whose stream type is 0: a 360 fish-eye is checked first, then a 180. Both
     * cases set the flag and show the matching switch.
     */
    @Override
    public void onValues(int windowCount, int window, int value) {
        if (player.getStreamType(window) == 0) {
            boolean isFish180 = false;
            if (player.isFish360(window)) {
                isFish180 = true;
                fishEyeView.showFish();
            } else if (player.isFish180(window)) {
                isFish180 = true;
                fishEyeView.showFish180();
            }

            // A fish-eye view becomes square (height equals width), and the page is given the new
            // height.
            if (isFish180) {
                videoHeight = (int) (screenWidth / 1f);
                videoLayoutParams.height = videoHeight;
                webView.loadUrl("javascript:AppVideo.setPlayHeight(" + videoHeight + ")");
            }
        }
    }


    /**
     * Same fish-eye check as onValues, but always for window 0 and regardless of the message
     * content.
     */
    @Override
    public void onContent(MsgContent msg) {
        boolean isFishEye = false;
        if (player.isFish360(0)) {
            isFishEye = true;
            fishEyeView.showFish();
        } else if (player.isFish180(0)) {
            isFishEye = true;
            fishEyeView.showFish180();
        }

        if (isFishEye) {
            videoHeight = (int) (screenWidth / 1f);
            videoLayoutParams.height = videoHeight;
            webView.loadUrl("javascript:AppVideo.setPlayHeight(" + videoHeight + ")");
        }
    }
}
