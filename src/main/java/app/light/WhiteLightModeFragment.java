/*
 * Replaces the base page's mode radio group with a roller of light modes and keeps the roller in
 * step with whiteLight's WorkMode string. After the base class handles each device reply, the
 * roller item matching that mode is selected. When the user rolls to a new item, the mode is set,
 * the time and intelligent rows are shown or hidden, and notifyChanged is called. Items are
 * matched by their translated label text, so the labels added in initRollerGroup and the
 * comparisons must use the same FunSDK.TS keys.
 */
package app.light;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.rollerradiogroup.RollerRadioGroup;

import java.util.ArrayList;
import java.util.List;

public class WhiteLightModeFragment extends WhiteLightSettings implements RollerRadioGroup.OnRollerListener {

    public RollerRadioGroup rollerGroup;

    public List<String> modeNames;

    public WhiteLightModeFragment(Context context, String str) {
        super(context, str);
    }

    /**
     * The roller is set up after super.createView, so rootView and modeGroup already exist.
     */
    public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = super.createView(layoutInflater, viewGroup);
        initRollerGroup();
        return view;
    }

    public final void initRollerGroup() {
        rollerGroup = (RollerRadioGroup) rootView.findViewById(R.id.switch_white_light_music_radio_group);
        rollerGroup.setOnRollerListener(this);
        // List order sets the roller positions; the initial selection 0 is Auto_model.
        modeNames = new ArrayList<>(6);
        rollerGroup.setVisibility(View.VISIBLE);
        // The base class's modeGroup is hidden so only the roller picks the mode.
        modeGroup.setVisibility(View.GONE);
        modeNames.add(FunSDK.TS("Auto_model"));
        modeNames.add(FunSDK.TS("open"));
        modeNames.add(FunSDK.TS("close"));
        modeNames.add(FunSDK.TS("Atmosphere"));
        modeNames.add(FunSDK.TS("Glint"));
        modeNames.add(FunSDK.TS("timing"));
        int i = 0;
        rollerGroup.setData(modeNames, i);
    }

    /**
     * Runs on every SDK reply whenever whiteLight is non-null; a WorkMode that matches no branch
     * shows a data exception toast.
     */
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        super.OnFunSDKResult(message, msgContent);
        if (whiteLight != null) {
            if (whiteLight.getWorkMode().equals("Auto")) {
                rollerGroup.setCheckedItem(FunSDK.TS("Auto_model"), true);
            } else if (whiteLight.getWorkMode().equals("KeepOpen")) {
                rollerGroup.setCheckedItem(FunSDK.TS("open"), true);
            } else if (whiteLight.getWorkMode().equals("Timing")) {
                rollerGroup.setCheckedItem(FunSDK.TS("timing"), true);
            } else if (whiteLight.getWorkMode().equals("Close")) {
                rollerGroup.setCheckedItem(FunSDK.TS("close"), true);
            } else if (whiteLight.getWorkMode().equals("Intelligent") && whiteLight.getMoveTrigLight() != null) {
                rollerGroup.setCheckedItem(FunSDK.TS("Intelligent_switch"), true);
            } else if (whiteLight.getWorkMode().equals("Atmosphere")) {
                rollerGroup.setCheckedItem(FunSDK.TS("Atmosphere"), true);
            } else if (whiteLight.getWorkMode().equals("Glint")) {
                rollerGroup.setCheckedItem(FunSDK.TS("Glint"), true);
            } else {
                Toast.makeText(context.getApplicationContext(), FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
            }
        }
        return 0;
    }

    @Override
    public void onRollerChanged(RollerRadioGroup rollerRadioGroup, int rollerIndex, int i2) {

        if (whiteLight == null){
            return;
        }

        List<String> rollerDataList = rollerRadioGroup.getData();
        String data = rollerDataList.get(rollerIndex);
        if (data.equals(FunSDK.TS("Auto_model"))) {
            // Every mode except timing hides the time rows, and every mode hides the intelligent
            // row.
            timeSettingLayout.setVisibility(View.GONE);
            intelligentLayout.setVisibility(View.GONE);
            whiteLight.setWorkMode("Auto");
            notifyChanged();
        } else if (data.equals(FunSDK.TS("open"))) {
            timeSettingLayout.setVisibility(View.GONE);
            intelligentLayout.setVisibility(View.GONE);
            whiteLight.setWorkMode("KeepOpen");
            notifyChanged();
        } else if (data.equals(FunSDK.TS("close"))) {
            timeSettingLayout.setVisibility(View.GONE);
            intelligentLayout.setVisibility(View.GONE);
            whiteLight.setWorkMode("Close");
            notifyChanged();
        } else if (data.equals(FunSDK.TS("timing"))) {
            // The time texts are filled from WorkPeriod before the mode switches, so the shown
            // times match the device period; WorkPeriod must be non-null.
            String openTime = TimeFormat.formatTime(
                    this.whiteLight.getWorkPeriod().getSHour(),
                    this.whiteLight.getWorkPeriod().getSMinute());
            String closeTime = TimeFormat.formatTime(
                    this.whiteLight.getWorkPeriod().getEHour(),
                    this.whiteLight.getWorkPeriod().getEMinute());
            openTimeText.setText(openTime);
            closeTimeText.setText(closeTime);
            this.whiteLight.setWorkMode("Timing");
            timeSettingLayout.setVisibility(View.VISIBLE);
            intelligentLayout.setVisibility(View.GONE);
            notifyChanged();
        } else if (data.equals(FunSDK.TS("Atmosphere"))) {
            timeSettingLayout.setVisibility(View.GONE);
            intelligentLayout.setVisibility(View.GONE);
            whiteLight.setWorkMode("Atmosphere");
            notifyChanged();
        } else if (data.equals(FunSDK.TS("Glint"))) {
            timeSettingLayout.setVisibility(View.GONE);
            intelligentLayout.setVisibility(View.GONE);
            whiteLight.setWorkMode("Glint");
            notifyChanged();
        }

    }
}
