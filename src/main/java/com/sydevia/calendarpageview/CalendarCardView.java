package com.sydevia.calendarpageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

import ui.calendar.CalendarDay;
import ui.calendar.CalendarMonthAdapter;
import ui.calendar.OnDateChangeListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The day grid of one month: six weeks from the Sunday on or before the 1st, the days of the
 * months around it drawn as such.
 */
public class CalendarCardView extends GridView {
    private final List<CalendarDay> days = new ArrayList<>();
    private CalendarMonthAdapter adapter;

    public CalendarCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(7);
    }

    /**
     * Builds the day adapter with the TtCalendar styles (may be null); call it before the others.
     */
    public void setTypedArray(TypedArray typedArray) {
        adapter = new CalendarMonthAdapter(getContext(), typedArray, Calendar.getInstance(), days);
        setAdapter(adapter);
    }

    public void setOnDaySelectListener(OnDateChangeListener listener) {
        adapter.setOnDateChangeListener(listener);
    }

    public void setFileCalendars(HashMap<Object, Boolean> fileCalendars) {
        adapter.setMarkedDates(fileCalendars);
    }

    /**
     * Selects this day; null keeps the selection.
     */
    public void setInitCalendar(Calendar initCalendar) {
        if (initCalendar != null) {
            adapter.setCalendar(initCalendar);
        }
    }

    public void setCurrentMonth(Calendar month) {
        days.clear();
        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
        int shown = month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH);
        for (int i = 0; i < 42; i++) {
            CalendarDay item = new CalendarDay();
            item.date = (Calendar) day.clone();
            item.monthOffset = day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH) - shown;
            days.add(item);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        adapter.setDays(days);
        adapter.notifyDataSetChanged();
    }
}
