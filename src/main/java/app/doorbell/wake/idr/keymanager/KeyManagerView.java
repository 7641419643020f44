package app.doorbell.wake.idr.keymanager;

import app.devconfig.BaseListView;

public interface KeyManagerView extends BaseListView<KeyManagerPresenter> {
    void showKeyConfig(boolean shortKeySupport, boolean[] shortKeyConfig, boolean longKeySupport, boolean[] longKeyConfig);

    /** The settings were saved. */
    void onKeyConfigChanged(boolean shortKeySupport);

    void onClose();
}
