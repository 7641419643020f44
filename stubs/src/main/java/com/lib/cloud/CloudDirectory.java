// Stand-in for the device SDK's CloudDirectory: the cloud records of a device, simulated as a
// 20-second clip stored for each of its alarms that has video.
package com.lib.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.lib.EFUN_ERROR;
import com.lib.SDKStore;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

public class CloudDirectory {
    static int nextHandle;
    static int maxQueue = 20;
    static final Map<Integer, Runnable> downloads = new HashMap<>();

    /** The clips {StartTime, StopTime, IndexFile} of a device between two times, oldest first. */
    static List<JSONObject> clips(JSONObject d, String from, String to) {
        List<JSONObject> clips = new ArrayList<>();
        for (Object o : d.getJSONArray("alarms")) {
            JSONObject a = (JSONObject) o;
            String start = a.getString("StartTime");
            if (a.getBooleanValue("VideoInfo") && start.compareTo(from) >= 0 && start.compareTo(to) <= 0) {
                JSONObject c = new JSONObject();
                c.put("StartTime", start);
                c.put("StopTime", SDKStore.timeText(a.getLongValue("ID") + 20));
                c.put("IndexFile", start);
                clips.add(0, c);
            }
        }
        return clips;
    }

    static JSONObject device(String sn) {
        return sn == null ? null : SDKStore.get(SDKStore.DEVICES).getJSONObject(sn);
    }

    /** 6202, str = {"Dates": ["yyyy-MM-dd", …]}: the days of startTime's month with clips. */
    public static void SearchMediaByMoth(int hUser, String sn, int chn, String stream, int startTime, int seq) {
        JSONObject d = device(sn);
        if (d == null) {
            SDKStore.reply(hUser, 6202, EFUN_ERROR.EE_DEV_NOT_EXIST, seq, sn, null);
            return;
        }
        String month = SDKStore.timeText(startTime).substring(0, 7);
        TreeSet<String> days = new TreeSet<>();
        for (JSONObject c : clips(d, month, month + "-31 23:59:59")) {
            days.add(c.getString("StartTime").substring(0, 10));
        }
        JSONObject r = new JSONObject();
        r.put("Dates", new JSONArray(new ArrayList<>(days)));
        SDKStore.reply(hUser, 6202, days.size(), seq, r.toJSONString(), null);
    }

    /**
     * 6200: arg1 = count, str = {"VideoArray": [clip…], "AlarmCenter": {"Body": {"VideoArray": [clip…]}}}
     * for the clips between begin and end (seconds since 1970).
     */
    public static int SearchMediaByTime(int hUser, String sn, int chn, String stream, int begin, int end, int seq) {
        JSONObject d = device(sn);
        if (d == null) {
            SDKStore.reply(hUser, 6200, EFUN_ERROR.EE_DEV_NOT_EXIST, seq, sn, null);
            return 0;
        }
        JSONArray videos = new JSONArray(new ArrayList<>(clips(d, SDKStore.timeText(begin), SDKStore.timeText(end))));
        JSONObject body = new JSONObject();
        body.put("VideoArray", videos);
        JSONObject center = new JSONObject();
        center.put("Body", body);
        JSONObject r = new JSONObject();
        r.put("VideoArray", videos);
        r.put("AlarmCenter", center);
        SDKStore.reply(hUser, 6200, videos.size(), seq, JSON.toJSONString(r, SerializerFeature.DisableCircularReferenceDetect), null);
        return 0;
    }

    /** 6204, str = path, once the thumbnail of the clip (its JSON or its start time) is written. */
    public static synchronized int DownloadThumbnail(int hUser, String sn, String clip, String path, int width, int height, int seq) {
        int handle = ++nextHandle;
        String start = clip;
        try {
            if (clip != null && clip.startsWith("{")) {
                start = JSON.parseObject(clip).getString("StartTime");
            }
        } catch (RuntimeException e) {
            start = null;
        }
        JSONObject d = device(sn);
        if (d == null || start == null || clips(d, start, start).isEmpty()) {
            SDKStore.reply(hUser, 6204, EFUN_ERROR.EE_FILE_NOT_FOUND, seq, path, null);
            return handle;
        }
        String text = sn + " " + start;
        Runnable r = () -> {
            synchronized (CloudDirectory.class) {
                downloads.remove(handle);
            }
            boolean ok = SDKStore.writeImage(path, width, height, text);
            SDKStore.reply(hUser, 6204, ok ? 0 : EFUN_ERROR.EE_FILE_NOT_FOUND, seq, path, null);
        };
        downloads.put(handle, r);
        SDKStore.main().postDelayed(r, 100);
        return handle;
    }

    /** 5116 on start, 5117 once the clip that starts at start (its IndexFile) is written to path as a recording. */
    public static void DownloadMedia(int hUser, String sn, String start, String path, int seq) {
        JSONObject d = device(sn);
        List<JSONObject> found = d == null || start == null ? new ArrayList<>() : clips(d, start, start);
        int err = d == null ? EFUN_ERROR.EE_DEV_NOT_EXIST : found.isEmpty() ? EFUN_ERROR.EE_FILE_NOT_FOUND : 0;
        SDKStore.reply(hUser, 5116, err, seq, path, null);
        if (err == 0) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            long begin = f.parse(start, new ParsePosition(0)).getTime() / 1000;
            long end = f.parse(found.get(0).getString("StopTime"), new ParsePosition(0)).getTime() / 1000;
            boolean ok = SDKStore.writeMedia(path, sn, begin, end);
            SDKStore.send(hUser, 5117, ok ? 0 : EFUN_ERROR.EE_FILE_NOT_FOUND, 100, SDKStore.ex(seq, path, null), 300);
        }
    }

    public static void SetDownloadThumbnailMaxQueue(int size) {
        maxQueue = size;
    }

    public static synchronized void StopDownloadThumbnail() {
        for (Runnable r : downloads.values()) {
            SDKStore.main().removeCallbacks(r);
        }
        downloads.clear();
    }
}
