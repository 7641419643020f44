/*
 * Catches uncaught exceptions, appends a text report (separator, timestamp, extraInfo key=value
 * lines and stack traces) to the application's log file, then schedules AlarmPushService to start
 * one second later and exits the app. uncaughtException calls handleException, which calls
 * writeCrashReport, which calls appendToFile. handleException returns true for any non-null
 * throwable even when writing fails, so the earlier default handler runs only when ex is null and
 * that handler exists. defaultHandler is captured when the object is constructed, so it holds
 * whichever handler was the default before this one was installed.
 */
package app.devicelist;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mobile.main.MyApplication;
import com.sydevia.service.AlarmPushService;

import app.util.FileUtils;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    public MyApplication app;
    /**
     * Each entry becomes one key=value line in every report, in HashMap iteration order.
     */
    public Map<String, String> extraInfo = new HashMap<>();
    public Thread.UncaughtExceptionHandler defaultHandler = Thread
            .getDefaultUncaughtExceptionHandler();

    public CrashHandler(MyApplication app)
    {
        this.app = app;
    }

    public final boolean handleException(Throwable ex)
    {
        if (ex == null)
        {
            return false;
        }

        try
        {
            // Failures while writing are printed and swallowed, so a crash report problem never
            // stops the restart path.
            writeCrashReport(ex);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return true;
    }

    public final boolean writeCrashReport(Throwable ex) throws Exception
    {
        StringBuffer sb = new StringBuffer();

        boolean isSucceed = false;

        try
        {
            sb.append("---------------------------------XM_APP_Crash----------------------------------\r\n");

            // The timestamp uses the device's default time zone and locale.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String time = formatter.format(curDate);

            sb.append("\r\n" + time + "\n");

            for (Map.Entry<String, String> entry : extraInfo.entrySet())
            {
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append(key + "=" + value + "\n");
            }

            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);

            ex.printStackTrace(printWriter);

            // After the main trace, each cause in the chain is printed again as its own trace,
            // from the nearest cause outwards.
            Throwable cause = ex.getCause();
            while (cause != null)
            {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }

            printWriter.flush();
            printWriter.close();

            String result = writer.toString();
            sb.append(result);

            isSucceed = appendToFile(sb.toString());
        }
        catch (Exception e)
        {
            // On a failure partway through, whatever was built so far is appended with a note; an
            // exception from this second append leaves the method and is caught in
            // handleException.
            Log.e("CatchExcep", "an error occured while writing file...", e);

            sb.append("an error occured while writing file...\r\n");

            appendToFile(sb.toString());

            isSucceed = false;
        }

        return isSucceed;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // Reached with ex null and no default handler, the else branch still schedules the restart
        // and exits.
        if (!handleException(ex) && defaultHandler != null)
        {
            defaultHandler.uncaughtException(thread, ex);
        }
        else
        {
            Intent intent = new Intent(app.getApplicationContext(), AlarmPushService.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            PendingIntent restartIntent = PendingIntent
                    .getService(app.getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );
            // 退出程序
            AlarmManager mgr = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            // RTC fires by wall-clock time 1000 ms from now without waking the device, and the
            // PendingIntent then starts AlarmPushService after the process has exited.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
                    restartIntent);

            app.exitApp();
        }

    }

    public static boolean appendToFile(String content) throws Exception
    {
        boolean isSucceed = false;

        // The report is written only when FileUtils.ensureFile reports success for the log path;
        // otherwise nothing is written and false is returned.
        if (FileUtils.ensureFile(MyApplication.getLogFilePath()))
        {
            String path = MyApplication.getLogFilePath();

            // The true flag opens the file in append mode, so reports accumulate rather than
            // overwrite; getBytes encodes with the platform default charset.
            FileOutputStream fos = new FileOutputStream(path, true);
            try
            {
                fos.write(content.getBytes());
                fos.flush();
            }
            finally
            {
                // Closing in finally releases the file even when write or flush throws, and the
                // exception still propagates to the caller.
                fos.close();
            }

            isSucceed = true;
        }
        else
        {
            isSucceed = false;
        }

        return isSucceed;
    }

}
