// Stands in for the device SDK's DefaultConfigBean (OPDefaultConfig).
package com.lib.sdk.bean;

public class DefaultConfigBean {
    public int AllConfig;

    public void setAllConfig(int allConfig) {
        AllConfig = allConfig;
    }
}
