/*
 * Listens for one device's power reports: it saves power status and charge for statuses 0 to 2 and
 * shows a low-battery toast at most once per instance. The application context is held weakly and
 * checked for null before use.
 */
package app.idr.alarm;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lib.FunSDK;

import java.lang.ref.WeakReference;

import app.settings.SettingsStore;

public class DoorBellListener implements DeviceStateListener {
    public WeakReference<Context> contextRef;

    public String deviceSn;

    /**
     * Set on the first low-battery report and never cleared in this class.
     */
    public boolean warned = false;

    public DoorBellListener(Context context, String deviceSn) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        this.deviceSn = deviceSn;
    }

    public final Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    @Override
    public void onStateChanged(int status, int powerStatus, int electric) {
        // Status 3 is ignored entirely, with nothing saved and no warning.
        if (powerStatus == 3) {
            return;
        }

        //供电状态 0~2 时保存电量信息
        if (powerStatus >= 0 &&
                powerStatus < 3) {
            if (!TextUtils.isEmpty(deviceSn)) {
                SettingsStore.setSavePower(contextRef.get(), deviceSn, powerStatus, electric);
            }
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        //未充电且电量不大于2时，只提示一次
        boolean isCharging = powerStatus == 1;

        // Example: status 0 with charge 2 sets warned before the setting is read, so if pushes are
        // off no toast appears, and none appears later either.
        if (!isCharging && electric <= 2 && !warned) {
            warned = true;

            context = getContext();
            if (context == null) {
                return;
            }

            //仅在低电量提醒开启时提示
            boolean show = SettingsStore.getLowBatteryPush(context, deviceSn);

            if (show) {
                Toast.makeText(context, FunSDK.TS("Door_Bell_Low_Electric"), Toast.LENGTH_LONG).show();
            }
        }
    }
}
