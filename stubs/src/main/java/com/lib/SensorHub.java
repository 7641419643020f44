// Stand-in for a device's 433 MHz sensor hub: the sensors paired to it (list, pairing window, rename,
// on/off, delete, link state) and its three alarm modes, answered to the sensor commands of
// DevCmdGeneral (5131).
package com.lib;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorHub {
    static final List<String> COMMANDS = Arrays.asList("GetAllDevList", "StartAddDev", "StopAddDev", "ChangeDevName", "ChangeDevStatus", "DeleteDev",
            "GetAllModeList", "GetModeConfig", "ChangeMode", "ChangeModeName", "GetLinkState", "InquiryStatus");

    /** The open pairing window of each device: {hUser, seq} and the request's name. */
    static final Map<String, Object[]> pairing = new HashMap<>();

    /** Sensor commands come wrapped as OPConsumerProCmd or OPDoorBellLock. */
    static boolean handles(String cmd, byte[] data) {
        String text = data == null ? "" : new String(data, StandardCharsets.UTF_8);
        return COMMANDS.contains(cmd) && (text.contains("\"Name\":\"OPConsumerProCmd\"") || text.contains("\"Name\":\"OPDoorBellLock\""));
    }

    static JSONArray sensors(JSONObject d) {
        JSONArray a = d.getJSONArray("sensors");
        if (a == null) {
            a = new JSONArray();
            d.put("sensors", a);
        }
        return a;
    }

    /** {"CurMode": "001", "DefineName": [three names]}; the third is the device's stock custom mode. */
    static JSONObject modes(JSONObject d) {
        JSONObject m = d.getJSONObject("modes");
        if (m == null) {
            m = new JSONObject();
            m.put("CurMode", "001");
            m.put("DefineName", new JSONArray(Arrays.asList("001", "002", "\u81ea\u5b9a\u4e49")));
            d.put("modes", m);
        }
        return m;
    }

    static JSONObject find(JSONObject d, String id) {
        for (Object o : sensors(d)) {
            if (((JSONObject) o).getString("DevID").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Answers the command now, or for StartAddDev once a sensor is paired (see pair). */
    static void command(int hUser, String sn, JSONObject d, String cmd, byte[] data, int seq) {
        JSONObject req = JSON.parseObject(new String(data, StandardCharsets.UTF_8).trim());
        String name = req.getString("Name");
        JSONObject args = req.getJSONObject(name);
        String arg1 = args.getString("Arg1");
        JSONObject sensor = find(d, arg1 == null ? "" : arg1);
        Object value = null;
        int ret = 0;
        switch (cmd) {
            case "StartAddDev":
                pairing.put(sn, new Object[]{hUser, seq, name});
                return;
            case "StopAddDev":
                pairing.remove(sn);
                break;
            case "GetAllDevList":
                value = sensors(d);
                break;
            case "GetAllModeList": {
                JSONArray list = new JSONArray();
                for (Object n : modes(d).getJSONArray("DefineName")) {
                    JSONObject mode = new JSONObject();
                    mode.put("DefineName", n);
                    list.add(mode);
                }
                value = list;
                break;
            }
            case "GetModeConfig": {
                JSONObject config = new JSONObject();
                config.put("CurMode", modes(d).getString("CurMode"));
                config.put("SensorDevCfgList", sensors(d));
                value = config;
                break;
            }
            case "ChangeMode":
                modes(d).put("CurMode", arg1);
                break;
            case "ChangeModeName":
                modes(d).getJSONArray("DefineName").set(Integer.parseInt(arg1) - 1, args.getString("Arg2"));
                break;
            case "GetLinkState":
            case "InquiryStatus": {
                sensor = find(d, cmd.equals("GetLinkState") ? args.getString("Arg2") : arg1);
                if (sensor == null) {
                    ret = EFUN_ERROR.EE_DEV_NOT_EXIST;
                    break;
                }
                JSONObject state = new JSONObject();
                state.put("DevID", sensor.getString("DevID"));
                state.put("DevType", sensor.getIntValue("DevType"));
                state.put("LinkState", 1);
                value = state;
                break;
            }
            case "ChangeDevName":
            case "ChangeDevStatus":
            case "DeleteDev":
                if (sensor == null) {
                    ret = EFUN_ERROR.EE_DEV_NOT_EXIST;
                } else if (cmd.equals("ChangeDevName")) {
                    sensor.put("DevName", args.getString("Arg2"));
                } else if (cmd.equals("ChangeDevStatus")) {
                    sensor.put("Status", !sensor.getBooleanValue("Status"));
                } else {
                    sensors(d).remove(sensor);
                }
                break;
        }
        FunSDK.saveDevices();
        SDKStore.reply(hUser, 5131, ret, seq, cmd, ret < 0 ? null : reply(name, cmd, value));
    }

    static byte[] reply(String name, String cmd, Object value) {
        JSONObject o = new JSONObject();
        o.put("Name", name);
        o.put("Ret", 100);
        if (value != null) {
            o.put(name, value);
            o.put(cmd, value);
        }
        return o.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    /** The pairing button of a sensor near the device: joins it while the device's window is open; its id or null. */
    public static String pair(String sn, String name, int type) {
        Object[] w = pairing.remove(sn);
        JSONObject d = FunSDK.device(sn);
        if (w == null || d == null) {
            return null;
        }
        JSONArray list = sensors(d);
        String id;
        int n = list.size();
        do {
            id = String.format(java.util.Locale.US, "%08X", (sn + name + n++).hashCode());
        } while (find(d, id) != null);
        JSONObject s = new JSONObject(true);
        s.put("DevID", id);
        s.put("DevName", name);
        s.put("DevType", type);
        s.put("Status", true);
        list.add(s);
        FunSDK.saveDevices();
        JSONObject added = new JSONObject();
        added.put("DevID", id);
        SDKStore.reply((Integer) w[0], 5131, 0, (Integer) w[1], "StartAddDev", reply((String) w[2], "StartAddDev", added));
        return id;
    }
}
