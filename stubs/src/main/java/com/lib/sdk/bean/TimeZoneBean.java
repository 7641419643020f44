// Stands in for the device SDK's TimeZoneBean (System.TimeZone).
package com.lib.sdk.bean;

public class TimeZoneBean {
    public int FirstUserTimeZone;
    public int timeMin;
}
