// Stands in for the device SDK's StorageInfoBean (one disk of StorageInfo).
package com.lib.sdk.bean;

import java.util.List;

public class StorageInfoBean {
    public int PartNumber;
    public List<Partition> Partition;

    public static class Partition {
        public int DirverType;
        public String RemainSpace;
        public String TotalSpace;
    }
}
