package app.devicelist;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import com.mobile.main.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders under its external files folder: pictures, videos, snapshots, records,
 * received files, temporary files, logs and the SDK's own. Older versions kept pictures and videos
 * in the shared folder MyApplication.appDataDir; restoreFiles moves them here.
 */
public class ConfigManager {
    public interface RestoreCallback {
        void onRestoreResult(boolean success);
    }

    private static final String[] MEDIA_DIRS = {"image", "video"};
    private static ConfigManager instance;
    private final File root;
    private final Context app;

    private ConfigManager(Context context) {
        app = context.getApplicationContext();
        File external = context.getApplicationContext().getExternalFilesDir(null);
        root = external != null ? external : context.getApplicationContext().getFilesDir();
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    private String dir(String name) {
        File dir = new File(root, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getImageDir() {
        return dir("image");
    }

    public String getVideoDir() {
        return dir("video");
    }

    public String getSnapshotDir() {
        return dir("snapshot");
    }

    public String getRecordDir() {
        return dir("record");
    }

    public String getFileDir() {
        return dir("file");
    }

    public String getTempDir() {
        return dir("temp");
    }

    public String getTempFilePath() {
        return getTempDir();
    }

    public String getUuidDir() {
        return dir("uuid");
    }

    public String getUserDir() {
        return dir("user");
    }

    public String getLogDir() {
        return dir("log");
    }

    public String getFishFrameDir() {
        return dir("fishframe");
    }

    public String getSdkConfigPath() {
        return dir("sdk/config");
    }

    public String getSdkDataPath() {
        return dir("sdk/data");
    }

    public String getSdkTempPath() {
        return dir("sdk/temp");
    }

    public void prepareCacheDir() {
        getTempDir();
    }

    public void initDirectories() {
        for (String name : new String[]{"image", "video", "snapshot", "record", "file", "uuid", "user", "log", "fishframe"}) {
            dir(name);
        }
    }

    public void init(Context context) {
        getSdkConfigPath();
        getSdkDataPath();
        getSdkTempPath();
    }

    public boolean hasFilesNeedRestore(Context context) {
        for (String name : MEDIA_DIRS) {
            File[] files = new File(MyApplication.appDataDir, name).listFiles();
            if (files != null && files.length > 0) {
                return true;
            }
        }
        return false;
    }

    public void restoreFiles(Context context, RestoreCallback callback) {
        boolean success = true;
        for (String name : MEDIA_DIRS) {
            File[] files = new File(MyApplication.appDataDir, name).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                success &= files[i].renameTo(new File(dir(name), files[i].getName()));
            }
        }
        if (callback != null) {
            callback.onRestoreResult(success);
        }
    }

    /**
     * Copies the content of uri into the received-files folder; the copy's path, or null.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // the provider gives no name: the last path segment stays
        }
        File target = new File(getInstance(context).getUserDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return target.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * A content URI through the app's file provider for a file in the app's folders.
     */
    public static String getMediaUri(Context context, String path) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(path)).toString();
    }
}
