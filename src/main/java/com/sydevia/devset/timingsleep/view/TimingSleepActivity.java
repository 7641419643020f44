package com.sydevia.devset.timingsleep.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.elsys.app.elsys.pro.R;
import com.lib.MsgContent;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.dialog.DateNumberPickDialog;
import com.sydevia.dialog.TimePickBottomDialog;

import app.base.BaseActivity;
import app.sleep.timing.presenter.TimingSleepPresenter;
import app.sleep.timing.view.TimingSleepView;

/**
 * 定时休眠: on/off, the sleep period and whether it repeats every day.
 */
public class TimingSleepActivity extends BaseActivity implements TimingSleepView, DateNumberPickDialog.DateSelectListener {
    public XTitleBar mXTitleBar;
    public ListSelectItem mListOpenTimingSleep;
    public ListSelectItem mListStartTime;
    public ListSelectItem mListEndTime;
    public ListSelectItem mListRepeat;

    public TimingSleepPresenter presenter;
    public TimePickBottomDialog timePicker;
    public int[] startTime = new int[2];
    public int[] endTime = new int[2];

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_timing_sleep);
        new TimingSleepActivity_ViewBinding(this, getWindow().getDecorView());
        mXTitleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        mXTitleBar.setRightTvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                presenter.saveConfig();
            }
        });
        mListOpenTimingSleep.setOnRightClick(new ListSelectItem.OnRightClickListener() {
            @Override
            public void onRightClick(ListSelectItem item, View view) {
                presenter.updateEnable(item.getRightValue() == 1);
                setViewVisibility(R.id.timing_sleep_ll, item.getRightValue() == 1 ? View.VISIBLE : View.GONE);
            }
        });
        mListRepeat.setOnRightClick(new ListSelectItem.OnRightClickListener() {
            @Override
            public void onRightClick(ListSelectItem item, View view) {
                presenter.updateRepeatType(item.getRightValue() == 1);
            }
        });
        mListStartTime.setOnClickListener(this);
        mListEndTime.setOnClickListener(this);
        // MonitorActivity also makes the device current before it starts this screen.
        presenter = new TimingSleepPresenter(getDevId(), this);
        presenter.loadConfig();
    }

    @Override
    public void onStateChanged(int id) {
        // The picker's result code says which end of the period it edits: 0 start, 1 end.
        int[] time = id == R.id.start_time ? startTime : endTime;
        if (timePicker == null) {
            timePicker = new TimePickBottomDialog();
            timePicker.setListener(this);
        }
        timePicker.setResultCode(id == R.id.start_time ? 0 : 1);
        timePicker.setSelectedTime(time[0], time[1]);
        timePicker.show(getSupportFragmentManager(), "timingSleepTime");
    }

    @Override
    public void onDateSelected(String year, String month, String day, String hour, String minute, int resultCode) {
        int[] time = resultCode == 0 ? startTime : endTime;
        time[0] = Integer.parseInt(hour);
        time[1] = Integer.parseInt(minute);
        setWorkPeriod(startTime, endTime);
        presenter.updateWorkPeriod(startTime, endTime);
    }

    @Override
    public void setWorkPeriod(int[] start, int[] end) {
        startTime = start;
        endTime = end;
        mListStartTime.setRightText(String.format("%02d:%02d", start[0], start[1]));
        mListEndTime.setRightText(String.format("%02d:%02d", end[0], end[1]));
    }

    @Override
    public void setSleepEnabled(boolean enabled) {
        mListOpenTimingSleep.setRightImage(enabled ? 1 : 0);
        setViewVisibility(R.id.timing_sleep_ll, enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setRepeatMode(boolean mode) {
        mListRepeat.setRightImage(mode ? 1 : 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onDestroy() {
        presenter.release();
        super.onDestroy();
    }
}
