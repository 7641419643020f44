package com.sydevia.entity;

import app.core.support.EncodeCapacity;

/**
 * Maps the resolution names of the encode config to their indices (EncodeCapacity.resolutionNames).
 */
public class ResolutionInfo {

    /**
     * -1 for a name not in the table.
     */
    public static int GetIndex(String name) {
        for (int i = 0; i < EncodeCapacity.resolutionNames.length; i++) {
            if (EncodeCapacity.resolutionNames[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public static String GetString(int index) {
        if (index < 0 || index >= EncodeCapacity.resolutionNames.length) {
            return "";
        }
        return EncodeCapacity.resolutionNames[index];
    }
}
