/*
 * Display contract for the settings screen: each show method puts one loaded value on screen,
 * quality positions arriving as the device quality minus 1, and cancel() closes the screen after a
 * finished save.
 */
package app.devconfig;

import app.devconfig.BaseListView;

public interface ConfigView2 extends BaseListView<ConfigPresenter> {
    void showRecordQuality(int position);

    void showCaptureQuality(int position);

    void showRecordSwitch(boolean isEnabled);

    void showRecordType(int position);

    void showPirRecordLength(int time);

    void showRecordLocalSave(boolean isEnabled);

    void showCaptureLocalSave(boolean isEnabled);

    void showSdCardStatus(int used);

    void showPushInterval(int time);

    void showCapturePriority(int type);

    void showWifiWake(int type);

    void showLowBatteryPush(boolean isEnabled);

    void showForceShutDown(int type);

    void showBreathLamp(boolean isEnabled);

    void cancel();
}
