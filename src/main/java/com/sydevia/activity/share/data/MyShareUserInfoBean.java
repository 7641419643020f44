/*
 * Data holder for one share the current user made, read from and written to JSON by fastjson; the
 * @JSONField renames map the JSON keys id, uuid and ret onto shareId, devId and shareState, while
 * the other fields keep their own names.
 */
package com.sydevia.activity.share.data;

import com.alibaba.fastjson.annotation.JSONField;

public class MyShareUserInfoBean {
    @JSONField(name = "id")
    public String shareId;             //分享ID
    @JSONField(name = "uuid")
    public String devId;               //被分享设备ID
    public String account;             //被分享者账号
    @JSONField(name = "ret")
    public Integer shareState;         //分享状态
    /**
     * serialize=false only drops this count from JSON output; a sameDevUserCount key can still be
     * read in.
     */
    @JSONField(serialize = false)
    public int sameDevUserCount;       //已经被分享的同一个设备的用户数量
    public String powers;              //权限
    /**
     * The boxed Long and Integer fields stay null when the JSON lacks their key, so callers that
     * unbox them must check for null first.
     */
    public Long shareTime;
    public Long acceptTime;

    public Long getAcceptTime() {
        return acceptTime;
    }

    public String getAccount() {
        return account;
    }

    public String getDevId() {
        return devId;
    }

    public String getPowers() {
        return powers;
    }

    public int getSameDevUserCount() {
        return sameDevUserCount;
    }

    public String getShareId() {
        return shareId;
    }

    public Integer getShareState() {
        return shareState;
    }

    public Long getShareTime() {
        return shareTime;
    }


    public void setAcceptTime(Long acceptTime) {
        this.acceptTime = acceptTime;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setPowers(String powers) {
        this.powers = powers;
    }

    public void setSameDevUserCount(int sameDevUserCount) {
        this.sameDevUserCount = sameDevUserCount;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public void setShareState(Integer shareState) {
        this.shareState = shareState;
    }

    public void setShareTime(Long shareTime) {
        this.shareTime = shareTime;
    }
}
