/*
 * Builds and runs a settings panel for a device's white light. It reads the device's
 * "Camera.WhiteLight" config and then its "Camera.Param" config through FunSDK, and shows the work
 * mode, timing period, motion sensitivity, duration and day/night color. Loading starts in
 * attachView, and the second read is sent only from the handler of the first, so configLoaded
 * becomes true only after both are parsed. Edits from the roller group, the spinners and the time
 * rows change the fetched whiteLight or cameraParam object and send the whole object back as JSON.
 * The userTouched flag, set on touch-down, tells a user's pick apart from selections the code
 * makes itself.
 */
package app.light;

import android.app.Activity;
import android.content.Context;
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

import app.base.BaseActivity;
import app.util.ByteUtils;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.ui.controls.rollerradiogroup.RollerRadioGroup;
import com.sydevia.data.WhiteLight;

import java.util.ArrayList;

public class WhiteLightSettings 
extends BaseSettingPage implements RollerRadioGroup.OnRollerListener, View.OnTouchListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

	public RollerRadioGroup modeGroup;
	public TextView openTimeText;
	public TextView closeTimeText;
	public LinearLayout timeSettingLayout;
	public LinearLayout intelligentLayout;
	public String[] sensitivityOptions;
	public String[] durationOptions;
	public Spinner colorSpinner;
	public WhiteLight whiteLight;
	public CameraParamBean cameraParam;
	
	/**
	 * deviceId is assigned before createView because setupColorSpinner reads it to query a device
	 * ability. The layout is inflated with no parent.
	 */
	public WhiteLightSettings(Context context, String devID) {
		init(context);
		deviceId = devID;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		createView(inflater,null);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		super.OnFunSDKResult(msg, msgContent);
		switch (msg.what) {
		// result of reading a device config
		case 5128: {
			if("Camera.WhiteLight".equals(msgContent.str)){
				// An empty reply ends the load without setting configLoaded, so the next
				// attachView asks again.
				if (msgContent.pData == null) {
					if (callback != null) {
						callback.onDataUpdated();						
					}
					break;
				}	
				String szALLBuffer = ByteUtils.bytesToString(msgContent.pData);
				if (configData.getDataObj(szALLBuffer, WhiteLight.class)) {
					whiteLight = (WhiteLight) configData.getObj();
					if(whiteLight!=null){
						// Maps the device's work-mode string to its translated roller label.
						// Timing and Intelligent also show their sub-layout and fill it, and
						// Intelligent is applied only when motion-trigger data is present.
						if (whiteLight.getWorkMode().equals("Auto")) {
							modeGroup.checkItem(FunSDK.TS("Auto_model"));
						}
						else if(whiteLight.getWorkMode().equals("KeepOpen")){
							modeGroup.checkItem(FunSDK.TS("open"));
						}
						else if (whiteLight.getWorkMode().equals("Timing")) {
							modeGroup.checkItem(FunSDK.TS("timing"));
							timeSettingLayout.setVisibility(View.VISIBLE);
							String szSTime = TimeFormat.formatTime(whiteLight.getWorkPeriod().getSHour(),whiteLight.getWorkPeriod().getSMinute());
							String szETime = TimeFormat.formatTime(whiteLight.getWorkPeriod().getEHour(),whiteLight.getWorkPeriod().getEMinute());
							openTimeText.setText(szSTime);
							closeTimeText.setText(szETime);
						} else if(whiteLight.getWorkMode().equals("Close")){
							modeGroup.checkItem(FunSDK.TS("close"));
						}
						else if(whiteLight.getWorkMode().equals("Intelligent") && whiteLight.getMoveTrigLight()!=null){
							modeGroup.checkItem(FunSDK.TS("Intelligent_switch"));
							intelligentLayout.setVisibility(View.VISIBLE);
							int level = whiteLight.getMoveTrigLight().getLevel();
							int duration = whiteLight.getMoveTrigLight().getDuration();
							Spinner spinner = (Spinner) rootView.findViewById(R.id.setting_intelligent_sensitivity);
							// Sensitivity levels go in steps of two: position = (level-1)/2, so
							// level 5 gives position 2 and level 4 gives 1. onItemSelected maps
							// back with position*2+1.
							spinner.setSelection((level-1)/2);
							// Each duration option is parsed after dropping its last character,
							// and the matching index is selected. If nothing matches, the spinner
							// keeps its current item.
							for (int i=0; i<durationOptions.length; i++) {
								String optionVal = durationOptions[i];
								int val = Integer.parseInt(optionVal.substring(0, optionVal.length() - 1));
								if(val==duration){
									spinner = (Spinner) rootView.findViewById(R.id.setting_Intelligent_duration);
									spinner.setSelection(i);
								}
							}
						}
					}
					else {
						Toast.makeText(context.getApplicationContext(), FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT)
							.show();
						if (callback != null) {
							callback.onDataUpdated();						
						}
						break;
					}
					// The Camera.Param read is sent only after WhiteLight has parsed, which chains
					// the two loads.
					FunSDK.DevGetConfigByJson(sdkHandle, deviceId, "Camera.Param", 1024, 0, 5000, 0);
				}
			}
			else if("Camera.Param".equals(msgContent.str)){
				if (msgContent.pData == null||msgContent.pData.length <= 0) {
					if (callback != null) {
						callback.onDataUpdated();						
					}
					break;
				}	
				String szALLBuffer = ByteUtils.bytesToString(msgContent.pData);
				if (configData.getDataObj(szALLBuffer, CameraParamBean.class)) {
					cameraParam = (CameraParamBean) configData.getObj();
					if(cameraParam!=null){
						// Skips the first two characters and parses the rest as hex, e.g. "0x10"
						// gives 16, which writeViewValue then puts into the color spinner.
						int val = Integer.parseInt(cameraParam.DayNightColor.substring(2),16);
						writeViewValue(colorSpinner, val);
						// This is the only place configLoaded is set.
						configLoaded = true;
						if (callback != null) {
							callback.onDataUpdated();						
						}
					}
				}
			}
		}
		break;

		// result of writing a device config
		case 5129: {
			// Any write reply only notifies the callback. Its content is not inspected.
			if (callback != null) {
				callback.onDataUpdated();
			}
		}
		break;
		}
		return 0;
	}

	/**
	 * Both intelligent spinners and the color spinner get touch and selection listeners, so
	 * onTouch can mark the interaction before onItemSelected runs.
	 */
	public View createView(LayoutInflater inflater, ViewGroup vg) {
		rootView = inflater.inflate(R.layout.white_light, null);
		modeGroup = (RollerRadioGroup) rootView.findViewById(R.id.switch_white_light_radio_group);
		openTimeText = (TextView) rootView.findViewById(R.id.open_setting_text_white_light);
		rootView.findViewById(R.id.setting_open_time_rl_white_light).setOnClickListener(this);
		rootView.findViewById(R.id.setting_close_time_rl_white_light).setOnClickListener(this);
		closeTimeText = (TextView) rootView.findViewById(R.id.close_setting_text_white_light);
		timeSettingLayout = (LinearLayout) rootView.findViewById(R.id.time_setting);
		intelligentLayout = (LinearLayout) rootView.findViewById(R.id.intelligent_model_setting);
		sensitivityOptions = new String[]{};
		durationOptions = new String[]{"","","","","",""};
		setupSpinner(R.id.setting_intelligent_sensitivity, sensitivityOptions, new int[]{});
		setupSpinner(R.id.setting_Intelligent_duration, durationOptions, new int[]{});
		modeGroup.setOnRollerListener(this);
		Spinner spinner = (Spinner) rootView.findViewById(R.id.setting_intelligent_sensitivity);
		spinner.setOnItemSelectedListener(this);
		spinner = (Spinner) rootView.findViewById(R.id.setting_Intelligent_duration);
		spinner.setOnItemSelectedListener(this);
		rootView.findViewById(R.id.setting_intelligent_sensitivity).setOnTouchListener(this);
		rootView.findViewById(R.id.setting_Intelligent_duration).setOnTouchListener(this);
		rootView.findViewById(R.id.setting_expert_color_white_light).setOnTouchListener(this);
		colorSpinner = (Spinner) rootView.findViewById(R.id.setting_expert_color_white_light);
		colorSpinner.setOnTouchListener(this);
		colorSpinner.setOnItemSelectedListener(this);
		BaseActivity.translateViews((ViewGroup) rootView);
		setupModeGroup();
		setupColorSpinner();
		return rootView;
	}

	/**
	 * This list order is the roller order, and setupModeGroup preselects index 0, the Auto label.
	 */
	public ArrayList<String> getModeNames() {
		ArrayList<String> ary = new ArrayList<String>();
		ary.add(FunSDK.TS("Auto_model"));
		ary.add(FunSDK.TS("open"));
		ary.add(FunSDK.TS("close"));
		ary.add(FunSDK.TS("timing"));
		return ary;
	}
	public final void setupColorSpinner(){
		// An ability value of exactly 1 selects the first branch. Any other value takes the else
		// branch.
		int supportsPhotoResistance = FunSDK.GetDevAbility(deviceId,"OtherFunction/SupportSoftPhotosensitive");
		if(supportsPhotoResistance==1){
			String[] options = new String[]{};
			setupSpinner(R.id.setting_expert_color_white_light, options, new int[]{});
		}else{
			String[] options = new String[] { };
			setupSpinner(R.id.setting_expert_color_white_light, options, new int[]{});
		}
	}

	public final void setupModeGroup() {
		ArrayList<String> list = getModeNames();
		modeGroup.setData(list, 0);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		super.onActivityDestroyed(activity);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setting_open_time_rl_white_light:
			String str = openTimeText.getText().toString().trim();
			// The label must be in HH:MM form: "07:30" gives hour 7 and minute 30. Any other form
			// throws while parsing.
			int hour = Integer.parseInt(str.substring(0, 2));
			int minute = Integer.parseInt(str.substring(3));
			settingListener.onTimeSet(hour, minute, true);
			break;
		case R.id.setting_close_time_rl_white_light:
			str = closeTimeText.getText().toString().trim();
			hour = Integer.parseInt(str.substring(0, 2));
			minute = Integer.parseInt(str.substring(3));
			settingListener.onTimeSet(hour, minute, false);
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		// Calls to setSelection made by the code also fire this listener. Without this flag they
		// would write the config back to the device. The flag is cleared after each handled pick.
		if (!userTouched) return;
		if (parent.getId() == R.id.setting_intelligent_sensitivity) {
			if(whiteLight!=null&&whiteLight.getMoveTrigLight()!=null){
				// Inverse of the load mapping: position 2 stores level 5.
				whiteLight.getMoveTrigLight().setLevel(position*2+1);
				notifyChanged();
			}else{
				// Shown when the loaded config has no motion-trigger data, so there is nothing to
				// edit.
				Toast.makeText(context.getApplicationContext(), "\u5f53\u524d\u706f\u6ce1\u4e0d\u652f\u6301\u8be5\u6a21\u5f0f", Toast.LENGTH_SHORT).show();
			}
			userTouched = false;
		} else if (parent.getId() == R.id.setting_Intelligent_duration) {
			if(whiteLight!=null&&whiteLight.getMoveTrigLight()!=null){
				String timeStr = durationOptions[position];
				whiteLight.getMoveTrigLight().setDuration(Integer.parseInt(timeStr.substring(0, timeStr.length() - 1)));
				notifyChanged();
			}else{
				Toast.makeText(context.getApplicationContext(), "\u5f53\u524d\u706f\u6ce1\u4e0d\u652f\u6301\u8be5\u6a21\u5f0f", Toast.LENGTH_SHORT).show();
			}
			userTouched = false;
		}else if(parent.getId() == R.id.setting_expert_color_white_light){
			if(cameraParam==null){
				Toast.makeText(context.getApplicationContext(), FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
				return;	
			}
			callback.onUpdateStart();
			// The spinner value is stored as a hex string, and the whole cameraParam is sent under
			// its full name for index 0.
			cameraParam.DayNightColor = ByteUtils.toHexString(readViewValue(colorSpinner));
			String json = HandleConfigData.getSendData(HandleConfigData.getFullName("Camera.Param", 0), "", cameraParam);
			FunSDK.DevSetConfigByJson(sdkHandle, deviceId, "Camera.Param", json, 0, 5000, 0);
			userTouched = false;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only touch-down marks a user pick. Returning false lets the spinner still handle the
		// touch and open.
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			return false;
		}
		switch (v.getId()) {
		case R.id.setting_intelligent_sensitivity:
		case R.id.setting_Intelligent_duration:
		case R.id.setting_expert_color_white_light:
			// Falls through to default, so the listener always returns false after setting the
			// flag.
			userTouched = true;
		default:
			return false;
		}
	}
	@Override
	public void attachView(ViewGroup vg, android.view.ViewGroup.LayoutParams layoutParams) {
		// The read is sent only until configLoaded is true. Later attaches reuse the loaded state.
		if (!configLoaded) {
			if (callback != null) {
				callback.onUpdateStart();
			}
			FunSDK.DevGetConfigByJson(sdkHandle, deviceId, "Camera.WhiteLight", 1024, -1, 5000, 0);
		}
		super.attachView(vg, layoutParams);
	}

	@Override
	public boolean onTimeSelected(int hour, int minute, boolean isOpenTime) {
		// whiteLight must already be loaded here. The label uses two-digit parts, e.g. 7 and 5
		// give "07:05", the same form onClick parses.
		if (isOpenTime) {
			String openLabel = TimeFormat.twoDigits(hour) + ":" + TimeFormat.twoDigits(minute);
			openTimeText.setText(openLabel);
			whiteLight.getWorkPeriod().setSHour(hour);
			whiteLight.getWorkPeriod().setSMinute(minute);
			notifyChanged();
		} else {
			String closeLabel = TimeFormat.twoDigits(hour) + ":" + TimeFormat.twoDigits(minute);
			closeTimeText.setText(closeLabel);
			whiteLight.getWorkPeriod().setEHour(hour);
			whiteLight.getWorkPeriod().setEMinute(minute);
			notifyChanged();
		}
		return true;
	}
	@Override
	public void notifyChanged() {
		super.notifyChanged();
		// Serialises the whole whiteLight object. The device's reply arrives as message 5129.
		String json = HandleConfigData.getSendData("Camera.WhiteLight", "", whiteLight);
		FunSDK.DevSetConfigByJson(sdkHandle, deviceId, "Camera.WhiteLight", json, -1, 5000, 0);
	}
	@Override
	public void onRollerChanged(RollerRadioGroup rg, int checkedIndex,
			int id) {
		// Roller data are translated labels, so the choice is matched against FunSDK.TS of each
		// key rather than by index.
		String rosStr = (String) rg.getData().get(checkedIndex);
		if (rosStr==null) {
			return;
		}
		
		// Before the load finishes, whiteLight is null, so roller changes are ignored and nothing
		// is sent.
		if(whiteLight != null){
			if (StringUtils.contrast(rosStr,FunSDK.TS("Auto_model"))){ 
				timeSettingLayout.setVisibility(View.GONE);
				intelligentLayout.setVisibility(View.GONE);
				whiteLight.setWorkMode("Auto");	
				notifyChanged();
			}else if(StringUtils.contrast(rosStr, FunSDK.TS("close"))){
				timeSettingLayout.setVisibility(View.GONE);
				intelligentLayout.setVisibility(View.GONE);
				whiteLight.setWorkMode("Close");	
				notifyChanged();
			} else if(StringUtils.contrast(rosStr, FunSDK.TS("open"))){
				timeSettingLayout.setVisibility(View.GONE);
				intelligentLayout.setVisibility(View.GONE);
				whiteLight.setWorkMode("KeepOpen");
				notifyChanged();
			} else if (StringUtils.contrast(rosStr,FunSDK.TS("timing"))) {
				String openLabel = TimeFormat.formatTime(whiteLight.getWorkPeriod().getSHour(),whiteLight.getWorkPeriod().getSMinute());
				String closeLabel = TimeFormat.formatTime(whiteLight.getWorkPeriod().getEHour(),whiteLight.getWorkPeriod().getEMinute());
				openTimeText.setText(openLabel);
				closeTimeText.setText(closeLabel);
				whiteLight.setWorkMode("Timing");
				timeSettingLayout.setVisibility(View.VISIBLE);
				intelligentLayout.setVisibility(View.GONE);
				notifyChanged();
			} else if(StringUtils.contrast(rosStr, FunSDK.TS("Intelligent_switch"))){
				// Intelligent mode needs motion-trigger data. Without it, the roller moves but no
				// mode change is stored or sent.
				if(whiteLight.getMoveTrigLight()==null){
					return;
				}
				whiteLight.setWorkMode("Intelligent");	
				intelligentLayout.setVisibility(View.VISIBLE);
				timeSettingLayout.setVisibility(View.GONE);
				int level = whiteLight.getMoveTrigLight().getLevel();
				int duration = whiteLight.getMoveTrigLight().getDuration();
				Spinner spinner = (Spinner) rootView.findViewById(R.id.setting_intelligent_sensitivity);
				// This programmatic selection fires onItemSelected while userTouched is false, so
				// it does not trigger a second write.
				spinner.setSelection((level-1)/2);
				for (int i=0; i<durationOptions.length; i++) {
					String optionVal = durationOptions[i];
					int val = Integer.parseInt(optionVal.substring(0, optionVal.length() - 1));
					if(val==duration){
						spinner = (Spinner) rootView.findViewById(R.id.setting_Intelligent_duration);
						spinner.setSelection(i);
					}
				}
				notifyChanged();
			}
		} 
		return;
	}

}
