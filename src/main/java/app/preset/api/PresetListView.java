package app.preset.api;

import com.sydevia.devset.preset.model.bean.PresetBean;

import java.util.List;

/**
 * Paged preset list screen. isAlive reports whether it can take updates, isReady whether
 * its video plays, so preset commands can be sent.
 */
public interface PresetListView {
    void setPresets(List<PresetBean> list);

    void setSelectedPage(int i);

    boolean isAlive();

    boolean isReady();

    void showToast(String str);

    /**
     * Returns whether the view took the new preset.
     */
    boolean savePreset(PresetBean presetBean);
}
