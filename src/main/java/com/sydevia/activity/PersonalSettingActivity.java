/*
 * Builds the personal settings screen: switches for hardware decoding, the gsensor_switch setting,
 * automatic app launch and face detection, plus entries for password change, cache clearing and
 * account cancellation. onSetup runs initViews, which finds the items and attaches listeners, then
 * refreshSettings, which fills them from SharedPrefs. Switch taps write their value straight back
 * to SharedPrefs. The cache is cleared on an RxJava io thread and the new size is shown on the
 * main thread. Cancellation goes out through FunSDK and returns in OnFunSDKResult as result 5075.
 * The face switch goes through a camera permission request, CameraActivity and onActivityResult.
 */
package com.sydevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.decoder.DecoderManaer;
import com.mobile.main.MyApplication;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.linke.face.CameraActivity;
import com.sydevia.data.MessageEvent;

import alarm.dialog.DialogUtils;
import app.base.ErrorCodeManager;
import app.base.PermissionActivity;
import app.core.AppContext;
import app.device.AppDataManager;
import com.tbruyelle.rxpermissions2.Permission;
import app.util.SharedPrefs;
import app.ui.dialog.LoadingDialog;
import app.util.DeviceListUtil;
import app.util.DeviceUtils;
import app.util.FileCache;
import app.util.FileUtils;

import java.io.File;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class PersonalSettingActivity extends PermissionActivity {

    public XTitleBar titleBar;
    public ListSelectItem modifyPwdItem;
    public Button cancelAccountButton;
    public ListSelectItem clearCacheItem;
    public ListSelectItem hardDecodingItem;
    public ListSelectItem gsensorItem;
    public ListSelectItem autoPopItem;
    public ListSelectItem faceDetectItem;
    /**
     * Key under which the face-detection flag is stored; refreshSettings sets it only for login
     * types 1 and 5, otherwise it keeps its previous value, null before the first assignment.
     */
    public String username;
    public int decodingType;
    /**
     * Holds the clear-cache subscription so it can be disposed either when its result arrives or
     * in onDestroy.
     */
    public io.reactivex.disposables.Disposable cacheDisposable;
    /**
     * Handle from FunSDK.RegUser, set in refreshSettings and passed as the first argument of
     * SysCancellationAccount.
     */
    public int regUser;
    public int loginType;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // 注销账号结果
        if (msg.what == 5075) {
            // Only result 5075 is handled, and progress is dismissed for it whatever the outcome;
            // every other message is ignored.
            AppContext.dismissProgress();
            if (msg.arg1 >= 0) {
                DialogUtils.showConfirmDefault(this, FunSDK.TS("Cancel_Account_Success"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Runs only after the user confirms the success dialog: clears the saved
                        // sign-in values and posts MessageEvent(3) on the default EventBus.
                        SharedPrefs.getInstance(PersonalSettingActivity.this).putString("user_username", "");
                        SharedPrefs.getInstance(PersonalSettingActivity.this).putBoolean("user_password", false);
                        SharedPrefs.getInstance(PersonalSettingActivity.this).putString("user_username_wechat", null);
                        SharedPrefs.getInstance(PersonalSettingActivity.this).putString("user_password_wechat", null);
                        EventBus.getDefault().post(new MessageEvent(3));
                    }
                });
            } else if (msg.arg1 == -604302) {
                // For arg1 -604302 the SDK text is forwarded unchanged to
                // CancellationAccountActivity as the code_info extra instead of showing an error.
                String codeInfo = msgContent.str;
                Intent intent = new Intent(this, CancellationAccountActivity.class);
                intent.putExtra("code_info", codeInfo);
                startActivity(intent);
            } else {
                ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
            }
        }
        return 0;
    }

    public final String formatCacheSize() {
        // Starts from MyApplication's cache size. When AppDataManager.getPassword() is non-empty
        // it adds the sizes of the temporary and regular device-list files in the cache directory.
        // FileUtils.formatSize formats the total with 0 as its second argument.
        long cacheSize = MyApplication.getCacheSize();
        if (!AppDataManager.getInstance().getPassword().equals("")) {
            cacheSize += FileUtils.getFileSize(new File(FileCache.getCacheDir(this), DeviceListUtil.getTempDeviceListKey(this))) + FileUtils.getFileSize(new File(FileCache.getCacheDir(this), DeviceListUtil.getDeviceListKey(this)));
        }
        return FileUtils.formatSize(cacheSize, 0);
    }

    public void initData() {
        // initViews must run first: refreshSettings writes into the item fields it assigns, which
        // are null until then.
        initViews();
        refreshSettings();
    }

    public void refreshSettings() {

        // Login type 1 reads the name from user_username and type 5 from user_sys_username_wechat;
        // other types leave username unchanged.
        this.loginType = AppDataManager.getInstance().getLoginType(this);
        if (loginType == 1) {
            // 账号登录
            this.username = SharedPrefs.getInstance(this).getString("user_username", "");

        } else if (loginType == 5) {
            // 微信登录
            this.username = SharedPrefs.getInstance(this).getString("user_sys_username_wechat", "");
        }


        regUser = FunSDK.RegUser(this);
        clearCacheItem.setRightText(formatCacheSize());
        // Each stored switch value defaults to 0 when its key is absent, and setRightImage
        // receives that int directly.
        decodingType = SharedPrefs.getInstance(this).getInt("device_decoding_type", 0);
        hardDecodingItem.setRightImage(decodingType);
        gsensorItem.setRightImage(SharedPrefs.getInstance(this).getInt("gsensor_switch", 0));
        autoPopItem.setRightImage(SharedPrefs.getInstance(this).getInt("is_auto_pop_app", 0));
        // The face-detection flag is keyed by the user name itself, so each account name has its
        // own stored value.
        int image = SharedPrefs.getInstance(this).getInt(username, 0);
        faceDetectItem.setRightImage(image);

        int loginType = AppDataManager.getInstance().getLoginType(this);
        // Cancellation is offered for the same two login types that set username.
        if (loginType == 1 || loginType == 5) {
            cancelAccountButton.setVisibility(View.VISIBLE);
        } else {
            cancelAccountButton.setVisibility(View.GONE);
        }

    }


    public void initViews() {
        titleBar = findViewById(R.id.personal_setting_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        modifyPwdItem = findViewById(R.id.personal_modify_psd);
        if (AppDataManager.getInstance().getLoginType(this) == 1) {//只有账号登录形式才有修改账户密码功能
            setViewVisibility2(R.id.personal_modify_psd, View.VISIBLE);
        } else {
            setViewVisibility2(R.id.personal_modify_psd, View.GONE);
        }
        modifyPwdItem.setOnClickListener(this);

        hardDecodingItem = findViewById(R.id.personal_open_hard_decoding);
        clearCacheItem = findViewById(R.id.personal_clear_cache);
        clearCacheItem.setOnClickListener(this);
        hardDecodingItem.setOnRightClick(new ListSelectItem.OnRightClickListener() {
            @Override
            public void onRightClick(ListSelectItem listSet, View view) {
                // 软硬解开关
                DecoderManaer.SetEnableHDec(1 == hardDecodingItem.getRightValue());
                SharedPrefs.getInstance(PersonalSettingActivity.this).putInt("device_decoding_type", hardDecodingItem.getRightValue());
            }
        });
        gsensorItem = findViewById(R.id.personal_gsensor_switch);
        gsensorItem.setOnRightClick(new ListSelectItem.OnRightClickListener() {
            @Override
            public void onRightClick(ListSelectItem listSet, View view) {
                SharedPrefs.getInstance(PersonalSettingActivity.this.getApplication()).putInt("gsensor_switch", gsensorItem.getRightValue());
            }
        });
        autoPopItem = findViewById(R.id.auto_pop_app_switch);
        autoPopItem.setOnRightClick(new ListSelectItem.OnRightClickListener() {
            @Override
            public void onRightClick(ListSelectItem listSet, View view) {
                // 自动跳转开关
                SharedPrefs.getInstance(PersonalSettingActivity.this.getApplication()).putInt("is_auto_pop_app", autoPopItem.getRightValue());;
            }
        });
        faceDetectItem = findViewById(R.id.switch_face_detect);
        // 只在国内并且账号或微信登录时显示
        int loginTypeCheck = AppDataManager.getInstance().getLoginType(this);
        // Besides the login type and locale, DeviceUtils.isFeatureEnabled must report the
        // FACE_DETECT_SWITCH feature as enabled.
        if ((loginTypeCheck == 5 || loginTypeCheck == 1) && isChineseMainland() && DeviceUtils.isFeatureEnabled(this, "FACE_DETECT_SWITCH")) {
            faceDetectItem.setVisibility(View.VISIBLE);
        } else {
            faceDetectItem.setVisibility(View.GONE);
        }

        faceDetectItem.setOnRightClick(new ListSelectItem.OnRightClickListener() {
            @Override
            public void onRightClick(ListSelectItem listSet, View view) {
                // A stored 0 starts the camera permission request, and the flag becomes 1 only
                // later in onActivityResult after a successful capture. A stored non-zero value is
                // reset to 0 at once.
                int result = SharedPrefs.getInstance(PersonalSettingActivity.this).getInt(username, 0);
                if (result == 0) {
                    String[] permis = new String[]{"android.permission.CAMERA"};
                    checkPermissions(FunSDK.TS("No_Permission_CAMERA"), permis);
                } else {
                    SharedPrefs.getInstance(PersonalSettingActivity.this).putInt(username, 0);
                }
            }
        });
        cancelAccountButton = findViewById(R.id.cancel_account_btn);
        cancelAccountButton.setOnClickListener(this);
    }

    public final boolean isChineseMainland() {

        // Language must be zh, ignoring case, and the country must not be TW or HK. For example
        // zh-CN gives true, zh-TW false and en-CN false; zh with an empty country also gives true.
        if (Locale.getDefault().getLanguage().compareToIgnoreCase("zh") == 0) {
            String res = Locale.getDefault().getCountry();

            if (res.compareToIgnoreCase("TW") == 0 || res.compareToIgnoreCase("HK") == 0) {
                // 台湾或香港除外
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode alone; CameraActivity, started with request code 0, is the only
        // activity started for a result here.
        switch (resultCode) {
            case Activity.RESULT_OK:
                SharedPrefs.getInstance(PersonalSettingActivity.this).putInt(username, 1);
                Toast.makeText(this,
                        FunSDK.TS("collect_face_information_success"), Toast.LENGTH_SHORT).show();
                break;
            case Activity.RESULT_CANCELED:
                // A cancelled capture only turns the switch image off; the stored flag is not
                // touched and stays 0 from the earlier tap.
                faceDetectItem.setRightImage(0);
                Toast.makeText(this, FunSDK.TS("collect_face_information_fail"),
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Disposing stops the clear-cache result from reaching this screen's views and dialog
        // after destruction.
        if (null != cacheDisposable) {
            cacheDisposable.dispose();
            cacheDisposable = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personal_setting);
        initData();
    }

    @Override
    public void onStateChanged(int viewId) {
        switch (viewId) {
            case R.id.personal_modify_psd:
                startActivity(new Intent(this, ModifyUserPwdActivity.class));
                break;
            case R.id.personal_clear_cache:
                LoadingDialog.getInstance(this).show();
                // The whole clear runs on an io thread: the application cache, the two device-list
                // files, a fixed set of preference keys, and SDK attribute 13 set to 0. The
                // recomputed size is then emitted once.
                cacheDisposable = io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                        MyApplication.clearCache();
                        FileUtils.deleteFile(new File(FileCache.getCacheDir(PersonalSettingActivity.this), DeviceListUtil.getTempDeviceListKey(PersonalSettingActivity.this)));
                        FileUtils.deleteFile(new File(FileCache.getCacheDir(PersonalSettingActivity.this), DeviceListUtil.getDeviceListKey(PersonalSettingActivity.this)));
                        SharedPrefs.getInstance(PersonalSettingActivity.this).removeKeys("_LedAbility", "_WhiteLight", "_support_double_light", "support_music_light", "is_fish_sw_360", "is_fish_sw_180", "is_low_lux", "SupportDoubleLightBoxCamera");
                        FunSDK.SetFunIntAttr(13, 0);
                        emitter.onNext(formatCacheSize());
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // The emitter never signals completion, so the consumer disposes the
                        // subscription itself after the single value arrives.
                        if (null != cacheDisposable) {
                            cacheDisposable.dispose();
                            cacheDisposable = null;
                        }
                        clearCacheItem.setRightText(s);
                        Toast.makeText(PersonalSettingActivity.this, FunSDK.TS("clear_tip"), Toast.LENGTH_SHORT).show();
                        LoadingDialog.getInstance(PersonalSettingActivity.this).dismiss();
                    }
                });
                break;
            case R.id.cancel_account_btn:
                DialogUtils.showConfirmDefault(this, FunSDK.TS("If_Cancel_Account_Than_Delete_All_Devices"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This progress is dismissed when result 5075 reaches OnFunSDKResult;
                        // regUser comes from the last refreshSettings call.
                        AppContext.showProgress();
                        FunSDK.SysCancellationAccount(regUser, "", 0);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(Permission result) {
        // Any permission result delivered here resets the face switch image to off, leaving the
        // stored flag unchanged.
        faceDetectItem.setRightImage(0);
    }

    @Override
    public void onPermissionResult(boolean pass, Permission result) {

    }

    @Override
    public void onPermissionGranted(Permission result) {
        // The capture's outcome returns through onActivityResult, which stores or resets the face
        // flag.
        startActivityForResult(new Intent(this, CameraActivity.class), 0);
    }

}
