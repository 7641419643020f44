package com.sydevia.activity.share.data;

/**
 * One account found by a user search, parsed with fastjson.
 */
public class SearchUserInfoBean {
    public String id;                  //用户ID
    public String account;             //用户账号

    public String getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }
}
