/*
 * Turns the screen off while the proximity sensor reports something near, using a proximity
 * screen-off wake lock. start registers this object as the sensor listener. Each reading of 0
 * acquires the lock and any other reading releases it; release unregisters the listener and drops
 * a held lock. One shared instance is kept, built from the first non-null context.
 */
package app.devicelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

public class ProximityWakeManager implements SensorEventListener {

    public PowerManager powerManager;
    public PowerManager.WakeLock wakeLock;

    public SensorManager sensorManager;
    public Sensor proximitySensor;

    public static ProximityWakeManager instance;

    /**
     * Returns null for a null context. Later calls ignore their context and return the first
     * instance.
     */
    public static synchronized ProximityWakeManager getInstance(Context context) {
        if (context == null) {
            return null;
        }

        if (instance == null) {
            instance = new ProximityWakeManager(context);
        }

        return instance;
    }

    @SuppressLint("InvalidWakeLockTag")
    public ProximityWakeManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "AnswerScreenManager");

        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

    }

    public void release() {
        sensorManager.unregisterListener(this);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void start() {
        // Without a proximity sensor nothing is registered, so the lock is never taken.
        if (proximitySensor != null) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The isHeld checks keep acquire and release paired when several readings of the same kind
        // arrive in a row.
        if (event.values[0] == 0) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
