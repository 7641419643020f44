/*
 * Drives the Camera.WhiteLight settings panel. The constructor registers with FunSDK and inflates
 * the layout. attachView requests the device config when configLoaded is false, and shows or hides
 * the intelligent-vigilance entry depending on a device ability. The config reply (message 5128)
 * is parsed into whiteLight and reflected in a three-way mode roller and, for intelligent mode, in
 * level and duration spinners. Edits from the roller, the spinners or the start/end times change
 * whiteLight in place, and notifyChanged then sends the whole object back with DevSetConfigByJson.
 * Replies with id 5129 call onDataUpdated.
 */
package app.light;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.ui.controls.ListSelectItem;
import com.ui.controls.rollerradiogroup.RollerRadioGroup;
import com.sydevia.data.WhiteLight;
import com.sydevia.devset.intelligentvigilance.view.IntelligentVigilanceActivity;

import app.base.BaseActivity;
import app.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 白灯设置
 */
public class WhiteLightSettingPage extends BaseSettingPage implements View.OnTouchListener,
        AdapterView.OnItemSelectedListener, View.OnClickListener, RollerRadioGroup.OnRollerListener {
    /**
     * Three-way mode selector whose labels come from setupModeGroup.
     */
    public RollerRadioGroup rollerGroup;
    /**
     * Device config parsed from the latest 5128 reply; it stays null until that reply arrives, and
     * every edit handler reads or changes it.
     */
    public WhiteLight whiteLight;
    public TextView openTimeText;
    public TextView closeTimeText;
    public LinearLayout intelligentLayout, timeSettingLayout;
    /**
     * The same context passed to init, used here for toasts and for starting the vigilance
     * activity.
     */
    public Context context2;
    public String[] levelLabels;
    /**
     * Each label is a number of seconds followed by one character; the code gets the seconds by
     * dropping the last character, so labels must keep that form.
     */
    public String[] durationLabels;
    public ListSelectItem intelligentSetItem;

    public WhiteLightSettingPage(Context context, String id) {
        // init registers the page with FunSDK and creates configData before any reply can arrive.
        this.init(context);
        this.context2 = context;
        this.deviceId = id;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent; attachView adds it to a container later.
        this.createView(inflater, null);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // The base class handles failure toasts first; the switch below still runs for failed
        // replies.
        super.OnFunSDKResult(msg, msgContent);
        switch (msg.what) {
            case 5128:
                if ("Camera.WhiteLight".equals(msgContent.str)) {
                    if (msgContent.pData != null
                            && configData.getDataObj(ByteUtils.bytesToString(msgContent.pData), WhiteLight.class)) {
                        whiteLight = (WhiteLight) configData.getObj();

                        if (whiteLight != null) {
                            // Work modes map to roller items: Auto to full colour, Close to normal
                            // night vision, and Intelligent (only with MoveTrigLight data) to
                            // double light. Any other mode shows a data-exception toast.
                            if (whiteLight.getWorkMode().equals("Auto")) {
                                rollerGroup.setCheckedItem(FunSDK.TS("Full_Color_Vision"), true);
                            } else if (whiteLight.getWorkMode().equals("Close")) {
                                rollerGroup.checkItem(FunSDK.TS("General_Night_Vision"));
                            } else if (whiteLight.getWorkMode().equals("Intelligent") && whiteLight.getMoveTrigLight() != null) {
                                rollerGroup.checkItem(FunSDK.TS("Double_Light_Vision"));
                                intelligentLayout.setVisibility(View.VISIBLE);
                                int level = whiteLight.getMoveTrigLight().getLevel();
                                int duration = whiteLight.getMoveTrigLight().getDuration();
                                Spinner levelSpinner = (Spinner) rootView.findViewById(R.id.setting_intelligent_sensitivity);
                                // Stored levels 1, 3 and 5 map to positions 0, 1 and 2; for
                                // example, level 3 gives (3 - 1) / 2 = 1.
                                levelSpinner.setSelection((level - 1) / 2);
                                // Matches the stored seconds against the labels; a duration of 30
                                // matches "30s" at index 2. With no match, the duration spinner
                                // keeps its current selection.
                                for (int i = 0; i < durationLabels.length; i++) {
                                    int timeLabel = Integer.parseInt(durationLabels[i].substring(0, durationLabels[i].length() - 1));
                                    if (timeLabel == duration) {
                                        Spinner spinner = (Spinner) rootView.findViewById(R.id.setting_Intelligent_duration);
                                        spinner.setSelection(i);
                                    }
                                }
                            } else {
                                Toast.makeText(context2.getApplicationContext(), FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
            case 5129:

                // Reached for both successful and failed set replies.
                if (callback != null) {
                    callback.onDataUpdated();
                }
                break;
        }
        return 0;
    }

    public View createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.layout_double_light_box_camera, null);
        rollerGroup = (RollerRadioGroup) rootView.findViewById(R.id.switch_white_light_radio_group);
        openTimeText = (TextView) rootView.findViewById(R.id.open_setting_text_white_light);
        rootView.findViewById(R.id.setting_open_time_rl_white_light).setOnClickListener(this);
        rootView.findViewById(R.id.setting_close_time_rl_white_light).setOnClickListener(this);
        closeTimeText = ((TextView) rootView.findViewById(R.id.close_setting_text_white_light));
        timeSettingLayout = (LinearLayout) rootView.findViewById(R.id.time_setting);
        intelligentLayout = (LinearLayout) rootView.findViewById(R.id.intelligent_model_setting);
        intelligentSetItem = (ListSelectItem) rootView.findViewById(R.id.intelligent_vigilance_set);
        intelligentSetItem.setOnClickListener(this);
        levelLabels = new String[]{FunSDK.TS("Intelligent_level_Low"), FunSDK.TS("Intelligent_level_Middle"), FunSDK.TS("Intelligent_level_Height")};
        durationLabels = new String[]{"5s", "10s", "30s", "60s", "90s", "120s"};
        // Identity tables, so readViewValue on these spinners returns the position itself.
        int[] data = {0, 1, 2};
        setupSpinner(R.id.setting_intelligent_sensitivity, levelLabels, data);
        int[] data2 = {0, 1, 2, 3, 4, 5};
        setupSpinner(R.id.setting_Intelligent_duration, durationLabels, data2);
        rollerGroup.setOnRollerListener(this);
        Spinner spinner1 = (Spinner) rootView.findViewById(R.id.setting_intelligent_sensitivity);
        spinner1.setOnItemSelectedListener(this);
        Spinner spinner2 = (Spinner) rootView.findViewById(R.id.setting_Intelligent_duration);
        spinner2.setOnItemSelectedListener(this);
        // These touch listeners raise userTouched, which lets onItemSelected tell user picks apart
        // from selections set by code.
        rootView.findViewById(R.id.setting_intelligent_sensitivity).setOnTouchListener(this);
        rootView.findViewById(R.id.setting_Intelligent_duration).setOnTouchListener(this);
        BaseActivity.translateViews((ViewGroup) rootView);
        BaseActivity.translateViews((ViewGroup) rootView);
        // whiteLight is still null at this point, so any roller callback fired while the items are
        // filled is ignored by onRollerChanged.
        setupModeGroup();
        return rootView;
    }

    public final void setupModeGroup() {
        List<String> items = new ArrayList<>();
        items.add(FunSDK.TS("Full_Color_Vision"));
        items.add(FunSDK.TS("General_Night_Vision"));
        items.add(FunSDK.TS("Double_Light_Vision"));
        // The order and texts must match the comparisons in onRollerChanged(). The first item starts selected.
        this.rollerGroup.setData(items, 0);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_open_time_rl_white_light:
                // Expects "HH:MM" text: the first two characters give the hour and the text after
                // index 3 gives the minutes, so "07:45" yields 7 and 45. settingListener must be
                // set before a click.
                String worktime = openTimeText.getText().toString().trim();

                settingListener.onTimeSet(Integer.parseInt(worktime.substring(0, 2)), Integer.parseInt(worktime.substring(3)), true);
                break;

            case R.id.setting_close_time_rl_white_light:
                worktime = closeTimeText.getText().toString().trim();
                settingListener.onTimeSet(Integer.parseInt(worktime.substring(0, 2)), Integer.parseInt(worktime.substring(3)), false);

                break;
            case R.id.intelligent_vigilance_set:
                // Opens the intelligent vigilance screen only when a context is available.
                if (null != context2) {
                    Intent intent = new Intent(context2, IntelligentVigilanceActivity.class);
                    context2.startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Ignores selections not preceded by a touch, such as setSelection calls made while the
        // config is shown.
        if (!userTouched) {
            return;
        }
        if (parent.getId() == R.id.setting_intelligent_sensitivity) {
            if (whiteLight == null || whiteLight.getMoveTrigLight() == null) {
                Toast.makeText(context2.getApplicationContext(), "当前灯泡不支持该模式", Toast.LENGTH_SHORT).show();
            } else {
                // The inverse of the display mapping: positions 0, 1 and 2 store levels 1, 3 and
                // 5.
                whiteLight.getMoveTrigLight().setLevel(position * 2 + 1);
                notifyChanged();
            }
            // Cleared after one handled pick, so the next change needs another touch to count.
            userTouched = false;
        } else if (parent.getId() == R.id.setting_Intelligent_duration) {
            if (whiteLight == null || whiteLight.getMoveTrigLight() == null) {
                Toast.makeText(context2.getApplicationContext(), "当前灯泡不支持该模式", Toast.LENGTH_SHORT).show();
            } else {
                // Strips the unit from the chosen label, so "90s" stores a duration of 90.
                whiteLight.getMoveTrigLight().setDuration(Integer.parseInt(durationLabels[position].substring(0, durationLabels[position].length() - 1)));
                notifyChanged();
            }
            userTouched = false;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN on the two spinners raises the flag; returning false lets the spinner
        // handle the touch as usual.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            switch (view.getId()) {
                case R.id.setting_intelligent_sensitivity:
                    userTouched = true;
                    break;
                case R.id.setting_Intelligent_duration:
                    userTouched = true;
                    break;
                default:
                    return false;
            }
        }
        return false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void attachView(ViewGroup container, ViewGroup.LayoutParams params) {
        if (!configLoaded) {
            // Asks the device for the Camera.WhiteLight JSON; the answer arrives in OnFunSDKResult
            // as message 5128.
            FunSDK.DevGetConfigByJson(sdkHandle, deviceId, "Camera.WhiteLight", 1024, -1, 5000, 0);
        }
        // A positive ability value shows the vigilance entry; zero or below hides it.
        if(FunSDK.GetDevAbility(deviceId,"AlarmFunction/PEAInHumanPed")>0){
            intelligentSetItem.setVisibility(View.VISIBLE);
        }else{
            intelligentSetItem.setVisibility(View.GONE);
        }
        super.attachView(container, params);
    }

    @Override
    public boolean onTimeSelected(int h, int m, boolean isOpen) {
        if (isOpen) {
            openTimeText.setText(TimeFormat.twoDigits(h) + ":" + TimeFormat.twoDigits(m));
            // Writes the start time into whiteLight's work period and sends it; whiteLight must
            // already be loaded.
            whiteLight.getWorkPeriod().setSHour(h);
            whiteLight.getWorkPeriod().setSMinute(m);
            notifyChanged();
        } else {
            closeTimeText.setText(TimeFormat.twoDigits(h) + ":" + TimeFormat.twoDigits(m));
            // Writes the end time into the work period before sending it.
            whiteLight.getWorkPeriod().setEHour(h);
            whiteLight.getWorkPeriod().setEMinute(m);
            notifyChanged();
        }
        return true;
    }

    @Override
    public void notifyChanged() {
        if (this.callback != null) {
            // Unlike the base version, every change also sends the complete whiteLight object to
            // the device, not only the edited field.
            callback.onUpdateStart();
        }
        FunSDK.DevSetConfigByJson(sdkHandle, deviceId, "Camera.WhiteLight", HandleConfigData.getSendData("Camera.WhiteLight", "0x01", whiteLight), -1, 5000, 0);
    }

    @Override
    public void onRollerChanged(RollerRadioGroup sender, int position, int key) {
        // Compares the item text with the translated labels, so these must use the same FunSDK.TS
        // keys as setupModeGroup.
        String item = (String) sender.getData().get(position);
        if (item == null) return;
        // Roller changes do nothing until the config has been loaded.
        if (whiteLight != null) {
            if (StringUtils.contrast(item, FunSDK.TS("Full_Color_Vision"))) {
                timeSettingLayout.setVisibility(View.GONE);
                intelligentLayout.setVisibility(View.GONE);
                whiteLight.setWorkMode("Auto");
                notifyChanged();
            } else if (StringUtils.contrast(item, FunSDK.TS("General_Night_Vision"))) {
                timeSettingLayout.setVisibility(View.GONE);
                intelligentLayout.setVisibility(View.GONE);
                whiteLight.setWorkMode("Close");
                notifyChanged();
            } else if (StringUtils.contrast(item, FunSDK.TS("Double_Light_Vision"))) {
                // Double light is applied only when the device reported MoveTrigLight data;
                // otherwise nothing changes and nothing is sent.
                if (whiteLight.getMoveTrigLight() != null) {
                    whiteLight.setWorkMode("Intelligent");
                    intelligentLayout.setVisibility(View.VISIBLE);
                    timeSettingLayout.setVisibility(View.GONE);
                    int level = whiteLight.getMoveTrigLight().getLevel();
                    int duration = whiteLight.getMoveTrigLight().getDuration();
                    Spinner levelSpinner = (Spinner) rootView.findViewById(R.id.setting_intelligent_sensitivity);
                    // Uses the same level-to-position mapping as the config reply, so (level - 1)
                    // / 2.
                    levelSpinner.setSelection((level - 1) / 2);
                    for (int i = 0; i < durationLabels.length; i++) {
                        int timeLabel = Integer.parseInt(durationLabels[i].substring(0, durationLabels[i].length() - 1));
                        if (timeLabel == duration) {
                            Spinner spinner = (Spinner) rootView.findViewById(R.id.setting_Intelligent_duration);
                            spinner.setSelection(i);
                        }
                    }
                    notifyChanged();
                }
            }
        }
    }

}
