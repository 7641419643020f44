// Stands in for the device SDK's CloudMediaDatesBean: the days of a month with cloud records.
// Reply: {"Dates":["yyyy-MM-dd",...]}.
package com.lib.sdk.bean.cloudmedia;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.HashMap;

public class CloudMediaDatesBean {
    /** The listed days keyed "yyyyMMdd"; empty when the reply cannot be read. */
    public HashMap<Object, Boolean> parseJson(String json) {
        HashMap<Object, Boolean> days = new HashMap<>();
        try {
            JSONArray dates = JSON.parseObject(json).getJSONArray("Dates");
            for (int i = 0; dates != null && i < dates.size(); i++) {
                days.put(dates.getString(i).replace("-", ""), true);
            }
        } catch (RuntimeException e) {
            days.clear();
        }
        return days;
    }
}
