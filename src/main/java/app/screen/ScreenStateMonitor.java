/*
 * Relays screen-on, unlock and screen-off broadcasts to one ScreenListener via an inner receiver
 * registered on the application context. The constructor creates the receiver, setListener stores
 * the listener and registers the receiver, and unregister detaches it and clears both fields.
 */
package app.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 监控屏幕开关状态的类
 */
public class ScreenStateMonitor {
    public Context appContext;

    public interface ScreenListener {
        public void onScreenOn();
        public void onScreenOff();
    }

    public class ScreenReceiver extends BroadcastReceiver {
        // 上一次接收到的广播
        public String lastAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            lastAction = intent.getAction();
            // Both screen-on and unlock map to onScreenOn, so one wake followed by an unlock calls
            // it twice.
            if (Intent.ACTION_SCREEN_ON.equals(lastAction) || Intent.ACTION_USER_PRESENT.equals(lastAction)){
                if (listener != null)
                    listener.onScreenOn();
            }else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)){
                if (listener != null)
                    listener.onScreenOff();
            }
        }
    }

    public ScreenReceiver receiver;
    public ScreenListener listener;

    /**
     * 注册屏幕状态广播
     */
    public final void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        if (Build.VERSION.SDK_INT >= 33) {
            // RECEIVER_EXPORTED exists only from API 33, so older levels use the two-argument
            // call.
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    public ScreenStateMonitor(Context context) {
        // The application context keeps the registration from holding an Activity.
        appContext = context.getApplicationContext();
        receiver = new ScreenReceiver();
    }

    /**
     * 反注册广播，防止内存泄露
     */
    public void unregister() {
        // Throws IllegalArgumentException if the receiver was never registered, so setListener
        // must come first.
        appContext.unregisterReceiver(receiver);
        receiver = null;
        listener = null;
    }

    /**
     * 设置当前监听对象，并开始监听广播
     */
    public void setListener(ScreenListener listener) {
        this.listener = listener;
        register();
    }
}
