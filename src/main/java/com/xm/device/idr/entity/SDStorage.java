package com.xm.device.idr.entity;

import java.util.List;
import java.util.Locale;

/**
 * SD card size text for the preview screens.
 */
public class SDStorage {

    /**
     * Remaining and total space over all partitions, e.g. "3.5G/29.8G".
     */
    public static String getSize(List<StorageInfo> infos) {
        long remain = 0;
        long total = 0;
        if (infos != null) {
            for (StorageInfo info : infos) {
                if (info.Partition == null) {
                    continue;
                }
                for (int i = 0; i < info.PartNumber && i < info.Partition.size(); i++) {
                    StorageInfo.Partition partition = info.Partition.get(i);
                    remain += parse(partition.RemainSpace);
                    total += parse(partition.TotalSpace);
                }
            }
        }
        return String.format(Locale.ENGLISH, "%.1fG/%.1fG", remain / 1024f, total / 1024f);
    }

    private static long parse(String space) {
        try {
            return Long.decode(space);
        } catch (Exception e) {
            return 0;
        }
    }
}
