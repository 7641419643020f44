// Stands in for the device SDK's VoiceTipTypeBean (Ability.VoiceTipType).
package com.lib.sdk.bean;

import java.util.ArrayList;
import java.util.List;

public class VoiceTipTypeBean {
    public List<VoiceTipBean> VoiceTip = new ArrayList<>();

    public List<VoiceTipBean> getVoiceTips() {
        return VoiceTip;
    }
}
