/*
 * Runs the live preview screen for one camera or a two-by-two grid of cameras, with talk,
 * recording, snapshots, stream switching, lights and orientation handling. onSetup reads parallel
 * devIds and devTypes arrays from the intent and builds the views. It then creates one
 * LivePlayWidget and one DeviceHandle for each window that has a device id, and wakes the first
 * device before playback starts. Replies from FunSDK arrive in OnFunSDKResult, onContent, onValues
 * and the callbacks at the end, and feed device abilities back into the controls, with per-device
 * abilities cached in SharedPrefs under the device id plus a suffix. Almost every handler indexes
 * players, deviceHandles, devIds and devTypes with multiWinLayout.getSelectedId(), so these arrays
 * must stay parallel, and wndCount (1 or 4) together with isFullScreen decides which sizing and
 * control branch runs.
 */
package com.sydevia.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamExBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.lib.sdk.bean.elsys.ElsysCmdBean;
import com.lib.sdk.struct.ATTR_WITH_HEITH;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.main.MyApplication;
import com.ui.controls.BatteryView;
import com.ui.controls.ButtonCheck;
import com.ui.controls.RippleButton;
import com.ui.controls.XTitleBar;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.IDRStateResult;
import com.xm.device.idr.entity.SDStorage;
import com.xm.device.idr.entity.StorageInfo;
import com.xmgl.vrsoft.VRSoftGLView;
import com.sydevia.MainActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.CloudWebActivity;
import com.sydevia.devset.DevSettingActivity;
import com.sydevia.devset.doorlock.DoorLockMainSetActivity;
import com.sydevia.devset.doorlock.menu.DoorLockFragment;
import com.sydevia.devset.idr.IDRMainSetActivity;
import com.sydevia.devset.lampalarm.view.LampAlarmActivity;
import com.sydevia.devset.timingsleep.view.TimingSleepActivity;
import com.sydevia.devset.tour.view.TourFragment;
import com.sydevia.dialog.NumberPickDialog;
import com.sydevia.entity.FishEyePlatformBean;
import com.sydevia.service.AlarmPushService;
import com.sydevia.widget.ArrowView;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SwitchFishEyeView;
import com.sydevia.widget.TipView;

import app.base.ErrorCodeManager;
import app.base.PermissionActivity;
import app.device.AppDataManager;
import app.device.DeviceEntry;
import app.util.ScreenUtil;
import app.util.SharedPrefs;
import app.util.ByteUtils;
import app.idr.alarm.DeviceHandle;
import app.idr.alarm.DeviceStateListener;
import app.settings.DebugLog;
import app.settings.SettingsStore;
import app.core.AppContext;
import app.player.DeviceSession;
import app.media.FishEyeInfo;
import app.media.FishEyeType;
import app.ui.dialog.LoadingDialog;
import app.ui.adapter.ResourceImageAdapter;
import alarm.dialog.DialogUtils;
import app.devicelist.AutoHideViews;
import app.devicelist.FlagRegistry;
import app.devicelist.PositionListener;
import app.devicelist.ProximityWakeManager;
import app.ui.devicelist.PlayerController;
import app.devicelist.CloudCallback;
import app.devicelist.CloudServiceManager;
import app.lamp.LampLightManager;
import app.light.BaseSettingPage;
import app.light.FishEyeLightFragment;
import app.light.LightControlListener;
import app.light.LightModeSettingPage;
import app.light.TimePickListener;
import app.light.WhiteLightModeFragment;
import app.light.WhiteLightSettingPage;
import app.light.WhiteLightSettings;
import app.ui.listener.ArrowListener;
import app.ui.listener.DoneListener;
import app.ui.listener.InfoListener;
import app.ui.listener.IntSelectListener;
import app.ui.listener.IntTripleListener;
import app.ui.listener.MessageReceiveListener;
import app.ui.listener.MsgContentListener;
import app.contacts.ContactsModel;
import app.player.RetryPassEvent;
import app.preview.DeviceNamedPlayInfo;
import app.preview.LivePlayWidget;
import app.popup.SportsChoicePopup;
import app.util.DeviceTypeChecker;
import app.util.DeviceUtils;
import app.util.DewarpWhitelist;
import app.util.FileUtils;
import app.util.FishFrameCache;
import app.util.ShareHelper;
import com.tbruyelle.rxpermissions2.Permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity registers itself as the listener for buttons, windows, the spinner, light pages and
 * player messages, so most overrides below are entry points called by those components.
 */
public class MonitorActivity extends PermissionActivity
		implements ButtonCheck.OnButtonClickListener,
		MultiWinLayout.OnMultiWndListener, IntTripleListener,
		AdapterView.OnItemSelectedListener,
		MsgContentListener, ArrowListener, MessageReceiveListener,
		CompoundButton.OnCheckedChangeListener, LightControlListener,
		TimePickListener, IntSelectListener,
		InfoListener, DoneListener, LampLightManager.WhiteLightListener {
	/**
	 * titleBar belongs to the portrait layout and titleBarScr to the landscape one, which joins
	 * the auto-hide group in applyLandscapeLayout.
	 */
	private XTitleBar titleBar, titleBarScr;
	/**
	 * Parallel with devTypes, players and deviceHandles by window index; index 0 is the device
	 * that onSetup, the network receiver and the wake callbacks treat as the primary device.
	 * Replaced on each onNewIntent.
	 */
	private String[] devIds;
	private int[] devTypes;

	private MultiWinLayout multiWinLayout;
	private Spinner splitSpinner;
	private ResourceImageAdapter splitAdapter;
	/**
	 * Portrait controls and their Scr counterparts in the landscape bar are kept in step: most
	 * handlers set both, and the layout methods copy values across on rotation.
	 */
	private ButtonCheck typeButton, voiceButton, tourButton, typeButtonScr, voiceButtonScr,
			splitButtonScr, screenButtonScr, gsensorButtonScr, screenButton, viewButton, snapshotButton;
	private RippleButton talkButton;
	private RingProgressView montageProgress, montageProgressScr;

	private TextView noticeText;
	private Button lowLuxButton;
	private LinearLayout controlsScrLayout;
	private LinearLayout controlsRightScrLayout, extendViewContent;
	private BatteryView batteryView;
	private TipView tipView, tipViewScr;
	private LinearLayout tourLayout;
	private SportsChoicePopup choicePopup;
	private TextView sdStatusText;

	private FrameLayout wndLayout;
	private RelativeLayout.LayoutParams wndLayoutParams;
	private RippleButton talkButtonScr;
	private SwitchFishEyeView fishEyeView;
	private AutoHideViews autoHideViews;
	private NumberPickDialog numberPickDialog;

	private TextView networkSpeedText;
	/**
	 * Read once in initViews; when false the speed text stays hidden and onMessageReceived does
	 * nothing.
	 */
	private boolean showNetworkSpeed = false;

	private CameraParamExBean cameraParam;
	private SystemFunctionBean systemFunction;
	/**
	 * Shared JSON parser for config replies: each getDataObj call replaces what getObj returns, so
	 * the result is read right after parsing. The FishEyePlatform reply uses its own instance.
	 */
	private HandleConfigData<Object> configData;
	private FishEyePlatformBean fishEyePlatform;
	/**
	 * Last snapshot or recording file, read when the notice is tapped.
	 */
	private String mediaPath;
	private RotationObserver rotationObserver;
	private NetworkReceiver networkReceiver;
	private DoorLockFragment doorLockFragment;
	private TourFragment tourFragment;
	private LampLightManager lampLightManager;

	/**
	 * 1 after a snapshot, 2 after a recording; chooses what a tap on the notice shares.
	 */
	private int noticeType = 0;
	/**
	 * True while the landscape layout is applied; many sizing paths return early or branch on it.
	 */
	private boolean isFullScreen = false;
	/**
	 * Set in onSetup so the first spinner selection uses computeSplitIndex instead of the reported
	 * position.
	 */
	private boolean needSplitRestore;
	/**
	 * 1 or 4; initPlayers sizes the player arrays from it, and window callbacks change it.
	 */
	private int wndCount = 1;
	/**
	 * Portrait layout size saved when entering landscape, used by applyPortraitLayout; 0 until the
	 * first rotation.
	 */
	private int zoomWidth = 0;
	private int zoomHeight = 0;
	/**
	 * Carries the notice-hide runnables, the rotation observer's work and the network receiver's
	 * token-tagged work.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Null until the user first switches stream type; then maps each device id to whether its mode
	 * is 0.
	 */
	private Map<String, Boolean> deviceModeMap;
	private LivePlayWidget[] players;
	private DeviceHandle[] deviceHandles;
	private ArrowView arrowView;
	private CheckBox lightSwitch;
	/**
	 * Existing play handles passed in the intent; consumed once and then nulled.
	 */
	private int[] reviewHandles;

	/**
	 * -1 until NetworkReceiver sees an active network; compared with
	 * ConnectivityManager.TYPE_MOBILE in onContent.
	 */
	private int networkType = -1;
	/**
	 * Starts true so the first selection is handled; see onItemSelected and onTouch.
	 */
	private boolean splitSelectPending = true;
	private String fromActivity = null;
	/**
	 * Used only for the one-minute talk reminder, so clearing it with a null token never touches
	 * the work posted on uiHandler.
	 */
	private Handler handler = new Handler();
	/**
	 * SystemFunction replies cached by device id, read by onWndPlayChanged.
	 */
	private Map<String, SystemFunctionBean> systemFunctions = new HashMap<>();
	/**
	 * Door-lock presence per device; cleared on restart so the device is asked again.
	 */
	private Map<String, DoorLockAdded> doorLockStates = new HashMap<>();

	private void initViews() {
		batteryView = findViewById(R.id.batteryView);
		autoHideViews = new AutoHideViews();
		titleBar = findViewById(R.id.monitor_title);
		titleBarScr = findViewById(R.id.monitor_title_scr);
		titleBar.setLeftClick(new XTitleBar.LeftClickListener(){
			@Override
			public void onClick2() {
				// StringUtils.contains is null-safe and here checks whether the class simple name
				// contains fromActivity, so a null extra gives false; when the screen came from
				// the network-switch flow, the login type is set to 1 and the main screen is
				// started before finishing.
				if (StringUtils.contains(SwitchNetWorkActivity.class
						.getSimpleName(), fromActivity)) {
					AppDataManager.getInstance().setLoginTypeValue(1);
					startActivity(new Intent(MonitorActivity.this, MainActivity.class));
				}
				finish();
			}
		});
		titleBar.setRightIvClick(new XTitleBar.RightClickListener(){
			@Override
			public void onClick3() {
				AppDataManager.getInstance().currentDevId = devIds[multiWinLayout.getSelectedId()];
				// The settings target depends on the selected window's type: known-event types go
				// to the door-lock or IDR settings screens, anything else to DevSettingActivity.
				// The IDR screen gets deviceHandles[0]'s SD status whatever window is selected.
				if (SettingsStore.isKnownEvent(devTypes[multiWinLayout.getSelectedId()])) {
					// Types 286326823 and 286326836 are the same pair that updateDoorLockState
					// treats as door locks.
					if (devTypes[multiWinLayout.getSelectedId()] == 286326823
							|| devTypes[multiWinLayout.getSelectedId()] == 286326836) {
						startActivity(new Intent(MonitorActivity.this,
								DoorLockMainSetActivity.class));
					} else {
						IDRMainSetActivity.start(MonitorActivity.this, deviceHandles[0].getSdStatus(), 0);
					}
				} else {
					startActivity(new Intent(MonitorActivity.this, DevSettingActivity.class));
				}

			}
		});
		titleBarScr.setLeftClick(new XTitleBar.LeftClickListener(){
			@Override
			public void onClick2() {
				// In the landscape title bar, back only rotates to portrait; leaving the screen is
				// left to the portrait bar and onBackPressed.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		});
		titleBarScr.setRightIvClick(new XTitleBar.RightClickListener() {
			@Override
			public void onClick3() {
				// Same routing as the portrait bar, except that every known-event type goes to the
				// IDR settings screen.
				AppDataManager.getInstance().currentDevId = devIds[multiWinLayout.getSelectedId()];
				if (SettingsStore.isKnownEvent(devTypes[multiWinLayout.getSelectedId()])) {
					IDRMainSetActivity.start(MonitorActivity.this, deviceHandles[0].getSdStatus(), 0);
				} else {
					startActivity(new Intent(MonitorActivity.this, DevSettingActivity.class));
				}

			}
		});
		multiWinLayout = findViewById(R.id.mywndviews);
		// Starts as one window; switchWindowCount and onNewIntent change this count and rebuild
		// the players to match.
		multiWinLayout.setViewCount(1);
		voiceButton = findViewById(R.id.monitor_voice);
		voiceButton.setOnButtonClick(this);

		typeButton = findViewById(R.id.monitor_type);
		typeButton.setOnButtonClick(this);

		splitButtonScr = findViewById(R.id.monitor_split_scr);
		splitButtonScr.setOnButtonClick(this);

		splitSpinner = findViewById(R.id.monitor_split);
		// Spinner positions map to onItemSelected's cases: 0 keeps the original scale, 1 fits the
		// window, 2 switches to the four-window grid.
		splitAdapter = new ResourceImageAdapter(this, new int[]{R.drawable.video_win1_sel,
				R.drawable.video_win3_sel, R.drawable.video_win4_sel});
		splitSpinner.setAdapter(splitAdapter);
		splitSpinner.setOnItemSelectedListener(this);
		// The touch listener is this activity's onTouch, which arms splitSelectPending so that
		// user presses lead to onItemSelected handling.
		splitSpinner.setOnTouchListener(this);

		montageProgress = findViewById(R.id.monitor_montage);
		montageProgress.setOnClickListener(this);

		screenButton = findViewById(R.id.monitor_scr);
		screenButton.setOnButtonClick(this);

		voiceButtonScr = findViewById(R.id.monitor_voice_scr);
		voiceButtonScr.setOnButtonClick(this);

		typeButtonScr = findViewById(R.id.monitor_type_scr);
		typeButtonScr.setOnButtonClick(this);
		montageProgressScr = findViewById(R.id.monitor_montage_scr);
		tourLayout = findViewById(R.id.monitor_tour_ll);
		tourButton = findViewById(R.id.monitor_tour);
		tourButton.setOnButtonClick(this);
		if (DeviceUtils.useWordIcons(this)) {
			montageProgress.setImageResource(R.drawable.record_selector_word);
			montageProgressScr.setImageResource(R.drawable.record_selector_word);
		}
		montageProgressScr.setOnClickListener(this);

		screenButtonScr = findViewById(R.id.monitor_scr_scr);
		screenButtonScr.setOnButtonClick(this);

		viewButton = findViewById(R.id.monitor_view);
		viewButton.setOnButtonClick(this);
		talkButton = findViewById(R.id.monitor_talk);
		// Both talk buttons share one listener, which handles press and release instead of clicks.
		talkButton.setOnTouchListener(talkTouchListener);

		snapshotButton = findViewById(R.id.monitor_snapshot);
		snapshotButton.setOnButtonClick(this);

		talkButtonScr = findViewById(R.id.monitor_talk_scr);
		talkButtonScr.setOnTouchListener(talkTouchListener);

		gsensorButtonScr = findViewById(R.id.monitor_gsensor_scr);
		gsensorButtonScr.setOnButtonClick(this);

		ButtonCheck snapshotButtonScr = findViewById(R.id.monitor_snapshot_scr);
		snapshotButtonScr.setOnButtonClick(this);

		noticeText = findViewById(R.id.show_notice_message);
		// Alpha 0x4c is 76 of 255, about 30 percent black behind the notice text.
		noticeText.setBackgroundColor(Color.argb(0x4c, 0x0, 0x0, 0x0));
		noticeText.setOnClickListener(this);

		wndLayout = findViewById(R.id.layout_wnd);
		wndLayout.setOnClickListener(this);
		wndLayoutParams = (RelativeLayout.LayoutParams) wndLayout
				.getLayoutParams();
		// viewWidth is set in onSetup before initViews runs; dividing by 1.0f keeps the preview
		// area square, the same size applyPortraitLayout restores.
		wndLayoutParams.height = (int) (viewWidth / 1.0f);

		controlsScrLayout = findViewById(R.id.monitor_controls_layout_scr);
		controlsRightScrLayout = findViewById(R.id.monitor_controls_right_scr);

		lowLuxButton = findViewById(R.id.low_lux);
		lowLuxButton.setOnClickListener(this);

		choicePopup = new SportsChoicePopup(this);
		choicePopup.setClickListeners(this);
		ImageView ptzUpArrow = findViewById(R.id.ptz_up_arrow);
		ImageView ptzDownArrow = findViewById(R.id.ptz_down_arrow);
		ImageView ptzRightArrow = findViewById(R.id.ptz_right_arrow);
		ImageView ptzLeftArrow = findViewById(R.id.ptz_left_arrow);

		showNetworkSpeed = DeviceUtils.isShowNetSpeed(this);
		networkSpeedText = findViewById(R.id.show_network_speed);
		sdStatusText = findViewById(R.id.txtSD);
		if (showNetworkSpeed) {
			networkSpeedText.setVisibility(View.VISIBLE);
		} else {
			networkSpeedText.setVisibility(View.GONE);
		}
		extendViewContent = findViewById(R.id.extend_view_content);
		lightSwitch = findViewById(R.id.light_switch);
		lightSwitch.setOnCheckedChangeListener(this);
		numberPickDialog = new NumberPickDialog();
		numberPickDialog.setListener(this);
		arrowView = findViewById(R.id.arrow_view);
		tipView = findViewById(R.id.tip_view);
		tipViewScr = findViewById(R.id.tip_view_src);
		tipView.setText(FunSDK.TS("4G_Network_Tips"));
		tipViewScr.setText(FunSDK.TS("4G_Network_Tips"));
		tipView.setOnClickListener(this);
		tipViewScr.setOnClickListener(this);
		// Runs on every layout pass so the tip arrow follows the button; x is the button's centre,
		// e.g. left 100 and width 60 give 130, and y is its top edge.
		typeButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int[] startLoc = new int[2];
				typeButton.getLocationInWindow(startLoc);
				int endLoc = typeButton.getWidth();
				tipView.setTriangleTopPositionInWindow(startLoc[0]+endLoc/2, startLoc[1]);
			}
		});
		typeButtonScr.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The landscape button can be hidden, so the arrow is moved only while it is
				// visible.
				if (typeButtonScr.getVisibility() == View.VISIBLE){
					int[] startLoc = new int[2];
					typeButtonScr.getLocationInWindow(startLoc);
					int endLoc = typeButtonScr.getWidth();
					tipViewScr.setTriangleTopPositionInWindow(startLoc[0]+endLoc/2, startLoc[1]);
				}
			}
		});
		// Needs devIds to be set; onSetup and onNewIntent read it from the intent first.
		setNormalIcons(this.devIds[0], 0);
		// The same serverPort test is repeated in resetLightAndTalk and onWndClicked, so the
		// portrait talk button stays hidden across window changes.
		if (AppDataManager.getInstance().serverPort == 288423977) {
			talkButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Builds fresh players and deviceHandles arrays sized to wndCount and fills one slot per
	 * window from devIds; when there are fewer ids than windows the loop stops and the remaining
	 * slots stay null. Each player reports back to this activity through the listeners set below,
	 * and each DeviceHandle is started at once. The arrays are replaced, not reused, so callers
	 * release or detach the old handles first, as releaseHandles and resetToSingleWindow do.
	 */
	private void initPlayers() {

		players = new LivePlayWidget[wndCount];
		deviceHandles = new DeviceHandle[wndCount];
		String[] ids = new String[wndCount];

		for (int i = 0; i < wndCount; i++) {
			if (i >= devIds.length) {
				break;
			}
			// reviewHandles, when present, hands each player an existing handle instead of a new
			// connection; onSetup and onNewIntent null it afterwards so later rebuilds open new
			// ones.
			if (reviewHandles != null) {
				players[i] = new LivePlayWidget(this, 1, devIds[i],
						devTypes[i], i, reviewHandles[i]);
			} else {
				players[i] = new LivePlayWidget(this, 1, devIds[i],
						devTypes[i], i);
			}

			players[i].setStateListenerFor(this);
			// LivePlayWidget has two setPlayListener overloads, and the casts pick the
			// MsgContentListener one here and the IntSelectListener one below.
			players[i].setPlayListener((MsgContentListener) this);
			players[i].setPtzControlListener(this);
			players[i].setRecordListener(this);
			players[i].setPlayListener((IntSelectListener) this);
			players[i].setSnapListener(this);
			players[i].setRenderListener(this);
			players[i].initController(new PlayerController.ControllerCallback() {
				@Override
				public void onTalkState(int state) {
					// State 17 shows the success toast. For known-event types a one-minute
					// reminder is posted; clearing handler first keeps only one pending, and the
					// runnable re-checks that the session is still active.
					if (state == 17) {
						if (SettingsStore.isKnownEvent(devTypes[0])) {
							handler.removeCallbacksAndMessages(null);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (players[multiWinLayout.getSelectedId()].isSessionActive()) {
										Toast.makeText(MonitorActivity.this
														.getApplicationContext(),
												FunSDK.TS("Long_Time_Notice_Power_Consumption"),
												Toast.LENGTH_LONG).show();
									}
								}
							}, 60 * 1000);
						}
						Log.d("mon--------       ", "对讲创建连接成功");
						Toast toast = Toast.makeText(getApplication(),
								FunSDK.TS("Open_Talk_Success"),
								Toast.LENGTH_SHORT);
						toast.setMargin(0, 0.15f);
						toast.setGravity(Gravity.BOTTOM, 0, 0);
						toast.show();
					} else if (state == 18) {
						// State 18 shows the failure toast and rolls the talk UI back. The
						// proximity manager is released only while the session flag is still set,
						// so that check comes before the flag is cleared.
						Log.d("mon--------       ", "对讲创建连接失败");
						Toast toast = Toast.makeText(getApplication(),
								FunSDK.TS("Open_Talk_Failed"),
								Toast.LENGTH_SHORT);
						toast.setMargin(0, 0.15f);
						toast.setGravity(Gravity.BOTTOM, 0, 0);
						toast.show();
						players[multiWinLayout.getSelectedId()].leavePlayback();
						talkButton.stopRipple();
						talkButtonScr.stopRipple();
						if (players[multiWinLayout.getSelectedId()].isSessionActive()) {
							ProximityWakeManager.getInstance(MonitorActivity.this).release();
						}
						players[multiWinLayout.getSelectedId()].setSessionActive(false);
						// Known-event types also reset the voice buttons and drop the pending
						// reminder and the player flag.
						if (SettingsStore.isKnownEvent(devTypes[0])) {
							handler.removeCallbacksAndMessages(null);
							voiceButton.setBtnValue(0);
							voiceButtonScr.setBtnValue(0);
							talkButtonScr.stopRipple();
							talkButton.stopRipple();
							players[multiWinLayout.getSelectedId()].setSessionActive(false);
							players[multiWinLayout.getSelectedId()].setPlayerFlag(false);
						}
					}
				}

				@Override
				public void onTalkResult(int type, int result) {
					// Only a type 1 result of 17 sets the player flag; setupLightAndOrientation
					// and the state-18 branch clear it.
					if (type == 1 && result == 17) {
						players[multiWinLayout.getSelectedId()].setPlayerFlag(true);
					}
				}

				@Override
				public void onTalkError(int s) {

				}
			});
			deviceHandles[i] = new DeviceHandle(this, devTypes[i], devIds[i]);
			deviceHandles[i].start();
			ids[i] = devIds[i];
			// The label depends on the stored talk mode: two-way for known-event types with it
			// enabled, otherwise the one-way intercom label; talkTouchListener uses the same test
			// to choose its behaviour.
			if (this.wndCount == 1) {
				if (SettingsStore.isKnownEvent(devTypes[0])
						&& SettingsStore.getTalkMode(MonitorActivity.this, players[0].getDeviceId())) {
					talkButton.setTabText(FunSDK.TS("Double_direction_TalkBack"));
					talkButtonScr.setTabText(FunSDK.TS("Double_direction_TalkBack"));
				} else {
					talkButton.setTabText(FunSDK.TS("monitor_intercom"));
					talkButtonScr.setTabText(FunSDK.TS("monitor_intercom"));
				}
			}
		}
		// Passes every slot of ids, including null entries left when the loop stopped early.
		SettingsStore.replaceKeys(ids);
		multiWinLayout.bindPlayers(players);
		multiWinLayout.setOnMultiWndListener(this);
	}

	/**
	 * Adds a SwitchFishEyeView bound to the selected player at the bottom-start of the video
	 * frame; it reads players, so it runs after initPlayers, and callers remove the old view
	 * first.
	 */
	private void addFishEyeView() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.START);
		fishEyeView = new SwitchFishEyeView(getApplication(),
				players[multiWinLayout.getSelectedId()]);
		fishEyeView.setLayoutParams(params);
		wndLayout.addView(fishEyeView);
	}

	/**
	 * Re-attaches the overlay: a new one is built when the selected player changed, otherwise the
	 * same view is added back. Fish-eye controls are shown only when the stream type is 0, the
	 * value the tour button also requires, with the 180 controls checked before the 360 ones.
	 */
	public void refreshFishEyeView(int streamType) {
		wndLayout.removeView(fishEyeView);
		if (!fishEyeView.getPlayer().equals(players[multiWinLayout.getSelectedId()])) {
			addFishEyeView();
		} else {
			wndLayout.addView(fishEyeView);
		}
		if (players[multiWinLayout.getSelectedId()].getStreamType(streamType) == 0) {
			if (players[multiWinLayout.getSelectedId()].isFish180(streamType)) {
				fishEyeView.showFish180();
			} else if (players[multiWinLayout.getSelectedId()].isFish360(streamType)) {
				fishEyeView.showFish();
			}
		}
		// Layout params are reset in landscape so the overlay stays anchored bottom-start after
		// the frame is resized.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.START);
			fishEyeView.setLayoutParams(params);
		}
	}
	
	/**
	 * Creates the fish-eye light page once per player and, with a single window, swaps the talk
	 * buttons for the light switch.
	 */
	public void initFishEyeLight(LivePlayWidget player) {
		if (player.getBulbHelper() == null) {
			player.setBulbHelper(new FishEyeLightFragment(this,
					player.getDeviceId()));
		}
		if (wndCount == 1) {
			lightSwitch.setVisibility(View.VISIBLE);
			talkButtonScr.setVisibility(View.INVISIBLE);
			talkButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reads the scale choice stored for devIds[0] even when another window is selected: true gives
	 * 0 (original scale), false or unset gives 1 (fit).
	 */
	private int getDefaultSplitIndex() {
		int arg;
		if (SharedPrefs.getInstance(this).get("video_scale"
				+ devIds[0], false)) {
			arg = 0;
		} else {
			arg = 1;
		}
		return arg;
	}

	/**
	 * Returns 1 when auto-rotate is on, 0 when it is off or the setting cannot be read, so a
	 * missing setting behaves like a portrait lock.
	 */
	private int getAutoRotateSetting() {
		int isAutoRotate = 0;
		try {
			isAutoRotate = Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return isAutoRotate;
	}

	/**
	 * Order matters: the intent extras are read before initViews (which reads devIds), initViews
	 * runs before initPlayers (which writes into the views), and initPlayers runs before
	 * addFishEyeView and before the wake step that uses deviceHandles[0].
	 */
	@Override
	public void onSetup(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.SampleTheme);
		setContentView(R.layout.activity_monitor);
		// These flags let the screen show over the lock screen and stay awake; onDestroy
		// re-enables the keyguard when the launch came from the alarm push service.
		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
								| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
								| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
								| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// Screen size is read once here; viewWidth drives the portrait sizing and viewHeight the
		// landscape width in onWndClicked.
		viewHeight = ScreenUtil.getScreenHeight(this);
		viewWidth = ScreenUtil.getScreenWidth(this);
		needSplitRestore = true;
		devIds = getIntent().getStringArrayExtra("devIds");
		devTypes = getIntent().getIntArrayExtra("devTypes");
		fromActivity = getIntent().getStringExtra("fromActivity");
		reviewHandles = getIntent().getIntArrayExtra("reviewHandles");
		this.configData = new HandleConfigData<>();
		lampLightManager = LampLightManager.getInstance();
		lampLightManager.addListener(this);
		initViews();
		initPlayers();
		addFishEyeView();
		EventBus.getDefault().register(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		networkReceiver = new NetworkReceiver();

		// The registerReceiver overload taking a flag exists from API 33, so older versions use
		// the plain form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(networkReceiver,intentFilter,Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(networkReceiver, intentFilter);
		}
		// Created here but registered only in setupLightAndOrientation, after the device is awake.
		rotationObserver = new RotationObserver(uiHandler);

		// A non-zero first review handle means the device is already connected, so the wake step
		// is skipped and the post-wake setup runs directly; otherwise wakeUp starts the wake,
		// startPlayer is called only when it returns true, and wakeCallback completes the setup.
		if (reviewHandles != null && reviewHandles[0] != 0) {
			deviceHandles[0].markAwake();
			deviceHandles[0].setStateListener(deviceStateListener);
			setupLightAndOrientation();
			queryLowLuxConfig();
		} else if (deviceHandles[0].wakeUp(wakeCallback)) {
			deviceHandles[0].startPlayer(this);
		}

		// Cleared so that later initPlayers calls, from switchWindowCount or onNewIntent, do not
		// reuse these handles.
		reviewHandles = null;
	}

	/**
	 * 查询低照度配置
	 */
	private void queryLowLuxConfig() {
		// An is_low_lux value of -1 means the ability is unknown, so SystemFunction is asked
		// first, and the 5131 branch stores 1 or 0 and fetches Camera.ParamEx when supported. With
		// any cached value this goes straight to Camera.ParamEx, whose 5128 reply sets the button
		// image.
		if (SharedPrefs.getInstance(this).get("is_low_lux" + getDeviceName(), -1) == -1) {
			FunSDK.DevCmdGeneral(obtainDeviceHandle(),
					getDeviceName(), 1042, "SystemFunction", -1, 5000, null, -1,
					0);
		} else {
			FunSDK.DevGetConfigByJson(obtainDeviceHandle(),
					getDeviceName(), "Camera.ParamEx", 1024, -1, 5000, 0);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onNewIntent(Intent intent) {
		// Reuses this screen for new devices: the light panel and the pending talk reminder are
		// cleared, the extras re-read, and everything is rebuilt as a single window.
		super.onNewIntent(intent);
		lightSwitch.setVisibility(View.GONE);
		extendViewContent.removeAllViews();
		extendViewContent.setVisibility(View.GONE);
		handler.removeCallbacksAndMessages(null);
		setIntent(intent);
		devIds = getIntent().getStringArrayExtra("devIds");
		devTypes = getIntent().getIntArrayExtra("devTypes");
		fromActivity = getIntent().getStringExtra("fromActivity");
		reviewHandles = getIntent().getIntArrayExtra("reviewHandles");
		setNormalIcons(devIds[0], 0);
		resetToSingleWindow();
		reviewHandles = null;
	}

	/**
	 * devIds already holds the new intent's ids here, so a handle for the new first device is
	 * detached and every other handle released, then the slots are nulled for initPlayers to
	 * refill.
	 */
	private void resetToSingleWindow() {
		wndLayout.removeView(fishEyeView);
		for (int i = 0; i < deviceHandles.length; i++) {
			DeviceHandle handle = deviceHandles[i];
			if (devIds[0].equals(handle.getDevId())) {
				handle.detach();
			} else {
				handle.release();
			}
			deviceHandles[i] = null;
		}
		// Stops recording timers and closes every old player before the arrays are rebuilt.
		stopAllAndReset();
		if (showNetworkSpeed) {
			networkSpeedText.setVisibility(View.VISIBLE);
		}
		wndCount = 1;
		autoHideViews.setAutoHideEnabled(true);
		autoHideViews.show();
		multiWinLayout.setViewCount(wndCount);
		initPlayers();
		for (LivePlayWidget player: players) {
			// VRSoftGLView double tap is turned off in the four-window grid and on for a single
			// window; switchWindowCount and onContent apply the same rule.
			if (player.getWndCtrl().getWndSurface(0) instanceof VRSoftGLView) {
				if (wndCount == 4) {
					((VRSoftGLView)player.getWndCtrl().getWndSurface(0)).setDoubleTap(false);
				} else {
					((VRSoftGLView)player.getWndCtrl().getWndSurface(0)).setDoubleTap(true);
				}
			}
		}
		addFishEyeView();
		// Type buttons are reset to 1; updateModeButtons sets them per device when players are
		// refreshed.
		typeButton.setBtnValue(1);
		typeButtonScr.setBtnValue(1);
		// In portrait the spinner is reset to the stored scale choice; in landscape the landscape
		// layout is reapplied instead.
		if (!isFullScreen) {
			splitSpinner.setSelection(getDefaultSplitIndex());
		}
		if (isFullScreen) {
			applyLandscapeLayout();
		}
		int[] icons = new int[]{R.drawable.video_win1_sel,
				R.drawable.video_win3_sel, R.drawable.video_win4_sel};
		if (splitAdapter == null) {
			splitAdapter = new ResourceImageAdapter(this, icons);
			splitSpinner.setAdapter(splitAdapter);
		} else {
			splitAdapter.setImageResIds(icons);
		}
	}

	/**
	 * Shared teardown for window changes and onDestroy: timers stop, the voice buttons go to 0,
	 * and every current player is closed.
	 */
	private void stopAllAndReset() {
		montageProgress.stopCutTimer();
		montageProgressScr.stopCutTimer();
		voiceButton.setBtnValue(0);
		voiceButtonScr.setBtnValue(0);
		for (LivePlayWidget value : players) {
			value.closePlayer();
		}
	}

	/**
	 * Restarts the handles. A single window re-wakes the selected device with wakeUpCallback and
	 * restarts playback on deviceHandles[0], while the grid only refreshes and reruns the
	 * post-wake setup. The door-lock cache is cleared so updateDoorLockState asks the device
	 * again.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		for (DeviceHandle handle : deviceHandles) {
			handle.start();
		}
		if (wndCount == 1) {
			if (players.length > 1) {
				refreshPlayers(multiWinLayout.getSelectedId());
			}
			// Each handle is refreshed and the settings keys replaced with the current ids, in
			// window order.
			String[] keys = new String[deviceHandles.length];
			for (int i = 0; i < deviceHandles.length; ++i) {
				deviceHandles[i].refresh();
				keys[i] = devIds[i];
			}
			SettingsStore.replaceKeys(keys);
			if (deviceHandles[multiWinLayout.getSelectedId()].wakeUp(wakeUpCallback)) {
				// Portrait is locked while waking; setupLightAndOrientation, run from
				// wakeUpCallback, reopens rotation when auto-rotate is on.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				deviceHandles[0].startPlayer(this);
			}
			if (SettingsStore.getTalkMode(this, players[multiWinLayout.getSelectedId()].getDeviceId())
					&& SettingsStore.isKnownEvent(devTypes[multiWinLayout.getSelectedId()])) {
				talkButton.setTabText(FunSDK.TS("Double_direction_TalkBack"));
				talkButtonScr.setTabText(FunSDK.TS("Double_direction_TalkBack"));
			} else {
				talkButton.setTabText(FunSDK.TS("monitor_intercom"));
				talkButtonScr.setTabText(FunSDK.TS("monitor_intercom"));
			}
		} else {
			String[] keys = new String[deviceHandles.length];
			for (int i = 0; i < deviceHandles.length; ++i) {
				deviceHandles[i].refresh();
				keys[i] = devIds[i];
			}
			SettingsStore.replaceKeys(keys);
			setupLightAndOrientation();
		}
		doorLockStates.clear();
	}

	/**
	 * Post-wake setup: refreshes every window's mode buttons, starts watching the auto-rotate
	 * setting, and builds missing light pages from abilities cached by onContent. Cached flags are
	 * checked in the order box camera, double light, music light, basic light; a device without a
	 * white light but with LedAbility 1 gets the fish-eye light page.
	 */
	private void setupLightAndOrientation() {
		refreshPlayers(-1);
		rotationObserver.register();
		for (LivePlayWidget player : players) {
			if (player.getBulbHelper() == null) {
				if (SharedPrefs.getInstance(getApplication()).get(
						player.getDeviceId() + "_WhiteLight", 0) == 1) {
					if (SharedPrefs.getInstance(getApplication()).get(
							player.getDeviceId() + "SupportDoubleLightBoxCamera", 0) == 1) {
						player.setBulbHelper(new WhiteLightSettingPage(this, player.getDeviceId()));
					} else {
						if (SharedPrefs.getInstance(getApplication()).get(
								player.getDeviceId() + "_support_double_light", 0) == 1) {
							player.setBulbHelper(new LightModeSettingPage(this, player.getDeviceId()));
						} else {
							if (SharedPrefs.getInstance(getApplication()).get(
									player.getDeviceId() + "support_music_light", 0) == 1) {
								player.setBulbHelper(new WhiteLightModeFragment(this, player.getDeviceId()));
							} else {
								player.setBulbHelper(new WhiteLightSettings(this, player.getDeviceId()));
							}
						}
					}
					if (wndCount == 1) {
						lightSwitch.setVisibility(View.VISIBLE);
					}
				} else if (SharedPrefs.getInstance(getApplication()).get(
						player.getDeviceId() + "_LedAbility", 0) == 1) {
					initFishEyeLight(player);
				}
			}
		}
		// Controls are shown, the voice buttons set to 0, orientation made to follow the
		// auto-rotate setting, and the selected player's flag cleared.
		autoHideViews.show();
		voiceButton.setBtnValue(0);
		voiceButtonScr.setBtnValue(0);
		if (getAutoRotateSetting() == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		players[multiWinLayout.getSelectedId()].setPlayerFlag(false);
	}

	/**
	 * Starts every handle again, after onStop stopped them, then shows the settings button when
	 * the selected device is in the device list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		for (DeviceHandle handle : deviceHandles) {
			handle.start();
		}
		updateRightButtons(multiWinLayout.getSelectedId());
	}

	/**
	 * Two talk modes: for known-event types with two-way mode on, each press toggles a session
	 * that stays open after release; for all others talk is push-to-hold, opened on press and
	 * closed on release or cancel. Orientation is locked to the current one while pressing and
	 * reopened on release when auto-rotate is on. Without RECORD_AUDIO permission the ripple stops
	 * and the touch is not consumed; otherwise it always is, and exceptions are only logged.
	 */
	public View.OnTouchListener talkTouchListener = new View.OnTouchListener(){
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			try {
				if (!checkPermissions(FunSDK.TS("No_Permission_RECORD_AUDIO"),
						new String[]{Manifest.permission.RECORD_AUDIO})) {
					talkButton.stopRipple();
					talkButtonScr.stopRipple();
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Auto-hide is paused while talking so the controls stay visible; it is turned
					// back on only when push-to-hold talk ends.
					autoHideViews.setAutoHideEnabled(false);
					autoHideViews.show();
					if (SettingsStore.isKnownEvent(devTypes[multiWinLayout.getSelectedId()]) && SettingsStore.getTalkMode(MonitorActivity.this, getDeviceName())) {
						if (!players[multiWinLayout.getSelectedId()].isSessionActive()) {
							Log.d("mon--------       ", "双向对讲开启");
							// Opening a two-way session turns sound on, disables the up gesture,
							// starts the ripple and the proximity manager, and tells the door-lock
							// panel when one exists.
							voiceButton.setBtnValue(1);
							voiceButtonScr.setBtnValue(1);
							players[multiWinLayout.getSelectedId()].applySoundState(true);
							players[multiWinLayout.getSelectedId()].resumePlayback();
							talkButton.setUpGestureEnable(false);
							talkButtonScr.setUpGestureEnable(false);
							talkButtonScr.startRipple();
							talkButton.startRipple();
							players[multiWinLayout.getSelectedId()].setSessionActive(true);
							ProximityWakeManager.getInstance(MonitorActivity.this).start();
							if (doorLockFragment != null) {
								doorLockFragment.onTalkStart();
							}
						} else {
							// A second press closes the session and cancels the one-minute
							// reminder.
							players[multiWinLayout.getSelectedId()].leavePlayback();
							handler.removeCallbacksAndMessages(null);
							Log.d("mon--------       ", "双向对讲关闭");
							talkButton.stopRipple();
							talkButtonScr.stopRipple();
							players[multiWinLayout.getSelectedId()].setSessionActive(false);
							if (doorLockFragment != null) {
								doorLockFragment.onTalkStop();
							}
							ProximityWakeManager.getInstance(MonitorActivity.this).release();
						}
					} else {
						// Push-to-hold sets the voice buttons to 0 while talking; release sets
						// them back to 1.
						players[multiWinLayout.getSelectedId()].resumePlayback();
						Log.d("mon--------       ", "单向对讲开启");
						voiceButton.setBtnValue(0);
						voiceButtonScr.setBtnValue(0);
					}
					if (!isFullScreen) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					// Release does nothing to a two-way session, which only closes on the next
					// press.
					if (!(SettingsStore.isKnownEvent(devTypes[multiWinLayout.getSelectedId()]) && SettingsStore.getTalkMode(MonitorActivity.this, getDeviceName()))) {
						autoHideViews.setAutoHideEnabled(true);
						autoHideViews.show();
						players[multiWinLayout.getSelectedId()].leavePlayback();
						Log.d("mon--------       ", "单向对讲关闭");
						voiceButton.setBtnValue(1);
						voiceButtonScr.setBtnValue(1);
					}
					if (getAutoRotateSetting() == 1) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	};

	/**
	 * Back in landscape only rotates; in portrait it leaves, first reopening the main screen when
	 * the screen came from the network-switch flow.
	 */
	@Override
	public void onBackPressed() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			if (StringUtils.contains(SwitchNetWorkActivity.class
					.getSimpleName(), fromActivity)) {
				AppDataManager.getInstance().setLoginTypeValue(1);
				startActivity(new Intent(MonitorActivity.this, MainActivity.class));
			}
			finish();
		}
	}

	/**
	 * For known-event types the first handle's state is posted on EventBus before the handles are
	 * released, with 10000 reported as 10003. Then players are closed, listeners and the receiver
	 * unregistered, and the keyguard restored when the launch came from the alarm push service.
	 */
	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		if (SettingsStore.isKnownEvent(devTypes[0])) {
			int idrState = deviceHandles[0].getState();
			if (idrState == 10000)
				idrState = 10003;
			EventBus.getDefault().post(new IDRStateResult(devIds[0], idrState));
		}
		for (DeviceHandle handle : deviceHandles) {
			handle.release();
		}
		stopAllAndReset();
		EventBus.getDefault().unregister(this);
		if (networkReceiver != null){
			unregisterReceiver(networkReceiver);
		}
		rotationObserver.unregister();
		// The arguments are in the other order here: true when fromActivity contains the alarm
		// service's class name.
		if (StringUtils.contains(fromActivity, AlarmPushService.class.getSimpleName())) {
			KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			KeyguardManager.KeyguardLock kl = km.newKeyguardLock(
					getLocalClassName());
			if (kl != null) {
				kl.reenableKeyguard();
			}
		}
		lampLightManager.removeListener(this);
		super.onDestroy();
	}

	/**
	 * Stops all playback (index -1 matches no window), ends any talk session with its proximity
	 * lock, and stops the handles; onRestart and onResume start them again.
	 */
	@Override
	public void onStop() {
		handler.removeCallbacksAndMessages(null);
		stopOtherPlayers(-1);
		talkButton.stopRipple();
		talkButtonScr.stopRipple();
		if (players[multiWinLayout.getSelectedId()].isSessionActive()) {
			ProximityWakeManager.getInstance(this).release();
		}
		players[multiWinLayout.getSelectedId()].setSessionActive(false);
		for (DeviceHandle handle : deviceHandles) {
			handle.stop();
		}
		if (SettingsStore.isKnownEvent(devTypes[0])) {
			SettingsStore.clearCurrentDevice();
		}
		super.onStop();
	}

	/**
	 * Resets zoom to 1.0 for the original-scale option; does nothing in landscape, where the
	 * landscape layout sizes the windows. The grid branch touches four players.
	 */
	private void setScale() {
		if (this.isFullScreen)
			return;
		else if (wndCount == 1) {
			players[multiWinLayout.getSelectedId()].setScale(1.0f);
		} else {
			for (int i = 0; i < 4; i++) {
				players[i].setScale(1.0f);
			}
		}
	}

	/**
	 * Fit option: a single window is scaled by its aspect ratio, grid windows get a zoom rect over
	 * the layout's size; skipped in landscape.
	 */
	private void fitToWindow() {
		if (isFullScreen) {
			return;
		} else {
			if (wndCount == 1) {
				players[multiWinLayout.getSelectedId()].setScale(players[multiWinLayout.getSelectedId()].getAspectRatio());
			} else {
				for (int i = 0; i < 4; i++) {
					players[i].setZoomRect(players[i].getAspectRatio(), 4, multiWinLayout.getWidth(), multiWinLayout.getHeight());
				}
			}
		}

	}

	/**
	 * Toggles recording of channel 0 of the selected window. A recording can only be stopped once
	 * the progress view's cut count reaches 4; before that a minimum-time toast is shown and
	 * recording goes on. A stopped path ending in .mp4 shows the notice, and noticeType 2 makes a
	 * tap on it share the video.
	 */
	private void handleMontage() {
		if (players[multiWinLayout.getSelectedId()].isRecording(0)) {
			if (montageProgress.getCutTimes() >= 4) {
				mediaPath = players[multiWinLayout.getSelectedId()].stopRecord(0);
				if (mediaPath != null) {
					if (mediaPath.endsWith(".mp4")) {
						showNotice("montage_notice");
					}
					montageProgress.stopCutTimer();
					montageProgressScr.stopCutTimer();
					noticeType = 2;
				}
			} else {
				Toast.makeText(getBaseContext(),
						FunSDK.TS("Minimum_recording_time"), Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			if (players[multiWinLayout.getSelectedId()].startRecord(0,
					MyApplication.defaultVideoDir)) {
				montageProgress.startCutTimer();
				montageProgressScr.startCutTimer();
			}
		}
	}
	
	/**
	 * Only known-event types that are not wake-event types are checked for an SD card before the
	 * album and playback entries. Status -2 or 2 (shown as Loading by deviceStateListener) asks to
	 * wait, 1 passes, any other value reports no card; all other devices pass.
	 */
	private boolean isSdCardReady(){
		if (SettingsStore.isKnownEvent(devTypes[0]) && !SettingsStore.isWakeEvent(devTypes[0])) {
			int sdStatus = deviceHandles[0].getSdStatus();
			if (sdStatus == -2 || sdStatus == 2) {
				Toast.makeText(MyApplication.getInstance(), FunSDK.TS("wait_SD_card_load"),
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (sdStatus != 1) {
				Toast.makeText(MyApplication.getInstance(), FunSDK.TS("No_SDcard"),
						Toast.LENGTH_SHORT).show();
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	// 0 keeps the original scale, 1 fits the window
	private int computeSplitIndex() {
		// Unlike getDefaultSplitIndex this uses the selected window: a device flagged as 360
		// fish-eye, or with type 5, is forced to 0, otherwise the stored video_scale choice
		// applies. onItemSelected uses it once, for the first selection.
		int arg;
		if (
				SharedPrefs.getInstance(this).get("is_fish_sw_360"
						+ devIds[multiWinLayout.getSelectedId()], false) || devTypes[multiWinLayout.getSelectedId()] == 5
		) {
			arg = 0;
		} else {
			if (SharedPrefs.getInstance(this).get("video_scale"
					+ devIds[multiWinLayout.getSelectedId()], false)) {
				arg = 0;
			} else {
				arg = 1;
			}
		}
		return arg;
	}

	/**
	 * Returns true when the selected channel has no device id, showing the toast as a side effect.
	 */
	private boolean checkCurrentChannel(){
		boolean isNull;
		isNull = isChannelEmpty(multiWinLayout.getSelectedId());

		return isNull;
	}

	/**
	 * Sends a RemoteUnlock command through OPDoorBellLock to the current device with a five-second
	 * timeout.
	 */
	public void remoteUnlock() {
		ElsysCmdBean cmdData = new ElsysCmdBean();
		cmdData.setCmd("RemoteUnlock");
		FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(), 3600,
				"OPDoorBellLock", 1024, 5000,
				HandleConfigData.getSendData("OPDoorBellLock", "0x01",
						cmdData).getBytes(), 0, 0);
	}


	/**
	 * An empty id marks a window without a device; besides the toast, the portrait spinner is
	 * reset to the stored scale choice.
	 */
	private boolean isChannelEmpty(int currentSelected) {
		boolean isEmpty = false;
		isEmpty = TextUtils.isEmpty(devIds[currentSelected]);
		if (isEmpty) {
			AppContext.showToast(FunSDK.TS("Current_channel_not_available"));
			if (!isFullScreen) {
				splitSpinner.setSelection(getDefaultSplitIndex());
			}
		}
		return isEmpty;
	}

	/**
	 * Toggles between one window and the grid: the overlay is removed, the selected handle
	 * detached and the others released, players closed, then wndCount flipped and everything
	 * rebuilt by initPlayers. The trans_tip toast is shown only the first time the grid opens,
	 * since the flag is then stored as false.
	 */
	private void switchWindowCount(){
		wndLayout.removeView(fishEyeView);
		releaseHandles();
		stopAllAndReset();

		if (this.wndCount == 1) {
			if (SharedPrefs.getInstance(this).get("trans_tip", true)) {
				Toast toast = Toast.makeText(this, FunSDK.TS("trans_tip"),
						Toast.LENGTH_LONG);
				toast.setMargin(0, 0.15f);
				toast.show();
				SharedPrefs.getInstance(this).put("trans_tip", false);
			}

			wndCount = 4;
			autoHideViews.setAutoHideEnabled(true);
			autoHideViews.show();
			// The light panel belongs to single-window mode, so it is closed and unchecked when
			// entering the grid; network speed is shown only for one window.
			lightSwitch.setVisibility(View.GONE);
			extendViewContent.setVisibility(View.GONE);
			lightSwitch.setChecked(false);
			if (showNetworkSpeed) {
				networkSpeedText.setVisibility(View.GONE);
			}
		} else {
			if (showNetworkSpeed) {
				networkSpeedText.setVisibility(View.VISIBLE);
			}
			wndCount = 1;
			autoHideViews.setAutoHideEnabled(true);
			autoHideViews.show();
		}

		multiWinLayout.setViewCount(wndCount);

		initPlayers();
		for (LivePlayWidget player : players) {
			if (player.getWndCtrl().getWndSurface(0) instanceof VRSoftGLView) {
				if (wndCount == 4) {
					((VRSoftGLView)player.getWndCtrl().getWndSurface(0)).setDoubleTap(false);
				} else {
					((VRSoftGLView)player.getWndCtrl().getWndSurface(0)).setDoubleTap(true);
				}
			}
		}

		addFishEyeView();
		// Refreshes every window's stream buttons, then restores either the portrait scale choice
		// or the landscape layout.
		refreshPlayers(-1);
		if (!isFullScreen) {
			splitSpinner.setSelection(getDefaultSplitIndex());
		}
		if (isFullScreen) {
			applyLandscapeLayout();
		}
		updateRightButtons(multiWinLayout.getSelectedId());
	}

	/**
	 * Acts only while splitSelectPending is set: it starts true, onTouch sets it on each press,
	 * and it is cleared after one handled selection, so later setSelection calls from other
	 * methods are skipped unless a press armed it. The first run after onSetup replaces the
	 * position with computeSplitIndex.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (splitSelectPending) {
			if (parent.getId() == R.id.monitor_split) {
				if (needSplitRestore) {
					position = computeSplitIndex();
					needSplitRestore = false;
					splitSpinner.setSelection(position, true);
				}
				if (position == 0) {
					setScale();
					// The choice is stored under devIds[0], where getDefaultSplitIndex reads it.
					SharedPrefs.getInstance(this).put(
							"video_scale" + devIds[0], true);
				} else if (position == 1) {
					fitToWindow();
					SharedPrefs.getInstance(this).put(
							"video_scale" + devIds[0], false);
				} else if (position == 2) {
					// Grid view needs more than one device; the early return leaves
					// splitSelectPending set.
					if (devIds.length == 1) {
						Toast.makeText(getApplication(), FunSDK.TS("Direct_Link_Not_Support"), Toast.LENGTH_SHORT).show();
						return;
					}
					switchWindowCount();
				}
			}
			splitSelectPending = false;
		}
	}

	/**
	 * Picks the stream for one player and mirrors it on the type buttons. Before the user has
	 * switched streams, resolveStreamType decides; afterwards deviceModeMap holds the last choice
	 * per device id, with a missing entry treated as false. Mode 0 or true sets the buttons to 1
	 * and calls markStopped(0), otherwise 0 and markStopped(1). Also asks the lamp manager for the
	 * device's light state.
	 */
	private void updateModeButtons(final LivePlayWidget player) {
		if (player == null)
			return;
		String id = player.getDeviceId();
		int channelNo = player.getChannelNo();
		if (deviceModeMap == null) {
			int mode = resolveStreamType(id, channelNo);
			if (mode == 0) {
				typeButton.setBtnValue(1);
				typeButtonScr.setBtnValue(1);
				player.markStopped(0);
			} else {
				typeButton.setBtnValue(0);
				typeButtonScr.setBtnValue(0);
				player.markStopped(1);
			}
		} else {
			Boolean flag = deviceModeMap.get(id);
			if (flag == null) {
				flag = false;
			}
			if (flag) {
				typeButton.setBtnValue(1);
				typeButtonScr.setBtnValue(1);
				player.markStopped(0);
			} else {
				typeButton.setBtnValue(0);
				typeButtonScr.setBtnValue(0);
				player.markStopped(1);
			}
		}
		lampLightManager.queryLightState(id);
	}

	/**
	 * Default controls: light switch hidden and unchecked, talk buttons shown, except the portrait
	 * one under the same serverPort rule as initViews.
	 */
	private void resetLightAndTalk() {
		lightSwitch.setVisibility(View.GONE);
		lightSwitch.setChecked(false);
		if (AppDataManager.getInstance().serverPort != 288423977) {
			talkButton.setVisibility(View.VISIBLE);
		}
		talkButtonScr.setVisibility(View.VISIBLE);
	}

	private void showLightOnlyControls() {
		lightSwitch.setVisibility(View.VISIBLE);
		talkButton.setVisibility(View.INVISIBLE);
		talkButtonScr.setVisibility(View.INVISIBLE);
	}

	/**
	 * Called when a window is tapped. Maximized: sizes the selected player for one window and sets
	 * the light and talk buttons by its light page type. Otherwise: sizes all four for the grid
	 * and hides single-window extras. With viewWidth 1080 and a 16:9 stream, fit mode gives
	 * 1080x607 for one window and 540x303 per grid cell. Returns false.
	 */
	@Override
	public boolean onWndClicked(View v, MotionEvent event) {
		if (multiWinLayout.isMaximized()) {
			wndCount = 1;
			splitButtonScr.setBtnValue(0);
			BaseSettingPage lightPage = players[multiWinLayout.getSelectedId()].getBulbHelper();
			if (lightPage != null) {
				// A WhiteLightSettings page keeps both the light switch and talk; a
				// FishEyeLightFragment replaces talk with the switch; any other page type leaves
				// the visibility as it was.
				if (lightPage instanceof WhiteLightSettings) {
					lightSwitch.setVisibility(View.VISIBLE);
					if (AppDataManager.getInstance().serverPort != 288423977) {
						talkButton.setVisibility(View.VISIBLE);
					}
					talkButtonScr.setVisibility(View.VISIBLE);
				} else if (lightPage instanceof FishEyeLightFragment) {
					showLightOnlyControls();
				}
			} else {
				resetLightAndTalk();
			}
			// In landscape the window gets viewHeight as width and viewWidth as height; in
			// portrait it is either square or the aspect-ratio height, per the stored scale
			// choice.
			if (isFullScreen) {
				players[multiWinLayout.getSelectedId()].setWndParam(
						viewHeight, this.viewWidth);
			} else {
				if (getDefaultSplitIndex() == 0) {
					players[multiWinLayout.getSelectedId()].setWndParam(
							this.viewWidth, this.viewWidth);
				} else {
					players[multiWinLayout.getSelectedId()].setWndParam(
							this.viewWidth,
							(int) (this.viewWidth / players[multiWinLayout.getSelectedId()]
									.getAspectRatio()));
				}

			}
			// Re-attaches the fish-eye overlay to the newly selected player and makes it the
			// current device.
			refreshFishEyeView(players[multiWinLayout.getSelectedId()].getStreamType());
			AppDataManager.getInstance().currentDevId = devIds[multiWinLayout.getSelectedId()];
		} else { // restore
			wndCount = 4;
			splitButtonScr.setBtnValue(1);
			lightSwitch.setVisibility(View.GONE);
			lightSwitch.setChecked(false);
			extendViewContent.setVisibility(View.GONE);
			titleBarScr.setSecondRightIvVisible(View.GONE);
			// Each grid cell gets half of each dimension.
			if (isFullScreen) {
				for (int i = 0; i < 4; i++) {
					players[i].setWndParam(viewHeight / 2, this.viewWidth / 2);
				}
			} else {
				for (int i = 0; i < 4; i++) {
					if (getDefaultSplitIndex() == 0) {
						players[i].setWndParam(
								this.viewWidth / 2, this.viewWidth / 2);
					} else {
						players[i].setWndParam(
								this.viewWidth / 2,
								(int) (this.viewWidth / (2 * players[i]
										.getAspectRatio())));
					}

				}
			}
			// Fish-eye controls are single-window only.
			fishEyeView.hideFish180Controls();
			fishEyeView.hideFishControls();
		}
		return false;
	}

	@Override
	public void onWndTouched(View v, MotionEvent event) {
	}

	/**
	 * Long press toggles all auto-hide controls and hides the fish-eye switch.
	 */
	@Override
	public boolean onWndLongPressed(View v, MotionEvent event) {
		if (autoHideViews.isShown()) {
			autoHideViews.hideAll();
		} else {
			autoHideViews.show();
		}
		fishEyeView.hideFishSwitch();
		return false;
	}

	/**
	 * Called when window id starts playing: releases its player, resets the type icons, ends any
	 * recording and its timers, mutes every window, and, for a window with a device, makes it the
	 * current device and updates tour and door-lock controls from the cached SystemFunction or
	 * requests it. The cache is used only once the stream type is 0.
	 */
	@Override
	public boolean onWndPlayChanged(int id, boolean play) {
		if (play) {
			System.out.println("mon---------------id:   " + id);
			players[id].releasePlayer();
			setNormalIcons(players[id].getDeviceId(), 0);
			if (players[id].getWndMode(0) == 1) {
				typeButton.setBtnValue(0);
				typeButtonScr.setBtnValue(0);
			} else {
				typeButton.setBtnValue(1);
				typeButtonScr.setBtnValue(1);
			}
			// stopRecord runs first on every call, so a recording in this window always ends; the
			// timers stop when it returns null or the window no longer records.
			if (
					players[id].stopRecord(0) == null
							|| !players[id].isRecording(0)) {
				montageProgress.stopCutTimer();
				montageProgressScr.stopCutTimer();
			}
			for (LivePlayWidget player : players) {
				player.muteSound();
			}
			voiceButton.setBtnValue(0);
			voiceButtonScr.setBtnValue(0);

			if (!isChannelEmpty(id)) {
				AppDataManager.getInstance().currentDevId = devIds[id];
				// serverPort is overwritten with the window's device type, which the talk-button
				// serverPort checks then read.
				AppDataManager.getInstance().serverPort = devTypes[id];

				if (players[id].getStreamType(0) == 0) {
					SystemFunctionBean functionBean = systemFunctions.get(devIds[id]);
					if (functionBean != null) {
						updateTourButton(devTypes[id], functionBean);
						updateDoorLockState(devIds[id], functionBean);
					} else {
						requestSystemFunction(devIds[id]);
					}
				}

				updateRightButtons(id);
			}
		}
		return false;
	}

	/**
	 * Only ever makes the title-bar settings buttons visible, when the device is in the app's
	 * list; lookup exceptions are logged and ignored.
	 */
	private void updateRightButtons(int index) {
		if (index >= devIds.length) {
			return;
		}
		try {
			if (AppDataManager.getInstance().findDevice(devIds[index]) != null) {
				titleBar.getRightBtn().setVisibility(View.VISIBLE);
				titleBarScr.getRightBtn().setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * zoomIn false means the grid is shown again, so auto-hide is paused and every other window's
	 * buttons are refreshed; zoomIn true resumes auto-hide, resets the other players and stops
	 * their lamp uploads.
	 */
	@Override
	public void onWndSelected(int id, boolean zoomIn) {
		if (!zoomIn) {
			wndCount = 4;
			autoHideViews.setAutoHideEnabled(false);
			autoHideViews.show();
			refreshPlayers(id);
		} else {
			autoHideViews.setAutoHideEnabled(true);
			autoHideViews.show();
			resetOtherPlayers(id);
		}

	}

	/**
	 * Dispatches ButtonCheck clicks by view id for both portrait and landscape variants. Gsensor,
	 * split and type return true, voice returns true unless blocked by a talk session, and every
	 * other case returns false.
	 */
	@Override
	public boolean onButtonClick(ButtonCheck button, boolean isSelected) {
		int id = button.getId();
		switch (id) {
			case R.id.monitor_gsensor_scr:
				// Toggles the orientation sensor for the selected player; the layout methods do
				// the same for all players when gsensor_switch is 1.
				if (players[multiWinLayout.getSelectedId()].hasSensor()) {
					players[multiWinLayout.getSelectedId()].unregisterSensor();
				} else {
					players[multiWinLayout.getSelectedId()].registerSensor();
				}
				return true;
			case R.id.monitor_scr:
			case R.id.monitor_scr_scr:
				// Rotation is requested here; the layout change itself happens in
				// onConfigurationChanged.
				if (this.isFullScreen) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				return false;
			case R.id.monitor_snapshot:
			case R.id.monitor_snapshot_scr:
				// The loading dialog is dismissed in onInfo when the snapshot result arrives.
				LoadingDialog.getInstance(this).show();
				players[multiWinLayout.getSelectedId()].snapshot(0, MyApplication.defaultImageDir);
				return false;
			case R.id.monitor_split_scr:
				switchWindowCount();
				autoHideViews.hideAll();
				return true;
			case R.id.monitor_tour:
				// The tour panel opens only once the stream type is 0; before that a buffering
				// toast is shown.
				if (players[multiWinLayout.getSelectedId()].getStreamType(0) != 0) {
					Toast.makeText(this, FunSDK.TS("waiting_buffering"), Toast.LENGTH_LONG).show();
				} else {
					toggleTour();
				}
				return false;
			case R.id.monitor_type:
			case R.id.monitor_type_scr:
				switchStreamType();
				return true;
			case R.id.monitor_view:
				// The cloud entry's visibility is updated asynchronously; the popup is shown at
				// once and may change when the answer arrives.
				if (DeviceUtils.isCloudSupported(this, getDeviceName())) {
					CloudServiceManager.getInstance()
							.queryCloud(this, getDeviceName(), "xmc.service.support", true, new CloudCallback<Boolean>() {
								@Override
								public void onResult(Boolean data) {
									choicePopup.setCloudVisible(data.booleanValue());
								}
							});
				}
				choicePopup.show();
				return false;
			case R.id.monitor_voice:
			case R.id.monitor_voice_scr:
				// Sound cannot be toggled during a talk session.
				if (players[multiWinLayout.getSelectedId()].isSessionActive()) {
					Toast toast = Toast.makeText(getApplication(),
							FunSDK.TS("Not_Support_Operate"),Toast.LENGTH_SHORT);
					toast.setMargin(0,0.15f);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return false;
				}
				if (players[multiWinLayout.getSelectedId()].isSoundOn()) {
					players[multiWinLayout.getSelectedId()].muteSound();
					players[multiWinLayout.getSelectedId()].stopPlayerView();
				} else {
					players[multiWinLayout.getSelectedId()].enableSound();
				}
				return true;
			default:
				return false;
		}
	}

	/**
	 * Sets the stream-type icons from the device's ability bitmask, bit i mapping to resIds[i].
	 * E.g. cap 0b1010 gives high 3 and low 1, so the selected icon is fhd and the normal one sd.
	 * With one bit set, low stays 0 (smooth); with cap 0 both icons are smooth. Null or empty keys
	 * are ignored.
	 */
	private void setNormalIcons(String key, int streamType) {
		if (key == null || key.length() == 0) {
			return;
		}

		final int[] resIds = new int[] { R.drawable.smooth, R.drawable.sd,
				R.drawable.hd, R.drawable.fhd, R.drawable.super_d,
				R.drawable.video_2k, R.drawable.video_3k, R.drawable.video_4k };
		int cap = FunSDK.GetDSSAbility(key, 0);
		int high = 0;
		int low = 0;
		// highest supported bit is the selected icon, the next one the normal icon
		for (int i = 7; i >= 0; i--) {
			int j = 1 << i;
			if (high == 0 && (j & cap) != 0) {
				high = i;
				continue;
			}
			if ((j & cap) != 0) {
				low = i;
				break;
			}
		}

		typeButtonScr.setNormalBg(resIds[low]);
		typeButtonScr.setSelectedBg(resIds[high]);
		typeButton.setNormalBg(resIds[low]);
		typeButton.setSelectedBg(resIds[high]);
		typeButton.invalidate();
	}

	/**
	 * Returns 0 or 1, the value updateModeButtons uses to choose the stream. An alarm launch
	 * always gets 1; a current device with connectState 2 gets 0. A device found by LAN search,
	 * flagged as fish-eye, or on channel number 10, 9, 17 or 5 gets 0 when the app's
	 * STREAM_TYPE_IN_LAN metadata is Main or the package lookup fails; everything else gets 1.
	 */
	private int resolveStreamType(String id, int channelNo) {
		if (StringUtils.contains(fromActivity, AlarmPushService.class.getSimpleName())) {
			return 1;
		}
		SDK_CONFIG_NET_COMMON_V2 info = new SDK_CONFIG_NET_COMMON_V2();
		// DevIsSearched is given a buffer the size of an empty SDK_CONFIG_NET_COMMON_V2 struct.
		byte[] device = ByteUtils.structToBytes(info);
		DeviceEntry device2 = AppDataManager.getInstance().getCurrentDeviceState();
		if (device2 != null) {
			if (device2.connectState == 2) {
				return 0;
			}
		}
		if (FunSDK.DevIsSearched(id, device) == 1 || SharedPrefs.getInstance(this).get("is_fish" + id, false) || channelNo == 10 ||
				channelNo == 9 || channelNo == 17 || channelNo == 5) {
			try {
				String npbVersion = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("STREAM_TYPE_IN_LAN");
				if (npbVersion.equals("Main")) {
					return 0;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return 0;
			}
		}

		return 1;
	}

	/**
	 * Flips the selected window between its two modes, clearing its hardware-decode failure flag
	 * first. Afterwards deviceModeMap records, for every player, whether its mode is now 0, which
	 * updateModeButtons then prefers over resolveStreamType.
	 */
	private void switchStreamType() {
		if(players[multiWinLayout.getSelectedId()].getWndMode(0) == 1) {
			LivePlayWidget.setHwDecodeFailed(players[multiWinLayout.getSelectedId()], false);
			players[multiWinLayout.getSelectedId()].markStopped(0);
		} else {
			LivePlayWidget.setHwDecodeFailed(players[multiWinLayout.getSelectedId()], false);
			players[multiWinLayout.getSelectedId()].markStopped(1);
		}
		if (this.deviceModeMap == null) {
			this.deviceModeMap = new HashMap<>();
		}
		for (LivePlayWidget key : this.players) {
			String id = key.getDeviceId();
			this.deviceModeMap.put(id, key.getWndMode(0) == 0);
		}
	}

	/**
	 * Resets every window but currentIndex and stops lamp uploads for those devices.
	 */
	private void resetOtherPlayers(int currentIndex) {
		for (int i = 0; i < wndCount; i++) {
			if (currentIndex!= i) {
				players[i].resetPlayer();
				lampLightManager.stopUpload(players[i].getDeviceId());
			}
		}
	}

	/**
	 * With several windows visible, updates every window except currentIndex (-1 updates all);
	 * with one maximized window, only the selected one.
	 */
	private void refreshPlayers(int currentIndex) {
		if (!multiWinLayout.isMaximized() || !multiWinLayout.hasMultipleViews()) {
			for (int i = 0; i < players.length; i++) {
				if (currentIndex != i) {
					updateModeButtons(players[i]);
				}
			}
		} else {
			updateModeButtons(players[multiWinLayout.getSelectedId()]);
		}
	}

	/**
	 * Stops playback of every window but currentIndex; onStop passes -1 to stop all.
	 */
	private void stopOtherPlayers(int currentIndex){
		for (int i = 0; i < wndCount; i++) {
			if (currentIndex != i) {
				players[i].stopPlayback();
			}
		}

	}
	
	/**
	 * Shows the localized notice and hides it after five seconds through uiHandler.
	 */
	private void showNotice(String notice) {
		noticeText.setText(FunSDK.TS(notice));
		noticeText.setVisibility(View.VISIBLE);
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				noticeText.setVisibility(View.GONE);
			}
		}, 5000);
	}

	/**
	 * Only the split spinner uses this listener: a press arms splitSelectPending, and during a
	 * talk session the touch is consumed so the spinner cannot open.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (v.getId() == R.id.monitor_split) {
				splitSelectPending = true;
				boolean isTalking = players[multiWinLayout.getSelectedId()].isSessionActive();
				if (isTalking) {
					Toast.makeText(getApplication(),
							FunSDK.TS("Is_Talking_Not_Support_Other_Operate"),
							Toast.LENGTH_SHORT).show();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The tour fragment is created once and added on the first call; later calls show or hide it,
	 * and the tour button mirrors whether it is visible.
	 */
	public void toggleTour() {
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);
		if (this.tourFragment == null) {
			this.tourFragment = TourFragment.newInstance();
		}
		if (manager.findFragmentByTag(TourFragment.class.getName()) == null) {
			transaction.add(R.id.fragment_container, this.tourFragment, TourFragment.class.getName());
			transaction.commit();
			tourButton.setBtnValue(1);
		} else {
			if (this.tourFragment.isHidden()) {
				transaction.show(this.tourFragment);
				transaction.commit();
				tourButton.setBtnValue(1);
			} else {
				transaction.hide(this.tourFragment);
				transaction.commit();
				tourButton.setBtnValue(0);
			}
		}
	}

	/**
	 * Hides the tour panel if shown; updateTourButton calls it when the device lacks tour support.
	 */
	public void hideTourFragment() {
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);
		if (tourFragment != null && !tourFragment.isHidden()) {
			transaction.hide(tourFragment);
			transaction.commit();
			tourButton.setBtnValue(0);
		}
	}

	/**
	 * Stops lamp data uploads for each window while the screen is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		for (int i = 0; i < wndCount; i++) {
			lampLightManager.stopUpload(players[i].getDeviceId());
		}
	}

	/**
	 * Watches the system auto-rotate setting; registered in setupLightAndOrientation and
	 * unregistered in onDestroy.
	 */
	public class RotationObserver extends ContentObserver {
		private ContentResolver resolver;

		public RotationObserver(Handler handler) {
			super(handler);
			this.resolver = MonitorActivity.this.getContentResolver();
		}

		public void register() {
			this.resolver.registerContentObserver(
					Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
		}

		public void unregister() {
			this.resolver.unregisterContentObserver(this);
		}

		/**
		 * Turning auto-rotate on lets the sensor decide; turning it off forces portrait and
		 * applies the portrait layout at once.
		 */
		@Override
		public void onChange(boolean selfChange) {
			MonitorActivity.this.uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (getAutoRotateSetting() == 1) {
						MonitorActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					} else {
						MonitorActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						MonitorActivity.this.isFullScreen = false;
						MonitorActivity.this.applyPortraitLayout();
					}
				}
			});
		}
	}

	/**
	 * Re-lays out the screen for the new orientation before passing the change on.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			applyLandscapeLayout();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			applyPortraitLayout();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Switches to the full-screen landscape layout. The grid's portrait size is saved only when
	 * coming from portrait, so repeated calls keep the values applyPortraitLayout needs. Landscape
	 * controls join auto-hide, button values are copied from the portrait controls, and the window
	 * goes full screen. A single window is sized from the stream: attribute 10008 is read as width
	 * and height, e.g. 1920x1080 gives ratio 1.78 and, at a full height of 1080, a width of 1920;
	 * grid cells get half the width and half the height each.
	 */
	private void applyLandscapeLayout() {
		if (!isFullScreen) {
			zoomHeight = multiWinLayout.getHeight();
			zoomWidth = multiWinLayout.getWidth();
		}
		isFullScreen = true;
		extendViewContent.setVisibility(View.GONE);
		lightSwitch.setChecked(false);
		lightSwitch.setVisibility(View.GONE);
		titleBar.setVisibility(View.GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.START);
		fishEyeView.setLayoutParams(params);
		autoHideViews.addView(controlsScrLayout);
		autoHideViews.addView(controlsRightScrLayout);
		autoHideViews.addView(findViewById(R.id.monitor_title_scr));
		tipViewScr.setVisibility(View.GONE);
		tipView.setVisibility(View.GONE);
		autoHideViews.show();
		voiceButtonScr.setBtnValue(voiceButton.getBtnValue());
		typeButtonScr.setBtnValue(typeButton.getBtnValue());
		wndLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		wndLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		gsensorButtonScr.setBtnValue(SharedPrefs.getInstance(this).get("gsensor_switch", 0));
		if (wndCount == 1) {
			splitButtonScr.setBtnValue(0);
			byte[] data = new byte[8];
			ATTR_WITH_HEITH result = new ATTR_WITH_HEITH();
			// Takes the play handle from the selected window's session and stores the new aspect
			// ratio back on that session.
			DeviceSession session = (DeviceSession) players[multiWinLayout.getSelectedId()].getVideoWnd().getSelectedData();
			FunSDK.GetAttr(session.playHandle, 10008, data);
			ByteUtils.bytesToObj(result, data);
			session.aspectRatio = (result.st_0_width / (float)result.st_1_height);
			players[multiWinLayout.getSelectedId()].setWndParam((int)(ScreenUtil.getFullHeight(this) * session.aspectRatio), ScreenUtil.getFullHeight(this));
		} else {
			splitButtonScr.setBtnValue(1);
			for (int i = 0; i < 4; i++) {
				players[i].setWndParam(ScreenUtil.getScreenWidth(this) / 2, ScreenUtil.getFullHeight(this) / 2);
			}
		}
		// With the stored g-sensor option on, every player listens to the sensor while in
		// landscape; applyPortraitLayout unregisters them.
		if (SharedPrefs.getInstance(getApplicationContext()).get("gsensor_switch", 0) == 1) {
			for (LivePlayWidget player : players) {
				player.registerSensor();
			}
		}
	}

	/**
	 * Reverses applyLandscapeLayout: title bar back, landscape controls out of auto-hide, button
	 * values copied back, light switch shown for a single window whose device has a fish-eye LED
	 * or white light, and the frame square again. Fit mode reuses the size saved on entering
	 * landscape; in the grid it is applied only when that size is non-zero.
	 */
	private void applyPortraitLayout() {
		isFullScreen = false;
		titleBar.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.START);
		fishEyeView.setLayoutParams(params);
		autoHideViews.hideAll();
		autoHideViews.removeView(controlsScrLayout);
		autoHideViews.removeView(controlsRightScrLayout);
		autoHideViews.removeView(titleBarScr);
		tipViewScr.setVisibility(View.GONE);
		tipView.setVisibility(View.GONE);
		typeButton.setBtnValue(typeButtonScr.getBtnValue());
		voiceButton.setBtnValue(voiceButtonScr.getBtnValue());
		if (
				wndCount == 1
						&& (SharedPrefs.getInstance(getApplication()).get(devIds[multiWinLayout.getSelectedId()] + "_LedAbility", 0) == 1
						|| SharedPrefs.getInstance(getApplication()).get(devIds[multiWinLayout.getSelectedId()] + "_WhiteLight", 0) == 1)) {
			lightSwitch.setVisibility(View.VISIBLE);
		}
		wndLayoutParams.height = (int) (viewWidth / 1.0f);
		wndLayoutParams.width = viewWidth;
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// Clears the full-screen flag set by applyLandscapeLayout, then the layout-no-limits flag.
		attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attributes);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		if (wndCount == 1) {
			if (getDefaultSplitIndex() == 0) {
				players[multiWinLayout.getSelectedId()].setWndParam(this.viewWidth, this.viewWidth);
			} else {
				players[multiWinLayout.getSelectedId()].setZoomRect(
						players[multiWinLayout.getSelectedId()].getAspectRatio(), 1, zoomWidth, zoomHeight);
			}
		} else {
			splitButtonScr.setBtnValue(1);
			if (getDefaultSplitIndex() == 0) {
				for (int i = 0; i < 4; i++) {
					players[i].setWndParam(this.viewWidth / 2, this.viewWidth / 2);
				}
			} else {
				for (int i = 0; i < 4; i++) {
					if(zoomWidth != 0 && zoomHeight != 0) {
						players[i].setZoomRect(
								players[i].getAspectRatio(), 4, zoomWidth, zoomHeight);
					}
				}
			}
		}
		if (SharedPrefs.getInstance(getApplicationContext()).get("gsensor_switch", 0) == 1) {
			for (LivePlayWidget player : players) {
				player.unregisterSensor();
			}
		}
	}

	/**
	 * Before a rebuild, the selected window's handle is detached and the others released, then all
	 * slots are nulled; initPlayers fills new ones.
	 */
	private void releaseHandles() {
		for (int i = 0; i < deviceHandles.length; i++) {
			DeviceHandle handle = deviceHandles[i];
			if (i != multiWinLayout.getSelectedId()) {
				handle.release();
			} else {
				handle.detach();
			}
			deviceHandles[i] = null;
		}
	}

	/**
	 * Shows the tour entry only when SystemFunction reports PTZ tour support; otherwise it also
	 * hides an open tour panel.
	 */
	private void updateTourButton(int devType, SystemFunctionBean bean) {
		if (bean != null && bean.OtherFunction != null && bean.OtherFunction.SupportPTZTour) {
			tourLayout.setVisibility(View.VISIBLE);
		} else {
			tourLayout.setVisibility(View.GONE);
			hideTourFragment();
		}
	}

	/**
	 * Decides whether the door-lock panel shows for a device. No OtherFunction hides it. The two
	 * door-lock types get an entry naming the device as its own lock; other types use the cached
	 * doorLockStates entry or, when none exists, show loading and ask for
	 * Consumer.IsDoorLockAdded, whose reply in OnFunSDKResult caches the answer and shows or hides
	 * the panel.
	 */
	private void updateDoorLockState(String deviceId, SystemFunctionBean functionBean) {
		if (functionBean == null || functionBean.OtherFunction == null) {
			showDoorLockFragment(deviceId, false);
			return;
		}
		if (devTypes[multiWinLayout.getSelectedId()] == 286326823
				|| devTypes[multiWinLayout.getSelectedId()] == 286326836) {
			DoorLockAdded lockAdded = new DoorLockAdded();
			lockAdded.ADD = true;
			lockAdded.DoorLockID = new ArrayList<> ();
			lockAdded.DoorLockID.add(deviceId);
			doorLockStates.put(deviceId, lockAdded);
			showDoorLockFragment(deviceId, true);
		} else {
			if (doorLockStates.get(deviceId) != null) {
				if (doorLockStates.get(deviceId).ADD) {
					showDoorLockFragment(deviceId, true);
				} else {
					showDoorLockFragment(deviceId, false);
				}
			} else {
				getAppHelper().show();
				FunSDK.DevGetConfigByJson(obtainDeviceHandle(), deviceId,
						"Consumer.IsDoorLockAdded", 1024 * 8, -1, 5000, 0);
			}
		}
	}

	private void showDoorLockFragment(String devId, boolean show) {
		FragmentManager manager = this.getSupportFragmentManager();
		if (show) {
			// Made only when shown: the talk handlers take a non-null panel for one with views.
			if (this.doorLockFragment == null) {
				this.doorLockFragment = DoorLockFragment.newInstance(false);
			}
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);
			transaction.replace(R.id.fragment_container, this.doorLockFragment, DoorLockFragment.class.getName());
			transaction.commitAllowingStateLoss();
			// The lock id comes from doorLockStates, so both callers store the entry before asking
			// to show.
			doorLockFragment.setDeviceIds(devId, doorLockStates.get(devId).DoorLockID.get(0));
		} else {
			// Nothing is removed unless the fragment is registered under its tag.
			if (manager.findFragmentByTag(DoorLockFragment.class.getName()) != null) {
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);
				transaction.remove(doorLockFragment);
				transaction.commit();
			}
		}
	}

	/**
	 * Player status callback. When the stream type is not 0 for the channel, a recording is
	 * stopped and the timers reset as in onWndPlayChanged. Once it is 0 and one window shows,
	 * fish-eye controls are brought up (360 also forces original scale) or the scale option is
	 * reapplied. Value 14 on a stream that is not ready offers to open the sleep timer screen and
	 * closes this one.
	 */
	@Override
	public void onValues(int wndId, int channel, int value) {
		if (players[multiWinLayout.getSelectedId()].getStreamType(channel) != 0
				 && (
						this.players[multiWinLayout.getSelectedId()].stopRecord(0) == null || !this.players[multiWinLayout.getSelectedId()].isRecording(0))
		) {
			this.montageProgress.stopCutTimer();
			this.montageProgressScr.stopCutTimer();
		}
		if (players[multiWinLayout.getSelectedId()].getStreamType(channel) == 0) {
			if (wndCount == 1) {
				if (players[multiWinLayout.getSelectedId()].isFish360(channel)) {
					if (!this.fishEyeView.isFishShown()) {
						this.fishEyeView.showFish();
					}
					this.splitSpinner.setSelection(0, true);
				} else if (players[multiWinLayout.getSelectedId()].isFish180(channel)) {
					if (!this.fishEyeView.isFishShown()) {
						this.fishEyeView.showFish180();
					}
				} else if (!SharedPrefs.getInstance(this).get("is_distortion_cm" + devIds[multiWinLayout.getSelectedId()], false)
						&& !SharedPrefs.getInstance(this).get("is_fish_hw" + devIds[multiWinLayout.getSelectedId()], false)) {
					if (splitSpinner.getSelectedItemPosition() == 1){
						fitToWindow();
					} else if (splitSpinner.getSelectedItemPosition() == 0){
						setScale();
					}
				} else if (splitSpinner.getSelectedItemPosition() == 1){
					fitToWindow();
				} else if (splitSpinner.getSelectedItemPosition() == 0){
					setScale();
				}
			}
		} else if (value == 14) {
			DialogUtils.showConfirm(this, FunSDK.TS("Not_Preview_Tips"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MonitorActivity.this, TimingSleepActivity.class);
					intent.putExtra("devId", devIds[multiWinLayout.getSelectedId()]);
					AppDataManager.getInstance().currentDevId = devIds[multiWinLayout.getSelectedId()];
					startActivity(intent);
					finish();
				}
			}, false);
		}
	}

	@Override
	public void setOnArrowClick(ArrowView.Direction direction) {

		if (wndCount == 1) {
			if (arrowView != null){
				arrowView.setDirection(direction);
			}
		}
	}

	/**
	 * Receives a retry-password event on the main thread; for the first device, when it is a
	 * known-event type, reattaches the state listener so the battery and SD display resume.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiverRetryPass(RetryPassEvent event) {
		DebugLog.logWeak(event.getDevId());
		if (TextUtils.isEmpty(event.getDevId())) {
			return;
		}
		if ((devIds != null && devIds.length > 0) && (deviceHandles != null && deviceHandles.length > 0 && deviceHandles[0] != null)) {
			if (!event.getDevId().equals(devIds[0])) {
				return;
			}
			if (SettingsStore.isKnownEvent(devTypes[0])) {
				deviceHandles[0].setStateListener(deviceStateListener);
			} else {
				return;
			}
		}
	}

	/**
	 * Routes FunSDK replies by message id and, within 5128 and 5131, by the config name in
	 * msgContent.str. Negative arg1 is an error: loading is dismissed, 5128 errors other than
	 * -11301 go to ErrorCodeManager, and 5129 shows a save-failed toast. SystemFunction is handled
	 * under both ids: under 5128 it feeds the tour and door-lock controls, under 5131 the low-lux
	 * ability. The return value is always 0.
	 */
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {

		if (msg.arg1 < 0) {
			getAppHelper().dismiss();
			if (msg.what == 5128 && msg.arg1 != -11301) {
				ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
				Log.e("预览报错", "msg.what:" + msg.what + "  msg.arg1:" + msg.arg1 + "  ex.str:" + msgContent.str);
				return 0;
			}
			if (msg.what == 5129) {
				Toast.makeText(getApplicationContext(),
						FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT)
						.show();
			}
			return 0;
		}
		switch (msg.what) {
			case 5128:
				//低照度状态
				if ("Camera.ParamEx".equals(msgContent.str)) {
					if (msgContent.pData != null && configData.getDataObj(ByteUtils.bytesToString(msgContent.pData),
							CameraParamExBean.class)) {
						cameraParam = (CameraParamExBean) configData.getObj();
						if (cameraParam != null) {

							// LowLuxMode 1 shows the selected star image; onStateChanged toggles
							// this same object and sends it back.
							if (cameraParam.LowLuxMode == 1) {
								lowLuxButton.setBackgroundResource(R.drawable.starlight_sel);
							} else {
								lowLuxButton.setBackgroundResource(R.drawable.starlight_nor);
							}

						}
					}
				} else if ("SystemInfo".equals(msgContent.str)) {
					if (msgContent.pData != null && configData.getDataObj(ByteUtils.bytesToString(msgContent.pData), SystemInfoBean.class)) {
						SystemInfoBean bean = (SystemInfoBean) configData.getObj();
						for (LivePlayWidget player : players) {
							// Requests were sent with the player's getPlayHandle2 as seq in
							// onContent, so the reply is matched to its player.
							if (msgContent.seq == player.getPlayHandle2()) {
								AppDataManager.getInstance().getSystemInfoMap().put(player.getDeviceId(), bean);
							}
						}
						// addIfMatches is given hardware, build time and serial; when the serial
						// is then listed, the first window showing that device renders as general
						// video and handling ends.
						DewarpWhitelist.getInstance().addIfMatches(bean.getHardWare(), bean.getBuildTime(), bean.getSerialNo());
						if (DewarpWhitelist.getInstance().contains(bean.getSerialNo())) {
							for (int i = 0; i < wndCount; i++) {
								if (bean.getSerialNo().equals(players[i].getDeviceId())) {
									FishEyeInfo fishEyeInfo = new FishEyeInfo(FishEyeType.GENERAL_VIDEO);
									players[i].tryRenderFrame(fishEyeInfo);
									return 0;
								}
							}
							return 0;
						}
					}
				} else if ("SystemFunction".equals(msgContent.str)) {
					if (msgContent.pData != null && configData.getDataObj(ByteUtils.bytesToString(msgContent.pData), SystemFunctionBean.class)) {
						SystemFunctionBean functionBean = (SystemFunctionBean) configData.getObj();
						// Cached under the selected window's device rather than by the reply's
						// sender; onWndPlayChanged reads this cache.
						systemFunctions.put(devIds[multiWinLayout.getSelectedId()], functionBean);
						if (!checkCurrentChannel()) {
							updateTourButton(devTypes[multiWinLayout.getSelectedId()], functionBean);
							updateDoorLockState(devIds[multiWinLayout.getSelectedId()], functionBean);
						}
					}
				} else if ("Consumer.IsDoorLockAdded".equals(msgContent.str)) {
					getAppHelper().dismiss();
					if (msgContent.pData != null && configData.getDataObj(ByteUtils.bytesToString(msgContent.pData), DoorLockAdded.class)) {
						DoorLockAdded lockAdded = (DoorLockAdded) configData.getObj();
						// Also keyed by the selected device; the panel is then shown or hidden by
						// the reply's ADD flag.
						doorLockStates.put(devIds[multiWinLayout.getSelectedId()], lockAdded);
						showDoorLockFragment(devIds[multiWinLayout.getSelectedId()], lockAdded.ADD);
					}
				}
				break;

			case 5129:
				getAppHelper().dismiss();
				break;

			case 5131: {
				if ("FishEyePlatform".equals(msgContent.str)) {
					if ( msgContent.pData != null) {
						HandleConfigData<Object> fishEyePlatformConfigData = new HandleConfigData<Object>();
						if (fishEyePlatformConfigData.getDataObj(ByteUtils.bytesToString(msgContent.pData), FishEyePlatformBean.class)
								&& (fishEyePlatform = (FishEyePlatformBean) fishEyePlatformConfigData.getObj()) != null) {
							for (LivePlayWidget player : players) {
								if (msgContent.seq == player.getPlayHandle2()) {
									// LedAbility is cached as 1 or -1; onContent probes only while
									// it is 0, so either answer stops further probes.
									if (fishEyePlatform.LedAbility == 1) {
										SharedPrefs.getInstance(getApplication()).put(player.getDeviceId() + "_LedAbility", 1);
										initFishEyeLight(player);
									} else {
										SharedPrefs.getInstance(getApplication()).put(player.getDeviceId() + "_LedAbility", -1);
									}
								}
							}
						}
					}
					//低照度能力
				} else if ("SystemFunction".equals(msgContent.str)) {

					if (msgContent.pData != null) {
						if (configData.getDataObj(ByteUtils.bytesToString(msgContent.pData),
								SystemFunctionBean.class)) {
							systemFunction = (SystemFunctionBean) configData.getObj();

							// Caches the low-lux ability as 1 or 0 so queryLowLuxConfig skips this
							// step next time; when supported, the current Camera.ParamEx is
							// fetched for the button.
							if (systemFunction.OtherFunction.SupportLowLuxMode) {
								SharedPrefs.getInstance(this).put("is_low_lux" + getDeviceName(), 1);
								FunSDK.DevGetConfigByJson(obtainDeviceHandle(),
										getDeviceName(), "Camera.ParamEx", 1024, -1, 5000, 0);
							} else {
								SharedPrefs.getInstance(this).put("is_low_lux" + getDeviceName(), 0);
							}
						}
					} else {

						Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();

					}

				} else if ("WifiRouteInfo".equals(msgContent.str)) {
					if (msgContent.pData != null) {
						String json = ByteUtils.bytesToString(msgContent.pData);
						JSONObject jsonObject = (JSONObject) JSON.parse(json);
						// Ret 100 is the only value handled; the signal is read from the object
						// named by Name. Levels of 80 or more, 60, 40, 5 and below 5 map to five
						// icons, e.g. 65 gives the general icon.
						if (jsonObject.getInteger("Ret") == 100) {
							jsonObject = jsonObject.getJSONObject(jsonObject.getString("Name"));
							if (jsonObject != null) {
								int level = jsonObject.getInteger("SignalLevel");
								Drawable drawable;
								if (level >= 80) {
									drawable = getResources().getDrawable(R.drawable.device_wifi_strong);
								} else if (level >= 60) {
									drawable = getResources().getDrawable(R.drawable.device_wifi_general);
								} else if (level >= 40) {
									drawable = getResources().getDrawable(R.drawable.device_wifi_weak);
								} else if (level >= 5) {
									drawable = getResources().getDrawable(R.drawable.device_wifi_weak_more);
								} else {
									drawable = getResources().getDrawable(R.drawable.device_wifi_none);
								}
								for (LivePlayWidget player : players) {
									if (msgContent.seq == player.getPlayHandle2()) {
										player.setWifiIcon(drawable);
									}
								}
							}
						}
					}
				}
				break;
			}

			default:
				break;
		}

		return 0;
	}

	/**
	 * Network speed text: for a message from one of the players, the second ';'-separated part is
	 * read from after its '=' as a byte count, e.g. x;speed=2048 shows the formatted size of 2048
	 * followed by /S. Messages without exactly two parts are ignored.
	 */
	@Override
	public void onMessageReceived(Message msgId, MsgContent content) {
		if (showNetworkSpeed) {
			for (LivePlayWidget player : players) {
				if (content.sender == player.getPlayHandle2()) {
					String[] arr = content.str.split(";");
					if (arr.length == 2) {
						String speed = arr[1].substring(arr[1].indexOf("=") + 1, arr[1].length());
						networkSpeedText.setText(FileUtils.formatSize(Long.parseLong(speed), 0) + "/S");
					}
				}

			}
		}

	}

	/**
	 * Click dispatch for the ids wired to this activity in initViews and in the popup.
	 */
	@Override
	public void onStateChanged(int id) {
		switch (id) {
			case R.id.low_lux:

				// cameraParam is set only by a Camera.ParamEx reply, so this toggle does nothing
				// until that reply has arrived.
				if (cameraParam == null) {
					break;
				}
				if (cameraParam.LowLuxMode == 1) {
					// The local bean is flipped and the image updated before the whole
					// Camera.ParamEx is sent back.
					cameraParam.LowLuxMode = 0;
					lowLuxButton
							.setBackgroundResource(R.drawable.starlight_nor);
				} else {
					cameraParam.LowLuxMode = 1;
					lowLuxButton
							.setBackgroundResource(R.drawable.starlight_sel);
				}

				FunSDK.DevSetConfigByJson(obtainDeviceHandle(),
						getDeviceName(), "Camera.ParamEx",
						HandleConfigData.getSendData(HandleConfigData.getFullName("Camera.ParamEx", 0), "0x01", cameraParam),
						AppDataManager.getInstance().connectType, 5000,
						1010);

				break;
			case R.id.monitor_montage:
			case R.id.monitor_montage_scr:
				handleMontage();
				break;
			case R.id.popup_album:
				// Album and record entries require isSdCardReady; on failure the popup stays open.
				if (!isSdCardReady()) {
					return;
				} else {
					startActivity2(DeviceMediaActivity.class);
					choicePopup.dismiss();
				}

				break;
			case R.id.popup_cancel:
				choicePopup.dismiss();
				break;
			case R.id.popup_cloud:
				// With cloud support, the remote result decides: no picture support, or an expired
				// video plan (expiration seconds minus the current time in seconds at or below
				// zero), opens the cloud web page; otherwise cloud playback opens for this device.
				if (ContactsModel.isSupported(getDeviceName())) {
					CloudServiceManager.getInstance().queryCloud(MonitorActivity.this, getDeviceName(), false, new CloudCallback<Map<String, Object>>() {

						@Override
						public void onResult(Map<String, Object> resultData) {
							if (resultData != null) {
								boolean support = false;
								if (resultData.containsKey("xmc.css.pic.support")) {
									support = ((Boolean) resultData.get("xmc.css.pic.support"));
								}
								if (!support) {
									startActivity(new Intent(MonitorActivity.this, CloudWebActivity.class));
								} else {
									long endTime = Long.parseLong(resultData.get("xmc.css.vid.expirationtime").toString());
									if ((endTime - System.currentTimeMillis() / 1000) <= 0) {
										startActivity(new Intent(MonitorActivity.this, CloudWebActivity.class));
									} else {
										Intent intent = new Intent(MonitorActivity.this, CloudPlayBackActivity.class);
										intent.putExtra("devId", getDeviceName());
										startActivity(intent);
									}
								}
							}
						}
					}, "xmc.service");
				} else {
					Toast.makeText(MonitorActivity.this, FunSDK.TS("Cloud_Storage_Tip"), Toast.LENGTH_LONG).show();
				}
				choicePopup.dismiss();
				break;
			case R.id.popup_record: {
				if (!isSdCardReady()) {
					return;
				}
				Intent intent = new Intent(this, PlayBackActivity.class);
				intent.putExtra("devId", devIds[multiWinLayout.getSelectedId()]);
				intent.putExtra("devType", devTypes[multiWinLayout.getSelectedId()]);
				intent.putExtra("idrStartPlay", 0);
				startActivity(intent);
				choicePopup.dismiss();

				break;
			}
			case R.id.show_notice_message:
				// noticeType 1 comes from a snapshot in onInfo and 2 from a finished recording in
				// handleMontage; mediaPath holds the matching file.
				if (noticeType == 1) {
					ShareHelper.getInstance(this).shareImage(mediaPath);
				}
				if (noticeType == 2) {
					ShareHelper.getInstance(this).shareVideo(mediaPath);
				}
				break;
			case R.id.tip_view:
			case R.id.tip_view_src: {
				// Flags the device so onContent no longer shows the mobile-network tip for it.
				FlagRegistry.getInstance().addFlag(players[multiWinLayout.getSelectedId()].getDeviceId());
				break;
			}
			default:
				break;
		}
	}

	/**
	 * The reply arrives as the SystemFunction case under 5128 in OnFunSDKResult.
	 */
	private void requestSystemFunction(String devId) {
		FunSDK.DevGetConfigByJson(obtainDeviceHandle(), devId,
				"SystemFunction", 1024 * 8, 0, 5000, 0);
	}

	/**
	 * Called with a message from one player. Every player's double tap is set for the current
	 * window count; then, for the player that sent it, light abilities are probed, the
	 * mobile-network tip may show, the fish-eye LED ability is probed, the scale reapplied,
	 * SystemInfo and Wi-Fi signal requested with its handle as seq, sound matched to the voice
	 * button, and doorbell mode set for known-event devices. SystemFunction is then requested for
	 * the selected device.
	 */
	@Override
	public void onContent(MsgContent msgContent) {
		for (LivePlayWidget player: players) {
			if (player.getWndCtrl().getWndSurface(0) instanceof VRSoftGLView) {
				if (wndCount == 4) {
					((VRSoftGLView)player.getWndCtrl().getWndSurface(0)).setDoubleTap(false);
				} else {
					((VRSoftGLView)player.getWndCtrl().getWndSurface(0)).setDoubleTap(true);
				}
			}
			if (msgContent.sender == player.getPlayHandle2()) {
				// A _WhiteLight value of 0 means not yet probed or unsupported, so an unsupported
				// device is probed on every call; once 1 is stored, the cached branch below only
				// builds a missing page.
				if (SharedPrefs.getInstance(getApplication()).get(
						player.getDeviceId() + "_WhiteLight", 0) == 0) {
					int isSupportLight = FunSDK.GetDevAbility(player.getDeviceId(), "OtherFunction/SupportCameraWhiteLight");
					if (isSupportLight > 0) {
						Log.d("mon--------       ", "支持基础白光灯");
						SharedPrefs.getInstance(getApplication()).put(player.getDeviceId() + "_WhiteLight", 1);
						// Probe order here is double-light bulb, box camera, music light, then
						// basic, while the cached branch and setupLightAndOrientation check box
						// camera before double light.
						int supportDoubleLightBulb = FunSDK.GetDevAbility(player.getDeviceId(), "OtherFunction/SupportDoubleLightBulb");
						if (supportDoubleLightBulb > 0) {
							Log.d("mon--------       ", "支持双光      " + player.getDeviceId());
							SharedPrefs.getInstance(getApplication()).put(player.getDeviceId() + "_support_double_light", 1);
							player.setBulbHelper(new LightModeSettingPage(MonitorActivity.this, player.getDeviceId()));
						} else {
							int supportDoubleLightBoxCamera = FunSDK.GetDevAbility(player.getDeviceId(), "OtherFunction/SupportDoubleLightBoxCamera"
							);
							if (supportDoubleLightBoxCamera > 0) {
								Log.d("mon--------       ", "支持双光枪机   " + player.getDeviceId());
								SharedPrefs.getInstance(getApplication()).put(player.getDeviceId() + "SupportDoubleLightBoxCamera", 1);
								player.setBulbHelper(new WhiteLightSettingPage(MonitorActivity.this, player.getDeviceId()));
							} else {
								int supportMusicLightBulb = FunSDK.GetDevAbility(player.getDeviceId(), "OtherFunction/SupportMusicLightBulb");
								if (supportMusicLightBulb > 0) {
									Log.d("mon--------       ", "支持音乐灯     " + player.getDeviceId());
									SharedPrefs.getInstance(getApplication()).put(player.getDeviceId() + "support_music_light", 1);
									player.setBulbHelper(new WhiteLightModeFragment(MonitorActivity.this, player.getDeviceId()));
								} else {
									Log.d("mon--------       ", "支持白光灯     " + player.getDeviceId());
									player.setBulbHelper(new WhiteLightSettings(MonitorActivity.this, player.getDeviceId()));
								}
							}
						}
						if (wndCount == 1) {
							lightSwitch.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if (player.getBulbHelper() == null) {
						if (SharedPrefs.getInstance(getApplication()).get(
								player.getDeviceId() + "SupportDoubleLightBoxCamera", 0) == 1) {
							player.setBulbHelper(new WhiteLightSettingPage(this, player.getDeviceId()));
						} else {
							if (SharedPrefs.getInstance(getApplication()).get(
									player.getDeviceId() + "_support_double_light", 0) == 1) {
								player.setBulbHelper(new LightModeSettingPage(this, player.getDeviceId()));
							} else {
								if (SharedPrefs.getInstance(getApplication()).get(
										player.getDeviceId() + "support_music_light", 0) == 1) {
									player.setBulbHelper(new WhiteLightModeFragment(this, player.getDeviceId()));
								} else {
									player.setBulbHelper(new WhiteLightSettings(this, player.getDeviceId()));
								}
							}
						}
					}
					if (wndCount == 1) {
						lightSwitch.setVisibility(View.VISIBLE);
					}
				}


				// The mobile-network tip shows for ten seconds only when the current network is
				// mobile, the device has not been flagged by a tap on the tip, and the visible
				// type button is 1.
				if (wndCount == 1) {
					fishEyeView.setFishShow(player.getDeviceId());
					if (networkType == ConnectivityManager.TYPE_MOBILE) {
						if (!FlagRegistry.getInstance().hasFlag(player.getDeviceId())) {
							if (isFullScreen) {
								if (typeButtonScr.getBtnValue() == 1) {
									tipViewScr.showFor(10000L);
									tipView.setVisibility(View.GONE);
								} else {
									tipView.setVisibility(View.GONE);
									tipViewScr.setVisibility(View.GONE);
								}
							} else {
								if (typeButton.getBtnValue() == 1) {
									tipView.showFor(10000L);
									tipViewScr.setVisibility(View.GONE);
								} else {
									tipView.setVisibility(View.GONE);
									tipViewScr.setVisibility(View.GONE);
								}
							}
						}
					} else {
						tipView.setVisibility(View.GONE);
						tipViewScr.setVisibility(View.GONE);
					}
				}
				// LedAbility 0 means unknown, so FishEyePlatform is asked with the player's handle
				// as seq; its 5131 reply stores 1 or -1.
				if (SharedPrefs.getInstance(getApplication()).get(player.getDeviceId() + "_LedAbility", 0) == 0) {
					FunSDK.DevCmdGeneral(obtainDeviceHandle(), player.getDeviceId(), 1360, "FishEyePlatform", 1024, 5000,
							HandleConfigData.getSendData("FishEyePlatform", "0x01", null).getBytes(), 0, player.getPlayHandle2());
				} else {
					if (SharedPrefs.getInstance(getApplication()).get(player.getDeviceId() + "_LedAbility", 0) == 1) {
						Log.d("mon--------       ", "支持鱼眼灯泡");
						initFishEyeLight(player);
					}
				}
				// Fit mode scales a portrait single window by its aspect ratio or gives a grid
				// cell a zoom rect; original scale resets zoom through setScale.
				if (splitSpinner.getSelectedItemPosition() == 1) {
					if (wndCount == 1) {
						if (!isFullScreen) {
							player.setScale(player.getAspectRatio());
						}
					} else {
						player.setZoomRect(player.getAspectRatio(), 4,
								multiWinLayout.getWidth(),
								multiWinLayout.getHeight());
					}
				} else if (splitSpinner.getSelectedItemPosition() == 0) {
					setScale();
				}
				FunSDK.DevGetConfigByJson(obtainDeviceHandle(), player.getDeviceId(), "SystemInfo", 1024, -1, 5000, player.getPlayHandle2());
				if (FunSDK.GetDevAbility(player.getDeviceId(), "NetServerFunction/WifiRouteSignalLevel") > 0) {
					FunSDK.DevCmdGeneral(obtainDeviceHandle(), player.getDeviceId(), 1020, "WifiRouteInfo", -1, 5000, null, 0, player.getPlayHandle2());
				}
				// Only the selected window follows the voice button.
				if (players[multiWinLayout.getSelectedId()].equals(player)) {
					if (voiceButton.getBtnValue() == 0) {
						player.muteSound();
					} else {
						player.enableSound();
					}
				}

				if (SettingsStore.isKnownEvent(AppDataManager.getInstance().getDevType(player.getDeviceId()))) {
					player.setDoorbellMode(true);
					player.setCameraMount2(1);
				}
			}
		}
		requestSystemFunction(devIds[multiWinLayout.getSelectedId()]);
	}

	/**
	 * Shows the time picker only if it is not already added, then presets it.
	 */
	@Override
	public void onTimeSet(int hour, int minute, boolean isAM) {
		if (!numberPickDialog.isAdded()) {
			numberPickDialog.show(getSupportFragmentManager(),
					"mNumberPickDialog");
			numberPickDialog.setSelection(hour, minute, isAM);
		}
	}


	/**
	 * Forwards the chosen time to the selected player's light page, then closes the picker.
	 */
	@Override
	public void onTimeChanged(int hour, int minute, boolean beforeMorning) {
		players[multiWinLayout.getSelectedId()].getBulbHelper().onTimeSelected(hour, minute, beforeMorning);
		numberPickDialog.dismiss();
	}

	/**
	 * isPressed limits this to user taps, so setChecked calls from the layout methods do not open
	 * or close the panel. Special types in lamp-alarm mode refuse and uncheck. Checking attaches
	 * the selected player's light page into the panel with a show animation; unchecking hides the
	 * panel.
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (button.isPressed() && button.getId() == R.id.light_switch) {
			if (DeviceTypeChecker.isSpecialType(devTypes[multiWinLayout.getSelectedId()])) {
				if (lampLightManager != null && lampLightManager.isInLampAlarmMode(devIds[multiWinLayout.getSelectedId()])) {
					DialogUtils.showConfirmAndCancelDefault(this, FunSDK.TS("TR_Lamp_Alarm_Can_Not_Do_Tip"),
							view -> startActivity(new Intent(this, LampAlarmActivity.class)), null);
					button.setChecked(false);
					return;
				}
			}
			if (isChecked) {
				extendViewContent.setVisibility(View.VISIBLE);
				if (extendViewContent.getChildCount() > 0) {
					extendViewContent.removeAllViews();
				}
				if (players[multiWinLayout.getSelectedId()].getBulbHelper() != null) {
					players[multiWinLayout.getSelectedId()].getBulbHelper().setCallback(this);
					players[multiWinLayout.getSelectedId()].getBulbHelper().setSettingListener(this);
					players[multiWinLayout.getSelectedId()].getBulbHelper().attachView(extendViewContent, null);
					Animation animation = AnimationUtils.loadAnimation(this, R.anim.popshow_anim);
					extendViewContent.setAnimation(animation);
				} else {
					Log.d("mon--------       ", "当前设备没有拓展功能");
				}
			} else {
				extendViewContent.setVisibility(View.GONE);
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.pophidden_anim);
				extendViewContent.setAnimation(animation);
			}
		}
	}

	@Override
	public void onLightSwitchChanged(String devId, boolean triggerEnable, boolean infrareEnable, boolean sliverEnable) {

	}

	/**
	 * Reapplies the current scale option after a light page finishes, through onSelected.
	 */
	@Override
	public void onDone() {
		onSelected(-1);
	}

	/**
	 * position is ignored; the spinner's current option decides.
	 */
	@Override
	public void onSelected(int position) {
		if (splitSpinner.getSelectedItemPosition() == 1) {
			if (wndCount == 1) {
				if (!isFullScreen) {
					players[multiWinLayout.getSelectedId()].setScale(
							players[multiWinLayout.getSelectedId()]
									.getAspectRatio());
				}
			}
		} else if (splitSpinner.getSelectedItemPosition() == 0) {
			setScale();
		}
	}

	@Override
	public void onLightModeChanged(String devId, boolean music_on) {

	}

	@Override
	public void onWhiteLightChanged(String devId, boolean light_on) {

	}

	/**
	 * Snapshot result: loading is dismissed and mediaPath stored; a non-empty path with type 0 or
	 * more shows the notice, and noticeType 1 makes a tap share the image.
	 */
	@Override
	public void onInfo(int type, String data, int seq) {
		LoadingDialog.getInstance(this).dismiss();
		mediaPath = data;
		if (StringUtils.isNotEmpty(data) && type >= 0) {
			showNotice("snapshot_notice");
			noticeType = 1;
		}
	}

	@Override
	public void onUpdateStart() {
		LoadingDialog.getInstance(this).show();
	}

	@Override
	public void onDataUpdated() {
		LoadingDialog.getInstance(this).dismiss();
	}

	public void onAnimation(View v, final MotionEvent event) {

	}

	@Override
	public void setOffset(int result) {

	}

	@Override
	public void onOutOfLampTime(boolean enabled) {

	}

	@Override
	public void onPermissionGranted(Permission result) {

	}

	@Override
	public void onPermissionResult(boolean granted, Permission result) {

	}

	@Override
	public void onResult(Permission result) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Reacts to connectivity broadcasts. The first delivery after registration only records the
	 * network type; later ones restart playback when a network is up and show a toast otherwise.
	 */
	public class NetworkReceiver extends BroadcastReceiver {
		private boolean firstEvent = true;

		@Override
		public void onReceive(Context context, final Intent intent) {
			// uiHandler is shared with showNotice and RotationObserver, so only runnables posted
			// with this receiver as token are dropped here.
			uiHandler.removeCallbacksAndMessages(this);
			// Posting with this receiver as token at the current time, after removing its earlier
			// posts, means a burst of broadcasts not yet run collapses into one check.
			uiHandler.postAtTime(() -> {
				ConnectivityManager manager = (ConnectivityManager) MonitorActivity.this
						.getSystemService(CONNECTIVITY_SERVICE);
				if (manager == null) {
					return;
				}
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null) {
					// networkType is updated even on the first event; onContent reads it to decide
					// on the mobile-network tip.
					networkType = info.getType();
					if (firstEvent) {
						firstEvent = false;
						return;
					}
					if (info.isConnected() && info.isAvailable()) {
						// For known-event types the first device is logged out and woken again
						// through wakeUpCallback, which reruns the post-wake setup; other devices
						// simply restart each player.
						if (SettingsStore.isKnownEvent(devTypes[0])) {
							players[0].stopPlayback();
							FunSDK.DevLogout(-1, devIds[0], 0);
							if (deviceHandles[0].isReady() && deviceHandles[0].wakeUp(wakeUpCallback)) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								deviceHandles[0].startPlayer(MonitorActivity.this);
							}
							return;
						}
						for (LivePlayWidget livePlayWidget: players) {
							livePlayWidget.stopPlayback();
							livePlayWidget.startPlayback();
						}
					} else {
						Toast.makeText(MonitorActivity.this.getApplicationContext(), FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MonitorActivity.this.getApplicationContext(), FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
				}
			}, this, SystemClock.uptimeMillis());

		}
	}

	/**
	 * Wake result used by onSetup and retryWake. Success shows SD and battery for known-event
	 * types, hides them again for wake-event types, attaches the state listener, ends the wake,
	 * and runs the post-wake setup and the low-lux query. Error -11301 opens the password dialog
	 * to retry; other errors close the screen for known-event types that are not wake-event types.
	 */
	private CallBack wakeCallback = new CallBack() {
		@Override
		public void onSuccess(Object any) {
			if (SettingsStore.isKnownEvent(devTypes[0])) {
				sdStatusText.setVisibility(View.VISIBLE);
				batteryView.setVisibility(View.VISIBLE);
			}
			if (SettingsStore.isWakeEvent(devTypes[0])) {
				sdStatusText.setVisibility(View.GONE);
				batteryView.setVisibility(View.GONE);
			}
			deviceHandles[0].setStateListener(deviceStateListener);
			deviceHandles[0].finishWake();
			setupLightAndOrientation();
			queryLowLuxConfig();
		}

		@Override
		public void onFail(int arg) {
		}

		@Override
		public void onError(Message msg, MsgContent msgContent) {
			deviceHandles[0].finishWake();
			if (msg.arg1 == -11301) {
				retryWake(msg);
				return;
			}
			if (SettingsStore.isKnownEvent(devTypes[0]) && !SettingsStore.isWakeEvent(devTypes[0])) {
				Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

	/**
	 * Shows the password dialog over the top activity for the first device; after a choice, waking
	 * starts again with wakeCallback.
	 */
	private void retryWake(Message msg) {
		DialogUtils.showPasswordSetup(AppContext.getTopActivity(), AppDataManager.getInstance().findDevice(devIds[0]), msg.what, new PositionListener() {
			@Override
			public void onItemSelected2(int position) {
				if (deviceHandles[0].wakeUp(wakeCallback)) {
					deviceHandles[0].startPlayer(MonitorActivity.this);
				}
			}
		});
	}

	/**
	 * Shows SD and battery state from the first device. SD status 1 triggers a storage query shown
	 * by storageCallback, and -1 or 0 show no_sd; a charging value of 3 skips the battery part. A
	 * level of 0 to 2 while not charging warns once for this listener's life, when low-battery
	 * push is enabled for the device.
	 */
	private DeviceStateListener deviceStateListener = new DeviceStateListener() {
		private boolean lowBatteryWarned = false;

		@Override
		public void onStateChanged(int sdStatus, int charging, int level) {
			switch (sdStatus) {
				case -2:
					sdStatusText.setText(FunSDK.TS("Loading"));
					break;
				case 1:
					deviceHandles[0].queryStorage(storageCallback);
					break;
				case -1:
				case 0:
					sdStatusText.setVisibility(View.VISIBLE);
					sdStatusText.setText(FunSDK.TS("no_sd"));
					break;
				case 2:
					sdStatusText.setText(FunSDK.TS("Loading"));
					break;
			}
			if (charging == 3) {
				return;
			}
			if (batteryView.getVisibility() != View.VISIBLE) {
				batteryView.setVisibility(View.VISIBLE);
			}
			batteryView.setCharging(charging == 1);
			batteryView.setLevel(level);
			if (charging != 1 && level >= 0 && level <= 2) {
				if (!lowBatteryWarned && SettingsStore.getLowBatteryPush(MonitorActivity.this, getDeviceName())) {
					lowBatteryWarned = true;
					Toast.makeText(MonitorActivity.this, FunSDK.TS("Door_Bell_Low_Electric"), Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/**
	 * Shows the SD capacity text built from the storage list.
	 */
	private CallBack<List<StorageInfo>> storageCallback = new CallBack<List<StorageInfo>>() {
		@Override
		public void onSuccess(List<StorageInfo> storageInfoList) {
			sdStatusText.setText(SDStorage.getSize(storageInfoList));
			sdStatusText.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFail(int i) {

		}

		@Override
		public void onError(Message msg, MsgContent msgContent) {

		}
	};

	/**
	 * Wake result used by onRestart and the network receiver. Unlike wakeCallback it skips the
	 * low-lux query and acts on success only when data is true. Failure 3 shows a sleep toast and
	 * returns to the main screen; errors are handled as in wakeCallback with a different toast.
	 */
	private CallBack<Boolean> wakeUpCallback = new CallBack<Boolean>() {

		@Override
		public void onSuccess(Boolean data) {
			if(data) {
				deviceHandles[0].setStateListener(deviceStateListener);
				deviceHandles[0].finishWake();
				setupLightAndOrientation();
			}
		}

		@Override
		public void onFail(int arg0) {
			if (arg0 == 3) {
				Toast.makeText(MonitorActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), Toast.LENGTH_LONG).show();
				startActivity2(MainActivity.class);
				finish();
			}
		}

		@Override
		public void onError(Message msg, MsgContent ex) {
			deviceHandles[0].finishWake();
			if (msg.arg1 == -11301) {
				retryWake(msg);
				return;
			}
			if (SettingsStore.isKnownEvent(devTypes[0]) && !SettingsStore.isWakeEvent(devTypes[0])) {
				Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_Up_DoorBell"),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

	/**
	 * Message id 2 renames the windows of a device, only when a fish frame is cached for it: the
	 * name is found by matching the device MAC bytes in the device list, and each window of that
	 * device gets it; an unmatched device leaves names unchanged.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent pEvent) {
		if (pEvent == null) {
			return;
		}

		if (pEvent.getMessageId() == 2) {
			if (FishFrameCache.getInstance().get(pEvent.getDevId()) == null) {
				return;
			}

			String deviceName = "";
			for (SDBDeviceInfo deviceInfo : AppDataManager.getInstance().getDeviceList()) {
				if (ByteUtils.bytesToString(deviceInfo.st_0_Devmac).equals(pEvent.getDevId())) {
					deviceName = ByteUtils.bytesToString(deviceInfo.st_1_Devname);
					break;
				}
			}

			for (LivePlayWidget player : players) {
				DeviceNamedPlayInfo deviceNamedPlayInfo = (DeviceNamedPlayInfo) player.getWndCtrl().getWndData(0);
				if (deviceNamedPlayInfo.devId.equals(pEvent.getDevId()) && !TextUtils.isEmpty(deviceName)) {
					deviceNamedPlayInfo.devName = deviceName;
					player.getWndCtrl().setChnName(0, deviceName);
				}
			}

		}
	}
}
