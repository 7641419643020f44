package com.xm.device.idr.entity;

/**
 * 门铃存储状态事件
 */
public class BatteryStorageResult {
    private int storageStatus;

    public BatteryStorageResult(int storageStatus) {
        this.storageStatus = storageStatus;
    }

    public int getStorageStatus() {
        return storageStatus;
    }
}
