// Stands in for the device SDK's OPConsumerProCmdBean2 (OPConsumerProCmd with an object Arg2).
package com.lib.sdk.bean;

public class OPConsumerProCmdBean2 {
    public String Cmd;
    public String Arg1;
    public Arg2 Arg2;

    public class Arg2 {
        public String sceneId;
        public int status;
    }
}
