/*
 * Lets the user pick a date and time for a door lock call, held in a five-element array of year,
 * month, day, hour and minute. The host must fill dateTimeValues before the fragment starts;
 * onStart and both row clicks throw otherwise. Tapping a row opens a bottom picker seeded from the
 * array. The picker reports through onDateSelected, which writes the chosen fields back, redraws
 * both rows and forwards the array to a DeviceStateListener host.
 */
package com.sydevia.devset.doorlock.notice.reservation;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elsys.app.elsys.pro.R;
import com.mobile.base.BaseFragment;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.dialog.DateNumberPickDialog;
import com.sydevia.dialog.DatePickBottomDialog;
import com.sydevia.dialog.TimePickBottomDialog;

import app.doorlock.callback.DeviceStateListener;

/**
 * <p>文件描述：电子门锁设置时间点页面<p>
 */
public class CallTimeFragment extends BaseFragment implements DateNumberPickDialog.DateSelectListener{

    public View rootView;
    public ListSelectItem timeItem;
    public ListSelectItem dateItem;
    //年月日时分
    public int[] dateTimeValues;
    //设置日期时间的弹框
    public DatePickBottomDialog datePicker;
    public TimePickBottomDialog timePicker;

    /**
     * Forwarding to performClick makes a tap on the right-hand area behave like a tap on the row.
     */
    public ListSelectItem.OnRightClickListener rightClickListener = new ListSelectItem.OnRightClickListener() {
        @Override
        public void onRightClick(ListSelectItem item, View clickView) {
            item.performClick();
        }
    };

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.idr_call_time_set_fra, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check sits here because refreshDisplay indexes the array without guarding against
        // null.
        if (dateTimeValues == null) {
            throw new RuntimeException("先调用updateTime来初始化时间");
        }
        refreshDisplay();
    }

    /**
     * 初始化页面控件
     */
    public final void initViews() {
        XTitleBar titleBar = rootView.findViewById(R.id.dev_set_title);

        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                getFragmentManager().popBackStack();
            }
        });

        dateItem = rootView.findViewById(R.id.call_set_date);
        timeItem = rootView.findViewById(R.id.call_set_time);

        dateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateTimeValues == null) {
                    throw new RuntimeException("先调用updateTime来初始化时间");
                }
                if (datePicker == null) {
                    datePicker = new DatePickBottomDialog();
                    // Mode 1 matches the case in onDateSelected that writes year, month and day.
                    datePicker.setMode(1);
                    datePicker.setPickListener(CallTimeFragment.this);
                }
                // The picker is reseeded on every open, so it always starts from the current
                // values, not from its last selection.
                datePicker.setSelectedDate(dateTimeValues[0], dateTimeValues[1], dateTimeValues[2]);
                datePicker.show(getChildFragmentManager(), "date");
            }
        });

        timeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateTimeValues == null) {
                    throw new RuntimeException("先调用updateTime来初始化时间");
                }
                if (timePicker == null) {
                    timePicker = new TimePickBottomDialog();
                    // Result code 2 matches the case in onDateSelected that writes hour and
                    // minute.
                    timePicker.setResultCode(2);
                    timePicker.setListener(CallTimeFragment.this);
                }
                timePicker.setSelectedTime(dateTimeValues[3], dateTimeValues[4]);
                timePicker.show(getChildFragmentManager(), "date");
            }
        });

        timeItem.setOnRightClick(rightClickListener);
        dateItem.setOnRightClick(rightClickListener);
    }

    public final void refreshDisplay() {
        // Month and day below 10 get a leading zero, and the year is printed as-is; for example,
        // month 3 becomes 03 and month 11 stays 11.
        String date = this.dateTimeValues[0]
                + "-"
                + (this.dateTimeValues[1] < 10 ? ("0" + this.dateTimeValues[1])
                : this.dateTimeValues[1])
                + "-"
                + (this.dateTimeValues[2] < 10 ? ("0" + this.dateTimeValues[2])
                : this.dateTimeValues[2]);
        dateItem.setRightText(date);

        StringBuilder timeStr = new StringBuilder();
        // The same padding applies to the time; hour 9 and minute 5 give "09:05".
        timeStr.append(this.dateTimeValues[3] < 10 ? ("0" + this.dateTimeValues[3])
                : this.dateTimeValues[3]);
        timeStr.append(":");
        timeStr.append(this.dateTimeValues[4] < 10 ? ("0" + this.dateTimeValues[4])
                : this.dateTimeValues[4]);
        timeItem.setRightText(timeStr.toString());
    }

    @Override
    public void onDateSelected(String year, String month, String day, String hour, String min,
                               int mode) {
        switch (mode) {
            case 1:
                // Integer.parseInt throws NumberFormatException if the picker sends non-numeric
                // text.
                dateTimeValues[0] = Integer.parseInt(year);
                dateTimeValues[1] = Integer.parseInt(month);
                dateTimeValues[2] = Integer.parseInt(day);
                break;
            case 2:
                dateTimeValues[3] = Integer.parseInt(hour);
                dateTimeValues[4] = Integer.parseInt(min);
                break;
            default:
                break;
        }
        // The redraw and the host notification run for every mode, including unknown modes that
        // change no values.
        refreshDisplay();
        Activity activity = hostActivity;
        // A host that is not a DeviceStateListener gets no update, but the rows on this page still
        // show the new values.
        if (activity instanceof DeviceStateListener) {
            ((DeviceStateListener) activity).onValuesChanged(dateTimeValues);
        }
    }
}
