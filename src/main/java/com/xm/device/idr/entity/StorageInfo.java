package com.xm.device.idr.entity;

import java.util.List;

/**
 * One disk of the StorageInfo config; sizes are hex strings in MB.
 */
public class StorageInfo {
    public int PartNumber;
    public List<Partition> Partition;

    public static class Partition {
        public String TotalSpace;
        public String RemainSpace;
    }
}
