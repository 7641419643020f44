// Stand-in for a device's pan/tilt head: how it turns (DevPTZControl), its presets ("Uart.PTZPreset")
// and tours ("Uart.PTZTour") as the OPPTZControl commands change them; a started tour visits its
// points and then ends (5105, 2141).
package com.lib;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

class DevicePtz {
    /** Seconds the head takes from one tour point to the next. */
    static final int SECONDS_PER_POINT = 3;
    static final Map<String, Runnable> tours = new HashMap<>();

    /** Carries out {"Command": ..., "Parameter": {Preset, PresetName, Tour, PresetIndex, TourTimes}}. */
    static synchronized void control(int hUser, String sn, JSONObject d, JSONObject op) {
        JSONObject p = op.getJSONObject("Parameter") != null ? op.getJSONObject("Parameter") : new JSONObject();
        int preset = p.getIntValue("Preset");
        JSONArray presets = list(sn, d, "Uart.PTZPreset");
        JSONArray tourList = list(sn, d, "Uart.PTZTour");
        JSONArray points = tour(tourList, p.getIntValue("Tour")).getJSONArray("Tour");
        switch (String.valueOf(op.getString("Command"))) {
            case "SetPreset": {
                remove(presets, preset);
                JSONObject e = new JSONObject();
                e.put("Id", preset);
                e.put("PresetName", p.getString("PresetName"));
                presets.add(e);
                break;
            }
            case "ClearPreset":
                remove(presets, preset);
                for (int i = 0; i < tourList.size(); i++) {
                    remove(tourList.getJSONObject(i).getJSONArray("Tour"), preset);
                }
                break;
            case "AddTour": {
                remove(points, preset);
                JSONObject e = new JSONObject();
                e.put("Id", preset);
                points.add(Math.max(0, Math.min(p.getIntValue("PresetIndex"), points.size())), e);
                break;
            }
            case "DeleteTour":
                remove(points, preset);
                break;
            case "ClearTour":
                points.clear();
                break;
            case "StartTour": {
                stop(sn);
                Runnable end = () -> {
                    synchronized (DevicePtz.class) {
                        tours.remove(sn);
                    }
                    SDKStore.reply(hUser, 5105, 2141, 0, sn, null);
                };
                tours.put(sn, end);
                SDKStore.main().postDelayed(end, 1000L * SECONDS_PER_POINT * Math.max(1, points.size()) * Math.max(1, p.getIntValue("TourTimes")));
                break;
            }
            case "StopTour":
                stop(sn);
                break;
            default:
                break;
        }
        d.getJSONObject("cfg").put("Uart.PTZPreset", presets);
        d.getJSONObject("cfg").put("Uart.PTZTour", tourList);
    }

    /** "PTZ.Move": the direction the head turns in and its speed, speed 0 once it stops. */
    static void move(String sn, JSONObject d, int direction, int speed) {
        JSONObject m = new JSONObject();
        m.put("Direction", direction);
        m.put("Speed", speed);
        d.getJSONObject("cfg").put("PTZ.Move", m);
    }

    static void stop(String sn) {
        Runnable r = tours.remove(sn);
        if (r != null) {
            SDKStore.main().removeCallbacks(r);
        }
    }

    static JSONArray list(String sn, JSONObject d, String name) {
        Object v = SDKStore.value(sn, d, name);
        return v instanceof JSONArray ? (JSONArray) v : new JSONArray();
    }

    /** The tour with this Id, added when the device has none yet. */
    static JSONObject tour(JSONArray tourList, int id) {
        for (int i = 0; i < tourList.size(); i++) {
            if (tourList.getJSONObject(i).getIntValue("Id") == id) {
                return tourList.getJSONObject(i);
            }
        }
        JSONObject t = new JSONObject();
        t.put("Id", id);
        t.put("Tour", new JSONArray());
        tourList.add(t);
        return t;
    }

    static void remove(JSONArray a, int id) {
        for (int i = a.size() - 1; i >= 0; i--) {
            if (a.getJSONObject(i).getIntValue("Id") == id) {
                a.remove(i);
            }
        }
    }
}
