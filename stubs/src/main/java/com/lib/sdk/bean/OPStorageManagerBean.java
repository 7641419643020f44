// Stands in for the device SDK's OPStorageManagerBean (OPStorageManager).
package com.lib.sdk.bean;

public class OPStorageManagerBean {
    public String Action;
    public int PartNo;
    public int SerialNo;
    public String Type;

    public void setAction(String action) {
        Action = action;
    }

    public void setPartNo(int partNo) {
        PartNo = partNo;
    }

    public void setSerialNo(int serialNo) {
        SerialNo = serialNo;
    }

    public void setType(String type) {
        Type = type;
    }
}
