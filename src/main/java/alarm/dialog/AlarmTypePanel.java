/*
 * Shows a dialog of checkboxes for the snapshot, video and beep actions of the device's
 * Detect.MotionDetect alarm, and writes the choice back to the device. The constructor builds the
 * views first, then registers with FunSDK and a config manager, whose answers arrive later in
 * OnFunSDKResult and onSuccess2. show3 and a 5128 result both load the shared AppDataManager alarm
 * bean into alarmInfo and the boxes. Saving copies the boxes into that bean and sends it, and a
 * 5129 result hands a readable summary to the SaveListener. Dismissing the dialog unregisters the
 * config manager callback.
 */
package alarm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.BrowserLanguageBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPConsumerProCmdBean;
import com.lib.sdk.bean.SensorDevCfgList;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.VoiceTipBean;
import com.lib.sdk.bean.VoiceTipTypeBean;
import com.ui.controls.XTitleBar;
import com.sydevia.devset.alarmbell.view.DeviceAlarmBellActivity;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.util.ByteUtils;
import app.devicelist.FunSdkConfigManager;
import app.ui.listener.StringIntListener;
import app.util.LocaleCode;
import app.ui.dialog.LoadingDialog;

import java.io.Serializable;

/**
 * Dialog for choosing which actions (snapshot, video, beep) a motion detection alarm triggers.
 */
public class AlarmTypePanel extends WifiDialogBase implements StringIntListener, DialogInterface.OnDismissListener {

	public Activity activity4;
	public XTitleBar titleBar;
	public CheckBox snapCheck;
	public CheckBox videoCheck;
	public CheckBox voiceCheck;
	public RelativeLayout enableLayout;
	public LinearLayout nextLayout;
	/**
	 * Bean being edited, the same object held in AppDataManager; it stays null until a motion
	 * detection config is loaded, and saveSettings does nothing while it is null.
	 */
	public AlarmInfoBean alarmInfo;
	public Dialog dialog;
	public FunSdkConfigManager configManager;
	public VoiceTipTypeBean voiceTipType;
	public TextView beepText;

	public SaveListener saveListener;

	/**
	 * Summary built in saveSettings; it is passed to the listener only after the device reports
	 * success.
	 */
	public String alarmTypesText;
	/**
	 * Handle from FunSDK.RegUser(this); every SDK call made with it reports back through
	 * OnFunSDKResult.
	 */
	public int sdkHandle;
	/**
	 * Reused to parse the fetched config in OnFunSDKResult and to serialize the one sent in
	 * saveSettings.
	 */
	public HandleConfigData<Object> configData;

	public AlarmTypePanel(Activity activity) {
		this.activity4 = activity;
		// initViews must run first because initData changes enableLayout's visibility.
		initViews();
		initData();

	}

	public final void initData() {
		configData = new HandleConfigData<Object>();
		sdkHandle = FunSDK.RegUser(this);
		configManager = FunSdkConfigManager.getInstance(activity4, AlarmTypePanel.class.getName(),
				AppDataManager.getInstance().currentDevId, this);
		// The beep row is shown only when the device reports the voice-tips ability above zero;
		// otherwise it keeps the layout's default visibility.
		if (FunSDK.GetDevAbility(AppDataManager.getInstance().currentDevId, "OtherFunction/SupportAlarmVoiceTips") > 0) {
			enableLayout.setVisibility(View.VISIBLE);
		}
		if (FunSDK.GetDevAbility(AppDataManager.getInstance().currentDevId, "OtherFunction/SupportAlarmVoiceTipsType") > 0) {
			BrowserLanguageBean bean = new BrowserLanguageBean();
			bean.setBrowserLanguageType(LocaleCode.getLanguageCode());
			configManager.sendCommand("BrowserLanguage", 1040,
					HandleConfigData.getSendData("BrowserLanguage", "0x08", bean), null, 0, false);
		}
	}

	public final void bindListeners() {

		titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
			@Override
			public void onClick2() {
				// With unsaved changes a confirm dialog asks first; confirming closes the dialog
				// without saving, so the edits are dropped.
				if (isChanged()) {
					DialogUtils.showConfirmAndCancelDefault(activity4, FunSDK.TS("save_tip"), new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							titleBar.setLeftBtnValue(0);

						}
					}, null);
				} else {
					dialog.dismiss();
					titleBar.setLeftBtnValue(0);

				}
			}
		});

		titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
			@Override
			public void onClick3() {
				// The dialog closes at once; the device's reply still reaches OnFunSDKResult
				// through sdkHandle, and the loading dialog on activity4 stays up until then.
				saveSettings();
				dialog.dismiss();
			}
		});

		nextLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// voiceTipType is only set by an Ability.VoiceTipType answer in onSuccess2, so a
				// tap before that shows a data error instead.
				if (voiceTipType != null) {
					Intent intent = new Intent(activity4, DeviceAlarmBellActivity.class);
					intent.putExtra("voiceTips", (Serializable) voiceTipType.getVoiceTips());
					intent.putExtra("devId", AppDataManager.getInstance().currentDevId);
					// The result goes to activity4's onActivityResult, not to this dialog.
					activity4.startActivityForResult(intent, 100);
				} else {
					Toast.makeText(activity4, FunSDK.TS("Data_exception"), Toast.LENGTH_LONG).show();
				}
			}
		});
		videoCheck.setOnClickListener(v->{Toast.makeText(activity4, FunSDK.TS("sd_only"), Toast.LENGTH_LONG).show();});
	}

	public final void initViews() {
		dialog = new Dialog(activity4, R.style.MyDialog);
		// Any dismissal calls onDismiss, which unregisters from the config manager.
		dialog.setOnDismissListener(this);
		View v = LayoutInflater.from(activity4).inflate(R.layout.dlg_alarm_type, null);
		titleBar = v.findViewById(R.id.alarm_type_title);
		snapCheck = v.findViewById(R.id.alarm_img);
		videoCheck = v.findViewById(R.id.alarm_video);
		voiceCheck = v.findViewById(R.id.alarm_enable);
		enableLayout = v.findViewById(R.id.alarm_enable_ll);
		nextLayout = v.findViewById(R.id.ll_next);
		beepText = v.findViewById(R.id.tv_dev_beep);
		BaseActivity.translateViews(findLayoutRoot(v));
		dialog.setContentView(v);
		// Bound last because the listeners use the views found above.
		bindListeners();
	}

	public final void saveSettings() {
		if (alarmInfo == null)
			return;
		alarmInfo.EventHandler.SnapEnable = snapCheck.isChecked();
		// Set or clear bit 0 of the snapshot mask
		if (alarmInfo.EventHandler.SnapEnable) {
			// Other bits are kept: a mask of 6 becomes 7 when snapshots are enabled, and a mask of
			// 7 becomes 6 when they are disabled.
			alarmInfo.EventHandler.SnapShotMask = ByteUtils
					.toHexString(ByteUtils.toInt(alarmInfo.EventHandler.SnapShotMask) | 0x01);
			System.out.println(alarmInfo.EventHandler.SnapShotMask);
		} else {
			alarmInfo.EventHandler.SnapShotMask = ByteUtils
					.toHexString(ByteUtils.toInt(alarmInfo.EventHandler.SnapShotMask) & (~0x01));
		}

		alarmInfo.EventHandler.RecordEnable = videoCheck.isChecked();
		// Set or clear bit 0 of the record mask
		if (alarmInfo.EventHandler.RecordEnable) {
			alarmInfo.EventHandler.RecordMask = ByteUtils
					.toHexString(ByteUtils.toInt(alarmInfo.EventHandler.RecordMask) | 0x01);
		} else {
			alarmInfo.EventHandler.RecordMask = ByteUtils
					.toHexString(ByteUtils.toInt(alarmInfo.EventHandler.RecordMask) & (~0x01));
		}

		alarmInfo.EventHandler.VoiceEnable = voiceCheck.isChecked();
		// Snapshot and video checked gives "img,video," from the translated names, cut below to
		// "img,video"; nothing checked gives an empty string.
		StringBuilder builder = new StringBuilder();
		if (alarmInfo.EventHandler.SnapEnable) {
			builder.append(FunSDK.TS("type_img") + ",");
		}
		if (alarmInfo.EventHandler.RecordEnable) {
			builder.append(FunSDK.TS("type_video") + ",");
		}
		if (alarmInfo.EventHandler.VoiceEnable) {
			builder.append(FunSDK.TS("Beep") + "");
		}
		this.alarmTypesText = builder.toString();
		if (alarmTypesText.endsWith(",")) {
			alarmTypesText = alarmTypesText.substring(0, alarmTypesText.length() - 1);
		}
		// The shared bean is updated before the device answers, so a failed save still leaves the
		// new values in AppDataManager.
		AppDataManager.getInstance().alarmInfoBean = alarmInfo;
		FunSDK.DevSetConfigByJson(sdkHandle, AppDataManager.getInstance().currentDevId, "Detect.MotionDetect",
				configData.getSendData(BaseActivity.appendDeviceIndex("Detect.MotionDetect"), alarmInfo), 0, 5000, 0);
		// Dismissed by the next SDK result of any kind in OnFunSDKResult.
		LoadingDialog.getInstance(activity4).show();
		
		// Apply the same snapshot and record settings to every consumer sensor
		if (AppDataManager.getInstance().debugMode && AppDataManager.getInstance().sensorAlarm != null 
				&& AppDataManager.getInstance().sensorAlarm.SensorDevCfgList != null) {
			// Each sensor gets the panel's snapshot and record flags and masks, but not the beep
			// setting, plus its own command addressed by its DevID in Arg1.
			for (int i = 0; i < AppDataManager.getInstance().sensorAlarm.SensorDevCfgList.size(); ++i) {
				SensorDevCfgList dev = AppDataManager.getInstance().sensorAlarm.SensorDevCfgList.get(i);
				
				dev.ConsSensorAlarm.EventHandler.SnapEnable = alarmInfo.EventHandler.SnapEnable;
				dev.ConsSensorAlarm.EventHandler.SnapShotMask = alarmInfo.EventHandler.SnapShotMask;
				dev.ConsSensorAlarm.EventHandler.RecordEnable = alarmInfo.EventHandler.RecordEnable;
				dev.ConsSensorAlarm.EventHandler.RecordMask = alarmInfo.EventHandler.RecordMask;
				
		    	OPConsumerProCmdBean opConsumerProCmdBean = new OPConsumerProCmdBean();
		    	opConsumerProCmdBean.Cmd = "SetConsSensorAlarm";
		    	opConsumerProCmdBean.Arg1 = dev.DevID;
		    	opConsumerProCmdBean.ConsSensorAlarm = dev.ConsSensorAlarm;
		    	
				// Sent with sdkHandle, so each reply also reaches OnFunSDKResult, where no case
				// matches and only the loading dialog is closed or an error is shown.
				FunSDK.DevCmdGeneral(sdkHandle, AppDataManager.getInstance().currentDevId, 2046,
						"SetConsSensorAlarm", -1, 5000, HandleConfigData.getSendData("OPConsumerProCmd", "0x08", opConsumerProCmdBean).getBytes(), -1, 0);
			}
		}
	}

	public void show3() {
		// Reloading on every show drops unsaved ticks from the previous opening.
		refreshChecks();
		dialog.show();
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		LoadingDialog.getInstance(activity4).dismiss();
		// A negative arg1 is an error code; it is reported and neither case below runs.
		if (msg.arg1 < 0) {
			ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
			return 0;
		}
		switch (msg.what) {
			case 5128:
				if ("Detect.MotionDetect".equals((String) msgContent.str)) {
					// Publishes the parsed bean as the shared one before refreshChecks reads it
					// back.
					configData.getDataObj(ByteUtils.toText(msgContent.pData), AlarmInfoBean.class);
					AppDataManager.getInstance().alarmInfoBean = (AlarmInfoBean) configData.getObj();
					refreshChecks();
				}
				break;
			case 5129:
				if ("Detect.MotionDetect".equals((String) msgContent.str)) {
					Toast.makeText(activity4, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
					// setSaveListener must have been called before a save, since the listener is
					// called without a null check.
					saveListener.onSaved2(alarmTypesText);
				}
				break;

		}
		return 0;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (configManager != null) {
			configManager.removeCallback(AlarmTypePanel.class.getName());
		}
	}

	@Override
	public void onSuccess2(String name, int seq) {
		// seq 0 with Ability.VoiceTipType carries the tip list that refreshChecks requests; seq 2
		// reveals the bell row, after which refreshChecks starts requesting that list.
		if (seq == 0) {
			if (StringUtils.contrast(name, "Ability.VoiceTipType")) {
				voiceTipType = (VoiceTipTypeBean) configManager.getConfigObject(name);
				if (voiceTipType != null) {
					updateVoiceTipText();
				}
			}
		} else if (seq == 2) {
			nextLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFailure(String name, int seq) {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * alarmInfo must already be loaded; the new type stays local until saveSettings sends
	 * alarmInfo.
	 */
	public void setVoiceType(int type) {
		alarmInfo.EventHandler.VoiceType = type;
		updateVoiceTipText();
	}

	public final void refreshChecks() {
		// When the shared bean is null, the boxes keep their current state.
		alarmInfo = AppDataManager.getInstance().alarmInfoBean;
		if (alarmInfo != null) {
			snapCheck.setChecked(alarmInfo.EventHandler.SnapEnable);
			videoCheck.setChecked(alarmInfo.EventHandler.RecordEnable);
			voiceCheck.setChecked(alarmInfo.EventHandler.VoiceEnable);
		}
		if (nextLayout.getVisibility() == View.VISIBLE) {
			configManager.getConfig("Ability.VoiceTipType", -1, VoiceTipTypeBean.class, true);
		}
	}

	/**
	 * With no bean loaded, the field access throws and is caught, so nothing counts as changed.
	 */
	public final boolean isChanged() {
		try {
			if (snapCheck.isChecked() != alarmInfo.EventHandler.SnapEnable) {
				return true;
			}
			if (videoCheck.isChecked() != alarmInfo.EventHandler.RecordEnable) {
				return true;
			}
			if (voiceCheck.isChecked() != alarmInfo.EventHandler.VoiceEnable) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

	/**
	 * Every tip whose enum equals VoiceType sets the text, so with duplicates the last match wins;
	 * with no match the text is left unchanged.
	 */
	public final void updateVoiceTipText() {
		if (voiceTipType != null) {
			for (VoiceTipBean bean : voiceTipType.getVoiceTips()) {
				if (bean.getVoiceEnum() == alarmInfo.EventHandler.VoiceType) {
					beepText.setText(bean.getVoiceText());
				}
			}
		}
	}

	public interface SaveListener {
		public void onSaved2(String string);
	}

	public void setSaveListener(SaveListener saveListener) {
		this.saveListener = saveListener;
	}
}
