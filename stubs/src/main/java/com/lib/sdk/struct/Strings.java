// Stands in for the device SDK's Strings struct.
package com.lib.sdk.struct;

public class Strings {
    public byte[][] st_str = new byte[8][256];
}
