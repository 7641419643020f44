/*
 * Runs the device's Wi-Fi configuration and waits for it. It starts the SDK configuration with the
 * serial, SSID, password and a 120000 ms limit. Meanwhile it shows a radar animation and a
 * 120-second countdown. A Timer thread posts each remaining second to a Handler. Non-negative
 * messages update the countdown, and 0 stops the configuration and finishes after 2.5 s. A
 * successful SDK result 5127 stores the parsed network config in AppDataManager and posts -2,
 * which opens MainActivity and closes the other activities. onDestroy stops the timer, radar and
 * configuration on every exit.
 */
package com.sydevia.devset.wificonnection;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.main.MyApplication;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;
import com.sydevia.widget.RadarSearchLayout;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.core.AppContext;
import app.util.ByteUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WifiConfigResultActivity extends BaseActivity{
    public String sn;
    /**
     * Filled from the SDK result bytes and also published through AppDataManager for later
     * screens.
     */
    public SDK_CONFIG_NET_COMMON_V2 netConfig;

    public String wifiSsid;
    public String wifiPassword;
    public XTitleBar titleBar;
    public TextView cancelButton;

    //倒计时实现
    public TextView countdownText;
    /**
     * 120 seconds matches the 120000 ms limit passed to DevStartWifiConfig.
     */
    public int secondsLeft = 120; //倒计时时间
    public Timer countdownTimer;
    /**
     * The no-argument Handler uses the looper of the thread that creates the activity, the main
     * thread, so the Timer thread's messages can safely touch views here.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Negative values are control codes, not seconds, so they are never displayed.
            if (msg.what >= 0) {
                countdownText.setText(msg.what + "'");
            }
            switch (msg.what) {
                case -2:
                    AppContext.hideLoading();
                    startActivity2(MainActivity.class);
                    MyApplication.getInstance().finishOtherActivities(MainActivity.class.getSimpleName());
                    break;
                case -1:
                    AppContext.hideLoading();
                    finish();
                    break;
                // A countdown of 0 means no result came in time: ticks stop, the SDK configuration
                // is stopped, and -1 finishes the screen 2500 ms later.
                case 0:
                    if(countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    FunSDK.DevStopWifiConfig();
                    radarLayout.setSearching(false);
                    handler.sendEmptyMessageDelayed(-1, 2500);
                    AppContext.hideLoading();
                    break;
            }
        }
    };

    public RadarSearchLayout radarLayout;
     public AnimatorSet animatorSet;

    public static void launch(Activity activity, String sn, String wifiSSid, String wifiPwd){
        Intent intent = new Intent(activity, WifiConfigResultActivity.class);
        intent.putExtra("sn", sn);
        intent.putExtra("wifiSsid", wifiSSid);
        intent.putExtra("wifiPwd", wifiPwd);
        activity.startActivity(intent);
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_quick_config_result);
        // Keeps the screen on for the whole wait of up to two minutes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initViews must run first because it assigns titleBar and radarLayout, which the next two
        // calls use; it also starts the countdown.
        initViews();
        setupTitleBar();
        startWifiConfig();

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what == 5127) {
            if (msg.arg1 >= 0) {
                // arg1 equal to 1 leaves everything running; any other non-negative value is
                // treated as a finished configuration.
                if (msg.arg1 != 1) {
                    if(countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    netConfig = new SDK_CONFIG_NET_COMMON_V2();
                    // Copies the raw result bytes into the struct's fields before it is shared.
                    ByteUtils.bytesToObj(netConfig, msgContent.pData);
                    AppDataManager.getInstance().netConfig = netConfig;

                    // The stop call runs on a new thread, so this callback returns without waiting
                    // for it.
                    new Thread(){
                        @Override
                        public void run() {
                            FunSDK.DevStopWifiConfig();
                        }
                    }.start();

                    radarLayout.setSearching(false);
                    // After one second, message -2 replaces the flow with MainActivity.
                    handler.sendEmptyMessageDelayed(-2, 1000);
                }
            } else {
                // On a negative code only the radar stops and the error is shown; the countdown
                // continues until 0 or until the screen closes.
                radarLayout.setSearching(false);
                ErrorCodeManager.getInstance().showError(msg.what,
                        msg.arg1, msgContent.str, true);
            }
        }
        return 0;
    }

    //动画初始化
    public final void initAnimator() {
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public void onDestroy() {
        // Cleanup covers every way out (back, cancel, timeout, success), so no Timer keeps posting
        // to a closed screen.
        if(countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        radarLayout.setSearching(false);
        FunSDK.DevStopWifiConfig();
        super.onDestroy();
    }

    @Override
    public void onStateChanged(int state) {
        if(state == R.id.quick_config_result_cancel) {
            finish();
        }
    }

    public final void startWifiConfig() {
        radarLayout.setSearching(true);
        sn = getIntent().getStringExtra("sn");
        wifiSsid = getIntent().getStringExtra("wifiSsid");
        wifiPassword = getIntent().getStringExtra("wifiPwd");
        // The serial and credentials come from the extras that launch() writes under "sn",
        // "wifiSsid" and "wifiPwd".
        FunSDK.DevStartWifiConfig(obtainDeviceHandle(), sn,
                wifiSsid, wifiPassword, 120000);
    }

    public final void setupTitleBar() {
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
    }

    //倒计时实现
    public final void startCountdown() {
        // Timer runs on its own thread, so the task only posts messages. With no delay and a 1000
        // ms period, the post-decrement sends 120 first, then 119 and so on. The value 0 is sent
        // 120 seconds after the start.
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(secondsLeft--);
            }
        }, 0, 1000);
    }

    public final void initViews() {
        titleBar = findViewById(R.id.quick_page_title);
        titleBar.setViewVisibility(XTitleBar.ViewType.mRightIv, View.GONE);
        countdownText = findViewById(R.id.tvSecond);
        // Shows the full 120 at once, before the first tick arrives.
        countdownText.setText(secondsLeft + "'");
        cancelButton = findViewById(R.id.quick_config_result_cancel);
        // onStateChanged compares its argument with this view's id and finishes the screen;
        // onDestroy then stops the configuration.
        cancelButton.setOnClickListener(this);
        radarLayout = (RadarSearchLayout) findViewById(R.id.radar);
        initAnimator();
        startCountdown(); // Start the countdown when the activity is created
    }
}
