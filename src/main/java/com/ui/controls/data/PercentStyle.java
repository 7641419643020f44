package com.ui.controls.data;

import android.graphics.Paint;

/**
 * How a SquareProgressBar writes its percentage: alignment, text size and whether a % sign follows.
 */
public class PercentStyle {
    public final Paint.Align align;
    public final float textSize;
    public final boolean percentSign;

    public PercentStyle(Paint.Align align, float textSize, boolean percentSign) {
        this.align = align;
        this.textSize = textSize;
        this.percentSign = percentSign;
    }
}
