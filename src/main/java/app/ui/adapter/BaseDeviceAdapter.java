/*
 * Base for device-list adapters: it holds the host activity, list view and two listeners, and
 * offers a row fade animation plus a cloud query that can switch on motion alarms. Subclasses must
 * set activity before these methods run, because both the animation loader and the cloud query use
 * it. The position field works as a one-shot flag: setPosition arms it, and playAlphaAnimation
 * resets it to -1 after starting the fade.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elsys.app.elsys.pro.R;

import app.util.SharedPrefs;
import app.device.AppDataManager;
import app.devicelist.CloudCallback;
import app.devicelist.CloudServiceManager;
import app.ui.listener.IntPairListener;
import app.motion.MotionAlarmPresenter;

import java.util.Map;

public abstract class BaseDeviceAdapter extends BaseAdapter {
    /**
     * clickListener receives integer pairs raised by subclasses. clickListener2 is the motion
     * presenter used by loadCloudAlarmState and notifyStateListener.
     */
    public IntPairListener clickListener = null;
    public MotionAlarmPresenter clickListener2;
    public Activity activity;

    public ListView listView;
    public int position = -1;

    public void setClickListener(IntPairListener listener) {
        clickListener = listener;
    }

    public void playAlphaAnimation(View view) {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.alpha_animation);
        view.startAnimation(animation);
        // Clearing position after the fade means later binds do not animate until setPosition is
        // called again.
        this.position = -1;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setMotionPresenter(MotionAlarmPresenter listener) {
        clickListener2 = listener;
    }

    /**
     * Queries the cloud for the device's "xmc.service" state. It enables motion alarm through
     * clickListener2 only when the result is non-null, its enable flag is true, the device type
     * differs from the excluded constant, and the per-device first-enable preference is still
     * true.
     */
    public void loadCloudAlarmState(final String devId, final int position) {
        // An earlier query of this device from a former bind is dropped before the new one.
        CloudServiceManager.getInstance().cancelQuery(devId);
        CloudServiceManager.getInstance().queryCloud(activity, devId, false, new CloudCallback<Map<String, Object>>() {
            @Override
            public void onResult(Map<String, Object> result) {

                // A null result leaves the alarm state as it is.
                if (result == null) {
                    return;
                }

                // A missing key counts as disabled. A present value is cast to boolean, so it must
                // be a Boolean.
                boolean enable = false;
                if (result.containsKey("xmc.service.enable")) {
                    enable = (boolean) result.get("xmc.service.enable");
                }

                if (enable) {
                    int type = AppDataManager.getInstance().getDevType(devId);
                    // The key is the fixed prefix with the device id appended, and it defaults to
                    // true, so a device with no stored entry counts as first-time.
                    boolean first = SharedPrefs.getInstance(activity).getBoolean("is_first_cloud_enable_to_open_alarm" + devId, true);
                    if ((type != 286326848) && first) {
                        // clickListener2 must be set through setMotionPresenter before results
                        // arrive, since it is not null-checked here.
                        clickListener2.setMotionEnabled(devId, true);
                    }
                }
            }
        }, "xmc.service");
    }

    public void notifyStateListener() {
        // Does nothing when no presenter has been set.
        if (clickListener2 != null) {
            clickListener2.release();
        }
    }
}
