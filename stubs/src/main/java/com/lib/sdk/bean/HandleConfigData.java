// Stands in for the device SDK's HandleConfigData: the JSON envelope of device configs and commands.
package com.lib.sdk.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson2.JSONWriter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device JSON is {"Name":"X","SessionID":"0x..","X":value}; value is an object, an array (one
 * entry per channel) or a plain value. Beans travel with their field names as the JSON keys.
 */
public class HandleConfigData<T> {
    private T obj;

    public boolean getDataObj(String json, Class<?> cls) {
        return getDataObj(json, cls, null);
    }

    /** Parses the value under name (by default the envelope's "Name") into cls, a List of cls for an array. */
    @SuppressWarnings("unchecked")
    public boolean getDataObj(String json, Class<?> cls, String name) {
        try {
            JSONObject root = JSON.parseObject(json);
            Object value = root.get(name != null ? name : root.getString("Name"));
            if (value instanceof JSONArray) {
                obj = (T) ((JSONArray) value).toJavaList(cls);
            } else if (value instanceof JSONObject) {
                obj = (T) ((JSONObject) value).toJavaObject(cls);
            } else {
                obj = (T) value;
            }
            return obj != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public T getObj() {
        return obj;
    }

    public static String getFullName(String name, int channel) {
        return channel < 0 ? name : name + ".[" + channel + "]";
    }

    public static String getSendData(String name, Object bean) {
        return getSendData(name, null, bean);
    }

    public static String getSendData(String name, String sessionId, Object bean) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("Name", name);
        if (sessionId != null) {
            json.put("SessionID", sessionId);
        }
        json.put(name, bean);
        return com.alibaba.fastjson2.JSON.toJSONString(json, JSONWriter.Feature.FieldBased);
    }
}
