/*
 * Decides whether a device's hardware string contains a revision segment, finding the device's
 * system info by serial number.
 */
package app.util;

import com.lib.sdk.bean.SystemInfoBean;

import java.util.Map;

public class SystemInfoChecker {


    /**
     * The hardware string is read only when the bean's serial equals devSn; otherwise it stays
     * empty and the result is false. It is split on underscores, and any piece of at least two
     * characters whose trimmed form starts with R counts. So "HI3518EV200_RC50H20" gives true and
     * "HI3518E_50H10L" gives false. Exceptions, such as a null serial or a null hardware string,
     * give false.
     */
    public static boolean hasRevisionCode(String devSn, SystemInfoBean systemInfoBean) {
        boolean isHaveRevision = false;
        try {
            String hardWareString = "";
            if (systemInfoBean != null && systemInfoBean.getSerialNo().equals(devSn)) {
                hardWareString = systemInfoBean.getHardWare();
            }
            String[] hardWareArrays = hardWareString.split("_");
            for (int i = 0; i < hardWareArrays.length; i++) {
                if (hardWareArrays[i] != null && hardWareArrays[i].length() >= 2 && hardWareArrays[i].trim().startsWith("R")) {
                    isHaveRevision = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isHaveRevision;
    }

    public static boolean hasRevisionCode(String devSn, Map<String, SystemInfoBean> mapSystemInfo) {
        // A null map, a null or empty serial, or a serial missing from the map gives false without
        // calling the other overload.
        if (mapSystemInfo == null || devSn == null || devSn.equals("") || !mapSystemInfo.containsKey(devSn)) {
            return false;
        }
        return hasRevisionCode(devSn, mapSystemInfo.get(devSn));
    }
}
