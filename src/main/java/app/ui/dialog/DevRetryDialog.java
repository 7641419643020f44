package app.ui.dialog;

import android.content.Context;
import android.view.View;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;

import app.ui.control.OnRetryListener;
import app.util.ByteUtils;

/**
 * Asks again for the password of a device that refused the one it was given; on OK the password
 * is stored for the device and the listener retries the request.
 */
public class DevRetryDialog {

    public static void show(Context context, final SDBDeviceInfo deviceInfo, final int what,
                            final OnRetryListener listener) {
        final PasswordDialog dialog = PasswordDialog.getInstance(context);
        dialog.setPassword("");
        if (deviceInfo != null) {
            dialog.setDevId(ByteUtils.toText(deviceInfo.st_1_Devname));
        }
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss(false);
            }
        });
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss(true);
                if (deviceInfo != null) {
                    FunSDK.DevSetLocalPwd(ByteUtils.toText(deviceInfo.st_0_Devmac), "admin", dialog.getPassword());
                }
                if (listener != null) {
                    listener.onRetry(what);
                }
            }
        });
        dialog.showDialog();
    }
}
