/*
 * Lets the user choose a year, month, day, hour and minute on five NumberPickers, each backed by
 * an array of zero-padded labels. The chosen labels are returned, together with mode, to a
 * DateSelectListener. initValues builds the arrays, setSelection turns numeric date parts into
 * picker indices, and onCreateView applies those indices. updateDays rebuilds the day list
 * whenever the year or month picker changes, so its length matches the selected month.
 * setSelection must run before the view is created, while the listener and mode are read only when
 * the sure button is pressed.
 */
package com.sydevia.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elsys.app.elsys.pro.R;
import com.ui.controls.NumberPicker;

import app.base.BaseActivity;

import java.util.Calendar;
import java.util.Date;

public class DateNumberPickDialog extends DialogFragment implements View.OnClickListener {

	public View view;
	public NumberPicker yearPick;
	public NumberPicker monPick;
	public NumberPicker dayPick;
	public NumberPicker hourPick;
	public NumberPicker minPick;
	public TextView sureView;
	public TextView cancelView;
	public String[] years;
	public String[] months;
	public String[] days;
	public String[] hours;
	public String[] minutes;
	public int selYearIndex;
	public int selMonthIndex;
	public int selDayIndex;
	public int selHourIndex;
	public int selMinIndex;
	public DateSelectListener listener;
	/**
	 * Not used by the pickers. It is passed back unchanged to onDateSelected.
	 */
	public int mode = 0;
	/**
	 * Used only by updateDays and created lazily on its first call.
	 */
	public Calendar calendar;

	/**
	 * Shared by the year and month pickers. It reads both current values from the pickers rather
	 * than using oldVal or newVal.
	 */
	public NumberPicker.OnValueChangeListener valueChangedListener = new NumberPicker.OnValueChangeListener() {

			@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal, EditText editText) {
				// Day list depends on the selected year and month
				updateDays(Integer.parseInt(years[yearPick.getValue()]), Integer.parseInt(months[monPick.getValue()]));
		}
	};

		public final void updateDays(int year, int month) {
			if (calendar == null) {
				calendar = Calendar.getInstance();
			}

			// Day is set to 1 before year and month, so a current day past the target month's end
			// cannot roll the date into the next month. Example: on the 31st, setting February
			// would otherwise be normalized into March and report 31 days.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month - 1);
			int actualDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			// The day picker is rebuilt only when the length changes. Example: switching from
			// January to April gives 30, so days becomes 01 to 30 and the range becomes 0 to 29.
			if (actualDays != days.length) {
				days = new String[calendar.getActualMaximum(Calendar.DAY_OF_MONTH)];
				for (int i = 0; i < days.length; i++) {
					days[i] = (i < 9 ? "0" : "") + (i + 1);
				}
				// Labels are cleared before the range changes and set again afterwards, so the
				// picker never holds labels of the old length against the new range.
				dayPick.setDisplayedValues(null);
				dayPick.setMaxValue(days.length - 1);
				dayPick.setMinValue(0);
				dayPick.setDisplayedValues(days);
			}
		}

		public void setMode(int mode) {
		this.mode = mode;
	}

		public final void initValues() {
			Date nowDate = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(nowDate);
			int nowYear = calendar.get(Calendar.YEAR);
			// Twenty consecutive years starting with the current one, so index 0 is the current
			// year.
			years = new String[20];

			for (int i = 0; i < years.length; i++) {
				years[i] = nowYear + "";
				nowYear++;
			}
			months = new String[12];
			for (int i = 0; i < months.length; i++) {
				// Indices below 9 get a leading zero, giving the labels 01 to 12. The day list
				// below uses the same padding.
				months[i] = (i < 9 ? "0" : "") + (i + 1);
			}
			// Sized from the current month here; onCreateView resizes it to the selected month.
			days = new String[calendar.getActualMaximum(Calendar.DAY_OF_MONTH)];
			for (int i = 0; i < days.length; i++) {
				days[i] = (i < 9 ? "0" : "") + (i + 1);
			}

			// Hours and minutes start at 00 and pad indices below 10, so each index equals the
			// value it shows.
			hours = new String[24];
			for (int i = 0; i < hours.length; i++) {
				hours[i] = (i < 10 ? "0" : "") + i;
			}

			minutes = new String[60];
			for (int i = 0; i < minutes.length; i++) {
				minutes[i] = (i < 10 ? "0" : "") + i;
			}
		}

		@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			this.dismiss();
			break;

		case R.id.tv_sure:
			if (listener != null) {
					// Returns the label strings, not numbers. Month and day come back zero-padded;
					// for example, month index 6 gives 07.
					listener.onDateSelected(years[yearPick.getValue()], months[monPick.getValue()], days[dayPick.getValue()], hours[hourPick.getValue()], minutes[minPick.getValue()], mode);
			}
			this.dismiss();
			break;

		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragment_style);

		// setSelection may already have built the arrays, so they are built here only when it has
		// not.
		if (years == null) {
			initValues();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// On a restored instance, the arrays are rebuilt from the current clock before the pickers
		// use them.
		if (savedInstanceState != null) {
			initValues();
		}
		view = inflater.inflate(R.layout.date_select_dialog, container, false);
		BaseActivity.translateViews((ViewGroup) view);
		sureView = (TextView) view.findViewById(R.id.tv_sure);
		cancelView = (TextView) view.findViewById(R.id.tv_cancel);
		yearPick = (NumberPicker) view.findViewById(R.id.numpicker_y);
		monPick = (NumberPicker) view.findViewById(R.id.numpicker_Mo);
		dayPick = (NumberPicker) view.findViewById(R.id.numpicker_d);
		hourPick = (NumberPicker) view.findViewById(R.id.numpicker_h);
		minPick = (NumberPicker) view.findViewById(R.id.numpicker_m);

		yearPick.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		yearPick.setMaxValue(years.length - 1);
		yearPick.setMinValue(0);
		yearPick.setDisplayedValues(years);
		yearPick.setValue(selYearIndex);

		monPick.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		monPick.setMaxValue(months.length - 1);
		monPick.setMinValue(0);
		monPick.setDisplayedValues(months);
		monPick.setValue(selMonthIndex);

		dayPick.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		dayPick.setMaxValue(days.length - 1);
		dayPick.setMinValue(0);
		dayPick.setDisplayedValues(days);
		// Resizes the day picker to the selected year and month before the stored day index is
		// applied. Example: with February of a leap year selected, days shrinks to 29 entries, so
		// index 28 is in range.
		updateDays(Integer.parseInt(years[yearPick.getValue()]), Integer.parseInt(months[monPick.getValue()]));
		dayPick.setValue(selDayIndex);

		hourPick.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		hourPick.setMaxValue(hours.length - 1);
		hourPick.setMinValue(0);
		hourPick.setDisplayedValues(hours);
		hourPick.setValue(selHourIndex);

		minPick.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		minPick.setMaxValue(minutes.length - 1);
		minPick.setMinValue(0);
		minPick.setDisplayedValues(minutes);
		minPick.setValue(selMinIndex);

		sureView.setOnClickListener(this);
		cancelView.setOnClickListener(this);

		// Only the year and month affect the day list, so the other pickers get no listener.
		yearPick.setOnValueChangedListener(valueChangedListener);
		monPick.setOnValueChangedListener(valueChangedListener);

		return view;
	}

	/**
	 * Turns numeric parts into indices. With years[0] equal to Y, setSelection(Y + 2, 7, 15, 9,
	 * 30) gives indices 2, 6, 14, 9 and 30. Inputs must fall inside the arrays: the year within
	 * the twenty-year window, month 1 to 12, day within the month, hour 0 to 23 and minute 0 to
	 * 59.
	 */
	public void setSelection(int year, int month, int day, int hour, int minute) {
		if (years == null) {
			initValues();
		}
		this.selYearIndex = year - Integer.parseInt(years[0]);
		this.selMonthIndex = month - 1;
		this.selDayIndex = day - 1;
		this.selHourIndex = hour;
		this.selMinIndex = minute;
	}

		public interface DateSelectListener {
			void onDateSelected(String year, String month, String day, String hour, String minute, int mode);
	}

	public void setListener(DateSelectListener selectListener) {
		listener = selectListener;
	}

}
