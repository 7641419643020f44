// Stands in for the device SDK's FbExtraStateCtrlBean (FbExtraStateCtrl).
package com.lib.sdk.bean;

public class FbExtraStateCtrlBean {
    public int ison;
    public int PlayVoiceTip;

    public int getIson() {
        return ison;
    }

    public void setIson(int ison) {
        this.ison = ison;
    }

    public int getPlayVoiceTip() {
        return PlayVoiceTip;
    }

    public void setPlayVoiceTip(int playVoiceTip) {
        PlayVoiceTip = playVoiceTip;
    }
}
