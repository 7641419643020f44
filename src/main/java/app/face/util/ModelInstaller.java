package app.face.util;

import android.content.Context;

import java.io.File;

public class ModelInstaller {

    /**
     * Makes sure the model folder exists and returns its path, the key the detector loads the model
     * from; an empty string when the folder cannot be made.
     */
    public static String install(Context context, String dir) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return "";
        }
        return folder.getAbsolutePath();
    }
}
