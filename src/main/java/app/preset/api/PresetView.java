/*
 * View calls to init, release, request presets, and set, show or move to a numbered preset.
 */
package app.preset.api;

import android.content.Context;

public interface PresetView {
    boolean isNamed();

    void release();

    void requestPresets();

    void setPreset(int i);

    void showPreset(int i);

    void gotoPreset(int i);

    void init(Context context);
}
