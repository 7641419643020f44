package app.devicelist;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.main.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud storage service of each device ("xmc.service.support", ".enable", ".normal",
 * "xmc.css.pic.support", "xmc.css.vid.expirationtime"), asked from the ability server and kept
 * until the cache is cleared.
 */
public class CloudServiceManager implements IFunSDKResult {
    private static final String[] NAMES = {"xmc.service.support", "xmc.service.enable", "xmc.service.normal",
            "xmc.css.pic.support", "xmc.css.vid.expirationtime"};
    private static CloudServiceManager instance;
    private final int handle = FunSDK.RegUser(this);
    private final Map<String, Map<String, Object>> cache = new HashMap<>();
    private final Map<Integer, String> requests = new HashMap<>();
    private final Map<String, List<CloudCallback<Map<String, Object>>>> waiting = new HashMap<>();
    private int nextSeq;

    public static synchronized CloudServiceManager getInstance() {
        if (instance == null) {
            instance = new CloudServiceManager();
        }
        return instance;
    }

    /**
     * Gives all the cloud values of the device, whatever services are named (the cloud storage
     * values of "xmc.service" are read under "xmc.css."); refresh asks the server even when they
     * are cached. A failed query gives null.
     */
    public void queryCloud(Context context, String devId, boolean refresh, CloudCallback<Map<String, Object>> callback, String... services) {
        if (!refresh && cache.containsKey(devId)) {
            callback.onResult(cache.get(devId));
            return;
        }
        List<CloudCallback<Map<String, Object>>> list = waiting.get(devId);
        if (list != null) {
            list.add(callback);
            return;
        }
        list = new ArrayList<>();
        list.add(callback);
        waiting.put(devId, list);
        int seq = ++nextSeq;
        requests.put(seq, devId);
        JSONObject json = new JSONObject();
        json.put("sn", devId);
        json.put("app", MyApplication.getInstance().getPackageName());
        json.put("caps", NAMES);
        FunSDK.SysGetDevAbilitySetFromServer(handle, json.toJSONString(), seq);
    }

    /**
     * Gives one service value of the device as a Boolean.
     */
    public void queryCloud(Context context, String devId, String name, boolean refresh, CloudCallback<Boolean> callback) {
        queryCloud(context, devId, refresh, values -> callback.onResult(values != null && Boolean.TRUE.equals(values.get(name))));
    }

    public void cancelQuery(String devId) {
        waiting.remove(devId);
    }

    public void clearCache() {
        cache.clear();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.what != 5073) {
            return 0;
        }
        String devId = requests.remove(ex.seq);
        List<CloudCallback<Map<String, Object>>> list = devId == null ? null : waiting.remove(devId);
        if (list == null) {
            return 0;
        }
        if (msg.arg1 < 0) {
            for (CloudCallback<Map<String, Object>> callback : list) {
                callback.onResult(null);
            }
            return 0;
        }
        Map<String, Object> values = new HashMap<>();
        try {
            JSONObject caps = JSON.parseObject(ex.str).getJSONObject("caps");
            if (caps != null) {
                values.putAll(caps);
            }
        } catch (RuntimeException e) {
            for (CloudCallback<Map<String, Object>> callback : list) {
                callback.onResult(null);
            }
            return 0;
        }
        cache.put(devId, values);
        for (CloudCallback<Map<String, Object>> callback : list) {
            callback.onResult(values);
        }
        return 0;
    }
}
