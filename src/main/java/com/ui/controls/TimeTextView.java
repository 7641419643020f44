package com.ui.controls;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows a device's clock: the time given by setDevSysTime, moved on every second once
 * startTick is called.
 */
public class TimeTextView extends TextView {
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private long devSysTime;
    private long setAt;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            setText(format.format(new Date(devSysTime + SystemClock.elapsedRealtime() - setAt)));
            postDelayed(this, 1000);
        }
    };

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDevSysTime(long time) {
        devSysTime = time;
        setAt = SystemClock.elapsedRealtime();
        setText(format.format(new Date(time)));
    }

    public void startTick() {
        removeCallbacks(tick);
        post(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
