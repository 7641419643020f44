/*
 * Turns alarm type strings into display title and message text, and decides when an incoming alarm
 * should open the visitor screen. handleAlarmCall checks the serial and type, takes its title from
 * getAlarmTitle, and for call-like types may start IDRVisitorActivity. It skips the screen when
 * the per-device popup flag is off or SettingsStore reports the device as current. showAlarmCall
 * wraps it and blanks the default title. isCallViewOpen and setCallViewOpen share one SharedPrefs
 * key per serial, the serial followed by "IDR_OPEN_CALL_VIEW".
 */
package app.idr.alarm;

import android.content.Context;
import android.text.TextUtils;

import com.lib.FunSDK;
import com.xm.device.idr.ui.IDRVisitorActivity;

import org.apache.commons.lang3.StringUtils;

import app.util.SharedPrefs;
import app.settings.SettingsStore;

public class AlarmCallHelper {
    /**
     * 获取报警通知的标题
     *
     * @param type 报警类型
     */
    public static String getAlarmTitle(String type) {
        // type must not be null, because a switch on a null String throws NullPointerException;
        // handleAlarmCall rejects null and empty types before calling here.
        switch (type) {
            case "LocalIO":
            case "LocalAlarm":
                return FunSDK.TS("Caller");
            case "PIRAlarm":
                return FunSDK.TS("IDR_MSG_LOITERING");
            case "IntervalWakeAlarm":
                return FunSDK.TS("IDR_MSG_INTERVAL_WAKE");
            case "ReserveWakeAlarm":
                return FunSDK.TS("IDR_MSG_RESERVER_WAKE");
            case "ForceDismantleAlarm":
                //暴力拆卸
                return FunSDK.TS("IDR_MSG_FORCE_DISMANTLE");
            case "ExternalSensorAlarm":
                return FunSDK.TS("IDR_MSG_EXTERNAL_SENSOR");

            case "VolumeDetect":
                return FunSDK.TS("TR_Voice_Alarm_Set");

            case "VideoBlind":
                //视频遮挡报警
                return FunSDK.TS("Video_Blind");
            case "VideoMotion":
                //移动侦测报警
                return FunSDK.TS("Video_Motion");
            case "VideoAnalyze":
                //智能分析
                return FunSDK.TS("smart_analyze");
            case "appEventHumanDetectAlarm":
                //人形检测报警
                return FunSDK.TS("appEventHumanDetectAlarm");

            // Any unlisted type, such as "DoorLockCall", gets the "ON_AlarmCb" key; showAlarmCall
            // compares against this same key to detect unlisted types.
            default:
                return FunSDK.TS("ON_AlarmCb");

        }
    }

    /**
     * Unlike getAlarmTitle, this also handles "TYPE_RECEIVED_CALL" but has no video or
     * human-detect cases, so types like "VideoMotion" come back as the raw type string.
     */
    public static String getAlarmMessage(String type) {
        switch (type) {
            case "LocalIO":
            case "LocalAlarm":
                return FunSDK.TS("IDR_MSG_MISS_CALL");
            case "PIRAlarm":
                return FunSDK.TS("IDR_MSG_LOITERING");
            case "TYPE_RECEIVED_CALL":
                return FunSDK.TS("IDR_MSG_RECEIVED_CALL");
            case "IntervalWakeAlarm":
                return FunSDK.TS("IDR_MSG_INTERVAL_WAKE");
            case "ReserveWakeAlarm":
                return FunSDK.TS("IDR_MSG_RESERVER_WAKE");
            case "ForceDismantleAlarm":
                //暴力拆卸
                return FunSDK.TS("IDR_MSG_FORCE_DISMANTLE");
            case "ExternalSensorAlarm":
                return FunSDK.TS("IDR_MSG_EXTERNAL_SENSOR");


            case "VolumeDetect":
                return FunSDK.TS("TR_Voice_Alarm_Set");

            default:
                return type;
        }
    }

    /**
     * 不带时间字符串的报警处理，时间字符串按空串传入
     */
    public static String handleAlarmCallShort(Context context, final String sn, final int channel, String alarmType,
            String alarmStatus, long time, String param) {
        // The long argument becomes utc, and alarmStatus moves after the empty time string to fit
        // handleAlarmCall's parameter order.
        return handleAlarmCall(context, sn, channel, alarmType, "", alarmStatus, time, param);
    }

    /**
     * 报警处理：返回报警标题，必要时打开来访者界面
     */
    public static String handleAlarmCall(final Context context, final String sn, final int channel, String alarmType,
            String time, String alarmStatus, long utc, String param) {
        // Returns "" with no popup, so callers can treat an empty result as nothing to show.
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(alarmType)) {
            return "";
        }

        // The title is computed first so every later exit returns the same value whether or not
        // the screen opens.
        String title = getAlarmTitle(alarmType);

        //非法入侵、开门、暴力拆卸报警，在允许弹窗时打开来访者界面
        if ((StringUtils.contains(alarmType, "LocalAlarm")
                || StringUtils.contains(alarmType, "DoorLockCall")
                || StringUtils.contains(alarmType, "ForceDismantleAlarm")
                || StringUtils.contains(alarmType, "LocalIO"))
                && isCallViewOpen(context, sn)) {
            //当前设备时不再弹出
            if (SettingsStore.isCurrentDevice(sn)) {
                // The type checks above are substring matches, so a type such as "LocalAlarmX"
                // also qualifies; a current device returns its title without a popup.
                return title;
            }
            // Gets the application context along with the raw time string, status, UTC and param,
            // all passed through unchanged.
            IDRVisitorActivity.start(context.getApplicationContext(), sn, time, alarmStatus, utc, param);
        }
        return title;
    }

    /**
     * As handleAlarmCall, but only the types getAlarmTitle lists give a title; any other type (433 sensor,
     * door-lock message) gives "".
     */
    public static String showAlarmCall(Context context, String sn, int channel, String alarmType,
            String time, String alarmStatus, long utc, String param) {
        String title = handleAlarmCall(context, sn, channel, alarmType, time, alarmStatus, utc, param);
        // Example: "DoorLockCall" falls to the default title, which equals the "ON_AlarmCb" text,
        // so "" is returned; "PIRAlarm" keeps its title.
        return title.equals(FunSDK.TS("ON_AlarmCb")) ? "" : title;
    }

    /**
     * Defaults to true, so the popup is on for any serial that has never been set.
     */
    public static boolean isCallViewOpen(Context context, String sn) {
        return SharedPrefs.getInstance(context.getApplicationContext()).getBoolean(sn + "IDR_OPEN_CALL_VIEW",
                true);
    }

    /**
     * Writes the key that isCallViewOpen reads, so a change applies to the next handleAlarmCall
     * for that serial.
     */
    public static void setCallViewOpen(Context context, String sn, boolean open) {
        //设置是否通过弹窗提醒
        SharedPrefs.getInstance(context.getApplicationContext()).putBoolean(sn + "IDR_OPEN_CALL_VIEW", open);
    }
}
