/*
 * Opens the system share chooser for a video, an image, several images or plain text. File paths
 * become URIs that depend on the Android version. Below API 24 a file URI is used. From 24 a
 * media-store URI is used, with a FileProvider URI under the package name plus ".fileProvider" as
 * the fallback. Each share method that reaches the end sets a subject from FunSDK.TS("share_soft")
 * and FLAG_ACTIVITY_NEW_TASK, then wraps the intent in a chooser titled by
 * FunSDK.TS("choose_share_type").
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lib.FunSDK;

import app.devicelist.ConfigManager;
import app.util.ScreenUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ShareHelper {
    public static ShareHelper instance;
    public Context context;

    public ShareHelper(Context ctx) {
        context = ctx;
    }

    /**
     * The context from the first call is kept, and contexts passed later are ignored.
     */
    public static ShareHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new ShareHelper(ctx);
        }
        return instance;
    }

    /**
     * A null path shares a text-only intent. A path that is not an existing regular file leaves
     * the intent with no type or stream, and the chooser still opens.
     */
    public void shareVideo(String text) {
        Uri uri;
        Intent it = new Intent(Intent.ACTION_SEND);
        if (text != null) {
            // Names ending in .fvideo are refused with a toast, and no chooser opens.
            if (text.endsWith(".fvideo")) {
                Toast.makeText(context, FunSDK.TS("type_not_support_share"), Toast.LENGTH_LONG).show();
                return;
            }
            File shareFile = new File(text);
            if (shareFile.exists() && shareFile.isFile()) {
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = null;
                    try {
                        // Below API 29 a new video row is inserted whose data column points at the
                        // file. From 29 the URI comes from ConfigManager.getMediaUri.
                        if (Build.VERSION.SDK_INT < 29) {
                            ContentValues contentValues = new ContentValues(2);
                            contentValues.put(MediaStore.MediaColumns.DATA, shareFile.getAbsolutePath());
                            contentValues.put("mime_type", "video/*");
                            uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                        } else {
                            ContentValues contentValues2 = new ContentValues(1);
                            contentValues2.put("relative_path", Environment.DIRECTORY_MOVIES);
                            String mediaUri = ConfigManager.getMediaUri(context, text);
                            uri = Uri.parse(mediaUri);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Any exception above, or a null result, falls back to a FileProvider URI,
                    // which needs a provider registered under that authority.
                    if (uri == null) {
                        uri = FileProvider.getUriForFile(context, ScreenUtil.getPackageName(context) + ".fileProvider", shareFile);
                    }
                } else {
                    // Plain file URIs are used only below API 24, where handing them to other apps
                    // does not raise FileUriExposedException.
                    uri = Uri.fromFile(shareFile);
                }
                it.setType("video/*");
                it.putExtra("android.intent.extra.STREAM", uri);
            }
        } else {
            it.setType("text/plain");
        }
        it.putExtra("android.intent.extra.SUBJECT", FunSDK.TS("share_soft"));
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(it, FunSDK.TS("choose_share_type")));
    }

    public void shareText(String text) {
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/plain");
        it.putExtra("android.intent.extra.SUBJECT", FunSDK.TS("share_soft"));
        it.putExtra("android.intent.extra.TEXT", text);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(it, FunSDK.TS("choose_share_type")));
    }

    /**
     * Follows the same flow as shareVideo for one image, without the .fvideo check. From API 24
     * the image goes through insertImage, so each share adds a new gallery entry. Only
     * FileNotFoundException falls back to FileProvider, and other exceptions propagate.
     */
    public void shareImage(String text) {
        Intent it = new Intent(Intent.ACTION_SEND);
        Uri uri = null;
        if (text != null) {
            File shareFile = new File(text);
            if (shareFile.exists() && shareFile.isFile()) {
                if (Build.VERSION.SDK_INT >= 24) {
                    try {
                        ContentResolver cr = context.getContentResolver();
                        uri = insertImage(cr, shareFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        uri = FileProvider.getUriForFile(context, ScreenUtil.getPackageName(context) + ".fileProvider", shareFile);
                    }
                } else {
                    uri = Uri.fromFile(shareFile);
                }
                it.setType("image/*");
                it.putExtra("android.intent.extra.STREAM", uri);
            }
        } else {
            it.setType("text/plain");
        }
        it.putExtra("android.intent.extra.SUBJECT", FunSDK.TS("share_soft"));
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(it, FunSDK.TS("choose_share_type")));
    }

    /**
     * Switches the action to SEND_MULTIPLE and gathers one URI per existing regular file. Missing
     * paths are skipped, so an empty or all-missing list still opens the chooser with an empty
     * stream list. A null list sends text only.
     */
    public void shareImages(List<String> list) {
        Uri uri;
        Intent it = new Intent(Intent.ACTION_SEND);
        ArrayList<Uri> uris = new ArrayList<>();
        if (list != null) {
            it.setType("image/*");
            it.setAction("android.intent.action.SEND_MULTIPLE");
            for (String filepath : list) {
                File shareFile = new File(filepath);
                if (shareFile.exists() && shareFile.isFile()) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        try {
                            ContentResolver cr = context.getContentResolver();
                            uri = insertImage(cr, shareFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            uri = FileProvider.getUriForFile(context, ScreenUtil.getPackageName(context) + ".fileProvider", shareFile);
                            // Read permission is added to the intent only when a FileProvider URI
                            // was needed.
                            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    } else {
                        uri = Uri.fromFile(shareFile);
                    }
                    uris.add(uri);
                }
            }
            it.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
        } else {
            it.setType("text/plain");
        }
        it.putExtra("android.intent.extra.SUBJECT", FunSDK.TS("share_soft"));
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(it, FunSDK.TS("choose_share_type")));
    }

    /** The gallery URI of the inserted image; a failed insert throws like a missing file. */
    private static Uri insertImage(ContentResolver cr, File shareFile) throws FileNotFoundException {
        String inserted = MediaStore.Images.Media.insertImage(cr, shareFile.getAbsolutePath(), shareFile.getName(), null);
        if (inserted == null) {
            throw new FileNotFoundException(shareFile.getAbsolutePath());
        }
        return Uri.parse(inserted);
    }
}
