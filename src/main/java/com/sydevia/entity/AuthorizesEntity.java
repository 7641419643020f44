package com.sydevia.entity;

/**
 * 用户的授权信息
 */
public class AuthorizesEntity {
    private boolean wxBind;            //是否绑定了公众号

    public boolean isWxBind() {
        return wxBind;
    }

    public void setWxBind(boolean wxBind) {
        this.wxBind = wxBind;
    }
}
