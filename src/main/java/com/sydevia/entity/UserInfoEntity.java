package com.sydevia.entity;

/**
 * 用户信息, the "data" of the user-info reply
 */
public class UserInfoEntity {
    private AuthorizesEntity authorizesEntity;

    public AuthorizesEntity getAuthorizesEntity() {
        return authorizesEntity;
    }

    public void setAuthorizesEntity(AuthorizesEntity authorizesEntity) {
        this.authorizesEntity = authorizesEntity;
    }
}
