// Stands in for the device SDK's CloudMediaFileInfoBean: one cloud record, times "yyyy-MM-dd HH:mm:ss".
package com.lib.sdk.bean.cloudmedia;

public class CloudMediaFileInfoBean {
    public String StartTime;
    public String StopTime;

    /** Seconds after midnight. */
    public long getStartTimes() {
        return secondsOfDay(StartTime);
    }

    /** Length in seconds. */
    public long getFileTimeLong() {
        return secondsOfDay(StopTime) - secondsOfDay(StartTime);
    }

    static int[] fields(String time) {
        String[] parts = time.split("[- :]");
        int[] values = new int[6];
        for (int i = 0; i < 6; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }

    private static long secondsOfDay(String time) {
        int[] f = fields(time);
        return f[3] * 3600L + f[4] * 60L + f[5];
    }
}
