/*
 * Shows the settings menu for the current device, sends each tapped item to its sub-screen, and
 * changes which items are visible from what the device reports. onSetup registers for EventBus
 * events, binds the items in initViews, then calls loadDeviceInfo and checkCloudService.
 * loadDeviceInfo sends two config requests whose replies arrive later in OnFunSDKResult; those
 * replies reveal optional items and can start the door-lock query. Door-lock changes made
 * elsewhere arrive through updateDoorlock, and onDestroy undoes the EventBus registration made in
 * onSetup.
 */
package com.sydevia.devset;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.data.eventbusbean.DoorlockUpdate;
import com.sydevia.devset.alarm.view.DevDyncAlarmActivity;
import com.sydevia.devset.doorlock.contactspower.ContactsPowerActivity;
import com.sydevia.devset.doorlock.scenemode.SceneActivity;
import com.sydevia.devset.idr.PassAndPermAcrivity;
import com.sydevia.devset.lampalarm.view.LampAlarmActivity;
import com.sydevia.devset.sounddetect.view.SoundDetectionActivity;
import com.sydevia.devset.timingsleep.view.TimingSleepActivity;
import com.sydevia.wirednet.view.WiredNetActivity;

import app.settings.SettingsStore;
import app.device.AppDataManager;
import app.base.ErrorCodeManager;
import app.base.PermissionActivity;
import app.devconfig.ConfigCallback;
import app.contacts.ContactsModel;
import app.doorlock.DoorLockManager;
import alarm.dialog.DialogUtils;
import app.devicelist.PositionListener;
import app.devicelist.CloudCallback;
import app.devicelist.CloudServiceManager;
import app.util.DeviceTypeChecker;
import app.util.DeviceUtils;
import app.util.NetworkUtils;
import com.tbruyelle.rxpermissions2.Permission;
import app.util.ByteUtils;
import app.ui.dialog.LoadingDialog;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DevSettingActivity extends PermissionActivity implements
		PositionListener {
	/**
	 * A single parser is shared by both config replies; getObj is read right after a successful
	 * getDataObj, before the next reply can overwrite it.
	 */
	private HandleConfigData handleConfigData = new HandleConfigData();
	private XTitleBar titleBar;
	private ListSelectItem basicSetItem;//基本设置
	private ListSelectItem psdManageItem;//用户管理
	private ListSelectItem dyncAlarmItem;//动检报警
	private ListSelectItem storageManageItem;//录像储存
	private ListSelectItem advancedSetItem;//高级设置
	private ListSelectItem generalItem;
	private ListSelectItem netWorkSettingItem;//无线联网
	private ListSelectItem psdAndPerItem;//密码权限
	private ListSelectItem doorLockPowerItem;//联系人和权限
	private ListSelectItem doorLockSceneItem;//门锁模式设置
	private ListSelectItem storageCloudItem;//云存储
	private ListSelectItem restartDevItem;//重启
	private ListSelectItem timingSleepItem;//定时休眠
	private ListSelectItem networkSetItem;//网络设置
	private ListSelectItem lampAlarmSetItem;
	private ListSelectItem soundDetectionItem;
	private SystemInfoBean systemInfoBean;
	private SystemFunctionBean systemFunctionBean;

	private void openNetWorkSettings() {
		Intent intent = new Intent(DevSettingActivity.this, DevNetWorkSettingActivity.class);
		startActivity(intent);
	}

	/**
	 * Called with the view id of the tapped item, because initViews registers this activity as
	 * every item's click listener. Most cases only choose the screen to open, and the launch
	 * happens once at the end. Reboot, the cloud failure paths and lamp on an unsupported device
	 * leave intent null, so nothing is started.
	 */
	@Override
	public void onStateChanged(int id) {
		Intent intent = null;
		switch (id) {
			case R.id.list_sound_detection:
				intent = new Intent(DevSettingActivity.this, SoundDetectionActivity.class);
				intent.putExtra("devId", getDeviceName());
				break;
			case R.id.basic_set:
				intent = new Intent(DevSettingActivity.this, DevBasicSettingActivity.class);
				break;
			case R.id.psd_manage:
				intent = new Intent(DevSettingActivity.this, DevPsdManageActivity.class);
				break;
			case R.id.dync_alarm:
				intent = new Intent(DevSettingActivity.this, DevDyncAlarmActivity.class);
				break;
			case R.id.storage_manage:
				intent = new Intent(DevSettingActivity.this, DevStorageSettingActivity.class);
				break;
			case R.id.advanced_set:
				intent = new Intent(DevSettingActivity.this, DevAdvancedSettingActivity.class);
				break;
			case R.id.general:
				intent = new Intent(DevSettingActivity.this, DevAboutSettingActivity.class);
				break;
			case R.id.timing_sleep:
				intent = new Intent(DevSettingActivity.this, TimingSleepActivity.class);
				break;
			case R.id.psd_and_per://密码和权限
				intent = new Intent(DevSettingActivity.this, PassAndPermAcrivity.class);
				break;
			case R.id.door_lock_power://联系人权限
				intent = new Intent(DevSettingActivity.this, ContactsPowerActivity.class);
				break;
			case R.id.door_lock_scene://门锁场景
				intent = new Intent(DevSettingActivity.this, SceneActivity.class);
				break;
			case R.id.restart_dev:
				// The payload is built before the dialog opens and captured by the lambda, so the
				// reboot command is sent only when the user confirms; its reply is handled in
				// OnFunSDKResult under 5131 with str "OPMachine".
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("Action", "Reboot");
				DialogUtils.showConfirmAndCancelDefault(DevSettingActivity.this,
						FunSDK.TS("sure_reboot"), (view) -> {
							FunSDK.DevCmdGeneral(obtainDeviceHandle(),
									getDeviceName(), 1450, "OPMachine", 1024, 5000,
									HandleConfigData.getSendData("OPMachine", "0x01",
											jsonObject).getBytes(), -1, 0);
						}, null);
				break;
			case R.id.storage_cloud://云存储
				// A network type of 0 is treated as offline and stops the cloud screen from
				// opening; otherwise the device still has to pass ContactsModel.isSupported.
				if (NetworkUtils.getNetworkType(this) == 0) {
					Toast.makeText(DevSettingActivity.this, FunSDK.TS("network_disabled"),
							Toast.LENGTH_LONG).show();
				} else if (ContactsModel.isSupported(getDeviceName())) {
					intent = new Intent(DevSettingActivity.this, CloudWebActivity.class);
				} else {
					Toast.makeText(DevSettingActivity.this, FunSDK.TS("Cloud_Storage_Tip"),
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.net_work_setting:
				// This case returns instead of breaking because the screen opens only after the
				// permission flow finishes in onPermissionGranted.
				checkPermissions(FunSDK.TS("No_Permission_ACCESS_FINE_LOCATION"),
						new String[] {Manifest.permission.ACCESS_FINE_LOCATION});//WIFI连接需要的权限
				return;
			case R.id.network_set:
				intent = new Intent(DevSettingActivity.this, WiredNetActivity.class);
				break;
			case R.id.lamp_alarm_set:
				// The same server-port check that initViews uses to show or hide this item; a
				// device that fails it gets a dialog instead of the screen.
				if (DeviceTypeChecker.isSpecialType(AppDataManager.getInstance().serverPort)) {
					intent = new Intent(DevSettingActivity.this, LampAlarmActivity.class);
				} else {
					DialogUtils.showConfirmDefault(DevSettingActivity.this,
							FunSDK.TS("TR_Not_Lamp_Dev_Click_Lamp_Function_Tip"), null);
				}
				break;
			default:
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * Grants are chained: a fine-location grant on API 33 or later starts a second request for
	 * NEARBY_WIFI_DEVICES, and network settings open only when that second grant arrives. On older
	 * APIs they open right after location is granted. Denials reach the empty callbacks below, so
	 * nothing opens.
	 */
	@Override
	public void onPermissionGranted(Permission result) {
		if (result.name.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {//WIFI连接需要的权限 在tiramisu以上WIFI获取额外的权限
				String[] permissions = new String[] {
						Manifest.permission.NEARBY_WIFI_DEVICES,
				};
				checkPermissions(FunSDK.TS("TR_No_Permission_ACCESS_NEARBY_WIFI_DEVICES"),
						permissions);
			} else {
				openNetWorkSettings();
			}
		} else if (result.name.equals(Manifest.permission.NEARBY_WIFI_DEVICES)) {
			//tiramisu 以上的系统需要额外的权限
			openNetWorkSettings();
		}
	}

	@Override
	public void onResult(Permission result) {
	}

	@Override
	public void onPermissionResult(boolean granted, Permission result) {
	}

	/**
	 * Reloads all device info whatever id is passed, which also shows the loading dialog again.
	 */
	@Override
	public void onItemSelected2(int id) {
		loadDeviceInfo();
	}

	@Override
	public void onDestroy() {
		// Balances the register call in onSetup, then clears door-lock callbacks still pending in
		// DoorLockManager before the activity is torn down.
		EventBus.getDefault().unregister(this);
		DoorLockManager.getInstance().clearPendingCallbacks();
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Coming back from a sub-screen re-enables the door-lock items; their visibility stays as
		// it was.
		enableDoorLockItems();
	}

	/**
	 * The loading dialog is dismissed on both success and failure. Only a non-null result with ADD
	 * true swaps password management for the password-and-permission item and shows the two
	 * door-lock items. A null result or ADD false leaves the layout unchanged. This query can run
	 * twice in one load: once from the ability check in loadDeviceInfo and once from the
	 * SystemFunction reply.
	 */
	private void queryDoorLockAdded() {
		LoadingDialog.getInstance(this).show();
		DoorLockManager.getInstance().isDoorLockAdded(
				getDeviceName(), new ConfigCallback<DoorLockAdded>() {
					@Override
					public void onSuccess(DoorLockAdded doorLockAdded) {
						LoadingDialog.getInstance(DevSettingActivity.this).dismiss();
						//是门锁以后，替换密码权限菜单项，联系人权限需要显示
						if (doorLockAdded != null && doorLockAdded.ADD) {
							getPsdAndPerItem(DevSettingActivity.this).setVisibility(View.VISIBLE);
							getPsdManageItem(DevSettingActivity.this).setVisibility(View.GONE);
							getDoorLockPowerItem(DevSettingActivity.this).setVisibility(
									View.VISIBLE);
							doorLockSceneItem.setVisibility(View.VISIBLE);
							refreshDoorLockItems(DevSettingActivity.this);
						}
					}

					@Override
					public void onFailure(Message msg, MsgContent ex, String cmd) {
						LoadingDialog.getInstance(DevSettingActivity.this).dismiss();
					}
				});
	}

	/**
	 * Plain field accessors used by the anonymous callbacks; each returns the field as bound in
	 * initViews.
	 */
	private static ListSelectItem getPsdAndPerItem(DevSettingActivity activity) {
		return activity.psdAndPerItem;
	}

	private static ListSelectItem getPsdManageItem(DevSettingActivity activity) {
		return activity.psdManageItem;
	}

	private static ListSelectItem getDoorLockPowerItem(DevSettingActivity activity) {
		return activity.doorLockPowerItem;
	}

	private static void refreshDoorLockItems(DevSettingActivity activity) {
		activity.enableDoorLockItems();
	}

	private static ListSelectItem getStorageCloudItem(DevSettingActivity activity) {
		return activity.storageCloudItem;
	}

	/** 对于门锁切换到本页面时，下列菜单项设置为可用 */
	private void enableDoorLockItems() {
		// The icon change is posted to the view's queue, so it runs on the UI thread after the
		// current layout work.
		doorLockPowerItem.setEnabled(true);
		doorLockSceneItem.setEnabled(true);
		doorLockPowerItem.post(
                () -> doorLockPowerItem.getImageLeft().setBackgroundResource((R.drawable.contact_power)));
	}

	/**
	 * 接收门锁变化
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateDoorlock(DoorlockUpdate doorlockUpdate) {
		// Events for other devices are ignored. noDoorlock true restores the plain password
		// layout; false gives the same layout as a successful queryDoorLockAdded and re-enables
		// the door-lock items.
		if (doorlockUpdate.devId.equals(getDeviceName())) {
			if (doorlockUpdate.noDoorlock) {
				psdAndPerItem.setVisibility(View.GONE);
				psdManageItem.setVisibility(View.VISIBLE);
				doorLockPowerItem.setVisibility(View.GONE);
				doorLockSceneItem.setVisibility(View.GONE);
			} else {
				psdAndPerItem.setVisibility(View.VISIBLE);
				psdManageItem.setVisibility(View.GONE);
				doorLockPowerItem.setVisibility(View.VISIBLE);
				doorLockSceneItem.setVisibility(View.VISIBLE);
				enableDoorLockItems();
			}
		}
	}

	@Override
	public void onSetup(Bundle savedInstanceState) {
		// The order matters: the layout must exist before initViews looks up views, and initViews
		// must run before loadDeviceInfo, which changes soundDetectionItem. Registering first
		// means door-lock events sent during loading are not missed.
		setContentView(R.layout.dev_set);
		//注册接收
		EventBus.getDefault().register(this);
		initViews();
		loadDeviceInfo();
		checkCloudService();
	}

	private void loadDeviceInfo() {
		// One dialog covers two requests, but OnFunSDKResult dismisses it on the first reply of
		// any kind. An ability value above 0 is treated as supported.
		LoadingDialog.getInstance(this).show();
		FunSDK.DevGetConfigByJson(obtainDeviceHandle(), getDeviceName(), "SystemInfo", 1024,
				-1, 5000, 0);//获取版本信息
		FunSDK.DevGetConfigByJson(obtainDeviceHandle(), getDeviceName(), "SystemFunction", 1024,
				-1, 5000, 0);//获取能力级
		if (FunSDK.GetDevAbility(getDeviceName(), "OtherFunction/SupportDoorLock") > 0) {
			queryDoorLockAdded();
		}
		if (FunSDK.GetDevAbility(getDeviceName(), "OtherFunction/SupportVolumeDetect") > 0) {
			soundDetectionItem.setVisibility(View.VISIBLE);
		}
	}

	private void checkCloudService() {
		// Devices without cloud support skip the query, so the storage item keeps its layout
		// visibility.
		if (!DeviceUtils.isCloudSupported(this, getDeviceName())) {
			return;
		}

		CloudServiceManager.getInstance().queryCloud(this, getDeviceName(), true,
				new CloudCallback<Map<String, Object>>() {
					@Override
					public void onResult(Map<String, Object> data) {
						// A missing key counts as false. The flags are checked in the order
						// normal, enable, support. For example, support=true, enable=true,
						// normal=false gives status 2 and the orange "out_of_date" label. If all
						// three are false, status stays 0 and the item is left untouched.
						boolean support = false;//是否支持商业包月
						if (data.containsKey("xmc.service.support")) {
							support = (boolean) (data.get("xmc.service.support"));
						}
						boolean enable = false;//商业包月是否可用
						if (data.containsKey("xmc.service.enable")) {
							enable = (boolean) (data.get("xmc.service.enable"));
						}
						boolean normal = false;//商业包月是否使用中
						if (data.containsKey("xmc.service.normal")) {
							normal = (boolean) (data.get("xmc.service.normal"));
						}
						/**
						 * -1 商业包月状态未知
						 * 0 当前未使用商业包月
						 * 1 商业包月使用中
						 * 2 商业包月过期状态
						 * 3 商业包月未开通
						 */
						int status = 0;
						if (normal) {
							status = 1;
						} else if (enable) {
							status = 2;
						} else if (support) {
							status = 3;
						}
						switch (status) {
							case -1:// -1 查询失败
							case 0:// 0 不支持
								break;
							case 1:// 1 使用中
								getStorageCloudItem(DevSettingActivity.this).setVisibility(View.VISIBLE);
								getStorageCloudItem(DevSettingActivity.this).setRightText(
										FunSDK.TS("in_normal_use"));
								getStorageCloudItem(DevSettingActivity.this).setRightTextColor(
										getResources().getColor(R.color.healthy_green));
								break;
							case 2:// 2 已过期
								getStorageCloudItem(DevSettingActivity.this).setVisibility(View.VISIBLE);
								getStorageCloudItem(DevSettingActivity.this).setRightText(
										FunSDK.TS("out_of_date"));
								getStorageCloudItem(DevSettingActivity.this).setRightTextColor(
										getResources().getColor(R.color.warning_orange));
								break;
							case 3:// 3 未开通
								getStorageCloudItem(DevSettingActivity.this).setVisibility(View.VISIBLE);
								getStorageCloudItem(DevSettingActivity.this).setRightText(
										FunSDK.TS("not_opened"));
								getStorageCloudItem(DevSettingActivity.this).setRightTextColor(
										getResources().getColor(R.color.hint_color));
								break;
							default:
								//隐藏
								getStorageCloudItem(DevSettingActivity.this).setVisibility(View.GONE);
								break;
						}
					}
				}, "xmc.service");
	}

	private void initViews() {
		// The back arrow only finishes this activity.
		titleBar = findViewById(R.id.dev_set_title);
		titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
			@Override
			public void onClick2() {
				DevSettingActivity.this.finish();
			}
		});
		basicSetItem = findViewById(R.id.basic_set);//基本参数
		psdManageItem = findViewById(R.id.psd_manage);//密码设置
		dyncAlarmItem = findViewById(R.id.dync_alarm);//联动设置
		storageManageItem = findViewById(R.id.storage_manage);//存储设置
		advancedSetItem = findViewById(R.id.advanced_set);//高级设置
		generalItem = findViewById(R.id.general);//常规设置
		netWorkSettingItem = findViewById(R.id.net_work_setting);//无线联网
		psdAndPerItem = findViewById(R.id.psd_and_per);//密码和权限
		doorLockPowerItem = findViewById(R.id.door_lock_power);//授权管理
		doorLockSceneItem = findViewById(R.id.door_lock_scene);//门锁场景
		storageCloudItem = findViewById(R.id.storage_cloud);//云存储
		restartDevItem = findViewById(R.id.restart_dev);//重启
		timingSleepItem = findViewById(R.id.timing_sleep);//定时休眠
		networkSetItem = findViewById(R.id.network_set);//网络设置
		lampAlarmSetItem = findViewById(R.id.lamp_alarm_set);
		soundDetectionItem = findViewById(R.id.list_sound_detection);

		// Every item shares one listener, and onStateChanged tells them apart by view id.
		basicSetItem.setOnClickListener(this);
		psdManageItem.setOnClickListener(this);
		dyncAlarmItem.setOnClickListener(this);
		storageManageItem.setOnClickListener(this);
		advancedSetItem.setOnClickListener(this);
		generalItem.setOnClickListener(this);
		networkSetItem.setOnClickListener(this);
		netWorkSettingItem.setOnClickListener(this);
		psdAndPerItem.setOnClickListener(this);
		doorLockPowerItem.setOnClickListener(this);
		doorLockSceneItem.setOnClickListener(this);
		storageCloudItem.setOnClickListener(this);
		restartDevItem.setOnClickListener(this);
		timingSleepItem.setOnClickListener(this);
		lampAlarmSetItem.setOnClickListener(this);
		soundDetectionItem.setOnClickListener(this);

		// Login type 2 hides the motion alarm item. The serverPort checks hide reboot and choose
		// whether the lamp item is shown, before any device reply arrives.
		if (AppDataManager.getInstance().getLoginType(this) == 2) {
			dyncAlarmItem.setVisibility(View.GONE);//隐藏动检报警设置
		}
		if (SettingsStore.isKnownEvent(AppDataManager.getInstance().serverPort)) {
			restartDevItem.setVisibility(View.GONE);
		}
		if (DeviceTypeChecker.isSpecialType(AppDataManager.getInstance().serverPort)) {
			//是特殊类型，显示灯泡设置
			lampAlarmSetItem.setVisibility(View.VISIBLE);
		} else {
			lampAlarmSetItem.setVisibility(View.GONE);
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// The loading dialog is dismissed on every SDK reply, whichever request it answers. This
		// method returns 0 on every path.
		LoadingDialog.getInstance(this).dismiss();
		switch (msg.what) {
			case 5131:// 命令调用返回
				// Only the reboot command is handled here. A negative arg1 or missing data goes to
				// the error manager; otherwise a short "wait_reboot" toast is shown.
				if ("OPMachine".equals(msgContent.str)) {//重启
					if (msg.arg1 < 0 || msgContent.pData == null) {
						ErrorCodeManager.getInstance().showErrorWithCallback(msg.what,
								msg.arg1, msgContent.str, true, this);
					} else {
						Toast.makeText(DevSettingActivity.this,
								FunSDK.TS("wait_reboot"), Toast.LENGTH_SHORT).show();
					}
					return 0;
				}
				break;
			case 5128://获取json配置
				// An error on either config request shows the error and stops, so no abilities are
				// applied from that reply.
				if (msg.arg1 < 0) {
					ErrorCodeManager.getInstance().showErrorWithCallback(
							msg.what, msg.arg1, msgContent.str, true, this);
					return 0;
				}
				// This check runs on every successful config reply, SystemInfo or SystemFunction.
				// Setting VISIBLE twice has no further effect.
				if (FunSDK.GetDevAbility(getDeviceName(),
						"NetServerFunction/WifiModeSwitch") > 0) {
					findViewById(R.id.net_work_setting).setVisibility(View.VISIBLE);
				}
				if (msgContent.str.equals("SystemInfo")) {//获取序列号
					if (msgContent.pData != null) {
						String json = ByteUtils.toText(msgContent.pData);
						// The parsed SystemInfo is stored under its serial number, together with
						// msg.arg2.
						if (handleConfigData.getDataObj(json, SystemInfoBean.class)) {
							systemInfoBean = (SystemInfoBean) handleConfigData.getObj();
							AppDataManager.getInstance().setDeviceState(
									systemInfoBean.getSerialNo(), systemInfoBean, msg.arg2);
						}
					}
				}

				if (msgContent.str.equals("SystemFunction")) {//获取系统能力级
					if (msgContent.pData != null) {
						String json = ByteUtils.toText(msgContent.pData);
						if (handleConfigData.getDataObj(json, SystemFunctionBean.class)) {
							systemFunctionBean =
									(SystemFunctionBean) handleConfigData.getObj();
							// Timing sleep is only ever made visible here. The network item is
							// shown or hidden from SupportSetDigIP on each reply, and
							// SupportDoorLock starts the door-lock query again.
							if (systemFunctionBean.OtherFunction.SupportTimingSleep) {//支持定时休眠
								setViewVisibility2(R.id.timing_sleep, View.VISIBLE);
							}
							if (systemFunctionBean.OtherFunction.SupportDoorLock) {//门锁查询是否有联系人绑定了门锁
								queryDoorLockAdded();
							}
							if (systemFunctionBean.OtherFunction.SupportSetDigIP) {
								setViewVisibility2(R.id.network_set, View.VISIBLE);
							} else {
								setViewVisibility2(R.id.network_set, View.GONE);
							}
						}
					}
				}
				break;
		}
		return 0;
	}

}
