/*
 * Wraps a calendar card in a vertical, horizontally centred layout whose weekday header is
 * translated and styled from XML attributes. The attributes are read once during construction and
 * then passed on to the inner CalendarCardView. After that, every setter forwards straight to that
 * card.
 */
package com.sydevia.calendarpageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;

import app.base.BaseActivity;
import app.res.Styleable;
import ui.calendar.OnDateChangeListener;

import java.util.Calendar;
import java.util.HashMap;

public class CalendarPageView extends LinearLayout {
	public Context context;
	public CalendarCardView calendarCardView;

	public CalendarPageView(Context context) {
		this(context, null);
	}

	public CalendarPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initAttributes(attrs);
	}

	public final void initAttributes(AttributeSet attrs) {
		// Holds a style resource id, not a text size; it is replaced by attribute index 6 of
		// TtCalendar when attributes are given.
		int textSize = R.style.textView_sp13_grey_bg_bold;
		TypedArray typedArray = null;
		if (attrs != null) {
			typedArray = context.obtainStyledAttributes(attrs, Styleable.TtCalendar);
			textSize = typedArray.getResourceId(6, R.style.textView_sp13_grey_bg_bold);
		}

		// The layout is inflated into this view, so the findViewById calls below only work after
		// this line.
		LinearLayout.inflate(context, R.layout.widget_calendar_pageview, this);

		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);

		LinearLayout calendarCardWeekdays = (LinearLayout) findViewById(R.id.widget_calendar_card_weekdays);
		BaseActivity.translateViews(calendarCardWeekdays);
		// Only TextView children of the weekday row get the style; any other child views are
		// skipped.
		for (int index = 0; index < calendarCardWeekdays.getChildCount(); index++) {
			View view = calendarCardWeekdays.getChildAt(index);
			if (view instanceof TextView) {
				((TextView) view).setTextAppearance(context, textSize);
			}
		}

		calendarCardView = (CalendarCardView) findViewById(R.id.widget_calendar_pageview_card);
		// When the view is created from code without attributes, the card receives a null
		// TypedArray.
		calendarCardView.setTypedArray(typedArray);
	}

	public void setOnDaySelectListener(OnDateChangeListener onDateChangeListener) {
		calendarCardView.setOnDaySelectListener(onDateChangeListener);
	}

	public void setFileCalendars(HashMap<Object, Boolean> fileCalendars) {
		calendarCardView.setFileCalendars(fileCalendars);
	}

	public void setCurrentMonth(Calendar calendar) {
		calendarCardView.setCurrentMonth(calendar);
	}

	public void setInitCalendar(Calendar initCalendar) {
		calendarCardView.setInitCalendar(initCalendar);
	}
}
