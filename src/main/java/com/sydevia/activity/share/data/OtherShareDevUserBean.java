/*
 * Data holder for a device another user shared with the current account, read from JSON with
 * fastjson, which renames id, uuid, type and ret to shareId, devId, devType and shareState. Most
 * accessors return their field as it is. getDevName falls back to the device id. getPassword, when
 * no password is set, tries to recover one from the powers text. Several fields are typed Object,
 * so they take whatever JSON value type arrives.
 */
package com.sydevia.activity.share.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;

import org.apache.commons.lang3.StringEscapeUtils;

public class OtherShareDevUserBean {
    public Object ext;             //设备拓展信息
    @JSONField(name = "id")
    public String shareId;         //分享id
    public String account;         //分享者的账号
    @JSONField(name = "uuid")
    public String devId;           //被分享的UUID
    /**
     * Kept as Object, so the value may be a number, a string or another parsed JSON value; callers
     * have to check the type before using it.
     */
    @JSONField(name = "type")
    public Object devType;         //设备类型
    @JSONField(name = "ret")
    public Integer shareState;     //分享状态
    @JSONField(serialize = false)
    public String devName;         //设备名字
    public String dss;
    public String css;
    public String pms;
    public String port;
    public Object p2P;
    public String rps;
    public String powers;
    public Object ip;
    public String tps;
    public Object nickname;
    public Object wxpms;
    public String password;
    public Object username;

    public String getAccount() {
        return account;
    }

    public String getCss() {
        return css;
    }

    public String getDevId() {
        return devId;
    }

    /**
     * Returns devId when no name was set, so the result is null only when both are null;
     * serialize=false keeps it out of JSON output.
     */
    @JSONField(serialize = false)
    public String getDevName() {
        return devName == null ? devId : devName;
    }

    public Object getDevType() {
        return devType;
    }

    public String getDss() {
        return dss;
    }

    public Object getExt() {
        return ext;
    }

    public Object getIp() {
        return ip;
    }

    public Object getNickname() {
        return nickname;
    }

    public Object getP2P() {
        return p2P;
    }

    public String getPassword() {
        // The fallback runs only when isStringNULL reports password as absent and powers is
        // non-null and not reported absent; otherwise the stored password is returned unchanged.
        if (StringUtils.isStringNULL(password) && powers != null && !StringUtils.isStringNULL(powers)) {
            try {
                // The unescaped text is written back into powers, so this getter changes the field
                // and later getPowers calls return the unescaped form.
                powers = StringEscapeUtils.unescapeHtml4(powers);
                JSONObject jsonObject = JSON.parseObject(powers);
                if (jsonObject != null && jsonObject.containsKey("devInfo")) {
                    Object content = jsonObject.get("devInfo");

                    if (content instanceof String) {
                        // Only a string devInfo value is passed to DecDevInfo. The result is split
                        // on commas and the third part is taken: "a,b,c" yields "c", while "a,b"
                        // falls through to the stored password.
                        String decInfo = FunSDK.DecDevInfo((String) content);
                        if (decInfo != null) {
                            String[] split = decInfo.split(",");
                            if (split.length > 2) {
                                return split[2];
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse or decode failure is printed and swallowed, and the method then
                // returns the stored password, which may be null or empty.
                e.printStackTrace();
            }
        }
        return password;
    }

    public String getPms() {
        return pms;
    }

    public String getPort() {
        return port;
    }

    public String getPowers() {
        return powers;
    }

    public String getRps() {
        return rps;
    }

    public String getShareId() {
        return shareId;
    }

    public Integer getShareState() {
        return shareState;
    }

    public String getTps() {
        return tps;
    }

    public Object getUsername() {
        return username;
    }

    public Object getWxpms() {
        return wxpms;
    }


    public void setAccount(String account) {
        this.account = account;
    }

    public void setCss(String css) {
        this.css = css;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    @JSONField(serialize = false)
    public void setDevName(String devName) {
        this.devName = devName;
    }

    public void setDevType(Object devType) {
        this.devType = devType;
    }

    public void setDss(String dss) {
        this.dss = dss;
    }

    public void setExt(Object ext) {
        this.ext = ext;
    }

    public void setIp(Object ip) {
        this.ip = ip;
    }

    public void setNickname(Object nickname) {
        this.nickname = nickname;
    }

    public void setP2P(Object p2P) {
        this.p2P = p2P;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPms(String pms) {
        this.pms = pms;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setPowers(String powers) {
        this.powers = powers;
    }

    public void setRps(String rps) {
        this.rps = rps;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public void setShareState(Integer shareState) {
        this.shareState = shareState;
    }

    public void setTps(String tps) {
        this.tps = tps;
    }

    public void setUsername(Object username) {
        this.username = username;
    }

    public void setWxpms(Object wxpms) {
        this.wxpms = wxpms;
    }
}
