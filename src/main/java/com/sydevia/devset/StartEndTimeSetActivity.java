package com.sydevia.devset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.elsys.app.elsys.pro.R;
import com.lib.MsgContent;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.dialog.DateNumberPickDialog;
import com.sydevia.dialog.TimePickBottomDialog;

import app.base.BaseActivity;

/**
 * Picks a start and an end time of day, each {hour, minute}. Save returns them as "startTime" and
 * "endTime", with "interDay" true when the end is not after the start, so the period ends the next
 * day.
 */
public class StartEndTimeSetActivity extends BaseActivity implements DateNumberPickDialog.DateSelectListener {
    public int[] startTime, endTime;
    public ListSelectItem startItem, endItem;
    public TimePickBottomDialog timePicker;

    /**
     * Answers under request code 241.
     */
    public static void start(Activity activity, String devId, int[] startTime, int[] endTime) {
        startForResult(activity, devId, startTime, endTime, 241);
    }

    public static void startForResult(Activity activity, String devId, int[] startTime, int[] endTime, int requestCode) {
        Intent intent = new Intent(activity, StartEndTimeSetActivity.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_start_end_time_set);
        XTitleBar titleBar = findViewById(R.id.alarm_setting_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        titleBar.setRightTvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                Intent data = new Intent();
                data.putExtra("startTime", startTime);
                data.putExtra("endTime", endTime);
                data.putExtra("interDay", endTime[0] * 60 + endTime[1] <= startTime[0] * 60 + startTime[1]);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // A caller that has no times yet starts from 00:00.
        startTime = getIntent().getIntArrayExtra("startTime");
        endTime = getIntent().getIntArrayExtra("endTime");
        startTime = startTime == null ? new int[2] : startTime.clone();
        endTime = endTime == null ? new int[2] : endTime.clone();
        startItem = findViewById(R.id.alarm_setting_start_time);
        endItem = findViewById(R.id.alarm_setting_stop_time);
        startItem.setOnClickListener(this);
        endItem.setOnClickListener(this);
        showTimes();
    }

    public final void showTimes() {
        startItem.setRightText(String.format("%02d:%02d", startTime[0], startTime[1]));
        endItem.setRightText(String.format("%02d:%02d", endTime[0], endTime[1]));
    }

    @Override
    public void onStateChanged(int id) {
        int[] time = id == R.id.alarm_setting_start_time ? startTime : endTime;
        if (timePicker == null) {
            timePicker = new TimePickBottomDialog();
            timePicker.setListener(this);
        }
        timePicker.setResultCode(id == R.id.alarm_setting_start_time ? 0 : 1);
        timePicker.setSelectedTime(time[0], time[1]);
        timePicker.show(getSupportFragmentManager(), "startEndTime");
    }

    @Override
    public void onDateSelected(String year, String month, String day, String hour, String minute, int resultCode) {
        int[] time = resultCode == 0 ? startTime : endTime;
        time[0] = Integer.parseInt(hour);
        time[1] = Integer.parseInt(minute);
        showTimes();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
