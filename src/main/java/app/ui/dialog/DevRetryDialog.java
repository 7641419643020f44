package app.ui.dialog;

import android.app.Activity;

import com.lib.sdk.struct.SDBDeviceInfo;

import alarm.dialog.DialogUtils;
import app.ui.control.OnRetryListener;

/**
 * Asks again for the password of a device that refused the one it was given; on OK the password
 * is stored for the device and the listener retries the request. The same dialog as
 * DialogUtils.showPasswordSetup, which MonitorActivity uses for this.
 */
public class DevRetryDialog {

    public static void show(Activity activity, SDBDeviceInfo deviceInfo, int what, final OnRetryListener listener) {
        DialogUtils.showPasswordSetup(activity, deviceInfo, what, listener::onRetry);
    }
}
