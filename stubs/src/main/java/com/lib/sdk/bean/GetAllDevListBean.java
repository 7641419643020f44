// Stands in for the device SDK's GetAllDevListBean (a sensor of GetAllDevList / GetModeConfig).
package com.lib.sdk.bean;

public class GetAllDevListBean {
    public String DevID;
    public String DevName;
    public int DevType;
    public boolean Status;
    public boolean isLinked;
    public int msgCount;
    public String tips;
}
