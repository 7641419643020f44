/*
 * Presenter calls to save a preset (optionally renaming it), load sensor links, clear a preset,
 * and run create and destroy hooks.
 */
package app.preset.api;

import android.content.Context;

import com.sydevia.devset.preset.model.bean.PresetBean;

public interface PresetPresenter {
    void savePreset(PresetBean presetBean, boolean z);
    void loadSensorAlarm();
    void onDestroy();
    void onCreate(Context context);
    void clearPreset(int i);
}
