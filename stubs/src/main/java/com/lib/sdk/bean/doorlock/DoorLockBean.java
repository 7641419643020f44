// Stands in for the device SDK's DoorLockBean (a door lock of GetAllDevList).
package com.lib.sdk.bean.doorlock;

import com.lib.sdk.bean.EventHandler;

import java.util.List;

public class DoorLockBean {
    public String DoorLockID;
    public String DoorLockName;
    public int DevType;
    public boolean Enable;
    public int LockStatus;
    public EventHandler EventHandler;
    public MessageStatisticsBean MessageStatistics;
    public MessagePushAuthBean MessagePushAuth;
    public List<TempPasswdBean> TempPasswd;

    public static class TempPasswdBean {
        public String Guestname;
        public String Passwd;
        public String StartTime;
        public String EndTime;
        public int ValidNum;
    }
}
