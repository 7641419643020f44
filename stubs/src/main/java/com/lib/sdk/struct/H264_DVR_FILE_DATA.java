// Stands in for the device SDK's H264_DVR_FILE_DATA struct.
package com.lib.sdk.struct;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class H264_DVR_FILE_DATA implements Serializable {
    public int st_1_size;
    public byte[] st_2_fileName = new byte[108];
    public SDK_SYSTEM_TIME st_3_beginTime = new SDK_SYSTEM_TIME();
    public SDK_SYSTEM_TIME st_4_endTime = new SDK_SYSTEM_TIME();
    public int downloadStatus;
    public int seekPosition;

    public String getFileName() {
        int n = 0;
        while (n < st_2_fileName.length && st_2_fileName[n] != 0) {
            n++;
        }
        return new String(st_2_fileName, 0, n, StandardCharsets.UTF_8);
    }

    public long getLongStartTime() {
        return st_3_beginTime.st_4_hour * 3600L + st_3_beginTime.st_5_minute * 60L + st_3_beginTime.st_6_second;
    }

    public long getLongEndTime() {
        return st_4_endTime.st_4_hour * 3600L + st_4_endTime.st_5_minute * 60L + st_4_endTime.st_6_second;
    }

    public String getStartDate() {
        return String.format(Locale.ENGLISH, "%04d-%02d-%02d",
                st_3_beginTime.st_0_year, st_3_beginTime.st_1_month, st_3_beginTime.st_2_day);
    }

    public String getStartTimeOfDay() {
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                st_3_beginTime.st_4_hour, st_3_beginTime.st_5_minute, st_3_beginTime.st_6_second);
    }

    /** 1 when the file starts after the time, -1 when it ends before it, 0 when it holds it. */
    public int contrast(long seconds) {
        if (seconds < getLongStartTime()) {
            return 1;
        }
        return seconds > getLongEndTime() ? -1 : 0;
    }

    public boolean isContain(long seconds) {
        return contrast(seconds) == 0;
    }
}
