/*
 * Keeps a set of views that are shown together and, while auto-hide is on, hidden together 15
 * seconds after the latest show. Each show cancels the previous java.util.Timer and starts a new
 * one, so only the last countdown fires. The timer thread does not touch views itself: it posts a
 * message to hideHandler, which sets every view GONE on the handler's thread. hideAll and
 * setAutoHideEnabled both cancel any pending countdown.
 */
package app.devicelist;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AutoHideViews {

    public Timer hideTimer;
    public boolean autoHideEnabled = true;

    public ArrayList<View> views = new ArrayList<>();

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so it
     * must be constructed on a thread with a Looper, normally the UI thread, for the hide to reach
     * the views.
     */
    public Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            for (View view : views) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }

            super.handleMessage(msg);
        }
    };

    public void show() {
        if (autoHideEnabled) {
            if (hideTimer != null) {
                hideTimer.cancel();
            }
            hideTimer = new Timer();
            hideTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    hideHandler.sendEmptyMessage(0);
                }
            }, 15 * 1000);
        }

        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Duplicates are ignored, so each view is toggled once per show or hide.
     */
    public void addView(View view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    public void removeView(View view) {
        if (views.contains(view)) {
            views.remove(view);
        }
    }

    /**
     * Only cancels a pending hide and leaves the views as they are; a later show starts a new
     * countdown only when the flag is true.
     */
    public void setAutoHideEnabled(boolean autoHideEnabled) {
        this.autoHideEnabled = autoHideEnabled;

        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * Judged by the first added view alone; an empty list reports false.
     */
    public boolean isShown() {
        return views.size() != 0 && views.get(0).getVisibility() == View.VISIBLE;
    }

    public void hideAll() {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }
}
