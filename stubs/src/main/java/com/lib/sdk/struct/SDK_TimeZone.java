// Stands in for the device SDK's SDK_TimeZone struct.
package com.lib.sdk.struct;

public class SDK_TimeZone {
    public int st_0_minuteswest;
}
