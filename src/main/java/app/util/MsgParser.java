package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the SDK messages and the screens write them.
 */
public class MsgParser {
    /**
     * A time in milliseconds as "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Seconds as "HH:mm:ss".
     */
    public static String formatTime(int seconds) {
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static String formatTime(String hour, String minute, String second) {
        return formatTime((int) parseTime(hour, minute, second));
    }

    /**
     * Seconds as "mm:ss".
     */
    public static String format(int seconds) {
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatInterval(int seconds) {
        return seconds + "s";
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" as the live view shows it, "dd/MM/yyyy HH:mm:ss"; null when it does not
     * parse.
     */
    public static String parseTime(String dateTime) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dateTime);
            return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Seconds of the day.
     */
    public static long parseTime(String hour, String minute, String second) {
        return toSeconds(Integer.parseInt(hour.trim()), Integer.parseInt(minute.trim()), Integer.parseInt(second.trim()));
    }

    public static long toSeconds(int hour, int minute, int second) {
        return hour * 3600L + minute * 60L + second;
    }

    public static String parse(String text) {
        return text == null ? "" : text.trim();
    }
}
