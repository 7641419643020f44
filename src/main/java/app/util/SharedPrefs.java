package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in the "my_pref" SharedPreferences file.
 */
public class SharedPrefs {
    private static SharedPrefs instance;
    private final Context app;
    private final SharedPreferences prefs;

    private SharedPrefs(Context context) {
        app = context.getApplicationContext();
        prefs = app.getSharedPreferences("my_pref", Context.MODE_PRIVATE);
    }

    /** One per application object (a host that makes a new one gets fresh settings). */
    public static synchronized SharedPrefs getInstance(Context context) {
        if (instance == null || context != null && instance.app != context.getApplicationContext()) {
            instance = new SharedPrefs(context);
        }
        return instance;
    }

    public static int getAppStyle(Context context) {
        return getInstance(context).getInt("app_style", 0);
    }

    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * defValue also when another type is kept under key (a cleared login stores false under
     * "user_password").
     */
    public String getString(String key, String defValue) {
        Object value = prefs.getAll().get(key);
        return value instanceof String ? (String) value : defValue;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    /**
     * Reads the value stored under key as the type of defValue.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defValue) {
        Object value;
        if (defValue instanceof Boolean) {
            value = prefs.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            value = prefs.getInt(key, (Integer) defValue);
        } else {
            value = prefs.getString(key, (String) defValue);
        }
        return (T) value;
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Removes every key that contains one of the given names, such as the per-device keys built
     * as device id plus name.
     */
    public void removeKeys(String... names) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            for (String name : names) {
                if (key.contains(name)) {
                    editor.remove(key);
                    break;
                }
            }
        }
        editor.apply();
    }

    public boolean getSimpleMode() {
        return prefs.getBoolean("simple_mode", false);
    }

    public void setSimpleMode(boolean simpleMode) {
        putBoolean("simple_mode", simpleMode);
    }
}
