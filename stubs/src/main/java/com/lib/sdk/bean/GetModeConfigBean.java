// Stands in for the device SDK's GetModeConfigBean (GetModeConfig).
package com.lib.sdk.bean;

import java.util.List;

public class GetModeConfigBean {
    public String CurMode;
    public List<GetAllDevListBean> SensorDevCfgList;
}
