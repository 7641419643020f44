// Stands in for the device SDK's NetWorkSetEnableVideo bean (NetWork.SetEnableVideo).
package com.lib.sdk.bean;

public class NetWorkSetEnableVideo {
    public boolean Enable;
}
