// Stands in for the device SDK's CapturePriorityBean (WorkMode.CapturePriority).
package com.lib.sdk.bean;

public class CapturePriorityBean {
    public int Type;
}
