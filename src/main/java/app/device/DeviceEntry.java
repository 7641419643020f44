/*
 * Mutable per-device connection state and system info, held by AppDataManager.
 */
package app.device;

import com.lib.sdk.bean.SystemInfoBean;

public class DeviceEntry {
    public int connectState;
    public SystemInfoBean systemInfo;
}
