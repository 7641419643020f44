/*
 * Screen side of timed sleep: it displays the schedule's state and supplies the activity used for
 * toasts and for config access.
 */
package app.sleep.timing.view;

import android.app.Activity;

/**
 * 定时休眠的接口
 **/
public interface TimingSleepView {

    void setWorkPeriod(int[] start, int[] end);

    void setSleepEnabled(boolean enabled);

    Activity getActivity();

    void setRepeatMode(boolean mode);
}
