// Stand-in for a device raising an alarm (its motion, PIR or sensor event): the device records the
// alarm in its alarm list and the alarm server pushes it (6008) to the push clients linked to it.
package com.lib.Mps;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.SDKStore;

import java.nio.charset.StandardCharsets;

public class DevAlarm {
    /** The new alarm record, or null for an unknown device; ext is the LinkCenterExt of a sub-device or null. */
    public static JSONObject raise(String sn, String event, JSONObject ext) {
        JSONObject d = MpsClient.device(sn);
        if (d == null) {
            return null;
        }
        JSONArray alarms = d.getJSONArray("alarms");
        long id = System.currentTimeMillis() / 1000;
        while (taken(id)) {
            id++;
        }
        JSONObject a = new JSONObject(true);
        a.put("ID", String.valueOf(id));
        a.put("SN", sn);
        a.put("Event", event);
        a.put("Channel", 0);
        a.put("StartTime", SDKStore.timeText(System.currentTimeMillis() / 1000));
        a.put("PicSize", 24576);
        a.put("VideoInfo", true);
        if (ext != null) {
            a.put("LinkCenterExt", ext);
        }
        alarms.add(0, a);
        MpsClient.save();
        byte[] data = a.toJSONString().getBytes(StandardCharsets.UTF_8);
        for (Object linker : d.getJSONArray("links")) {
            Integer hUser = MpsClient.clients.get(linker);
            if (hUser != null) {
                MpsClient.reply(hUser, 6008, 0, 0, sn, data);
            }
        }
        return a;
    }

    /** Alarm ids are unique across all devices, as the alarm server hands them out. */
    static boolean taken(long id) {
        for (Object d : SDKStore.get(SDKStore.DEVICES).values()) {
            if (MpsClient.alarm((JSONObject) d, "{\"ID\":\"" + id + "\"}") != null) {
                return true;
            }
        }
        return false;
    }
}
