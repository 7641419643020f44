// Stands in for the device SDK's SDBDeviceInfo struct (one device of the account's list).
package com.lib.sdk.struct;

import com.sydevia.activity.share.data.OtherShareDevUserBean;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public class SDBDeviceInfo implements Serializable, Cloneable {
    public byte[] st_0_Devmac = new byte[64];
    public byte[] st_1_Devname = new byte[128];
    public byte[] st_4_loginName = new byte[32];
    public byte[] st_5_loginPsw = new byte[80];
    public int st_6_nDMZTcpPort;
    public int st_7_nType;
    public boolean isOnline;
    public boolean isUpgrade;
    private transient OtherShareDevUserBean otherShareDevUserBean;
    private transient Object channel;

    public String getSN() {
        int n = 0;
        while (n < st_0_Devmac.length && st_0_Devmac[n] != 0) {
            n++;
        }
        return new String(st_0_Devmac, 0, n, StandardCharsets.UTF_8);
    }

    public boolean isSharedDev() {
        return otherShareDevUserBean != null;
    }

    public OtherShareDevUserBean getOtherShareDevUserBean() {
        return otherShareDevUserBean;
    }

    public void setOtherShareDevUserBean(OtherShareDevUserBean otherShareDevUserBean) {
        this.otherShareDevUserBean = otherShareDevUserBean;
    }

    public void setChannel(Object channel) {
        this.channel = channel;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
