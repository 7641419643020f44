/*
 * A settings view whose release method does nothing.
 */
package app.doorlock.settings;

public class EmptySettingsView implements SettingsView {

    @Override
    public void release() {}
}
