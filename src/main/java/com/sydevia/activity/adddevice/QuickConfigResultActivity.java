/*
 * Drives the final step of adding a device over Wi-Fi: it sends the router's name and password to
 * the device, either as an AP broadcast or as a QR code, or pushes them through the device's own
 * access point, then registers the device with the account. A 180-second countdown in
 * countdownHandler runs while a config is in progress and calls stopConfig when it reaches zero.
 * FunSDK replies arrive in OnFunSDKResult, which moves the flow along: a config reply fills
 * netConfig, addDevice builds deviceInfo from it, and the add result leads to a SystemInfo request
 * and then the password screen. Setup must run in the order onSetup uses (views, title bar, then
 * intent extras), because readIntentExtras and the config methods read views and Wi-Fi data set up
 * by the earlier steps.
 */
package com.sydevia.activity.adddevice;

import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.LocationBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.main.MyApplication;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.ui.controls.rectloadingview.RectLoadingView;
import com.sydevia.MainActivity;
import com.sydevia.activity.APConfigNetWorkTip;
import com.sydevia.activity.InputDevicePsdActivity;
import com.sydevia.activity.RouteRemindActivity;
import com.sydevia.activity.RouteSettingActivity;
import com.sydevia.activity.SetDevPsdActivity;
import com.sydevia.devset.DevNetWorkSettingActivity;

import app.util.ByteUtils;
import com.google.zxing.WriterException;
import app.util.ScreenUtil;
import app.util.SharedPrefs;
import app.common.base.AppBaseActivity;
import app.base.ErrorCodeManager;
import app.base.BaseActivity;
import app.device.AppDataManager;
import app.ui.dialog.LoadingDialog;
import app.idr.alarm.DeviceHandle;
import app.adddevice.anim.ConfigResultAnimListener;
import alarm.dialog.DialogUtils;
import app.devicelist.PositionListener;
import app.settings.DebugLog;
import app.settings.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class QuickConfigResultActivity extends AppBaseActivity {
	public TextView cancelText;
	public TextView quickConfigText;
	public TextView descriptionText;
	public TextView countdownText;
	public TextView squareCodeButton;
	public BtnColorBK retryButton;
	public BtnColorBK apConfigButton;
	public RelativeLayout squareCodeContent;
	public ImageView squareCodeImage;
	public int countdownSeconds = 180;
	public ScanResult scanResult;
	public DhcpInfo dhcpInfo;
	public WifiInfo wifiInfo;
	public String wifiPassword;
	public TextView troubleTitle;
	public TextView troubleTip1;
	public TextView troubleTip2;
	public TextView troubleTip3;
	public ImageView troubleCloseButton;
	public BtnColorBK troubleOkButton;
	public View troubleDialogView;
	public AlertDialog troubleDialog;
	public AlertDialog squareCodeDialog;
	public XTitleBar titleBar;
	public AnimationDrawable squareCodeAnimation;
	public RectLoadingView loadingView;
	public AnimatorSet animatorSet;
	public boolean apConfigRunning = false;
	public boolean squareCodeRequested = false;
	public boolean apConfigMode = false;
	public String fromActivity = null;
	public int securityType;
	public String encodedSsid;
	public SDK_CONFIG_NET_COMMON_V2 netConfig;
	public SDBDeviceInfo deviceInfo;
	public String deviceName;
	/**
	 * Byte length of an empty SDK_CONFIG_NET_COMMON_V2; a 5127 reply whose arg1 equals this size
	 * is read as carrying a full config struct in pData.
	 */
	public static final int configStructSize = ByteUtils.toBytes(new SDK_CONFIG_NET_COMMON_V2()).length;

	public String wifiName = "";
	public boolean linkByAp = true;
	/**
	 * One parser shared by every reply branch; each getDataObj call replaces the object that
	 * getObj returns, so read it straight after parsing.
	 */
	public HandleConfigData configData = new HandleConfigData<>();

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the activity. Each tick shows arg1 and re-posts arg1 - 1 one second later, so a run started
	 * at 179 reaches 0 about 180 seconds later and calls stopConfig.
	 */
	public Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 1) {
				return;
			}
			// Only a message with what == 1 reaches here; a negative arg1 skips the display and
			// goes straight to stopConfig.
			if (msg.arg1 >= 0) {
				countdownText.setText(msg.arg1 + "s");
				if (squareCodeContent.getVisibility() == View.VISIBLE) {
					// While the QR panel is shown, the remaining seconds are mirrored into
					// quickConfigText with a trailing apostrophe, for example "42'".
					quickConfigText.setText(msg.arg1 + "'");
				}
				// Dropping pending messages before posting the next tick keeps only one countdown
				// chain alive, even if startCountdown or resumeCountdown has posted another.
				removeCallbacksAndMessages(null);
				if (msg.arg1 > 0) {
					Message message = Message.obtain();
					message.what = 1;
					message.arg1 = msg.arg1 - 1;
					sendMessageDelayed(message, 1000L);
					return;
				}
				stopConfig();
				return;
			}
			removeCallbacksAndMessages(null);
			stopConfig();
		}
	};


	/**
	 * Central FunSDK callback that moves the add flow forward; msg.what selects the branch,
	 * msg.arg1 carries the result or error, and msgContent carries seq, the config name in str and
	 * any payload bytes. Every branch returns 0.
	 */
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {

		Log.d("zyy-------","msg  :  "+msg.toString());
		Log.d("zyy-------","ex   :  "+msgContent.toString());

		byte[] deviceMAC;
		String devMAC;
		switch (msg.what) {
			// Logs out of the device named by deviceInfo, then asks for its SystemInfo and pushes
			// time zone and time; deviceInfo must already have been built by addDevice.
			case 5005: {
				deviceMAC = deviceInfo.st_0_Devmac;
				devMAC = ByteUtils.bytesToString(deviceMAC);
				FunSDK.DevLogout(obtainDeviceHandle(), devMAC, 0);
				FunSDK.DevGetConfigByJson(obtainDeviceHandle(), devMAC, "SystemInfo", 1024, -1, 5000, 0);
				setDeviceTimeZone(obtainDeviceHandle(), devMAC);
				setDeviceTime(obtainDeviceHandle(), devMAC);
			}
			break;

			case 6001:
				// Sends the add with the same "ma=true&ext=just_test_ext&delOth=true" extra that
				// the retry below uses for login types 1 and 5.
				FunSDK.SysAddDevice(obtainDeviceHandle(), ByteUtils.toBytes(deviceInfo), "ma=true&ext=just_test_ext&delOth=true", "", 0);
				break;

			// Handles the reply logged as the add-device result. -200004, -99992 and -604101 are
			// all treated as already added, other negative codes are retried, and a non-negative
			// result counts as a fresh add.
			case 5004: {
				DebugLog.logQuickCall("SYS_ADD_DEVICE_result_" + msg.arg1);
				byte[] devMac = deviceInfo.st_0_Devmac;
				String sn = ByteUtils.bytesToString(devMac);
				if (msg.arg1 < 0 && msg.arg1 != -604101) {
					if (-200004 == msg.arg1 || msg.arg1 == -99992) {
						deviceAdded = true;

						FunSDK.DevSetLocalPwd(sn, "admin", "");
						FunSDK.DevLogout(obtainDeviceHandle(), sn, 0);
						FunSDK.SysSetDevMasterAccount(obtainDeviceHandle(), sn, FunSDK.GetFunStrAttr(12), 0);
					} else {
						// seq counts attempts: the first add goes out with seq 0, and each failure
						// resends with seq + 1. A failure on seq 0, 1 and 2 is resent, and a
						// failure on seq 3 shows the error, so at most four attempts are made.
						if (msgContent.seq < 3) {
							int loginType = AppDataManager.getInstance().getLoginType(this);
							if (loginType == 1 || loginType == 5) {
								FunSDK.SysAddDevice(obtainDeviceHandle(), ByteUtils.toBytes(deviceInfo), "ma=true&ext=just_test_ext&delOth=true", "", msgContent.seq + 1);
							} else {
								FunSDK.SysAddDevice(obtainDeviceHandle(), ByteUtils.toBytes(deviceInfo), "", "", msgContent.seq + 1);
							}
						} else {
							ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
						}
						// Returning here skips the broadcast and the info requests below, because
						// the device is not in yet.
						return 0;
					}
				} else if (msg.arg1 == -604101) {
					deviceAdded = true;
					FunSDK.DevSetLocalPwd(sn, "admin", "");
					FunSDK.DevLogout(obtainDeviceHandle(), sn, 0);
					FunSDK.SysSetDevMasterAccount(obtainDeviceHandle(), sn, FunSDK.GetFunStrAttr(12), 0);
				} else {
					// Only a non-negative result adds deviceInfo to the in-memory device list; the
					// already-added codes leave the list as it is.
					deviceAdded = true;
					FunSDK.SysSetDevMasterAccount(obtainDeviceHandle(), sn, FunSDK.GetFunStrAttr(12), 0);
					AppDataManager.getInstance().getDeviceList().add(deviceInfo);
				}

				// 添加完成广播
				AppDataManager.getInstance().currentDevId = sn;
				// Marks the new serial as the current device and tells listeners through the
				// update_device broadcast with flag 0; onDestroy later sends flag 2 for the same
				// serial.
				SettingsStore.setCurrentDevice(sn);
				Intent intent = new Intent("com.sydevia.update_device");
				intent.putExtra("device_sn", sn);
				intent.putExtra("device_update_flag", 0);
				intent.putExtra("SDKCONST.DEVICE_TYPE", deviceInfo.st_7_nType);
				intent.putExtra("device_type",deviceInfo.st_7_nType);
				sendBroadcast(intent);

				// -604101 and -200004 were logged out in their own branch above, so only the other
				// outcomes log out here.
				if (msg.arg1 != -604101 && -200004 != msg.arg1) {
					FunSDK.DevLogout(obtainDeviceHandle(), sn, 0);
				}

				// 获取设备信息
				DebugLog.logQuickCall("SYSTEM_INFO_start");
				FunSDK.DevGetConfigByJson(obtainDeviceHandle(), sn, "SystemInfo", 1024, -1, 5000, 0);
				// Unlike the SystemInfo request, this one uses the base class's getDeviceName, not
				// this class's getDeviceName, as the device id.
				FunSDK.DevGetConfigByJson(obtainDeviceHandle(), super.getDeviceName(), "General.Location", 1024, -1, 5000, 0);
				setDeviceTimeZone(obtainDeviceHandle(), sn);
				setDeviceTime(obtainDeviceHandle(), sn);
			}
			break;
			case 5128: {

				// A SystemInfo reply stores the parsed hardware and software versions under keys
				// suffixed with the serial, so "device_hardware" plus the serial holds that
				// device's hardware string.
				if ("SystemInfo".equals(msgContent.str)) {
					DebugLog.logQuickCall("SYSTEM_INFO_result_" + msg.arg1);
					LoadingDialog.getInstance(this).dismiss();
					byte[] data = msgContent.pData;
					if (data != null && configData.getDataObj(ByteUtils.bytesToString(data), SystemInfoBean.class)) {
						SystemInfoBean systemInfoBean = (SystemInfoBean) configData.getObj();
						AppDataManager.getInstance().setDeviceState(systemInfoBean.getSerialNo(), systemInfoBean, msg.arg2);
						SharedPrefs.getInstance(this).putString("device_hardware" + systemInfoBean.getSerialNo(), systemInfoBean.getHardWare());
						SharedPrefs.getInstance(this).putString("device_software" + systemInfoBean.getSerialNo(), systemInfoBean.getSoftWareVersion());
					}
					// The next screen depends on the reply code: a success opens
					// SetDevPsdActivity, -11301 opens InputDevicePsdActivity, and any other code
					// shows a toast and returns to MainActivity.
					if (msg.arg1 >= 0) {
						startActivity2(SetDevPsdActivity.class);
					} else if (msg.arg1 == -11301) {
						startActivity2(InputDevicePsdActivity.class);
					} else {
						Toast.makeText(this, FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT).show();
						MyApplication.getInstance().finishOtherActivities(MainActivity.class.getSimpleName());
					}
				}else if (StringUtils.contrast(msgContent.str, "General.Location")) {
					byte[] data = msgContent.pData;
					if (data != null && configData.getDataObj(ByteUtils.bytesToString(data), LocationBean.class)) {
						Log.e("lmy","同步夏令时");
						LocationBean locationBean = (LocationBean) configData.getObj();
						setDeviceTimeZoneAndLocation(obtainDeviceHandle(), super.getDeviceName(), locationBean);
						setDeviceTime(obtainDeviceHandle(), super.getDeviceName());
					}
				}
			}
			break;
			// An AP-config success stops the countdown and hides the QR panel, stores the reported
			// config globally so getDeviceName and addDevice can read it, then starts the add.
			case 5106:
				if (msg.arg1 >= 0) {
					countdownHandler.removeCallbacksAndMessages(null);
					squareCodeContent.setVisibility(View.GONE);
					byte[] bs = msgContent.pData;
					netConfig = new SDK_CONFIG_NET_COMMON_V2();
					ByteUtils.bytesToObj(netConfig, bs);
					AppDataManager.getInstance().netConfig = this.netConfig;
					System.out.println("add_sn--->" + ByteUtils.bytesToString(this.netConfig.st_14_sSn));
					// DevStopAPConfig runs on a separate thread, so addDevice below does not wait
					// for it.
					new Thread() {
						@Override
						public void run() {
							FunSDK.DevStopAPConfig();
						}
					}.start();

					loadingView.setRunning(false);
					addDevice();
				} else {
					DebugLog.logQuickCall("DEV_AP_CONFIG_f_" + msg.arg1);
				}
				break;
			case 5127: {
				// For -11301 and -11318 a password dialog opens, and choosing in it resends the
				// Wi-Fi config.
				if (msg.arg1 == -11301 || msg.arg1 == -11318) {
					DialogUtils.showPasswordSetup(this, deviceInfo, msg.what, new PositionListener() {
						@Override
						public void onItemSelected2(int position) {
							sendWifiConfig();
						}
					});
				} else if (msg.arg1 < 0) {
					ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
				} else if (msg.arg1 == 1) {
					String ssid = SharedPrefs.getInstance(getApplicationContext()).getString("Available_Network_SSID", "");
					String passWord = SharedPrefs.getInstance(getApplicationContext()).getString("Available_Network_Password", "");
					getWifiHelper().connectWifi(getWifiHelper().createWifiConfig(ssid, passWord));
					LoadingDialog.getInstance(this).showWithMessage(FunSDK.TS("Connect_router_network"));
				} else if (msg.arg1 == configStructSize) {
					countdownHandler.removeCallbacksAndMessages(null);
					netConfig = new SDK_CONFIG_NET_COMMON_V2();
					ByteUtils.bytesToObj(netConfig, msgContent.pData);
					AppDataManager.getInstance().netConfig = netConfig;
					FunSDK.DevStopWifiConfig();
					FunSDK.DevSetLocalPwd("192.168.10.1", "admin", "");
					// When the caller was RouteSettingActivity, the add starts 2000 ms later on
					// the main looper; every other caller gets a toast, RESULT_OK and finish.
					if (StringUtils.contrast(RouteSettingActivity.class.getSimpleName(), fromActivity)) {
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								loadingView.setRunning(false);
								addDevice();
							}
						}, 2000);
					} else {
						if (StringUtils.contrast(DevNetWorkSettingActivity.class.getSimpleName(), fromActivity)) {
							loadingView.setRunning(false);
							Toast.makeText(getApplicationContext(), FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							QuickConfigResultActivity.this.finish();
						} else {
							loadingView.setRunning(false);
							Toast.makeText(getApplicationContext(), FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							QuickConfigResultActivity.this.finish();
						}
					}
				}
				break;
			}
			// A non-negative result resends the update_device broadcast for deviceInfo's serial
			// with flag 0.
			case 5069:{
				if (msg.arg1 >= 0) {
					Intent intent = new Intent("com.sydevia.update_device");
					byte[] devMac = deviceInfo.st_0_Devmac;
					String sn = ByteUtils.bytesToString(devMac);
					intent.putExtra("device_sn", sn);
					intent.putExtra("device_update_flag", 0);
					intent.putExtra("SDKCONST.DEVICE_TYPE", deviceInfo.st_7_nType);
					intent.putExtra("device_type",deviceInfo.st_7_nType);
					sendBroadcast(intent);
				}
				break;
			}
		}
		return 0;
	}

	/**
	 * 获取设备名称
	 *
	 * @return
	 */
	public final String getDeviceName() {
		// Reads the DEFAULT_DEVICE_NAME meta-data, trimmed. Missing metadata throws inside the try
		// and ends as null, just like a failed lookup.
		String deviceName = null;
		ApplicationInfo info;
		try {
			PackageManager manager = getPackageManager();
			info = manager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			deviceName = meta.getString("DEFAULT_DEVICE_NAME");

			if (deviceName != null) {
				deviceName = deviceName.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
			deviceName = null;
		}
		// With no usable meta-data name, the name is picked from netConfig.st_15_DeviceType, and
		// any type not listed gets the translated "device" string; netConfig must already be set
		// by a config reply.
		if (deviceName == null || deviceName.length() <= 0) {

			if (AppDataManager.getInstance().netConfig.st_15_DeviceType == 6 || AppDataManager.getInstance().netConfig.st_15_DeviceType == 601) { // 小雨点
				deviceName = FunSDK.TS("xiao_yu_dian");
			} else if(AppDataManager.getInstance().netConfig.st_15_DeviceType == 7) {
				deviceName = "ESC-WR2";
			}else if(AppDataManager.getInstance().netConfig.st_15_DeviceType == 11) {
				deviceName = FunSDK.TS("xiao_huang_ren");
			}else if(AppDataManager.getInstance().netConfig.st_15_DeviceType == 9) { //-- [feye]
				deviceName = FunSDK.TS("device_feye");
			}else if(AppDataManager.getInstance().netConfig.st_15_DeviceType == 10) {
				deviceName = FunSDK.TS("device_fbulb");
			}else if(AppDataManager.getInstance().netConfig.st_15_DeviceType == 5) { //-- [beye]
				deviceName = FunSDK.TS("device_beye");
			}else if(AppDataManager.getInstance().netConfig.st_15_DeviceType == 23) {
				deviceName = FunSDK.TS("device_drum");
			}else if(AppDataManager.getInstance().netConfig.st_15_DeviceType == 21) {
				deviceName = FunSDK.TS("Device_door_bell");
			}else if(AppDataManager.getInstance().netConfig.st_15_DeviceType == 286326836) {
				deviceName = "ESL-VPW1";
			}else if(AppDataManager.getInstance().netConfig.st_15_DeviceType == 26) {
				deviceName = FunSDK.TS("PEEPHOLE");
			}else if(AppDataManager.getInstance().netConfig.st_15_DeviceType == 286457857) {
				deviceName = FunSDK.TS("DEV_CZ_IDR");
			}else if(AppDataManager.getInstance().netConfig.st_15_DeviceType == 286326834) {
				deviceName = "ESC-WY2";
			}else if(AppDataManager.getInstance().netConfig.st_15_DeviceType == 22) {
				deviceName = "ESC-WB2";
			}else if(AppDataManager.getInstance().netConfig.st_15_DeviceType == 286326837) {
				deviceName = "ESC-WY3F";
			}else if(AppDataManager.getInstance().netConfig.st_15_DeviceType == 286326840) {
				deviceName = "ESC-WY3";
			}else if(AppDataManager.getInstance().netConfig.st_15_DeviceType == 286326841) {
				deviceName = "ESC-WR3F";
			}else if(AppDataManager.getInstance().netConfig.st_15_DeviceType == 286326848) {
				deviceName = "ESC-WR4F";
			}else if(AppDataManager.getInstance().netConfig.st_15_DeviceType == 286326838) {
				deviceName = "ESC-WB3F";
			}else {
				deviceName = FunSDK.TS("device");
			}
		}

		// 已添加的设备沿用其名称; 名称重复时重新检查, 最多检查 size + 1 轮
		List<SDBDeviceInfo> deviceList = AppDataManager.getInstance().getDeviceList();
		String s = ByteUtils.bytesToString(AppDataManager.getInstance().netConfig.st_14_sSn);
		boolean duplicate = true;
		int length = deviceList.size();
		String baseName = deviceName;
		// An SN match breaks before the name check, so a device that is already listed keeps its
		// stored name. A name clash with another device appends the pass number to the name and
		// rescans, bounded to size + 1 passes.
		for (int j = 1; duplicate && j <= length + 1; j++) {
			// Example: the base name is "device" and the list holds "device" and "device1" under
			// other serials. Pass 1 clashes and tries "device1", pass 2 clashes and tries
			// "device2", and pass 3 finds no clash and stops within the 3-pass bound.
			duplicate = false;
			for (int i = 0; i < length; i++) {
				String sn = ByteUtils.bytesToString(deviceList.get(i).st_0_Devmac);
				String name = ByteUtils.bytesToString(deviceList.get(i).st_1_Devname);
				if (s.equals(sn)) {
					deviceName = name;
					break;
				}
				if (deviceName.equals(name)) {
					duplicate = true;
					deviceName = baseName + j;
					break;
				}
			}
		}
		// The result is also stored as this.deviceName and as AppDataManager's deviceSn.
		this.deviceName = deviceName;
		return AppDataManager.getInstance().deviceSn = this.deviceName;
	}

	/**
	 * Only the CONNECTED state with wifi id 1 is handled; the loading dialog from the arg1 == 1
	 * branch closes once the connected SSID matches the saved one.
	 */
	@Override
	public void onNetworkStateChanged(NetworkInfo.DetailedState ds, int mLWifiId, String mLSSID) {

		switch (ds) {

			case CONNECTED:
				if (mLWifiId == 1) {
					// Drops the first and last characters, which removes the quotes around the
					// SSID: "\"Home\"" becomes "Home". The SSID must be at least two characters
					// long.
					mLSSID = mLSSID.substring(1, mLSSID.length() - 1);
					String tempPSD = SharedPrefs.getInstance(getApplicationContext()).getString("Available_Network_SSID", "");
					if (tempPSD.equals(mLSSID)) {
						LoadingDialog.getInstance(this).dismiss();
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onConnectivityChanged(boolean networkAvailable) {
	}

	/**
	 * Set in the add-result branch once the device counts as added; onDestroy then sends the flag
	 * 2 broadcast and may unregister the device.
	 */
	public boolean deviceAdded = false;

	/**
	 * Builds deviceInfo from the serial and type in AppDataManager.netConfig, with login "admin",
	 * an empty password and port 34567, and names it with getDeviceName. It clears the device's
	 * alarm subscriptions and registers it before starting the add.
	 */
	public final void addDevice() {
		byte[] deviceMAC = AppDataManager.getInstance().netConfig.st_14_sSn;
		String strSN = ByteUtils.bytesToString(deviceMAC);
		unsubscribeAlarm(strSN);
		DeviceHandle.registerDevice(this,strSN);
		LoadingDialog.getInstance(this).setCanceledOnTouchOutside(false);
		LoadingDialog.getInstance(this).showWithMessage(FunSDK.TS("Adding_device"));
		deviceInfo = new SDBDeviceInfo();
		ByteUtils.copyBytes(deviceInfo.st_0_Devmac, AppDataManager.getInstance().netConfig.st_14_sSn);
		ByteUtils.setString(deviceInfo.st_1_Devname, getDeviceName());
		ByteUtils.setString(deviceInfo.st_4_loginName, "admin");
		ByteUtils.setString(deviceInfo.st_5_loginPsw, "");
		deviceInfo.st_6_nDMZTcpPort = 34567;
		deviceInfo.st_7_nType = AppDataManager.getInstance().netConfig.st_15_DeviceType;
		// The local password and the push flag are stored up front only for event types that
		// SettingsStore recognises, and only outside AP config mode.
		if(SettingsStore.isKnownEvent(deviceInfo.st_7_nType) && !apConfigMode) {
			FunSDK.DevSetLocalPwd(ByteUtils.bytesToString(deviceInfo.st_0_Devmac),"admin","");
			SharedPrefs.getInstance(this).putBoolean("device_push_" + ByteUtils.bytesToString(deviceInfo.st_0_Devmac), true);
		}
		DebugLog.logQuickCall("AddDevice_start_" + ByteUtils.bytesToString(deviceInfo.st_0_Devmac));
		// Login types 1 and 5 first unlink all accounts from the device and leave the add to a
		// later reply; other login types add directly with seq 0, which starts the retry count.
		int loginType = AppDataManager.getInstance().getLoginType(this);
		if (loginType == 1 || loginType == 5) {
			MpsClient.UnlinkAllAccountsOfDev(obtainDeviceHandle(), ByteUtils.bytesToString(deviceInfo.st_0_Devmac), 0);
		} else {
			FunSDK.SysAddDevice(obtainDeviceHandle(), ByteUtils.toBytes(deviceInfo), "", "", 0);
		}
	}

	/**
	 * Builds the non-cancelable QR tip dialog. Its OK button goes to the activity's click handling
	 * as square_code_ok, so dismissing always passes through onViewClick.
	 */
	public final AlertDialog createSquareCodeDialog() {
		View squareCodeDialogView = getLayoutInflater().inflate(R.layout.quick_config_square_code_tip, null);
		BaseActivity.translateViews((ViewGroup) squareCodeDialogView);

		ImageView animationView = (ImageView) squareCodeDialogView.findViewById(R.id.animation_view);

		AlertDialog dialog = new AlertDialog.Builder(QuickConfigResultActivity.this, R.style.wifi_config_dialog).setView(squareCodeDialogView).create();

		squareCodeDialogView.findViewById(R.id.square_code_ok).setOnClickListener(QuickConfigResultActivity.this);
		dialog.setCancelable(false);

		// The frame animation is taken and started only on first creation; later opens restart it
		// in the callers before show.
		if (squareCodeAnimation == null) {
			squareCodeAnimation = (AnimationDrawable) animationView.getBackground();
			squareCodeAnimation.start();
		}

		return dialog;
	}

	/**
	 * Runs when the countdown reaches 0 or goes negative. In either mode it stops the running
	 * config and offers retry; outside apConfigMode it also offers the QR button and shows the
	 * trouble dialog.
	 */
	public final void stopConfig() {
		if (apConfigMode) {
			FunSDK.DevStopWifiConfig();
			descriptionText.setText(FunSDK.TS(""));
			loadingView.setRunning(false);
			cancelText.setVisibility(View.GONE);
			retryButton.setVisibility(View.VISIBLE);
		} else {
			FunSDK.DevStopAPConfig();
			loadingView.setRunning(false);
			descriptionText.setText(FunSDK.TS(""));

			if (squareCodeContent.getVisibility() == View.VISIBLE) {
				squareCodeContent.setVisibility(View.GONE);
			}

			cancelText.setVisibility(View.GONE);
			retryButton.setVisibility(View.VISIBLE);
			squareCodeButton.setVisibility(View.VISIBLE);

			// The trouble dialog is built once and then only shown again.
			if (troubleDialog == null) {
				showTroubleDialog();
			} else {
				troubleDialog.show();
			}
		}
	}

	/**
	 * Wraps troubleDialogView in a dialog and closes it from both of its buttons;
	 * initTroubleDialogViews must have run first, or the view and buttons are null.
	 */
	public final void showTroubleDialog() {
		troubleDialog = new AlertDialog.Builder(this).setView(troubleDialogView).create();

		troubleOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				troubleDialog.dismiss();
			}
		});

		troubleCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				troubleDialog.dismiss();
			}
		});
		troubleDialog.show();
	}

	public final void initAnimator() {
		animatorSet = new AnimatorSet();
		animatorSet.setDuration(400);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

	}

	/**
	 * Reads the Wi-Fi data and mode passed by the caller; it must run after initViews, since both
	 * branches touch views.
	 */
	public final void readIntentExtras() {
		wifiInfo = getIntent().getParcelableExtra("wifiInfo");
		scanResult = getIntent().getParcelableExtra("wifiResult");
		dhcpInfo = getIntent().getParcelableExtra("wifiDhcp");
		wifiPassword = getIntent().getStringExtra("password");
		wifiName = getIntent().getStringExtra("WifiName");
		apConfigMode = getIntent().getBooleanExtra("AP_CONFIG_NETWORK_MODE", false);
		linkByAp = getIntent().getBooleanExtra("linkDeviceByAP", true);
		fromActivity = getIntent().getStringExtra("fromActivity");
		// Outside apConfigMode the QR image is built now from wifiInfo, scanResult and dhcpInfo.
		// In apConfigMode the title bar's right icon and the quick-config text are hidden instead.
		if (!apConfigMode) {
			showSquareCode();
		} else {
			titleBar.setViewVisibility(XTitleBar.ViewType.mRightIv, View.GONE);
			quickConfigText.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates the trouble dialog's view once and fills in its translated texts; showTroubleDialog
	 * reuses this view each time.
	 */
	public final void initTroubleDialogViews() {
		troubleDialogView = getLayoutInflater().inflate(R.layout.dlg_connect_trouble, null);
		troubleOkButton = (BtnColorBK) troubleDialogView.findViewById(R.id.trouble_btn);
		troubleCloseButton = (ImageView) troubleDialogView.findViewById(R.id.trouble_close);

		troubleTip1 = (TextView) troubleDialogView.findViewById(R.id.trouble_tv_1);
		troubleTip2 = (TextView) troubleDialogView.findViewById(R.id.trouble_tv_2);
		troubleTip3 = (TextView) troubleDialogView.findViewById(R.id.trouble_tv_3);
		troubleTitle = (TextView) troubleDialogView.findViewById(R.id.trouble_title);

		troubleTitle.setText(FunSDK.TS("remind_trouble_title"));
		troubleTip1.setText(FunSDK.TS("remind_trouble_1"));
		troubleTip2.setText(FunSDK.TS("remind_trouble_2"));
		troubleTip2.setText(FunSDK.TS("remind_trouble_2"));
		troubleTip3.setText(FunSDK.TS("remind_trouble_3"));
		troubleOkButton.setText(FunSDK.TS("remind_ok"));
	}

	/**
	 * The left button returns to MainActivity and finishes the other activities. The right icon
	 * shows the QR panel at full brightness and fades out the quick-config text.
	 */
	public final void setupTitleBarListeners() {
		titleBar.setLeftClick(() -> {
			startActivity2(MainActivity.class);
			MyApplication.getInstance().finishOtherActivities(MainActivity.class.getSimpleName());
		});

		// This path does not set squareCodeRequested, so pressing OK in the dialog will not start
		// AP config.
		titleBar.setRightIvClick(() -> {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = 1.0F;
			getWindow().setAttributes(lp);

			squareCodeContent.setVisibility(View.VISIBLE);

			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
			alphaAnimation.setDuration(250L);
			squareCodeContent.startAnimation(alphaAnimation);

			alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
			alphaAnimation.setDuration(250L);
			alphaAnimation.setAnimationListener(new ConfigResultAnimListener(this));
			quickConfigText.startAnimation(alphaAnimation);
			if (squareCodeDialog == null) {
				squareCodeDialog = createSquareCodeDialog();
			} else if (squareCodeAnimation != null) {
				squareCodeAnimation.start();
			}
			squareCodeDialog.show();
		});

	}

	public final void showSquareCode() {
		String ssid = ScreenUtil.encodeSsid(wifiInfo.getSSID());
		int security = ScreenUtil.parseSecurityType(scanResult.capabilities);

		// The encoded password is written back into wifiPassword, so every later payload uses the
		// encoded value.
		if (security == 3) {
			if (wifiPassword.length() == 10 || wifiPassword.length() == 26) {
				wifiPassword = ScreenUtil.encodePassword(wifiPassword);
			}
		}
		String ip = Formatter.formatIpAddress(dhcpInfo.ipAddress);
		String ipSuffix = ip.split("\\.")[ip.split("\\.").length - 1];
		StringBuilder builder = new StringBuilder();

		builder.append("S:").append(ssid).append("\n");
		builder.append("P:").append(wifiPassword).append("\n");
		builder.append("E:").append(security).append("\n");
		builder.append("M:").append(wifiInfo.getMacAddress().replace(":", "")).append("\n");
		builder.append("I:").append(ipSuffix).append("\n");
		try {
			Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_wifi);
			// Renders an 800-pixel QR code with the Wi-Fi icon as logo; the logo bitmap is
			// recycled once drawn. A WriterException is only printed, and the image is left unset.
			Bitmap bitmap = BaseActivity.createQrCode(builder.toString(), logo, com.google.zxing.BarcodeFormat.QR_CODE, 800);
			squareCodeImage.setImageBitmap(bitmap);
			logo.recycle();
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the screen on for the whole config and binds every view. The activity itself is the
	 * click listener for the clickable ones.
	 */
	public final void initViews() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		titleBar = (XTitleBar) findViewById(R.id.quick_page_title);
		countdownText = (TextView) findViewById(R.id.tvSecond);

		squareCodeContent = (RelativeLayout) findViewById(R.id.square_code_content);
		squareCodeContent.setOnClickListener(this);
		descriptionText = (TextView) findViewById(R.id.tv_description);

		retryButton = (BtnColorBK) findViewById(R.id.btnRetryConfig);
		retryButton.setOnClickListener(this);

		apConfigButton = (BtnColorBK) findViewById(R.id.ap_config);
		apConfigButton.setOnClickListener(this);

		squareCodeButton = (TextView) findViewById(R.id.square_code_button);
		squareCodeButton.setOnClickListener(this);
		squareCodeImage = (ImageView) findViewById(R.id.square_code);
		quickConfigText = (TextView) findViewById(R.id.quickConfigTextView);
		cancelText = (TextView) findViewById(R.id.quick_config_result_cancel);
		cancelText.setOnClickListener(this);
		loadingView = (RectLoadingView) findViewById(R.id.rect_loading);
		initTroubleDialogViews();
		troubleTitle = (TextView)troubleDialogView.findViewById(R.id.trouble_title);
		initAnimator();
	}


	/**
	 * The retry path: it shows "180s", posts the first tick as 179 after one second, and switches
	 * the screen back to its in-progress state.
	 */
	public final void startCountdown() {
		countdownText.setText("180s");
		Message message = Message.obtain();
		message.what = 1;
		message.arg1 = countdownSeconds - 1;

		countdownHandler.removeCallbacksAndMessages(null);
		countdownHandler.sendMessageDelayed(message, 1000L);
		descriptionText.setText(FunSDK.TS("quick_set_tip"));
		cancelText.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.GONE);
		squareCodeButton.setVisibility(View.GONE);
		loadingView.start();

		// apConfigMode sends the Wi-Fi credentials to the device (sendWifiConfig); otherwise it
		// starts the AP broadcast (startApConfig).
		if (apConfigMode) {
			sendWifiConfig();
		} else {
			startApConfig();
		}
	}

	/**
	 * Uses wifiName from the intent for the SSID and the current securityType field.
	 */
	public final void sendWifiConfig() {
		encodedSsid = ScreenUtil.encodeSsid(wifiName);

		if (securityType == 3) {
			if (wifiPassword.length() == 10 || wifiPassword.length() == 26) {
				wifiPassword = ScreenUtil.encodePassword(wifiPassword);
			}
		}
		if (linkByAp) {
			FunSDK.DevStartWifiConfigByAPLogin(obtainDeviceHandle(), "192.168.10.1", encodedSsid, wifiPassword, -1);
			Log.d("zyy-------","msg   :ssid  :  "+encodedSsid);
		} else {
			FunSDK.DevStartWifiConfig(obtainDeviceHandle(), super.getDeviceName(), encodedSsid, wifiPassword, -1);
			Log.d("zyy-------","msg   :  GetCurDevId() :" + super.getDeviceName() + "ssid  :  "+encodedSsid);
		}


	}

	public void startApConfig() {
		encodedSsid = ScreenUtil.encodeSsid(wifiInfo.getSSID());
		securityType = ScreenUtil.parseSecurityType(this.scanResult.capabilities);
		if (this.securityType == 3) {
			if (this.wifiPassword.length() == 10 || this.wifiPassword.length() == 26) {
				this.wifiPassword = ScreenUtil.encodePassword(this.wifiPassword);
			}

		}
		final StringBuffer data = new StringBuffer();
		data.append("S:");
		data.append(encodedSsid);
		data.append("P:");
		data.append(wifiPassword);
		data.append("T:");
		data.append(this.securityType);
		String gatway;
		String submask;
		String ip;
		String dns0;
		String dns1;
		String mac;
		// A zero netmask in dhcpInfo is replaced with 255.255.255.0.
		if (this.dhcpInfo.netmask == 0) {
			submask = "255.255.255.0";
		} else {
			submask = Formatter.formatIpAddress(this.dhcpInfo.netmask);
		}
		gatway = Formatter.formatIpAddress(this.dhcpInfo.gateway);
		ip = Formatter.formatIpAddress(this.dhcpInfo.ipAddress);
		dns0 = Formatter.formatIpAddress(this.dhcpInfo.dns1);
		dns1 = Formatter.formatIpAddress(this.dhcpInfo.dns2);
		mac = wifiInfo.getMacAddress();
		StringBuffer dataEx = new StringBuffer();
		dataEx.append("gateway:");
		dataEx.append(gatway);
		dataEx.append("ip:");
		dataEx.append(ip);
		dataEx.append("submask:");
		dataEx.append(submask);
		dataEx.append("dns1:");
		dataEx.append(dns0);
		dataEx.append("dns2:");
		dataEx.append(dns1);
		dataEx.append("mac:");
		dataEx.append(mac);
		dataEx.append(" ");
		FunSDK.DevStartAPConfig(obtainDeviceHandle(), 2, this.encodedSsid, data.toString(), dataEx.toString(), gatway, this.securityType, 0, mac, -1);
	}

	/**
	 * For an added device it sends update_device with flag 2 and unregisters known event types. It
	 * then stops the countdown and both config modes.
	 */
	@Override
	public void onDestroy() {
		if (deviceAdded) {
			Intent intent = new Intent("com.sydevia.update_device");
			intent.putExtra("device_sn", ByteUtils.bytesToString(deviceInfo.st_0_Devmac));
			intent.putExtra("device_update_flag", 2);
			intent.putExtra("device_type", deviceInfo.st_7_nType);
			sendBroadcast(intent);
			if (SettingsStore.isKnownEvent(deviceInfo.st_7_nType)) {
				DeviceHandle.unregisterDevice(this, ByteUtils.bytesToString(deviceInfo.st_0_Devmac));
			}
		}
		SettingsStore.clearCurrentDevice();
		// Pending ticks are removed so that stopConfig cannot run against a destroyed screen, and
		// the handler is set to null afterwards.
		if (countdownHandler != null) {
			countdownHandler.removeCallbacksAndMessages(null);
			countdownHandler = null;
		}
		loadingView.setRunning(false);
		FunSDK.DevStopAPConfig();
		FunSDK.DevStopWifiConfig();
		super.onDestroy();
	}

	/**
	 * Each resume restarts the countdown at 179 and sends the config again for the current mode.
	 */
	@Override
	public void onResume() {
		super.onResume();
		resumeCountdown();
	}

	/**
	 * Works like startCountdown but leaves the labels and buttons alone. It needs readIntentExtras
	 * to have filled the Wi-Fi fields first.
	 */
	public final void resumeCountdown() {
		Message message = Message.obtain();
		message.what = 1;
		message.arg1 = countdownSeconds - 1;
		countdownHandler.removeCallbacksAndMessages(null);
		countdownHandler.sendMessageDelayed(message, 1000L);
		loadingView.start();

		if (!apConfigMode) {
			startApConfig();
		} else {
			sendWifiConfig();
		}
	}

	/**
	 * Handles clicks by view id: cancel, the QR button and panel, the dialog's OK, retry, and
	 * switching to AP-config instructions.
	 */
	@Override
	public void onViewClick(int id) {
		switch (id) {
			case R.id.quick_config_result_cancel:
				finish();
				break;
			// The QR button sets squareCodeRequested, so pressing OK in the dialog will start AP
			// config.
			case R.id.square_code_button:
				squareCodeContent.setVisibility(View.VISIBLE);
				squareCodeRequested = true;

				if (squareCodeDialog == null) {
					squareCodeDialog = createSquareCodeDialog();
				} else if (squareCodeAnimation != null) {
					squareCodeAnimation.start();
				}
				squareCodeDialog.show();
				break;
			// Tapping the QR panel restores the system brightness with -1, hides the panel, and
			// resets the quick-config text after a 250 ms fade. It also stops any AP config
			// started from the dialog's OK.
			case R.id.square_code_content:
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.screenBrightness = -1.0F;
				getWindow().setAttributes(lp);
				squareCodeContent.setVisibility(View.GONE);

				AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
				alphaAnimation.setDuration(250L);
				squareCodeContent.startAnimation(alphaAnimation);
				alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
				alphaAnimation.setDuration(250L);
				alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						quickConfigText.setText(FunSDK.TS("Quick_config_tip"));
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				quickConfigText.startAnimation(alphaAnimation);

				if (apConfigRunning) {
					FunSDK.DevStopAPConfig();
					apConfigRunning = false;
				}
				break;
			// OK sets full brightness and stops the dialog animation. The AP config starts only
			// when the dialog came from the QR button, and then apConfigRunning is set.
			case R.id.square_code_ok:
				lp = getWindow().getAttributes();
				lp.screenBrightness = 1.0F;
				getWindow().setAttributes(lp);

				if (squareCodeAnimation != null && squareCodeAnimation.isRunning()) {
					squareCodeAnimation.stop();
				}

				squareCodeDialog.dismiss();
				if (squareCodeRequested) {
					startApConfig();
					apConfigRunning = true;
					squareCodeRequested = false;
				}
				break;
			case R.id.btnRetryConfig:
				startCountdown();
				break;
			// Opens the AP-config tip screen and closes this one, along with the route setting and
			// route reminder activities.
			case R.id.ap_config:
				startActivity(new Intent(this, APConfigNetWorkTip.class));
				finish();
				List<String> list = new ArrayList<>();
				list.add(RouteSettingActivity.class.getSimpleName());
				list.add(RouteRemindActivity.class.getSimpleName());
				MyApplication.getInstance().removeActivities(list);
				break;
			default:
				break;
		}
	}

	/**
	 * 取消该设备的全部报警订阅
	 *
	 * @param devId
	 */
	public final void unsubscribeAlarm(String devId) {
		// The header and a body with AllClean set to 1 are nested under an "AlarmCenter" key and
		// sent as one JSON string for devId.
		JSONObject msg = new JSONObject();
		msg.put("MessageType", "MSG_ALARM_UNSUBSCRIBE_REQ");
		msg.put("Version", "1.0");
		msg.put("TerminalType", "Camera");
		msg.put("CSeq", "1");
		JSONObject jsonBody = new JSONObject();
		jsonBody.put("AppType", "HOOK");
		jsonBody.put("AllClean", 1);

		JSONObject alarmCenter = new JSONObject();
		alarmCenter.put("Body", jsonBody);
		alarmCenter.put("Header", msg);

		JSONObject json = new JSONObject();
		json.put("AlarmCenter", alarmCenter);

		MpsClient.AlarmJsonCfgOperation(obtainDeviceHandle(), devId, "AlarmCenter", json.toJSONString(), 1000);
	}

	@Override
	public boolean isSwipeBackEnabled() {
		return false;
	}

	/**
	 * Builds the layout, views and title listeners, then the base class's post-view hook, with the
	 * intent extras read last because they touch those views.
	 */
	@Override
	public void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);
		setContentView(R.layout.activity_quick_config_result);
		initViews();
		setupTitleBarListeners();
		afterViewsCreated();
		readIntentExtras();
	}

}
