// Stands in for the device SDK's StorageSnapshot bean (one channel of Storage.Snapshot).
package com.lib.sdk.bean;

public class StorageSnapshot {
    public String SnapMode;
}
