package app.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Makes saved pictures show in the system gallery.
 */
public class ImageSaver {
    private static ImageSaver instance;
    private final Context context;

    private ImageSaver(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageSaver getInstance(Context context) {
        if (instance == null) {
            instance = new ImageSaver(context);
        }
        return instance;
    }

    public void addImage(String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/jpeg"}, null);
    }
}
