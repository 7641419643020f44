/*
 * Callback taking an int what, a String ext4 and an int arg1.
 */
package app.ui.listener;

public interface InfoListener {
    void onInfo(int what, String ext4, int arg1);
}
