/*
 * A button that counts down whole seconds on a background scheduler and reports each step through
 * a StateListener. startCountdown cancels any running countdown, schedules a ticker every 1000 ms
 * and keeps the screen bright with a wake lock. Each tick lowers the count and either reports it
 * or calls stopCountdown, which shuts down the scheduler, fires onCancel and releases the lock.
 * The shared fields are guarded by the lock array.
 */
package com.sydevia.widget;

import android.content.Context;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.widget.Button;

import app.core.AppContext;
import app.ui.listener.StateListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CountDownView extends Button {

    public CountDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownView(Context context) {
        super(context);
    }

    public ScheduledExecutorService scheduler;
    public CountdownTask ticker;
    public int countdown;

    public StateListener listener;

    public void setXMCountDownListener(StateListener listener) {
        this.listener = listener;
    }

    public byte[] lock = new byte[1];

    /**
     * 启动倒计时
     *
     * @param stage 初始化倒计时（单位/秒）
     */
    public boolean startCountdown(int stage) {
        stopCountdown();
        synchronized (lock) {
            this.countdown = stage;
            ticker = new CountdownTask();
            scheduler = Executors.newScheduledThreadPool(1);
            // The first tick comes one second after the start. With stage 3 the listener sees
            // onStage(2) and onStage(1), then onCancel on the third tick.
            scheduler.scheduleAtFixedRate(ticker, 1000, 1000,
                    TimeUnit.MILLISECONDS);

            if (wakeLock == null && AppContext.getContext() != null) {
                PowerManager pm = (PowerManager) AppContext.getContext()
                        .getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE, "MyActivity");
                wakeLock.acquire();
            }

            // onReady runs on the caller's thread, while onStage and the final onCancel run on the
            // scheduler thread.
            if (null != listener) {
                listener.onReady();
            }
        }
        return true;
    }

    /**
     * 停止倒计时
     */
    public boolean stopCountdown() {
        synchronized (lock) {
            if (ticker != null && scheduler != null) {
                scheduler.shutdown();
                scheduler = null;
                ticker = null;
                if (null != listener) {
                    listener.onCancel();
                }
            }

            if (wakeLock != null && AppContext.getContext() != null ) {
                wakeLock.release();
                wakeLock = null;
            }
        }
        return true;
    }


    public class CountdownTask implements Runnable {

        @Override
        public void run() {
            synchronized (lock) {
                // A tick from a scheduler that has already been shut down can still run, and
                // comparing it with the current ticker makes such stale ticks do nothing.
                if (ticker != this) {
                    return;
                }
                countdown--;
                if (countdown <= 0
                        || listener == null) {
                    // Java monitors are reentrant, so stopCountdown can take the lock again from
                    // inside this block.
                    stopCountdown();
                } else {
                    listener.onStage(countdown);
                }
            }
        }
    }

    public PowerManager.WakeLock wakeLock = null;
}
