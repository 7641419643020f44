/*
 * Lazily created singleton that pairs a partial CPU wake lock with one bound Activity kept through
 * a weak reference. bindActivity finishes any previously bound activity and stores the new one. If
 * the screen is already on, it finishes the new activity at once; closeActivity also releases the
 * lock. It then acquires the wake lock, so a lock is requested after every bind. launchAutoPopApp
 * starts LiveActivity when the is_auto_pop_app preference equals 1.
 */
package app.devicelist;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import com.sydevia.activity.LiveActivity;

import app.util.SharedPrefs;

import java.lang.ref.WeakReference;

public class WakeLockHelper
{
    public static WakeLockHelper instance = null;
    public Context context;
    /**
     * Stays null until acquireWakeLock creates it and is reset to null on release, so each acquire
     * after a release builds a fresh lock.
     */
    public PowerManager.WakeLock wakeLock = null;

    // Activity 弱引用
    public WeakReference<Activity> activityRef;

    public WakeLockHelper(Context context)
    {
        this.context = context;
    }

    public static WakeLockHelper getInstance(Context context)
    {
        if (instance == null)
        {
            // The application context is stored so the singleton does not keep the calling
            // Activity alive.
            instance = new WakeLockHelper(context.getApplicationContext());
        }

        return instance;
    }

    public void closeActivity()
    {
        if (activityRef != null)
        {
            System.out.println("TEST444444444444444444444444");

            // Locks on the reference object itself; activityRef is cleared only when the activity
            // was still alive, so a collected activity leaves a reference whose get returns null.
            synchronized (activityRef)
            {
                Activity activity = activityRef.get();

                if (activity != null)
                {
                    System.out.println("TEST55555555555555555555555");

                    activity.finish();
                    activityRef = null;
                }
            }
        }

        releaseWakeLock();

        System.out.println("TEST6666666666666666666666");
    }

    public final void releaseWakeLock()
    {
        // A lock that exists but is not held stays in the field, and acquireWakeLock then neither
        // creates nor acquires another.
        if (wakeLock != null && wakeLock.isHeld())
        {
            System.out.println("call releaseWakeLock");
            wakeLock.release();
            wakeLock = null;
        }
    }

    public void launchAutoPopApp()
    {

        // Missing preference defaults to 0, so the activity is launched only after the flag has
        // been stored as 1.
        int isAutoPopApp = SharedPrefs
                .getInstance(context)
                .getInt("is_auto_pop_app", 0);

        if (isAutoPopApp == 1)
        {

            LiveActivity.launch(context);

        }
    }

    public void bindActivity(Activity activity)
    {
        // 记录弱引用
        if (activityRef != null)
        {System.out.println("TEST111111111111111111111");
            closeActivity();
        }System.out.println("TEST2222222222222222222222");

        // Stored before the screen check so closeActivity can finish this same activity when the
        // screen is on.
        activityRef = new WeakReference<Activity>(activity);

        PowerManager mPowerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

        if (mPowerManager.isScreenOn())
        {System.out.println("TEST3333333333333333333333");
            closeActivity();
        }

        // Runs after any closeActivity above, so the lock that call released is taken again here.
        acquireWakeLock();
    }

    public final void acquireWakeLock()
    {
        if (wakeLock == null)
        {
            PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // PARTIAL_WAKE_LOCK keeps the CPU running with the screen allowed off,
            // ON_AFTER_RELEASE resets the screen timeout on release, and the class name is the
            // lock's tag.
            wakeLock = mPowerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK |
                            PowerManager.ON_AFTER_RELEASE,
                    WakeLockHelper.class.getCanonicalName());

            if (wakeLock != null)
            {
                System.out.println("call acquireWakeLock");
                // acquire with no timeout holds the lock until releaseWakeLock is called.
                wakeLock.acquire();
            }
        }
    }
}
