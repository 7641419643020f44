/*
 * Searches the local network for devices, lists them, and adds the one the user taps. Showing the
 * dialog calls resetSearch, which registers a fresh FunSDK handle and starts DevSearchDevice.
 * Every reply arrives in OnFunSDKResult and is handled by msg.what: 5126 fills the list, tapping
 * an item sends SysAddDevice, and 5004 stores the device, syncs its clock, and then either reads
 * its NetWork.Wifi config (answered as 5128) or opens MainActivity. The snName, deviceInfo and
 * userHandle fields carry state between these asynchronous steps.
 */
package alarm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.ECONFIG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetWorkWiFiBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.lib.sdk.struct.SDK_TimeZone;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.widget.MyListView;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.util.ScreenUtil;
import app.core.AppContext;
import app.device.AppDataManager;
import app.devicelist.PositionListener;
import app.util.ByteUtils;
import app.ui.adapter.SearchDeviceAdapter;
import app.ui.dialog.LoadingDialog;
import app.util.NetworkUtils;
import app.util.ParseUtils;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Search device.
 *
 */
public class SearchDevDialog extends WifiDialogBase implements MyListView.XListViewListener, AdapterView.OnItemClickListener, PositionListener {
	/**
	 * Hosting activity; used to inflate views, show toasts and the loading dialog, start
	 * MainActivity and finish itself.
	 */
	public Activity activity7;

	public View contentView;
	public Dialog searchDialog;
	public XTitleBar titleBar;
	public MyListView deviceList;
	public Button cancelButton;

	/**
	 * Host name of the tapped device, or its serial when the name is empty; a "bullet_" prefix
	 * decides whether the wifi config is read after adding.
	 */
	public String snName;
	/**
	 * Encoded SSID of the phone's current wifi, read once in initViews and compared with the
	 * device's SSID in the 5128 branch.
	 */
	public String accountName;
	/**
	 * Search results without repeats; onItemClick indexes it directly with the clicked position.
	 */
	public List<SDK_CONFIG_NET_COMMON_V2> devices;
	/**
	 * Null until a device is tapped, which is why the error branches check it before use.
	 */
	public SDBDeviceInfo deviceInfo;
	public SearchDeviceAdapter deviceAdapter;
	public ParseUtils accountManager;

	/**
	 * 0 means no handle is registered yet; resetSearch releases the old handle before registering
	 * a new one.
	 */
	public int userHandle;
	/**
	 * New parser for each search, used to decode the NetWork.Wifi JSON reply.
	 */
	public HandleConfigData<Object> configData;

	public SearchDevDialog(Activity activity) {
		activity7 = activity;
		initViews();
	}

	public final void initViews() {
		searchDialog = new Dialog(activity7, R.style.MyDialog);
		contentView = LayoutInflater.from(activity7).inflate(
				R.layout.dlg_search_dev, null);
		BaseActivity.translateViews(findLayoutRoot(contentView));
		searchDialog.setContentView(contentView);
		titleBar = (XTitleBar) contentView.findViewById(R.id.search_dev_title);
		deviceList = (MyListView) contentView.findViewById(R.id.search_dev_list);
		cancelButton = (Button) contentView.findViewById(R.id.search_dev_cancel);

		deviceAdapter = new SearchDeviceAdapter(activity7);
		deviceList.setAdapter(deviceAdapter);
		// Only pull-to-refresh is enabled: onRefresh runs the search again and onLoadMore does
		// nothing.
		deviceList.setPullLoadEnable(false);
		deviceList.setPullRefreshEnable(true);

		bindListeners();
		
		// Current wifi name.
		accountManager = ParseUtils.getInstance(activity7);
		// Read at construction time, so a later wifi change on the phone is not seen by this
		// dialog.
		accountName = ScreenUtil.encodeSsid(accountManager.getSSID());
	}

	public final void bindListeners() {
		titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
			@Override
			public void onClick2() {
				searchDialog.dismiss();
			}
		});

		titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
			@Override
			public void onClick3() {
				searchDialog.dismiss();
			}
		});

		cancelButton.setOnClickListener(this);
		deviceList.setXListViewListener(this);
		deviceList.setOnItemClickListener(this);

		// The search starts each time the dialog is shown, not when it is built.
		searchDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				resetSearch();
			}
		});
	}

	public final void resetSearch() {
		configData = new HandleConfigData<>();

		// Keeps a single live handle even when the dialog is shown many times.
		if (userHandle != 0) {
			FunSDK.UnRegUser(userHandle);
		}
		userHandle = FunSDK.RegUser(this);
		// A new list for each show, so results from an earlier show do not carry over.
		devices = new ArrayList<>();
		devices.clear();

		searchDevices();
	}

	public final void searchDevices() {
		LoadingDialog.getInstance(activity7).showWithMessage(
				FunSDK.TS("search_dev"));
		// The reply comes back as 5126 in OnFunSDKResult, which also hides the loading dialog.
		FunSDK.DevSearchDevice(userHandle, 0, 0);
	}

	public void showDialog() {
		searchDialog.show();
	}

	public void dismissDialog() {
		searchDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_dev_cancel:
			searchDialog.dismiss();
			break;
		}
	}

	@Override
	public void onRefresh() {
		searchDevices();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onItemSelected2(int position) {
		// Uses deviceInfo from the last tap and ignores position, so a device must have been
		// tapped first.
		FunSDK.DevGetConfigByJson(userHandle,
				ByteUtils.bytesToString(deviceInfo.st_0_Devmac),
				"NetWork.Wifi", 1024, -1, 5000, 0);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Every reply, success or error, first hides the loading dialog and ends any pull-refresh.
		LoadingDialog.getInstance(activity7).dismiss();
		if (null != deviceList) {
			if (deviceList.isRefreshing()) {
				deviceList.stopRefresh();
			}
		}
		// Code -11301 for a tapped device opens password setup for that device instead of the
		// generic error display.
		if (msg.arg1 == -11301 && deviceInfo != null) {
			DialogUtils.showPasswordSetup(AppContext.getContext(), AppDataManager.getInstance().findDevice(ByteUtils.bytesToString(deviceInfo.st_0_Devmac)), msg.what, this);
			return 0;
		}else if (msg.arg1 < 0) {

			// These two codes also post MessageEvent type 1 with the device serial before the
			// error is shown.
			if ((msg.arg1 == -604101 || msg.arg1 == -99992) && deviceInfo != null) {
				EventBus.getDefault().post(new MessageEvent(1, ByteUtils.bytesToString(deviceInfo.st_0_Devmac)));
			}

			// Show error code
			ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
			return 0;
		}

		switch (msg.what) {
			case 5126:
				// arg2 holds the number of devices found; zero shows a toast and leaves the list
				// unchanged.
				if (msg.arg2 == 0) {
					Toast.makeText(activity7, FunSDK.TS("No_device"), Toast.LENGTH_SHORT).show();
				} else {
					// Filled with empty structs first so bytesToObj can write each one from pData.
					SDK_CONFIG_NET_COMMON_V2[] ds = new SDK_CONFIG_NET_COMMON_V2[msg.arg2];
					for (int i = 0; i < ds.length; i++) {
						ds[i] = new SDK_CONFIG_NET_COMMON_V2();
					}
					ByteUtils.bytesToObj(ds, msgContent.pData);
					for (int i = 0; i < ds.length; i++) {
						// Entries that contains already finds are skipped, so a refresh adds only
						// new devices.
						if (!devices.contains(ds[i])) {
							devices.add(ds[i]);
						}
					}
					deviceAdapter.setDevices(devices);
				}
				break;
			case 5004:
				// Add to device list
				AppDataManager.getInstance().getDeviceList().add(deviceInfo);
				Toast.makeText(activity7, FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT).show();

				// The time zone and the clock are pushed right after the add succeeds.
				syncDeviceTime(ByteUtils.bytesToString(deviceInfo.st_0_Devmac));
				// MessageEvent type 5 carries the serial and the device type.
				EventBus.getDefault().post(new MessageEvent(5,ByteUtils.bytesToString(deviceInfo.st_0_Devmac),deviceInfo.st_7_nType));

				// For bullet devices, read the device wifi config
				if ((ParseUtils.startsWith(snName, "bullet_"))
						&& (0 != NetworkUtils.getNetworkType(activity7))
						&& !(ParseUtils.isDeviceSSID(accountName))) {
					// This branch runs only when the name starts with "bullet_", getNetworkType is
					// nonzero, and the phone SSID is not a device SSID; the reply arrives as 5128.
					Log.d("devsearch", "snName = " + snName);
					FunSDK.DevGetConfigByJson(userHandle,
							ByteUtils.bytesToString(deviceInfo.st_0_Devmac),
							"NetWork.Wifi", 1024, -1, 5000, 0);
				} else {
					// Otherwise the app goes straight to MainActivity and closes the host
					// activity.
					activity7.startActivity(new Intent(activity7, MainActivity.class));
					activity7.finish();
				}
				break;

			case 5128:
				// Replies for other config names fall through to break with no navigation.
				if ("NetWork.Wifi".equals(msgContent.str)) {
					if (msgContent.pData != null
							&& configData.getDataObj(
							ByteUtils.bytesToString(msgContent.pData),
							NetWorkWiFiBean.class)) {
						// Stored on AppDataManager because WifiConfigDialog.applyWifiConfig edits
						// this same bean and sends it back to the device.
						AppDataManager.getInstance().wifiBean = (NetWorkWiFiBean) configData
								.getObj();
						Log.d("devsearch", accountName + "///" + AppDataManager.getInstance().wifiBean.getSsid());
						// If device wifi differs from current wifi
						if ((null != AppDataManager.getInstance().wifiBean)
								&& (!accountName
								.equals(AppDataManager
										.getInstance().wifiBean
										.getSsid()))) {
							// When the device's SSID differs from the phone's, it hands over to
							// WifiConfigDialog; break skips navigation so the host activity stays
							// open until that dialog succeeds.
							new WifiConfigDialog(
									activity7, accountManager,
									accountName, ByteUtils.bytesToString(deviceInfo.st_0_Devmac)).showDialog();
							break;
						}
					}
					// Reached when pData is null, parsing fails, or the two SSIDs match.
					activity7.startActivity(new Intent(activity7, MainActivity.class));
					activity7.finish();
				}
				break;

			default:
				break;
		}
		return 0;
	}

	@Override
	public void onItemClick(AdapterView<?> view, View v, int position, long id) {
		// The next OnFunSDKResult, normally the SysAddDevice reply, dismisses this loading dialog.
		LoadingDialog.getInstance(activity7).showWithMessage(FunSDK.TS(""));
		if (!devices.isEmpty()) {
			SDK_CONFIG_NET_COMMON_V2 dev = devices.get(position);
			// Fall back to the serial when the host name is empty.
			snName = ByteUtils.bytesToString(dev.st_00_HostName);
			deviceInfo = new SDBDeviceInfo();

			if (ScreenUtil.isEmpty(snName)) {
				snName = ByteUtils.bytesToString(dev.st_14_sSn);
			}

			// The serial is stored in the Devmac field, and later calls turn it back into the
			// devId string.
			ByteUtils.copyBytes(deviceInfo.st_0_Devmac, dev.st_14_sSn);
			ByteUtils.setString(deviceInfo.st_1_Devname, snName);
			// New devices log in as admin with an empty password on TCP port 34567.
			ByteUtils.setString(deviceInfo.st_4_loginName, "admin");
			ByteUtils.setString(deviceInfo.st_5_loginPsw, "");
			deviceInfo.st_6_nDMZTcpPort = 34567;
			deviceInfo.st_7_nType = dev.st_15_DeviceType;
			deviceInfo.isOnline = true;
			// The reply arrives as 5004.
			FunSDK.SysAddDevice(userHandle, ByteUtils.toBytes(deviceInfo), "", "", 0);
		}
	}

	/**
	 * The time zone is sent before the system time. Both requests use the dialog's user handle.
	 */
	public final void syncDeviceTime(String devId) {
		// timezone
		SDK_TimeZone mSDKTimeZone = new SDK_TimeZone();
		// Minutes west of UTC, with DST ignored; see getTimeZoneOffset.
		mSDKTimeZone.st_0_minuteswest = getTimeZoneOffset();
		FunSDK.DevSetConfig(userHandle, devId,
				ECONFIG.CFG_TIME_ZONE, ByteUtils.toBytes(mSDKTimeZone),
				-1, 5000, 0);
		// Date counts years from 1900 and months from 0, so both are adjusted below; getDay gives
		// 0 for Sunday.
		Date date = Calendar.getInstance(Locale.getDefault()).getTime();
		SDK_SYSTEM_TIME systemTime = new SDK_SYSTEM_TIME();
		systemTime.st_0_year = date.getYear() + 1900;
		systemTime.st_1_month = date.getMonth() + 1;
		systemTime.st_2_day = date.getDate();
		systemTime.st_3_wday = date.getDay();
		systemTime.st_4_hour = date.getHours();
		systemTime.st_5_minute = date.getMinutes();
		systemTime.st_6_second = date.getSeconds();
		// Sent right after the time zone request without waiting for its reply.
		FunSDK.DevSetConfig(userHandle, devId,
				ECONFIG.SYS_TIME, ByteUtils.toBytes(systemTime),
				-1, 5000, 0);
	}

	public final int getTimeZoneOffset() {
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		int time = cal.get(Calendar.ZONE_OFFSET);
		// Sign inverted, in minutes. For UTC+2, 7,200,000 ms returns -120. For UTC+5:30 it
		// returns -330. Daylight
		// saving is ignored because only ZONE_OFFSET is read.
		return -(time / 60 / 1000);
	}
}
