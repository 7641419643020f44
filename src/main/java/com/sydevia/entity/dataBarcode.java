package com.sydevia.entity;

/**
 * 访客二维码
 */
public class dataBarcode {
    private String keyId;
    private String guestName;
    private String startTime;
    private String endTime;
    private int validCount;

    public dataBarcode(String keyId, String guestName, String startTime, String endTime, int validCount) {
        this.keyId = keyId;
        this.guestName = guestName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.validCount = validCount;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getGuestName() {
        return guestName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getValidCount() {
        return validCount;
    }
}
