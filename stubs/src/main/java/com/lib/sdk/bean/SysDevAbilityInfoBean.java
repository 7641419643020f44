// Stands in for the device SDK's SysDevAbilityInfoBean: asks the ability server what a device supports.
// Request: {"sn","hw","sw","tp","app","caps":[name]}; reply: {"caps":{name:true|false}}.
package com.lib.sdk.bean;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class SysDevAbilityInfoBean {
    private final SystemInfoBean systemInfo;
    private final String devId;
    private final int devType;
    private JSONObject caps = new JSONObject();

    public SysDevAbilityInfoBean(SystemInfoBean systemInfo, String devId, int devType) {
        this.systemInfo = systemInfo;
        this.devId = devId;
        this.devType = devType;
    }

    public String getSendJson(Context context, String ability) {
        JSONObject json = new JSONObject();
        json.put("sn", devId);
        json.put("hw", systemInfo.getHardWare());
        json.put("sw", systemInfo.getSoftWareVersion());
        json.put("tp", devType);
        json.put("app", context.getPackageName());
        JSONArray names = new JSONArray();
        names.add(ability);
        json.put("caps", names);
        return json.toJSONString();
    }

    public boolean parseJson(String json) {
        try {
            JSONObject reply = JSON.parseObject(json).getJSONObject("caps");
            if (reply == null) {
                return false;
            }
            caps = reply;
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public boolean isConfigSupport(String ability) {
        return caps.getBooleanValue(ability);
    }
}
