// Stands in for the device SDK's ElsysCmdBean (OPDoorBellLock command).
package com.lib.sdk.bean.elsys;

public class ElsysCmdBean {
    public String Cmd;
    public Object Content;

    public void setCmd(String cmd) {
        Cmd = cmd;
    }

    public void setContent(Object content) {
        Content = content;
    }
}
