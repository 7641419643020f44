// Stands in for the device SDK's SetTemporaryQrCodeBean (a guest key of the door bell lock).
package com.lib.sdk.bean.elsys;

import java.io.Serializable;

public class SetTemporaryQrCodeBean implements Serializable {
    public String Type;
    public String KeyId;
    public String KeyName;
    public String StartTime;
    public String EndTime;
    public int EffectTimes;

    public void setType(String type) {
        Type = type;
    }

    public String getKeyId() {
        return KeyId;
    }

    public void setKeyId(String keyId) {
        KeyId = keyId;
    }

    public String getKeyName() {
        return KeyName;
    }

    public void setKeyName(String keyName) {
        KeyName = keyName;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public int getEffectTimes() {
        return EffectTimes;
    }

    public void setEffectTimes(int effectTimes) {
        EffectTimes = effectTimes;
    }
}
