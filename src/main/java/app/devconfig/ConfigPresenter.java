/*
 * Presenter contract: load a device channel's settings, then save edited values.
 */
package app.devconfig;

import app.devconfig.BaseView;

public interface ConfigPresenter extends BaseView {

    void loadConfig(String devId, int index);

    void saveConfig(String devId, int index, ConfigHolder config);
}
