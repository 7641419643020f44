package app.light;

import java.util.Locale;

/**
 * Light schedule times as the pages show them, "HH:MM".
 */
public class TimeFormat {

    public static String twoDigits(int value) {
        return String.format(Locale.ENGLISH, "%02d", value);
    }

    public static String formatTime(int hour, int minute) {
        return twoDigits(hour) + ":" + twoDigits(minute);
    }
}
