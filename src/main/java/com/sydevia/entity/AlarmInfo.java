package com.sydevia.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.sdk.bean.doorlock.DoorLockOpenCountBean;

import java.io.Serializable;

/**
 * 报警消息, parsed from one alarm JSON record. The record text is kept as originJson, which the
 * picture download takes back.
 */
public class AlarmInfo implements Serializable {
    private String id;
    private String sn;
    private String event;
    private String eventEx;
    private String startTime;
    private String pic;
    private int picSize;
    private String pushMsg;
    private boolean videoInfo;
    private LinkCenterExt linkCenterExt;
    private String originJson;

    /**
     * Returns false when the text is not a JSON object; the fields are then left as they were.
     */
    public boolean onParse(String json) {
        JSONObject obj;
        try {
            obj = JSON.parseObject(json);
        } catch (Exception e) {
            return false;
        }
        if (obj == null) {
            return false;
        }
        originJson = json;
        id = obj.getString("ID");
        sn = obj.getString("SN");
        event = obj.getString("Event");
        eventEx = obj.getString("EventEx");
        startTime = obj.getString("StartTime");
        pic = obj.getString("Pic");
        picSize = obj.getIntValue("PicSize");
        pushMsg = obj.getString("PushMsg");
        videoInfo = obj.containsKey("VideoInfo");
        JSONObject ext = obj.getJSONObject("LinkCenterExt");
        if (ext != null) {
            linkCenterExt = new LinkCenterExt();
            linkCenterExt.subSn = ext.getString("SubSn");
            linkCenterExt.msg = ext.getString("Msg");
            linkCenterExt.msgType = ext.getString("MsgType");
            linkCenterExt.dlOpenCountBean = ext.getObject("DlOpenCount", DoorLockOpenCountBean.class);
        }
        return true;
    }

    public String getOriginJson() {
        return originJson;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setEventEx(String eventEx) {
        this.eventEx = eventEx;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getPic() {
        return pic;
    }

    public int getPicSize() {
        return picSize;
    }

    public String getPushMsg() {
        return pushMsg;
    }

    public boolean isVideoInfo() {
        return videoInfo;
    }

    public LinkCenterExt getLinkCenterExt() {
        return linkCenterExt;
    }

    /**
     * Extension of alarms that come through a linked sub-device (sensor, door lock).
     */
    public static class LinkCenterExt implements Serializable {
        private String subSn;
        private String msg;
        private String msgType;
        private DoorLockOpenCountBean dlOpenCountBean;

        public String getSubSn() {
            return subSn;
        }

        public String getMsg() {
            return msg;
        }

        public String getMsgType() {
            return msgType;
        }

        public DoorLockOpenCountBean getDlOpenCountBean() {
            return dlOpenCountBean;
        }
    }
}
