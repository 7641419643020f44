// Stand-in for a battery doorbell's own behaviour: it sleeps until a state query wakes it, stays
// awake while it is used, keeps its call reservations (Consumer.ReserveWakeUp) and its battery,
// whose level and charging state a run sets and the device reports when woken.
package com.lib;

import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BatteryDevice {
    /** Time a sleeping device takes to wake, and how long it stays awake after its last use. */
    public static final long WAKE_MS = 800, AWAKE_MS = 3 * 60 * 1000;
    /** The device refuses a reservation beyond its five. */
    public static final int RESERVE_FULL = -10000, MAX_RESERVE = 5;
    static final Map<String, Long> awakeUntil = new HashMap<>();

    public static boolean sleeps(JSONObject d) {
        switch (d.getIntValue("type")) {
            case 21:
            case 26:
            case 285409282:
            case 286326823:
            case 286457857:
                return true;
            default:
                return false;
        }
    }

    public static synchronized void reset() {
        awakeUntil.clear();
    }

    public static synchronized boolean isAwake(String sn, JSONObject d) {
        Long until = awakeUntil.get(sn);
        return !sleeps(d) || until != null && until > SystemClock.uptimeMillis();
    }

    /** Wakes the device (or keeps it awake); 0 when it was awake already, else the time waking takes. */
    public static synchronized long wake(String sn, JSONObject d) {
        long delay = isAwake(sn, d) ? 0 : WAKE_MS;
        if (sleeps(d)) {
            awakeUntil.put(sn, SystemClock.uptimeMillis() + delay + AWAKE_MS);
        }
        return delay;
    }

    /** The battery a run puts in: level 0 to 100, and whether it is charging. */
    public static void setBattery(String sn, int level, boolean charging) {
        JSONObject battery = new JSONObject();
        battery.put("Level", level);
        battery.put("Charging", charging ? 1 : 0);
        FunSDK.device(sn).put("battery", battery);
        FunSDK.saveDevices();
    }

    /** What a battery device reports of its battery, full and not charging until a run sets it; null for other devices. */
    static byte[] battery(JSONObject d) {
        JSONObject battery = d.getJSONObject("battery");
        return !sleeps(d) ? null : FunSDK.utf8(battery != null ? battery.toJSONString() : "{\"Level\":100,\"Charging\":0}");
    }

    /** False while the device sleeps; a use keeps an awake device awake. */
    public static boolean use(String sn, JSONObject d) {
        if (!isAwake(sn, d)) {
            return false;
        }
        wake(sn, d);
        return true;
    }

    /**
     * A "Consumer.ReserveWakeUp" command {"Action": Add/Delete/Change/GetAllReserveItem, "Parameter": item}:
     * the kept items, or RESERVE_FULL; null for any other command.
     */
    public static Object reserve(JSONObject d, byte[] data) {
        JSONObject req;
        try {
            req = JSON.parseObject(new String(data, StandardCharsets.UTF_8).trim()).getJSONObject("Consumer.ReserveWakeUp");
        } catch (RuntimeException e) {
            req = null;
        }
        if (req == null) {
            return null;
        }
        JSONObject cfg = d.getJSONObject("cfg");
        JSONArray items = (JSONArray) JSON.toJSON(SDKStore.value(null, d, "ReserveWakeUp"));
        String action = req.getString("Action");
        JSONObject item = req.getJSONObject("Parameter");
        int at = -1;
        for (int i = 0; item != null && i < items.size(); i++) {
            if (item.getString("ID") != null && item.getString("ID").equals(items.getJSONObject(i).getString("ID"))) {
                at = i;
            }
        }
        if ("AddReserveItem".equals(action) && item != null) {
            if (items.size() >= MAX_RESERVE) {
                return RESERVE_FULL;
            }
            items.add(item);
        } else if ("ChangeReserveItem".equals(action) && at >= 0) {
            items.set(at, item);
        } else if ("DeleteReserveItem".equals(action) && at >= 0) {
            items.remove(at);
        }
        cfg.put("ReserveWakeUp", items);
        return items;
    }
}
