/*
 * Runs a live-view screen that wakes a device, plays one or four video windows, and drives talk,
 * recording, snapshots, stream quality, lights, PTZ arrows, tours and a door-lock panel. Device
 * ids and types arrive as intent extras. onSetup builds the views, then one LivePlayWidget and one
 * DeviceHandle per window, and wakes the first device before playback starts. Asynchronous SDK
 * replies come back through OnFunSDKResult, keyed by the config name in ex.str and matched to a
 * widget by play handle; they fill per-device maps and SharedPrefs flags that later rebuilds read.
 * onConfigurationChanged swaps the portrait and full-screen layouts, and every rebuild (split
 * switch, new intent) tears down handles and players before initChannels runs again.
 */
package com.sydevia.activity.doorlock;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.animation.AlphaAnimation;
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

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamExBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.elsys.ElsysCmdBean;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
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
import com.sydevia.activity.DeviceMediaActivity;
import com.sydevia.activity.PlayBackActivity;
import com.sydevia.activity.SwitchNetWorkActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.DevSettingActivity;
import com.sydevia.devset.doorlock.DoorLockMainSetActivity;
import com.sydevia.devset.doorlock.menu.DoorLockFragment;
import com.sydevia.devset.idr.IDRMainSetActivity;
import com.sydevia.devset.tour.view.TourFragment;
import com.sydevia.dialog.NumberPickDialog;
import com.sydevia.entity.FishEyePlatformBean;
import com.sydevia.widget.ArrowView;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SwitchFishEyeView;
import com.sydevia.widget.TipView;

import app.util.ByteUtils;
import app.base.ErrorCodeManager;
import app.base.PermissionActivity;
import app.device.AppDataManager;
import app.util.ScreenUtil;
import app.util.SharedPrefs;
import app.core.AppContext;
import app.media.FishEyeInfo;
import app.media.FishEyeType;
import app.ui.dialog.LoadingDialog;
import com.tbruyelle.rxpermissions2.Permission;
import app.idr.alarm.DeviceHandle;
import app.idr.alarm.DeviceStateListener;
import app.settings.DebugLog;
import app.settings.SettingsStore;
import app.ui.adapter.ResourceImageAdapter;
import app.devicelist.AutoHideViews;
import app.devicelist.FlagRegistry;
import app.ui.control.OnRetryListener;
import app.ui.devicelist.PlayerController;
import app.ui.dialog.DevRetryDialog;
import app.light.BaseSettingPage;
import app.light.FishEyeLightFragment;
import app.light.LightControlListener;
import app.light.LightModeSettingPage;
import app.light.TimePickListener;
import app.light.WhiteLightModeFragment;
import app.light.WhiteLightSettingPage;
import app.light.WhiteLightSettings;
import app.ui.listener.ArrowListener;
import app.ui.listener.InfoListener;
import app.ui.listener.MessageReceiveListener;
import app.ui.listener.MsgContentListener;
import app.ui.listener.IntTripleListener;
import app.ui.listener.VideoScaleListener;
import app.ui.listener.IntSelectListener;
import app.player.RetryPassEvent;
import app.preview.DeviceNamedPlayInfo;
import app.preview.LivePlayWidget;
import app.popup.SportsChoicePopup;
import app.util.DeviceUtils;
import app.util.DewarpWhitelist;
import app.util.FileUtils;
import app.util.FishFrameCache;
import app.util.ShareHelper;
import app.util.SystemInfoChecker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.ThreadMode;

public class DoorLockMonitorActivity extends PermissionActivity implements ButtonCheck.OnButtonClickListener,
        MultiWinLayout.OnMultiWndListener, IntTripleListener, AdapterView.OnItemSelectedListener, MsgContentListener,
        ArrowListener, MessageReceiveListener, CompoundButton.OnCheckedChangeListener, LightControlListener,
        TimePickListener, InfoListener, VideoScaleListener {

    /**
     * Values of noticeType. A tap on the notice message shares mediaPath as an image for
     * IMAGE_TYPE and as a video for VIDEO_TYPE.
     */
    private static final int IMAGE_TYPE = 1;
    private static final int VIDEO_TYPE = 2;

    /**
     * Light-panel switch. It is shown only in single-window mode, when the selected channel has a
     * bulb helper or a cached light flag, and is hidden and unchecked in full screen and split
     * mode.
     */
    public CheckBox lightCheckBox;
    /**
     * One widget per window, sized by wndCount in initChannels. The index matches devIds, devTypes
     * and devHandles, and multiWinLayout.getSelectedId() indexes into it throughout.
     */
    public LivePlayWidget[] channels;
    public FrameLayout wndLayout;
    public MultiWinLayout multiWinLayout;
    public ButtonCheck tourButton;
    public RelativeLayout.LayoutParams wndLayoutParams;
    public LinearLayout tourLayout;
    public ButtonCheck voiceButton;
    public TourFragment tourFragment;
    public ButtonCheck typeButton;
    /**
     * Wake and state handle per window. Index 0 drives wake-up, SD status and battery for the
     * whole screen. releaseOtherHandles and reloadChannels set the slots to null until
     * initChannels fills the array again.
     */
    public DeviceHandle[] devHandles;
    public Spinner splitSpinner;
    /**
     * Play handles handed over by the launching screen. When the first one is non-zero, onSetup
     * skips the wake call; the field is set to null after use so later rebuilds create fresh
     * players.
     */
    public int[] reviewHandles;
    public RingProgressView montageProgress;
    public BatteryView batteryView;
    public ButtonCheck scrButton;
    public ButtonCheck viewButton;
    public LinearLayout extendViewContent;
    public RippleButton talkButton;
    public NumberPickDialog numberPickDialog;
    public ButtonCheck snapshotButton;
    public RippleButton talkButtonScr;
    public DoorLockFragment doorLockFragment;
    public ButtonCheck voiceButtonScr;
    public ArrowView arrowView;
    public ButtonCheck typeButtonScr;
    public TipView tipView;
    public ButtonCheck splitScrButton;
    public TipView tipViewScr;
    public RingProgressView montageProgressScr;
    public ButtonCheck scrButtonScr;
    public ButtonCheck gsensorScrButton;
    public TextView noticeMessage;
    /**
     * Path of the last snapshot or recording, read when the notice message is tapped.
     */
    public String mediaPath;
    public String[] devIds;
    public int[] devTypes;
    public LinearLayout controlsLayout;
    public LinearLayout controlsRightLayout;
    public SportsChoicePopup popupMenu;
    public AutoHideViews viewToggler;
    public FishEyePlatformBean fishEyePlatform;
    /**
     * True until the spinner's first handled selection. That selection uses the saved preference
     * from getSplitPosition instead of the reported position.
     */
    public boolean initialSplitSelect;
    public ResourceImageAdapter splitAdapter;
    public SwitchFishEyeView fishEyeView;
    /**
     * Shared parser for config replies in OnFunSDKResult. getDataObj fills it and getObj returns
     * the bean just parsed, so each read must directly follow its parse.
     */
    public HandleConfigData<Object> configData;
    public SystemFunctionBean systemFunction;
    /**
     * Last Camera.ParamEx reply. The low_lux click flips its LowLuxMode and sends the whole bean
     * back, and does nothing while this is null.
     */
    public CameraParamExBean cameraParamEx;
    public Button lowLuxButton;
    public ImageView ptzUpArrow;
    public ImageView ptzDownArrow;
    public ImageView ptzRightArrow;
    public ImageView ptzLeftArrow;
    public TextView networkSpeedText;
    public TextView sdStorageText;
    /**
     * Per-device stream choice written by toggleStreamType: true means the window read mode 0
     * after the toggle. While the map is null, syncOtherChannels falls back to getStreamType.
     */
    public Map<String, Boolean> checkedMap;
    public NetworkChangeReceiver networkReceiver;
    public RotationObserver rotationObserver;
    /**
     * Either 1 or 4. Several split-mode loops index channels 0 to 3 directly whenever this is not
     * 1.
     */
    public int wndCount = 1;
    /**
     * True while the landscape layout is shown. enterFullScreen and restoreLayout keep it in step
     * with the orientation, and the rotation observer clears it when auto-rotate is turned off.
     */
    public boolean fullScreen = false;
    /**
     * 0 until a snapshot or recording finishes, then IMAGE_TYPE or VIDEO_TYPE for the last one.
     */
    public int noticeType = 0;
    /**
     * Carries the notice hide, the rotation observer's work and the network checks. Unlike
     * handler, it is never cleared wholesale, so a pending notice hide survives talk changes.
     */
    public final Handler mainHandler = new Handler();
    public boolean showNetSpeed = false;
    /**
     * Portrait size of multiWinLayout, captured on the first enterFullScreen. Both stay zero until
     * then, and restoreLayout skips the four-window zoom while either is zero.
     */
    public int fullWidth = 0;
    public int fullHeight = 0;
    public String fromActivity = null;
    /**
     * SystemFunction replies per device id. Switching back to a window reuses the entry instead of
     * asking the device again.
     */
    public Map<String, SystemFunctionBean> systemFunctionMap = new HashMap<>();
    /**
     * Door-lock-added replies per device id. onRestart clears the map so the state is queried
     * again after the user comes back.
     */
    public Map<String, DoorLockAdded> doorLockAddedMap = new HashMap<>();
    /**
     * Holds only the long-talk battery warning. Every removeCallbacksAndMessages(null) on it
     * cancels that warning.
     */
    public Handler handler = new Handler();
    /**
     * Gate for onItemSelected. It is true at start and on every touch-down on the spinner, and
     * false after one handled selection, so later programmatic setSelection calls do not rescale.
     */
    public boolean splitPending = true;
    /**
     * Type of the active network from ConnectivityManager, -1 until the first broadcast is
     * handled. onContent shows the HD tip only when it is 0.
     */
    public int networkType = -1;

    /**
     * Wake callback used at setup and by the retry dialog. Every path ends the wake state first.
     * On success it attaches the state listener, rebuilds light helpers and loads the low-light
     * setting, in that order.
     */
    public CallBack connectCallBack = new CallBack() {
        @Override
        public void onError(Message message, MsgContent content) {
            devHandles[0].finishWake();
            // This error code opens the retry dialog instead of closing; a retry runs the same
            // wake and player start again.
            if (message.arg1 == -11301) {
                retryRequest(message);
                return;
            }
            // For known-event devices that are not wake-event devices, a failed wake shows a toast
            // and closes the screen; other devices stay on the screen.
            if (SettingsStore.isKnownEvent(devTypes[0]) && !SettingsStore.isWakeEvent(devTypes[0])) {
                Toast.makeText(DoorLockMonitorActivity.this.getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"),
                        Toast.LENGTH_SHORT).show();
                DoorLockMonitorActivity.this.finish();
            }
        }

        @Override
        public void onSuccess(Object o) {
            devHandles[0].setStateListener(deviceStateCallBack);
            devHandles[0].finishWake();
            setupChannelLights();
            requestLowLuxConfig();
        }

        @Override
        public void onFail(int code) {
        }
    };

    /**
     * Shows the SD size text once the storage query started for sdState 1 returns; errors and
     * failures leave the text as it was.
     */
    public CallBack<List<StorageInfo>> storageCallBack = new CallBack<List<StorageInfo>>() {
        @Override
        public void onSuccess(List<StorageInfo> infos) {
            sdStorageText.setText(SDStorage.getSize(infos));
            sdStorageText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(Message msg, MsgContent ex) {
        }

        @Override
        public void onFail(int code) {
        }
    };

    /**
     * Receives SD state, charge state and battery level from devHandles[0]. It is attached after a
     * successful wake, after a retry event, or at once when a play handle was handed over.
     */
    public DeviceStateListener deviceStateCallBack = new DeviceStateListener() {
        // Low battery is only reported once per screen
        public boolean lowBatteryNotified = false;

        @Override
        public void onStateChanged(int sdState, int chargeState, int level) {
            // sdState -2 hides the SD text; -1 and 0 show no_sd; 1 queries the storage size; 2
            // shows loading; other values leave the text unchanged.
            switch (sdState) {
                case -2:
                    sdStorageText.setVisibility(View.GONE);
                    break;

                case -1:
                case 0:
                    sdStorageText.setVisibility(View.VISIBLE);
                    sdStorageText.setText(FunSDK.TS("no_sd"));
                    break;

                case 1:
                    devHandles[0].queryStorage(storageCallBack);
                    break;

                case 2:
                    sdStorageText.setText(FunSDK.TS("loading"));
                    break;

                default:
                    break;
            }

            // chargeState 3 leaves the battery view untouched, so it stays hidden if it was never
            // shown.
            if (chargeState == 3) {
                return;
            }
            if (batteryView.getVisibility() != View.VISIBLE) {
                batteryView.setVisibility(View.VISIBLE);
            }
            // Only chargeState 1 is drawn as charging; every other value that reaches here is
            // drawn as discharging.
            boolean charging = (chargeState == 1);
            batteryView.setCharging(charging);
            batteryView.setLevel(level);

            // Levels 0, 1 and 2 count as low. The flag is set only when the low-battery push
            // setting is on, so with it off the check runs again on every update. Example: with
            // push on, level 2 while not charging toasts once, and a later level 1 stays silent.
            if (!charging && level <= 2 && level >= 0 && !lowBatteryNotified) {
                if (SettingsStore.getLowBatteryPush(DoorLockMonitorActivity.this,
                        DoorLockMonitorActivity.this.getDevId())) {
                    lowBatteryNotified = true;
                    Toast.makeText(DoorLockMonitorActivity.this, FunSDK.TS("Door_Bell_Low_Electric"),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Wake callback used by onRestart and the network receiver. Unlike connectCallBack, it does
     * not request the low-light config on success, and it does nothing when isWokenUp is false.
     */
    public CallBack wakeUpCallBack = new CallBack<Boolean>() {
        @Override
        public void onSuccess(Boolean isWokenUp) {
            if (isWokenUp) {
                devHandles[0].setStateListener(deviceStateCallBack);
                devHandles[0].finishWake();
                setupChannelLights();
            }
        }

        @Override
        public void onError(Message msg, MsgContent ex) {
            // Same error handling as connectCallBack, with a different toast text.
            devHandles[0].finishWake();
            if (msg.arg1 == -11301) {
                retryRequest(msg);
                return;
            }
            if (SettingsStore.isKnownEvent(devTypes[0]) && !SettingsStore.isWakeEvent(devTypes[0])) {
                Toast.makeText(DoorLockMonitorActivity.this.getApplicationContext(), FunSDK.TS("Wake_Up_DoorBell"),
                        Toast.LENGTH_SHORT).show();
                DoorLockMonitorActivity.this.finish();
            }
        }

        @Override
        public void onFail(int code) {
            // Code 3 shows the cannot-wake toast, opens MainActivity and closes this screen; other
            // codes are ignored.
            if (code == 3) {
                Toast.makeText(DoorLockMonitorActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"),
                        Toast.LENGTH_LONG).show();
                startActivity2(MainActivity.class);
                DoorLockMonitorActivity.this.finish();
            }
        }
    };

    /**
     * Shared by both talk buttons. Without record-audio permission it stops both ripples and
     * returns false. Otherwise it returns true so the button keeps receiving the gesture, and any
     * exception is printed and swallowed.
     */
    public View.OnTouchListener talkTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!checkPermissions(FunSDK.TS("No_Permission_RECORD_AUDIO"),
                    new String[]{Manifest.permission.RECORD_AUDIO})) {
                talkButton.stopRipple();
                talkButtonScr.stopRipple();
                return false;
            }
            try {
                // On touch-down the controls stop auto-hiding while talking. The talk mode then
                // decides between toggling a two-way session and starting push-to-talk.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    viewToggler.setAutoHideEnabled(false);
                    viewToggler.show();

                    // Two-way talk on doorbells that support it, otherwise push-to-talk
                    if (SettingsStore.isKnownEvent(devTypes[multiWinLayout.getSelectedId()])
                            && SettingsStore.getTalkMode(DoorLockMonitorActivity.this, DoorLockMonitorActivity.this.getDevId())) {
                        // Each touch-down toggles the two-way session. The first press starts it
                        // and keeps the ripple on, with up gestures disabled; the next press ends
                        // it.
                        if (!channels[multiWinLayout.getSelectedId()].isSessionActive()) {
                            Log.d("dev--------       ", "双向对讲开启");
                            voiceButton.setBtnValue(1);
                            voiceButtonScr.setBtnValue(1);
                            channels[multiWinLayout.getSelectedId()].resumePlayback();
                            talkButton.setUpGestureEnable(false);
                            talkButtonScr.setUpGestureEnable(false);
                            talkButtonScr.startRipple();
                            talkButton.startRipple();
                            channels[multiWinLayout.getSelectedId()].setSessionActive(true);
                        } else {
                            // Ending the session pauses the player when sound is on and otherwise
                            // leaves the talk. It also cancels the pending long-talk warning.
                            if (channels[multiWinLayout.getSelectedId()].isSoundOn()) {
                                channels[multiWinLayout.getSelectedId()].pausePlayer();
                            } else {
                                channels[multiWinLayout.getSelectedId()].leavePlayback();
                            }
                            handler.removeCallbacksAndMessages(null);
                            Log.d("dev--------       ", "双向对讲关闭");
                            talkButton.stopRipple();
                            talkButtonScr.stopRipple();
                            channels[multiWinLayout.getSelectedId()].setSessionActive(false);
                        }
                    } else {
                        // Push-to-talk starts on touch-down and ends on the matching up or cancel
                        // below; the voice buttons show 0 while it is held.
                        channels[multiWinLayout.getSelectedId()].resumePlayback();
                        Log.d("dev--------       ", "单向对讲开启");
                        voiceButton.setBtnValue(0);
                        voiceButtonScr.setBtnValue(0);
                    }
                    // Locks the current orientation so a rotation while talking does not rebuild
                    // the layout under the user's finger.
                    if (!fullScreen) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Only push-to-talk ends on release; a two-way session stays open until the
                    // next touch-down.
                    if (!SettingsStore.isKnownEvent(devTypes[multiWinLayout.getSelectedId()])
                            || !SettingsStore.getTalkMode(DoorLockMonitorActivity.this, DoorLockMonitorActivity.this.getDevId())) {
                        viewToggler.setAutoHideEnabled(true);
                        viewToggler.show();

                        // Leaving the talk and setting the voice buttons to 1 undoes the
                        // touch-down state.
                        channels[multiWinLayout.getSelectedId()].leavePlayback();
                        Log.d("dev--------       ", "单向对讲关闭");
                        voiceButton.setBtnValue(1);
                        voiceButtonScr.setBtnValue(1);
                    }
                    // Orientation goes back to the sensor only when system auto-rotate is on;
                    // otherwise the lock from touch-down stays.
                    if (getSystemRotation() == 1) {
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
     * Re-attaches the fish-eye switcher after the selection changes. A switcher bound to another
     * player is replaced by a new one for the selected channel. For stream type 0 it then shows
     * the 180 or 360 controls for the given index.
     */
    public void refreshFishEye(int index) {
        wndLayout.removeView(fishEyeView);
        if (!fishEyeView.getPlayer().equals(channels[multiWinLayout.getSelectedId()])) {
            addFishEyeView();
        } else {
            wndLayout.addView(fishEyeView);
        }
        if (channels[multiWinLayout.getSelectedId()].getStreamType(index) == 0) {
            if (channels[multiWinLayout.getSelectedId()].isFish180(index)) {
                fishEyeView.showFish180();
            } else if (channels[multiWinLayout.getSelectedId()].isFish360(index)) {
                fishEyeView.showFish();
            }
        }
        // In landscape the switcher is pinned to the bottom start corner of the window layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FrameLayout.LayoutParams paramsScr = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
            fishEyeView.setLayoutParams(paramsScr);
        }
    }

    /**
     * Reports whether a window has no device id. An empty slot shows a toast and, in portrait,
     * puts the spinner back to the saved scale mode. Callers treat true as a reason to skip the
     * device-specific work.
     */
    public final boolean isChannelEmpty(int index) {
        boolean empty = TextUtils.isEmpty(devIds[index]);
        if (empty) {
            AppContext.showToast(FunSDK.TS("Current_channel_not_available"));
            if (!fullScreen) {
                splitSpinner.setSelection(getVideoScaleMode());
            }
        }
        return empty;
    }

    /**
     * Resets every active window except ignoreIndex; passing -1 resets all of them.
     */
    public final void pauseOtherChannels(int ignoreIndex) {
        for (int i = 0; i < wndCount; i++) {
            if (ignoreIndex != i) {
                channels[i].resetPlayer();
            }
        }
    }

    /**
     * Re-applies the stream choice to each active window except ignoreIndex (-1 for all). Before
     * any manual toggle, getStreamType decides: 0 sets the type buttons to 1 and calls
     * markStopped(0), anything else sets them to 0 and calls markStopped(1). After a toggle, the
     * device's checkedMap entry decides, and a missing entry counts as false. The type buttons end
     * up showing the last window processed.
     */
    public final void syncOtherChannels(int ignoreIndex) {
        for (int i = 0; i < wndCount; i++) {
            if (ignoreIndex != i) {
                String devId = channels[i].getDeviceId();
                int devType = channels[i].getChannelNo();
                if (null == checkedMap) {
                    if (getStreamType(devId, devType) == 0) {
                        typeButton.setBtnValue(1);
                        typeButtonScr.setBtnValue(1);
                        channels[i].markStopped(0);
                    } else {
                        typeButton.setBtnValue(0);
                        typeButtonScr.setBtnValue(0);
                        channels[i].markStopped(1);
                    }
                } else {
                    Boolean isHd = checkedMap.get(devId);
                    if (null == isHd) {
                        isHd = false;
                    }
                    if (isHd) {
                        typeButton.setBtnValue(1);
                        typeButtonScr.setBtnValue(1);
                        channels[i].markStopped(0);
                    } else {
                        typeButton.setBtnValue(0);
                        typeButtonScr.setBtnValue(0);
                        channels[i].markStopped(1);
                    }
                }
            }
        }
    }

    /**
     * Stops playback in every active window except ignoreIndex; passing -1 stops all of them.
     */
    public final void stopOtherChannels(int ignoreIndex) {
        for (int i = 0; i < wndCount; i++) {
            if (ignoreIndex != i) {
                channels[i].stopPlayback();
            }
        }
    }

    /**
     * Single entry point for asynchronous SDK replies. A negative arg1 is an error: the loading
     * dialog closes, and only what 5128 (except arg1 -11301) and what 5129 produce messages.
     * Successful replies are routed first by msg.what and then by the config name in ex.str. The
     * method always returns 0.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.arg1 < 0) {
            getAppHelper().dismiss();
            if (msg.what == 5128 && msg.arg1 != -11301) {
                ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, ex.str, false);
                Log.e("预览报错", "msg.what:" + msg.what + "  msg.arg1:" + msg.arg1 + "  ex.str:" + ex.str);
                return 0;
            }
            if (msg.what == 5129) {
                Toast.makeText(getApplicationContext(), FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();
            }
            return 0;
        }
        int what = msg.what;
        if (what == 5128) {
            // The low-light button background mirrors LowLuxMode, and the bean is kept for the
            // low_lux toggle.
            if ("Camera.ParamEx".equals(ex.str)) {
                byte[] pData = ex.pData;
                if (pData != null && configData.getDataObj(ByteUtils.bytesToString(pData), CameraParamExBean.class)) {
                    CameraParamExBean bean = (CameraParamExBean) configData.getObj();
                    cameraParamEx = bean;
                    if (bean != null) {
                        if (bean.LowLuxMode == 1) {
                            lowLuxButton.setBackgroundResource(com.elsys.app.elsys.pro.R.drawable.starlight_sel);
                        } else {
                            lowLuxButton.setBackgroundResource(com.elsys.app.elsys.pro.R.drawable.starlight_nor);
                        }
                    }
                }
            } else if ("SystemInfo".equals(ex.str)) {
                // System info is stored for each widget whose play handle equals ex.seq. The
                // serial number, hardware and build time are then offered to the dewarp list.
                byte[] pData = ex.pData;
                if (pData != null && configData.getDataObj(ByteUtils.bytesToString(pData), SystemInfoBean.class)) {
                    SystemInfoBean bean = (SystemInfoBean) configData.getObj();
                    for (LivePlayWidget widget : channels) {
                        if (ex.seq == widget.getPlayHandle()) {
                            AppDataManager.getInstance().getSystemInfoMap().put(widget.getDeviceId(), bean);
                        }
                    }
                    DewarpWhitelist.getInstance().addIfMatches(bean.getHardWare(), bean.getBuildTime(), bean.getSerialNo());
                    // A listed serial forces general-video rendering on the first active window
                    // showing that device, and processing of this reply stops there.
                    if (DewarpWhitelist.getInstance().contains(bean.getSerialNo())) {
                        for (int i = 0; i < wndCount; i++) {
                            if (bean.getSerialNo().equals(channels[i].getDeviceId())) {
                                FishEyeInfo info = new FishEyeInfo(FishEyeType.GENERAL_VIDEO);
                                channels[i].tryRenderFrame(info);
                                return 0;
                            }
                        }
                        return 0;
                    }
                }
            } else if ("SystemFunction".equals(ex.str)) {
                // Stored under the device id of the window selected at the moment the reply
                // arrives. Tour and door-lock visibility follow only when that window has a
                // device.
                byte[] pData = ex.pData;
                if (pData != null && configData.getDataObj(ByteUtils.bytesToString(pData), SystemFunctionBean.class)) {
                    SystemFunctionBean bean = (SystemFunctionBean) configData.getObj();
                    systemFunctionMap.put(devIds[multiWinLayout.getSelectedId()], bean);
                    if (!isSelectedChannelEmpty()) {
                        updateTourLayout(devTypes[multiWinLayout.getSelectedId()], bean);
                        checkDoorLock(devIds[multiWinLayout.getSelectedId()], bean);
                    }
                }
            } else if ("Consumer.IsDoorLockAdded".equals(ex.str)) {
                // Closes the loading dialog opened by checkDoorLock, then caches the reply and
                // shows or removes the lock panel.
                getAppHelper().dismiss();
                byte[] pData = ex.pData;
                if (pData != null && configData.getDataObj(ByteUtils.bytesToString(pData), DoorLockAdded.class)) {
                    DoorLockAdded added = (DoorLockAdded) configData.getObj();
                    doorLockAddedMap.put(devIds[multiWinLayout.getSelectedId()], added);
                    showDoorLockFragment(devIds[multiWinLayout.getSelectedId()], added.ADD);
                }
            }
        } else if (what == 5129) {
            // Success for what 5129 only closes the loading dialog.
            getAppHelper().dismiss();
        } else if (what == 5131) {
            if ("FishEyePlatform".equals(ex.str)) {
                if (ex.pData != null) {
                    HandleConfigData data = new HandleConfigData<>();
                    if (data.getDataObj(ByteUtils.bytesToString(ex.pData), FishEyePlatformBean.class)
                            && (fishEyePlatform = (FishEyePlatformBean) data.getObj()) != null) {
                        for (LivePlayWidget widget : channels) {
                            if (ex.seq == widget.getPlayHandle()) {
                                // LED ability is cached per device as 1 or -1. onContent queries
                                // again only while the cached value is 0, so either result stops
                                // further queries for that device.
                                if (fishEyePlatform.LedAbility == 1) {
                                    SharedPrefs.getInstance(getApplication()).putInt(widget.getDeviceId() + "_LedAbility", 1);
                                    applyFishEyeLight(widget);
                                } else {
                                    // -1 records an explicit no, so setupChannelLights and
                                    // onContent never create a fish-eye light helper for this
                                    // device.
                                    SharedPrefs.getInstance(getApplication()).putInt(widget.getDeviceId() + "_LedAbility", -1);
                                }
                            }
                        }
                    }
                }
            } else if ("NetWork.PMS".equals(ex.str)) {
                byte[] pData = ex.pData;
                if (pData != null) {
                    // Low-light support is cached under is_low_lux plus the device id as 1 or 0,
                    // so requestLowLuxConfig skips this query next time. When it is supported,
                    // Camera.ParamEx is fetched at once.
                    if (configData.getDataObj(ByteUtils.bytesToString(pData), SystemFunctionBean.class)) {
                        systemFunction = (SystemFunctionBean) configData.getObj();
                        if (systemFunction.OtherFunction.SupportLowLuxMode) {
                            SharedPrefs.getInstance(this).putInt("is_low_lux" + getDevId(), 1);
                            FunSDK.DevGetConfigByJson(getUserId(), getDevId(), "Camera.ParamEx", 1024, -1, 5000, 0);
                        } else {
                            SharedPrefs.getInstance(this).putInt("is_low_lux" + getDevId(), 0);
                        }
                    }
                } else {
                    // A reply without data shows the get-config-failed toast.
                    Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
                }
            } else if ("WifiRouteInfo".equals(ex.str)) {
                byte[] pData = ex.pData;
                if (pData != null) {
                    JSONObject wifiJson = (JSONObject) JSON.parse(ByteUtils.bytesToString(pData));
                    // Only Ret 100 is read. The route details sit under the key named by the
                    // reply's Name field, and a missing object leaves the icon as it was.
                    if (wifiJson.getInteger("Ret").intValue() == 100) {
                        JSONObject routeWifiInfo = wifiJson.getJSONObject(wifiJson.getString("Name"));
                        if (routeWifiInfo != null) {
                            // The signal level picks the icon by threshold: 80 and up strong, 60
                            // to 79 general, 40 to 59 weak, 5 to 39 weak_more, below 5 none. For
                            // example, 65 gives device_wifi_general.
                            int wifiSignalLevel = routeWifiInfo.getInteger("SignalLevel");
                            Drawable drawable;
                            if (wifiSignalLevel >= 80) {
                                drawable = getResources().getDrawable(com.elsys.app.elsys.pro.R.drawable.device_wifi_strong);
                            } else if (wifiSignalLevel >= 60) {
                                drawable = getResources().getDrawable(com.elsys.app.elsys.pro.R.drawable.device_wifi_general);
                            } else if (wifiSignalLevel >= 40) {
                                drawable = getResources().getDrawable(com.elsys.app.elsys.pro.R.drawable.device_wifi_weak);
                            } else if (wifiSignalLevel >= 5) {
                                drawable = getResources().getDrawable(com.elsys.app.elsys.pro.R.drawable.device_wifi_weak_more);
                            } else {
                                drawable = getResources().getDrawable(com.elsys.app.elsys.pro.R.drawable.device_wifi_none);
                            }
                            // The icon goes to each widget whose play handle equals ex.seq.
                            for (LivePlayWidget widget : channels) {
                                if (ex.seq == widget.getPlayHandle()) {
                                    widget.setWifiIcon(drawable);
                                }
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Flips the selected window between the two stream modes. Mode 1 leads to markStopped(0) and
     * any other mode to markStopped(1), each after clearing the hardware-decode failure flag.
     * Every window's device is then stored in checkedMap as true when its mode reads 0, which
     * syncOtherChannels uses from then on.
     */
    public final void toggleStreamType() {
        if (channels[multiWinLayout.getSelectedId()].getWndMode(0) == 1) {
            LivePlayWidget.setHwDecodeFailed(channels[multiWinLayout.getSelectedId()], false);
            channels[multiWinLayout.getSelectedId()].markStopped(0);
        } else {
            LivePlayWidget.setHwDecodeFailed(channels[multiWinLayout.getSelectedId()], false);
            channels[multiWinLayout.getSelectedId()].markStopped(1);
        }
        if (null == checkedMap) {
            checkedMap = new HashMap<>();
        }
        for (LivePlayWidget chn : channels) {
            checkedMap.put(chn.getDeviceId(), chn.getWndMode(0) == 0);
        }
    }

    /**
     * Does nothing in full screen. In portrait it sets scale 1.0 on the selected window, or on
     * windows 0 to 3 in split mode.
     */
    public final void resetScale() {
        if (fullScreen) {
            return;
        }
        if (wndCount == 1) {
            channels[multiWinLayout.getSelectedId()].setScale(1.0F);
        } else {
            for (int i = 0; i < 4; i++) {
                channels[i].setScale(1.0F);
            }
        }
    }

    /**
     * Does nothing in full screen. A single window is scaled by its stream's aspect ratio; in
     * split mode each of windows 0 to 3 gets a zoom rectangle sized from the current layout.
     */
    public final void fillScale() {
        if (fullScreen) {
            return;
        }
        if (wndCount == 1) {
            channels[multiWinLayout.getSelectedId()].setScale(channels[multiWinLayout.getSelectedId()].getAspectRatio());
        } else {
            for (int i = 0; i < 4; i++) {
                channels[i].setZoomRect(channels[i].getAspectRatio(), 4, multiWinLayout.getWidth(), multiWinLayout.getHeight());
            }
        }
    }

    /**
     * Gate for the album and playback entries. Devices SettingsStore.isKnownEvent rejects always
     * pass. Otherwise status 1 passes, -2 and 2 show the wait-for-SD toast, and any other value
     * shows No_SDcard. For example, status 0 gives No_SDcard and false.
     */
    public final boolean checkSdCard() {
        if (!SettingsStore.isKnownEvent(devTypes[0])) {
            return true;
        }
        int sdStatus = devHandles[0].getSdStatus();
        if (sdStatus != -2) {
            if (sdStatus == 1) {
                return true;
            }
            if (sdStatus != 2) {
                Toast.makeText(MyApplication.getInstance(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        Toast.makeText(MyApplication.getInstance(), FunSDK.TS("wait_SD_card_load"), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Stops both recording timers, resets the voice buttons to 0 and closes every player. It runs
     * before channels are rebuilt and on destroy.
     */
    public final void resetChannels() {
        montageProgress.stopCutTimer();
        montageProgressScr.stopCutTimer();
        voiceButton.setBtnValue(0);
        voiceButtonScr.setBtnValue(0);
        for (LivePlayWidget widget : channels) {
            widget.closePlayer();
        }
    }

    /**
     * Spinner position used for the first selection: 0 for a 360 fish-eye device or device type 5;
     * otherwise 0 when video_scale is saved true and 1 when it is false or unset. Trace: fish flag
     * false, type 7, video_scale false gives 0 inside the ternary, and 0 ^ 1 = 1.
     */
    public final int getSplitPosition() {
        return (!SharedPrefs.getInstance(this).getBoolean("is_fish_sw_360" + devIds[multiWinLayout.getSelectedId()], false)
                && devTypes[multiWinLayout.getSelectedId()] != 5
                ? SharedPrefs.getInstance(this).getBoolean("video_scale" + devIds[multiWinLayout.getSelectedId()], false) ? 1 : 0
                : 1) ^ 1;
    }

    /**
     * Maps the first device's saved video_scale flag to a spinner position: true gives 0 (original
     * scale), and false or unset gives 1 (fill).
     */
    public final int getVideoScaleMode() {
        return !SharedPrefs.getInstance(this).getBoolean("video_scale" + devIds[0], false) ? 1 : 0;
    }

    /**
     * Reads the system auto-rotate setting, where 1 is on and 0 is off; a missing setting counts
     * as off.
     */
    public final int getSystemRotation() {
        int rotation;
        try {
            rotation = Settings.System.getInt(getApplicationContext().getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            rotation = 0;
        }
        return rotation;
    }

    /**
     * Hides the tour panel and resets the tour button, but only when the panel exists and is
     * visible.
     */
    public void hideTourFragment() {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(com.elsys.app.elsys.pro.R.anim.quick_left_in, com.elsys.app.elsys.pro.R.anim.quick_left_out);
        Fragment fragment = tourFragment;
        if (fragment != null && !fragment.isHidden()) {
            transaction.hide(tourFragment);
            transaction.commit();
            tourButton.setBtnValue(0);
        }
    }

    /**
     * Creates a new fish-eye switcher bound to the selected channel and pins it to the bottom
     * start corner. Callers remove the old switcher from wndLayout first.
     */
    public final void addFishEyeView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
        fishEyeView = new SwitchFishEyeView(getApplication(), channels[multiWinLayout.getSelectedId()]);
        fishEyeView.setLayoutParams(params);
        wndLayout.addView(fishEyeView);
    }

    /**
     * Builds one widget and one device handle per window from devIds and devTypes, and wires this
     * activity into every widget listener. If devIds has fewer entries than wndCount, the
     * remaining slots stay null. initViews must run first because the talk buttons and
     * multiWinLayout are used here.
     */
    public final void initChannels() {
        int count = wndCount;
        channels = new LivePlayWidget[count];
        devHandles = new DeviceHandle[count];
        String[] playingIds = new String[count];
        for (int i = 0; i < wndCount; i++) {
            if (i >= devIds.length) {
                break;
            }
            // When play handles were handed over, each widget gets the handle for its window
            // index.
            if (reviewHandles != null) {
                channels[i] = new LivePlayWidget(this, 1, devIds[i], devTypes[i], i, reviewHandles[i]);
            } else {
                channels[i] = new LivePlayWidget(this, 1, devIds[i], devTypes[i], i);
            }
            channels[i].setStateListenerFor(this);
            channels[i].setPlayListener((MsgContentListener) this);
            channels[i].setPtzControlListener(this);
            channels[i].setRecordListener(this);
            channels[i].setSnapListener(this);
            channels[i].setPlayListener((IntSelectListener) this);
            channels[i].initController(new PlayerController.ControllerCallback() {
                @Override
                public void onTalkState(int state) {
                    // State 17 shows Open_Talk_Success. State 18 shows Open_Talk_Failed and rolls
                    // the talk UI back. Other states are ignored.
                    if (state == 17) {
                        if (SettingsStore.isKnownEvent(devTypes[0])) {
                            // Warn about battery drain when talking for a long time
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked only when the minute ends, so a session closed in
                                    // the meantime shows nothing.
                                    if (channels[multiWinLayout.getSelectedId()].isSessionActive()) {
                                        Toast.makeText(DoorLockMonitorActivity.this.getApplicationContext(),
                                                FunSDK.TS("Long_Time_Notice_Power_Consumption"), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, 60000L);
                        }
                        Log.d("dev--------       ", "对讲创建连接成功");
                        Toast toast = Toast.makeText(DoorLockMonitorActivity.this.getApplication(),
                                FunSDK.TS("Open_Talk_Success"), Toast.LENGTH_SHORT);
                        toast.setMargin(0.0F, 0.15F);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();
                    } else if (state == 18) {
                        Log.d("dev--------       ", "对讲创建连接失败");
                        Toast toast = Toast.makeText(DoorLockMonitorActivity.this.getApplication(),
                                FunSDK.TS("Open_Talk_Failed"), Toast.LENGTH_SHORT);
                        toast.setMargin(0.0F, 0.15F);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();
                        // On failure the talk is left and the session flag cleared, so the next
                        // touch-down starts again from scratch.
                        channels[multiWinLayout.getSelectedId()].leavePlayback();
                        talkButton.stopRipple();
                        talkButtonScr.stopRipple();
                        channels[multiWinLayout.getSelectedId()].setSessionActive(false);
                        // Known-event devices also cancel the long-talk warning, reset the voice
                        // buttons and clear the player flag.
                        if (SettingsStore.isKnownEvent(devTypes[0])) {
                            handler.removeCallbacksAndMessages(null);
                            voiceButton.setBtnValue(0);
                            voiceButtonScr.setBtnValue(0);
                            talkButtonScr.stopRipple();
                            talkButton.stopRipple();
                            channels[multiWinLayout.getSelectedId()].setSessionActive(false);
                            channels[multiWinLayout.getSelectedId()].setPlayerFlag(false);
                        }
                    }
                }

                @Override
                public void onTalkResult(int mode, int state) {
                    // Mode 1 with state 17 sets the player flag, which setupChannelLights and the
                    // failure path clear.
                    if (mode == 1 && state == 17) {
                        channels[multiWinLayout.getSelectedId()].setPlayerFlag(true);
                    }
                }

                @Override
                public void onTalkError(int event) {
                }
            });
            // Each handle is started as soon as it exists; onStop stops it and onResume and
            // onRestart start it again.
            devHandles[i] = new DeviceHandle(this, devTypes[i], devIds[i]);
            devHandles[i].start();
            playingIds[i] = devIds[i];
            // Only the single-window case relabels the talk buttons. They get the two-way text
            // when the talk mode setting is on for a known-event device.
            if (wndCount == 1) {
                if (SettingsStore.isKnownEvent(devTypes[0]) && SettingsStore.getTalkMode(this, channels[0].getDeviceId())) {
                    talkButton.setTabText(FunSDK.TS("Double_direction_TalkBack"));
                    talkButtonScr.setTabText(FunSDK.TS("Double_direction_TalkBack"));
                } else {
                    talkButton.setTabText(FunSDK.TS("monitor_intercom"));
                    talkButtonScr.setTabText(FunSDK.TS("monitor_intercom"));
                }
            }
        }
        // Passes the ids now on screen to SettingsStore.replaceKeys before the players are bound
        // to the layout.
        SettingsStore.replaceKeys(playingIds);
        multiWinLayout.bindPlayers(channels);
        multiWinLayout.setOnMultiWndListener(this);
    }

    /**
     * Looks up and wires every control for both layouts; the _scr views belong to the landscape
     * layout. It reads devTypes and devIds, so the intent extras must be loaded first.
     */
    public final void initViews() {
        batteryView = (BatteryView) findViewById(com.elsys.app.elsys.pro.R.id.batteryView);
        viewToggler = new AutoHideViews();
        XTitleBar titleBar0 = (XTitleBar) findViewById(com.elsys.app.elsys.pro.R.id.monitor_title);
        titleBar0.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                // StringUtils.contains is true when fromActivity is part of
                // SwitchNetWorkActivity's simple name, and false for null. That case sets login
                // type 1 and reopens MainActivity before the screen closes.
                if (StringUtils.contains(SwitchNetWorkActivity.class.getSimpleName(), fromActivity)) {
                    AppDataManager.getInstance().setLoginTypeValue(1);
                    startActivity(new Intent(DoorLockMonitorActivity.this, MainActivity.class));
                }
                finish();
            }
        });
        titleBar0.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                AppDataManager.getInstance().currentDevId = devIds[multiWinLayout.getSelectedId()];
                if (SettingsStore.isKnownEvent(devTypes[multiWinLayout.getSelectedId()])) {
                    // Known-event devices open the IDR settings with the current SD status, except
                    // these two type values, which open the door-lock settings. All other devices
                    // open the general settings.
                    if (devTypes[multiWinLayout.getSelectedId()] != 286326823
                            && devTypes[multiWinLayout.getSelectedId()] != 286326836) {
                        IDRMainSetActivity.start(DoorLockMonitorActivity.this, devHandles[0].getSdStatus(), 0);
                    } else {
                        startActivity(new Intent(DoorLockMonitorActivity.this, DoorLockMainSetActivity.class));
                    }
                } else {
                    startActivity(new Intent(DoorLockMonitorActivity.this, DevSettingActivity.class));
                }
            }
        });

        XTitleBar titleBar1 = (XTitleBar) findViewById(com.elsys.app.elsys.pro.R.id.monitor_title_scr);
        titleBar1.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                // The landscape back arrow only rotates to portrait; onConfigurationChanged then
                // restores the layout.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        titleBar1.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                AppDataManager.getInstance().currentDevId = devIds[multiWinLayout.getSelectedId()];
                if (SettingsStore.isKnownEvent(devTypes[multiWinLayout.getSelectedId()])) {
                    IDRMainSetActivity.start(DoorLockMonitorActivity.this, devHandles[0].getSdStatus(), 0);
                } else {
                    startActivity(new Intent(DoorLockMonitorActivity.this, DevSettingActivity.class));
                }
            }
        });

        multiWinLayout = (MultiWinLayout) findViewById(com.elsys.app.elsys.pro.R.id.mywndviews);
        // Starts with one window; switchSplitMode and reloadChannels change the count later.
        multiWinLayout.setViewCount(1);

        voiceButton = (ButtonCheck) findViewById(com.elsys.app.elsys.pro.R.id.monitor_voice);
        // Voice buttons start hidden in both layouts, and talkButtonScr starts hidden as well.
        voiceButton.setVisibility(View.GONE);
        voiceButton.setOnButtonClick(this);
        typeButton = (ButtonCheck) findViewById(com.elsys.app.elsys.pro.R.id.monitor_type);
        typeButton.setOnButtonClick(this);

        splitScrButton = (ButtonCheck) findViewById(com.elsys.app.elsys.pro.R.id.monitor_split_scr);
        splitScrButton.setOnButtonClick(this);
        splitSpinner = (Spinner) findViewById(com.elsys.app.elsys.pro.R.id.monitor_split);
        int[] resIds;
        // Known-event devices get only the first two spinner entries (positions 0 and 1), so the
        // split entry at position 2 never appears. The landscape split button and the hide view
        // are also hidden for them.
        if (SettingsStore.isKnownEvent(devTypes[0])) {
            resIds = new int[]{com.elsys.app.elsys.pro.R.drawable.video_win1_sel, com.elsys.app.elsys.pro.R.drawable.video_win3_sel};
            splitScrButton.setVisibility(View.GONE);
            findViewById(com.elsys.app.elsys.pro.R.id.hide).setVisibility(View.GONE);
        } else {
            resIds = new int[]{com.elsys.app.elsys.pro.R.drawable.video_win1_sel, com.elsys.app.elsys.pro.R.drawable.video_win3_sel, com.elsys.app.elsys.pro.R.drawable.video_win4_sel};
        }
        splitAdapter = new ResourceImageAdapter(this, resIds);
        splitSpinner.setAdapter(splitAdapter);
        splitSpinner.setOnItemSelectedListener(this);
        // The touch listener sets splitPending before a user selection; see onTouch.
        splitSpinner.setOnTouchListener(this);

        montageProgress = (RingProgressView) findViewById(com.elsys.app.elsys.pro.R.id.monitor_montage);
        montageProgress.setOnClickListener(this);
        scrButton = (ButtonCheck) findViewById(com.elsys.app.elsys.pro.R.id.monitor_scr);
        scrButton.setOnButtonClick(this);

        voiceButtonScr = (ButtonCheck) findViewById(com.elsys.app.elsys.pro.R.id.monitor_voice_scr);
        voiceButtonScr.setVisibility(View.GONE);
        voiceButtonScr.setOnButtonClick(this);
        typeButtonScr = (ButtonCheck) findViewById(com.elsys.app.elsys.pro.R.id.monitor_type_scr);
        typeButtonScr.setOnButtonClick(this);

        montageProgressScr = (RingProgressView) findViewById(com.elsys.app.elsys.pro.R.id.monitor_montage_scr);

        tourLayout = (LinearLayout) findViewById(com.elsys.app.elsys.pro.R.id.monitor_tour_ll);
        tourButton = (ButtonCheck) findViewById(com.elsys.app.elsys.pro.R.id.monitor_tour);
        tourButton.setOnButtonClick(this);

        if (DeviceUtils.useWordIcons(this)) {
            montageProgress.setImageResource(com.elsys.app.elsys.pro.R.drawable.record_selector_word);
            montageProgressScr.setImageResource(com.elsys.app.elsys.pro.R.drawable.record_selector_word);
        }

        montageProgressScr.setOnClickListener(this);
        scrButtonScr = (ButtonCheck) findViewById(com.elsys.app.elsys.pro.R.id.monitor_scr_scr);
        scrButtonScr.setOnButtonClick(this);
        viewButton = (ButtonCheck) findViewById(com.elsys.app.elsys.pro.R.id.monitor_view);
        viewButton.setOnButtonClick(this);
        talkButton = (RippleButton) findViewById(com.elsys.app.elsys.pro.R.id.monitor_talk);
        talkButton.setOnTouchListener(talkTouchListener);

        snapshotButton = (ButtonCheck) findViewById(com.elsys.app.elsys.pro.R.id.monitor_snapshot);
        snapshotButton.setOnButtonClick(this);
        talkButtonScr = (RippleButton) findViewById(com.elsys.app.elsys.pro.R.id.monitor_talk_scr);
        talkButtonScr.setVisibility(View.GONE);
        talkButtonScr.setOnTouchListener(talkTouchListener);
        gsensorScrButton = (ButtonCheck) findViewById(com.elsys.app.elsys.pro.R.id.monitor_gsensor_scr);
        gsensorScrButton.setOnButtonClick(this);
        ((ButtonCheck) findViewById(com.elsys.app.elsys.pro.R.id.monitor_snapshot_scr)).setOnButtonClick(this);

        noticeMessage = (TextView) findViewById(com.elsys.app.elsys.pro.R.id.show_notice_message);
        noticeMessage.setBackgroundColor(Color.argb(76, 0, 0, 0));
        noticeMessage.setOnClickListener(this);

        wndLayout = (FrameLayout) findViewById(com.elsys.app.elsys.pro.R.id.layout_wnd);
        wndLayout.setOnClickListener(this);
        wndLayoutParams = (RelativeLayout.LayoutParams) wndLayout.getLayoutParams();
        // Dividing by 1.0 keeps the height equal to the width, giving a square video area in
        // portrait.
        wndLayoutParams.height = (int) (viewWidth / 1.0F);

        controlsLayout = (LinearLayout) findViewById(com.elsys.app.elsys.pro.R.id.monitor_controls_layout_scr);
        controlsRightLayout = (LinearLayout) findViewById(com.elsys.app.elsys.pro.R.id.monitor_controls_right_scr);
        lowLuxButton = (Button) findViewById(com.elsys.app.elsys.pro.R.id.low_lux);
        lowLuxButton.setOnClickListener(this);
        popupMenu = new SportsChoicePopup(this);
        popupMenu.setClickListeners(this);
        ptzUpArrow = (ImageView) findViewById(com.elsys.app.elsys.pro.R.id.ptz_up_arrow);
        ptzDownArrow = (ImageView) findViewById(com.elsys.app.elsys.pro.R.id.ptz_down_arrow);
        ptzRightArrow = (ImageView) findViewById(com.elsys.app.elsys.pro.R.id.ptz_right_arrow);
        ptzLeftArrow = (ImageView) findViewById(com.elsys.app.elsys.pro.R.id.ptz_left_arrow);
        showNetSpeed = DeviceUtils.isShowNetSpeed(this);
        networkSpeedText = (TextView) findViewById(com.elsys.app.elsys.pro.R.id.show_network_speed);
        sdStorageText = (TextView) findViewById(com.elsys.app.elsys.pro.R.id.txtSD);

        if (showNetSpeed) {
            networkSpeedText.setVisibility(View.VISIBLE);
        } else {
            networkSpeedText.setVisibility(View.GONE);
        }
        extendViewContent = (LinearLayout) findViewById(com.elsys.app.elsys.pro.R.id.extend_view_content);

        lightCheckBox = (CheckBox) findViewById(com.elsys.app.elsys.pro.R.id.light_switch);
        lightCheckBox.setOnCheckedChangeListener(this);

        numberPickDialog = new NumberPickDialog();
        numberPickDialog.setListener(this);

        arrowView = (ArrowView) findViewById(com.elsys.app.elsys.pro.R.id.arrow_view);
        tipView = (TipView) findViewById(com.elsys.app.elsys.pro.R.id.tip_view);
        tipViewScr = (TipView) findViewById(com.elsys.app.elsys.pro.R.id.tip_view_src);
        tipView.setText(FunSDK.TS("4G_Network_Tips"));
        tipViewScr.setText(FunSDK.TS("4G_Network_Tips"));
        tipView.setOnClickListener(this);
        tipViewScr.setOnClickListener(this);

        // Keeps the tip's pointer at the top centre of the quality button after each layout pass.
        // For example, a button at x 300 that is 120 wide points at x 360.
        typeButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                typeButton.getLocationInWindow(location);
                int width = typeButton.getWidth();
                tipView.setTriangleTopPositionInWindow(location[0] + (width / 2), location[1]);
            }
        });
        typeButtonScr.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The landscape copy is measured only while visible.
                if (typeButtonScr.getVisibility() == View.VISIBLE) {
                    int[] location = new int[2];
                    typeButtonScr.getLocationInWindow(location);
                    int width = typeButtonScr.getWidth();
                    tipViewScr.setTriangleTopPositionInWindow(location[0] + (width / 2), location[1]);
                }
            }
        });

        // The quality icons start from the first device's ability mask.
        updateQualityIcons(devIds[0], 0);
    }

    /**
     * Same as isChannelEmpty for the selected window, including its toast and spinner reset.
     */
    public final boolean isSelectedChannelEmpty() {
        return isChannelEmpty(multiWinLayout.getSelectedId());
    }

    /**
     * is_low_lux caches low-light support as -1 (unknown), 0 or 1. Unknown sends the capability
     * query, and the reply handler stores the flag. Any cached value, 0 or 1, goes straight to
     * reading Camera.ParamEx.
     */
    public final void requestLowLuxConfig() {
        if (SharedPrefs.getInstance(this).getInt("is_low_lux" + getDevId(), -1) == -1) {
            FunSDK.DevCmdGeneral(getUserId(), getDevId(), 1042, "SystemFunction", -1, 5000, null, -1, 0);
        } else {
            FunSDK.DevGetConfigByJson(getUserId(), getDevId(), "Camera.ParamEx", 1024, -1, 5000, 0);
        }
    }

    /**
     * Starts or stops recording on the selected window. Stopping is refused with a toast until the
     * progress ring has counted at least 4 cuts. A returned path stops the timers and marks the
     * notice as video; a .mp4 path also shows the notice that offers sharing.
     */
    public final void toggleRecord() {
        if (channels[multiWinLayout.getSelectedId()].isRecording(0)) {
            if (montageProgress.getCutTimes() >= 4) {
                String path = channels[multiWinLayout.getSelectedId()].stopRecord(0);
                mediaPath = path;
                if (path != null) {
                    if (path.endsWith(".mp4")) {
                        showNoticeMessage("montage_notice");
                    }
                    montageProgress.stopCutTimer();
                    montageProgressScr.stopCutTimer();
                    noticeType = VIDEO_TYPE;
                }
            } else {
                Toast.makeText(getBaseContext(), FunSDK.TS("Minimum_recording_time"), Toast.LENGTH_SHORT).show();
            }
        } else if (channels[multiWinLayout.getSelectedId()].startRecord(0, MyApplication.defaultVideoDir)) {
            montageProgress.startCutTimer();
            montageProgressScr.startCutTimer();
        }
    }

    /**
     * Hides and unchecks the light switch. onCheckedChanged ignores this change because it is not
     * a press.
     */
    public final void hideLightSwitch() {
        lightCheckBox.setVisibility(View.GONE);
        lightCheckBox.setChecked(false);
    }

    /**
     * Runs once a device is awake. It re-applies stream choices to all windows, unregisters the
     * rotation observer before registering it so it is never registered twice, and creates bulb
     * helpers from cached light flags for windows that lack one.
     */
    public final void setupChannelLights() {
        syncOtherChannels(-1);
        rotationObserver.unregister();
        rotationObserver.register();
        for (LivePlayWidget widget : channels) {
            if (widget.getBulbHelper() == null) {
                // Cached flags pick the helper in this order: box-camera dual light, dual light,
                // music light, basic white light. Without a white-light flag, a cached LED ability
                // of 1 gives the fish-eye light.
                if (SharedPrefs.getInstance(getApplication()).getInt(widget.getDeviceId() + "_WhiteLight", 0) == 1) {
                    if (SharedPrefs.getInstance(getApplication()).getInt(widget.getDeviceId() + "SupportDoubleLightBoxCamera", 0) == 1) {
                        widget.setBulbHelper(new WhiteLightSettingPage(this, widget.getDeviceId()));
                    } else if (SharedPrefs.getInstance(getApplication()).getInt(widget.getDeviceId() + "_support_double_light", 0) == 1) {
                        widget.setBulbHelper(new LightModeSettingPage(this, widget.getDeviceId()));
                    } else if (SharedPrefs.getInstance(getApplication()).getInt(widget.getDeviceId() + "support_music_light", 0) == 1) {
                        widget.setBulbHelper(new WhiteLightModeFragment(this, widget.getDeviceId()));
                    } else {
                        widget.setBulbHelper(new WhiteLightSettings(this, widget.getDeviceId()));
                    }
                    if (wndCount == 1) {
                        lightCheckBox.setVisibility(View.VISIBLE);
                    }
                } else if (SharedPrefs.getInstance(getApplication()).getInt(widget.getDeviceId() + "_LedAbility", 0) == 1) {
                    applyFishEyeLight(widget);
                }
            }
        }
        // Controls are shown and the voice buttons reset to 0 after every wake.
        viewToggler.show();
        voiceButton.setBtnValue(0);
        voiceButtonScr.setBtnValue(0);
        // With auto-rotate off the screen is locked to portrait; with it on, the sensor decides.
        if (getSystemRotation() == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // Clears the selected window's player flag that onTalkResult sets.
        channels[multiWinLayout.getSelectedId()].setPlayerFlag(false);
    }

    /**
     * Switches to the portrait layout and undoes enterFullScreen. The landscape controls leave the
     * auto-hide group, button states are copied back from the landscape copies, the window turns
     * square again and the fullscreen window flags are cleared.
     */
    public final void restoreLayout() {
        fullScreen = false;
        ((XTitleBar) findViewById(com.elsys.app.elsys.pro.R.id.monitor_title)).setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams paramsScr = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
        fishEyeView.setLayoutParams(paramsScr);

        // Hides every auto-hide view first, then removes the landscape-only ones so they stop
        // following the auto-hide toggles.
        viewToggler.hideAll();
        viewToggler.removeView(controlsLayout);
        viewToggler.removeView(controlsRightLayout);
        viewToggler.removeView((XTitleBar) findViewById(com.elsys.app.elsys.pro.R.id.monitor_title_scr));

        tipViewScr.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);

        typeButton.setBtnValue(typeButtonScr.getBtnValue());
        voiceButton.setBtnValue(voiceButtonScr.getBtnValue());

        // The light switch comes back in single-window mode when the selected device has a cached
        // LED or white-light flag.
        if (wndCount == 1 && (SharedPrefs.getInstance(getApplication()).getInt(devIds[multiWinLayout.getSelectedId()] + "_LedAbility", 0) == 1
                || SharedPrefs.getInstance(getApplication()).getInt(devIds[multiWinLayout.getSelectedId()] + "_WhiteLight", 0) == 1)) {
            lightCheckBox.setVisibility(View.VISIBLE);
        }

        wndLayoutParams.height = (int) (viewWidth / 1.0F);
        wndLayoutParams.width = viewWidth;

        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Scale mode 0 gives a square of viewWidth. Mode 1 uses a zoom rectangle built from the
        // portrait size saved by enterFullScreen. In split mode with mode 0 each of the four
        // windows gets half the width, so 1080 gives 540 by 540.
        if (wndCount == 1) {
            if (getVideoScaleMode() == 0) {
                channels[multiWinLayout.getSelectedId()].setWndParam(viewWidth, viewWidth);
            } else {
                channels[multiWinLayout.getSelectedId()].setZoomRect(channels[multiWinLayout.getSelectedId()].getAspectRatio(), 1, fullWidth, fullHeight);
            }
        } else {
            splitScrButton.setBtnValue(1);
            if (getVideoScaleMode() == 0) {
                for (int i = 0; i < 4; i++) {
                    channels[i].setWndParam(viewWidth / 2, viewWidth / 2);
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    if (fullWidth != 0 && fullHeight != 0) {
                        channels[i].setZoomRect(channels[multiWinLayout.getSelectedId()].getAspectRatio(), 4, fullWidth, fullHeight);
                    }
                }
            }
        }
        // With the g-sensor setting on, the sensors that full screen registered are released.
        if (SharedPrefs.getInstance(getApplicationContext()).getInt("gsensor_switch", 0) == 1) {
            for (LivePlayWidget channel : channels) {
                channel.unregisterSensor();
            }
        }
    }

    /**
     * Rebuilds the screen for a new intent. The handle whose device id equals the new first id is
     * detached, all others are released, and every slot is nulled. Players are then closed and a
     * single window is built for the new ids.
     */
    public final void reloadChannels() {
        batteryView.setVisibility(View.GONE);
        wndLayout.removeView(fishEyeView);
        for (int i = 0; i < devHandles.length; i++) {
            DeviceHandle handle = devHandles[i];
            if (devIds[0].equals(handle.getDevId())) {
                handle.detach();
            } else {
                handle.release();
            }
            devHandles[i] = null;
        }
        // resetChannels closes the old players before initChannels replaces the array.
        resetChannels();
        if (showNetSpeed) {
            networkSpeedText.setVisibility(View.VISIBLE);
        }
        // A new intent always starts in single-window mode.
        wndCount = 1;
        viewToggler.setAutoHideEnabled(true);
        viewToggler.show();
        multiWinLayout.setViewCount(wndCount);
        initChannels();
        for (LivePlayWidget widget : channels) {
            if (widget.getWndCtrl().getWndSurface(0) instanceof VRSoftGLView) {
                if (wndCount == 4) {
                    ((VRSoftGLView) widget.getWndCtrl().getWndSurface(0)).setDoubleTap(false);
                } else {
                    ((VRSoftGLView) widget.getWndCtrl().getWndSurface(0)).setDoubleTap(true);
                }
            }
        }
        // The switcher is recreated because the old one is bound to a discarded widget.
        addFishEyeView();
        typeButton.setBtnValue(1);
        typeButtonScr.setBtnValue(1);
        // In portrait the saved scale is re-applied. In landscape the new widgets are sized by
        // running enterFullScreen again, and fullWidth and fullHeight stay as first captured.
        if (!fullScreen) {
            splitSpinner.setSelection(getVideoScaleMode());
        }
        if (fullScreen) {
            enterFullScreen();
        }
        // Spinner choices follow the new first device's type. The existing adapter is reused when
        // there is one.
        int[] resIds;
        if (SettingsStore.isKnownEvent(devTypes[0])) {
            resIds = new int[]{com.elsys.app.elsys.pro.R.drawable.video_win1_sel, com.elsys.app.elsys.pro.R.drawable.video_win3_sel};
            splitScrButton.setVisibility(View.GONE);
            findViewById(com.elsys.app.elsys.pro.R.id.hide).setVisibility(View.GONE);
        } else {
            resIds = new int[]{com.elsys.app.elsys.pro.R.drawable.video_win1_sel, com.elsys.app.elsys.pro.R.drawable.video_win3_sel, com.elsys.app.elsys.pro.R.drawable.video_win4_sel};
        }
        if (splitAdapter == null) {
            splitAdapter = new ResourceImageAdapter(this, resIds);
            splitSpinner.setAdapter(splitAdapter);
        } else {
            splitAdapter.setImageResIds(resIds);
        }
    }

    /**
     * Switches to the landscape layout. The portrait size of the window layout is captured only on
     * the first entry, so calls made while already in full screen keep it. Landscape controls join
     * the auto-hide group and take over the portrait button states.
     */
    public final void enterFullScreen() {
        if (!fullScreen) {
            fullHeight = multiWinLayout.getHeight();
            fullWidth = multiWinLayout.getWidth();
        }
        fullScreen = true;
        extendViewContent.setVisibility(View.GONE);
        // Unchecking here does not fire the panel logic because onCheckedChanged only reacts to
        // presses.
        lightCheckBox.setChecked(false);
        lightCheckBox.setVisibility(View.GONE);
        ((XTitleBar) findViewById(com.elsys.app.elsys.pro.R.id.monitor_title)).setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
        fishEyeView.setLayoutParams(params);
        viewToggler.addView(controlsLayout);
        viewToggler.addView(controlsRightLayout);
        viewToggler.addView(findViewById(com.elsys.app.elsys.pro.R.id.monitor_title_scr));
        tipViewScr.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        viewToggler.show();
        voiceButtonScr.setBtnValue(voiceButton.getBtnValue());
        typeButtonScr.setBtnValue(typeButton.getBtnValue());
        // The window fills the screen and the window flag hides the status bar.
        wndLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wndLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        gsensorScrButton.setBtnValue(SharedPrefs.getInstance(this).getInt("gsensor_switch", 0));
        if (wndCount == 1) {
            splitScrButton.setBtnValue(0);
            // Passes height before width, the reverse of the portrait calls. In split mode each
            // window gets half of each.
            channels[multiWinLayout.getSelectedId()].setWndParam(viewHeight, viewWidth);
        } else {
            splitScrButton.setBtnValue(1);
            for (int i = 0; i < 4; i++) {
                channels[i].setWndParam(viewHeight / 2, viewWidth / 2);
            }
        }
        // With the g-sensor setting on, every window listens to the sensor while in full screen.
        if (SharedPrefs.getInstance(getApplicationContext()).getInt("gsensor_switch", 0) == 1) {
            for (LivePlayWidget channel : channels) {
                channel.registerSensor();
            }
        }
    }

    /**
     * Toggles between one and four windows. The selected handle is detached and the others
     * released, players are closed, and widgets, handles and the fish-eye switcher are rebuilt for
     * the new count before stream choices are re-applied to all windows.
     */
    public final void switchSplitMode() {
        wndLayout.removeView(fishEyeView);
        releaseOtherHandles();
        resetChannels();
        if (wndCount == 1) {
            // The trans_tip toast shows only on the first switch to four windows; the flag is then
            // saved as false.
            if (SharedPrefs.getInstance(this).getBoolean("trans_tip", true)) {
                Toast toast = Toast.makeText(this, FunSDK.TS("trans_tip"), Toast.LENGTH_LONG);
                toast.setMargin(0.0F, 0.15F);
                toast.show();
                SharedPrefs.getInstance(this).putBoolean("trans_tip", false);
            }
            // Four windows hide the light panel and switch, and the speed text when it is enabled.
            wndCount = 4;
            viewToggler.setAutoHideEnabled(true);
            viewToggler.show();
            lightCheckBox.setVisibility(View.GONE);
            extendViewContent.setVisibility(View.GONE);
            lightCheckBox.setChecked(false);
            if (showNetSpeed) {
                networkSpeedText.setVisibility(View.GONE);
            }
        } else {
            if (showNetSpeed) {
                networkSpeedText.setVisibility(View.VISIBLE);
            }
            wndCount = 1;
            viewToggler.setAutoHideEnabled(true);
            viewToggler.show();
        }
        multiWinLayout.setViewCount(wndCount);
        initChannels();
        // Double-tap on the GL surface is on only in single-window mode.
        for (LivePlayWidget widget : channels) {
            if (widget.getWndCtrl().getWndSurface(0) instanceof VRSoftGLView) {
                if (wndCount == 4) {
                    ((VRSoftGLView) widget.getWndCtrl().getWndSurface(0)).setDoubleTap(false);
                } else {
                    ((VRSoftGLView) widget.getWndCtrl().getWndSurface(0)).setDoubleTap(true);
                }
            }
        }
        addFishEyeView();
        syncOtherChannels(-1);
        // In portrait the saved scale is re-applied; in landscape enterFullScreen sizes the new
        // widgets.
        if (!fullScreen) {
            splitSpinner.setSelection(getVideoScaleMode());
        }
        if (fullScreen) {
            enterFullScreen();
        }
    }

    /**
     * In landscape, back only rotates to portrait. In portrait it closes the screen, reopening
     * MainActivity when fromActivity matches SwitchNetWorkActivity as in the title bar.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (StringUtils.contains(SwitchNetWorkActivity.class.getSimpleName(), fromActivity)) {
                AppDataManager.getInstance().setLoginTypeValue(1);
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed limits this to user taps, so programmatic setChecked calls neither open nor
        // close the panel.
        if (buttonView.isPressed() && buttonView.getId() == com.elsys.app.elsys.pro.R.id.light_switch) {
            if (isChecked) {
                extendViewContent.setVisibility(View.VISIBLE);
                // Clears the previous helper's views so only the selected channel's panel is
                // shown.
                if (extendViewContent.getChildCount() > 0) {
                    extendViewContent.removeAllViews();
                }
                // Without a bulb helper the panel is shown empty and only a log line is written.
                if (channels[multiWinLayout.getSelectedId()].getBulbHelper() != null) {
                    channels[multiWinLayout.getSelectedId()].getBulbHelper().setCallback(this);
                    channels[multiWinLayout.getSelectedId()].getBulbHelper().setSettingListener(this);
                    channels[multiWinLayout.getSelectedId()].getBulbHelper().attachView(extendViewContent, null);
                    Animation animation = AnimationUtils.loadAnimation(this, com.elsys.app.elsys.pro.R.anim.popshow_anim);
                    extendViewContent.setAnimation(animation);
                } else {
                    Log.d("dev--------       ", "当前设备没有拓展功能");
                }
            } else {
                extendViewContent.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(this, com.elsys.app.elsys.pro.R.anim.pophidden_anim);
                extendViewContent.setAnimation(animation);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Orientation drives the layout: landscape enters full screen and portrait restores. Both
        // run before the superclass call.
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            restoreLayout();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Cancels the long-talk warning, reports the first device's state to event-bus subscribers for
     * known-event devices, then releases every handle and player and unregisters the event bus,
     * network receiver and rotation observer.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (SettingsStore.isKnownEvent(devTypes[0])) {
            int state = devHandles[0].getState();
            // State 10000 is posted as 10003; other states pass through unchanged.
            int result = state == 10000 ? 10003 : state;
            org.greenrobot.eventbus.EventBus.getDefault().post(new IDRStateResult(devIds[0], result));
        }
        for (DeviceHandle handle : devHandles) {
            handle.release();
        }
        resetChannels();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        NetworkChangeReceiver receiver = networkReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        rotationObserver.unregister();
        super.onDestroy();
    }

    /**
     * Handles spinner choices: 0 keeps the original scale, 1 fills by aspect ratio, 2 switches
     * split mode. Positions 0 and 1 store video_scale for the first device, true for 0 and false
     * for 1.
     */
    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
        if (!splitPending) {
            return;
        }
        if (spinner.getId() == com.elsys.app.elsys.pro.R.id.monitor_split) {
            // Spinner reports its initial selection after layout. That first report is replaced by
            // the saved position, which is also written back with setSelection.
            if (initialSplitSelect) {
                position = getSplitPosition();
                initialSplitSelect = false;
                splitSpinner.setSelection(position, true);
            }
            switch (position) {
                case 0:
                    resetScale();
                    SharedPrefs.getInstance(this).putBoolean("video_scale" + devIds[0], true);
                    break;

                case 1:
                    fillScale();
                    SharedPrefs.getInstance(this).putBoolean("video_scale" + devIds[0], false);
                    break;

                case 2:
                    // A single device cannot be split; the early return leaves splitPending set.
                    if (devIds.length == 1) {
                        Toast.makeText(getApplication(), FunSDK.TS("Direct_Link_Not_Support"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    switchSplitMode();
                    break;

                default:
                    break;
            }
        }
        // Blocks later programmatic selections until the next touch-down on the spinner.
        splitPending = false;
    }

    /**
     * Updates window names when a message with id 2 arrives for a device that FishFrameCache
     * holds; other events are dropped.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (null == event) {
            return;
        }
        if (event.getMessageId() != 2) {
            return;
        }
        if (null == FishFrameCache.getInstance().get(event.getDevId())) {
            return;
        }
        // Finds the name by comparing each listed device's MAC bytes, as a string, with the
        // event's device id. An empty or missing name changes nothing.
        Iterator<SDBDeviceInfo> iterator = AppDataManager.getInstance().getDeviceList().iterator();
        String devName = "";
        while (iterator.hasNext()) {
            SDBDeviceInfo sdbDeviceInfo = iterator.next();
            if (ByteUtils.bytesToString(sdbDeviceInfo.st_0_Devmac).equals(event.getDevId())) {
                devName = ByteUtils.bytesToString(sdbDeviceInfo.st_1_Devname);
                break;
            }
        }
        // Every window whose play data carries the event's device id gets the new name in both its
        // data and its channel label.
        for (LivePlayWidget livePlayWidget : channels) {
            if (((DeviceNamedPlayInfo) livePlayWidget.getWndCtrl().getWndData(0)).devId.equals(event.getDevId())
                    && null != devName && !devName.isEmpty()) {
                ((DeviceNamedPlayInfo) livePlayWidget.getWndCtrl().getWndData(0)).devName = devName;
                livePlayWidget.getWndCtrl().setChnName(0, devName);
            }
        }
    }

    /**
     * Reuses this activity for new device ids. The light UI and the long-talk warning are cleared,
     * the extras reloaded, and channels rebuilt by reloadChannels.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        lightCheckBox.setVisibility(View.GONE);
        extendViewContent.removeAllViews();
        extendViewContent.setVisibility(View.GONE);
        handler.removeCallbacksAndMessages(null);
        setIntent(intent);
        devIds = getIntent().getStringArrayExtra("devIds");
        devTypes = getIntent().getIntArrayExtra("devTypes");
        fromActivity = getIntent().getStringExtra("fromActivity");
        reviewHandles = getIntent().getIntArrayExtra("reviewHandles");
        updateQualityIcons(devIds[0], 0);
        reloadChannels();
        // Set to null after the rebuild so a later rebuild does not reuse old play handles.
        reviewHandles = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Coming back to the screen restarts every handle. In single-window mode the selected device
     * is woken again and the talk labels refreshed; in split mode the light helpers are rebuilt.
     * The door-lock cache is cleared either way.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        for (DeviceHandle handle : devHandles) {
            handle.start();
        }
        if (wndCount == 1) {
            if (channels.length > 1) {
                syncOtherChannels(multiWinLayout.getSelectedId());
            }
            // Each handle is refreshed and SettingsStore gets the ids on screen again, as in
            // initChannels.
            String[] playingIds = new String[devHandles.length];
            for (int i = 0; i < devHandles.length; i++) {
                devHandles[i].refresh();
                playingIds[i] = devIds[i];
            }
            SettingsStore.replaceKeys(playingIds);
            // When wakeUp returns true, portrait is locked and handle 0 starts the player; the
            // outcome arrives in wakeUpCallBack.
            if (devHandles[multiWinLayout.getSelectedId()].wakeUp(wakeUpCallBack)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                devHandles[0].startPlayer(this);
            }
            if (SettingsStore.getTalkMode(this, channels[multiWinLayout.getSelectedId()].getDeviceId())
                    && SettingsStore.isKnownEvent(devTypes[multiWinLayout.getSelectedId()])) {
                talkButton.setTabText(FunSDK.TS("Double_direction_TalkBack"));
                talkButtonScr.setTabText(FunSDK.TS("Double_direction_TalkBack"));
            } else {
                talkButton.setTabText(FunSDK.TS("monitor_intercom"));
                talkButtonScr.setTabText(FunSDK.TS("monitor_intercom"));
            }
        } else {
            String[] playingIds = new String[devHandles.length];
            for (int i = 0; i < devHandles.length; i++) {
                devHandles[i].refresh();
                playingIds[i] = devIds[i];
            }
            SettingsStore.replaceKeys(playingIds);
            setupChannelLights();
        }
        // Clearing forces a fresh door-lock query the next time the panel is decided.
        doorLockAddedMap.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        for (DeviceHandle handle : devHandles) {
            handle.start();
        }
    }

    /**
     * Ends any talk session, stops playback in every window and stops every handle before the
     * superclass call; the long-talk warning is cancelled as well.
     */
    @Override
    public void onStop() {
        handler.removeCallbacksAndMessages(null);
        stopOtherChannels(-1);
        talkButton.stopRipple();
        talkButtonScr.stopRipple();
        channels[multiWinLayout.getSelectedId()].setSessionActive(false);
        for (DeviceHandle handle : devHandles) {
            handle.stop();
        }
        super.onStop();
    }

    /**
     * A touch-down on the split spinner sets splitPending. During a talk session the touch is
     * consumed with a toast, so the spinner does not open; all other touches pass through.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (v.getId() == com.elsys.app.elsys.pro.R.id.monitor_split) {
            splitPending = true;
            if (channels[multiWinLayout.getSelectedId()].isSessionActive()) {
                Toast.makeText(getApplication(), FunSDK.TS("Is_Talking_Not_Support_Other_Operate"), Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the selected window's handle detached and releases the rest. Every slot becomes null
     * until initChannels fills the array again.
     */
    public final void releaseOtherHandles() {
        for (int i = 0; i < devHandles.length; i++) {
            DeviceHandle handle = devHandles[i];
            if (i != multiWinLayout.getSelectedId()) {
                handle.release();
            } else {
                handle.detach();
            }
            devHandles[i] = null;
        }
    }

    public final void showLightSwitch() {
        lightCheckBox.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the tour panel: it is added on first use and otherwise shown or hidden, and the tour
     * button follows the visibility.
     */
    public void showTourPanel() {
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(com.elsys.app.elsys.pro.R.anim.quick_left_in, com.elsys.app.elsys.pro.R.anim.quick_left_out);
        if (tourFragment == null) {
            tourFragment = TourFragment.newInstance();
        }
        // The tag lookup decides whether the fragment is already attached; the cached field alone
        // does not.
        if (fragmentManager.findFragmentByTag(TourFragment.class.getName()) == null) {
            transaction.add(com.elsys.app.elsys.pro.R.id.fragment_container, tourFragment, TourFragment.class.getName());
            transaction.commit();
            tourButton.setBtnValue(1);
        } else if (tourFragment.isHidden()) {
            transaction.show(tourFragment);
            transaction.commit();
            tourButton.setBtnValue(1);
        } else {
            transaction.hide(tourFragment);
            transaction.commit();
            tourButton.setBtnValue(0);
        }
    }

    /**
     * On a retry event for the first device, when it is a known-event device, re-attaches the
     * state listener so battery and SD updates resume. Events with no id or another id are
     * ignored.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverRetryPass(RetryPassEvent event) {
        DebugLog.logWeak(event.getDevId());
        if (TextUtils.isEmpty(event.getDevId())) {
            return;
        }
        if (devIds != null && devIds.length > 0) {
            if (devHandles != null && devHandles.length > 0 && devHandles[0] != null) {
                if (!event.getDevId().equals(devIds[0])) {
                    return;
                }
                if (!SettingsStore.isKnownEvent(devTypes[0])) {
                    return;
                }
                devHandles[0].setStateListener(deviceStateCallBack);
            }
        }
    }

    /**
     * A long press toggles the auto-hide controls and hides the fish-eye switch.
     */
    @Override
    public boolean onWndLongPressed(View v, MotionEvent event) {
        if (viewToggler.isShown()) {
            viewToggler.hideAll();
        } else {
            viewToggler.show();
        }
        fishEyeView.hideFishSwitch();
        return false;
    }

    /**
     * Click on a window. If the layout is now maximized, single-window sizing and light UI apply;
     * otherwise the four-window sizing returns and the light panel and fish-eye controls are
     * hidden.
     */
    @Override
    public boolean onWndClicked(View v, MotionEvent event) {
        if (multiWinLayout.isMaximized()) {
            wndCount = 1;
            splitScrButton.setBtnValue(0);
            // Only a white-light or fish-eye helper shows the switch. Other helper types leave it
            // as it is, and no helper hides it.
            BaseSettingPage bulbHelper = channels[multiWinLayout.getSelectedId()].getBulbHelper();
            if (null != bulbHelper) {
                if (bulbHelper instanceof WhiteLightSettings) {
                    lightCheckBox.setVisibility(View.VISIBLE);
                } else if (bulbHelper instanceof FishEyeLightFragment) {
                    showLightSwitch();
                }
            } else {
                hideLightSwitch();
            }

            // Landscape passes height then width. Portrait mode 0 gives a square; mode 1 keeps the
            // aspect ratio, so 1080 at 16:9 gives 1080 by 607.
            if (fullScreen) {
                channels[multiWinLayout.getSelectedId()].setWndParam(viewHeight, viewWidth);
            } else if (getVideoScaleMode() == 0) {
                channels[multiWinLayout.getSelectedId()].setWndParam(viewWidth, viewWidth);
            } else {
                channels[multiWinLayout.getSelectedId()].setWndParam(viewWidth, (int) (viewWidth / channels[multiWinLayout.getSelectedId()].getAspectRatio()));
            }

            refreshFishEye(channels[multiWinLayout.getSelectedId()].getStreamType());

            // The maximized window's device becomes the global current device that the settings
            // screens read.
            AppDataManager.getInstance().currentDevId = devIds[multiWinLayout.getSelectedId()];
        } else {
            wndCount = 4;
            splitScrButton.setBtnValue(1);
            lightCheckBox.setVisibility(View.GONE);
            lightCheckBox.setChecked(false);
            extendViewContent.setVisibility(View.GONE);

            ((XTitleBar) findViewById(com.elsys.app.elsys.pro.R.id.monitor_title_scr)).setSecondRightIvVisible(View.GONE);

            // Landscape halves each side. Portrait gives half-width squares, or with mode 1 half
            // the width by the width over twice the ratio, so 1080 at 16:9 gives 540 by 303.
            if (fullScreen) {
                for (int i = 0; i < 4; i++) {
                    channels[i].setWndParam(viewHeight / 2, viewWidth / 2);
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    if (getVideoScaleMode() == 0) {
                        channels[i].setWndParam(viewWidth / 2, viewWidth / 2);
                    } else {
                        channels[i].setWndParam(viewWidth / 2, (int) (viewWidth / (channels[i].getAspectRatio() * 2.0F)));
                    }
                }
            }
            fishEyeView.hideFish180Controls();
            fishEyeView.hideFishControls();
        }
        return false;
    }

    /**
     * Default stream choice before any manual toggle, 0 or 1. Devices for which DevIsSearched
     * returns 1, devices flagged is_fish, types 10, 9, 17 and 5, and known-event devices read
     * STREAM_TYPE_IN_LAN from the app's manifest meta-data: "Main" gives 0 and anything else 1.
     * All other devices get 1, and a failed package lookup gives 0.
     */
    public final int getStreamType(String devId, int devType) {
        int streamType;
        if (FunSDK.DevIsSearched(devId, ByteUtils.structToBytes(new SDK_CONFIG_NET_COMMON_V2())) == 1 || SharedPrefs.getInstance(this).getBoolean("is_fish" + devId, false) || devType == 10 || devType == 9 || devType == 17 || devType == 5 || SettingsStore.isKnownEvent(devType)) {
            try {
                streamType = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("STREAM_TYPE_IN_LAN").equals("Main") ? 0 : 1;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                streamType = 0;
            }
        } else {
            streamType = 1;
        }
        return streamType;
    }

    /**
     * Sets the quality button icons from the first device's ability mask, and only when devId is
     * non-empty. The highest set bit among bits 7 to 0 picks the selected icon, and the next set
     * bit below it picks the normal icon.
     */
    public void updateQualityIcons(String devId, int ability) {
        if (null != devId && devId.length() != 0) {
            int[] iconIds = new int[]{com.elsys.app.elsys.pro.R.drawable.smooth, com.elsys.app.elsys.pro.R.drawable.sd, com.elsys.app.elsys.pro.R.drawable.hd, com.elsys.app.elsys.pro.R.drawable.fhd, com.elsys.app.elsys.pro.R.drawable.super_d, com.elsys.app.elsys.pro.R.drawable.video_2k, com.elsys.app.elsys.pro.R.drawable.video_3k, com.elsys.app.elsys.pro.R.drawable.video_4k};
            int minQuality = 0;
            int abilityHD = FunSDK.GetDSSAbility(devIds[0], 0);
            int maxQuality = 0;
            // Highest and second highest supported stream quality bits
            for (int i = 7; i >= 0; i--) {
                // Example: mask 12 (bits 3 and 2) gives fhd selected and hd normal. A single set
                // bit leaves the normal icon at smooth, and a mask of 0 gives smooth for both.
                if (0 == maxQuality && (1 << i & abilityHD) != 0) {
                    maxQuality = i;
                } else if ((1 << i & abilityHD) != 0) {
                    minQuality = i;
                    break;
                }
            }
            typeButtonScr.setNormalBg(iconIds[minQuality]);
            typeButtonScr.setSelectedBg(iconIds[maxQuality]);
            typeButton.setNormalBg(iconIds[minQuality]);
            typeButton.setSelectedBg(iconIds[maxQuality]);
            typeButton.invalidate();
        }
    }

    /**
     * The loading dialog opens when a light helper starts an update and closes in onDataUpdated.
     */
    @Override
    public void onUpdateStart() {
        LoadingDialog.getInstance(this).show();
    }

    /**
     * Re-applies the spinner's scale. Position 1 scales a single portrait window by its aspect
     * ratio, and position 0 resets the scale.
     */
    @Override
    public void onSelected(int state) {
        if (splitSpinner.getSelectedItemPosition() == 1) {
            if (wndCount == 1 && !fullScreen) {
                channels[multiWinLayout.getSelectedId()].setScale(channels[multiWinLayout.getSelectedId()].getAspectRatio());
            }
        } else if (splitSpinner.getSelectedItemPosition() == 0) {
            resetScale();
        }
    }

    /**
     * PTZ offset feedback, only in single-window mode and when the current device's cached system
     * info has a revision code. Direction 0 blinks the down arrow, 1 the right, 2 the up and 3 the
     * left; other values do nothing.
     */
    @Override
    public void setOffset(int direction) {
        if (wndCount == 1 && SystemInfoChecker.hasRevisionCode(AppDataManager.getInstance().currentDevId,
                AppDataManager.getInstance().getSystemInfoMap())) {
            switch (direction) {
                case 0:
                    ptzDownArrow.setVisibility(View.VISIBLE);
                    ptzDownArrow.startAnimation(createBlinkAnimation(ptzDownArrow));
                    break;
                case 1:
                    ptzRightArrow.setVisibility(View.VISIBLE);
                    ptzRightArrow.startAnimation(createBlinkAnimation(ptzRightArrow));
                    break;
                case 2:
                    ptzUpArrow.setVisibility(View.VISIBLE);
                    ptzUpArrow.startAnimation(createBlinkAnimation(ptzUpArrow));
                    break;
                case 3:
                    ptzLeftArrow.setVisibility(View.VISIBLE);
                    ptzLeftArrow.startAnimation(createBlinkAnimation(ptzLeftArrow));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Click dispatch by view id for the plain-click controls and the popup menu entries.
     */
    @Override
    public void onStateChanged(int id) {
        switch (id) {
            case com.elsys.app.elsys.pro.R.id.low_lux: {
                // Nothing happens until the Camera.ParamEx reply has filled cameraParamEx. After
                // that the mode flips locally, the icon updates and the whole bean is sent back to
                // the device.
                CameraParamExBean bean = cameraParamEx;
                if (bean == null) {
                    break;
                }
                if (bean.LowLuxMode == 1) {
                    bean.LowLuxMode = 0;
                    lowLuxButton.setBackgroundResource(com.elsys.app.elsys.pro.R.drawable.starlight_nor);
                } else {
                    bean.LowLuxMode = 1;
                    lowLuxButton.setBackgroundResource(com.elsys.app.elsys.pro.R.drawable.starlight_sel);
                }
                FunSDK.DevSetConfigByJson(getUserId(), getDevId(), "Camera.ParamEx",
                        HandleConfigData.getSendData(HandleConfigData.getFullName("Camera.ParamEx", 0), "0x01", cameraParamEx),
                        AppDataManager.getInstance().connectType, 5000, 1010);
                break;
            }
            case com.elsys.app.elsys.pro.R.id.monitor_montage:
            case com.elsys.app.elsys.pro.R.id.monitor_montage_scr:
                toggleRecord();
                break;

            case com.elsys.app.elsys.pro.R.id.popup_album:
                // Album and playback need a ready SD card on known-event devices. checkSdCard
                // shows the reason, and the popup stays open on refusal.
                if (!checkSdCard()) {
                    return;
                }
                startActivity2(DeviceMediaActivity.class);
                popupMenu.dismiss();
                break;

            case com.elsys.app.elsys.pro.R.id.popup_cancel:
                popupMenu.dismiss();
                break;

            case com.elsys.app.elsys.pro.R.id.popup_record: {
                if (!checkSdCard()) {
                    return;
                }
                Intent intent = new Intent(this, PlayBackActivity.class);
                // Playback opens for the selected window's device and type.
                intent.putExtra("devId", devIds[multiWinLayout.getSelectedId()]);
                intent.putExtra("devType", devTypes[multiWinLayout.getSelectedId()]);
                intent.putExtra("idrStartPlay", 0);
                startActivity(intent);
                popupMenu.dismiss();
                break;
            }
            case com.elsys.app.elsys.pro.R.id.show_notice_message:
                // Shares the last snapshot or recording according to noticeType; nothing is shared
                // before the first one.
                if (noticeType == IMAGE_TYPE) {
                    ShareHelper.getInstance(this).shareImage(mediaPath);
                }
                if (noticeType == VIDEO_TYPE) {
                    ShareHelper.getInstance(this).shareVideo(mediaPath);
                }
                break;

            case com.elsys.app.elsys.pro.R.id.tip_view:
            case com.elsys.app.elsys.pro.R.id.tip_view_src:
                // Do not show the mobile network tip again for this device
                FlagRegistry.getInstance().addFlag(channels[multiWinLayout.getSelectedId()].getDeviceId());
                break;

            default:
                break;
        }
    }

    /**
     * Requests SystemFunction for a device; OnFunSDKResult caches the reply in systemFunctionMap.
     */
    public final void requestSystemFunction(String devId) {
        FunSDK.DevGetConfigByJson(getUserId(), devId, "SystemFunction", 8192, 0, 5000, 0);
    }

    /**
     * Shows the translated notice for five seconds.
     */
    public final void showNoticeMessage(String key) {
        noticeMessage.setText(FunSDK.TS(key));
        noticeMessage.getVisibility();
        noticeMessage.setVisibility(View.VISIBLE);
        // Posted without a token, so the network receiver's token-based removal does not cancel
        // the hide.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                noticeMessage.setVisibility(View.GONE);
            }
        }, 5000L);
    }

    @Override
    public void onDataUpdated() {
        LoadingDialog.getInstance(this).dismiss();
    }

    /**
     * Not maximized means four windows: the controls stay visible and the other windows get their
     * stream choice back. Maximized lets the controls auto-hide and resets the other windows.
     */
    @Override
    public void onWndSelected(int index, boolean maximized) {
        if (!maximized) {
            wndCount = 4;
            viewToggler.setAutoHideEnabled(false);
            viewToggler.show();
            syncOtherChannels(index);
        } else {
            viewToggler.setAutoHideEnabled(true);
            viewToggler.show();
            pauseOtherChannels(index);
        }
    }

    /**
     * Builds the screen. Order matters: extras before initViews, views before initChannels,
     * channels before the fish-eye switcher, and the rotation observer before setupChannelLights.
     * It then either adopts a handed-over play handle or wakes the first device.
     */
    @Override
    public void onSetup(Bundle bundle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(com.elsys.app.elsys.pro.R.style.SampleTheme);
        setContentView(com.elsys.app.elsys.pro.R.layout.activity_doorlock_monitor);
        viewHeight = ScreenUtil.getScreenHeight(this);
        viewWidth = ScreenUtil.getScreenWidth(this);
        initialSplitSelect = true;
        devIds = getIntent().getStringArrayExtra("devIds");
        devTypes = getIntent().getIntArrayExtra("devTypes");
        fromActivity = getIntent().getStringExtra("fromActivity");
        reviewHandles = getIntent().getIntArrayExtra("reviewHandles");
        // The parser must exist before any SDK reply can reach OnFunSDKResult.
        configData = new HandleConfigData<>();
        initViews();
        initChannels();
        addFishEyeView();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        networkReceiver = receiver;
        // From API 33 on, the receiver is registered with a flags argument; older versions use the
        // two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, 2);
        } else {
            registerReceiver(receiver, filter);
        }
        rotationObserver = new RotationObserver(mainHandler);
        int[] handles = reviewHandles;
        // A non-zero handed-over handle means the first window already has a player. The handle is
        // marked awake and the post-wake setup runs directly, without a wake call.
        if (handles != null && handles[0] != 0) {
            devHandles[0].markAwake();
            devHandles[0].setStateListener(deviceStateCallBack);
            setupChannelLights();
            requestLowLuxConfig();
        } else if (devHandles[0].wakeUp(connectCallBack)) {
            devHandles[0].startPlayer(this);
        }
        // Set to null so later rebuilds do not pass stale handles.
        reviewHandles = null;
    }

    @Override
    public void onVideoScaleChanged() {
        onSelected(-1);
    }

    /**
     * Selecting a window releases its player, sets the quality icons and type buttons from its
     * device and mode (mode 1 shows 0), mutes every window and resets the voice buttons. For a
     * non-empty window the global current device is set, and for stream type 0 the tour and
     * door-lock state come from the cache or a new SystemFunction request.
     */
    @Override
    public boolean onWndPlayChanged(int index, boolean selected) {
        if (selected) {
            System.out.println("dev---------------id:   " + index);
            channels[index].releasePlayer();
            updateQualityIcons(channels[index].getDeviceId(), 0);
            if (channels[index].getWndMode(0) == 1) {
                typeButton.setBtnValue(0);
                typeButtonScr.setBtnValue(0);
            } else {
                typeButton.setBtnValue(1);
                typeButtonScr.setBtnValue(1);
            }
            if (channels[index].stopRecord(0) == null || !channels[index].isRecording(0)) {
                montageProgress.stopCutTimer();
                montageProgressScr.stopCutTimer();
            }
            for (LivePlayWidget widget : channels) {
                widget.muteSound();
            }
            voiceButton.setBtnValue(0);
            voiceButtonScr.setBtnValue(0);
            if (!isChannelEmpty(index)) {
                AppDataManager.getInstance().currentDevId = devIds[index];
                // The global serverPort is set to the window's device type.
                AppDataManager.getInstance().serverPort = devTypes[index];
                if (channels[index].getStreamType(0) == 0) {
                    SystemFunctionBean bean = systemFunctionMap.get(devIds[index]);
                    if (bean != null) {
                        updateTourLayout(devTypes[index], bean);
                        checkDoorLock(devIds[index], bean);
                    } else {
                        requestSystemFunction(devIds[index]);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Passes the picked time to the selected channel's bulb helper and closes the picker.
     */
    @Override
    public void onTimeChanged(int first, int second, boolean flag) {
        channels[multiWinLayout.getSelectedId()].getBulbHelper().onTimeSelected(first, second, flag);
        numberPickDialog.dismiss();
    }

    /**
     * Updates the speed text from player messages whose sender is a widget's play handle. The text
     * must split on ';' into exactly two parts, and the second must be key=value with a decimal
     * number, so "a;speed=2048" formats 2048.
     */
    @Override
    public void onMessageReceived(Message message, MsgContent content) {
        if (showNetSpeed) {
            for (LivePlayWidget widget : channels) {
                if (content.sender == widget.getPlayHandle()) {
                    String[] parts = content.str.split(";");
                    if (parts.length == 2) {
                        String speed = parts[1].substring(parts[1].indexOf("=") + 1, parts[1].length());
                        networkSpeedText.setText(FileUtils.formatSize(Long.parseLong(speed), 0) + "/S");
                    }
                }
            }
        }
    }

    /**
     * Returns a one-second fade from full to half opacity. It shows the view when it starts and
     * hides it when it ends.
     */
    public Animation createBlinkAnimation(View view) {
        AlphaAnimation animation = new AlphaAnimation(1.0F, 0.5F);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(1000L);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation anim) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animation anim) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }
        });
        return animation;
    }

    /**
     * Shows the retry dialog for the first device. A retry runs the same wake and player start as
     * onSetup.
     */
    public final void retryRequest(Message message) {
        DevRetryDialog.show(AppContext.getContext(), AppDataManager.getInstance().findDevice(devIds[0]), message.what,
                new OnRetryListener() {
                    @Override
                    public void onRetry(int result) {
                        if (devHandles[0].wakeUp(connectCallBack)) {
                            devHandles[0].startPlayer(DoorLockMonitorActivity.this);
                        }
                    }
                });
    }

    /**
     * Gives a channel the fish-eye light helper if it has none, and shows the switch in
     * single-window mode.
     */
    public void applyFishEyeLight(LivePlayWidget chn) {
        if (chn.getBulbHelper() == null) {
            chn.setBulbHelper(new FishEyeLightFragment(this, chn.getDeviceId()));
        }
        if (wndCount == 1) {
            lightCheckBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles ButtonCheck clicks by view id; unknown ids return false.
     */
    @Override
    public boolean onButtonClick(ButtonCheck check, boolean checked) {
        switch (check.getId()) {
            case com.elsys.app.elsys.pro.R.id.monitor_gsensor_scr:
                // The g-sensor button toggles sensor registration on the selected window only.
                if (channels[multiWinLayout.getSelectedId()].hasSensor()) {
                    channels[multiWinLayout.getSelectedId()].unregisterSensor();
                } else {
                    channels[multiWinLayout.getSelectedId()].registerSensor();
                }
                return true;

            case com.elsys.app.elsys.pro.R.id.monitor_scr:
            case com.elsys.app.elsys.pro.R.id.monitor_scr_scr:
                // Only requests the opposite orientation; onConfigurationChanged does the layout
                // work.
                setRequestedOrientation(fullScreen ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return false;

            case com.elsys.app.elsys.pro.R.id.monitor_snapshot:
            case com.elsys.app.elsys.pro.R.id.monitor_snapshot_scr:
                // The loading dialog closes in onInfo when the snapshot result arrives.
                LoadingDialog.getInstance(this).show();
                channels[multiWinLayout.getSelectedId()].snapshot(0, MyApplication.defaultImageDir);
                return false;

            case com.elsys.app.elsys.pro.R.id.monitor_split_scr:
                switchSplitMode();
                viewToggler.hideAll();
                return true;

            case com.elsys.app.elsys.pro.R.id.monitor_tour:
                // The tour panel opens only when the selected window's stream type is 0; otherwise
                // a waiting toast is shown.
                if (channels[multiWinLayout.getSelectedId()].getStreamType(0) != 0) {
                    Toast.makeText(this, FunSDK.TS("waiting_buffering"), Toast.LENGTH_LONG).show();
                } else {
                    showTourPanel();
                }
                return false;

            case com.elsys.app.elsys.pro.R.id.monitor_type:
            case com.elsys.app.elsys.pro.R.id.monitor_type_scr:
                // Flips the stream mode of the selected window; see toggleStreamType.
                toggleStreamType();
                return true;

            case com.elsys.app.elsys.pro.R.id.monitor_view:
                popupMenu.show();
                return false;

            case com.elsys.app.elsys.pro.R.id.monitor_voice:
            case com.elsys.app.elsys.pro.R.id.monitor_voice_scr:
                // In two-way mode, turning sound on without a session starts a listen-only talk
                // (resumePlayback). Turning sound off ends the talk if no session is active.
                if (SettingsStore.isKnownEvent(devTypes[multiWinLayout.getSelectedId()]) && SettingsStore.getTalkMode(this, getDevId())) {
                    if (channels[multiWinLayout.getSelectedId()].isSoundOn()) {
                        channels[multiWinLayout.getSelectedId()].setSoundOn(false);
                        if (!channels[multiWinLayout.getSelectedId()].isSessionActive()) {
                            channels[multiWinLayout.getSelectedId()].leavePlayback();
                        }
                    } else {
                        if (!channels[multiWinLayout.getSelectedId()].isSessionActive()) {
                            channels[multiWinLayout.getSelectedId()].resumePlayback();
                        }
                        channels[multiWinLayout.getSelectedId()].setSoundOn(true);
                    }
                } else {
                    // Outside two-way mode, sound cannot be changed while a session is active.
                    if (channels[multiWinLayout.getSelectedId()].isSessionActive()) {
                        Toast toast = Toast.makeText(getApplication(), FunSDK.TS("Not_Support_Operate"), Toast.LENGTH_SHORT);
                        toast.setMargin(0.0F, 0.15F);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return false;
                    }
                    // Turning sound off also stops the player view; turning it on only enables
                    // sound.
                    if (channels[multiWinLayout.getSelectedId()].isSoundOn()) {
                        channels[multiWinLayout.getSelectedId()].muteSound();
                        channels[multiWinLayout.getSelectedId()].stopPlayerView();
                    } else {
                        channels[multiWinLayout.getSelectedId()].enableSound();
                    }
                }
                return true;

            default:
                return false;
        }
    }

    /**
     * The tour controls show only for device type 7 with SupportPTZTour. Otherwise the layout and
     * any open tour panel are hidden.
     */
    public final void updateTourLayout(int devType, SystemFunctionBean bean) {
        if (devType == 7 && bean != null) {
            SystemFunctionBean.OtherFunction function = bean.OtherFunction;
            if (function != null && function.SupportPTZTour) {
                tourLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
        tourLayout.setVisibility(View.GONE);
        hideTourFragment();
    }

    /**
     * Play-state values for a window. A stream type other than 0 may stop the recording timers. In
     * single-window mode, stream type 0 applies fish-eye controls or the spinner's scale.
     */
    @Override
    public void onValues(int type, int wnd, int state) {
        if (channels[multiWinLayout.getSelectedId()].getStreamType(wnd) != 0
                && (channels[multiWinLayout.getSelectedId()].stopRecord(0) == null || !channels[multiWinLayout.getSelectedId()].isRecording(0))) {
            montageProgress.stopCutTimer();
            montageProgressScr.stopCutTimer();
        }
        if (channels[multiWinLayout.getSelectedId()].getStreamType(wnd) == 0 && wndCount == 1) {
            // A 360 fish-eye forces spinner position 0, but setSelection only rescales while
            // splitPending is set.
            if (channels[multiWinLayout.getSelectedId()].isFish360(wnd)) {
                if (!fishEyeView.isFishShown()) {
                    fishEyeView.showFish();
                }
                splitSpinner.setSelection(0, true);
            } else if (channels[multiWinLayout.getSelectedId()].isFish180(wnd)) {
                if (!fishEyeView.isFishShown()) {
                    fishEyeView.showFish180();
                }
            } else if (!SharedPrefs.getInstance(this).getBoolean("is_distortion_cm" + devIds[multiWinLayout.getSelectedId()], false)
                    && !SharedPrefs.getInstance(this).getBoolean("is_fish_hw" + devIds[multiWinLayout.getSelectedId()], false)) {
                if (splitSpinner.getSelectedItemPosition() == 1) {
                    fillScale();
                } else if (splitSpinner.getSelectedItemPosition() == 0) {
                    resetScale();
                }
            } else if (splitSpinner.getSelectedItemPosition() == 1) {
                fillScale();
            } else if (splitSpinner.getSelectedItemPosition() == 0) {
                resetScale();
            }
        }
    }

    @Override
    public void onTimeSet(int first, int second, boolean flag) {
        // Guards against opening the picker twice; the selection is set after show.
        if (!numberPickDialog.isAdded()) {
            numberPickDialog.show(getSupportFragmentManager(), "mNumberPickDialog");
            numberPickDialog.setSelection(first, second, flag);
        }
    }

    /**
     * Runs on player content messages. For the widget whose play handle sent the message, it sets
     * up light helpers from abilities or the cache, shows the mobile-network HD tip, queries LED
     * ability, applies scale, requests system and Wi-Fi info, sets sound and calls the
     * doorbell-mode setters. Every call ends by requesting SystemFunction for the selected device.
     */
    @Override
    public void onContent(MsgContent msg) {
        for (LivePlayWidget livePlayWidget : channels) {
            if (livePlayWidget.getWndCtrl().getWndSurface(0) instanceof VRSoftGLView) {
                // Double-tap is enabled only in single-window mode and is re-applied for every
                // window on every message.
                if (wndCount == 4) {
                    ((VRSoftGLView) livePlayWidget.getWndCtrl().getWndSurface(0)).setDoubleTap(false);
                } else {
                    ((VRSoftGLView) livePlayWidget.getWndCtrl().getWndSurface(0)).setDoubleTap(true);
                }
            }
            if (msg.sender == livePlayWidget.getPlayHandle()) {
                // _WhiteLight 0 means not detected yet: abilities are read and flags saved.
                // Without SupportCameraWhiteLight the flag stays 0, so the check repeats on the
                // next message. The helper order here is dual light bulb, box camera, music bulb,
                // basic.
                if (SharedPrefs.getInstance(getApplication()).getInt(livePlayWidget.getDeviceId() + "_WhiteLight", 0) == 0) {
                    if (FunSDK.GetDevAbility(livePlayWidget.getDeviceId(), "OtherFunction/SupportCameraWhiteLight") > 0) {
                        Log.d("dev--------       ", "支持基础白光灯");
                        SharedPrefs.getInstance(getApplication()).putInt(livePlayWidget.getDeviceId() + "_WhiteLight", 1);
                        if (FunSDK.GetDevAbility(livePlayWidget.getDeviceId(), "OtherFunction/SupportDoubleLightBulb") > 0) {
                            Log.d("dev--------       ", "支持双光      " + livePlayWidget.getDeviceId());
                            SharedPrefs.getInstance(getApplication()).putInt(livePlayWidget.getDeviceId() + "_support_double_light", 1);
                            livePlayWidget.setBulbHelper(new LightModeSettingPage(this, livePlayWidget.getDeviceId()));
                        } else if (FunSDK.GetDevAbility(livePlayWidget.getDeviceId(), "OtherFunction/SupportDoubleLightBoxCamera") > 0) {
                            Log.d("dev--------       ", "支持双光枪机   " + livePlayWidget.getDeviceId());
                            SharedPrefs.getInstance(getApplication()).putInt(livePlayWidget.getDeviceId() + "SupportDoubleLightBoxCamera", 1);
                            livePlayWidget.setBulbHelper(new WhiteLightSettingPage(this, livePlayWidget.getDeviceId()));
                        } else if (FunSDK.GetDevAbility(livePlayWidget.getDeviceId(), "OtherFunction/SupportMusicLightBulb") > 0) {
                            Log.d("dev--------       ", "支持音乐灯     " + livePlayWidget.getDeviceId());
                            SharedPrefs.getInstance(getApplication()).putInt(livePlayWidget.getDeviceId() + "support_music_light", 1);
                            livePlayWidget.setBulbHelper(new WhiteLightModeFragment(this, livePlayWidget.getDeviceId()));
                        } else {
                            Log.d("dev--------       ", "支持白光灯     " + livePlayWidget.getDeviceId());
                            livePlayWidget.setBulbHelper(new WhiteLightSettings(this, livePlayWidget.getDeviceId()));
                        }
                        if (wndCount == 1) {
                            lightCheckBox.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // With the flag cached, a helper is created only when the widget has none.
                    if (livePlayWidget.getBulbHelper() == null) {
                        if (SharedPrefs.getInstance(getApplication()).getInt(livePlayWidget.getDeviceId() + "SupportDoubleLightBoxCamera", 0) == 1) {
                            livePlayWidget.setBulbHelper(new WhiteLightSettingPage(this, livePlayWidget.getDeviceId()));
                        } else if (SharedPrefs.getInstance(getApplication()).getInt(livePlayWidget.getDeviceId() + "_support_double_light", 0) == 1) {
                            livePlayWidget.setBulbHelper(new LightModeSettingPage(this, livePlayWidget.getDeviceId()));
                        } else if (SharedPrefs.getInstance(getApplication()).getInt(livePlayWidget.getDeviceId() + "support_music_light", 0) == 1) {
                            livePlayWidget.setBulbHelper(new WhiteLightModeFragment(this, livePlayWidget.getDeviceId()));
                        } else {
                            livePlayWidget.setBulbHelper(new WhiteLightSettings(this, livePlayWidget.getDeviceId()));
                        }
                    }
                    if (wndCount == 1) {
                        lightCheckBox.setVisibility(View.VISIBLE);
                    }
                }
                if (wndCount == 1) {
                    fishEyeView.setFishShow(livePlayWidget.getDeviceId());
                    // Mobile network tip, shown while playing the HD stream
                    if (networkType == 0) {
                        // A device flagged by a tip tap never shows the tip again. Otherwise it
                        // shows for ten seconds only while the current layout's type button is 1.
                        if (!FlagRegistry.getInstance().hasFlag(livePlayWidget.getDeviceId())) {
                            if (fullScreen) {
                                if (typeButtonScr.getBtnValue() == 1) {
                                    tipViewScr.showFor(10000L);
                                    tipView.setVisibility(View.GONE);
                                } else {
                                    tipView.setVisibility(View.GONE);
                                    tipViewScr.setVisibility(View.GONE);
                                }
                            } else if (typeButton.getBtnValue() == 1) {
                                tipView.showFor(10000L);
                                tipViewScr.setVisibility(View.GONE);
                            } else {
                                tipView.setVisibility(View.GONE);
                                tipViewScr.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        tipView.setVisibility(View.GONE);
                        tipViewScr.setVisibility(View.GONE);
                    }
                }

                // _LedAbility 0 asks the device for FishEyePlatform with the play handle attached,
                // so the reply can be matched; 1 applies the light; -1 does nothing.
                if (SharedPrefs.getInstance(getApplication()).getInt(livePlayWidget.getDeviceId() + "_LedAbility", 0) == 0) {
                    FunSDK.DevCmdGeneral(getUserId(), livePlayWidget.getDeviceId(), 1360, "FishEyePlatform", 1024, 5000, HandleConfigData.getSendData("FishEyePlatform", "0x01", null).getBytes(), 0, livePlayWidget.getPlayHandle());
                } else if (SharedPrefs.getInstance(getApplication()).getInt(livePlayWidget.getDeviceId() + "_LedAbility", 0) == 1) {
                    Log.d("dev--------       ", "支持鱼眼灯泡");
                    applyFishEyeLight(livePlayWidget);
                }
                // Position 1 in split mode builds a zoom rectangle over four windows from the
                // current layout size.
                if (splitSpinner.getSelectedItemPosition() == 1) {
                    if (wndCount == 1) {
                        if (!fullScreen) {
                            livePlayWidget.setScale(livePlayWidget.getAspectRatio());
                        }
                    } else {
                        livePlayWidget.setZoomRect(livePlayWidget.getAspectRatio(), 4, multiWinLayout.getWidth(), multiWinLayout.getHeight());
                    }
                } else if (splitSpinner.getSelectedItemPosition() == 0) {
                    resetScale();
                }
                // Requests SystemInfo and, when the device has the Wi-Fi signal ability,
                // WifiRouteInfo. Each request carries the play handle that OnFunSDKResult compares
                // with ex.seq.
                FunSDK.DevGetConfigByJson(getUserId(), livePlayWidget.getDeviceId(), "SystemInfo", 1024, -1, 5000, livePlayWidget.getPlayHandle());
                if (FunSDK.GetDevAbility(livePlayWidget.getDeviceId(), "NetServerFunction/WifiRouteSignalLevel") > 0) {
                    FunSDK.DevCmdGeneral(getUserId(), livePlayWidget.getDeviceId(), 1020, "WifiRouteInfo", -1, 5000, null, 0, livePlayWidget.getPlayHandle());
                }

                // Only the selected window's sound follows the voice button, where 0 mutes.
                if (channels[multiWinLayout.getSelectedId()].equals(livePlayWidget)) {
                    if (voiceButton.getBtnValue() == 0) {
                        livePlayWidget.muteSound();
                    } else {
                        livePlayWidget.enableSound();
                    }
                }

                // Known-event devices get setDoorbellMode(true) and setCameraMount2(1).
                if (SettingsStore.isKnownEvent(AppDataManager.getInstance().getDevType(livePlayWidget.getDeviceId()))) {
                    livePlayWidget.setDoorbellMode(true);
                    livePlayWidget.setCameraMount2(1);
                }
            }
        }
        // Runs even when no widget matched the sender.
        requestSystemFunction(devIds[multiWinLayout.getSelectedId()]);
    }

    /**
     * The arrow direction is shown only in single-window mode.
     */
    @Override
    public void setOnArrowClick(ArrowView.Direction direction) {
        if (wndCount == 1) {
            ArrowView view = arrowView;
            if (view != null) {
                view.setDirection(direction);
            }
        }
    }

    /**
     * Snapshot result. The dialog closes and mediaPath is set in every case. The notice and
     * IMAGE_TYPE follow only for a non-negative code with a non-empty path.
     */
    @Override
    public void onInfo(int code, String info, int extra) {
        LoadingDialog.getInstance(this).dismiss();
        mediaPath = info;
        if (StringUtils.isNotEmpty(info) && code >= 0) {
            showNoticeMessage("snapshot_notice");
            noticeType = IMAGE_TYPE;
        }
    }

    /**
     * Decides the door-lock panel for a device. Without a bean or without SupportDoorLock, the
     * panel is removed. A cached reply shows or removes it directly; otherwise a loading dialog
     * opens and the reply arrives in OnFunSDKResult under Consumer.IsDoorLockAdded.
     */
    public final void checkDoorLock(String devId, SystemFunctionBean bean) {
        if (bean != null) {
            SystemFunctionBean.OtherFunction function = bean.OtherFunction;
            if (function != null && function.SupportDoorLock) {
                if (doorLockAddedMap.get(devId) != null) {
                    if (doorLockAddedMap.get(devId).ADD) {
                        showDoorLockFragment(devId, true);
                        return;
                    }
                    showDoorLockFragment(devId, false);
                    return;
                }
                getAppHelper().show();
                FunSDK.DevGetConfigByJson(getUserId(), devId, "Consumer.IsDoorLockAdded", 8192, -1, 5000, 0);
                return;
            }
        }
        showDoorLockFragment(devId, false);
    }

    /**
     * When added, the container content is replaced with the lock panel and the first lock id from
     * the cache is passed, so the cache must hold an entry with at least one id. When not added,
     * the panel is removed only if it is attached.
     */
    public final void showDoorLockFragment(String devId, boolean added) {
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        if (doorLockFragment == null) {
            doorLockFragment = DoorLockFragment.newInstance(true);
        }
        if (added) {
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(com.elsys.app.elsys.pro.R.anim.quick_left_in, com.elsys.app.elsys.pro.R.anim.quick_left_out);
            transaction.replace(com.elsys.app.elsys.pro.R.id.fragment_container, doorLockFragment, DoorLockFragment.class.getName());
            // commitAllowingStateLoss lets an asynchronous reply commit even after the activity
            // state has been saved.
            transaction.commitAllowingStateLoss();
            doorLockFragment.setDeviceIds(devId, doorLockAddedMap.get(devId).DoorLockID.get(0));
        } else if (!added && fragmentManager.findFragmentByTag(DoorLockFragment.class.getName()) != null) {
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(com.elsys.app.elsys.pro.R.anim.quick_left_in, com.elsys.app.elsys.pro.R.anim.quick_left_out);
            transaction.remove(doorLockFragment);
            transaction.commit();
        }
    }

    /**
     * Sends a RemoteUnlock command to the device returned by getDevId.
     */
    public void remoteUnlock() {
        ElsysCmdBean cmdData = new ElsysCmdBean();
        cmdData.setCmd("RemoteUnlock");
        FunSDK.DevCmdGeneral(getUserId(), getDevId(), 3600, "OPDoorBellLock", 1024, 5000,
                HandleConfigData.getSendData("OPDoorBellLock", "0x01", cmdData).getBytes(), 0, 0);
    }

    @Override
    public void onWndTouched(View view, MotionEvent event) {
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
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Watches the system auto-rotate setting. setupChannelLights registers it again after every
     * wake, and onDestroy unregisters it.
     */
    public class RotationObserver extends ContentObserver {
        public ContentResolver resolver = DoorLockMonitorActivity.this.getContentResolver();

        public RotationObserver(Handler handler) {
            super(handler);
        }

        public void register() {
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        public void unregister() {
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Turning auto-rotate on hands orientation to the sensor. Turning it off locks
            // portrait and restores the portrait layout at once.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getSystemRotation() == 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        fullScreen = false;
                        restoreLayout();
                    }
                }
            });
        }
    }

    /**
     * Restarts playback when connectivity broadcasts report the network back, and shows a toast
     * when it is gone.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        // The first broadcast arrives right after registering and is ignored
        public boolean firstEvent = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears this receiver's pending check on mainHandler, so a burst of broadcasts
            // collapses into one check. The notice hide and RotationObserver posts are kept.
            mainHandler.removeCallbacksAndMessages(this);
            // Posted with this receiver as the token at the current uptime, so it runs on the next
            // loop turn and the next broadcast can remove it.
            mainHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    ConnectivityManager connMgr = (ConnectivityManager) DoorLockMonitorActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connMgr == null) {
                        return;
                    }
                    NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
                    if (netInfo != null) {
                        // The type is stored even for the first broadcast, so networkType is known
                        // before any reconnect.
                        networkType = netInfo.getType();
                        if (firstEvent) {
                            firstEvent = false;
                            return;
                        }
                        // Known-event devices get a full re-wake: the first channel stops, the
                        // device is logged out and, if its handle is ready, woken through
                        // wakeUpCallBack. Other devices simply restart every window.
                        if (netInfo.isConnected() && netInfo.isAvailable()) {
                            if (SettingsStore.isKnownEvent(devTypes[0])) {
                                channels[0].stopPlayback();
                                FunSDK.DevLogout(-1, devIds[0], 0);
                                if (devHandles[0].isReady() && devHandles[0].wakeUp(wakeUpCallBack)) {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    devHandles[0].startPlayer(DoorLockMonitorActivity.this);
                                }
                                return;
                            }
                            for (LivePlayWidget channel : channels) {
                                channel.stopPlayback();
                                channel.startPlayback();
                            }
                        } else {
                            Toast.makeText(DoorLockMonitorActivity.this.getApplicationContext(), FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorLockMonitorActivity.this.getApplicationContext(), FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
                    }
                }
            }, this, SystemClock.uptimeMillis());
        }
    }
}
