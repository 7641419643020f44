// Stand-in for the device SDK's EFUN_ERROR: the error codes the stand-in answers with.
package com.lib;

public class EFUN_ERROR {
    @ErrorLink(resId = "EE_DVR_PASSWORD_NOT_VALID")
    public static final int EE_DVR_PASSWORD_NOT_VALID = -11301;
    @ErrorLink(resId = "Not_Preview_Tips")
    public static final int EE_DEV_TIMING_SLEEP = -70127;
    @ErrorLink(resId = "No_SDcard")
    public static final int EE_NO_SDCARD = -70153;
    @ErrorLink(resId = "EE_ADD_DEVICE_EXSIT_ERROR")
    public static final int EE_ADD_DEVICE_EXSIT_ERROR = -99992;
    @ErrorLink(resId = "Device_not_online2")
    public static final int EE_DEV_NOT_ONLINE = -100000;
    @ErrorLink(resId = "User_not_exist")
    public static final int EE_USER_NOT_EXIST = -200001;
    @ErrorLink(resId = "EE_PASSWORD_NOT_VALID")
    public static final int EE_PASSWORD_NOT_VALID = -200002;
    @ErrorLink(resId = "EE_CODE_NOT_VALID")
    public static final int EE_CODE_NOT_VALID = -213601;
    @ErrorLink(resId = "already_register_username")
    public static final int EE_USER_EXIST = -213706;
    @ErrorLink(resId = "EE_FILE_NOT_FOUND")
    public static final int EE_FILE_NOT_FOUND = -400010;
    @ErrorLink(resId = "EE_DEV_NOT_EXIST")
    public static final int EE_DEV_NOT_EXIST = -604103;
    @ErrorLink(resId = "Dev_Has_Been_Delete")
    public static final int EE_DEV_DELETED = -604118;
    public static final int EE_NEED_VERIFY_CODE = -604302;
    public static final int EE_ACCOUNT_NOT_BOUND = -604034;
    public static final int EE_WX_ALARM_NOT_OPEN = -604600;
}
