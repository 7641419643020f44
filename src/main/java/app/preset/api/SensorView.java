/*
 * Receives presenter results: an updated or cleared preset, a failure, or loaded sensors; isAlive
 * lets presenters drop results for a view that is gone.
 */
package app.preset.api;

import com.lib.sdk.bean.SensorDevCfgList;
import com.sydevia.devset.preset.model.bean.PresetBean;

import java.util.List;

public interface SensorView {
    boolean updatePreset(PresetBean presetBean);

    boolean onPresetCleared(int i);

    void onFailed();

    boolean setSensors(List<SensorDevCfgList> list);

    boolean isAlive();
}
