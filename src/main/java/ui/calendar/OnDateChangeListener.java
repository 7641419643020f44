/*
 * Receives the clone of the newly selected date from the month adapter.
 */
package ui.calendar;

import java.util.Calendar;

public interface OnDateChangeListener {
    void onDateChanged(Calendar date);
}
