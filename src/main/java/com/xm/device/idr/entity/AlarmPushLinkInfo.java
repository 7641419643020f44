package com.xm.device.idr.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Keep;

/**
 * 设备推送关联记录
 */
@Entity
public class AlarmPushLinkInfo {
    @Id
    private Long id;
    private String devId;
    private String tokenId;
    private boolean isDoublePush;
    private int pushType;
    private long linkTime;
    private boolean isLink;
    private boolean isDelete;

    @Keep
    public AlarmPushLinkInfo(String devId, String tokenId, boolean isDoublePush, int pushType, long linkTime,
            boolean isLink) {
        this.devId = devId;
        this.tokenId = tokenId;
        this.isDoublePush = isDoublePush;
        this.pushType = pushType;
        this.linkTime = linkTime;
        this.isLink = isLink;
    }

    public AlarmPushLinkInfo(Long id, String devId, String tokenId, boolean isDoublePush, int pushType,
            long linkTime, boolean isLink, boolean isDelete) {
        this.id = id;
        this.devId = devId;
        this.tokenId = tokenId;
        this.isDoublePush = isDoublePush;
        this.pushType = pushType;
        this.linkTime = linkTime;
        this.isLink = isLink;
        this.isDelete = isDelete;
    }

    public AlarmPushLinkInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDevId() {
        return this.devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getTokenId() {
        return this.tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public boolean getIsDoublePush() {
        return this.isDoublePush;
    }

    public void setIsDoublePush(boolean isDoublePush) {
        this.isDoublePush = isDoublePush;
    }

    public int getPushType() {
        return this.pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public long getLinkTime() {
        return this.linkTime;
    }

    public void setLinkTime(long linkTime) {
        this.linkTime = linkTime;
    }

    public boolean getIsLink() {
        return this.isLink;
    }

    public void setIsLink(boolean isLink) {
        this.isLink = isLink;
    }

    public boolean getIsDelete() {
        return this.isDelete;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }
}
