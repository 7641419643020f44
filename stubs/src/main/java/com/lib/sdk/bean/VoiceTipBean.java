// Stands in for the device SDK's VoiceTipBean (one alarm voice of Ability.VoiceTipType).
package com.lib.sdk.bean;

import java.io.Serializable;

public class VoiceTipBean implements Serializable {
    public int VoiceEnum;
    public String VoiceText;

    public int getVoiceEnum() {
        return VoiceEnum;
    }

    public String getVoiceText() {
        return VoiceText;
    }
}
