/*
 * Settings view type: a BaseView that declares nothing of its own.
 */
package app.doorlock.settings;

import app.devconfig.BaseView;

public interface SettingsView extends BaseView {
}
