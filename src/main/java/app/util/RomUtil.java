/*
 * Classifies the vendor ROM, first by comparing Build.MANUFACTURER case-insensitively with a fixed
 * list of vendor names. If that finds nothing, it looks for marker keys in build.prop, read
 * through BuildProp. The property checks run in the order EMUI, MIUI, Flyme, so a file holding
 * both EMUI and MIUI keys yields EMUI. Failing to read build.prop yields OTHER.
 */
package app.util;

import android.os.Build;
import android.text.TextUtils;

import com.lib.sdk.bean.StringUtils;

import java.io.IOException;

/**
 * 厂家定制RomMatch匹配
 */
public class RomUtil {

    public enum RomType {
        MIUI, FLYME, EMUI, SAMSUNG, VIVO, OPPO, ULONG,LETV, OTHER
    }
    
    /**
     * 获取RomType
     */
    public static RomType getRomType() {

    	RomType defaultType = RomType.OTHER;

        String manufacturer = Build.MANUFACTURER;
        // When StringUtils.isStringNULL rejects the manufacturer, or no listed name matches,
        // detection falls through to build.prop.
        if(!StringUtils.isStringNULL(manufacturer)) {
            if("huawei".equalsIgnoreCase(manufacturer)) {
                return RomType.EMUI;
            } else if("meizu".equalsIgnoreCase(manufacturer)) {
                return RomType.FLYME;
            } else if("xiaomi".equalsIgnoreCase(manufacturer)) {
                return RomType.MIUI;
            } else if("vivo".equalsIgnoreCase(manufacturer)) {
                return RomType.VIVO;
            } else if("oppo".equalsIgnoreCase(manufacturer)) {
                return RomType.OPPO;
            } else if("samsung".equalsIgnoreCase(manufacturer)) {
                return RomType.SAMSUNG;
            } else if("Letv".equalsIgnoreCase(manufacturer)) {
                return RomType.LETV;
            } else if("ulong".equalsIgnoreCase(manufacturer)) {
                return RomType.ULONG;
            }
        }

        try {
        	BuildProp buildProp = BuildProp.getInstance();
            if(buildProp.hasKey("ro.build.version.emui")
                    || buildProp.hasKey("ro.build.hw_emui_api_level")
                    || buildProp.hasKey("ro.confg.hw_systemversion")) {
                return RomType.EMUI;
            }

            if(buildProp.hasKey("ro.miui.ui.version.code")
                    || buildProp.hasKey("ro.miui.ui.version.name")
                    || buildProp.hasKey("ro.miui.internal.storage")) {
                return RomType.MIUI;
            }
            
            if(buildProp.hasKey("persist.sys.use.flyme.icon")
                    || buildProp.hasKey("ro.meizu.setupwizard.flyme")
                    || buildProp.hasKey("ro.flyme.published")) {
                return RomType.FLYME;
            }
            // Without ro.build.display.id the result is OTHER at once. With it, the match is
            // case-sensitive: "Flyme 8.0" gives FLYME, while "flyme 8.0" falls through to
            // defaultType.
            if(buildProp.hasKey("ro.build.display.id")) {
                String displayId = buildProp.getBuildProp("ro.build.display.id");
                if(!TextUtils.isEmpty(displayId) &&displayId.contains("Flyme")) {
                    return RomType.FLYME;
                }
            } else {
                return RomType.OTHER;
            }
        } catch (IOException e) {
        	e.printStackTrace();
            return RomType.OTHER;
        }
        // Reached only when ro.build.display.id exists but holds no "Flyme".
        return  defaultType;
    }

}
