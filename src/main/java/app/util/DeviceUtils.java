package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.device.AppDataManager;

/**
 * App features switched by the manifest meta-data, and what a device may use.
 */
public class DeviceUtils {

    private static Bundle getMetaBundle(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The meta-data value as text, null when it is not set.
     */
    public static String getMetaData(Context context, String key) {
        Bundle bundle = getMetaBundle(context);
        if (bundle == null || !bundle.containsKey(key)) {
            return null;
        }
        Object value = bundle.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * A boolean meta-data switch; off when it is not set.
     */
    public static boolean isFeatureEnabled(Context context, String key) {
        Bundle bundle = getMetaBundle(context);
        return bundle != null && bundle.getBoolean(key, false);
    }

    public static boolean useWordIcons(Context context) {
        return isFeatureEnabled(context, "USE_WORD_ICONS");
    }

    public static boolean isShowNetSpeed(Context context) {
        return isFeatureEnabled(context, "SHOW_NET_SPEED");
    }

    public static boolean isVideoSquareEnabled(Context context) {
        return isFeatureEnabled(context, "SUPPORT_VIDEO_SQUARE");
    }

    public static boolean canDelete(Context context) {
        return isFeatureEnabled(context, "SUPPORT_DELETE_ALARM_PIC");
    }

    /**
     * Cloud services belong to accounts: only a device of the account logged in (login type 1 or
     * 5) can be asked for them.
     */
    public static boolean isCloudSupported(Context context, String devId) {
        return devId != null && AppDataManager.getInstance().isNormalLogin(context)
                && AppDataManager.getInstance().findDevice(devId) != null;
    }
}
