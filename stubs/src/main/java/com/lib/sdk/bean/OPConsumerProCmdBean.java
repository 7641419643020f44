// Stands in for the device SDK's OPConsumerProCmdBean (OPConsumerProCmd).
package com.lib.sdk.bean;

public class OPConsumerProCmdBean {
    public String Cmd;
    public String Arg1;
    public String Arg2;
    public AlarmInfoBean ConsSensorAlarm;

    public void setCmd(String cmd) {
        Cmd = cmd;
    }

    public void setArg1(String arg1) {
        Arg1 = arg1;
    }

    public void setArg2(String arg2) {
        Arg2 = arg2;
    }
}
