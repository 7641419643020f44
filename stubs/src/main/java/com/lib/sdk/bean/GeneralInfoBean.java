// Stands in for the device SDK's GeneralInfoBean (General.General).
package com.lib.sdk.bean;

public class GeneralInfoBean {
    public String OverWrite;
}
