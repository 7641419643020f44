/*
 * Logging calls that accept a tag and a message and discard both.
 */
package app.util;

public class EmptyLogger {
    public static void log(String TAG, String message) {
    }

    public static void logError(String TAG, String message) {
    }

}
