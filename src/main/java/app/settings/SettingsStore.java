/*
 * Static per-app state: a SharedPreferences file of per-device settings, an in-memory list of
 * registered serials, the currently selected serial, and checks that sort integer event codes.
 * Each per-device setting is stored under a fixed prefix joined to the serial. Each getter has its
 * own default for an absent value (-1, false, true or null). The buffered-end methods go through
 * the static application field rather than a passed context, so that field must be set before they
 * run.
 */
package app.settings;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class SettingsStore {

    /** Application instance used where no context is passed in **/
    public static Application application;
    /**
     * Copy-on-write list, so readers can iterate while other threads add or remove serials.
     */
    public static final CopyOnWriteArrayList<String> keys = new CopyOnWriteArrayList<>();
    /** Preferences Name **/
    private static final String IDR_SP_NAME = "IDR_SP_NAME";

    private static final String IDR_TALK_MODE = "IDR_TALK_MODE";
    private static final String IDR_CALL_SHOCK = "IDR_CALL_SHOCK";
    private static final String IDR_CALL_RING = "IDR_CALL_RING";
    private static final String IDR_SAVE_POWER = "IDR_SAVE_POWER";
    private static final String IDR_FISH_FRAME = "IDR_FISH_FRAME";
    private static final String IDR_BUFFERED_END = "IDR_BUFFERED_END";
    private static final String IDR_LAST_CALL_ID = "IDR_LAST_CALL_ID";
    private static final String LOW_BATTERY_PUSH = "LOW_BATTERY_PUSH";
    /**
     * Current device serial, held in a one-element array
     */
    public static final String[] currentSn = new String[1];

    public static final boolean setCallShock(Context context, String str, boolean bool) {
        // commit writes synchronously and returns whether the write succeeded; each setter here
        // returns that result.
        return getPrefs(context).edit().putBoolean(IDR_CALL_SHOCK+str, bool).commit();
    }

    public static final void replaceKeys(String[] serial) {
        if (serial != null && serial.length != 0) {
            // A null or empty array leaves the old keys in place; empty entries are skipped, but
            // duplicates within the array are kept.
            keys.clear();
            for (int i = 0; i < serial.length; i++) {
                if (!TextUtils.isEmpty(serial[i])) {
                    keys.add(serial[i]);
                }
            }
        }
    }

    public static final boolean putRawString(Context context, String preferenceID, String key) {
        SharedPreferences sharedPreferences = getPrefs(context);
        // Null is stored as an empty string, so isMissing reports the key as present afterwards.
        String n = key == null ? "" : key;
        return sharedPreferences.edit().putString(preferenceID, n).commit();
    }

    public static final void removeKey(String serial) {
        if (!TextUtils.isEmpty(serial)) {
            keys.remove(serial);
        }
    }

    public static final Long getLastCallId(Context context, String serial) {
        // Returns -1 when no id has been saved for the serial.
        return Long.valueOf(getPrefs(context).getLong(IDR_LAST_CALL_ID + serial, -1L));
    }

    public static final boolean isRegistered(String serial) {
        if (TextUtils.isEmpty(serial)) return false;
        return keys.contains(serial);
    }

    public static final int getSavePower(Context context, String str) {
        return getPrefs(context).getInt(IDR_SAVE_POWER+str, -1);
    }

    public static final int getCallRing(Context context, String str) {
        return getPrefs(context).getInt(IDR_CALL_RING + str, -1);
    }

    public static final boolean getTalkMode(Context context, String str) {
        return getPrefs(context).getBoolean(IDR_TALK_MODE+str, false);
    }

    public static final boolean isMissing(Context context, String str) {
        // Checks the raw key with no prefix, matching keys written by putRawString.
        return !getPrefs(context).contains(str);
    }

    public static final boolean getCallShock(Context context, String str) {
        return getPrefs(context).getBoolean(IDR_CALL_SHOCK+str, false);
    }

    public static final String getFishFrame(Context context, String str) {
        return getPrefs(context).getString(IDR_FISH_FRAME+str, null);
    }

    public static boolean isCurrentDevice(String devSn) {
        if (currentSn[0] == null) {
            return false;
        }
        return currentSn[0].equals(devSn);
    }

    public static final boolean getLowBatteryPush(Context context, String serial) {
        // Low-battery push defaults to on for a serial that was never set.
        return getPrefs(context).getBoolean(LOW_BATTERY_PUSH+serial, true);
    }

    public static void setCurrentDevice(String serial) {
        if (TextUtils.isEmpty(serial)) return;
        currentSn[0] = serial;
    }

    public static final void removeBufferedEnd(String serial) {
        // Uses application, not a passed context, so it requires that field to be set first.
        getPrefs(application).edit().remove(IDR_BUFFERED_END + serial).commit();
    }

    public static final boolean setTalkMode(Context context, String key, boolean bool) {
        return getPrefs(context).edit().putBoolean(IDR_TALK_MODE + key, bool).commit();
    }

    public static final void addKey(String serial) {
        if (!TextUtils.isEmpty(serial)) {
            // Unlike replaceKeys, this skips a serial that is already registered.
            if (keys.contains(serial)) return;
            keys.add(serial);
            return;
        }
    }

    public static final boolean setLowBatteryPush(Context context, String serial, boolean serial2) {
        return getPrefs(context).edit().putBoolean(LOW_BATTERY_PUSH + serial, serial2).commit();
    }

    public static final SharedPreferences getPrefs(Context context) {
        // Mode 0 keeps the preferences file private to the app.
        return context.getApplicationContext().getSharedPreferences(IDR_SP_NAME, 0);
    }

    public static final boolean setSavePower(Context context, String str, int i, int i2) {
        // Packs two values into one int as (i << 8) + i2: for example, i=3 and i2=5 store 773.
        // Unpacking is left to callers of getSavePower.
        return getPrefs(context).edit().putInt(IDR_SAVE_POWER+str, (i << 8) + i2).commit();
    }

    public static final boolean setCallRing(Context context, String str, int i) {
        return getPrefs(context).edit().putInt(IDR_CALL_RING +str, i).commit();
    }

    public static final boolean setLastCallId(Context context, String serial, long id) {
        return getPrefs(context).edit().putLong(IDR_LAST_CALL_ID + serial, id).commit();
    }

    public static final boolean setFishFrame(Context context, String serial, String frame) {
        if (context == null) return false;
        return getPrefs(context).edit().putString(IDR_FISH_FRAME+serial, frame).commit();
    }

    public static final int popBufferedEnd(Context context,String devSn) {
        // Reads and then deletes, so a second pop returns -1 until setBufferedEnd stores a new
        // value.
        int better_end = getPrefs(context).getInt(IDR_BUFFERED_END + devSn, -1);
        removeBufferedEnd(devSn);
        return better_end;
    }

    public static final boolean setBufferedEnd(String devSn,int end) {
        // Returns false instead of writing when no application is set yet.
        if (application == null) return false;
        return getPrefs(application).edit().putInt(IDR_BUFFERED_END + devSn, end).commit();
    }

    public static void clearCurrentDevice() {
        for (int i = 0; i < currentSn.length; i++) {
            currentSn[i] = null;
        }

    }

    public static boolean isSpecialEvent(int evt) {
        // 286326823 appears in both this list and isKnownEvent's list.
        if (evt == 286326823 || evt == 286326833 || evt == 286326835) return true;
        return false;
    }

    public static boolean isKnownEvent(int evt) {
        if (evt == 21 || evt == 26 || evt == 285409282 || evt == 286326823 || evt == 286326836 || evt == 286457857) return true;
        return false;
    }

    public static boolean isWakeEvent(int evt) {
        // This code is also in isKnownEvent's list, so every wake event also counts as known.
        return evt == 286326836;
    }


}
