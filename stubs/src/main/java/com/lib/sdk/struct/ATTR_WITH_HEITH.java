// Stands in for the device SDK's ATTR_WITH_HEITH struct.
package com.lib.sdk.struct;

public class ATTR_WITH_HEITH {
    public int st_0_width;
    public int st_1_height;
}
