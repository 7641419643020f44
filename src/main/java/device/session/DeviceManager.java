/*
 * Tracks the connection state of a set of devices by serial number and the preview handles cached
 * for them. State is held in a WeakUpRegistry and handles in a PreviewRegistry. Public methods
 * ignore an empty serial and hand off to those registries. The instance registers itself with the
 * default EventBus on construction, so that device sleep events update state and drop the cache.
 * release must be called to unregister and free both registries.
 */
package device.session;

import android.content.Context;
import android.text.TextUtils;

import app.idr.alarm.PreviewRegistry;
import app.idr.alarm.WeakUpRegistry;

import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.IDRStateResult;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 设备管理类
 * 管理连接状态
 * 管理画面Cache
 **/
public class DeviceManager {
    public WeakUpRegistry config;
    public PreviewRegistry cache;
    /**
     * Held weakly so the manager does not keep the context alive.
     */
    public WeakReference<Context> contextRef;

    /**
     * Registers with EventBus immediately; without a later release call, the bus keeps this
     * instance reachable.
     */
    public DeviceManager(Context context, String[] sns) {
        config = new WeakUpRegistry(sns);
        cache = new PreviewRegistry();
        contextRef = new WeakReference<>(context);
        EventBus.getDefault()
                .register(this);
    }

    /**
     * 修改配置
     *
     * @param sn sn
     * @param value 配置值
     */
    public void updateState(String sn, int value) {
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        int used = config.getState(sn);
        // The new value is written only if the stored state is 10002 or 10004; otherwise the call
        // has no effect.
        if (!(used == 10002 || used == 10004)) {
            return;
        }
        config.setState2(sn, value);
    }

    /**
     * 取消缓存
     *
     * @param sn sn
     */
    public void forgetDevice(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return;
        }

        config.removeWeakUp(sn);
        clearCache(sn);
    }

    /**
     * 查询配置值
     */
    public int queryCode(String sn) {
        if (TextUtils.isEmpty(sn)) {
            // Integer.MIN_VALUE marks an empty serial, distinct from any state the registry
            // returns for a real device.
            return Integer.MIN_VALUE;
        }
        return config.getState(sn);
    }

    /**
     * 获取缓存Handle
     */
    public int popCachedValue(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return 0;
        }
        // The handle is read before the entry is released, so the caller takes the value as the
        // cache entry is dropped.
        int handle = cache.getPreviewHandle2(sn);
        cache.release(sn);
        return handle;
    }

    /**
     * 清除缓存中的设备
     *
     * @param sn sn
     */
    public void clearCache(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        cache.stopPreview(sn);
        cache.release(sn);
    }

    /**
     * Called by EventBus for each posted IDRStateResult. It stores the reported state and stops
     * and frees any cached preview for that serial.
     */
    @Subscribe
    public void receiverIDRSleep(IDRStateResult message) {
        config.setState2(message.getSN(), message.getState());
        clearCache(message.getSN());
    }

    /**
     * Marks the device awake, whatever state is stored for it.
     */
    public void markAwake(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        config.setState2(sn, 10001);
    }

    public void disconnect(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        // Disconnecting only registers the serial with the wake-up registry; the cached preview is
        // left in place.
        config.addWeakUp(sn);
    }

    public boolean connect(String sn, CallBack callback) {
        if (TextUtils.isEmpty(sn) || callback == null) {
            return false;
        }
        // Returns false for an empty serial or a null callback without querying; otherwise the
        // registry's answer is returned.
        return config.getDevState(sn, callback);
    }

    /**
     * Each field is checked for null before it is torn down; EventBus unregistration runs last.
     */
    public void release() {
        if (config != null) {
            config.destroyAll();
        }
        if (cache != null) {
            cache.releaseAll();
        }
        if (contextRef != null) {
            contextRef.clear();
        }
        EventBus.getDefault()
                .unregister(this);
    }
}
