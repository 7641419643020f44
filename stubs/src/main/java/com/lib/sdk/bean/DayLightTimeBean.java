// Stands in for the device SDK's DayLightTimeBean.
package com.lib.sdk.bean;

public class DayLightTimeBean {
    public boolean useDLT;
    public int year;
    public int beginMonth;
    public int beginDay;
    public int endMonth;
    public int endDay;
}
