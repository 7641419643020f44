package app.util;

import android.content.Context;

import app.common.util.NotificationUtils;

public class FeatureCheck {

    /**
     * Whether this app may show notifications.
     */
    public static boolean isEnabled(Context context) {
        return NotificationUtils.isNotificationEnabled(context);
    }


}
