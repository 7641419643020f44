package com.sydevia.entity;

import java.util.ArrayList;

/**
 * FishEyePlatform 能力
 */
public class FishEyePlatformBean {
    public int LedAbility;
    /**
     * Hex mask of the supported display models, bit i standing for model i.
     */
    public String Mask;

    /**
     * The set bits of Mask, lowest first; e.g. "0x5" gives [0, 2].
     */
    public ArrayList<Integer> getParseMask() {
        ArrayList<Integer> list = new ArrayList<>();
        if (Mask == null || Mask.isEmpty()) {
            return list;
        }
        long mask = Long.decode(Mask);
        for (int i = 0; i < 64; i++) {
            if ((mask & (1L << i)) != 0) {
                list.add(i);
            }
        }
        return list;
    }
}
