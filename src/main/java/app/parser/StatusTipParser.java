package app.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Reads the InquiryStatus of a sensor reply into a DeviceStatus and gives its battery level as the
 * tip, e.g. "80%"; null when the reply carries no level.
 */
public class StatusTipParser implements ResponseParser {

    public DeviceStatus read(String response) {
        JSONObject status = JSON.parseObject(response).getJSONObject("InquiryStatus");
        DeviceStatus deviceStatus = new DeviceStatus();
        deviceStatus.type = status.getIntValue("DevType");
        deviceStatus.mode = status.getIntValue("Mode");
        deviceStatus.state = status.getIntValue("State");
        deviceStatus.code = status.getIntValue("Code");
        deviceStatus.level = status.containsKey("Level") ? status.getIntValue("Level") : -1;
        return deviceStatus;
    }

    @Override
    public String parse(String response) {
        DeviceStatus status = read(response);
        return status.level < 0 ? null : status.level + "%";
    }
}
