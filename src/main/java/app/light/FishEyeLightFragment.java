/*
 * Shows and edits a camera's fish-eye light settings and its day/night colour mode, and sends each
 * user change to the device through FunSDK. While no config has loaded, attachView calls
 * loadFishEyeConfig. The Camera.FishEye reply fills fishEyeBean, the mode radios, the seek bar and
 * the time rows, then requests Camera.Param. That reply fills cameraParam and the colour spinner
 * and sets configLoaded. User handlers change fishEyeBean and call notifyChanged, which writes the
 * whole bean back; the colour spinner writes cameraParam instead.
 */
package app.light;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.device.AppDataManager;
import app.util.SharedPrefs;
import app.util.ByteUtils;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraFishEyeBean;
import com.lib.sdk.bean.CameraParamBean;
import com.lib.sdk.bean.HandleConfigData;
import com.ui.controls.ButtonCheck;
import com.sydevia.entity.FishEyePlatformBean;

/**
 * One instance is registered as the listener for every control built in createView, so all clicks,
 * selections, touches and seek-bar releases come through these methods.
 */
public class FishEyeLightFragment extends BaseSettingPage implements View.OnClickListener,
        ButtonCheck.OnButtonClickListener, AdapterView.OnItemSelectedListener,
        View.OnTouchListener, RadioGroup.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Enable flag for the timing period; onButtonClick reads its value to set LightOnSec's Enable.
     */
    public ButtonCheck timingSwitch;

    /**
     * Holds the off, on and timing radios; its checked id decides whether a seek-bar release is
     * sent.
     */
    public RadioGroup modeRadioGroup;

    /**
     * Row holding the brightness seek bar; it is hidden in off mode.
     */
    public RelativeLayout lightControlLayout;

    /**
     * Brightness seek bar; its progress becomes the bean's duty, with 0 sent as 1.
     */
    public SeekBar lightSeekBar;

    /**
     * Open time as HH:MM text that is parsed by position, so "07:30" gives hour 7 and minute 30.
     */
    public TextView openTimeText;

    /**
     * Close time, in the same HH:MM form as the open time.
     */
    public TextView closeTimeText;
    
    /**
     * Last Camera.Param read from the device; it stays null until that reply parses, and the
     * colour spinner sends nothing until then.
     */
    public CameraParamBean cameraParam;
    
    /**
     * Last Camera.FishEye read from the device; it stays null until the first reply, so the
     * handlers that change it check for null first.
     */
    public CameraFishEyeBean fishEyeBean;
    
    /**
     * Platform abilities from the FishEyePlatform reply; only LedAbility is read.
     */
    public FishEyePlatformBean platformBean;

    /**
     * Builds the page at once from the context's inflater with no parent, so the view exists
     * before attachView places it.
     */
    public FishEyeLightFragment(Context context, String devId) {
        init(context);
        this.deviceId = devId;
        createView((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), null);
    }

    /**
     * Inflates the layout into rootView and wires every listener; the spinner gets both a
     * selection and a touch listener so onItemSelected can tell user picks from programmatic ones.
     */
    public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {

        rootView = layoutInflater.inflate(R.layout.fish_eye_light, null);
        modeRadioGroup = rootView.findViewById(R.id.switch_radiogroup);

        openTimeText = rootView.findViewById(R.id.open_setting_text);
        rootView.findViewById(R.id.setting_open_time_rl).setOnClickListener(this);
        rootView.findViewById(R.id.setting_close_time_rl).setOnClickListener(this);
        closeTimeText = rootView.findViewById(R.id.close_setting_text);
        
        timingSwitch = rootView.findViewById(R.id.timing_switch);
        timingSwitch.setOnButtonClick(this);
        lightSeekBar = rootView.findViewById(R.id.change_light);
        lightControlLayout = rootView.findViewById(R.id.show_control_light);

        String[] spinnerItems = {
                FunSDK.TS("Auto_Color"), FunSDK.TS("Setting_Color"), FunSDK.TS("Setting_White_Black")};
        // Values match spinner positions 0 to 2, and onItemSelected maps the same position to a
        // colour code string.
        int[] spinnerValues = new int[]{0, 1, 2};
        Spinner colorSpinner = (Spinner)rootView.findViewById(R.id.setting_expert_color);
        colorSpinner.setOnItemSelectedListener(this);
        // The touch listener sets userTouched on ACTION_DOWN, which onItemSelected needs before it
        // sends anything.
        rootView.findViewById(R.id.setting_expert_color).setOnTouchListener(this);
        setupSpinner(R.id.setting_expert_color, spinnerItems, spinnerValues);
        
        modeRadioGroup.setOnCheckedChangeListener(this);
        lightSeekBar.setOnSeekBarChangeListener(this);
        BaseActivity.translateViews((ViewGroup) rootView);
        return rootView;
    }
    /**
     * Asks the device for Camera.FishEye; OnFunSDKResult handles the reply and then chains the
     * Camera.Param read.
     */
    public final void loadFishEyeConfig() {
        FunSDK.DevGetConfigByJson(sdkHandle, deviceId, "Camera.FishEye", 1024, -1, 5000, 0);
    }
    
    
    @Override
    public void notifyChanged() {
        super.notifyChanged();
        int seq = -1;
        // The whole fishEyeBean is sent, not just the changed field, so each setter must run
        // before this call; every caller checks first that the bean is non-null.
        String xmlData = HandleConfigData.getSendData("Camera.FishEye", "0x01", fishEyeBean);
        FunSDK.DevSetConfigByJson(sdkHandle, deviceId, "Camera.FishEye", xmlData, seq, 5000, 0);
    }

    /**
     * These lifecycle methods only forward to the base class.
     */
    public void onActivityCreated(Activity activity, Bundle bundle) {
        super.onActivityCreated(activity, bundle);
    }

    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
    }

    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
    }

    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
    }

    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
    }

    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
    }

    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        // The check() calls in OnFunSDKResult also fire this listener, but that radio is not
        // pressed, so this return keeps a freshly loaded config from being sent straight back.
        if (!rootView.findViewById(i).isPressed()) {
            return;
        }

        if (this.fishEyeBean == null) {
            Toast.makeText(context.getApplicationContext(), FunSDK.TS("no_data"), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (i) {
            // Off is work mode 2; hideTimingControls also copies the seek bar into duty before the
            // send.
            case R.id.switch_close:
                this.fishEyeBean.setWorkMode(2);
                lightControlLayout.setVisibility(View.GONE);
                hideTimingControls();
                notifyChanged();
                break;
            case R.id.switch_open:
                // Always-on is work mode 1; the seek bar is reset to the device duty before the
                // row is shown.
                this.fishEyeBean.setWorkMode(1);
                lightSeekBar.setProgress(this.fishEyeBean.getDuty());
                lightControlLayout.setVisibility(View.VISIBLE);
                hideTimingControls();
                notifyChanged();
                break;
            case R.id.switch_timing:
                // Timing needs the LightOnSec period; without it the mode is left unchanged and
                // nothing is sent.
                if (this.fishEyeBean.LightOnSec == null) {
                    Toast.makeText(context.getApplicationContext(), FunSDK.TS("no_data"), Toast.LENGTH_SHORT).show();
                    return;
                }
                showTimingControls();
                timingSwitch.setBtnValue(this.fishEyeBean.LightOnSec.getEnable());
                String openTime = TimeFormat.formatTime(
                        this.fishEyeBean.LightOnSec.getSHour(),
                        this.fishEyeBean.LightOnSec.getSMinute());
                String closeTime = TimeFormat.formatTime(
                        this.fishEyeBean.LightOnSec.getEHour(),
                        this.fishEyeBean.LightOnSec.getEMinute());
                openTimeText.setText(openTime);
                closeTimeText.setText(closeTime);
                // Work mode 0 is set only after the time texts are filled, so later parses in
                // onClick and onButtonClick read the device times.
                this.fishEyeBean.setWorkMode(0);
                notifyChanged();
                break;
        }
    }

    /**
     * Opens a time picker through settingListener, starting from the current text; the chosen time
     * comes back through onTimeSelected.
     */
    public void onClick(View view) {

        String timeText;
        int hour, minute;

        switch (view.getId()) {
            case R.id.setting_open_time_rl:
                timeText = openTimeText.getText().toString().trim();
                // Assumes the hour is the first two characters and the minute starts at index 3,
                // e.g. "18:05" gives 18 and 5; text in another form throws NumberFormatException.
                hour = Integer.parseInt(timeText.substring(0, 2));
                minute = Integer.parseInt(timeText.substring(3));
                // true marks the open time and false the close time, the same meaning as the flag
                // in onTimeSelected.
                settingListener.onTimeSet(hour, minute, true);
                break;

            case R.id.setting_close_time_rl:
                timeText = closeTimeText.getText().toString().trim();
                hour = Integer.parseInt(timeText.substring(0, 2));
                minute = Integer.parseInt(timeText.substring(3));
                settingListener.onTimeSet(hour, minute, false);
                break;
        }
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // Only selections made by the user's touch are sent to the device
        if (!userTouched) {
            return;
        }

        if (adapterView.getId() == R.id.setting_expert_color) {
            if (cameraParam == null) {
                Toast.makeText(context.getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
                return;
            }

            // The callback is told an update started; the set reply later ends it with
            // onDataUpdated.
            callback.onUpdateStart();
            // The position maps to a code string, e.g. position 1 gives "0x1"; OnFunSDKResult
            // reads it back by dropping the first two characters and parsing in base 16.
            String[] colorModes = new String[]{"0x0", "0x1", "0x2"};
            cameraParam.DayNightColor = colorModes[i];
            String xmlData = HandleConfigData.getSendData(
                    HandleConfigData.getFullName("Camera.Param", 0), "0x01", cameraParam);
            int connectType = AppDataManager.getInstance().connectType;
            FunSDK.DevSetConfigByJson(sdkHandle, deviceId, "Camera.Param", xmlData, connectType, 5000, 0);
            // Cleared so the next programmatic setSelection is ignored again; the flag stays set
            // if cameraParam was null.
            userTouched = false;
        }

    }

    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }
    
    /**
     * Brightness is sent only when the user releases the thumb, and only in open or timing mode.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (fishEyeBean == null) {
            return;
        }
        if (modeRadioGroup.getCheckedRadioButtonId() == R.id.switch_open) {
            // Duty has a floor of 1: progress 0 is sent as 1, and 40 is sent as 40.
            int value = lightSeekBar.getProgress() == 0 ? 1 : lightSeekBar.getProgress();
            fishEyeBean.setDuty(value);
            notifyChanged();
        } else if (modeRadioGroup.getCheckedRadioButtonId() == R.id.switch_timing) {
            int value = lightSeekBar.getProgress() == 0 ? 1 : lightSeekBar.getProgress();
            fishEyeBean.setDuty(value);
            notifyChanged();
        }
    }
    
    /**
     * Marks the spinner as user-touched on touch-down and returns false so the spinner still
     * handles the touch itself.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        if (view.getId() != R.id.setting_expert_color) {
            return false;
        }
        userTouched = true;
        return false;
    }

    @Override
    public void attachView(ViewGroup parent, ViewGroup.LayoutParams params) {
        super.attachView(parent, params);
        
        // The load repeats on each attach until a Camera.Param reply sets configLoaded, so a read
        // that never completed is tried again on the next attach.
        if (!configLoaded) {
            if (callback != null) {
                callback.onUpdateStart();
            }
            
            loadFishEyeConfig();
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public boolean onTimeSelected(int i, int j, boolean flag) {
        if (flag) {
            // The text must keep the HH:MM form because onClick and onButtonClick parse it by
            // position.
            openTimeText.setText(TimeFormat.twoDigits(i) + ":" + TimeFormat.twoDigits(j));
            fishEyeBean.LightOnSec.setSHour(i);
            fishEyeBean.LightOnSec.setSMinute(j);
            notifyChanged();
        } else {
            closeTimeText.setText(TimeFormat.twoDigits(i) + ":" + TimeFormat.twoDigits(j));
            fishEyeBean.LightOnSec.setEHour(i);
            fishEyeBean.LightOnSec.setEMinute(j);
            notifyChanged();
        }
        return true;
    }

    @Override
    public boolean onButtonClick(ButtonCheck buttonCheck, boolean b) {
        if (fishEyeBean != null) {
            // Toggling the switch also puts the light into timing mode.
            fishEyeBean.setWorkMode(0);
            String openTime = ((TextView)rootView.findViewById(R.id.open_setting_text)).getText().toString().trim();
            String closeTime = ((TextView)rootView.findViewById(R.id.close_setting_text)).getText().toString().trim();
            fishEyeBean.LightOnSec.setSHour(Integer.parseInt(openTime.substring(0, 2)));
            fishEyeBean.LightOnSec.setSMinute(Integer.parseInt(openTime.substring(3)));
            fishEyeBean.LightOnSec.setEHour(Integer.parseInt(closeTime.substring(0, 2)));
            fishEyeBean.LightOnSec.setEMinute(Integer.parseInt(closeTime.substring(3)));
            fishEyeBean.setDuty(lightSeekBar.getProgress() == 0 ? 1 : lightSeekBar.getProgress());

            if(timingSwitch.getBtnValue() == 0){
                fishEyeBean.LightOnSec.setEnable(1);
                notifyChanged();
            } else {
                fishEyeBean.LightOnSec.setEnable(0);
                notifyChanged();
            }
        }
        return true;
    }

    /**
     * Copies the seek bar into duty before hiding the rows; it needs fishEyeBean to be non-null,
     * which onCheckedChanged checks.
     */
    public final void hideTimingControls() {
        fishEyeBean.setDuty(lightSeekBar.getProgress() == 0 ? 1 : lightSeekBar.getProgress());
        rootView.findViewById(R.id.setting_open_time_rl).setVisibility(View.GONE);
        rootView.findViewById(R.id.setting_close_time_rl).setVisibility(View.GONE);
        rootView.findViewById(R.id.timing_switch_rl).setVisibility(View.GONE);
    }


    public final void showTimingControls() {
        // The timing switch row is shown here as well.
        lightSeekBar.setProgress(fishEyeBean.getDuty());
        rootView.findViewById(R.id.timing_switch_rl).setVisibility(View.VISIBLE);
        lightControlLayout.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.setting_open_time_rl).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.setting_close_time_rl).setVisibility(View.VISIBLE);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        super.OnFunSDKResult(msg, msgContent);
        switch (msg.what) {
            case 5128:
                // This branch parses the config JSON named by msgContent.str; missing or empty
                // data is ignored.
                if ("Camera.Param".equals(msgContent.str)) {
                    if ((msgContent.pData != null) && (msgContent.pData.length > 0)) {
                        byte data[] = msgContent.pData;
                        String cameraParamData = ByteUtils.bytesToString(data);
                        if (configData.getDataObj(cameraParamData, CameraParamBean.class)) {
                            this.cameraParam = (CameraParamBean) configData.getObj();
                            if (cameraParam != null) {
                                // Assumes a two-character prefix: "0x2" becomes "2" and then index
                                // 2. The setSelection below fires onItemSelected, but userTouched
                                // is false, so nothing is sent.
                                String colorCode = this.cameraParam.DayNightColor.substring(2);
                                int index = Integer.parseInt(colorCode,16);
                                ((Spinner) rootView.findViewById(R.id.setting_expert_color)).setSelection(index);
                                if (this.callback != null) {
                                    this.callback.onDataUpdated();
                                }
                                // Set only here, after both reads have succeeded, so attachView
                                // stops reloading only once the colour mode has loaded too.
                                configLoaded = true;
                            }
                        }
                    }
                } else if ("Camera.FishEye".equals(msgContent.str)) {
                    if ((msgContent.pData != null) && (msgContent.pData.length > 0)) {
                        byte data[] = msgContent.pData;
                        String cameraParamData = ByteUtils.bytesToString(data);
                        if (configData.getDataObj(cameraParamData, CameraFishEyeBean.class)) {
                            this.fishEyeBean = (CameraFishEyeBean) configData.getObj();
                            if (this.fishEyeBean != null) {
                                // 0 = timing, 1 = always on, 2 = off
                                int workMode = this.fishEyeBean.getWorkMode();
                                switch (workMode) {
                                    case 2:
                                        // These check() calls fire onCheckedChanged, which returns
                                        // early because no button is pressed.
                                        this.modeRadioGroup.check(R.id.switch_close);
                                        lightControlLayout.setVisibility(View.GONE);
                                        break;
                                    case 1:
                                        this.modeRadioGroup.check(R.id.switch_open);
                                        lightControlLayout.setVisibility(View.VISIBLE);
                                        this.lightSeekBar.setProgress(this.fishEyeBean.getDuty());
                                        break;
                                    case 0:
                                        // Without LightOnSec no radio is checked and the timing
                                        // rows keep their current visibility.
                                        if(this.fishEyeBean.LightOnSec != null) {
                                            this.modeRadioGroup.check(R.id.switch_timing);
                                            this.timingSwitch.setBtnValue(this.fishEyeBean.LightOnSec.getEnable());
                                            String openTime = TimeFormat.formatTime(fishEyeBean.LightOnSec.getSHour(), fishEyeBean.LightOnSec.getSMinute());
                                            String closeTime = TimeFormat.formatTime(
                                                    fishEyeBean.LightOnSec.getEHour(),
                                                    fishEyeBean.LightOnSec.getEMinute());
                                            openTimeText.setText(openTime);
                                            closeTimeText.setText(closeTime);
                                            showTimingControls();
                                        }
                                        break;

                                }
                            }

                            // Camera.Param is requested once the FishEye data parses, even when
                            // the parsed bean is null.
                            FunSDK.DevGetConfigByJson(sdkHandle, deviceId, "Camera.Param", 1024, 0, 5000, 0);
                        }
                    }
                }
                break;
            case 5129:
                // A set reply only tells the callback that updating has finished.
                if (this.callback != null) {
                    this.callback.onDataUpdated();
                }
                break;
            case 5131: {
                // For FishEyePlatform, a LedAbility of 1 stores 1 under deviceId + "_LedAbility"
                // and loads the fish-eye config; any other value stores -1 and loads nothing.
                if ("FishEyePlatform".equals(msgContent.str) && msgContent.pData != null) {
                    HandleConfigData<FishEyePlatformBean> data = new HandleConfigData<>();
                    String fishEyePlatformData = ByteUtils.bytesToString(msgContent.pData);
                    if (data.getDataObj(fishEyePlatformData, FishEyePlatformBean.class)) {
                        platformBean = data.getObj();
                        if (platformBean != null) {
                            if (platformBean.LedAbility == 1) {
                                SharedPrefs.getInstance(this.context.getApplicationContext())
                                        .putInt(deviceId + "_LedAbility", 1);
                                loadFishEyeConfig();
                            } else  {
                                SharedPrefs.getInstance(this.context.getApplicationContext())
                                        .putInt(deviceId + "_LedAbility", -1);
                            }
                        }
                    }
                    break;
                }
            }
                break;
        }
        return 0;
    }
    
}
