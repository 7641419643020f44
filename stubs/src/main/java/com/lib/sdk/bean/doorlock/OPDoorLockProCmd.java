// Stands in for the device SDK's OPDoorLockProCmd bean (door lock commands, sent with DevCmdGeneral).
package com.lib.sdk.bean.doorlock;

import com.lib.sdk.bean.AlarmInfoBean;

import java.util.List;

public class OPDoorLockProCmd {
    public static final int JSON_ID = 2046;
    public static final String JSON_NAME = "OPDoorLockProCmd";

    public String Cmd;
    public String Arg1;
    public String Arg2;
    public AlarmInfoBean ConsSensorAlarm;
    public List<DoorLockAuthManageBean> DoorLockAuthManage;
    public MessagePushAuthBean MessagePushAuth;
    public MessageStatisticsBean MessageStatistics;
    public List<DoorLockBean.TempPasswdBean> TempPasswd;
}
