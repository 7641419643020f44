/*
 * Settings presenter type: a BaseListView over SettingsView that adds no members.
 */
package app.doorlock.settings;

import app.devconfig.BaseListView;

public interface SettingsPresenter extends BaseListView<SettingsView> {
}
