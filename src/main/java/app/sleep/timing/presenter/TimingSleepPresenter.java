/*
 * Loads, edits and saves a device's General.TimingSleep configuration through a shared
 * FunSdkConfigManager and shows the loaded values in a TimingSleepView. loadConfig asks the
 * manager for the config, and the answer arrives in onSuccess2 or onFailure. onSuccess2 fills the
 * view when seq is 0 and shows a save toast when seq is 1. The update methods change the manager's
 * cached bean in place and do nothing before it loads, so saveConfig must follow them to reach the
 * device. release removes the callback that was registered under this class's name.
 */
package app.sleep.timing.presenter;

import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.TimingSleepBean;

import app.devicelist.FunSdkConfigManager;
import app.sleep.timing.view.TimingSleepView;
import app.ui.listener.StringIntListener;

/**
 * 定时休眠的逻辑部分
 **/
public class TimingSleepPresenter implements StringIntListener {

    public FunSdkConfigManager configManager;
    public String deviceId;
    public TimingSleepView view;

    public TimingSleepPresenter(String deviceId, TimingSleepView view) {
        this.deviceId = deviceId;
        this.view = view;
        this.configManager = FunSdkConfigManager.getInstance(view.getActivity(), TimingSleepPresenter.class.getName(), this.deviceId, this);
    }

    public void loadConfig() {
        this.configManager.getConfig("General.TimingSleep", 0, TimingSleepBean.class, true);
    }

    public void release() {
        configManager.removeCallback(TimingSleepPresenter.class.getName());
    }

    public void saveConfig() {
        configManager.setConfig("General.TimingSleep", 0, true);
    }

    /**
     * start and end each hold {hour, minute}. For example, start {22, 30} and end {6, 0} store a
     * period from 22:30 to 06:00. Arrays shorter than two elements throw.
     */
    public void updateWorkPeriod(int[] start, int[] end) {
        TimingSleepBean toSet = (TimingSleepBean) configManager.getConfigObject("General.TimingSleep");
        if (toSet != null) {
            TimingSleepBean.WorkPeriod period = toSet.getWorkPeriod();
            period.setsHour(start[0]);
            period.setsMinute(start[1]);
            period.seteHour(end[0]);
            period.seteMinute(end[1]);
        }

    }

    public void updateEnable(boolean checked) {
        TimingSleepBean toSet = (TimingSleepBean) configManager.getConfigObject("General.TimingSleep");
        if (toSet != null) {
            toSet.setEnable(checked);
            // Changing the enabled state also clears the manual wake-up flag on the same bean.
            toSet.setManualWakeUp(false);
        }
    }

    public void updateRepeatType(boolean repeatMode) {
        TimingSleepBean toSet = (TimingSleepBean) configManager.getConfigObject("General.TimingSleep");
        if (toSet != null) {
            // true is stored as repeat type 1 and false as 0, which matches the == 1 test used
            // when the view is filled.
            toSet.setRepeatType(repeatMode ? 1 : 0);
        }
    }

    @Override
    public void onSuccess2(String jsonName, int seq) {
        if (seq == 0) {
            if (StringUtils.contrast(jsonName, "General.TimingSleep")) {
                TimingSleepBean data = (TimingSleepBean) configManager.getConfigObject(jsonName);
                if (null != data) {
                    view.setSleepEnabled(data.isEnable());
                    view.setWorkPeriod(data.getWorkPeriod().getStartTime(), data.getWorkPeriod().getEndTime());
                    view.setRepeatMode(data.getRepeatType() == 1);
                }
            }
        } else if (seq == 1) {
            if (StringUtils.contrast(jsonName, "General.TimingSleep")) {
                Toast.makeText(view.getActivity(), FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFailure(String jsonName, int seq) {
        // Only failures with seq 0 are shown to the user; other seq values show nothing.
        if (seq == 0) {
            Toast.makeText(view.getActivity(), FunSDK.TS("get_config_f"), Toast.LENGTH_SHORT).show();
        }
    }
}
