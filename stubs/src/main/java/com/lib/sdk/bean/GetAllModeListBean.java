// Stands in for the device SDK's GetAllModeListBean (GetAllModeList).
package com.lib.sdk.bean;

public class GetAllModeListBean {
    public String DefineName;
}
