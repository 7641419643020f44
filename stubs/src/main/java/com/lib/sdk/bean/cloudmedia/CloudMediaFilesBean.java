// Stands in for the device SDK's CloudMediaFilesBean: the cloud records of one day.
// Reply: {"VideoArray":[{"StartTime":"yyyy-MM-dd HH:mm:ss","StopTime":"yyyy-MM-dd HH:mm:ss"},...]}.
package com.lib.sdk.bean.cloudmedia;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CloudMediaFilesBean {
    public Calendar searchCalendar;
    public int fileNum;
    public List<CloudMediaFileInfoBean> fileList = new ArrayList<>();

    public CloudMediaFilesBean(Calendar searchCalendar) {
        this.searchCalendar = searchCalendar;
    }

    public boolean parseJson(String json) {
        try {
            JSONArray videos = JSON.parseObject(json).getJSONArray("VideoArray");
            if (videos == null) {
                return false;
            }
            fileList = videos.toJavaList(CloudMediaFileInfoBean.class);
            fileNum = fileList.size();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public H264_DVR_FILE_DATA[] cloudMediaInfoToH264FileData() {
        H264_DVR_FILE_DATA[] files = new H264_DVR_FILE_DATA[fileList.size()];
        for (int i = 0; i < files.length; i++) {
            CloudMediaFileInfoBean info = fileList.get(i);
            files[i] = new H264_DVR_FILE_DATA();
            setTime(files[i].st_3_beginTime, CloudMediaFileInfoBean.fields(info.StartTime));
            setTime(files[i].st_4_endTime, CloudMediaFileInfoBean.fields(info.StopTime));
            byte[] name = info.StartTime.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(name, 0, files[i].st_2_fileName, 0, Math.min(name.length, files[i].st_2_fileName.length - 1));
        }
        return files;
    }

    private static void setTime(SDK_SYSTEM_TIME time, int[] f) {
        time.st_0_year = f[0];
        time.st_1_month = f[1];
        time.st_2_day = f[2];
        time.st_4_hour = f[3];
        time.st_5_minute = f[4];
        time.st_6_second = f[5];
    }
}
