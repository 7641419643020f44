package app.doorlock.settings;

import app.doorbell.wake.mvp.BaseView;

/**
 * Adds nothing to BaseView.
 */
public interface SettingsView extends BaseView {
}
