/*
 * Callback delivering two String arrays: the loaded names and their values.
 */
package app.ui.listener;

public interface StringArrayListener {
    void onNamesLoaded(String[] names, String[] values);
}
