/*
 * Shows a dialog with hour and minute wheels and reports the chosen time to a TimePickListener on
 * confirm. The label arrays are built once in onCreate and bound in onCreateView, using the
 * positions and flag from setSelection, which must run before the view is created. Because labels
 * start at "00", a wheel's index equals the hour or minute it shows.
 */
package com.sydevia.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.elsys.app.elsys.pro.R;
import com.ui.controls.NumberPicker;

import app.light.TimePickListener;

public class NumberPickDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private TimePickListener listener;
    private String[] hourItems, minuteItems;
    /**
     * Starting wheel positions from setSelection; 0 unless it is called first.
     */
    private int hourIndex, minuteIndex;

    private NumberPicker hourPicker, minutePicker;

    /**
     * Passed back unchanged to onTimeChanged; the dialog does not read it otherwise.
     */
    private boolean flag;

    /**
     * 设置时间监听回调
     */
    public void setListener(TimePickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogFragment_style);

        // Runs before onCreateView, which needs both arrays to set the wheel ranges.
        initItems();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载布局并且查找控件
        rootView = inflater.inflate(R.layout.light_time_select, null);
        hourPicker = rootView.findViewById(R.id.numpicker_hour);
        minutePicker = rootView.findViewById(R.id.numpicker_min);

        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_sure).setOnClickListener(this);

        //小时选择器相关设置
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hourPicker.setMaxValue(hourItems.length - 1);
        hourPicker.setMinValue(0);
        hourPicker.setDisplayedValues(hourItems);

        //分钟选择器相关设置
        minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutePicker.setMaxValue(minuteItems.length - 1);
        minutePicker.setMinValue(0);
        minutePicker.setDisplayedValues(minuteItems);
        // Values are set after the ranges and labels, so an index such as 45 falls inside 0 to 59.
        minutePicker.setValue(minuteIndex);
        hourPicker.setValue(hourIndex);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.tv_cancel) {
            dismiss();
        } else if (vId == R.id.tv_sure) {
            if (listener != null) {
                // Wheel indices are passed directly, e.g. showing "07" and "05" reports 7 and 5.
                listener.onTimeChanged(hourPicker.getValue(), minutePicker.getValue(), flag);
            }
            dismiss();
        }
    }


    //初始化时分
    private void initItems() {
        // Hours 0 to 23 with single digits padded, so 7 becomes "07".
        hourItems = new String[24];// 初始化小时 静态数据
        for (int i = 0; i < hourItems.length; i++) {
            if (i < 10)
                hourItems[i] = "0" + i;
            else
                hourItems[i] = "" + i;
        }

        minuteItems = new String[60];
        for (int i = 0; i < minuteItems.length; i++) {
            if (i < 10)
                minuteItems[i] = "0" + i;
            else
                minuteItems[i] = "" + i;
        }
    }

    /**
     * 设置已选中信息
     */
    public void setSelection(int h, int m, boolean flag) {
        // h and m are used as wheel indices as given, e.g. setSelection(7, 5, true) opens at "07"
        // and "05".
        this.hourIndex = h;
        this.minuteIndex = m;
        this.flag = flag;
    }


}
