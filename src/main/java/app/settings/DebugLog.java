/*
 * Tagged debug logging: each log method writes the message to logcat under its own tag and, when
 * file logging is on, appends a timestamped line to a single logs.txt through writeLog.
 * createLogFile finds the file once, when the class is first loaded, and it reads
 * SettingsStore.application to do so. SettingsStore.application must therefore be set before any
 * DebugLog member is first touched. Otherwise the file stays null, and file logging silently does
 * nothing for the rest of the process.
 */
package app.settings;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DebugLog {

    public static final Boolean debugEnabled = true;
    /**
     * Tied to debugEnabled, so turning debug off also turns file logging off.
     */
    public static final Boolean fileLogEnabled = debugEnabled;
    public static File logFile = createLogFile();
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    public static void logCall(String msg) {
        if (!debugEnabled) return;
        Log.i("IDR_MODULE CALL", msg);
        if (fileLogEnabled) writeLog("IDR_MODULE CALL", msg);
    }

    public static void logPreload(String msg) {
        if (!debugEnabled) return;
        Log.i("IDR_MODULE PRELOAD", msg);
        if (fileLogEnabled) writeLog("IDR_MODULE PRELOAD", msg);
    }
    public static void logQuickCall(String msg) {
        if (!debugEnabled) return;
        Log.i("IDR_MODULE QUICK_C", msg);
        if (fileLogEnabled) writeLog("IDR_MODULE QUICK_C", msg);
    }
    public static void logSleep(String msg) {
        if (!debugEnabled) return;
        Log.i("IDR_MODULE SLEEP", msg);
        if (fileLogEnabled) writeLog("IDR_MODULE SLEEP", msg);
    }
    public static void logService(String msg) {
        if (!debugEnabled) return;
        Log.i("IDR_MODULE S_SERVICE", msg);
        if (fileLogEnabled) writeLog("IDR_MODULE S_SERVICE", msg);
    }

    public static void logState(String msg) {
        if (!debugEnabled) return;
        Log.i("IDR_MODULE STATE", msg);
        if (fileLogEnabled) writeLog("IDR_MODULE STATE", msg);
    }
    public static void logWeak(String msg) {
        if (!debugEnabled) return;
        Log.i("IDR_MODULE WEAK", msg);
        if (fileLogEnabled) writeLog("IDR_MODULE WEAK", msg);
    }

    public static void writeLog(String flag, String msg) {
        // Also drops the line if the file was deleted after startup, since nothing here recreates
        // it.
        if(SettingsStore.application == null || logFile == null || !logFile.exists()) return;
        // Each line has the shape "dd/MM/yyyy HH:mm:ss - flag - msg" and ends with CRLF.
        msg = dateFormat.format(new Date()) + " - " + flag + " - " + msg;
        // Opens in append mode and closes on each call, so each line reaches the file before
        // returning; write errors are swallowed.
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(logFile, true))) {
            bufferedWriter.write(msg);
            bufferedWriter.write("\r\n");
            bufferedWriter.flush();
        } catch (Exception ex) {}
    }

    public static File createLogFile() {
        try {
            File dir;
            // Prefers the app's external "Log" directory when external storage is mounted, and
            // otherwise uses a Log folder under internal files.
            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                if (SettingsStore.application.getExternalFilesDir("Log") == null) {
                    return null;
                }
                dir = new File(SettingsStore.application.getExternalFilesDir("Log").getPath() + "/");
            }else {
                if (SettingsStore.application.getFilesDir() == null) {
                    return null;
                }
                dir = new File(SettingsStore.application.getFilesDir().getPath() + "/Log/");
            }
            //判断文件目录是否存在
            if (!dir.exists()) dir.mkdir();
            File logFile = new File(dir.getPath() + "/logs.txt");
            if (logFile.exists()) return logFile;
            try {
                logFile.createNewFile();
            } catch (Exception ex) {}
            return logFile;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
