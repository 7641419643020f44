/*
 * Row texts carry the loaded interval settings until they are saved: the presenter's show* calls
 * format values into the four rows, and saveInterval parses that text back. It reads minutes or
 * hours, HH:mm, and slash-joined mode labels into a Bundle of flags for presenter.saveConfig. The
 * start time is also kept as numbers in hourMinute, shared by loading, the time dialog and saving.
 * The changed flag is set by toggle right-clicks, time picks and mode changes. onBackPressed reads
 * it to prompt before leaving, and cancel() clears it after a save.
 */
package com.sydevia.devset.idr.intervalManager;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.devset.doorlock.notice.reservation.CallModeFragment;
import com.sydevia.dialog.DateNumberPickDialog;
import com.sydevia.dialog.TimePickBottomDialog;

import androidx.fragment.app.FragmentTransaction;

import app.base.BaseSettingActivity;
import app.main.devset.doorbell.interval.IntervalPresenter;
import app.main.devset.doorbell.interval.IntervalPresenterImpl;
import app.main.devset.doorbell.interval.IntervalView;
import app.main.devset.doorbell.interval.OnIntervalTimeSetListener;
import app.reserve.wakeup.WakeUpCallback;
import alarm.dialog.DialogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Interval-work settings: on/off, start time, interval length and wake-up mode. Length and mode
 * are edited in fragments placed in fragment_container, and start time in a bottom dialog. Results
 * return through onIntervalTimeSet, onStateChanged and onDateSelected.
 */
public class IntervalManagerActivity extends BaseSettingActivity<IntervalPresenter> implements IntervalView, ListSelectItem.OnRightClickListener, DateNumberPickDialog.DateSelectListener, WakeUpCallback, OnIntervalTimeSetListener {


    public ListSelectItem functionItem;//工作间隔
    public ListSelectItem setTimeItem;//定时
    public ListSelectItem timeItem;//倒计时
    public ListSelectItem wakeUpModeItem;//触发模式

    @Override
    public IntervalPresenter createPresenter() {
        return new IntervalPresenterImpl(this, this);
    }

    public final void initViews() {
        ((XTitleBar) findViewById(R.id.interval_manager_title)).setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                onBackPressed();
            }
        });
        ((XTitleBar) findViewById(R.id.interval_manager_title)).setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                saveInterval();
            }
        });

        functionItem = findViewById(R.id.adv_interval_function);
        setTimeItem = findViewById(R.id.ls_interval_settime);
        timeItem = findViewById(R.id.ls_interval_time);
        wakeUpModeItem = findViewById(R.id.ls_wakeup_mode);


        // Each picker row has both listeners; a right-click on one forwards to performClick, so
        // both routes reach onClick.
        functionItem.setOnRightClick(this);
        setTimeItem.setOnRightClick(this);
        setTimeItem.setOnClickListener(this);
        timeItem.setOnRightClick(this);
        timeItem.setOnClickListener(this);
        wakeUpModeItem.setOnRightClick(this);
        wakeUpModeItem.setOnClickListener(this);
    }

    /**
     * Both editing fragments are created on first use and then reused on every later opening.
     */
    public CallModeFragment callModeFragment;

    public IntervalTimeSetFragment intervalTimeFragment;

    public boolean changed = false;

    @Override
    public void onCreateView() {
        super.onCreateView();
        setContentView(R.layout.activity_interval_manager);
        initViews();
    }

    @Override
    public void onLoadData(boolean bSuccess) {
        presenter.loadConfig(getDevId(), 0);
    }

    @Override
    public void showLoading(boolean isShow) {
        super.showLoading(isShow);
    }


    @Override
    public void onBackPressed() {
        // The save prompt appears only when no editing fragment fills the container; while one is
        // shown, super pops it off the back stack instead.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null && changed) {
            DialogUtils.showConfirmAndCancelDefault(this, FunSDK.TS("save_tip"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, null);
            return;
        }
        super.onBackPressed();
    }


    @Override
    public void onRightClick(ListSelectItem item, View v) {
        // Any right-click marks the screen changed, including one that only opens a picker.
        changed = true;
        if (item == functionItem) {
            // Turning the function on shows the block of interval settings and turning it off
            // hides it.
            setViewVisibility(R.id.ll_interval_function_item, (functionItem.getRightValue() == 1) ? View.VISIBLE : View.GONE);
        } else if (item == wakeUpModeItem || item == timeItem || item == setTimeItem) {
            item.performClick();
        }
    }


    @Override
    public void cancel() {
        changed = false;
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    public final void saveInterval() {
        Bundle bundle = new Bundle();
        // These Bundle keys are what the presenter's saveConfig receives.
        bundle.putBoolean("intervalFunctionEnable", functionItem.getRightValue() == 1);
        String intervalTimeStr = timeItem.getRightText();
        // The interval text is turned back into minutes: a minute suffix gives the number itself
        // and an hour suffix gives number times 60, so a 2-hour text saves as 120. Text with
        // neither suffix saves 0, and empty text adds no timeInterval key.
        if (!StringUtils.isStringNULL(intervalTimeStr)) {
            int intervalTime = 0;
            if (intervalTimeStr.contains(FunSDK.TS("minute"))) {
                intervalTime = Integer.parseInt(intervalTimeStr.replace(FunSDK.TS("minute"), ""));
            } else if (intervalTimeStr.contains(FunSDK.TS("hour"))) {
                intervalTime = Integer.parseInt(intervalTimeStr.replace(FunSDK.TS("hour"), "")) * 60;
            }
            bundle.putInt("timeInterval", intervalTime);
        }

        String setTimeStr = setTimeItem.getRightText();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // An HH:mm text such as 07:45 updates hourMinute to {7, 45}; any other shape keeps the
        // previous hourMinute, which starts as {0, 0}.
        String[] timeStr = setTimeStr.split(":");
        if (timeStr != null && timeStr.length == 2) {
            hourMinute[0] = Integer.parseInt(timeStr[0]);
            hourMinute[1] = Integer.parseInt(timeStr[1]);
        }
        // The start time is placed on today's date with seconds zeroed and sent as yyyy-MM-dd
        // HH:mm:ss, for example today at 07:45:00.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourMinute[0]);
        calendar.set(Calendar.MINUTE, hourMinute[1]);
        calendar.set(Calendar.SECOND, 0);
        Date setTimeDate = calendar.getTime();
        setTimeStr = formatter.format(setTimeDate);
        bundle.putString("intervalSetTime", setTimeStr);


        String wukeupModeStr = wakeUpModeItem.getRightText();
        // Each mode label found in the text adds a true flag; modes not found add no key rather
        // than false. The labels are the ones buildWakeUpModeText joins.
        if (!StringUtils.isStringNULL(wukeupModeStr)) {
            if (wukeupModeStr.contains(FunSDK.TS("Bell"))) {
                bundle.putBoolean("intervalDoorBellEnable", true);
            }
            if (wukeupModeStr.contains(FunSDK.TS("Capture"))) {
                bundle.putBoolean("intervalSnapEnable", true);
            }
            if (wukeupModeStr.contains(FunSDK.TS("Alarm_message_push"))) {
                bundle.putBoolean("intervalPushMsgEnable", true);
            }
            if (wukeupModeStr.contains(FunSDK.TS("Records"))) {
                bundle.putBoolean("intervalRecordEnable", true);
            }
        }

        presenter.saveConfig(getDevId(), 0, bundle);
    }

    @Override
    public void showIntervalEnable(boolean on) {
        functionItem.setRightImage(on ? 1 : 0);
        setViewVisibility(R.id.ll_interval_function_item, on ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showIntervalFunction() {
        functionItem.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTimeIntervals(int[] timeInterval) {

    }

    @Override
    public void showSetTime(String settime) {
        // Parses the device's yyyy-MM-dd HH:mm:ss time into hourMinute and shows it as HH:mm. If
        // parsing fails, the raw string is shown and hourMinute keeps its old value.
        String tempStr = settime;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = formatter.parse(settime);
            hourMinute[0] = date.getHours();
            hourMinute[1] = date.getMinutes();
            tempStr = String.format("%02d:%02d", hourMinute[0], hourMinute[1]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        settime = tempStr;
        setTimeItem.setRightText(settime);
    }

    @Override
    public void showWakeUpMode(boolean intervalPushMsg, boolean intervalRecord, boolean intervalSnap, boolean intervalDoorBell) {
        // The arguments arrive as push, record, snap, bell, which is exactly buildWakeUpModeText's
        // parameter order.
        String wakeUpModeStr = buildWakeUpModeText(intervalPushMsg, intervalRecord, intervalSnap, intervalDoorBell);
        wakeUpModeItem.setRightText(wakeUpModeStr);
    }

    @Override
    public void showIntervalTime(int intervalTime) {
        // Under 60 minutes, or not a whole number of hours, shows minutes; otherwise hours. For
        // example, 90 shows as 90 minutes and 120 as 2 hours.
        if (intervalTime < 60 || intervalTime % 60 != 0) {
            timeItem.setRightText(intervalTime + FunSDK.TS("minute"));
        } else {
            timeItem.setRightText(intervalTime / 60 + FunSDK.TS("hour"));
        }
    }


    /**
     * Start time as {hour, minute}, written by showSetTime, onDateSelected and saveInterval, and
     * read when opening the time dialog.
     */
    public int[] hourMinute = new int[2];


    @Override
    public void onClick(View v) {
        if (v == setTimeItem) {
            // The dialog is built once with this activity as listener, so the picked time comes
            // back through onDateSelected.
            if (timePickDialog == null) {
                timePickDialog = new TimePickBottomDialog();
                timePickDialog.setListener(this);
            }
            if (null == hourMinute) {
                Calendar calendar = Calendar.getInstance();
                timePickDialog.setSelectedTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            } else {
                timePickDialog.setSelectedTime(hourMinute[0], hourMinute[1]);
            }
            timePickDialog.show(getSupportFragmentManager(), "intervalSetTime");
        } else if (v == timeItem) {
            if (null == intervalTimeFragment) {
                intervalTimeFragment = IntervalTimeSetFragment.newInstance();
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out,
                    R.anim.quick_right_in, R.anim.quick_right_out);  //设置切换动画
            // Putting each fragment on the back stack is what lets back close it before the save
            // prompt check in onBackPressed.
            transaction.addToBackStack((String) null);
            transaction.replace(R.id.fragment_container, intervalTimeFragment, "intervalTimeSetFragment");
            transaction.commit();

            //初始化当前选中时间值
            String timeStr = timeItem.getRightText();
            // The shown text is converted back to minutes to preselect the fragment, using the
            // same parsing as saveInterval.
            int minute = 0;
            if (timeStr.contains(FunSDK.TS("minute"))) {
                minute = Integer.parseInt(timeStr.replace(FunSDK.TS("minute"), ""));
            } else if (timeStr.contains(FunSDK.TS("hour"))) {
                minute = Integer.parseInt(timeStr.replace(FunSDK.TS("hour"), "")) * 60;
            }
            intervalTimeFragment.setSelectedValue(minute);
        } else if (v == wakeUpModeItem) {
            if (null == callModeFragment) {
                callModeFragment = CallModeFragment.newInstance();
                callModeFragment.setTitle(FunSDK.TS("WakeUpMode"));
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out,
                    R.anim.quick_right_in, R.anim.quick_right_out);  //设置切换动画
            transaction.addToBackStack((String) null);
            transaction.replace(R.id.fragment_container, callModeFragment, "callModeFragment");
            transaction.commit();
            // The current mode text is handed over so the fragment opens on the modes already
            // shown.
            callModeFragment.setSelectedMode(wakeUpModeItem.getRightText());
        }
        // The base class click handling still runs for every click, including the three rows
        // handled above.
        super.onClick(v);
    }

    @Override
    public void onIntervalTimeSet(int intervalTime) {
        // Reuses showIntervalTime so the text stays in a form that saveInterval can parse.
        showIntervalTime(intervalTime);
    }

    public TimePickBottomDialog timePickDialog;

    @Override
    public void onDateSelected(String yearStr, String monthStr, String dayStr, String hourStr, String minuteStr, int tag) {
        changed = true;
        // The picker's hour and minute strings become the new start time and are shown
        // zero-padded, so 7 and 5 display as 07:05.
        hourMinute[0] = Integer.parseInt(hourStr);
        hourMinute[1] = Integer.parseInt(minuteStr);
        String timeStr = String.format("%02d:%02d", hourMinute[0], hourMinute[1]);
        setTimeItem.setRightText(timeStr);
    }

    @Override
    public void onStateChanged(boolean doorBell, boolean snap, boolean pushMsg, boolean record) {
        changed = true;
        // The fragment reports bell, snap, push, record; they are reordered here into
        // buildWakeUpModeText's parameters.
        String wakeUpModeStr = buildWakeUpModeText(pushMsg, record, snap, doorBell);
        wakeUpModeItem.setRightText(wakeUpModeStr);
    }


    /**
     * Joins the labels of enabled modes with a slash in the fixed order bell, capture, push,
     * records. With snap and record on, the result is the Capture label, a slash and the Records
     * label; with none on, it is an empty string.
     */
    public final String buildWakeUpModeText(boolean pushMsg, boolean record, boolean snap, boolean doorBell) {
        StringBuffer buffer = new StringBuffer();
        if (doorBell) {
            buffer.append(FunSDK.TS("Bell"));
        }
        if (snap) {
            if (buffer.length() > 0) {
                buffer.append("/");
            }
            buffer.append(FunSDK.TS("Capture"));
        }
        if (pushMsg) {
            if (buffer.length() > 0) {
                buffer.append("/");
            }
            buffer.append(FunSDK.TS("Alarm_message_push"));
        }
        if (record) {
            if (buffer.length() > 0) {
                buffer.append("/");
            }
            buffer.append(FunSDK.TS("Records"));
        }
        return buffer.toString();
    }
}
