/*
 * Holds one integer shutdown mode, which fastjson reads and writes under the JSON key
 * ShutDownMode.
 */
package com.lib.sdk.bean.idr;

import com.alibaba.fastjson.annotation.JSONField;

public class ForceShutDownModeBean {

    /**
     * Constant name string kept with the bean; nothing in this class reads it.
     */
    public static final String JSON_NAME = "Consumer.ForceShutDownMode";

    @JSONField(name = "ShutDownMode")
    public int shutDownMode;

    public int getShutDownMode() {
        return shutDownMode;
    }

    public void setShutDownMode(int shutDownMode) {
        this.shutDownMode = shutDownMode;
    }
}
