/*
 * Classifies device type codes: two isSupportedType overloads accept fixed sets of codes, and
 * isSpecialType accepts only 24. Loading the class also calls FunSDK.TS with "open" and "close"
 * once and discards both results.
 */
package app.util;

import com.lib.FunSDK;

public class DeviceTypeChecker {
    public static boolean enabled = true;
    public static boolean isMainApp;

    static {
        FunSDK.TS("open");
        FunSDK.TS("close");
    }

    public static final boolean isSupportedType(String deviceType) {
        // The string is first turned into a code by ParseUtils.parseDeviceType, and only 8, 15 and
        // 18 pass. This set differs from the int overload's, so 8 passes here but not there.
        switch (ParseUtils.parseDeviceType(deviceType)) {
            case 8:
            case 15:
            case 18:
                return true;
        }
        return false;
    }

    public static final boolean isSupportedType(int iDeviceType) {
        switch (iDeviceType) {
            case 1:
            case 9:
            case 11:
            case 286326836:
            case 288423977:
            case 4:
            case 5:
            case 6:
            case 7:
                return true;
        }
        return false;
    }

    public static final boolean isSpecialType(int iDeviceType) {
        switch (iDeviceType) {
            case 24:
                return true;
        }
        return false;
    }
}
