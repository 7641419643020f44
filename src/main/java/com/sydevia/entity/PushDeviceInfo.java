package com.sydevia.entity;

import android.content.Context;

import com.lib.sdk.struct.SDBDeviceInfo;

import app.util.SharedPrefs;

/**
 * A device in the push list with its link state (0 to link, 1 not pushed, 2 linked). Two entries
 * are equal when their serials are.
 */
public class PushDeviceInfo {
    private String sn;
    private SDBDeviceInfo info;
    private int pushState;

    public PushDeviceInfo(String sn, SDBDeviceInfo info) {
        this.sn = sn;
        this.info = info;
    }

    public String getSn() {
        return sn;
    }

    public SDBDeviceInfo getInfo() {
        return info;
    }

    public int getPushState() {
        return pushState;
    }

    public void setPushState(int pushState) {
        this.pushState = pushState;
    }

    /**
     * The stored push switch of this device, defValue when none is stored.
     */
    public boolean getPush(Context context, boolean defValue) {
        return SharedPrefs.getInstance(context).getBoolean("device_push_" + sn, defValue);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PushDeviceInfo && sn != null && sn.equals(((PushDeviceInfo) o).sn);
    }

    @Override
    public int hashCode() {
        return sn == null ? 0 : sn.hashCode();
    }
}
