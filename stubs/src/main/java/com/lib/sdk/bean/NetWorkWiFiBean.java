// Stands in for the device SDK's NetWorkWiFiBean (NetWork.Wifi).
package com.lib.sdk.bean;

public class NetWorkWiFiBean {
    public String Auth;
    public String EncrypType;
    public int KeyType;
    public String Keys;
    public String SSID;

    public void setAuth(String auth) {
        Auth = auth;
    }

    public void setEncrypType(String encrypType) {
        EncrypType = encrypType;
    }

    public void setKeyType(int keyType) {
        KeyType = keyType;
    }

    public void setKeys(String keys) {
        Keys = keys;
    }

    public String getSsid() {
        return SSID;
    }

    public void setSsid(String ssid) {
        SSID = ssid;
    }
}
