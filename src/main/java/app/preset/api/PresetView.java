package app.preset.api;

import android.content.Context;

/**
 * Screen operations for one preset, from init with a Context to finish.
 */
public interface PresetView {
    boolean isEditing();

    void finish();

    void refresh();

    void onPresetDeleted(int i);

    void showPreset(int i);

    void onPresetChanged(int i);

    void init(Context context);
}
