package com.xm.device.idr;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Helpers of the background push service.
 */
public final class IDRSleepService {

    /**
     * Started by the push service after it went foreground: it takes the same notification id,
     * then leaves foreground and stops, which removes that notification while the push service
     * stays in the foreground.
     */
    public static class InnerService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Notification.Builder builder = new Notification.Builder(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("Background");
            }
            startForeground(Integer.MAX_VALUE - 1, builder.build());
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
