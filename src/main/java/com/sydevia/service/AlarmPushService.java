/*
 * Keeps alarm push delivery running in the background for the signed-in account. It registers
 * itself as the result handler with FunSDK and the push client, builds a shared static list of
 * push entries from the device list, and links each enabled, online device on a repeating task.
 * Registration asks for a Firebase token unless a stored flag disables it, and also registers the
 * SDK token; when the Firebase token arrives, both tokens are merged. Incoming SDK messages drive
 * OnFunSDKResult: device-list results rebuild the push list, link and unlink results set each
 * entry's push state, and alarms are filtered, deduplicated and turned into a call screen, toast
 * and notification. EventBus events and a broadcast receiver open screens or add and remove
 * entries, relying on the queue, list and client that initServices creates.
 */
package com.sydevia.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.SMCInitInfo;
import com.lib.MsgContent;
import com.lib.sdk.bean.PushMsgBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.MyApplication;
import com.xm.device.idr.IDRSleepService;
import com.xm.device.idr.entity.IDRCallResult;
import com.xm.device.idr.entity.IDRStateResult;
import com.sydevia.activity.AlarmDetectionMsg;
import com.sydevia.activity.MonitorActivity;
import com.sydevia.activity.RouteRemindActivity;
import com.sydevia.activity.SetDevPsdActivity;
import com.sydevia.activity.WelcomePageActivity;
import com.sydevia.activity.adddevice.AddDeviceActivity;
import com.sydevia.activity.adddevice.QuickConfigResultActivity;
import com.sydevia.activity.doorlock.DoorLockMonitorActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.AlarmMessActivity;
import com.sydevia.devset.doorlock.message.DoorLockMsgActivity;
import com.sydevia.devset.doorlock.message.DoorLockMsgPreActivity;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.entity.PushDeviceInfo;

import app.util.ByteUtils;
import app.device.AppDataManager;
import app.util.ScreenUtil;
import app.util.SharedPrefs;
import app.idr.alarm.AlarmCallHelper;
import app.settings.DebugLog;
import app.settings.SettingsStore;
import app.devicelist.RingtonePlayer;
import app.devicelist.WakeLockHelper;
import app.devicelist.XMPushManager;
import app.screen.ScreenStateMonitor;
import app.screen.WakeupReceiver;
import app.thread.ThreadPoolManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Passed as the result handler to FunSDK.RegUser and to the XMPushManager constructor, so SDK
 * replies arrive in OnFunSDKResult.
 */
public class AlarmPushService extends Service implements IFunSDKResult {

	/**
	 * Devices searched for alarm senders and used to rebuild pushDeviceList; findDeviceByMac,
	 * onStartCommand and the monitor task replace it with AppDataManager's list when that list has
	 * entries.
	 */
	public List<SDBDeviceInfo> deviceInfoList = new ArrayList<SDBDeviceInfo>();
	/**
	 * Static so the static helpers and DeviceUpdateReceiver can link and unlink; it is created in
	 * initServices and stays null until then, which the stop methods check for.
	 */
	public static XMPushManager pushClient = null;
	public String userName = "";
	public String password = "";
	/**
	 * Shared static list of push entries, one per valid device serial, each with an integer push
	 * state: the monitor task links entries in state 0, unlink paths set 1, and a successful 6000
	 * reply sets 2. The 6000 and 6001 handlers read msgContent.seq as an index into this list,
	 * matching the index passed to linkDevice and unlinkDevice.
	 */
	public static Vector<PushDeviceInfo> pushDeviceList = null;
	/**
	 * Process-wide guard, so the repeating wake-up alarm is scheduled once per process however
	 * often scheduleWakeupAlarm runs.
	 */
	public static boolean wakeupAlarmSet = false;
	public NotificationManager notificationManager;
	/**
	 * Builder of the latest alarm notification; startAlarmActivity edits its text only once
	 * showAlarmNotification has created one.
	 */
	public Notification.Builder notificationBuilder;
	/**
	 * Bounded FIFO of the last 100 alarm IDs, used to drop repeated deliveries; every access
	 * synchronizes on the queue itself.
	 */
	public Queue<String> recentAlarmIds;
	/**
	 * Alarms from the seq 1 path keyed by ID, kept until receiverOtherPushResult takes the
	 * matching one to open its screen.
	 */
	public HashMap<String, AlarmInfo> alarmInfoMap = new HashMap<String, AlarmInfo>();
	/**
	 * Handle from FunSDK.RegUser; -1 means not registered, which onDestroy checks before calling
	 * UnRegUser.
	 */
	public static int regUserId = -1;
	/**
	 * Created once by startKeepAlive; onDestroy unregisters it and clears it.
	 */
	public ScreenStateMonitor keepAliveHelper;

	/**
	 * Order matters here. EventBus registration and the ID queue come first. The push list is
	 * taken from AppDataManager before reloadPushDevices writes into it, and pushClient must exist
	 * before initPush uses it. If no devices are cached, the list is requested from the SDK and
	 * the push list is filled when the 5000 result arrives. Credentials are read only for login
	 * types 1 and 5: type 1 falls back to fixed defaults, type 5 to empty strings.
	 */
	public final void initServices() {
		EventBus.getDefault().register(this);
		recentAlarmIds = new LinkedBlockingQueue<String>(100);
		pushDeviceList = AppDataManager.getInstance().getPushDevices();
		regUserId = FunSDK.RegUser(this);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26; the ID AlarmPush is the one showAlarmNotification sets
		// on its builder there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("AlarmPush",
					FunSDK.TS("Notification_Channel_Push"), NotificationManager.IMPORTANCE_HIGH);
			channel.enableLights(true);
			channel.enableVibration(true);
			notificationManager.createNotificationChannel(channel);
		}
		// 初始化SDK
		pushClient = new XMPushManager(this, this);
		// 登陆id
		if (AppDataManager.getInstance().getLoginType(this) == 1) {
			userName = SharedPrefs.getInstance(this).getString("user_username", "xworld");
			password = SharedPrefs.getInstance(this).getString("user_password", "xworld");
		} else if (AppDataManager.getInstance().getLoginType(this) == 5) {
			userName = SharedPrefs.getInstance(this).getString("user_username_wechat", "");
			password = SharedPrefs.getInstance(this).getString("user_password_wechat", "");
		}
		if (AppDataManager.getInstance().getDeviceList().isEmpty()) {
			loadDeviceList();
		} else {
			deviceInfoList = AppDataManager.getInstance().getDeviceList();
			// reloadPushDevices must run before applyPushSettings, which only marks entries that
			// already exist.
			reloadPushDevices();
			applyPushSettings();
		}
		initPush();
		scheduleWakeupAlarm(this);
		startKeepAlive(this);
	}

	/**
	 * Builds the screen monitor only once per service. Screen-off launches the pop-up activity
	 * through WakeLockHelper, and screen-on closes it again.
	 */
	public final void startKeepAlive(Context context) {
		final WakeLockHelper wakeLockHelper = WakeLockHelper.getInstance(context);
		if (keepAliveHelper == null) {
			keepAliveHelper = new ScreenStateMonitor(context);
			keepAliveHelper.setListener(new ScreenStateMonitor.ScreenListener() {
				@Override
				public void onScreenOn() {
					System.out.println("TEST----------->我没有被杀死！");
					wakeLockHelper.closeActivity();
				}

				@Override
				public void onScreenOff() {
					// 跳起我们自己的activity
					wakeLockHelper.launchAutoPopApp();
				}
			});
		}
	}

	/**
	 * 设置每分钟重复发送的唤醒广播
	 * 
	 * @param context
	 * @return 是否已设置
	 */
	public static boolean scheduleWakeupAlarm(Context context) {
		// Fires every 60 000 ms starting now with RTC_WAKEUP, so the WakeupReceiver broadcast
		// arrives about once a minute even while the device sleeps. The PendingIntent uses request
		// code 0 and an explicit action. Later calls in the same process just return true.
		if (!wakeupAlarmSet) {
			Intent intent = new Intent(context, WakeupReceiver.class);
			intent.setAction("com.xm.csee.wakeup.action");
			PendingIntent serviceIntent = PendingIntent.getBroadcast(
					context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			long runtimeInMillis = SystemClock.elapsedRealtime();
			AlarmManager alarmMgr = (AlarmManager) context
					.getSystemService(ALARM_SERVICE);
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis(), 60 * 1000, serviceIntent);
			wakeupAlarmSet = true;
		}
		return wakeupAlarmSet;
	}

	/**
	 * Started-only service: binding is not supported and returns null.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Dispatches on msg.what and returns 0 in every case. 5000 parses msgContent.pData into
	 * deviceInfoList and rebuilds push state. 6011 does the same unless seq is 1. 6005 unlinks one
	 * device by serial, and unknown codes are ignored.
	 */
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		switch (msg.what) {
		// 设备列表
		case 5000:
			deviceInfoList = AppDataManager.getInstance().parseDeviceList(msgContent.pData);
			reloadPushDevices();
			applyPushSettings();
			startPushStateMonitor();
			break;
		case 6005:
			onDeviceUnlinked(msgContent.str);
			break;
		case 6011:
			if (msgContent.seq != 1) {
				reloadPushDevices();
				applyPushSettings();
				startPushStateMonitor();
			}
			break;
		// 推送回调
		case 6007:
		case 6008: {
			// An alarm from a serial not in the device list is unlinked and deleted with index -1,
			// so that device's pushes stop. An invalid serial, or a device_push_ flag stored as
			// false, drops the alarm.
			String deviceMac = msgContent.str;
			// 接收到推送消息，找不到对应设备则反向注销该条信息
			SDBDeviceInfo pDevInfo = findDeviceByMac(deviceMac);
			if (pDevInfo == null) {
				if (!TextUtils.isEmpty(deviceMac)) {
					pushClient.unlinkDeviceAndDelete(this, deviceMac, -1);
					DebugLog.logCall("报警 不存在设备_" + deviceMac);
				}
				break;
			}

			if (!ScreenUtil.isValidSn(deviceMac)
					|| !SharedPrefs.getInstance(this).getBoolean("device_push_" + deviceMac, true)) {
				DebugLog.logCall("报警_不推送" + deviceMac);
				break;
			}
			XMPushManager.setPushEnabled(this, deviceMac, true);

			// The payload bytes become a string that AlarmInfo parses; the event, start time and
			// ID used below come from it.
			String strData = ByteUtils.getString(msgContent.pData);
			Log.d("asmith", "推送 = " +strData);
			AlarmInfo alarmInfo = new AlarmInfo();
			alarmInfo.onParse(strData);
			// 唤醒我们的物联网设备
			int deviceType = pDevInfo.st_7_nType;
			// For known-event device types, an IntervalWakeAlarm no older than 15 000 ms posts
			// state 10001 for the serial at once, then 10003 fifteen seconds later on the main
			// looper. Example: a start time of 10:00:00 received at 10:00:12 is 12 000 ms old and
			// fires; received at 10:00:20 it is skipped. An unparsable start time only prints the
			// stack trace.
			if (SettingsStore.isKnownEvent(deviceType) && StringUtils.contrast(alarmInfo.getEvent(), "IntervalWakeAlarm")) {
				String deviceId = pDevInfo.getSN();
				// SimpleDateFormat parses in the device's default time zone, so the age check
				// treats the start time as local time.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date date = simpleDateFormat.parse(alarmInfo.getStartTime());
					long pushTime = date.getTime();
					if ((System.currentTimeMillis() - pushTime) <= 15000) {
						EventBus.getDefault().post(new IDRStateResult(deviceId, 10001));
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								EventBus.getDefault().post(new IDRStateResult(deviceId, 10003));
							}
						}, 15 * 1000);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			// Deliveries with seq 1 are stored for receiverOtherPushResult and may show the call
			// screen. Every other seq goes to showAlarmNotification, which does its own dedup.
			if (msgContent.seq == 1) {
				// Stored before the dedup check, so a repeated ID still refreshes its map entry.
				alarmInfoMap.put(alarmInfo.getId(), alarmInfo);

				if (containsRecentAlarmId(alarmInfo.getId())) {
					break;
				}
				addRecentAlarmId(alarmInfo.getId());
				// Only known-event device types get the call screen here. The snapshot path is
				// fileDir/serial_id_starttime.jpg and is passed on to the call screen.
				if (pDevInfo != null && SettingsStore.isKnownEvent(pDevInfo.st_7_nType)) {
					String savePath = MyApplication.fileDir + File.separator + deviceMac + "_" + alarmInfo.getId() + "_"
							+ alarmInfo.getStartTime() + ".jpg";
					// 根据时间判断
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date date = simpleDateFormat.parse(alarmInfo.getStartTime());

						long pushTime = date.getTime();
						// 300 000 ms is five minutes. Older alarms, or any alarm arriving while
						// one of the four listed activities is on top, are stored and deduplicated
						// but not shown. Long.parseLong requires the alarm ID to be numeric.
						if ((System.currentTimeMillis() - pushTime) <= 300000
								&& !ScreenUtil.isTopActivity(this, AddDeviceActivity.class.getName())
								&& !ScreenUtil.isTopActivity(this, QuickConfigResultActivity.class.getName())
								&& !ScreenUtil.isTopActivity(this, RouteRemindActivity.class.getName())
								&& !ScreenUtil.isTopActivity(this, SetDevPsdActivity.class.getName())) {
							// 显示报警呼叫界面
							AlarmCallHelper.showAlarmCall(this, deviceMac, pDevInfo.st_7_nType,
									alarmInfo.getEvent(), alarmInfo.getOriginJson(),
									savePath, Long.parseLong(alarmInfo.getId()),
									alarmInfo.getStartTime());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else {
				showAlarmNotification(alarmInfo, pDevInfo);
			}
		}
			break;
		case 6001:
			DebugLog.logCall("MC_UnlinkDev_" + msgContent.str);
			// A non-negative arg1 and seq puts the entry at index seq into state 1; a seq beyond
			// the list end is ignored.
			if (msg.arg1 >= 0 && msgContent.seq >= 0) {
				if (pushDeviceList != null && pushDeviceList.size() > msgContent.seq) {
					pushDeviceList.get(msgContent.seq).setPushState(1);
				}
			} else {
				Log.d("jdoe----", "MC_UnlinkDev error:" + msgContent.str);
			}
			break;
		case 6000: {
			Log.d(AlarmPushService.class.getSimpleName(), "XMPush=" + msg.what);
			// A negative arg1 is an error, and only code -221202 triggers a new SDK push
			// registration. Otherwise the entry at index seq gets state 2, and known-event device
			// types also get device_push_ stored as true. That stored flag lets updatePushStates
			// return the entry to state 0 if it later drops to state 1.
			if (msg.arg1 < 0) {
				if (msg.arg1 == -221202) {
					registerSdkPush();
				}
			} else {
				if (pushDeviceList != null && msgContent.seq >= 0 && pushDeviceList.size() > msgContent.seq) {
					final PushDeviceInfo dev = pushDeviceList.get(msgContent.seq);
					dev.setPushState(2);
					if (dev != null) {
						SDBDeviceInfo info = dev.getInfo();
						if (info != null && SettingsStore.isKnownEvent(info.st_7_nType)) {
							SharedPrefs.getInstance(getApplicationContext()).putBoolean("device_push_" + dev.getSn(), true);
						}
					}
				}
			}
		}
			break;
		default:
			break;
		}
		return 0;
	}

	/** 打开单个报警推送界面 */
	public final void startAlarmActivity(AlarmInfo alarmInfo, int channel) {
		// Picks the screen for the alarm. With link-center data, 433Alarm and ConsSensorAlarm open
		// AlarmDetectionMsg, and door-lock events open DoorLockMsgActivity with msgType 0 for
		// notify or call and 1 for alarm. Without it, types for which isSpecialEvent holds open
		// DoorLockMsgPreActivity, and all others open AlarmMessActivity. When called from
		// receiverOtherPushResult, channel carries the device type.
		Intent intent = new Intent();
		String mSeriaNo = alarmInfo.getSn();
		// 判断是否是门锁报警, 是跳转门锁报警界面
		if (alarmInfo.getLinkCenterExt() != null) {
			String sSubSn = alarmInfo.getLinkCenterExt().getSubSn();
			intent.putExtra("subSn", sSubSn);
			if (alarmInfo.getEvent().equals("433Alarm")
					|| alarmInfo.getEvent().equals("ConsSensorAlarm")) {
				if (notificationBuilder != null) {
					notificationBuilder.setContentText(alarmInfo.getPushMsg());
				}
				intent.setClass(this, AlarmDetectionMsg.class);
				// Per serial and sub-serial count of sensor pushes. Example: a stored 2 becomes 3,
				// after which SensorBroadcast is sent.
				int value = SharedPrefs.getInstance(this)
						.getInt("sensor_push" + mSeriaNo +
								sSubSn, 0);
				// 存储连续推送信息
				SharedPrefs.getInstance(this).putInt(
						"sensor_push" + mSeriaNo +
								sSubSn, ++value);
				sendBroadcast(new Intent("SensorBroadcast"));
			} else if (alarmInfo.getEvent().equals("DoorLockNotify")
					|| alarmInfo.getEvent().equals("DoorLockAlarm")
					|| alarmInfo.getEvent().equals("DoorLockCall")) {
				if (notificationBuilder != null) {
					notificationBuilder.setContentText(DoorLockMsgActivity.getMsgDescription(alarmInfo
							.getLinkCenterExt()));
				}
				intent.setClass(this, DoorLockMsgActivity.class);
				if (alarmInfo.getEvent().equals("DoorLockNotify")
						|| alarmInfo.getEvent().equals("DoorLockCall")) {
					intent.putExtra("msgType", 0);
				}
				if (alarmInfo.getEvent().equals("DoorLockAlarm")) {
					intent.putExtra("msgType", 1);
				}
			}
		} else {
			// 其它报警
			if (SettingsStore.isSpecialEvent(channel)) {
				intent.setClass(this, DoorLockMsgPreActivity.class);
				intent.putExtra("isShowMotion", false);
			} else {
				intent.setClass(this, AlarmMessActivity.class);
			}
		}
		// NEW_TASK is needed because a Service has no activity task to start into.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("push_notice", true);
		intent.putExtra("sn_val", mSeriaNo);
		intent.putExtra("channel_val", -1);
		intent.putExtra("devType", channel);
		startActivity(intent);
	}

	/** 检查指定ID的报警是否存在 */
	public final boolean containsRecentAlarmId(String id) {
		synchronized (recentAlarmIds) {
			return recentAlarmIds.contains(id);
		}
	}

	/** 线程安全添加最近的ID */
	public final void addRecentAlarmId(String id) {
		synchronized (recentAlarmIds) {
			// offer fails only when 100 IDs are queued; the oldest is then dropped to make room.
			// Example: with IDs 1 to 100 queued, adding 101 evicts 1. Duplicates are not checked
			// here, so callers test containsRecentAlarmId first.
			if (recentAlarmIds.offer(id) == false) {
				recentAlarmIds.poll();
				recentAlarmIds.add(id);
			}
		}
	}

	/**
	 * Re-checks only entries in state 1. A stored device_push_ flag (default false here) returns
	 * the entry to state 0, so the monitor task links it again; otherwise the device is unlinked
	 * once more and stays in state 1.
	 */
	public final void updatePushStates() {
		if (pushDeviceList == null) {
			return;
		}

		for (int i = 0; i < pushDeviceList.size(); ++i) {
			PushDeviceInfo info = pushDeviceList.get(i);
			if (info.getPushState() == 1) {
				if (SharedPrefs.getInstance(this).getBoolean(
						"device_push_" + info.getSn(),
						false)) {
					info.setPushState(0);
				} else {
					pushClient.unlinkDevice(info.getSn(), i);
					info.setPushState(1);
				}
			}
		}
	}

	/**
	 * Runs updatePushStates once, then cancels earlier scheduled work through shutdownScheduled
	 * before scheduling the link pass with arguments 0 and 60. Each pass may first refill the push
	 * list. Then, holding the list lock, it links every entry in state 0 whose device is online,
	 * passing its list index.
	 */
	public final void startPushStateMonitor() {
		updatePushStates();
		ThreadPoolManager.getInstance().shutdownScheduled();
		ThreadPoolManager.getInstance().scheduleAtFixedRate(() -> {
			System.out.println("checkPushState");
			boolean isPushDevListEmpty = pushDeviceList.size() > 0 ? false
					: true;
			// The refill happens only when both lists are empty, and the pass is skipped if
			// AppDataManager has no devices either. If deviceInfoList has entries, the pass runs
			// over the empty push list and links nothing.
			if (isPushDevListEmpty) {
				boolean isLocalDeviceListEmpty = deviceInfoList.size() > 0 ? false
						: true;
				if (isLocalDeviceListEmpty) {
					if (AppDataManager.getInstance().getDeviceList().size() > 0) {
						deviceInfoList = AppDataManager.getInstance().getDeviceList();
						reloadPushDevices();
					} else {
						return;
					}
				}
			}

			// Locks the same Vector that reloadPushDevices locks, so a rebuild cannot interleave
			// with this loop.
			synchronized (pushDeviceList) {
				for (int i = 0; i < pushDeviceList.size(); ++i) {
					PushDeviceInfo info = pushDeviceList.get(i);

					if (info.getPushState() == 0) {
						// Offline devices and entries without device info stay in state 0 and are
						// retried on the next pass.
						boolean isOnline = info.getInfo() == null ? false : info
								.getInfo().isOnline;
						if (isOnline) {
							System.out.println("to link:" + info.getSn());
							DebugLog.logCall("LinkDev_" + info.getSn());
							pushClient.linkDevice(info.getSn(),
									ByteUtils.getString(info.getInfo().st_1_Devname),
									i);
						} else {
							System.out.println("is offline:" + info.getSn());
						}
					}
				}
			}
		}, 0, 60);
	}

	public final void restartPushStateMonitor() {
		// 状态检测
		startPushStateMonitor();
	}

	/**
	 * With stored login type 0, each device's push registration is unlinked and deleted; any other
	 * type only unlinks. Both empty the push list.
	 */
	public final void unregisterByLoginType() {
		int type = SharedPrefs.getInstance(this).getInt("last_login_type", 0);
		if (type == 0) {
			stopAllPushesWithContext();
		} else {
			stopAllPushes();
		}
	}

	/**
	 * 更新设备推送数据
	 *
	 * @param devMac
	 *            设备mac地址
	 */
	public static void unlinkDevice(Context context, String devMac) {
		// Static entry point that DeviceUpdateReceiver uses when a device is removed.
		removeDevicePush(context, devMac);
	}

	/**
	 * 更新设备推送数据
	 *
	 * @param devMac
	 *            设备mac地址
	 */
	public static void removeDevicePush(Context context, String devMac) {
		// Removes only the first entry whose serial matches, after unlinking and deleting it with
		// index -1. Nothing happens for an invalid serial or before pushDeviceList exists.
		if (!ScreenUtil.isValidSn(devMac) || pushDeviceList == null) {
			return;
		}
		for (int i = 0; i < pushDeviceList.size(); i++) {
			PushDeviceInfo info = pushDeviceList.get(i);
			if (StringUtils.contrast(info.getSn(), devMac)) {
				pushClient.unlinkDeviceAndDelete(context, info.getSn(), -1);
				pushDeviceList.remove(info);
				break;
			}
		}
	}

	/**
	 * 取消指定设备的推送链接
	 *
	 * @param devMac
	 *            设备mac地址
	 */
	public final void onDeviceUnlinked(String devMac) {
		// 参数非法
		if (!ScreenUtil.isValidSn(devMac)) {
			return;
		}

		// 在推送列表里面查找
		for (int i = 0; i < pushDeviceList.size(); ++i) {
			PushDeviceInfo info = pushDeviceList.get(i);
			if (StringUtils.contrast(info.getSn(), devMac)) {
				// Unlike removeDevicePush, the entry stays in the list in state 1, so
				// updatePushStates can relink it when its device_push_ flag is true.
				pushClient.unlinkDevice(info.getSn(), i);
				info.setPushState(1);
				break;
			}
		}
	}

	/**
	 * Rebuilds the list in place under the Vector's lock, so static callers and the receiver see
	 * the same object. Serials that are empty or fail isValidSn are skipped. Duplicates are
	 * dropped through contains, which relies on PushDeviceInfo equality.
	 */
	public final void reloadPushDevices() {
		synchronized (pushDeviceList) {
			pushDeviceList.removeAllElements();
			for (SDBDeviceInfo info : deviceInfoList) {
				String mac = ByteUtils.getString(info.st_0_Devmac);
				if (!ScreenUtil.isNotEmpty(mac) || !ScreenUtil.isValidSn(mac)) {
					continue;
				}

				PushDeviceInfo pushDevice = new PushDeviceInfo(mac, info);
				if (!pushDeviceList.contains(pushDevice)) {
					pushDeviceList.addElement(pushDevice);
				}
			}
		}
	}

	/**
	 * Entries whose stored push switch is off (getPush defaults to true) go to state 1, so the
	 * monitor task, which links only state 0, skips them.
	 */
	public final void applyPushSettings() {
		for (PushDeviceInfo info : pushDeviceList) {
			if (!info.getPush(this, true)) {
				info.setPushState(1);
			}
		}
	}

	/**
	 * Unlinks and deletes every entry with its index, then clears the list; does nothing before
	 * pushClient exists.
	 */
	public final void stopAllPushesWithContext() {
		if (pushDeviceList == null || pushClient == null) {
			return;
		}
		for (int i = 0; i < pushDeviceList.size(); ++i) {
			PushDeviceInfo info = pushDeviceList.get(i);
			pushClient.unlinkDeviceAndDelete(this, info.getSn(), i);
			info.setPushState(1);
		}
		pushDeviceList.clear();
	}

	/**
	 * Synchronized on the service. On API 26 and later it returns at once; below that it plays the
	 * ringtone through RingtonePlayer.
	 */
	public synchronized void clearAlarmNotice(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return;
		}
		RingtonePlayer.getInstance(context).play();
	}

	/** 显示Notification通知 */
	public final void showAlarmNotification(AlarmInfo alarmInfo, SDBDeviceInfo pDevInfo) {
		// Handles deliveries whose seq is not 1. Null arguments and repeated IDs return early, and
		// the ID is recorded before anything is shown.
		if (alarmInfo == null || pDevInfo == null)
			return;
		if (containsRecentAlarmId(alarmInfo.getId())) {
			return;
		}
		addRecentAlarmId(alarmInfo.getId());
		Intent intent = new Intent();
		// A fresh builder per alarm replaces the field, so startAlarmActivity later edits this
		// alarm's text.
		notificationBuilder = new Notification.Builder(getApplication());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationBuilder.setChannelId("AlarmPush");
		}

		DebugLog.logCall("报警_" + pDevInfo + "  " + pDevInfo
				.st_7_nType + "  " + alarmInfo.getEvent() + "  " + alarmInfo.getPic());
		String deviceId = pDevInfo.getSN();
		String savePath = MyApplication.fileDir + File.separator + deviceId + "_" + alarmInfo.getId() +
				"_" + alarmInfo.getStartTime() + ".jpg";
		String alarmEvent = "";
		// While one of the four listed activities is on top, only the title is looked up.
		// Otherwise showAlarmCall opens the call screen and returns the title. A non-empty title
		// selects the device-name branch below; an empty one falls through to the event-specific
		// titles.
		if (ScreenUtil.isTopActivity(this, AddDeviceActivity.class.getName())
				|| ScreenUtil.isTopActivity(this, QuickConfigResultActivity.class.getName())
				|| ScreenUtil.isTopActivity(this, RouteRemindActivity.class.getName())
				|| ScreenUtil.isTopActivity(this, SetDevPsdActivity.class.getName())) {
			alarmEvent = AlarmCallHelper.getAlarmTitle(alarmInfo.getEvent());
		} else {
			alarmEvent = AlarmCallHelper.showAlarmCall(this, deviceId,
					pDevInfo.st_7_nType, alarmInfo.getEvent(),
					alarmInfo.getOriginJson(), savePath,
					Long.parseLong(alarmInfo.getId()),
					alarmInfo.getStartTime());
		}

		// componentName is set on every branch and applied last with setComponent, so it, not the
		// earlier setClass, decides which activity the notification opens.
		ComponentName componentName = null;
		if (!alarmEvent.equals("")) {
			notificationBuilder
					.setContentText(ByteUtils.bytesToString(pDevInfo.st_1_Devname) +
							"(" + deviceId + ")");
			if (SettingsStore.isSpecialEvent(pDevInfo.st_7_nType)) {
				intent.setClass(this, DoorLockMsgActivity.class);
				componentName = new ComponentName(getPackageName(),
						DoorLockMsgActivity.class.getName());
			} else {
				intent.setClass(this, AlarmMessActivity.class);
				componentName = new ComponentName(getPackageName(),
						AlarmMessActivity.class.getName());
			}
		} else {
			// 判断是否是门锁报警, 是跳转门锁报警界面
			if (alarmInfo.getLinkCenterExt() != null) {
				componentName = new ComponentName(getPackageName(),
						AlarmDetectionMsg.class.getName());
				String sSubSn = alarmInfo.getLinkCenterExt().getSubSn();
				intent.putExtra("subSn", sSubSn);
				if (StringUtils.contrast(alarmInfo.getEvent(), "433Alarm")
						|| StringUtils.contrast(alarmInfo.getEvent(), "ConsSensorAlarm")) {
					// For sensor events the raw event string becomes the title and the push
					// message the text; the counter step matches startAlarmActivity.
					alarmEvent = alarmInfo.getEvent();
					notificationBuilder.setContentText(alarmInfo.getPushMsg());
					intent.setClass(this, AlarmDetectionMsg.class);
					int value = SharedPrefs.getInstance(this).getInt("sensor_push" +
							deviceId + sSubSn, 0);
					// 存储连续推送信息
					SharedPrefs.getInstance(this).putInt("sensor_push" + deviceId + sSubSn,
							++value);
					sendBroadcast(new Intent("SensorBroadcast"));
				} else if (StringUtils.contrast(alarmInfo.getEvent(), "DoorLockNotify")
						|| StringUtils.contrast(alarmInfo.getEvent(), "DoorLockAlarm")
						|| StringUtils.contrast(alarmInfo.getEvent(), "DoorLockCall")) {
					// Door-lock events get a translated title: notify and call share one string,
					// and the alarm event gets the exception string. msgType is 0 or 1, as in
					// startAlarmActivity.
					if (StringUtils.contrast(alarmInfo.getEvent(), "DoorLockNotify")
							|| StringUtils.contrast(alarmInfo.getEvent(), "DoorLockCall")) {
						alarmEvent = FunSDK.TS("Notice_Message_2");
					}
					if (StringUtils.contrast(alarmInfo.getEvent(), "DoorLockAlarm")) {
						alarmEvent = FunSDK.TS("Exception_Message");
					}
					notificationBuilder.setContentText(DoorLockMsgActivity.getMsgDescription(alarmInfo
							.getLinkCenterExt()));
					intent.setClass(this, DoorLockMsgActivity.class);
					if (StringUtils.contrast(alarmInfo.getEvent(), "DoorLockNotify")
							|| StringUtils.contrast(alarmInfo.getEvent(), "DoorLockCall")) {
						intent.putExtra("msgType", 0);
					}
					if (StringUtils.contrast(alarmInfo.getEvent(), "DoorLockAlarm")) {
						intent.putExtra("msgType", 1);
					}
					componentName = new ComponentName(getPackageName(),
							DoorLockMsgActivity.class.getName());
				}
			} else {
				// 其它报警
				if (StringUtils.contrast(alarmInfo.getEvent(), "VideoMotion")) {
					// VideoMotion gets its own title here, VideoAnalyze the smart-analysis one,
					// and any other event the generic alarm title.
					alarmEvent = (FunSDK.TS("Video_Motion"));
				} else if (StringUtils.contrast(alarmInfo.getEvent(), "VideoAnalyze")) {
					alarmEvent = (FunSDK.TS("smart_analyze"));
				} else {
					alarmEvent = (FunSDK.TS("ON_AlarmCb"));
				}
				notificationBuilder
						.setContentText(ByteUtils.bytesToString(pDevInfo.st_1_Devname) +
								"(" + deviceId + ")");
				intent.setClass(this, AlarmMessActivity.class);
				componentName = new ComponentName(getPackageName(),
						AlarmMessActivity.class.getName());
			}
		}
		// The toast appears for every alarm that reaches this point; the notification itself is
		// posted only when run mode is 1 or 2.
		Toast.makeText(this, FunSDK.TS("Receiver_Push_Msg") + ":" + alarmEvent + "(" + deviceId + ")",
				Toast.LENGTH_LONG).show();
		if (AppDataManager.getInstance().getRunMode() != 1 &&
				AppDataManager.getInstance().getRunMode() != 2) {
			return;
		}
		// 为Builder设置属性
		notificationBuilder.setAutoCancel(true)//
				.setContentTitle(alarmEvent)//
				.setSmallIcon(R.drawable.logo)//
				.setWhen(System.currentTimeMillis())//
				.setDefaults(Notification.DEFAULT_VIBRATE
						| Notification.DEFAULT_LIGHTS)//
				.setTicker(alarmEvent);
		// 点击跳转到告警列表页面
		if (SharedPrefs.getAppStyle(getApplication()) == 300) {
			// For app style 300 the tap intent also carries MAIN and LAUNCHER plus flags that
			// bring an existing task forward instead of stacking a new one.
			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		intent.putExtra("push_notice", true);
		intent.putExtra("sn_val", deviceId);
		intent.putExtra("channel_val", -1);
		intent.putExtra("devType", pDevInfo.st_7_nType);
		intent.setComponent(componentName);
		Intent deleteIntent = new Intent(this, NotificationClick.class);
		// Random request codes give each alarm its own PendingIntents, so FLAG_UPDATE_CURRENT does
		// not overwrite the extras of an earlier alarm's tap or delete intent.
		PendingIntent pendingDelete = PendingIntent.getBroadcast(this, UUID
				.randomUUID().hashCode(), deleteIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notificationBuilder.setDeleteIntent(pendingDelete);
		PendingIntent orderIntent = PendingIntent.getActivity(this, UUID
				.randomUUID().hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notificationBuilder.setContentIntent(orderIntent);
		// Fixed ID 1, so each new alarm notification replaces the previous one instead of
		// stacking.
		notificationManager.notify(1, notificationBuilder.build());
		// A LocalAlarm from the current device stops the ringtone; every other alarm goes through
		// clearAlarmNotice, which plays it below API 26.
		if (alarmInfo.getEvent().equals("LocalAlarm")
				&& SettingsStore.isCurrentDevice(deviceId)) {
			RingtonePlayer.getInstance(getApplicationContext()).stop(); // 取消铃声
		} else {
			clearAlarmNotice(this);
		}
	}

	/**
	 * With the stored flag true (its default), registerGooglePush starts the asynchronous token
	 * request and returns false, so registerSdkPush also runs at once; the Firebase callback later
	 * re-initializes the client with both tokens. With the flag false, only the SDK path runs and
	 * the flag is reset to true, so disabling lasts for one initialization.
	 */
	public final void initPush() {
		Log.d("jdoe----", "初始化推送   mUserName  " + userName);
		Log.d("jdoe----", "初始化推送   mPassWord  ******");
		if (SharedPrefs.getInstance(this).getBoolean("is_support_google_push", true)) {
			if (!registerGooglePush()) {
				registerSdkPush();
			}
		} else {
			// 连接SDK服务器
			registerSdkPush();
			SharedPrefs.getInstance(AlarmPushService.this).putBoolean("is_support_google_push", true);
		}
	}

	/**
	 * The callback captures initInfo and fills it with the Firebase token and a Google-prefixed
	 * app type. A failed task, or an exception while requesting, falls back to the SDK path and
	 * sets the flag to true. The return value is false on every path.
	 */
	public final boolean registerGooglePush() {
		final SMCInitInfo initInfo = new SMCInitInfo();
		ByteUtils.setString(initInfo.st_0_user, userName);
		ByteUtils.setString(initInfo.st_1_password, password);
		try {
			// 自动初始化token
			FirebaseMessaging.getInstance().setAutoInitEnabled(true);
			FirebaseMessaging.getInstance().getToken()
					.addOnCompleteListener(new OnCompleteListener<String>() {
						@Override
						public void onComplete(Task<String> task) {
							if (!task.isSuccessful()) {
								Log.w("jdoe----",
										"getInstanceId failed",
										task.getException());
								// google推送失败，使用原推送
								retrySdkPush(AlarmPushService.this);
								SharedPrefs.getInstance(AlarmPushService.this).putBoolean(
										"is_support_google_push", true);
								return;
							}
							// Get new Instance ID token
							String token = task.getResult();
							if (token != null) {
								Log.d("jdoe----",
										"google could message ---token: "
												+ token);
								ByteUtils.setString(initInfo.st_2_token, token);
								ByteUtils.setString(
										initInfo.st_5_appType,
										"Google:"
												+ AlarmPushService.this
														.getPackageName());
								// Uses appType 2, where registerSdkPush uses 1; sendPushToken
								// appends the SDK token when one is stored.
								retryRegisterPush(AlarmPushService.this, initInfo, 2);
							}
						}
					});
		} catch (Exception e) {
			// google推送失败，使用原推送
			registerSdkPush();
			SharedPrefs.getInstance(AlarmPushService.this).putBoolean("is_support_google_push", true);
		}
		return false;
	}

	/**
	 * Skipped when the default instance's run mode is 1 or no SDK token is stored for userName.
	 * Otherwise it initializes the client with appType 1 and restarts the monitor, which also
	 * cancels the previous schedule.
	 */
	public final void registerSdkPush() {
		if (AppDataManager.getDefaultInstance().getRunMode() == 1) {
			return;
		}
		String pushToken = ScreenUtil.getPushToken(this, userName);
		if (StringUtils.isStringNULL(pushToken)) {
			return;
		}
		SMCInitInfo info = new SMCInitInfo();
		ByteUtils.setString(info.st_0_user, userName);
		ByteUtils.setString(info.st_1_password, password);
		ByteUtils.setString(info.st_2_token, pushToken);

		Log.d("jdoe----", "bjones sdk message push ---pushToken " + pushToken);

		pushClient.initClient(info, 1);

		restartPushStateMonitor();
	}

	/*
	 * 加载云端设备列表
	 */
	public final void loadDeviceList() {
		// Same login-type split as initServices, but with empty defaults; any other type requests
		// the list with empty credentials. The request passes regUserId, which initServices sets
		// before calling this.
		String id = "";
		String psw = "";
		int loginType = AppDataManager.getInstance().getLoginType(this);
		if (loginType == 1) {
			psw = SharedPrefs.getInstance(this).getString("user_password", "");
			id = SharedPrefs.getInstance(this).getString("user_username", "");
			SharedPrefs.getInstance(this).putString("user_username", id);
			SharedPrefs.getInstance(this).putString("user_password", psw);
		} else if (AppDataManager.getInstance().getLoginType(this) == 5) {
			id = SharedPrefs.getInstance(this).getString("user_username_wechat", "");
			psw = SharedPrefs.getInstance(this).getString("user_password_wechat", "");
		}
		FunSDK.SysGetDevList(regUserId, id, psw, 0);
	}

	/**
	 * Static wrapper the Firebase failure callback uses to reach the SDK registration.
	 */
	public static void retrySdkPush(AlarmPushService service) {
		service.registerSdkPush();
	}

	/**
	 * Static wrapper the Firebase success callback uses to send the merged token info.
	 */
	public static void retryRegisterPush(AlarmPushService service, SMCInitInfo info, int appType) {
		service.sendPushToken(info, appType);
	}

	public final void startForegroundNotice(Notification notification) {
		// Foreground notification ID Integer.MAX_VALUE - 1 stays apart from the alarm
		// notification's ID 1.
		startForeground(Integer.MAX_VALUE - 1, notification);
	}

	/**
	 * Controlled by push_service_background_switch (default true). On API 26 and later it creates
	 * the Background channel and posts a builder that only sets that channel. Both branches then
	 * start IDRSleepService.InnerService. Exceptions are printed and swallowed.
	 */
	public final void startBackgroundService() {
		if (!SharedPrefs.getInstance(this).getBoolean(
				"push_service_background_switch", true)) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				NotificationChannel channel1 = new NotificationChannel("Background",
						FunSDK.TS("TR_Background_Push_Service"), NotificationManager.IMPORTANCE_DEFAULT);
				NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				if (manager != null) {
					manager.createNotificationChannel(channel1);
					Notification.Builder builder = new Notification.Builder(getApplication());
					builder.setChannelId("Background");
					startForegroundNotice(builder.getNotification());
					startService(new Intent(this, IDRSleepService.InnerService.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				Notification.Builder builder = new Notification.Builder(getApplication());
				startForegroundNotice(builder.build());
				startService(new Intent(this, IDRSleepService.InnerService.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Acts on device_update_flag: 0 adds a push entry for the serial, 1 removes it through
	 * unlinkDevice, and any other value, including a missing extra read as -1, does nothing. It
	 * works only through static state, so it depends on the service having set pushDeviceList and
	 * pushClient.
	 */
	public static class DeviceUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("device_update_flag", -1);
			String devMac = intent.getStringExtra("device_sn");
			switch (flag) {
			// 添加设备
			case 0:
				SDBDeviceInfo info = AppDataManager.getInstance().findDevice(devMac);
				if (info != null) {
					PushDeviceInfo pushInfo = new PushDeviceInfo(devMac, info);
					// Duplicates are detected by contains, so a device already listed is not added
					// twice; a new entry whose stored switch is off starts in state 1.
					if (getPushDeviceList() != null && !getPushDeviceList().contains(pushInfo)) {
						// 获取该设备是否已经开启推送
						if (!pushInfo.getPush(context, true))
							pushInfo.setPushState(1);
						getPushDeviceList().add(pushInfo);
					}
					int state = pushInfo.getPushState();
					// When the state is not 1 and the login type is 1 or 5, known-event device
					// types are linked at once instead of waiting for the monitor pass.
					if (state != 1) {
						// 如果是IDR设备，需要额外link上
						try {
							if (AppDataManager.getInstance().getLoginType(context) == 1
									|| AppDataManager.getInstance().getLoginType(context) == 5) {
								int type = info.st_7_nType;
								// iDR类型设备
								if (SettingsStore.isKnownEvent(type)) {
									String sn = ByteUtils.getString(info.st_0_Devmac);
									openIdrPush(sn);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			// 移除设备
			case 1:
				unlinkDevice(context, devMac);
				break;
			}
		}
	}

	/**
	 * Same as linkDeviceForIdr.
	 */
	public static void openIdrPush(String deviceSn) {
		linkDeviceForIdr(deviceSn);
	}

	/**
	 * startBackgroundService runs first on every start. A null intent, as on a system restart,
	 * skips the rest. Login type 0 stops the service. Otherwise closeGooglePush drops all links
	 * and rebuilds push state and registration the way initServices does, while refreshBindDev
	 * only restarts the monitor.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startBackgroundService();
		if (intent != null) {
			int type = SharedPrefs.getInstance(this).getInt("last_login_type", 0);
			if (type == 0) {
				stopSelf();
			} else {
				boolean refreshBindDev = intent.getBooleanExtra("refreshBindDev", false);
				boolean closeGoogle = intent.getBooleanExtra("closeGooglePush", false);
				if (closeGoogle) {
					unregisterByLoginType();
					if (AppDataManager.getInstance().getDeviceList().isEmpty()) {
						loadDeviceList();
					} else {
						deviceInfoList = AppDataManager.getInstance().getDeviceList();
						reloadPushDevices();
						applyPushSettings();
					}
					initPush();
				} else if (refreshBindDev) {
					restartPushStateMonitor();
				}
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		// The foreground notice is raised before the login check, so it appears even when the
		// service then stops itself. The app is marked not active here; onDestroy reads that flag
		// before posting MessageEvent(4).
		super.onCreate();
		startBackgroundService();
		((MyApplication) getApplication()).setActive(false);
		int type = SharedPrefs.getInstance(this).getInt("last_login_type", 0);
		if (type == 0) {
			stopSelf();
		} else {
			initServices();
		}
	}
	/*
	* 停止所有协议推送
	* 登录类型非0时用stopAllPushes()
	* 登录类型等于0时用stopAllPushesWithContext()
	* */

	public final void stopAllPushes() {
		// 停止所有推送
		if (pushDeviceList == null || pushClient == null) {
			return;
		}
		// Unlinks each entry with its index but, unlike stopAllPushesWithContext, does not delete
		// it; the list is cleared afterwards.
		for (int i = 0; i < pushDeviceList.size(); i++) {
			PushDeviceInfo info = pushDeviceList.get(i);
			pushClient.unlinkDevice(info.getSn(), i);
			info.setPushState(1);
		}
		pushDeviceList.clear();
	}

	/**
	 * Delivered on the posting thread (EventBus default). Reopens the app at the welcome page,
	 * opens the device's alarm list, or opens live view with the preview handle; unknown result
	 * strings are ignored.
	 */
	@Subscribe
	public void receiverIDRCallResult(IDRCallResult result) {
		switch (result.getResult()) {
		case "RESULT_REOPEN_APP":
			Intent intent = new Intent(this, WelcomePageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		// 打开报警消息
		case "RESULT_OPEN_MSG":
			openAlarmMessPage(result.getDevSN());
			break;
		case "RESULT_OPEN_REVIEW":
			SDBDeviceInfo mCurrentDevice = AppDataManager.getInstance()
					.findDevice(result.getDevSN());
			if (mCurrentDevice == null) {
				break;
			}
			int devType = mCurrentDevice.st_7_nType;
			// serverPort is set to the device type before the screens open, as
			// receiverOtherPushResult and openAlarmMessPage also do.
			AppDataManager.getInstance().serverPort = devType;
			openMonitorActivity(new String[] { result.getDevSN() },
					new int[] { devType }, mCurrentDevice, new int[] { result.getPreviewHandle() });
			break;
		}
	}

	/**
	 * Tear-down order: push links are dropped while pushClient still exists. Then EventBus, the
	 * screen monitor, the SDK user handle and the client are released, and the scheduled monitor
	 * is stopped last.
	 */
	@Override
	public void onDestroy() {
		unregisterByLoginType();
		if (((MyApplication) getApplication()).isActive()) {
			EventBus.getDefault().post(new MessageEvent(4));
		}
		EventBus.getDefault().unregister(this);
		if (keepAliveHelper != null) {
			keepAliveHelper.unregister();
			keepAliveHelper = null;
		}
		if (regUserId >= 0) {
			FunSDK.UnRegUser(regUserId);
			regUserId = -1;
		}
		if (pushClient != null) {
			pushClient.release();
		}
		ThreadPoolManager.getInstance().shutdownScheduled();
		super.onDestroy();
	}

	/**
	 * Reuses the AlarmInfo stored by the seq 1 path when there is one; otherwise it builds one
	 * from the bean. alarmEvent must split on ':' into at least two parts to set event and
	 * extension, so "A:B" gives event A and extension B. The map entry is removed either way, and
	 * unknown or invalid serials are ignored.
	 */
	@Subscribe
	public void receiverOtherPushResult(PushMsgBean bean) {
		String sn = bean.getSn();
		if (ScreenUtil.isValidSn(sn)) {
			String alarmId = bean.getAlarmID();
			String alarmEvent = bean.getAlarmEvent();
			String alarmTime = bean.getAlarmTime();
			SDBDeviceInfo mCurrentDevice = AppDataManager.getInstance()
					.findDevice(sn);
			if (mCurrentDevice == null) {
				return;
			}
			int devType = mCurrentDevice.st_7_nType;
			AppDataManager.getInstance().serverPort = devType;
			if (alarmInfoMap != null) {
				AlarmInfo alarminfo = alarmInfoMap.get(alarmId);
				if (alarminfo != null) {
					alarminfo.setSn(sn);
				} else {
					alarminfo = new AlarmInfo();
					alarminfo.setSn(sn);
					if (alarmEvent != null) {
						String[] infos = alarmEvent.split(":");
						if (infos != null && infos.length >= 2) {
							String event = infos[0];
							String eventEx = infos[1];
							alarminfo.setEvent(event);
							alarminfo.setEventEx(eventEx);
						}
					}
					alarminfo.setId(alarmId);
					alarminfo.setStartTime(alarmTime);
				}
				alarmInfoMap.remove(alarmId);
				startAlarmActivity(alarminfo, devType);
			}
		}
	}

	/**
	 * Without info, it builds one from the stored credentials and SDK token, but on API 23 and
	 * later only if READ_PHONE_STATE is granted; otherwise it shows a toast and returns. With info
	 * from the Firebase path, the SDK token S is appended after "&&": token T and type Google:pkg
	 * become T&&S and Google:pkg&&Android. With no SDK token the info is sent unchanged. Then the
	 * client is initialized and the monitor restarted.
	 */
	public final void sendPushToken(SMCInitInfo info, int appType) {
		if (info == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
						!= PackageManager.PERMISSION_GRANTED) {
					// 没有权限
					Toast.makeText(AlarmPushService.this, FunSDK
							.TS("No_Permission_READ_PHONE_STATE"),
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			info = new SMCInitInfo();
			ByteUtils.setString(info.st_0_user, userName);
			ByteUtils.setString(info.st_1_password, password);
			String token = ScreenUtil.getPushToken(this, userName);
			if (!StringUtils.isStringNULL(token)) {
				ByteUtils.setString(info.st_2_token, token);
			}
		} else {
			String token = ScreenUtil.getPushToken(this, userName);
			if (!StringUtils.isStringNULL(token)) {
				StringBuffer tokens = new StringBuffer(ByteUtils.getString(info.st_2_token));
				tokens.append("&&");
				tokens.append(token);
				ByteUtils.setString(info.st_2_token, tokens.toString());

				StringBuffer appTypes = new StringBuffer(ByteUtils.getString(info.st_5_appType));
				appTypes.append("&&");
				appTypes.append("Android");
				ByteUtils.setString(info.st_5_appType, appTypes.toString());
				Log.d("jdoe----", "tokens:" + tokens.toString());
				Log.d("jdoe----", "appTypes:" + appTypes.toString());
			}
		}
		pushClient.initClient(info, appType);

		startPushStateMonitor();
	}

	/**
	 * Selects the device globally before opening its alarm list; deviceId must name a device
	 * AppDataManager knows, because its type is read straight away. Login type 3 shows a
	 * not-supported toast and still continues; type 2 shows a toast and stops.
	 */
	public final void openAlarmMessPage(String deviceId) {
		AppDataManager.getInstance().currentDevId = deviceId;
		SDBDeviceInfo mCurrentDevice = AppDataManager.getInstance()
				.findDevice(deviceId);
		AppDataManager.getInstance().setSelectedDevice(mCurrentDevice);
		AppDataManager.getInstance().serverPort = mCurrentDevice.st_7_nType;
		if (AppDataManager.getInstance().getLoginType(this) == 3) {
			Toast.makeText(getApplicationContext(),
					FunSDK.TS("AP_CONNECT_IS_NOT_SUPPORT"),
					Toast.LENGTH_SHORT).show();
		} else if (AppDataManager.getInstance().getLoginType(this) == 2) {
			Toast.makeText(getApplicationContext(),
					FunSDK.TS("func_tip_local"), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (SettingsStore.isSpecialEvent(mCurrentDevice.st_7_nType)) {
			// For this branch isSpecialEvent holds for serverPort, so the last argument is false.
			DoorLockMsgPreActivity.start(
					AlarmPushService.this,
					deviceId,
					null,
					AppDataManager.getInstance().serverPort,
					!SettingsStore
							.isSpecialEvent(AppDataManager.getInstance().serverPort));
		} else {
			Intent intent = new Intent(AlarmPushService.this,
					AlarmMessActivity.class);
			intent.putExtra("devType",
					mCurrentDevice.st_7_nType);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/** 打开实时预览界面 */
	public final void openMonitorActivity(String[] devIds, int[] devTypes, SDBDeviceInfo devInfo,
			int[] reviewHandles) {
		// Only the first device decides the selected device and whether DoorLockMonitorActivity or
		// MonitorActivity opens; the full arrays and the source tag go along as extras.
		AppDataManager.getInstance().currentDevId = devIds[0];
		AppDataManager.getInstance().setSelectedDevice(devInfo);
		Intent intent;
		if (SettingsStore.isSpecialEvent(devTypes[0])) {
			intent = new Intent(this, DoorLockMonitorActivity.class);
		} else {
			intent = new Intent(this, MonitorActivity.class);
		}
		intent.putExtra("devIds", devIds);
		intent.putExtra("devTypes", devTypes);
		intent.putExtra("reviewHandles", reviewHandles);
		intent.putExtra("fromActivity", AlarmPushService.class.getSimpleName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/** 根据mac在设备列表中查找设备 */
	public SDBDeviceInfo findDeviceByMac(String devMac) {
		// Refreshes deviceInfoList from AppDataManager when that list has entries, then matches
		// the serial against each device's st_0_Devmac string. pushDeviceList is searched only
		// when deviceInfoList is null; a non-null list without a match returns null. Empty or null
		// serials return null at once.
		if (TextUtils.isEmpty(devMac)) {
			return null;
		}
		if (AppDataManager.getInstance().getDeviceList() != null
				&& !AppDataManager.getInstance().getDeviceList().isEmpty()) {
			deviceInfoList = AppDataManager.getInstance().getDeviceList();
		}
		List<SDBDeviceInfo> devList = deviceInfoList;
		if (devList != null) {
			for (SDBDeviceInfo info : devList) {
				if (info != null && devMac.equals(ByteUtils.getString(info.st_0_Devmac))) {
					return info;
				}
			}
			return null;
		}
		if (pushDeviceList != null) {
			for (int i = 0; i < pushDeviceList.size(); i++) {
				PushDeviceInfo info = pushDeviceList.get(i);
				if (info != null && devMac.equals(info.getSn())) {
					return info.getInfo();
				}
			}
		}
		return null;
	}

	/**
	 * 链接IDR设备
	 * 
	 * @param deviceSn
	 */
	public static void linkDeviceForIdr(String deviceSn) {
		// Links the first entry with this serial, passing its list index as the monitor task does;
		// the entry's device info must be non-null.
		if (pushDeviceList == null) {
			return;
		}
		for (int i = 0; i < pushDeviceList.size(); i++) {
			PushDeviceInfo dev = pushDeviceList.get(i);
			if (dev.getSn().equals(deviceSn)) {
				DebugLog.logCall("LinkDev_openIDRPush_" + dev.getSn());
				pushClient.linkDevice(dev.getSn(), ByteUtils
						.getString(dev.getInfo().st_1_Devname), i);
				break;
			}
		}
	}

	/**
	 * Returns the shared Vector itself, so callers change the service's list directly.
	 */
	public static Vector<PushDeviceInfo> getPushDeviceList() {
		return pushDeviceList;
	}

    /**
     * Stores the flag as false and restarts the service with closeGooglePush. onStartCommand then
     * drops the links, and initPush takes the SDK-only branch, which sets the flag back to true. A
     * null context is ignored.
     */
    public static void disableGooglePush(Context context) {
        if (context == null) return;
        SharedPrefs.getInstance(context).putBoolean("is_support_google_push", false);
        Intent intent = new Intent(context, AlarmPushService.class);
        intent.putExtra("closeGooglePush", true);
        context.startService(intent);
    }

    /**
     * Runs on the main thread and handles only message 2. For a known device it links push again
     * when the stored switch is on; unlike the monitor task, it checks neither the device's online
     * state nor its push state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getMessageId()) {
            case 2:
                String changedDeviceSn = event.getDevId();
                if (changedDeviceSn == null) {
                    break;
                }
                SDBDeviceInfo selectedDeviceInfo = AppDataManager.getInstance()
                        .findDevice(event.getDevId());
                if (selectedDeviceInfo == null) {
                    break;
                }
                boolean isOpenedAlarmPush = false;
                if (SettingsStore.isKnownEvent(selectedDeviceInfo.st_7_nType)) {
                    // 开关是否打开, 默认一开始应该时开启的
                    isOpenedAlarmPush = SharedPrefs.getInstance(this).getBoolean(
                            "device_push_" + changedDeviceSn,
                            true);
                } else {
                    // 开关是否打开, 默认一开始应该时开启的
                    isOpenedAlarmPush = SharedPrefs.getInstance(this).getBoolean(
                            "device_push_" + changedDeviceSn,
                            true);
                }
                // The stored flag defaults to true. The link is sent with the device's index in
                // the push list, or -1 when it is not listed.
                if (isOpenedAlarmPush) {
                    int pushIndex = -1;
                    for (int i = 0; pushDeviceList != null && i < pushDeviceList.size(); i++) {
                        if (StringUtils.contrast(pushDeviceList.get(i).getSn(), changedDeviceSn)) {
                            pushIndex = i;
                            break;
                        }
                    }
                    pushClient.linkDevice(changedDeviceSn, ByteUtils.getString(selectedDeviceInfo
                            .st_1_Devname), pushIndex);
                }
                break;
            default:
                break;
        }
    }

}
