/*
 * Named list of voice tip beans; tips stays null until setTips, and the listener argument is not
 * stored.
 */
package app.voice.impl;

import com.lib.sdk.bean.VoiceTipBean;

import app.voice.api.VoiceTipListener;

import java.util.List;

public class VoiceTipGroup {
    public String name;
    public List<VoiceTipBean> tips;

    public VoiceTipGroup(VoiceTipListener listener, String name) {
        this.name = name;
    }

    public void setTips(List<VoiceTipBean> tips) {
        this.tips = tips;
    }

    public String getName() {
        return name;
    }

    public List<VoiceTipBean> getTips() {
        return tips;
    }
}
