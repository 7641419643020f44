package app.ui.devset.doorbell.basicset;

import com.lib.sdk.struct.SDK_TitleDot;

import app.devconfig.BaseView;

/**
 * Loads and saves a doorbell's name (channel title and its OSD picture) and its sleep time.
 */
public interface BasicSetPresenter extends BaseView {
    void loadDevInfo(String devId, int channel);

    void saveDevInfo(String devId, int channel, String name, int sleepTime, SDK_TitleDot titleDot);
}
