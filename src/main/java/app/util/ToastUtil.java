/*
 * Shows a long toast of FunSDK.TS(strTip) only when wait is true; when wait is false, nothing is
 * shown.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import com.lib.FunSDK;

@SuppressLint("ShowToast")
public class ToastUtil {
    public static final void showToast(Context ctx, String strTip, boolean wait) {
        if (wait) {
            Toast.makeText(ctx, FunSDK.TS(strTip), Toast.LENGTH_LONG).show();
        }
    }
}
