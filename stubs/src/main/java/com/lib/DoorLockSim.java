// Stand-in for the lock of a door-lock device: answers the OPDoorBellLock and OPDoorLockProCmd
// commands from state kept in the device's cfg (guest QR keys, its users' names, its locks with
// their temporary passwords, push and statistics switches, modes) and writes each unlock as a
// message record.
package com.lib;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

public class DoorLockSim {
    static final List<String> CMDS = Arrays.asList("RemoteUnlock", "SetTemporaryQrCode", "GetTemporaryQrCode",
            "DeleteTemporaryQrCode", "SetTmpPasswd", "SetMessageStatistics", "ChangeMessagePushAuth", "ChangeMode",
            "ChangeModeName", "ChangeUsrName");

    static final String QR_CODES = "OPDoorBellLock.TemporaryQrCode", LOCKS = "OPDoorLockProCmd.AllDevList";

    public static boolean isLockDevice(int type) {
        return type == 286326823 || type == 286326836;
    }

    /** The lock a door-lock device starts with: the device itself, under its own id. */
    static JSONArray defaultLocks(String sn, JSONObject d) {
        JSONArray locks = new JSONArray();
        if (isLockDevice(d.getIntValue("type"))) {
            JSONObject lock = new JSONObject(true);
            lock.put("DoorLockID", sn);
            lock.put("DoorLockName", d.getString("name"));
            lock.put("DevType", d.getIntValue("type"));
            lock.put("Enable", true);
            lock.put("LockStatus", 0);
            JSONObject statistics = new JSONObject();
            statistics.put("Enable", false);
            lock.put("MessageStatistics", statistics);
            lock.put("TempPasswd", new JSONArray());
            locks.add(lock);
        }
        return locks;
    }

    static JSONObject isDoorLockAdded(String sn, JSONObject d) {
        JSONObject o = new JSONObject();
        JSONArray ids = new JSONArray();
        for (Object lock : defaultLocks(sn, d)) {
            ids.add(((JSONObject) lock).getString("DoorLockID"));
        }
        o.put("ADD", !ids.isEmpty());
        o.put("DoorLockID", ids);
        return o;
    }

    /** The reply {"Name", "Ret", name: value} of a lock command, or null when cmd is not one of the lock's own. */
    static JSONObject command(String sn, JSONObject d, String key, JSONObject val) {
        String cmd = val.getString("Cmd");
        if (!CMDS.contains(cmd)) {
            return null;
        }
        JSONObject cfg = d.getJSONObject("cfg");
        JSONObject content = val.getJSONObject("Content");
        JSONArray locks = (JSONArray) SDKStore.value(sn, d, LOCKS);
        int ret = 100;
        Object out = null;
        switch (cmd) {
            case "RemoteUnlock":
                unlocked(sn, d, locks);
                break;
            case "GetTemporaryQrCode":
                out = SDKStore.value(sn, d, QR_CODES);
                break;
            case "SetTemporaryQrCode":
            case "DeleteTemporaryQrCode": {
                JSONArray codes = (JSONArray) SDKStore.value(sn, d, QR_CODES);
                String id = content == null ? null : content.getString("KeyId");
                boolean found = codes.removeIf(c -> ((JSONObject) c).getString("KeyId").equals(id));
                if (id == null || !found && cmd.startsWith("Delete")) {
                    ret = 107;
                } else if (cmd.startsWith("Set")) {
                    codes.add(content);
                }
                cfg.put(QR_CODES, codes);
                break;
            }
            case "SetTmpPasswd":
            case "SetMessageStatistics":
            case "ChangeMessagePushAuth": {
                String lockId = val.getString("Arg1");
                ret = 116;
                for (Object o : locks) {
                    JSONObject lock = (JSONObject) o;
                    if (cmd.equals("SetTmpPasswd") && lock.getString("DoorLockID").equals(lockId)) {
                        lock.put("TempPasswd", val.getJSONArray("TempPasswd"));
                        ret = 100;
                    } else if (cmd.equals("SetMessageStatistics")) {
                        lock.put("MessageStatistics", val.getJSONObject("MessageStatistics"));
                        ret = 100;
                    } else if (cmd.equals("ChangeMessagePushAuth")) {
                        lock.put("MessagePushAuth", val.getJSONObject("MessagePushAuth"));
                        ret = 100;
                    }
                }
                cfg.put(LOCKS, locks);
                break;
            }
            case "ChangeUsrName": {
                JSONArray users = (JSONArray) SDKStore.value(sn, d, key + ".UsrInfo");
                ret = 116;
                for (Object sent : val.getJSONArray("DoorLockAuthManage")) {
                    for (Object kept : users) {
                        if (((JSONObject) kept).getString("DoorLockID").equals(((JSONObject) sent).getString("DoorLockID"))) {
                            rename(((JSONObject) kept).getJSONObject("UserList"), ((JSONObject) sent).getJSONObject("UserList"));
                            ret = 100;
                        }
                    }
                }
                cfg.put(key + ".UsrInfo", users);
                break;
            }
            case "ChangeMode": {
                JSONObject mode = (JSONObject) SDKStore.value(sn, d, key + ".ModeConfig");
                mode.put("CurMode", val.getString("Arg1"));
                cfg.put(key + ".ModeConfig", mode);
                break;
            }
            case "ChangeModeName": {
                JSONArray modes = (JSONArray) SDKStore.value(sn, d, key + ".AllModeList");
                int i = Integer.parseInt(val.getString("Arg1")) - 1;
                modes.getJSONObject(i).put("DefineName", val.getString("Arg2"));
                cfg.put(key + ".AllModeList", modes);
                break;
            }
            default:
                break;
        }
        JSONObject reply = new JSONObject(true);
        reply.put("Name", key);
        reply.put("Ret", ret);
        reply.put("SessionID", "0x00000001");
        if (out != null) {
            reply.put(key, out);
        }
        return reply;
    }

    /** Each user the lock has takes the NickName sent in its place; users are enrolled at the lock, not added by a rename. */
    static void rename(JSONObject kept, JSONObject sent) {
        for (String type : kept.keySet()) {
            JSONArray k = kept.getJSONArray(type), s = sent.getJSONArray(type);
            for (int i = 0; s != null && i < Math.min(k.size(), s.size()); i++) {
                k.getJSONObject(i).put("NickName", s.getJSONObject(i).getString("NickName"));
            }
        }
    }

    /** An unlock message for the account that opened the door; with statistics on, the counts so far too. */
    static void unlocked(String sn, JSONObject d, JSONArray locks) {
        String who = FunSDK.account != null ? FunSDK.account : "admin";
        JSONArray alarms = d.getJSONArray("alarms");
        alarms.add(0, message(sn, "Passwd", who, null));
        boolean counting = false;
        for (Object lock : locks) {
            JSONObject statistics = ((JSONObject) lock).getJSONObject("MessageStatistics");
            counting |= statistics != null && statistics.getBooleanValue("Enable");
        }
        if (counting) {
            JSONObject count = new JSONObject(true);
            for (Object o : alarms) {
                JSONObject ext = ((JSONObject) o).getJSONObject("LinkCenterExt");
                if (ext != null && "Passwd".equals(ext.getString("MsgType"))) {
                    add(count, ext.getString("Msg"));
                }
            }
            JSONObject counts = new JSONObject();
            counts.put("Passwd", count.values());
            alarms.add(0, message(sn, "DoorLockOpenCount", "", counts));
        }
    }

    static void add(JSONObject count, String user) {
        JSONObject u = count.getJSONObject(user);
        if (u == null) {
            u = new JSONObject(true);
            u.put("UserNickName", user);
            u.put("OpenCount", 0);
            count.put(user, u);
        }
        u.put("OpenCount", u.getIntValue("OpenCount") + 1);
    }

    static JSONObject message(String sn, String type, String msg, JSONObject openCount) {
        long now = System.currentTimeMillis();
        JSONObject ext = new JSONObject(true);
        ext.put("SubSn", sn);
        ext.put("MsgType", type);
        ext.put("Msg", msg);
        if (openCount != null) {
            ext.put("DlOpenCount", openCount);
        }
        JSONObject a = new JSONObject(true);
        a.put("ID", String.valueOf(now * 10 + (openCount == null ? 0 : 1)));
        a.put("SN", sn);
        a.put("Event", "DoorLockNotify");
        a.put("Channel", 0);
        a.put("StartTime", SDKStore.timeText(now / 1000));
        a.put("PicSize", 0);
        a.put("LinkCenterExt", ext);
        return a;
    }
}
