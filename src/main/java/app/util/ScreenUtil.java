package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.core.AppContext;

/**
 * Screen sizes, text checks, WiFi and device values and app paths used across the screens.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The height of the whole display, system bars included.
     */
    public static int getFullHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static DisplayMetrics getScreenParam(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isNumeric(String text) {
        return text != null && text.matches("-?\\d+");
    }

    public static boolean isEmail(String text) {
        return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    public static boolean isPhoneNumber(String text) {
        return text != null && text.matches("\\+?\\d{6,15}");
    }

    /**
     * An account password: 8 to 32 visible ASCII characters.
     */
    public static boolean isPasswordValid(String text) {
        return text != null && text.matches("[\\x21-\\x7E]{8,32}");
    }

    /**
     * A device password: visible ASCII characters only.
     */
    public static boolean isValidInput(String text) {
        return text != null && text.matches("[\\x21-\\x7E]*");
    }

    public static boolean isValidCode(String text) {
        return text != null && text.matches("[0-9A-Za-z]+");
    }

    /**
     * A time of day such as "08:30:00".
     */
    public static boolean isValidDate(String text) {
        return text != null && text.matches("\\d{1,2}:\\d{2}(:\\d{2})?");
    }

    /**
     * A device serial number: 16 to 32 letters and digits.
     */
    public static boolean isValidSn(String sn) {
        return sn != null && sn.matches("[0-9A-Za-z]{16,32}");
    }

    public static int getTextLength(String text) {
        return text == null ? 0 : text.getBytes(StandardCharsets.UTF_8).length;
    }

    public static String formatDate(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * A size in KB, as megabytes from 1 MB on.
     */
    public static String formatSize(int kilobytes) {
        if (kilobytes < 1024) {
            return kilobytes + "K";
        }
        return String.format(Locale.ENGLISH, "%.2fM", kilobytes / 1024f);
    }

    public static String formatTimeUnit(int value) {
        return String.format(Locale.ENGLISH, "%02d", value);
    }

    /**
     * Minutes as days, hours and minutes.
     */
    public static int[] toDayHourMinute(int minutes) {
        return new int[]{minutes / 1440, minutes / 60 % 24, minutes % 60};
    }

    /**
     * The SSID without the quotes that WifiInfo puts around it.
     */
    public static String encodeSsid(String ssid) {
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * A WEP key given as 10 or 26 hex digits, as the characters those bytes stand for.
     */
    public static String encodePassword(String hexKey) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < hexKey.length(); i += 2) {
            sb.append((char) Integer.parseInt(hexKey.substring(i, i + 2), 16));
        }
        return sb.toString();
    }

    /**
     * 0 open, 1 WPA, 2 WPA2, 3 WEP, from a scan result's capabilities.
     */
    public static int parseSecurityType(String capabilities) {
        if (capabilities == null) {
            return 0;
        }
        if (capabilities.contains("WPA2") || capabilities.contains("RSN")) {
            return 2;
        }
        if (capabilities.contains("WPA")) {
            return 1;
        }
        return capabilities.contains("WEP") ? 3 : 0;
    }

    public static boolean isContextValid(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }

    public static boolean isTopActivity(Context context, String className) {
        Activity top = AppContext.getTopActivity();
        return top != null && top.getClass().getName().equals(className);
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True in the app's main process only.
     */
    public static boolean shouldInitialize(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            java.util.List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == android.os.Process.myPid()) {
                        return context.getPackageName().equals(info.processName);
                    }
                }
            }
            return true;
        }
        return context.getPackageName().equals(Application.getProcessName());
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The token that identifies this install and account to the SDK's push service. No password
     * goes into it.
     */
    public static String getPushToken(Context context, String userName) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    (context.getPackageName() + ":" + userName).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String getStorageRoot(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public static String getThumbnailDir(Context context) {
        File dir = new File(context.getCacheDir(), "thumbnail");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static boolean isFileExists(String path) {
        return FileUtils.exists(path);
    }

    /**
     * Decodes the image at path, scaled down by a power of two to about width x height.
     */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The view drawn as a dot matrix of one bit per pixel, rows top down, the leftmost pixel in
     * the high bit; a pixel is set where the drawing is more than half opaque. Empty while the
     * view has no size (an OSD text not yet set).
     */
    public static byte[] viewToDotBytes(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return new byte[0];
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int rowBytes = (width + 7) / 8;
        byte[] dots = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((bitmap.getPixel(x, y) >>> 24) > 0x80) {
                    dots[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        bitmap.recycle();
        return dots;
    }
}
