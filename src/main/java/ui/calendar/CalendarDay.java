/*
 * Holds one calendar cell: its date, whether it is marked, and its month offset. toString gives a
 * zero-padded year-month-day key, or null when no date is set.
 */
package ui.calendar;

import java.util.Calendar;

public class CalendarDay {
    public Calendar date;
    public boolean marked = false;
    public int monthOffset;

    @Override
    public String toString() {
        Calendar calendar = this.date;
        if (calendar != null) {
            return String.format("%04d%02d%02d", new Object[]{Integer.valueOf(calendar.getTime().getYear() + 1900), Integer.valueOf(this.date.getTime().getMonth() + 1), Integer.valueOf(this.date.getTime().getDate())});
        }
        return null;
    }
}
