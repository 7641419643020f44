/*
 * Edits a device's push interval, standby time, PIR detection settings and breathing-lamp switch
 * as raw JSON objects. Loading is a chain started after wake: each successful reply requests the
 * next config, in the order NetWork.PMS, System.ManageShutDown, Alarm.PIR, System.OpenBreathLamp.
 * Controls change the held JSONObjects in place, and saveConfigs sends them back in the same
 * order, each set result triggering the next, ending with a success toast and finish. The
 * breathing-lamp step is skipped on save when the device did not report Ret 100 for it.
 */
package com.sydevia.devset;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.main.MyApplication;
import com.ui.controls.XTitleBar;
import com.sydevia.service.AlarmPushService;

import app.util.ByteUtils;
import app.base.ErrorCodeManager;
import app.doorbell.wake.WakeUpBaseActivity;
import app.idr.alarm.AlarmCallHelper;
import app.ui.dialog.LoadingDialog;

public class DeveloperActivity extends WakeUpBaseActivity implements AdapterView.OnItemSelectedListener {

	/**
	 * Set by onTouch and cleared after each selection, so setSelection calls made while loading do
	 * not write to the configs; only a selection that follows a touch does.
	 */
	public boolean spinnerTouched = false;

	/**
	 * Labels whose numbers, with the s removed, are the device values, indexed by spinner
	 * position; for example, position 1 gives 30.
	 */
	public String[] pushIntervals = new String[] { "10s", "30s", "120s" };

	public String[] sleepTimes = new String[] { "15s", "30s" };

	/**
	 * Whole parsed replies kept for resending; each stays null until its reply arrives, and
	 * saveConfigs refuses to run while any of these three is null.
	 */
	public JSONObject netConfig, shutDownConfig, pirConfig;
	/**
	 * Stays null when the device does not support the lamp, which ends the save chain after
	 * Alarm.PIR.
	 */
	public JSONObject breathLampConfig;

	public SeekBar pirTimeSeekBar;
	public TextView pirTimeText;
	public CheckBox breathCheckBox;

	public DeveloperActivity() {
		FunSDK.TS("Immediately_execute");
	}

	@Override
	public void onWakeSuccess(boolean fromWake) {
		// Starts the load chain with the first config; the dialog stays up until the Alarm.PIR
		// reply.
		LoadingDialog.getInstance(this).show();
		FunSDK.DevGetConfigByJson(obtainDeviceHandle(),
				getDeviceName(), "NetWork.PMS", 1024, -1, 5000, 0);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Any negative result hides the dialog and stops the current chain; the pair 6000 and
		// -221202 disables Google push through AlarmPushService instead of showing an error.
		if (msg.arg1 < 0) {
			LoadingDialog.getInstance(this).dismiss();
			if (msg.what == 6000 && msg.arg1 == -221202) {
				AlarmPushService.disableGooglePush(this);
			} else {
				ErrorCodeManager.getInstance().showError(msg.what,
						msg.arg1, msgContent.str, true);
			}
			return 0;
		}
		switch (msg.what) {
			case 5128: {
				// An empty payload for any config closes the screen.
				if (msgContent.pData == null || msgContent.pData.length <= 0) {
					Toast.makeText(MyApplication.getInstance(),
							FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT)
							.show();
					finish();
					return 0;
				}
				// 网络推送配置
				if ("NetWork.PMS".equals(msgContent.str)) {
					byte[] pData = msgContent.pData;
					if (pData == null) {
						Toast.makeText(MyApplication.getInstance(), "数据异常",
								Toast.LENGTH_SHORT).show();
						this.finish();
						return 0;
					}
					try {
						netConfig = JSON.parseObject(ByteUtils.bytesToString(pData));
					} catch (Exception e) {
						Toast.makeText(MyApplication.getInstance(), "数据异常",
								Toast.LENGTH_SHORT).show();
						this.finish();
						return 0;
					}
					// A missing PushInterval or a section that is not an object aborts, since the
					// spinner and the saved config depend on it.
					Object object = netConfig.get("NetWork.PMS");
					Integer pushInterval = object instanceof JSONObject
							? ((JSONObject) object).getInteger("PushInterval") : null;
					if (pushInterval == null) {
						LoadingDialog.getInstance(this).dismiss();
						Toast.makeText(MyApplication.getInstance(), "数据异常",
								Toast.LENGTH_SHORT).show();
						this.finish();
						return 0;
					}
					int interval = pushInterval;
					// Matches the device value against the labels, so 120 selects index 2; a value
					// not in the list leaves the spinner at its default.
					for(int k = 0;k < pushIntervals.length;k ++ ){
						if(interval == Integer.parseInt(pushIntervals[k].replace("s",""))){
							((Spinner) findViewById(R.id.message_push_interval)).setSelection(k);
							break;
						}
					}
					// 请求待机时间
					FunSDK.DevGetConfigByJson(obtainDeviceHandle(),
							getDeviceName(), "System.ManageShutDown", 1024, -1, 5000, 0);
				}
				// 待机时间
				else if ("System.ManageShutDown".equals(msgContent.str)) {
					shutDownConfig = JSON.parseObject(ByteUtils.bytesToString(msgContent.pData));
					Object object = shutDownConfig.get("System.ManageShutDown");
					// A missing section toasts but keeps the screen open and stops the chain, so
					// PIR and lamp are not loaded and saveConfigs will refuse.
					if(object == null){
						LoadingDialog.getInstance(this).dismiss();
						Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
						return 0;
					}
					int shutDownMode = ((JSONObject) object).getInteger("ShutDownMode");
					for(int k = 0;k < sleepTimes.length;k++){
						if(shutDownMode == Integer.parseInt(sleepTimes[k].replace("s",""))){
							((Spinner) findViewById(R.id.sleep_time)).setSelection(k);
							break;
						}
					}
					// 请求人体感应配置
					FunSDK.DevGetConfigByJson(obtainDeviceHandle(),
							getDeviceName(), "Alarm.PIR", 1024, 0,5000, 0);
				}
				//PIR
				else if ("Alarm.PIR".equals(msgContent.str)) {
					LoadingDialog.getInstance(this).dismiss();
					try {
						pirConfig = JSON.parseObject(ByteUtils.bytesToString(msgContent.pData));
						// The section key comes from the reply's Name field rather than a fixed
						// string; the seek bar and spinner handlers find it the same way.
						JSONObject infoObject = pirConfig.getJSONObject(pirConfig.getString("Name"));
						int checktime = infoObject.getIntValue("PIRCheckTime");
						// A non-positive check time is replaced by 10 in the stored config, so a
						// save sends 10. The seek bar is zero-based: 10 seconds shows as progress
						// 9 and the text 10s.
						if(checktime <= 0){
							checktime = 10;
							infoObject.put("PIRCheckTime", checktime);
						}
						pirTimeSeekBar.setProgress(checktime - 1);

						FunSDK.DevGetConfigByJson(obtainDeviceHandle(),
								getDeviceName(), "System.OpenBreathLamp", 1024, -1, 5000, 0);
					}catch (Exception e){
						e.printStackTrace();
						Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
						this.finish();
					}
				}else if("System.OpenBreathLamp".equals(msgContent.str)){//呼吸灯
					LoadingDialog.getInstance(this).dismiss();
					try {
						breathLampConfig = JSON.parseObject(ByteUtils.bytesToString(msgContent.pData));
						int ret = breathLampConfig.getInteger("Ret");
						// 设备返回100时才让呼吸灯设置控件可见
						if(ret != 100){
							// Clearing breathLampConfig marks the lamp as unsupported for both the
							// save chain and the checkbox handler.
							breathLampConfig = null;
							return 0;
						}
						findViewById(R.id.relaLayoutOpenBreath).setVisibility(View.VISIBLE);//呼吸灯设置
						findViewById(R.id.lineOpenBreath).setVisibility(View.VISIBLE);//呼吸灯分割线

						JSONObject infoObject = (JSONObject) breathLampConfig.get("System.OpenBreathLamp");
						boolean openLamp = infoObject.getBooleanValue("OpenLamp");
						breathCheckBox.setChecked(openLamp);
					}catch (Exception e){
						e.printStackTrace();
						Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
						this.finish();
					}
				}
			}
			break;
			case 5129: {
				// Each successful set names the config just written and triggers the next one; a
				// failure is caught by the negative check above and stops the chain.
				if("NetWork.PMS".equals(msgContent.str)){
					// 保存待机时间
					FunSDK.DevSetConfigByJson(obtainDeviceHandle(), getDeviceName(),
							"System.ManageShutDown", shutDownConfig.toJSONString(),
							-1, 5000, 0);
				}else if("System.ManageShutDown".equals(msgContent.str)){
					FunSDK.DevSetConfigByJson(obtainDeviceHandle(), getDeviceName(),
							"Alarm.PIR", pirConfig.toJSONString(), -1, 5000, 0);
				}else if("Alarm.PIR".equals(msgContent.str)){
					if(breathLampConfig == null){//设备不支持功能
						LoadingDialog.getInstance(this).dismiss();
						Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
						this.finish();
					}else {//设备支持功能
						FunSDK.DevSetConfigByJson(obtainDeviceHandle(), getDeviceName(),
								"System.OpenBreathLamp", breathLampConfig.toJSONString(), -1, 5000, 0);
					}
				}else if("System.OpenBreathLamp".equals(msgContent.str)){
					LoadingDialog.getInstance(this).dismiss();
					Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
					this.finish();
				}
			}
			break;
		}
		return 0;
	}

	@Override
	public void initViews() {
		setContentView(R.layout.activity_developer);

		((XTitleBar) findViewById(R.id.developer_title)).setLeftClick(new XTitleBar.LeftClickListener() {
			@Override
			public void onClick2() {
				DeveloperActivity.this.finish();
			}
		});

		((XTitleBar) findViewById(R.id.developer_title)).setRightTvClick(new XTitleBar.RightClickListener() {
			@Override
			public void onClick3() {
				saveConfigs();
			}
		});

		setupSpinner(R.id.sleep_time, sleepTimes, new int[] { 0, 1 });
		setupSpinner(R.id.message_push_interval, pushIntervals, new int[] {0, 1, 2});

		((Spinner) findViewById(R.id.sleep_time)).setOnItemSelectedListener(this);
		((Spinner) findViewById(R.id.message_push_interval)).setOnItemSelectedListener(this);

		// Touch listeners set spinnerTouched before the user's pick reaches onItemSelected.
		findViewById(R.id.sleep_time).setOnTouchListener(this);
		findViewById(R.id.message_push_interval).setOnTouchListener(this);

		findViewById(R.id.no_disturb_mode_switch).setOnClickListener(this);
		findViewById(R.id.body_trigger_switch).setOnClickListener(this);

		breathCheckBox = (CheckBox) findViewById(R.id.checkBoxOpenBreath);
		breathCheckBox.setOnClickListener(this);

		((CheckBox) findViewById(R.id.no_disturb_mode_switch)).setChecked(!AlarmCallHelper.isCallViewOpen(this, getDeviceName()));

		pirTimeText = findViewById(R.id.txtPirTime);
		pirTimeSeekBar = findViewById(R.id.seekBarPirTime);
		pirTimeText.setText("1s");
		pirTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				// Shows the seconds as progress plus one, matching the zero-based bar.
				DeveloperActivity.getPirTimeText(DeveloperActivity.this).setText((i+1) + "s");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Writes only when the drag ends, and only once the PIR config has loaded.
				if(DeveloperActivity.getPirConfig(DeveloperActivity.this) == null){
					return;
				}
				JSONObject infoObject = DeveloperActivity.getPirConfig(DeveloperActivity.this)
						.getJSONObject(DeveloperActivity.getPirConfig(DeveloperActivity.this).getString("Name"));
				infoObject.put("PIRCheckTime", seekBar.getProgress()+1);
			}
		});
	}

	public final void saveConfigs() {
		// Sends NetWork.PMS first; the remaining configs follow from the set results in
		// OnFunSDKResult.
		if (netConfig == null || shutDownConfig == null || pirConfig == null) {
			Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
			return;
		}
		LoadingDialog.getInstance(this).show();
		FunSDK.DevSetConfigByJson(obtainDeviceHandle(), getDeviceName(),
				"NetWork.PMS", netConfig.toJSONString(), -1, 5000, 0);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int position,
			long id) {
		// Selections not preceded by a touch come from loading and are ignored.
		if (!spinnerTouched) {
			return;
		}
		switch (parent.getId()) {
			case R.id.message_push_interval:
				if(netConfig != null){
					int interval = Integer.parseInt(pushIntervals[position].replace("s",""));
					JSONObject object = netConfig.getJSONObject("NetWork.PMS");
					object.put("PushInterval", interval);
				}
				break;
			case R.id.body_trigger_time:
				if(pirConfig != null){
					// Position 0 gives EventLatch 0 and position 1 gives 10; any other position
					// writes 0.
					int eventLatch = 0;
					if(position == 0){
						eventLatch = 0;
					}else if(position == 1){
						eventLatch = 10;
					}
					JSONObject infoObject = pirConfig.getJSONObject(pirConfig.getString("Name"));
					JSONObject eventHandlerObject = infoObject.getJSONObject("EventHandler");
					eventHandlerObject.put("EventLatch", eventLatch);
				}
				break;
			case R.id.sleep_time:
				if(shutDownConfig != null){
					int interval = Integer.parseInt(sleepTimes[position].replace("s", ""));
					JSONObject object = shutDownConfig.getJSONObject("System.ManageShutDown");
					object.put("ShutDownMode", interval);
				}
				break;
		}
		// Cleared after each handled selection, so the next one needs a new touch.
		spinnerTouched = false;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.message_push_interval:
			case R.id.body_trigger_time:
			case R.id.sleep_time:
				spinnerTouched = true;
				break;
		}
		// Returning false lets the spinner still handle the touch and open.
		return false;
	}

	@Override
	public void onStateChanged(int id) {
		switch (id) {
			case R.id.body_trigger_switch:
				if(pirConfig != null){
					JSONObject infoObject = pirConfig.getJSONObject(pirConfig.getString("Name"));
					infoObject.put("Enable", ((CheckBox) findViewById(R.id.body_trigger_switch)).isChecked());
				}else{
					Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.no_disturb_mode_switch:
				// Checked means no-disturb, so the call view is opened only when unchecked; it is
				// saved at once, unlike the device settings.
				boolean callViewOpen = !((CheckBox) findViewById(R.id.no_disturb_mode_switch)).isChecked();
				AlarmCallHelper.setCallViewOpen(this, getDeviceName(), callViewOpen);
				Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();

				break;
			case R.id.checkBoxOpenBreath:
				if(breathLampConfig != null){
					JSONObject object = breathLampConfig.getJSONObject("System.OpenBreathLamp");
					object.put("OpenLamp", breathCheckBox.isChecked());
				}else{
					Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * Static accessors used by the anonymous seek bar listener.
	 */
	public static TextView getPirTimeText(DeveloperActivity activity){
		return activity.pirTimeText;
	}

	public static JSONObject getPirConfig(DeveloperActivity activity){
		return activity.pirConfig;
	}
}
