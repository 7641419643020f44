// Stand-in for the device SDK's own data: the simulated accounts, devices, device passwords and
// the guest device list, each kept as a small JSON file under <files dir>/funsdk/.
package com.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SDKStore {
    /**
     * accounts.json: {"users": {name: {pwd, id, mail, phone, devs: {sn: entry}}}, "codes": {contact: code},
     *                 "wx": {uaes: {paes, name, sys}}}
     * devices.json:  {sn: {type, name, pwd (md5), online, link ("lan": reached on the LAN only, else through the cloud),
     *                 master, version, upgrade, firmware (the version the upgrade gives), created, cleared (card formatted),
     *                 wx, links, subs, cfg: {config or command name: value}, alarms: [alarm json]}}
     * local.json:    {"devs": {sn: entry}}      localpwd.json: {sn: password}
     * A device list entry is {name, user, pwd, type, port}.
     */
    public static final String ACCOUNTS = "accounts", DEVICES = "devices", LOCAL = "local", LOCAL_PWD = "localpwd";

    static File dir;
    static final Map<String, JSONObject> stores = new HashMap<>();

    // ---- delivery of results on the main looper ----

    static Handler handler;

    public static synchronized Handler main() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static MsgContent ex(int seq, String str, byte[] data) {
        MsgContent ex = new MsgContent();
        ex.seq = seq;
        ex.str = str;
        ex.pData = data;
        return ex;
    }

    public static Runnable send(int hUser, int what, int arg1, int arg2, MsgContent ex, long delay) {
        Runnable r = () -> {
            IFunSDKResult l = FunSDK.users.get(hUser);
            if (l != null) {
                Message m = Message.obtain();
                m.what = what;
                m.arg1 = arg1;
                m.arg2 = arg2;
                l.OnFunSDKResult(m, ex);
            }
        };
        main().postDelayed(r, delay);
        return r;
    }

    public static void reply(int hUser, int what, int arg1, int seq, String str, byte[] data) {
        send(hUser, what, arg1, 0, ex(seq, str, data), 0);
    }

    public static synchronized void init(Context context) {
        dir = context == null ? null : new File(context.getFilesDir(), "funsdk");
        stores.clear();
    }

    public static synchronized JSONObject get(String name) {
        JSONObject store = stores.get(name);
        if (store == null) {
            File f = file(name);
            try {
                if (f != null && f.exists()) {
                    store = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (store == null) {
                store = create(name);
            }
            stores.put(name, store);
            if (f != null && !f.exists()) {
                save(name);
            }
        }
        return store;
    }

    public static synchronized void save(String name) {
        File f = file(name);
        JSONObject store = stores.get(name);
        if (f == null || store == null) {
            return;
        }
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(store.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static File file(String name) {
        return dir == null ? null : new File(dir, name + ".json");
    }

    static JSONObject create(String name) {
        JSONObject o = new JSONObject(true);
        if (ACCOUNTS.equals(name)) {
            o.put("users", new JSONObject(true));
            o.put("codes", new JSONObject());
        } else if (DEVICES.equals(name)) {
            // The simulated world: the devices that exist, whatever account lists them.
            String[][] world = {{"5f3a9c1e2b7d4a60", "Camera", "0", "1", "1"}, {"5f3a9c1e2b7d4a61", "Doorbell", "21", "1", "0"},
                    {"5f3a9c1e2b7d4a62", "Door lock", "286326836", "1", "0"}, {"5f3a9c1e2b7d4a63", "Camera 2", "0", "0", "0"},
                    {"5f3a9c1e2b7d4a64", "Camera 3", "0", "1", "0"}, {"5f3a9c1e2b7d4a65", "Lock bell", "286326823", "1", "0"},
                    {"5f3a9c1e2b7d4a67", "Lamp", "24", "1", "0"}, {"5f3a9c1e2b7d4a66", "Wi-Fi camera", "22", "1", "0"},
                    {"5f3a9c1e2b7d4a68", "bullet_cam", "22", "1", "0"}};
            for (String[] w : world) {
                o.put(w[0], newDevice(w[0], w[1], Integer.parseInt(w[2]), "1".equals(w[3]), Integer.parseInt(w[4])));
            }
            // The bullet camera is reached on the LAN only, and has a later firmware than the others.
            JSONObject lan = o.getJSONObject("5f3a9c1e2b7d4a68");
            lan.put("link", "lan");
            lan.put("firmware", "V1.0.2.0");
            // A fish-eye camera: "lens" is the lens type of the fish-eye frame its stream carries (1: 360°).
            JSONObject fish = newDevice("5f3a9c1e2b7d4a69", "Fish-eye camera", 0, true, 0);
            fish.put("lens", 1);
            o.put("5f3a9c1e2b7d4a69", fish);
        } else if (LOCAL.equals(name)) {
            o.put("devs", new JSONObject(true));
        }
        return o;
    }

    public static JSONObject newUser(String pwd, String mail, String phone) {
        JSONObject u = new JSONObject();
        u.put("pwd", pwd);
        u.put("id", Long.toHexString(Math.abs((pwd + mail + phone + System.nanoTime()).hashCode()) + 0x10000000L));
        u.put("mail", mail);
        u.put("phone", phone);
        u.put("devs", new JSONObject(true));
        return u;
    }

    public static JSONObject listEntry(String name, int type) {
        JSONObject e = new JSONObject();
        e.put("name", name);
        e.put("user", "admin");
        e.put("pwd", "");
        e.put("type", type);
        e.put("port", 34567);
        return e;
    }

    static JSONObject newDevice(String sn, String name, int type, boolean online, int upgrade) {
        JSONObject d = new JSONObject();
        d.put("type", type);
        d.put("name", name);
        d.put("pwd", FunSDK.DevMD5Encrypt(""));
        d.put("online", online);
        d.put("master", "");
        d.put("version", "V1.0.0.0");
        d.put("upgrade", upgrade);
        d.put("firmware", "V1.0.1.0");
        // Recording starts two days before the device is first seen.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -2);
        long since = c.getTimeInMillis() / 1000;
        d.put("created", since);
        d.put("wx", false);
        d.put("links", new JSONArray());
        d.put("subs", new JSONArray());
        d.put("cfg", new JSONObject());
        JSONArray alarms = new JSONArray();
        String event = type == 0 ? "VideoMotion" : "PIRAlarm";
        int[] minutes = {9 * 60, 13 * 60 + 20, 18 * 60 + 30};
        for (int day = 0; day < 3; day++) {
            for (int m : minutes) {
                long t = since + day * 86400L + m * 60L;
                if (t * 1000 > System.currentTimeMillis()) {
                    continue;
                }
                JSONObject a = new JSONObject();
                a.put("ID", String.valueOf(t));
                a.put("SN", sn);
                a.put("Event", event);
                a.put("Channel", 0);
                a.put("StartTime", timeText(t));
                a.put("PicSize", 24576);
                a.put("VideoInfo", true);
                alarms.add(0, a);
            }
        }
        d.put("alarms", alarms);
        return d;
    }

    public static String timeText(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(seconds * 1000);
    }

    /** A plain generated JPEG: a dark frame with the given text in it. */
    public static boolean writeImage(String path, int width, int height, String text) {
        if (path == null) {
            return false;
        }
        Bitmap bmp = Bitmap.createBitmap(width > 0 ? width : 640, height > 0 ? height : 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.rgb(40, 48, 56));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(bmp.getHeight() / 12f);
        canvas.drawText(text == null ? "" : text, bmp.getWidth() / 20f, bmp.getHeight() / 2f, paint);
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(f)) {
            return bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            bmp.recycle();
        }
    }

    /** A small stand-in media file: a JSON header naming the device and the recorded span. */
    public static boolean writeMedia(String path, String devId, long begin, long end) {
        if (path == null) {
            return false;
        }
        JSONObject o = new JSONObject();
        o.put("MediaFile", devId);
        o.put("Begin", begin);
        o.put("End", Math.max(end, begin + 1));
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(o.toJSONString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The header of a file written by writeMedia, or null. */
    public static JSONObject readMedia(String path) {
        try {
            File f = path == null ? null : new File(path);
            if (f == null || !f.isFile() || f.length() > 4096) {
                return null;
            }
            JSONObject o = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            return o != null && o.containsKey("MediaFile") ? o : null;
        } catch (Exception e) {
            return null;
        }
    }
    // ---- device configs and commands ----

    static final String TIME_SECTION = "[\"1 00:00:00-24:00:00\",\"0 00:00:00-24:00:00\",\"0 00:00:00-24:00:00\","
            + "\"0 00:00:00-24:00:00\",\"0 00:00:00-24:00:00\",\"0 00:00:00-24:00:00\"]";
    static final String EVENT_HANDLER = "{\"MessageEnable\":true,\"MsgtoNetEnable\":true,\"PtzEnable\":false,"
            + "\"PtzLink\":[[\"None\",0]],\"RecordEnable\":true,\"RecordLatch\":30,\"RecordMask\":\"0x00000001\","
            + "\"SnapEnable\":false,\"SnapShotMask\":\"0x00000001\",\"TimeSection\":[" + String.join(",", java.util.Collections.nCopies(7, TIME_SECTION))
            + "],\"VoiceEnable\":false,\"VoiceType\":0}";
    static final String ALARM = "{\"Enable\":true,\"Level\":3,\"PIRCheckTime\":3,\"EventHandler\":" + EVENT_HANDLER
            + ",\"PirTimeSection\":{\"PirTimeSectionOne\":{\"Enable\":true,\"StartTime\":\"00:00\",\"EndTime\":\"23:59\",\"WeekMask\":127},"
            + "\"PirTimeSectionTwo\":{\"Enable\":false,\"StartTime\":\"00:00\",\"EndTime\":\"23:59\",\"WeekMask\":127}}}";
    static final String VIDEO = "{\"Compression\":\"H.264\",\"Resolution\":\"%s\",\"FPS\":%d,\"GOP\":2,\"Quality\":4,\"BitRate\":%d}";

    /** The plainest value of each config the app reads (before a set stores another). */
    static final Map<String, String> DEFAULTS = new HashMap<>();

    static {
        String[][] d = {
                {"Detect.MotionDetect", ALARM}, {"Alarm.PIR", ALARM},
                {"Detect.HumanDetection", "{\"Enable\":false,\"ShowTrack\":false,\"PedRules\":[{\"Enable\":false,\"RuleType\":0}]}"},
                {"Detect.DetectTrack", "{\"Enable\":0,\"ReturnTime\":30,\"Sensitivity\":1}"},
                {"Detect.VolumeDetection", "{\"Enable\":false,\"Sensitivity\":50}"},
                {"HumanRuleLimit", "{\"ShowTrack\":true,\"SupportArea\":true,\"SupportLine\":true}"},
                {"Camera.Param", "{\"DayNightColor\":\"0x00000000\",\"DncThr\":30,\"PictureFlip\":\"0x00000000\",\"PictureMirror\":\"0x00000000\"}"},
                {"Camera.ParamEx", "{\"LowLuxMode\":0}"},
                {"Camera.FishEye", "{\"Duty\":50,\"WorkMode\":0,\"Secene\":0,\"LightOnSec\":{\"Enable\":0,\"SHour\":18,\"SMinute\":0,\"EHour\":6,\"EMinute\":0}}"},
                {"Camera.FishLensParam", "{\"PCMac\":\"\"}"},
                {"Camera.WhiteLight", "{\"WorkMode\":\"Auto\",\"WorkPeriod\":{\"SHour\":18,\"SMinute\":0,\"EHour\":6,\"EMinute\":0},\"MoveTrigLight\":{\"Level\":3,\"Duration\":60}}"},
                {"Camera.LightLinkAlarm", "{\"Enable\":false,\"LightMode\":0,\"LightTime\":30,\"WorkPeriodMode\":0,\"WorkPeriod\":{\"StartHour\":18,\"StartMinute\":0,\"EndHour\":6,\"EndMinute\":0}}"},
                {"WhiteLightState", "{\"WhiteLightSwitch\":false,\"LightInLampAlarmMode\":false,\"LightInLampTime\":false}"},
                {"FishEyePlatform", "{\"LedAbility\":0}"},
                {"Simplify.Encode", "{\"MainFormat\":{\"AudioEnable\":true,\"Video\":" + String.format(VIDEO, "1080P", 15, 2048)
                        + "},\"ExtraFormat\":{\"AudioEnable\":true,\"Video\":" + String.format(VIDEO, "D1", 15, 512)
                        + "},\"SnapFormat\":{\"AudioEnable\":false,\"Video\":" + String.format(VIDEO, "1080P", 1, 0) + "}}"},
                {"EncodeCapability", "{\"CombEncodeInfo\":[{\"ResolutionMask\":\"0x00000001\"}],\"EncodeInfo\":[{\"ResolutionMask\":\"0x00004800\"}],"
                        + "\"ExImageSizePerChannelEx\":[[" + String.join(",", java.util.Collections.nCopies(21, "\"0x00000001\"")) + "]],"
                        + "\"ImageSizePerChannel\":[\"0x00004800\"],\"MaxEncodePowerPerChannel\":[\"0x02F76000\"]}"},
                {"AVEnc.SmartH264", "{\"SmartH264\":false}"},
                {"AVEnc.SmartH264V2", "{\"Smart264V2\":[{\"SmartH264\":false}],\"Smart264PlusV2\":[{\"SmartH264Plus\":0}]}"},
                {"Encode264ability", "{}"},
                {"Record", "{\"RecordMode\":\"ConfigRecord\",\"PacketLength\":10,\"PreRecord\":5,\"Mask\":[" + String.join(",", java.util.Collections.nCopies(7,
                        "[\"0x00000007\",\"0x00000000\",\"0x00000000\",\"0x00000000\",\"0x00000000\",\"0x00000000\"]")) + "],\"TimeSection\":["
                        + String.join(",", java.util.Collections.nCopies(7, TIME_SECTION)) + "]}"},
                {"StorageInfo", "[{\"PartNumber\":1,\"Partition\":[{\"TotalSpace\":\"0x00007800\",\"RemainSpace\":\"0x00005000\"}]}]"},
                {"Storage.Snapshot", "{\"SnapMode\":\"ClosedSnap\"}"},
                {"General.General", "{\"OverWrite\":\"OverWrite\"}"},
                {"General.Location", "{\"DSTRule\":\"Off\",\"DSTStart\":{\"Year\":2024,\"Month\":3,\"Day\":31},\"DSTEnd\":{\"Year\":2024,\"Month\":10,\"Day\":27}}"},
                {"General.Location.Language", "\"English\""},
                {"General.TimingSleep", "{\"Enable\":false,\"ManualWakeUp\":false,\"RepeatType\":0,\"WorkPeriod\":{\"SHour\":22,\"SMinute\":0,\"EHour\":7,\"EMinute\":0}}"},
                {"MultiLanguage", "[\"English\"]"},
                {"System.TimeZone", "{\"FirstUserTimeZone\":0,\"timeMin\":0}"},
                {"System.NetWorkMode", "{\"LanOrWan\":\"Wan\"}"},
                {"System.ManageShutDown", "{\"ShutDownMode\":60}"},
                {"System.OpenBreathLamp", "{\"OpenLamp\":false}"},
                {"NetWork.NetCommon", "{\"HostIP\":\"0x6401A8C0\",\"GateWay\":\"0x0101A8C0\",\"Submask\":\"0x00FFFFFF\",\"MAC\":\"00:12:31:00:00:01\"}"},
                {"NetWork.NetDHCP", "[{\"Enable\":true}]"},
                {"NetWork.NetDNS", "{\"Address\":\"0x0101A8C0\",\"SpareAddress\":\"0x08080808\"}"},
                {"NetWork.Wifi", "{\"Enable\":true,\"SSID\":\"\",\"Keys\":\"\",\"Auth\":\"WPA2\",\"EncrypType\":\"AES\",\"KeyType\":1}"},
                {"NetWork.PMS", "{\"PushInterval\":30,\"SuspiciousDetection\":{\"Enable\":false,\"SuspiciousSensitivity\":1,\"SuspiciousTime\":10}}"},
                {"NetWork.PushMsg", "{\"BatteryLow\":{\"Enable\":true}}"},
                {"NetWork.SetEnableVideo", "{\"Enable\":true}"},
                {"NetWork.WifiWakeupType", "{\"Type\":0}"},
                {"WifiRouteInfo", "{\"SignalLevel\":80}"},
                {"WorkMode.CapturePriority", "{\"Type\":0}"},
                {"fVideo.Volume", "{\"AudioMode\":\"Single\",\"LeftVolume\":80,\"RightVolume\":80}"},
                {"FbExtraStateCtrl", "{\"ison\":0,\"PlayVoiceTip\":1}"},
                {"Consumer.NoDisturbing", "{\"EnableDnd\":false,\"DeepSleepDnd\":false,\"MessageDnd\":false,\"NotifyLightDnd\":false,"
                        + "\"RingDownDnd\":false,\"StartTime\":\"\",\"EndTime\":\"\"}"},
                {"Consumer.IntervalWakeUp", "{\"Enable\":false,\"TimeInterval\":60,\"SetTime\":\"\",\"DoorBell\":false,\"Snap\":false,\"PushMsg\":true,\"Record\":false}"},
                {"Consumer.KeySwitchManager", "{\"ShortPressEnable\":true,\"ShortPressActions\":[true,false,false,true],"
                        + "\"LongPressEnable\":false,\"LongPressActions\":[false,false,false,false]}"},
                {"Consumer.DevRingControl", "{\"Enable\":true}"},
                {"Consumer.NotifyLight", "{\"Enable\":true}"},
                {"Consumer.ForceShutDownMode", "{\"ShutDownMode\":0}"},
                {"Consumer.SensorAlarm", "{\"CurMode\":[],\"DefineName\":[],\"SensorDevCfgList\":[]}"},
                {"Uart.PTZTour", "[{\"Id\":0,\"Tour\":[]}]"}, {"Uart.PTZPreset", "[]"},
                {"Ability.VoiceTipType", "{\"VoiceTip\":[{\"VoiceEnum\":0,\"VoiceText\":\"Beep\"},{\"VoiceEnum\":1,\"VoiceText\":\"Siren\"},"
                        + "{\"VoiceEnum\":550,\"VoiceText\":\"Custom\"}]}"},
                {"ReserveWakeUp", "[]"},
                {"OPDoorBellLock.UnlockingTime", "5000"},
                {"OPDoorBellLock.TemporaryQrCode", "[]"},
                {"OPDoorLockProCmd.ModeConfig", "{\"CurMode\":\"001\",\"SensorDevCfgList\":[]}"},
                {"OPDoorLockProCmd.AllModeList", "[{\"DefineName\":\"001\"},{\"DefineName\":\"002\"},{\"DefineName\":\"自定义\"}]"},
                {"OPDoorLockProCmd.UsrInfo", "[]"},
                {"OPDoorLockProCmd.ModeConfig", "{\"CurMode\":\"001\"}"},
                {"OPConsumerProCmd.AllDevList", "[]"},
                {"OPConsumerProCmd.ModeConfig", "{\"CurMode\":\"\",\"SensorDevCfgList\":[]}"},
                {"OPConsumerProCmd.AllModeList", "[]"},
        };
        for (String[] e : d) {
            DEFAULTS.put(e[0], e[1]);
        }
    }

    /** Configs kept per channel: asked for with channel -1 they come as an array of the channels. */
    static final java.util.List<String> PER_CHANNEL = java.util.Arrays.asList("Camera.Param", "Simplify.Encode", "Record", "Storage.Snapshot");

    public static Object channelValue(String sn, JSONObject d, String name, int chn) {
        Object v = value(sn, d, name);
        if (chn < 0 && PER_CHANNEL.contains(name)) {
            JSONArray a = new JSONArray();
            a.add(v);
            return a;
        }
        return v;
    }

    /** The config or command state kept under name, or its default. */
    public static Object value(String sn, JSONObject d, String name) {
        Object v = d.getJSONObject("cfg").get(name);
        return v != null ? v : defaultValue(sn, d, name);
    }

    static Object defaultValue(String sn, JSONObject d, String name) {
        int type = d.getIntValue("type");
        switch (name) {
            case "SystemInfo": {
                JSONObject o = new JSONObject();
                o.put("SerialNo", sn);
                o.put("HardWare", "SIM-" + type);
                o.put("SoftWareVersion", d.getString("version"));
                o.put("BuildTime", "2024-01-01 00:00:00");
                o.put("DeviceModel", d.getString("name"));
                o.put("DeviceRunTime", String.format(Locale.US, "0x%08X", (System.currentTimeMillis() / 1000 - d.getLongValue("created")) / 60));
                o.put("Status", new JSONArray());
                return o;
            }
            case "SystemFunction": {
                boolean cam = type == 0, bell = type == 21, lock = DoorLockSim.isLockDevice(type);
                JSONObject other = new JSONObject();
                for (String k : new String[]{"SupportCapturePriority", "SupportConsSensorAlarmLink", "SupportDetectTrack", "SupportDoorLock",
                        "SupportForceShutDownControl", "SupportIntervalWakeUp", "SupportKeySwitchManager", "SupportLowLuxMode", "SupportNoDisturbing",
                        "SupportNotifyLight", "SupportPTZTour", "SupportPirAlarm", "SupportPirTimeSection", "SupportPtz360Spin", "SupportPushLowBatteryMsg",
                        "SupportQrCodeDoorLock", "SupportReserveWakeUp", "SupportSetDigIP", "SupportSetSnapFormat", "SupportTimingSleep",
                        "SupportWifiSmartWakeup", "SupportAlarmVoiceTips", "SupportAlarmVoiceTipsType", "SupportCameraWhiteLight", "SupportCloseVoiceTip",
                        "SupportDNChangeByImage", "SupportDoubleLightBoxCamera", "SupportDoubleLightBulb", "SupportMusicLightBulb", "SupportNetWorkMode",
                        "SupportSetDetectTrackWatchPoint", "SupportSetVolume", "SupportSoftPhotosensitive", "SupportStatusLed", "SupportSuspiciousDetection",
                        "SupportVolumeDetect"}) {
                    other.put(k, false);
                }
                for (String k : cam ? new String[]{"SupportSetSnapFormat", "SupportSetVolume", "SupportVolumeDetect", "SupportStatusLed", "SupportNetWorkMode"}
                        : bell ? new String[]{"SupportPirAlarm", "SupportPirTimeSection", "SupportNoDisturbing", "SupportNotifyLight", "SupportPushLowBatteryMsg",
                        "SupportForceShutDownControl", "SupportTimingSleep", "SupportIntervalWakeUp", "SupportReserveWakeUp", "SupportSetVolume",
                        "SupportKeySwitchManager"}
                        : lock ? new String[]{"SupportDoorLock", "SupportQrCodeDoorLock", "SupportPirAlarm", "SupportPushLowBatteryMsg"} : new String[0]) {
                    other.put(k, true);
                }
                JSONObject alarm = new JSONObject();
                alarm.put("ConsumerRemote", false);
                alarm.put("PEAInHumanPed", cam);
                alarm.put("SensorAlarmCenter", false);
                JSONObject encode = new JSONObject();
                encode.put("SmartH264", cam);
                encode.put("SmartH264V2", false);
                JSONObject net = new JSONObject();
                net.put("WifiRouteSignalLevel", true);
                JSONObject o = new JSONObject();
                o.put("AlarmFunction", alarm);
                o.put("EncodeFunction", encode);
                o.put("NetServerFunction", net);
                o.put("OtherFunction", other);
                return o;
            }
            case "AVEnc.VideoWidget": {
                JSONObject title = new JSONObject();
                title.put("Name", d.getString("name"));
                JSONObject o = new JSONObject();
                o.put("ChannelTitle", title);
                return o;
            }
            case "Consumer.IsDoorLockAdded":
                return DoorLockSim.isDoorLockAdded(sn, d);
            case "OPDoorLockProCmd.AllDevList":
                return DoorLockSim.defaultLocks(sn, d);
            case "FishEyePlatform":
                // A fish-eye camera has a light of its own (Camera.FishEye).
                return JSON.parse(d.containsKey("lens") ? "{\"LedAbility\":1}" : DEFAULTS.get(name));
            case "ChannelTitle": {
                JSONArray a = new JSONArray();
                a.add(d.getString("name"));
                return a;
            }
            default:
                String text = DEFAULTS.get(name);
                return text == null ? new JSONObject() : JSON.parse(text);
        }
    }

    /** {"Name": name[.[chn]], "Ret": 100, "SessionID": ..., name[.[chn]]: value} */
    public static String envelope(String name, int chn, Object value) {
        String full = chn >= 0 ? name + ".[" + chn + "]" : name;
        JSONObject o = new JSONObject();
        o.put("Name", full);
        o.put("Ret", 100);
        o.put("SessionID", "0x00000001");
        if (value != null) {
            o.put(full, value);
        }
        return o.toJSONString();
    }

    /** The value under the JSON's own "Name" (or under name, or the whole JSON) becomes the config. */
    public static int set(String sn, JSONObject d, String name, String json) {
        Object value;
        try {
            value = JSON.parse(json);
        } catch (RuntimeException e) {
            value = json;
        }
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            String key = o.getString("Name");
            value = key != null && o.containsKey(key) ? o.get(key) : o.containsKey(name) ? o.get(name) : o;
        }
        if (value instanceof JSONArray && PER_CHANNEL.contains(name) && !((JSONArray) value).isEmpty()) {
            value = ((JSONArray) value).get(0);
        }
        switch (name) {
            case "ModifyPassword": {
                JSONObject o = value instanceof JSONObject ? (JSONObject) value : new JSONObject();
                if (!d.getString("pwd").equals(o.getString("PassWord"))) {
                    return EFUN_ERROR.EE_DVR_PASSWORD_NOT_VALID;
                }
                d.put("pwd", o.getString("NewPassWord"));
                return 0;
            }
            case "OPDefaultConfig":
                d.put("cfg", new JSONObject());
                return 0;
            case "OPStorageManager": {
                // Clearing a partition frees its space; the recordings on the card are gone.
                JSONObject o = value instanceof JSONObject ? (JSONObject) value : new JSONObject();
                JSONArray disks = (JSONArray) value(sn, d, "StorageInfo");
                JSONArray parts = disks.isEmpty() ? new JSONArray() : disks.getJSONObject(0).getJSONArray("Partition");
                if ("Clear".equals(o.getString("Action")) && o.getIntValue("PartNo") < parts.size()) {
                    JSONObject part = parts.getJSONObject(o.getIntValue("PartNo"));
                    part.put("RemainSpace", part.get("TotalSpace"));
                    d.getJSONObject("cfg").put("StorageInfo", disks);
                    d.put("cleared", System.currentTimeMillis() / 1000);
                }
                return 0;
            }
            case "OPTimeSetting":
                return 0;
            default:
                d.getJSONObject("cfg").put(name, value);
                return 0;
        }
    }

    /**
     * A command's reply. Data carrying a value under its name stores it (a "Cmd" in it picks a
     * sub-state: Get… reads it, Set… writes it); without a value the kept state is answered.
     */
    public static String command(String sn, JSONObject d, String name, byte[] data) {
        Object req = null;
        try {
            req = data == null ? null : JSON.parse(new String(data, StandardCharsets.UTF_8).trim());
        } catch (RuntimeException e) {
            req = null;
        }
        String key = name;
        Object val = null;
        if (req instanceof JSONObject) {
            JSONObject o = (JSONObject) req;
            key = o.getString("Name") != null ? o.getString("Name") : name;
            val = o.get(key);
        }
        JSONObject cfg = d.getJSONObject("cfg");
        Object out;
        if ("OPTimeQuery".equals(name)) {
            out = timeText(System.currentTimeMillis() / 1000);
        } else if ("OPSCalendar".equals(name)) {
            out = calendar(d, val instanceof JSONObject ? (JSONObject) val : new JSONObject());
        } else if (val instanceof JSONObject && ((JSONObject) val).containsKey("Cmd")) {
            JSONObject lock = DoorLockSim.command(sn, d, key, (JSONObject) val);
            if (lock != null) {
                return lock.toJSONString();
            }
            out = subCommand(sn, d, key, (JSONObject) val);
        } else if (val != null) {
            cfg.put(name, val);
            if ("ManualSetLightSwitch".equals(name) && val instanceof JSONObject) {
                JSONObject state = (JSONObject) value(sn, d, "WhiteLightState");
                state.put("WhiteLightSwitch", ((JSONObject) val).getBooleanValue("LightSwitch"));
                cfg.put("WhiteLightState", state);
            }
            out = val;
        } else {
            out = value(sn, d, name);
        }
        return envelope(key, -1, out);
    }

    static Object subCommand(String sn, JSONObject d, String key, JSONObject val) {
        String cmd = val.getString("Cmd");
        if (cmd.startsWith("Get")) {
            return value(sn, d, key + "." + cmd.substring(3));
        }
        if ("ChangeMode".equals(cmd)) {
            JSONObject mode = (JSONObject) value(sn, d, key + ".ModeConfig");
            mode.put("CurMode", val.getString("Arg1"));
            d.getJSONObject("cfg").put(key + ".ModeConfig", mode);
            return null;
        }
        if (cmd.startsWith("Set")) {
            Object content = val.containsKey("Content") ? val.get("Content") : val;
            if (content instanceof JSONObject && ((JSONObject) content).size() == 1) {
                content = ((JSONObject) content).values().iterator().next();
            }
            d.getJSONObject("cfg").put(key + "." + cmd.substring(3), content);
        } else {
            // Any other command (RemoteUnlock...) is carried out; Get<Cmd> reads when it last was.
            d.getJSONObject("cfg").put(key + "." + cmd, timeText(System.currentTimeMillis() / 1000));
        }
        return null;
    }

    /** {"Mask": m}: bit d-1 set for each day d of the month with records (pictures for FileType "jpg") on the SD card. */
    static JSONObject calendar(JSONObject d, JSONObject req) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(req.getIntValue("Year"), Math.max(req.getIntValue("Month"), 1) - 1, 1);
        long from = c.getTimeInMillis() / 1000;
        c.add(Calendar.MONTH, 1);
        long mask = 0;
        for (JSONObject f : FunSDK.sdFiles(d, from, c.getTimeInMillis() / 1000 - 1, "jpg".equals(req.getString("FileType")))) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(f.getLongValue("begin") * 1000);
            mask |= 1L << (day.get(Calendar.DAY_OF_MONTH) - 1);
        }
        JSONObject o = new JSONObject();
        o.put("Mask", mask);
        return o;
    }
}
