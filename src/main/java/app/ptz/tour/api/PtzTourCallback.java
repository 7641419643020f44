/*
 * Tells a PTZ tour screen about tour results: raw SDK messages, the loaded tour bean, status
 * changes, and edits to presets, speed, mode and the enabled state.
 */
package app.ptz.tour.api;

import android.os.Message;

import com.lib.MsgContent;
import com.sydevia.devset.tour.model.bean.PTZTourBean;

public interface PtzTourCallback {
    void onTourMessage(Message msg, MsgContent ex, String jsonName);
    void onTourBean(PTZTourBean ptzTourBean);
    void onTourStatus(boolean res, String type);

    void onPresetChanged(int presetPoint);
    boolean onTourStopped();
    void onTourSaved();
    void onTourCleared();
    void onRefresh();
    void onEnableChanged(boolean checked);
    void onSpeedChanged(int speedValue);
    void onModeChanged(int mode);

    void onDone();
}
