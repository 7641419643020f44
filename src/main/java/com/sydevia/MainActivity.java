/*
 * Hosts the app's main screen, a bottom tab bar whose buttons switch between lazily created
 * fragments in one content container. onSetup wires up views and tabs, registers two broadcast
 * receivers, takes a Wi-Fi multicast lock and, one second later, starts one FunSDK
 * DevCheckUpgradeAllNet call per stored device. OnFunSDKResult gathers the answers into the shared
 * device list and refreshes the device tab once enough have arrived. EventBus messages with IDs 3
 * and 4 drive logout, where ID 3 may end by posting ID 4 back to this same listener. Registration
 * on EventBus follows the lifecycle: on in onSetup and onRestart, off in onStop.
 */
package com.sydevia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.MyApplication;
import com.ui.controls.ButtonCheck;
import com.sydevia.activity.LoginPageActivity;
import com.sydevia.activity.adddevice.SnAddDevActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.fragment.DeviceFragment;
import com.sydevia.fragment.LocalSettingFragment;
import com.sydevia.fragment.OtherFragment;
import com.sydevia.fragment.SquareLiveFragment;
import com.sydevia.fragment.VideoSquareFragment;
import com.sydevia.fragment.mediafragment.MediaFragment;
import com.sydevia.service.AlarmPushService;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity;
import app.device.AppDataManager;
import app.util.ScreenUtil;
import app.util.SharedPrefs;
import alarm.dialog.DialogUtils;
import app.devicelist.CloudServiceManager;
import app.devicelist.ConfigManager;
import app.core.AppContext;
import app.util.DeviceTypeChecker;
import app.util.DeviceUtils;
import app.util.ByteUtils;
import app.ui.dialog.LoadingDialog;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements PlayerVisibilityListener so the video square fragment can hide or show the bottom
 * menu; showTab registers this activity as that fragment's listener when it is first created.
 */
public class MainActivity extends BaseActivity implements VideoSquareFragment.PlayerVisibilityListener {

    /**
     * Each tab fragment stays null until its tab is first shown; hideFragments and showTab rely on
     * null meaning "never added".
     */
    public Fragment deviceFragment;
    public Fragment mediaFragment;
    public Fragment otherFragment;
    public VideoSquareFragment videoSquareFragment;
    public Fragment localSettingFragment;
    public ButtonCheck deviceListButton;
    public RelativeLayout bottomMenuLayout;
    public ButtonCheck mediaButton;
    public ButtonCheck videoSquareButton;
    public ButtonCheck otherButton;
    public ButtonCheck personalButton;

    public FragmentManager fragmentManager;
    public AlarmPushService.DeviceUpdateReceiver deviceUpdateReceiver;
    public ConnectivityReceiver connectivityReceiver;

    public long lastBackPressTime;
    public boolean backPressEnabled = true;
    public Handler handler = new Handler();
    /**
     * Device list from AppDataManager; OnFunSDKResult writes isUpgrade into its entries by
     * position, so its order must match the order the upgrade checks were started in.
     */
    public List<SDBDeviceInfo> deviceList = null;
    /**
     * Counts upgrade-check results received; compared against deviceList.size() to decide when to
     * refresh the device tab.
     */
    public int upgradeResponseCount;
    public io.reactivex.disposables.Disposable disposable;
    public WifiManager.MulticastLock multicastLock;

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        initViews();
        bindTabClicks();

        fragmentManager = getSupportFragmentManager();

        // 注册设备更新广播
        deviceUpdateReceiver = new AlarmPushService.DeviceUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        // On API 33 and above the receiver is registered not exported, so only broadcasts sent
        // from inside this app reach it.
        filter.addAction("com.sydevia.update_device");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(deviceUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(deviceUpdateReceiver, filter);
        }

        // Showing tab 0 here always creates deviceFragment, which onNewIntent later casts without
        // a null check.
        showTab(0);

        deviceList = AppDataManager.getInstance().getDeviceList();

        // A non-empty push token sends the user straight to the add-by-serial-number screen on top
        // of this one.
        if (AppDataManager.getInstance().pushToken != null &&
                ScreenUtil.isNotEmpty(AppDataManager.getInstance().pushToken)) {
            startActivity2(SnAddDevActivity.class);
        }

        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registered exported on API 33 and above, so the receiver accepts this action from
            // other senders as well as the system.
            registerReceiver(connectivityReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(connectivityReceiver, intentFilter);
        }

        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager != null) {
            // Android filters Wi-Fi multicast packets unless a lock is held; this one is held for
            // the activity's lifetime and released in onDestroy.
            multicastLock = manager.createMulticastLock("multiCast.test");
            multicastLock.acquire();
            Log.e("lmy", " lock.acquire()");
        }

        // After one second, starts one upgrade check per device and passes the index i as the last
        // argument; OnFunSDKResult reads msgContent.seq back as that same position in deviceList.
        new Handler().postDelayed(() -> {
            if (deviceList != null) {
                for (int i = 0; i < deviceList.size(); i++) {
                    FunSDK.DevCheckUpgradeAllNet(getUserId(),
                            ByteUtils.bytesToString(deviceList.get(i).st_0_Devmac),
                            i);
                }
            }
        }, 1000);

        showRestoreFilesTip();
    }

    public final void initViews() {
        bottomMenuLayout = findViewById(R.id.main_activity_bottom_menu_rl);
        deviceListButton = findViewById(R.id.devicelist);
        mediaButton = findViewById(R.id.media);
        videoSquareButton = findViewById(R.id.videosquare);
        otherButton = findViewById(R.id.other);
        personalButton = findViewById(R.id.personal);

        // Exactly one of the "other" and "personal" tabs stays visible, chosen by
        // DeviceTypeChecker.enabled.
        if (DeviceTypeChecker.enabled) {
            otherButton.setVisibility(View.GONE);
        } else {
            personalButton.setVisibility(View.GONE);
        }

        // The video square tab needs all three conditions: language zh, country CN, and the
        // feature enabled for this context. For example, zh_TW hides it, and so does zh_CN with
        // the feature off.
        if (Locale.getDefault().getLanguage().compareToIgnoreCase("zh") == 0) {
            if (Locale.getDefault().getCountry().compareToIgnoreCase("CN") == 0
                    && DeviceUtils.isVideoSquareEnabled(this)) {
                videoSquareButton.setVisibility(View.VISIBLE);
            } else {
                videoSquareButton.setVisibility(View.GONE);
            }
        } else {
            videoSquareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Every handler returns false after switching; indices 0–4 map to device list, media, video
     * square, other and personal.
     */
    public final void bindTabClicks() {
        deviceListButton.setOnButtonClick((btn, val) -> {
            showTab(0);
            return false;
        });

        mediaButton.setOnButtonClick((btn, val) -> {
            showTab(1);
            return false;
        });

        videoSquareButton.setOnButtonClick((btn, val) -> {
            showTab(2);
            return false;
        });

        otherButton.setOnButtonClick((btn, val) -> {
            showTab(3);
            return false;
        });

        personalButton.setOnButtonClick((btn, val) -> {
            showTab(4);
            return false;
        });
    }

    /**
     * Each switch clears all tab highlights, hides every fragment already added, then adds the
     * chosen fragment on first use or shows it again. Reusing fragments this way keeps their state
     * between switches. An index outside 0–4 leaves everything hidden and unhighlighted.
     */
    public final void showTab(int index) {
        resetTabButtons();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);

        switch (index) {
            case 0:
                deviceListButton.setBtnValue(1);
                if (deviceFragment == null) {
                    deviceFragment = new DeviceFragment();
                    transaction.add(R.id.content, deviceFragment);
                } else {
                    transaction.show(deviceFragment);
                }
                break;
            case 1:
                mediaButton.setBtnValue(1);
                if (mediaFragment == null) {
                    mediaFragment = new MediaFragment();
                    transaction.add(R.id.content, mediaFragment);
                } else {
                    transaction.show(mediaFragment);
                }
                break;
            case 2:
                videoSquareButton.setBtnValue(1);
                if (videoSquareFragment == null) {
                    videoSquareFragment = new VideoSquareFragment();
                    videoSquareFragment.setListener(this);
                    transaction.add(R.id.content, videoSquareFragment);
                } else {
                    transaction.show(videoSquareFragment);
                }
                break;
            case 3:
                otherButton.setBtnValue(1);
                if (otherFragment == null) {
                    otherFragment = new OtherFragment();
                    transaction.add(R.id.content, otherFragment);
                } else {
                    transaction.show(otherFragment);
                }
                break;
            case 4:
                personalButton.setBtnValue(1);
                if (localSettingFragment == null) {
                    localSettingFragment = new LocalSettingFragment();
                    transaction.add(R.id.content, localSettingFragment);
                } else {
                    transaction.show(localSettingFragment);
                }
                break;
        }

        // commitAllowingStateLoss lets a switch commit even after the activity's state was saved,
        // at the cost of that change not being in the saved state.
        transaction.commitAllowingStateLoss();
    }

    public final void hideFragments(FragmentTransaction transaction) {
        if (deviceFragment != null) transaction.hide(deviceFragment);
        if (mediaFragment != null) transaction.hide(mediaFragment);
        if (videoSquareFragment != null) transaction.hide(videoSquareFragment);
        if (otherFragment != null) transaction.hide(otherFragment);
        if (localSettingFragment != null) transaction.hide(localSettingFragment);
    }

    public final void resetTabButtons() {
        deviceListButton.setBtnValue(0);
        mediaButton.setBtnValue(0);
        videoSquareButton.setBtnValue(0);
        otherButton.setBtnValue(0);
        personalButton.setBtnValue(0);
    }

    /**
     * Clears the cloud cache and turns off auto-login before tearing down the network SDK off the
     * main thread. The result is handled back on the main thread. Called for EventBus message ID
     * 3.
     */
    public final void reinitializeSdk() {
        CloudServiceManager.getInstance().clearCache();
        SharedPrefs.getInstance(this).putBoolean("user_is_auto_login", false);
        SharedPrefs.getInstance(this).putInt("last_login_type", 0);

        // The emitter sends one value and never completes, so the consumer disposes the
        // subscription itself. Because the value is delivered through a main-thread post, the
        // disposable field is already assigned by the time accept runs.
        disposable = io.reactivex.Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                FunSDK.MyUnInitNetSDK();
                emitter.onNext(0);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                    @Override
                    public void accept(Integer value) throws Exception {
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                            disposable = null;
                        }

                        // For any login type other than 2: if AlarmPushService is running, it
                        // marks the application active and stops the service. Otherwise it posts
                        // message ID 4, which eventBusListener handles as the logout path. Login
                        // type 2 goes straight to the login page.
                        if (AppDataManager.getInstance().getLoginType(MainActivity.this) != 2) {
                            if (ScreenUtil.isServiceRunning(MainActivity.this, AlarmPushService.class.getName())) {
                                ((MyApplication) getApplication()).setActive(true);
                                Intent intent = new Intent(MainActivity.this, AlarmPushService.class);
                                stopService(intent);
                            } else {
                                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(4));
                            }
                        } else {
                            LoadingDialog.getInstance(MainActivity.this).dismiss();
                            Intent intent = new Intent(MainActivity.this, LoginPageActivity.class);
                            // NEW_TASK together with CLEAR_TASK drops every activity in the task,
                            // so the user cannot back into this screen after logging out.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("fromActivity", MainActivity.this.getClass().getSimpleName());
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

    public void hideBottomMenu() {
        if (bottomMenuLayout.getVisibility() != View.GONE) {
            bottomMenuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike hideBottomMenu, this replays the pop-in animation on every call, even when the menu
     * is already visible.
     */
    public void showBottomMenu() {
        if (bottomMenuLayout.getVisibility() != View.VISIBLE) {
            bottomMenuLayout.setVisibility(View.VISIBLE);
        }
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.popshow_anim);
        bottomMenuLayout.startAnimation(animation);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusListener(MessageEvent event) {
        // ID 3 restarts the SDK through reinitializeSdk. ID 4 logs out from the SDK and video
        // services, clears cookies, cached devices and the cloud cache, then replaces the task
        // with the login page. Other IDs are ignored.
        if (event.getMessageId() == 3) {
            reinitializeSdk();
        } else if (event.getMessageId() == 4) {
            CloudServiceManager.getInstance().clearCache();
            FunSDK.SysLogout(getUserId(), 0);
            FunSDK.XMVideoLogout(getUserId(), 0);
            BaseActivity.clearCookies();
            AppDataManager.getInstance().clearDevices();
            LoadingDialog.getInstance(MainActivity.this).dismiss();
            Intent intent = new Intent(MainActivity.this, LoginPageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("fromActivity", MainActivity.class.getSimpleName());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        Fragment topFragment = null;
        // Topmost visible fragment, the first entry is never taken
        for (int i = fragments.size() - 1; i > 0; i--) {
            if (fragments.get(i) != null && fragments.get(i).isVisible()) {
                topFragment = fragments.get(i);
                break;
            }
        }

        // A visible SquareLiveFragment takes the back press for its own navigation, and this check
        // comes before the post-resume lock.
        if (topFragment instanceof SquareLiveFragment) {
            ((SquareLiveFragment) topFragment).goBack();
            return;
        }

        // Stays false for 500 ms after each onResume, so a press carried over from the previous
        // screen does not count toward leaving.
        if (!backPressEnabled) return;

        // Two presses within 2000 ms send the user to the home screen without finishing the
        // activity. Example: a press at t=10000 shows the toast; a second at t=11500 is 1500 ms
        // later and opens home. Since lastBackPressTime starts at 0, the first press always shows
        // the toast.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, FunSDK.TS("exist_tip"), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending re-enable of back presses posted in onResume.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(deviceUpdateReceiver);
        unregisterReceiver(connectivityReceiver);

        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }

        if (multicastLock != null) {
            // Pairs with the acquire in onSetup; the lock is reference counted by default, so this
            // brings the count back to zero.
            multicastLock.release();
            Log.e("lmy", " : lock.release()");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ((DeviceFragment) deviceFragment).handleAddSnDevice();
    }

    @Override
    public void onRestart() {
        // Re-registers before super.onRestart because onStop unregistered; this keeps EventBus
        // registration balanced across stop/restart cycles.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        super.onRestart();
    }

    @Override
    public void onResume() {
        MyApplication.getInstance().addActivity(this);
        backPressEnabled = false;
        // Back-press handling is off while resuming and switched back on 500 ms later on the field
        // handler.
        handler.postDelayed(() -> backPressEnabled = true, 500);
        // Marks this activity as the current one in AppContext each time it returns to the
        // foreground.
        AppContext.attach(this);
        super.onResume();
    }

    @Override
    public void onStop() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void setVisibility2(int visibility) {
        // Looks the bottom menu up by the same id as bottomMenuLayout, so it acts on that same
        // view.
        findViewById(R.id.main_activity_bottom_menu_rl).setVisibility(visibility);
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public boolean onDialogToggle(boolean isShowing) {
        if (isShowing) {
            // Opening a dialog stores login type value 3; closing one leaves the stored value
            // unchanged.
            AppDataManager.getInstance().setLoginTypeValue(3);
        }
        return super.onDialogToggle(isShowing);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        getAppHelper().dismiss();
        // Only this message with content is counted; everything else is ignored apart from
        // dismissing the helper. Since the count is never reset, with 3 devices the third result
        // triggers refreshList and any later result triggers it again.
        if (msg.what == 5125 && msgContent != null) {
            deviceList.get(msgContent.seq).isUpgrade = msg.arg1 > 0;
            if (++upgradeResponseCount >= deviceList.size()) {
                if (deviceFragment != null && deviceFragment instanceof DeviceFragment) {
                    ((DeviceFragment) deviceFragment).refreshList();
                }
            }
        }
        return 0;
    }

    public final void showRestoreFilesTip() {
        try {
            SharedPrefs pref = SharedPrefs.getInstance(this);
            // The preference defaults to true and is set to false after one check, so the restore
            // tip is considered at most once, even when no files need restoring. An exception
            // thrown before the write leaves it true, so it is tried again next launch.
            if (pref.getBoolean("is_show_move_media_path_to_android_path_tip", true)) {
                if (ConfigManager.getInstance(MainActivity.this).hasFilesNeedRestore(this)) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Waits 2000 ms before showing the dialog, and skips it if the activity was
                    // destroyed during the wait, so the dialog is never attached to a dead window.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed()) {
                                return;
                            }
                            DialogUtils.showConfirmAndCancelDefault(MainActivity.this, FunSDK.TS("TR_Have_Files_Need_Restore_Tips"), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirming starts the restore with no callback; the cancel
                                    // button has no listener and only closes the dialog.
                                    ConfigManager.getInstance(MainActivity.this).restoreFiles((Context) MainActivity.this, (ConfigManager.RestoreCallback) null);
                                }
                            }, null);
                        }
                    }, 2000);
                }
                pref.putBoolean("is_show_move_media_path_to_android_path_tip", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so it can reach the activity's multicastLock directly; registered in onSetup
     * and unregistered in onDestroy.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) return;

            Log.e("lmy", "action:" + action);

            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // Re-acquire the multicast lock after a network change
                    if (multicastLock != null) {
                        Log.e("lmy", "lock重新释放 打开");
                        // Releasing and then acquiring keeps the reference count at one while
                        // renewing the hold after the network changes.
                        multicastLock.release();
                        multicastLock.acquire();
                    }
                    break;
            }
        }
    }
}
