/*
 * Adapts a list of CalendarDay cells to day views. Each cell is styled by whether it is marked,
 * whether it belongs to the shown month (offset 0), whether it is selected, and whether
 * markedDates contains its toString key. Tapping a cell clones its date into mSelectedDate,
 * redraws the views and then reports the new date to the OnDateChangeListener. Text styles and the
 * normal background can be overridden by a TypedArray, which is read once in the constructor and
 * then recycled.
 */
package ui.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;

import app.ui.calendar.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CalendarMonthAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public Context mContext;

    public OnDateChangeListener listener;
    public List<CalendarDay> mDays = new ArrayList();
    public Calendar mSelectedDate;

    /**
     * Keys are compared with CalendarDay.toString(), the eight-digit date string; only key
     * presence matters here, not the Boolean values.
     */
    public HashMap<Object, Boolean> markedDates;
    public int markedStyle = R.style.textView_sp12_green;
    // 非本月日期样式
    public int outMonthStyle = R.style.textView_sp12_grey_light;
    // 非本月选中时样式
    public int outMonthSelectedStyle = R.style.textView_sp12_red;
    public int normalStyle = R.style.textView_sp12_grey_light;
    public int selectedStyle = R.style.textView_sp12_white;
    // 本月背景
    public int normalBackground = R.drawable.widget_item_calendar_cardview_selector;

    public int markedBackground = R.drawable.widget_item_calendar_record_cardview_selector;

    public static class DayViewHolder {
        public TextView dayText;
    }

    public CalendarMonthAdapter(Context mContext, TypedArray mTypedArray, Calendar mSelectedDate, List<CalendarDay> mDays) {
        this.mContext = mContext;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = (LayoutInflater) mContext.getSystemService("layout_inflater");
        this.mSelectedDate = mSelectedDate;
        this.mDays = mDays;
        applyStyles(mTypedArray);
    }

    public void setCalendar(Calendar calendar) {
        mSelectedDate = (Calendar) calendar.clone();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero cells.
        return (this.mDays == null || this.mDays.isEmpty()) ? 0 : this.mDays.size();
    }

    @Override
    public CalendarDay getItem(int position) {
        return (this.mDays == null || this.mDays.isEmpty()) ? null : (CalendarDay) this.mDays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DayViewHolder dayViewHolder;
        // View-holder reuse: a new view stores its TextView in the tag, and recycled views read it
        // back.
        if (convertView == null) {
            DayViewHolder viewHolderN = new DayViewHolder();
            convertView = inflater.inflate(R.layout.widget_item_calendar_cardview, parent, false);
            viewHolderN.dayText = (TextView) convertView.findViewById(R.id.widget_item_calendar_cardview_date);
            convertView.setTag(viewHolderN);
            dayViewHolder = viewHolderN;
        } else {
            dayViewHolder = (DayViewHolder) convertView.getTag();
        }
        final CalendarDay day = getItem(position);
        boolean selected = DateUtils.isSameDay(this.mSelectedDate, day.date);
        int bg = getDayBackground(day);
        // Calendar field 5 is DAY_OF_MONTH, so the cell shows just the day number.
        dayViewHolder.dayText.setText(String.valueOf(day.date.get(5)));
        dayViewHolder.dayText.setBackgroundResource(bg);
        dayViewHolder.dayText.setSelected(selected);
        // Order of checks: a marked day always gets markedStyle. A current-month day gets
        // selectedStyle when selected or when it has the marked background. An out-of-month
        // selected day loses its background and gets outMonthSelectedStyle.
        if (day.marked) {
            dayViewHolder.dayText.setTextAppearance(mContext, markedStyle);
        } else if (day.monthOffset == 0) {
            if (selected || bg == markedBackground) {
                dayViewHolder.dayText.setTextAppearance(mContext, selectedStyle);
            } else {
                dayViewHolder.dayText.setTextAppearance(mContext, normalStyle);
            }
        } else if (selected) {
            dayViewHolder.dayText.setBackgroundResource(R.color.transparent);
            dayViewHolder.dayText.setTextAppearance(mContext, outMonthSelectedStyle);
        } else {
            dayViewHolder.dayText.setTextAppearance(mContext, outMonthStyle);
        }
        View view = convertView;
        // Only cells of the shown month are enabled.
        dayViewHolder.dayText.setEnabled(day.monthOffset == 0);
        // The listener is attached again on every bind, because a recycled view would otherwise
        // keep the previous day.
        dayViewHolder.dayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarMonthAdapter.this.setSelectedDate(day.date);
            }
        });
        return view;
    }

    public final void setSelectedDate(Calendar date) {
        // The clone keeps later changes to the caller's Calendar from moving the selection; all
        // cells are redrawn before the listener is told.
        this.mSelectedDate = (Calendar) date.clone();
        notifyDataSetChanged();
        if (this.listener != null) {
            this.listener.onDateChanged(this.mSelectedDate);
        }
    }

    public final int getDayBackground(CalendarDay day) {
        int background = this.normalBackground;
        if (markedDates != null && markedDates.containsKey(day.toString())) {
            // Logs each day that gets the marked background.
            Log.e("CalendarMonthAdapter", "date:" + day.toString());
            background = this.markedBackground;
        }
        return background;
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        this.listener = listener;
    }

    public void setDays(List<CalendarDay> days) {
        this.mDays = days;
    }

    /**
     * Index mapping: 5 is the marked style, 3 the out-of-month style, 2 the normal style, 4 the
     * selected style and 1 the normal background. outMonthSelectedStyle and markedBackground keep
     * their defaults.
     */
    public void applyStyles(TypedArray arr) {
        if (arr != null) {
            markedStyle = arr.getResourceId(5, R.style.textView_sp12_green);
            this.outMonthStyle = arr.getResourceId(3, R.style.textView_sp12_grey_light);
            this.normalStyle = arr.getResourceId(2, R.style.textView_sp12_grey_light);
            this.selectedStyle = arr.getResourceId(4, R.style.textView_sp12_white);
            // 本月内背景
            this.normalBackground = arr.getResourceId(1, R.drawable.widget_item_calendar_cardview_selector);
            // index 0 is read but its value is not applied
            arr.getResourceId(0, R.style.textView_sp12_white);
            arr.recycle();
        }
    }

    public void setMarkedDates(HashMap<Object, Boolean> markDates) {
        // A shallow copy of the map is stored, so later changes to the caller's map have no effect
        // here; null clears all marks.
        this.markedDates = markDates != null ? (HashMap) markDates.clone() : null;
        notifyDataSetChanged();
    }
}
