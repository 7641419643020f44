// Stand-in for the device SDK's ECONFIG: ids of the struct configs set by DevSetConfig.
package com.lib;

public class ECONFIG {
    public static final int SYS_TIME = 1;
    public static final int CFG_TIME_ZONE = 2;
}
