/*
 * Plain data holder for a device share QR code: public fields for the device id, device type,
 * password, a long shareTimes value and the sharer's user id, each with a trivial getter and
 * setter, plus two string constants, a download web address and the key name "shareInfo". The
 * fields are public, so callers can also read and write them without the accessors.
 */
package com.sydevia.activity.share.data;

/**
 * 设备分享二维码信息
 *
 */
public class DevShareQrCodeInfo {
    public static final String APP_DOWNLOAD_WEB_URL = "https://download.example";
    public static final String URL_KEY_SHARE_INFO = "shareInfo";

    public String devId;   //设备ID
    public int devType;    //设备类型
    public String pwd;     //密码
    public long shareTimes;
    public String userId;  //分享者userId

    public String getDevId() {
        return devId;
    }

    public int getDevType() {
        return devType;
    }

    public String getPwd() {
        return pwd;
    }

    public long getShareTimes() {
        return shareTimes;
    }

    public String getUserId() {
        return userId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setShareTimes(long shareTimes) {
        this.shareTimes = shareTimes;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
