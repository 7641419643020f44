/*
 * Success callback with a String and a count; failure callback with a message and a code.
 */
package app.ui.listener;

public interface StringIntListener {
    void onSuccess2(String result, int cloudVideoCount);

    void onFailure(String msg, int errorCode);
}
