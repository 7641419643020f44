// Stands in for the device SDK's BrowserLanguageBean (BrowserLanguage).
package com.lib.sdk.bean;

public class BrowserLanguageBean {
    public int BrowserLanguageType;

    public void setBrowserLanguageType(int browserLanguageType) {
        BrowserLanguageType = browserLanguageType;
    }
}
