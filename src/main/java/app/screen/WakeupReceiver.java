/*
 * Logs the action of each broadcast it receives and, for one custom wakeup action, logs a restart
 * note.
 */
package app.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WakeupReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("test", "-----------> action : " + intent.getAction());
        // Other actions stop after the first log line.
        if (intent.getAction().equals("com.xm.csee.wakeup.action")) {
            // 唤醒后要做的事
            Log.d("test", " do restart service");
        }
    }
}
