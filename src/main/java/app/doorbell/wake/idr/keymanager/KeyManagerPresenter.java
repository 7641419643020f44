package app.doorbell.wake.idr.keymanager;

import app.devconfig.BaseView;

/**
 * Loads and saves what the doorbell's key does on a short and on a long press.
 */
public interface KeyManagerPresenter extends BaseView {
    void requestKeyConfig(String devId, int channel);

    /**
     * The action arrays hold, in order: hint tone, record, snapshot, and for the short press the
     * message push, for the long press the hotspot.
     */
    void saveKeyConfig(String devId, int channel, boolean shortKeyEnable, boolean[] shortKeyActions,
                       boolean longKeyEnable, boolean[] longKeyActions);
}
