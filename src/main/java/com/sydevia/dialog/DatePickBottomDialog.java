/*
 * Shows a bottom-sheet dialog with three wheel pickers for year, month and day, and passes the
 * chosen labels to a DateSelectListener when the sure button is pressed. The label arrays are
 * built from the current date in initItems, or earlier by setSelectedDate, and are bound to the
 * pickers in onCreateView. Changing the year or month wheel rebuilds the day labels so the day
 * wheel always matches that month's length. setSelectedDate, setMode and setPickListener need to
 * be called before the view is created for the start position to take effect.
 */
package com.sydevia.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elsys.app.elsys.pro.R;
import com.ui.controls.NumberPicker;

import app.base.BaseActivity;

import java.util.Calendar;
import java.util.Date;

public class DatePickBottomDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;

    private NumberPicker yearPicker, monthPicker, dayPicker;
    private TextView sureView, cancelView;
    /**
     * Label arrays shown by the pickers; each picker value is an index into its array, and the
     * labels themselves are what get parsed or handed to the listener.
     */
    private String[] yearItems, monthItems, dayItems;
    /**
     * Starting picker positions applied in onCreateView; only setSelectedDate changes them, so
     * they stay 0 unless it runs before the view is built.
     */
    private int yearIndex, monthIndex, dayIndex;
    /**
     * Stored only to be passed back unchanged as the last argument of onDateSelected.
     */
    private int mode = 0;
    private DateNumberPickDialog.DateSelectListener pickListener;

    /**
     * Created on first use by refreshDays and reused for every later day count lookup.
     */
    private Calendar calendar;

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 初始化年月日
     */
    private void initItems() {
        // Builds all three label arrays from today's date; the day list uses the current month's
        // length.
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

        Calendar c = Calendar.getInstance();
        c.setTime(curDate);

        int year = c.get(Calendar.YEAR);// 获取当前年份
        yearItems = new String[20];// 年份先列个20年
        // Index 0 is the current year and each later slot is one year on, so index 19 is nineteen
        // years ahead.
        for (int i = 0; i < yearItems.length; i++)
            yearItems[i] = "" + (year++);

        monthItems = new String[12];
        for (int i = 0; i < monthItems.length; i++) {
            // Pads single digits, so i = 8 gives "09" and i = 9 gives "10".
            monthItems[i] = (i >= 9 ? "" : "0") + (i + 1);
        }

        // The first day list is sized by the current month. It is resized when the year or
        // month picker changes, and by setSelectedDate.
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        fillDayItems(days);

    }

    private void setupWindow() {
        // Called from onStart, when the dialog and its window exist, to dock it at the bottom at
        // full width.
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM; // 显示在下边
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度占满
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
            dialogWindow.setAttributes(lp);
            // 设置dialog动画
            dialogWindow.setWindowAnimations(R.style.corner_popwindow_anim_style);
        }
        // The back key still closes the dialog, but a touch outside it does not.
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.SimpleDialog);
        // Skipped when setSelectedDate already built the arrays, so its day list for the chosen
        // month is kept.
        if (yearItems == null) {
            initItems();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setupWindow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a restored fragment the arrays are rebuilt from today's date before the pickers are
        // bound.
        if (savedInstanceState != null) {
            initItems();
        }
        rootView = inflater.inflate(R.layout.date_number_pick, container, false);

        BaseActivity.translateViews((ViewGroup) rootView);

        //获取控件
        sureView = rootView.findViewById(R.id.tv_sure);
        cancelView = rootView.findViewById(R.id.tv_cancel);

        yearPicker = rootView.findViewById(R.id.numpicker_y);
        monthPicker = rootView.findViewById(R.id.numpicker_Mo);
        dayPicker = rootView.findViewById(R.id.numpicker_d);

        // Each picker ranges from 0 to its label count minus one, so its value maps directly to a
        // label index.
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        yearPicker.setMaxValue(yearItems.length - 1);
        yearPicker.setMinValue(0);
        yearPicker.setDisplayedValues(yearItems);
        yearPicker.setValue(yearIndex);

        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        monthPicker.setMaxValue(monthItems.length - 1);
        monthPicker.setMinValue(0);
        monthPicker.setDisplayedValues(monthItems);
        monthPicker.setValue(monthIndex);

        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dayPicker.setMaxValue(dayItems.length - 1);
        dayPicker.setMinValue(0);
        dayPicker.setDisplayedValues(dayItems);
        dayPicker.setValue(dayIndex);

        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // Only the year and month wheels can change how many days exist, so the day wheel gets no
        // listener.
        yearPicker.setOnValueChangedListener(valueChangedListener);
        monthPicker.setOnValueChangedListener(valueChangedListener);
        return rootView;
    }

    private NumberPicker.OnValueChangeListener valueChangedListener = new NumberPicker.OnValueChangeListener() {

        // Reads both wheels, not just the one that moved, because the day count depends on the
        // pair.
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal, EditText edit) {
            // 年份或月份改变，同步刷新天数
            refreshDays(Integer.parseInt(yearItems[yearPicker.getValue()]),
                    Integer.parseInt(monthItems[monthPicker.getValue()]));
        }
    };

    /**
     * 刷新可用日期(因为天数由于月份的而改变)
     */
    private void refreshDays(int year, int month) {
        if (null == calendar) {
            calendar = Calendar.getInstance();
        }
        // Day is set to 1 first so a day such as 31 cannot push the month forward when the shorter
        // month is computed, e.g. 31 with month index for April would roll over to May.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // The day labels and picker range are rebuilt only when the count changes, e.g. moving
        // from a 31-day month to a 30-day one.
        if (days != dayItems.length) {
            fillDayItems(days);

            // The old labels are cleared before the range shrinks or grows, and the new labels are
            // set once the new range is in place.
            dayPicker.setDisplayedValues(null);

            dayPicker.setMaxValue(dayItems.length - 1);
            dayPicker.setMinValue(0);
            dayPicker.setDisplayedValues(dayItems);

        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.tv_cancel) {
            dismiss();
        } else if (vId == R.id.tv_sure) {
            // The listener gets the label strings, with the two extra slots passed as null; the
            // dialog closes whether or not a listener is set.
            if (pickListener != null) {
                //选中的信息
                pickListener.onDateSelected(yearItems[yearPicker.getValue()], monthItems[monthPicker.getValue()],
                        dayItems[dayPicker.getValue()], null, null, mode);
            }
            dismiss();
        }
    }

    /**
     * 设置时间监听
     *
     * @param pq
     */
    public void setPickListener(DateNumberPickDialog.DateSelectListener pq) {
        this.pickListener = pq;
    }

    /**
     * 设置已选中信息
     *
     * @param y
     * @param m
     * @param d
     */
    public void setSelectedDate(int y, int m, int d) {
        if (null == yearItems) {
            initItems();
        }
        // The year index is the offset from the first label, so if the list starts at year Y,
        // passing Y + 3 gives index 3.
        yearIndex = Integer.parseInt(yearItems[0]);
        yearIndex = y - yearIndex;
        // Month and day are 1-based, so m = 1 and d = 1 both map to index 0.
        monthIndex = (m - 1);
        dayIndex = (d - 1);
        Calendar sc = Calendar.getInstance();
        // Clearing the fields before set avoids carrying over today's time or day into the month
        // lookup.
        sc.clear();
        sc.set(y, m - 1, 1);
        int days = sc.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Rebuilt for the requested month so the day picker range covers d when the view is
        // created.
        fillDayItems(days);
    }

    /** Day labels "01" to the given count. */
    private void fillDayItems(int days) {
        // For days = 30 this yields "01" through "30", padding only the first nine.
        dayItems = new String[days];
        for (int i = 0; i < dayItems.length; i++)
            dayItems[i] = (i < 9 ? "0" : "") + (i + 1);
    }
}
