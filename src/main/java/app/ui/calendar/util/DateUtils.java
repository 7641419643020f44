package app.ui.calendar.util;

import java.util.Calendar;

public class DateUtils {

    /**
     * Same year, month and day; false when either is null.
     */
    public static boolean isSameDay(Calendar a, Calendar b) {
        return a != null && b != null
                && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
