/*
 * Lists alarm messages taken from the shared AppDataManager list, opens the alarm picture viewer
 * for entries that carry a picture, and can search the device's recordings from an alarm's start
 * time to open playback. The device serial comes from the "SN" intent extra or getDeviceName(),
 * and its type from the stored device record. SDK replies arrive in OnFunSDKResult, where a
 * StorageInfo reply sums partition space to switch the adapter's edit mode. The recording path
 * runs from a wake-up success, through an SD-card check with a 10-second fallback on handler, to
 * searchRecordsAt, whose RecordFileSearcher reports back to onSearchResult or onSearchError.
 */
package com.sydevia.devset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.MyApplication;
import com.ui.controls.XTitleBar;
import com.xm.device.idr.entity.CallBack;
import com.sydevia.activity.PlayBackActivity;
import com.sydevia.entity.AlarmInfo;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.core.AppContext;
import app.ui.dialog.LoadingDialog;
import app.idr.alarm.DeviceHandle;
import app.idr.alarm.DeviceStateListener;
import app.ui.adapter.AlarmMessageAdapter;
import app.ui.adapter.OnItemActionListener;
import alarm.dialog.DialogUtils;
import app.devicelist.PositionListener;
import app.playback.file.FileSearcher;
import app.main.playback.file.RecordFileSearcher;
import app.util.ByteUtils;

import java.util.List;

public class MessageNotificationActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, OnItemActionListener, FileSearcher.SearchCallback, PositionListener {
	public AlarmMessageAdapter adapter;
	/**
	 * Same list object the adapter shows and the click handlers index by position; onDestroy
	 * clears the shared copy in AppDataManager.
	 */
	public List<AlarmInfo> alarmList;
	public ListView listView;
	public DeviceHandle storageManager;
	public RecordFileSearcher fileSearcher;
	public String deviceSn;
	public int deviceType;
	/**
	 * Kept so the 5101 retry in onItemSelected2 can repeat the last search with the same window.
	 */
	public H264_DVR_FINDINFO findInfo;
	/**
	 * Alarm start time split into year, month, day, hour, minute, second; filled by
	 * searchRecordsAt and read again in onSearchResult.
	 */
	public int[] dateParts;
	/**
	 * Shared by the SD-card check and the timeout; its position doubles as an "active" flag, with
	 * -1 meaning the timeout has already run.
	 */
	public SdCardListener searchListener = new SdCardListener();

	public MessageNotificationActivity() {
		new WakeUpCallback();
	}

	@Override
	public void onSetup(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message_notification);

		alarmList = AppDataManager.getInstance().getAlarmInfos();

		listView = (ListView) findViewById(R.id.listview);
		XTitleBar titleBar = findViewById(R.id.MessageNotification_title);
		titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
			@Override
			public void onClick2() {
				finish();
			}
		});
		adapter = new AlarmMessageAdapter(alarmList, this);
		adapter.setItemClickListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Runs after the adapter is attached, so deviceSn and deviceType are set before any click
		// can start the picture viewer.
		loadDeviceInfo();
	}

	public final void loadDeviceInfo() {
		Intent extras = getIntent();
		if (extras != null) {
			deviceSn = extras.getStringExtra("SN");
		}

		if (StringUtils.isStringNULL(deviceSn)) {
			deviceSn = getDeviceName();
		}

		SDBDeviceInfo deviceInfo = AppDataManager.getInstance().findDevice(deviceSn);
		if (deviceInfo != null) {
			deviceType = deviceInfo.st_7_nType;
		} else {
			// Fallback type when the serial has no stored device record; 21 is also the type
			// onSearchResult sends to playback.
			deviceType = 21;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// A non-negative arg1 is success. -11301 opens the password dialog with msg.what as the
		// command code, so onItemSelected2 can reissue that command; any other negative code
		// closes the loading dialog and shows the error.
		if (msg.arg1 >= 0) {
			switch (msg.what) {
				// Reply to the StorageInfo request made in onItemSelected2.
				case 5128:
					LoadingDialog.getInstance(MessageNotificationActivity.this).dismiss();
					if ("StorageInfo".equals(msgContent.str)) {
						if (msgContent.pData != null && msgContent.pData.length > 0) {
							String json = ByteUtils.bytesToString(msgContent.pData);
							JSONObject bean = JSON.parseObject(json);
							String name = bean.getString("Name");
							// The partition array sits under the key named by the "Name" value.
							// Each entry's PartNumber says how many "Partition" elements to read,
							// and their TotalSpace strings are summed, so totals of 100 and 0 give
							// space 100.
							JSONArray partitions = bean.getJSONArray(name);
							long space = 0L;
							for (int i = 0; i < partitions.size(); i++) {
								int number = ((JSONObject) partitions.get(i)).getInteger("PartNumber");
								for (int j = 0; j < number; j++) {
									space += ByteUtils.toLong(((JSONObject) ((JSONObject) partitions.get(i)).getJSONArray("Partition").get(j)).getString("TotalSpace"));
								}
							}
							Log.d("dev-------", "space :" + space);
							// Edit mode is turned on only when at least one partition reports a
							// non-zero total size.
							if (space > 0) {
								adapter.setEditMode(true);
							} else {
								adapter.setEditMode(false);
							}
							adapter.notifyDataSetChanged();
						}
					}
					break;
			}
		} else if (msg.arg1 == -11301) {
			DialogUtils.showPasswordSetup(this,
					AppDataManager.getInstance().findDevice(deviceSn), msg.what, this);
		} else {
			LoadingDialog.getInstance(MessageNotificationActivity.this).dismiss();
			ErrorCodeManager.getInstance().showError(
					msg.what, msg.arg1, msgContent.str, true);
		}
		return 0;
	}

	@Override
	public void onItemAction(int position) {
		AlarmInfo alarmInfo = alarmList.get(position);
		// Unlike onItemClick, this accepts any non-zero picture size, so a negative size opens the
		// viewer here but shows the toast there.
		if (alarmInfo != null && alarmInfo.getPicSize() != 0 && alarmInfo.getId() != null) {
			Intent intent = new Intent(MessageNotificationActivity.this, AlarmPicViewActivity.class);
			intent.putExtra("alarm", alarmInfo);
			intent.putExtra("devId", deviceSn);
			intent.putExtra("devType", deviceType);
			startActivity(intent);
		} else {
			Toast.makeText(this, FunSDK.TS("No_Push_Pic"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AlarmInfo alarmInfo = alarmList.get(position);
		if (alarmInfo != null && alarmInfo.getPicSize() > 0 && alarmInfo.getId() != null) {
			Intent intent = new Intent(MessageNotificationActivity.this, AlarmPicViewActivity.class);
			intent.putExtra("alarm", alarmInfo);
			intent.putExtra("devId", deviceSn);
			intent.putExtra("devType", deviceType);
			startActivity(intent);
		} else {
			Toast.makeText(this, FunSDK.TS("No_Push_Pic"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemSelected2(int msgCmd) {
		// Called back with the command code from the password dialog. It resends the StorageInfo
		// query for 5128, or repeats the last record search for 5101.
		switch (msgCmd) {
			case 5128:
				LoadingDialog.getInstance(MessageNotificationActivity.this).show();
				FunSDK.DevGetConfigByJson(obtainDeviceHandle(), deviceSn, "StorageInfo", 1024, -1, 5000, 0);
				break;
			case 5101:
				LoadingDialog.getInstance(MessageNotificationActivity.this).show();
				fileSearcher.startSearch(deviceSn, findInfo);
				break;
		}
	}

	@Override
	public void onStateChanged(int state) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Handles SD-card state changes once a wake-up succeeds. States -1 and 0 mean no card, and 1
	 * starts the search. Other states are ignored, so the 10-second timer decides the outcome.
	 */
	public class SdCardListener implements DeviceStateListener {

		public int position;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onStateChanged(int state, int currentSpace, int totalSpace) {
			if (position < 0) {
				return;
			}
			// Stopping the check and clearing the handler here keeps the pending timeout from also
			// acting on the same alarm.
			if (state == -1 || state == 0) {
				LoadingDialog.getInstance(MessageNotificationActivity.this).dismiss();
				storageManager.stopCheckSdCard();
				handler.removeCallbacksAndMessages(null);
				Toast.makeText(MyApplication.getInstance(), "设备无SD卡", Toast.LENGTH_LONG).show();
			} else if (state == 1) {
				storageManager.stopCheckSdCard();
				handler.removeCallbacksAndMessages(null);
				searchRecordsAt(position);
			}
		}
	}

	/**
	 * After a successful wake-up, it checks the SD card for the alarm at position. If the card is
	 * not ready within 10 seconds, the timeout reads getSdStatus: 1 searches, 2 or -2 means the
	 * card is still loading, and anything else means no card.
	 */
	public class WakeUpCallback implements CallBack<Boolean> {

		public int position;

		@Override
		public void onSuccess(Boolean data) {
			if (data) {
				LoadingDialog.getInstance(MessageNotificationActivity.this).show();
				searchListener.setPosition(position);
				storageManager.startCheckSdCard(searchListener);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Disables the listener first, so a late state change cannot start a
						// second search after the timeout.
						searchListener.setPosition(-1);
						storageManager.stopCheckSdCard();
						LoadingDialog.getInstance(MessageNotificationActivity.this).dismiss();
						int cardState = storageManager.getSdStatus();
						switch (cardState) {
							default:
								Toast.makeText(MyApplication.getInstance(), FunSDK.TS("No_SDcard"), Toast.LENGTH_LONG).show();
								break;
							case 1:
								searchRecordsAt(position);
								break;
							case 2:
							case -2:
								Toast.makeText(MyApplication.getInstance(), FunSDK.TS("wait_SD_card_load"), Toast.LENGTH_LONG).show();
								break;
						}
					}
				}, 10000);
			}
		}

		@Override
		public void onError(Message msg, MsgContent msgContent) {
			getAppHelper().dismiss();
			// -11301 sends the user through the password prompt in wakeDevice; any other error
			// just reports the failed wake-up.
			if (msg.arg1 == -11301) {
				wakeDevice(msg);
			} else {
				Toast.makeText(getApplicationContext(),
						"唤醒门铃失败，请重新唤醒门铃...", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onFail(int step) {
		}
	}

	/**
	 * Holds only the SD-check timeout; removeCallbacksAndMessages(null) drops every pending task
	 * on it.
	 */
	public Handler handler = new Handler();
	/**
	 * Wake-up callback used by the password retry in wakeDevice. On success it only shows the
	 * loading dialog and does not start the SD-card check.
	 */
	public CallBack<Boolean> callBack = new CallBack<Boolean>() {
		@Override
		public void onSuccess(Boolean data) {
			if (data) {
				LoadingDialog.getInstance(MessageNotificationActivity.this).show();
			}
		}

		@Override
		public void onError(Message msg, MsgContent msgContent) {
			getAppHelper().dismiss();
			if (msg.arg1 == -11301) {
				wakeDevice(msg);
			} else {
				Toast.makeText(getApplicationContext(), "唤醒门铃失败，请重新唤醒门铃...", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFail(int step) {

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppDataManager.getInstance().setAlarmInfos(null);
	}

	@Override
	public void onSearchResult(Object obj) {
		// A null result means no matching recording was found. Otherwise the alarm time is passed
		// to playback with the month reduced by one, so month 5 is sent as 4.
		LoadingDialog.getInstance(MessageNotificationActivity.this).dismiss();
		if (obj == null) {
			Toast.makeText(getApplicationContext(), FunSDK.TS("menu_video_tip"), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(MessageNotificationActivity.this, PlayBackActivity.class);
		intent.putExtra("year", dateParts[0]);
		intent.putExtra("month", dateParts[1] - 1);
		intent.putExtra("day", dateParts[2]);
		intent.putExtra("hour", dateParts[3]);
		intent.putExtra("min", dateParts[4]);
		intent.putExtra("sec", dateParts[5]);
		// Playback is opened for AppDataManager.currentDevId with type 21, not for deviceSn and
		// deviceType.
		String devId = AppDataManager.getInstance().currentDevId;
		intent.putExtra("devId", devId);
		intent.putExtra("devType", 21);
		intent.putExtra("idrStartPlay", 1);
		startActivity(intent);
	}

	@Override
	public void onSearchError(Message msg, MsgContent msgContent) {
		LoadingDialog.getInstance(MessageNotificationActivity.this).dismiss();
		if (msg.arg1 == -11301) {
			DialogUtils.showPasswordSetup(this,
					AppDataManager.getInstance().findDevice(deviceSn), msg.what, this);
		} else if (msg.arg1 == -400010) {
			Toast.makeText(this, FunSDK.TS("Video_Not_Found"), Toast.LENGTH_SHORT).show();
		} else {
			ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
		}
	}

	/**
	 * Asks for the device password; on confirm it retries the wake-up with callBack and shows the
	 * "Searching" message only if wakeUp returns true.
	 */
	public final void wakeDevice(Message msg) {
		DialogUtils.showPasswordSetup(AppContext.getContext(),
				AppDataManager.getInstance().findDevice(deviceSn),
				msg.what, new PositionListener() {

					@Override
					public void onItemSelected2(int position) {
						if (storageManager.wakeUp(callBack)) {
							getAppHelper().showWithMessage(FunSDK.TS("Searching"));
						}
					}
				});
	}

	public final void searchRecordsAt(int position) {
		LoadingDialog.getInstance(MessageNotificationActivity.this).show();
		// The start time's text has spaces and dashes turned into colons before splitting, so a
		// date followed by "08:30:15" yields six numbers ending in 8, 30, 15. parseInt drops the
		// leading zeros.
		String stringTime = alarmList.get(position).getStartTime().toString();

		stringTime = stringTime.replace(" ", ":");
		stringTime = stringTime.replace("-", ":");
		String[] datetime = stringTime.split(":");

		// Allocated once, with the length of the first parsed time. Later calls reuse the same
		// array and expect the same six fields.
		if (dateParts == null) {
			dateParts = new int[datetime.length];
		}

		for (int i = 0; i < datetime.length; i++) {
			dateParts[i] = Integer.parseInt(datetime[i]);
		}
		// The search window runs from the alarm time to 23:59:59 of the same day, on channel 0
		// with file and stream type 0.
		findInfo = new H264_DVR_FINDINFO();
		findInfo.st_2_startTime.st_0_dwYear = dateParts[0];
		findInfo.st_2_startTime.st_1_dwMonth = dateParts[1];
		findInfo.st_2_startTime.st_2_dwDay = dateParts[2];
		findInfo.st_2_startTime.st_3_dwHour = dateParts[3];
		findInfo.st_2_startTime.st_4_dwMinute = dateParts[4];
		findInfo.st_2_startTime.st_5_dwSecond = dateParts[5];

		findInfo.st_3_endTime.st_0_dwYear = dateParts[0];
		findInfo.st_3_endTime.st_1_dwMonth = dateParts[1];
		findInfo.st_3_endTime.st_2_dwDay = dateParts[2];
		findInfo.st_3_endTime.st_3_dwHour = 23;
		findInfo.st_3_endTime.st_4_dwMinute = 59;
		findInfo.st_3_endTime.st_5_dwSecond = 59;

		findInfo.st_0_nChannelN0 = 0;
		//暂时无法确认，感觉只是区分录像的type
		findInfo.st_1_nFileType = 0;
		findInfo.st_6_StreamType = 0;

		// A new searcher is made for each search, with this activity as its callback, and the 5101
		// retry uses it.
		fileSearcher = new RecordFileSearcher();
		fileSearcher.setCallback(this);
		//出不出结果还是跟硬盘里有没有该时间段的录像文件有关
		fileSearcher.startSearch(deviceSn, findInfo);
		//测试代码--打印位置时间
		Log.d("dev-------", "position  " + position + "time   :" + stringTime);
	}
}
