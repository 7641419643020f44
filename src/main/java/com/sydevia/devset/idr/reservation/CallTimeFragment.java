/*
 * Sub-screen for picking the date and time of a call reservation, held as an int array [year,
 * month, day, hour, minute] given through setValues. The date and time rows open bottom pickers
 * preloaded from the array. The picker callback writes the chosen parts into that same array,
 * redraws the rows and passes the array to the host activity's onIndexesChanged when the host
 * implements CallSettingListener. Values may arrive before the views exist, so they are shown
 * either at once in setValues or later in onStart.
 */
package com.sydevia.devset.idr.reservation;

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

import app.main.base.config.reserve.CallSettingListener;

public class CallTimeFragment extends BaseFragment implements DateNumberPickDialog.DateSelectListener {

	public View rootView;
	public ListSelectItem dateItem, timeItem;
	public ListSelectItem.OnRightClickListener rightClickListener = (li, rightImg) -> li.performClick();
	public DatePickBottomDialog datePicker;
	public TimePickBottomDialog timePicker;
	/**
	 * Indices 0 to 4 hold year, month, day, hour and minute. The array is kept by reference, so
	 * the caller sees every change.
	 */
	public int[] values;

	public static CallTimeFragment newInstance() {
		return new CallTimeFragment();
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.idr_call_time_set_fra, container, false);
		initViews();
		return rootView;
	}

	public final void initViews() {
		XTitleBar x = rootView.findViewById(R.id.dev_set_title);
		x.setLeftClick(new XTitleBar.LeftClickListener() {
			@Override
			public void onClick2() {
				// Pops this fragment off the host's back stack, which returns to the reservation
				// rows.
				getFragmentManager().popBackStack();
			}
		});

		dateItem = rootView.findViewById(R.id.call_set_date);
		timeItem = rootView.findViewById(R.id.call_set_time);
		dateItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While no values have been given, the pickers do not open.
				if (values == null) {
					return;
				}
				// Each picker is created once and reused, with this fragment as its listener.
				if (datePicker == null) {
					datePicker = new DatePickBottomDialog();
					datePicker.setMode(1);
					datePicker.setPickListener(CallTimeFragment.this);
				}
				datePicker.setSelectedDate(values[0], values[1], values[2]);
				datePicker.show(getChildFragmentManager(), "date");
			}
		});

		timeItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (values == null) {
					return;
				}
				if (timePicker == null) {
					timePicker = new TimePickBottomDialog();
					timePicker.setResultCode(2);
					timePicker.setListener(CallTimeFragment.this);
				}
				// Hour and minute come from indices 3 and 4.
				timePicker.setSelectedTime(values[3], values[4]);
				timePicker.show(getChildFragmentManager(), "date");
			}
		});
		timeItem.setOnRightClick(rightClickListener);
		dateItem.setOnRightClick(rightClickListener);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Shows values that were set before the views were created.
		if (values == null) {
			return;
		}
		showValues();
	}

	/**
	 * Month, day, hour and minute below 10 get a leading zero, and the year is not padded. For
	 * example, month 3 and day 7 give "-03-07", and hour 9 with minute 5 gives "09:05".
	 */
	public final void showValues() {
		dateItem.setRightText(values[0] + "-" + (values[1] < 10 ? "0" + values[1] : values[1]) + "-" + (values[2] <
				10 ? "0" + values[2] : values[2]));
		timeItem.setRightText((values[3] < 10 ? "0" + values[3] : values[3]) + ":" + (values[4] < 10 ? "0" + values[4] :
				values[4]));
	}

	public void setValues(int[] values) {
		this.values = values;
		// 如果已实例化完成则立马显示
		if (isAdded() && dateItem != null && timeItem != null) {
			showValues();
		}
	}

	@Override
	public void onDateSelected(String y, String m, String d, String h, String min, int type) {
		// Type 1 replaces the date parts and type 2 replaces hour and minute. parseInt throws on
		// non-numeric text. Any other type changes nothing but still redraws and notifies the
		// host.
		switch (type) {
			case 1:
				values[0] = Integer.parseInt(y);
				values[1] = Integer.parseInt(m);
				values[2] = Integer.parseInt(d);
				break;
			case 2:
				values[3] = Integer.parseInt(h);
				values[4] = Integer.parseInt(min);
				break;
		}
		showValues();
		if (activity instanceof CallSettingListener) {
			((CallSettingListener) activity).onIndexesChanged(values);
		}
	}
}
