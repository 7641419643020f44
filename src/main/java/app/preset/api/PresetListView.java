package app.preset.api;

import com.sydevia.devset.preset.model.bean.PresetBean;

import java.util.List;

/**
 * Paged preset list screen. isAlive and isReady report whether it can take updates.
 */
public interface PresetListView {
    void setPresets(List<PresetBean> list);

    void setSelectedPage(int i);

    boolean isAlive();

    boolean isReady();

    void showToast(String str);

    boolean isPresetValid(PresetBean presetBean);
}
