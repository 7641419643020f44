/*
 * Plays a notification ringtone for at most 45 seconds. The sound is the URI saved under
 * "RingTongUri" in SharedPrefs when the shared instance is built, or the default notification
 * sound if none is saved. play starts it and posts a delayed stop on the handler; stop cancels
 * that post and silences the sound.
 */
package app.devicelist;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;

import app.util.SharedPrefs;

public class RingtonePlayer {

    public Context context;
    public Handler handler;
    public static RingtonePlayer instance;
    public Ringtone ringtone;
    public static String ringtoneUri;

    public RingtonePlayer(Context context) {
        this.context = context;
        loadRingtone(SharedPrefs.getInstance(context).getString("RingTongUri", null));
        // The no-argument Handler binds to the creating thread's Looper, so the first getInstance
        // call must come from a thread that has one, such as the main thread.
        handler = new Handler();
    }

    public static synchronized RingtonePlayer getInstance(Context context) {
        if (instance == null) {
            instance = new RingtonePlayer(context);
        }
        return instance;
    }

    public synchronized boolean play() {
        boolean success = false;
        try {
            if (ringtone == null) {
                loadRingtone(ringtoneUri);
            }
            // Play only starts when the ringtone is silent, so a second call while it plays
            // returns false and posts no extra stop.
            if (ringtone != null && !ringtone.isPlaying()) {
                ringtone.play();
                if (handler != null) {
                    handler.postDelayed(()->{
                        ringtone.stop();
                    }, 45 * 1000);
                }
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    public synchronized void stop() {
        if (handler != null) {
            // Removing every callback cancels the pending 45-second stop, so it cannot cut off a
            // later play.
            handler.removeCallbacksAndMessages(null);
        }
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
    }

    public final Uri getDefaultRingtoneUri() {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        return uri;
    }

    /**
     * A null string selects the default notification URI; the chosen URI is then resolved to a
     * Ringtone with the application context.
     */
    public synchronized Ringtone loadRingtone(String ringtoneUriUri) {
        Uri uri = getDefaultRingtoneUri();
        if (ringtoneUriUri != null) {
            uri = Uri.parse(ringtoneUriUri);
            if (uri == null) {
                uri = getDefaultRingtoneUri();
            }
        }

        ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), uri);
        return ringtone;
    }
}
