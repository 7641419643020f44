/*
 * Keeps one WeakUp object per device serial in a map and routes per-serial calls to it: state
 * reads and writes, a server state query with a callback, and teardown. Serials come from the
 * constructor array or from addWeakUp. removeWeakUp drops one entry, while destroyAll calls
 * onDestroy on each entry before emptying the map.
 */
package app.idr.alarm;

import android.text.TextUtils;

import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.WeakUp;

import java.util.HashMap;
import java.util.Map;

public class WeakUpRegistry {

    public HashMap<String, WeakUp> weakUps;

    /**
     * A null or empty array leaves the map empty; a repeated serial keeps only its last WeakUp.
     */
    public WeakUpRegistry(String[] list) {
        this.weakUps = new HashMap();
        if (list != null && list.length > 0) {
            for (int i = 0; i < list.length; i++) {
                this.weakUps.put(list[i], new WeakUp(list[i]));
            }
        }
    }
    public boolean getDevState(String devSn, CallBack callBack) {
        boolean result = false;
        if (TextUtils.isEmpty(devSn)) return result;
        WeakUp weakUp = this.weakUps.get(devSn);
        if (weakUp == null) {
            return result;
        }
        // Returns whatever the WeakUp's own server query returns; an unknown or empty serial gives
        // false without touching the callback.
        return weakUp.getDevStateFromServer(callBack);
    }

    public boolean removeWeakUp(String serial) {
        boolean result = false;
        if (TextUtils.isEmpty(serial)) return result;
        if (this.weakUps != null && this.weakUps.containsKey(serial)) {
            // Drops the entry without calling its onDestroy.
            this.weakUps.remove(serial);
            result = true;
        }
        return result;
    }

    public int getState(String devSn) {
        // Integer.MIN_VALUE is the "no such device" answer, so callers must not treat it as a real
        // state.
        int i = Integer.MIN_VALUE;
        if (TextUtils.isEmpty(devSn)) return i;
        if (this.weakUps == null || !this.weakUps.containsKey(devSn)) return i;
        WeakUp state = this.weakUps.get(devSn);
        if (state == null) {
            return i;
        }
        return state.getState();
    }

    public boolean addWeakUp(String serial) {
        boolean result = false;
        if (TextUtils.isEmpty(serial)) return result;
        if (this.weakUps == null) {
            this.weakUps = new HashMap();
        }
        // An existing serial gets a fresh WeakUp in place of the old one.
        this.weakUps.put(serial, new WeakUp(serial));
        return true;
    }

    public boolean setState2(String devSn, int devState) {
        boolean result = false;
        if (TextUtils.isEmpty(devSn)) return result;
        if (this.weakUps == null || !this.weakUps.containsKey(devSn)) return result;
        this.weakUps.get(devSn).setState(devState);
        return true;
    }

    public void destroyAll() {
        HashMap<String, WeakUp> weakUps = this.weakUps;
        if (weakUps != null) {
            for (Map.Entry<String, WeakUp> entry : weakUps.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().onDestroy();
                }
            }
            weakUps.clear();
        }
    }


}
