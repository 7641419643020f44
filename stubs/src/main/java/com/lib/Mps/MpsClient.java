// Stand-in for the device SDK's MpsClient: the alarm message service, simulated over the alarm
// lists the devices keep in SDKStore. An alarm record is the JSON
// {"ID","SN","Event","Channel","StartTime":"yyyy-MM-dd HH:mm:ss","PicSize","VideoInfo"}.
package com.lib.Mps;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EFUN_ERROR;
import com.lib.FunSDK;
import com.lib.SDKStore;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.TreeSet;

import app.util.ByteUtils;

public class MpsClient {
    /** The push link of the devices is kept per account (or per token before a login). */
    static String linker() {
        String id = FunSDK.GetFunStrAttr(12);
        return id.isEmpty() ? token : id;
    }

    static String token = "";

    /** The push client of each linker in this process, which DevAlarm pushes to. */
    static final java.util.Map<String, Integer> clients = new java.util.HashMap<>();

    static JSONObject device(String sn) {
        return sn == null ? null : SDKStore.get(SDKStore.DEVICES).getJSONObject(sn);
    }

    static void save() {
        SDKStore.save(SDKStore.DEVICES);
    }

    static void reply(int hUser, int what, int arg1, int seq, String str, byte[] data) {
        SDKStore.reply(hUser, what, arg1, seq, str, data);
    }

    /** 6011 once the push service knows the account and token. */
    public static void Init(int hUser, byte[] initInfo, int pushType) {
        SMCInitInfo info = new SMCInitInfo();
        ByteUtils.bytesToObj(info, initInfo);
        token = text(info.st_2_token);
        clients.put(linker(), hUser);
        reply(hUser, 6011, 0, 0, token, null);
    }

    static String text(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0) {
            n++;
        }
        return new String(b, 0, n, StandardCharsets.UTF_8);
    }

    public static void LinkDevEx(int hUser, String sn, String user, String pwd, String name, String ext, int alarmType) {
        JSONObject d = device(sn);
        if (d != null && !d.getJSONArray("links").contains(linker())) {
            d.getJSONArray("links").add(linker());
            save();
        }
        reply(hUser, 6000, d == null ? EFUN_ERROR.EE_DEV_NOT_EXIST : 0, 0, sn, null);
    }

    public static void UnlinkDev(int hUser, String sn, int seq) {
        JSONObject d = device(sn);
        if (d != null && d.getJSONArray("links").remove(linker())) {
            save();
        }
        reply(hUser, 6001, d == null ? EFUN_ERROR.EE_DEV_NOT_EXIST : 0, seq, sn, null);
    }

    /** Drops the link at once; 0, or the error for an unknown device. */
    public static int UnlinkDevAbnormal(int hUser, String sn, String tokenId, int type) {
        JSONObject d = device(sn);
        if (d == null) {
            return EFUN_ERROR.EE_DEV_NOT_EXIST;
        }
        d.getJSONArray("links").remove(linker());
        save();
        return 0;
    }

    public static void UnlinkAllAccountsOfDev(int hUser, String sn, int seq) {
        JSONObject d = device(sn);
        if (d != null) {
            d.put("links", new JSONArray());
            save();
        }
        reply(hUser, 6001, d == null ? EFUN_ERROR.EE_DEV_NOT_EXIST : 0, seq, sn, null);
    }

    /** 1 when linked, else 0. */
    public static int GetLinkState(String sn) {
        JSONObject d = device(sn);
        return d != null && d.getJSONArray("links").contains(linker()) ? 1 : 0;
    }

    /** 6003: arg3 = count, pData = that many alarm records, each UTF-8 JSON ended by a 0 byte, newest first. */
    public static void SearchAlarmInfo(int hUser, byte[] request, int seq) {
        XPMS_SEARCH_ALARMINFO_REQ req = new XPMS_SEARCH_ALARMINFO_REQ();
        ByteUtils.bytesToObj(req, request);
        String sn = text(req.st_00_Uuid);
        JSONObject d = device(sn);
        if (d == null) {
            reply(hUser, 6003, EFUN_ERROR.EE_DEV_NOT_EXIST, seq, sn, null);
            return;
        }
        String from = text(req.st_02_StarTime);
        String to = text(req.st_03_EndTime);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = 0;
        for (Object o : d.getJSONArray("alarms")) {
            JSONObject a = (JSONObject) o;
            String t = a.getString("StartTime");
            if (t.compareTo(from) >= 0 && t.compareTo(to) <= 0 && (req.st_06_Number <= 0 || n < req.st_06_Number)) {
                byte[] b = a.toJSONString().getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                out.write(0);
                n++;
            }
        }
        com.lib.MsgContent ex = new com.lib.MsgContent();
        ex.seq = seq;
        ex.str = sn;
        ex.pData = out.toByteArray();
        ex.arg3 = n;
        SDKStore.send(hUser, 6003, n, 0, ex, 0);
    }

    static String text(com.lib.sdk.struct.SDK_SYSTEM_TIME t) {
        return String.format(java.util.Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", t.st_0_year, t.st_1_month, t.st_2_day, t.st_4_hour, t.st_5_minute, t.st_6_second);
    }

    static JSONObject alarm(JSONObject d, String json) {
        String id = null;
        try {
            Object v = json == null ? null : JSON.parseObject(json).get("ID");
            id = v == null ? null : v.toString();
        } catch (RuntimeException e) {
            id = null;
        }
        if (d != null && id != null) {
            for (Object o : d.getJSONArray("alarms")) {
                if (id.equals(((JSONObject) o).getString("ID"))) {
                    return (JSONObject) o;
                }
            }
        }
        return null;
    }

    /** 6004 with str = path once the alarm's picture is written there. */
    public static void DownloadAlarmImage(int hUser, String sn, String path, String alarmJson, int width, int height, int seq) {
        JSONObject a = alarm(device(sn), alarmJson);
        boolean ok = a != null && SDKStore.writeImage(path, width, height, a.getString("Event") + " " + a.getString("StartTime"));
        reply(hUser, 6004, ok ? 0 : EFUN_ERROR.EE_FILE_NOT_FOUND, seq, path, null);
    }

    /** 6012; ids "id1;id2;", or "" for all the device's alarms. */
    public static void Delete(int hUser, String sn, String ids, int seq) {
        JSONObject d = device(sn);
        if (d != null) {
            JSONArray alarms = d.getJSONArray("alarms");
            if (ids == null || ids.isEmpty()) {
                alarms.clear();
            } else {
                alarms.removeIf(o -> Arrays.asList(ids.split(";")).contains(((JSONObject) o).getString("ID")));
            }
            save();
        }
        reply(hUser, 6012, d == null ? EFUN_ERROR.EE_DEV_NOT_EXIST : 0, seq, sn, null);
    }

    /** 6014, str = {"Dates": ["yyyy-MM-dd", …]}: the days of startTime's month with alarms. */
    public static void SearchAlarmByMoth(int hUser, String sn, int chn, String stream, int startTime, int seq) {
        JSONObject d = device(sn);
        if (d == null) {
            reply(hUser, 6014, EFUN_ERROR.EE_DEV_NOT_EXIST, seq, sn, null);
            return;
        }
        String month = SDKStore.timeText(startTime).substring(0, 7);
        TreeSet<String> days = new TreeSet<>();
        for (Object o : d.getJSONArray("alarms")) {
            String t = ((JSONObject) o).getString("StartTime");
            if (t.startsWith(month)) {
                days.add(t.substring(0, 10));
            }
        }
        JSONObject r = new JSONObject();
        r.put("Dates", new JSONArray(new java.util.ArrayList<>(days)));
        reply(hUser, 6014, days.size(), seq, r.toJSONString(), null);
    }

    /**
     * 6018: alarm subscriptions of the device ({"AlarmCenter": {"Header": {"MessageType": …_REQ},
     * "Body": …}}), answered as …_RSP; the query answers the tokens in Body.TokenArray.
     */
    public static void AlarmJsonCfgOperation(int hUser, String sn, String name, String json, int seq) {
        JSONObject center = JSON.parseObject(json).getJSONObject("AlarmCenter");
        String type = center.getJSONObject("Header").getString("MessageType");
        JSONObject body = center.getJSONObject("Body");
        JSONObject d = device(sn);
        JSONObject rsp = new JSONObject();
        int ret = 0;
        if ("MSG_ALARM_UNSUBSCRIBE_REQ".equals(type) && body != null && body.getIntValue("AllClean") == 1) {
            for (String id : SDKStore.get(SDKStore.DEVICES).keySet()) {
                device(id).getJSONArray("subs").remove(sn);
            }
        } else if (d == null) {
            ret = EFUN_ERROR.EE_DEV_NOT_EXIST;
        } else if (body != null && body.getJSONArray("TokenList") != null) {
            for (Object o : body.getJSONArray("TokenList")) {
                String t = ((JSONObject) o).getString("AppToken");
                d.getJSONArray("subs").remove(t);
                if ("MSG_ALARM_SUBSCRIBE_REQ".equals(type)) {
                    d.getJSONArray("subs").add(t);
                }
            }
        } else {
            JSONObject rb = new JSONObject();
            rb.put("TokenArray", d.getJSONArray("subs"));
            rsp.put("Body", rb);
        }
        save();
        JSONObject header = new JSONObject();
        header.put("MessageType", type.replace("_REQ", "_RSP"));
        header.put("Version", "1.0");
        header.put("CSeq", "1");
        rsp.put("Header", header);
        JSONObject r = new JSONObject();
        r.put("AlarmCenter", rsp);
        reply(hUser, 6018, ret, seq, sn, r.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}
