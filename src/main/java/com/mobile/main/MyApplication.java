/*
 * Prepares the process at startup: it configures a native video SDK (init struct, server
 * addresses, cloud platform keys read from manifest meta-data, logging and a language file), fills
 * the static storage paths from ConfigManager, then wires event and image-loading services. The
 * static path fields are shared app-wide and stay null until onCreate gets past its ScreenUtil
 * guard. A name-keyed activity registry is filled through addActivity and emptied by the finish
 * and remove helpers. The cache helpers measure and wipe the static directories, then recreate the
 * per-device subfolder.
 */
package com.mobile.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;

import com.lib.FunSDK;
import com.lib.decoder.DecoderManaer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lib.sdk.bean.ParseVersionUtils;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.SInitParam;
import com.sydevia.service.AlarmPushService;

import androidx.multidex.MultiDex;
import app.util.ByteUtils;
import app.device.AppDataManager;
import app.util.SharedPrefs;
import app.util.ScreenUtil;
import app.util.EventDispatcher;
import app.event.bus.core.EventHelper;
import app.devicelist.CrashHandler;
import app.devicelist.ConfigManager;
import app.util.DewarpWhitelist;
import app.util.DeviceTypeChecker;
import app.util.FileUtils;
import app.util.FishFrameCache;
import app.settings.SettingsStore;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyApplication extends Application {
    /**
     * Assigned only near the end of onCreate, so getInstance returns null before then, or for good
     * if the early-return guard fires.
     */
    public static    MyApplication     instance    ;

    /**
     * Keyed by simple class name, so registering a second activity of the same class replaces the
     * first entry.
     */
    public HashMap<String, Activity> activities;

    /**
     * Set from ScreenUtil.getStorageRoot in onCreate; createDirectory rejects any path that does
     * not start with it.
     */
    public static  String storageRoot; //根路径
    public static   String appDataDir; //应用数据路径
    public static  String logDirectory; //日志路径
    public static  String defaultImageDir; //图片存储路径
    public static  String defaultVideoDir; //视频存储路径
    public static  String snapshotDir;
    public static  String videoDir;
    public static  String fileDir;
    public static  String tempDir;
    public static  String downloadDir;
    public static  String cloudId;
    public static  String userDirectory;
    /**
     * Built by createUserDirectory as rootDir, a separator and the device id.
     */
    public static String userSubDir; //以序列号命名的子目录

    public static String rootDir;
    public static String cachePath;



    public boolean active;



    public MyApplication() {
        new WindowManager.LayoutParams();
    }


    /**
     * Rebuilds the path one component at a time and calls mkdir on each missing folder, skipping
     * any prefix contained in storageRoot so the root and its parents are never touched. Example
     * with storageRoot "/sdcard" and path "/sdcard/App/logs": "/sdcard" is skipped, then
     * "/sdcard/App" and "/sdcard/App/logs" are created. Returns false for null, for a path outside
     * the root, or at the first failed mkdir; folders created before that failure are left in
     * place.
     */
    public static boolean createDirectory(String path) {
        if (path == null || !path.startsWith(storageRoot)) {
            return false;
        }
        String[] parts = path.split(File.separator);
        String current = null;
        for (int i = 0; i < parts.length; i++) {
            current = current == null ? parts[i] : current + File.separator + parts[i];
            if (!StringUtils.isStringNULL(current) && !storageRoot.contains(current)) {
                File file = new File(current);
                if (!file.exists() && !file.mkdir()) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void createUserDirectory(String devId) {
        // userSubDir is updated before any folder is created, so it holds the new path even when
        // creation fails.
        userSubDir = rootDir + File.separator + devId;
        File rootFile = new File(rootDir);
        if (!rootFile.exists()) {
            createDirectory(rootFile.getPath());
        }
        File userFile = new File(userSubDir);
        if (userFile.exists()) {
            return;
        }
        createDirectory(userFile.getPath());
    }

    /**
     * Empties the five static directories and cachePath, then recreates the last device's
     * subfolder so that it exists again after the wipe.
     */
    public static void clearCache() {
        FileUtils.deleteFiles(new File(videoDir));
        FileUtils.deleteFiles(new File(snapshotDir));
        FileUtils.deleteFiles(new File(fileDir));
        FileUtils.deleteFiles(new File(tempDir));
        FileUtils.deleteFiles(new File(downloadDir));
        FileUtils.deletePath(cachePath);
        if (!StringUtils.isStringNULL(AppDataManager.getInstance().getLastDevId())) {
            createUserDirectory(AppDataManager.getInstance().getLastDevId());
        }
    }

    public static long getCacheSize() {
        // onCreate gives downloadDir the same record directory as videoDir, so the equality check
        // stops it being counted twice; with a 40 MB record folder the download term adds 0.
        return 0 + FileUtils.getFolderSize(videoDir) + FileUtils.getFolderSize(snapshotDir) + FileUtils.getFolderSize(fileDir) + FileUtils.getFolderSize(tempDir) + (downloadDir != null && downloadDir.equals(videoDir) ? 0 : FileUtils.getFolderSize(downloadDir));
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static String getLogFilePath() {
        // appDataDir already ends with a separator, so this yields
        // storageRoot/<folder>/logo/log.txt, which is not the logDirectory file that onCreate
        // passes to LogInit.
        return appDataDir + "logo/log.txt";
    }

    public void initLanguage() {
        // Picks an asset under language/ from the default locale's language, also checking the
        // country for Chinese and Korean; unmatched languages fall back to en.txt. Example: zh-HK
        // loads zh_TW.txt, while Korean outside KR loads en.txt.
        String language = Locale.getDefault().getLanguage();
        String fileName = "en.txt";
        if (language.compareToIgnoreCase("zh") == 0) {
            String country = Locale.getDefault().getCountry();
            fileName = (country.compareToIgnoreCase("TW") == 0 || country.compareToIgnoreCase("HK") == 0) ? "zh_TW.txt" : "zh_CN.txt";
        } else if (language.compareToIgnoreCase("ko") == 0) {
            fileName = Locale.getDefault().getCountry().compareToIgnoreCase("KR") == 0 ? "ko_kr.txt" : "en.txt";
        } else if (language.compareToIgnoreCase("vi") == 0) {
            fileName = "vi_CN.txt";
        } else if (language.compareToIgnoreCase("de") == 0) {
            fileName = "de_US.txt";
        } else if (language.compareToIgnoreCase("es") == 0) {
            fileName = "es_US.txt";
        } else if (language.compareToIgnoreCase("fr") == 0) {
            fileName = "fr_US.txt";
        } else if (language.compareToIgnoreCase("it") == 0) {
            fileName = "it_US.txt";
        } else if (language.compareToIgnoreCase("ja") == 0) {
            fileName = "ja_CN.txt";
        } else if (language.compareToIgnoreCase("pt") == 0) {
            fileName = "pt_BR.txt";
        } else if (language.compareToIgnoreCase("th") == 0) {
            fileName = "th_CN.txt";
        } else if (language.compareToIgnoreCase("tr") == 0) {
            fileName = "tr.txt";
        } else if (language.compareToIgnoreCase("ru") == 0) {
            fileName = "ru_CN.txt";
        }
        FunSDK.InitLanguage(getAssets(), "language/" + fileName);
    }

    @Override // android.content.ContextWrapper
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex has to be installed here, before onCreate, so that classes in secondary dex
        // files can be loaded later in startup.
        MultiDex.install(this);
    }


    /**
     * 关闭其它的页面
     */
    public void finishOtherActivities(String name) {
        // Finishes every tracked activity except the named one, then clears the whole map, so the
        // kept activity is no longer tracked until it registers again.
        for (String key : this.activities.keySet()) {
            if (!key.equals(name)) {
                this.activities.get(key).finish();
            }
        }
        this.activities.clear();
    }

    /**
     * 获取视频保存路径
     */
    public String getVideoSavePath() {
        // A user-chosen path stored in "my_pref" takes priority over the configured default.
        String string = getSharedPreferences("my_pref", MODE_PRIVATE).getString("video_save_path", null);
        if (string != null) {
            return string;
        }
        return defaultVideoDir;
    }


    public final void initServices() {
        // Runs last in onCreate, after paths and the SDK are ready.
        EventDispatcher.getInstance().setResultListener(EventHelper.create(this));
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public boolean isActive() {
        return active;
    }



    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        // When ScreenUtil.shouldInitialize returns false nothing below runs, so the static paths,
        // instance and the activities map all stay null.
        if (!ScreenUtil.shouldInitialize(this)) {
            return;
        }
        SettingsStore.application = this;
        // Installed before SDK setup so that any uncaught exception thrown from here on reaches
        // the crash handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        DewarpWhitelist.getInstance().init(this);
        // The init struct is filled field by field and serialized with ByteUtils.toBytes before
        // InitExV2 receives it.
        SInitParam sInitInfo = new SInitParam();
        sInitInfo.st_0_nAppType = 5;
        ByteUtils.setValue(sInitInfo.st_1_nSource, "xmshop");
        ByteUtils.setValue(sInitInfo.st_2_language, Locale.getDefault().getLanguage());
        FunSDK.InitExV2(0, ByteUtils.toBytes(sInitInfo), 3, "ACME_", null, 0);
        FunSDK.SetFunIntAttr(14, 1);
        FunSDK.SetApplication(this);
        FunSDK.SysSetServerIPPort("APP_SERVER", "app.xmeye.net", 443);
        FunSDK.SysSetServerIPPort("CAPS_SERVER", "caps.xmcsrv.net", 443);
        FunSDK.SysSetServerIPPort("UPGRADE_SERVER", "fw.acme.example", 8083);
        FunSDK.SysSetServerIPPort("ALC_ALM_SERVER", "http://access-alc.secu100.net", 6603);
        FunSDK.SysInitNet("223.4.33.127;54.84.132.236;112.124.0.188", 15010);
        // Must be set before any path below is derived from it and before createDirectory is
        // called.
        storageRoot = ScreenUtil.getStorageRoot(this);

        // The package name selects the data folder name and the DeviceTypeChecker flag; both
        // branches run the same cloud platform init from the APP_UUID, APP_KEY, APP_SECRET and
        // APP_MOVECARD meta-data, and only the first branch registers an extra server.
        boolean isBranded = !ParseVersionUtils.getPackageName(this).equals("com.xm.xmcsee");
        DeviceTypeChecker.isMainApp = isBranded;
        if (isBranded) {
            appDataDir = storageRoot + File.separator + "Acme" + File.separator;
            try {
                ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                FunSDK.XMCloundPlatformInit(applicationInfo.metaData.getString("APP_UUID"), applicationInfo.metaData.getString("APP_KEY"), applicationInfo.metaData.getString("APP_SECRET"), applicationInfo.metaData.getInt("APP_MOVECARD"));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            FunSDK.SysSetServerIPPort("VIDEO_SQUARE", "m.square030.com", 443);
        } else {
            appDataDir = storageRoot + File.separator + "XMCSee" + File.separator;
            try {
                ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                FunSDK.XMCloundPlatformInit(applicationInfo.metaData.getString("APP_UUID"), applicationInfo.metaData.getString("APP_KEY"), applicationInfo.metaData.getString("APP_SECRET"), applicationInfo.metaData.getInt("APP_MOVECARD"));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        defaultImageDir = ConfigManager.getInstance(this).getImageDir();
        defaultVideoDir = ConfigManager.getInstance(this).getVideoDir();
        snapshotDir = ConfigManager.getInstance(this).getSnapshotDir();
        videoDir = ConfigManager.getInstance(this).getRecordDir();
        fileDir = ConfigManager.getInstance(this).getFileDir();
        tempDir = ConfigManager.getInstance(this).getTempDir();
        cloudId = ConfigManager.getInstance(this).getUuidDir();
        userDirectory = ConfigManager.getInstance(this).getUserDir();
        logDirectory = ConfigManager.getInstance(this).getLogDir();
        // downloadDir reuses the record directory, the same value as videoDir, which getCacheSize
        // relies on.
        downloadDir = ConfigManager.getInstance(this).getRecordDir();
        ConfigManager.getInstance(this).prepareCacheDir();
        // Created here; addActivity also creates it lazily if it is still null.
        this.activities = new HashMap<>();
        ConfigManager.getInstance(this).initDirectories();
        ConfigManager.getInstance(this).init(this);
        FunSDK.SetFunStrAttr(3, cloudId);
        FunSDK.SetFunStrAttr(2, ConfigManager.getInstance(this).getSdkConfigPath());
        FunSDK.SetFunStrAttr(9, ConfigManager.getInstance(this).getSdkDataPath());
        FunSDK.SetFunStrAttr(10, ConfigManager.getInstance(this).getSdkTempPath());
        FunSDK.SetFunIntAttr(22, 1);
        SharedPrefs prefs = SharedPrefs.getInstance(this);
        // The output mask ORs the three preferences; with the defaults it is 1 | 2 | 0 = 3, and
        // the literal 0 does not change it.
        FunSDK.LogInit(0, prefs.getString("logging_server", "123.59.14.61"), prefs.getInt("logging_port", 9911), logDirectory + "/log.txt", prefs.getInt("logging_ui", 1) | 0 | prefs.getInt("logging_file", 2) | prefs.getInt("logging_net", 0));
        initLanguage();
        // Assigned only after every static path and SDK setting is in place, so callers of
        // getInstance see a finished setup.
        instance = this;
        String ringtoneUri = "android.resource://" + getPackageName() + "/2131558400";
        getSharedPreferences("ringtong", MODE_PRIVATE).getString("RingTongUri", ringtoneUri);
        FishFrameCache.getInstance().init(ConfigManager.getInstance(this).getFishFrameDir(), ScreenUtil.getScreenParam(this));
        // Hardware decoding is enabled only when "device_decoding_type" equals 1; the default of 0
        // disables it.
        DecoderManaer.SetEnableHDec(1 != SharedPrefs.getInstance(this).getInt("device_decoding_type", 0) ? false : true);
        CookieSyncManager.createInstance(this);
        initServices();
    }

    public void finishAllActivities() {
        // Null entries are skipped, and the map is not cleared, so the finished activities stay
        // registered.
        for (Map.Entry<String, Activity> entry : this.activities.entrySet()) {
            Activity value = entry.getValue();
            if (value != null) {
                value.finish();
            }
        }
        // Releases the SDK network layer under the AlarmPushService simple name, after the
        // activities are asked to finish.
        FunSDK.MyUnInitNetSDK(AlarmPushService.class.getSimpleName());
    }

    public String getImageSavePath() {
        String string = getSharedPreferences("my_pref", MODE_PRIVATE).getString("img_save_path", null);
        // Same precedence as getVideoSavePath: the stored "img_save_path" first, else the
        // configured default.
        return string != null ? string : defaultImageDir;
    }

    public void exitApp() {
        for (String key : this.activities.keySet()) {
            // Each activity is asked to finish before the process is killed.
            this.activities.get(key).finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public void addActivity(Activity activity) {
        if (this.activities == null) {
            this.activities = new HashMap<>();
        }
        // A later activity of the same class overwrites the earlier entry, so only the newest one
        // is tracked.
        this.activities.put(activity.getClass().getSimpleName(), activity);
    }

    public void finishActivity(String name) {
        // An unknown name does nothing; a known name is removed from the map even when its stored
        // value is null.
        if (this.activities.containsKey(name)) {
            Activity activity = this.activities.get(name);
            if (activity != null) {
                activity.finish();
            }
            this.activities.remove(name);
        }
    }



    public boolean hasActivity(Class<?> clazz) {
        HashMap<String, Activity> hashMap = this.activities;
        // Returns false when the map was never created, rather than failing.
        if (hashMap != null) {
            return hashMap.containsKey(clazz.getSimpleName());
        }
        return false;
    }

    public void removeActivities(List<String> list) {
        for (String name : list) {
            // Removing through the iterator lets entries be dropped while iterating; keys are
            // unique, so each name matches at most once, and a repeated name in the list finds
            // nothing on its second pass.
            Iterator<String> it = this.activities.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (key.equals(name)) {
                    this.activities.get(key).finish();
                    it.remove();
                }
            }
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
