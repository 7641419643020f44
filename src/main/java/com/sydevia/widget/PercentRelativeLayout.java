/*
 * A RelativeLayout whose children can carry percentage layout info that PercentLayoutHelper reads
 * from XML. During measure, the helper gets the parent's measure specs before the base measure
 * runs, and a second base measure runs when the helper asks for it. After layout, the helper
 * restores the children's original params. Children get this info only when their params come from
 * generateLayoutParams, which builds PercentLayoutParams.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import common.support.percent.PercentLayoutHelper;

public class PercentRelativeLayout extends RelativeLayout {
    /**
     * One helper per layout, bound to this view. The measure and layout overrides both act through
     * it, so they share its state across a measure-then-layout cycle.
     */
    public final PercentLayoutHelper percentHelper = new PercentLayoutHelper(this);

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only after the base layout has placed the children, so the adjusted params stay in
        // effect for the whole cycle before the originals return.
        percentHelper.restoreOriginalParams();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run before super.onMeasure so RelativeLayout measures children with params derived
        // from these specs.
        percentHelper.adjustChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A repeat pass runs only when the helper reports that the first one needs it.
        if (percentHelper.needsRemeasure()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    public PercentRelativeLayout.PercentLayoutParams generateLayoutParams(AttributeSet attrs) {
        // Inflated children get PercentLayoutParams so the helper can find their percentage info.
        return new PercentRelativeLayout.PercentLayoutParams(this.getContext(), attrs);
    }

    public static class PercentLayoutParams extends LayoutParams implements PercentLayoutHelper.PercentLayoutInfoProvider {
        public PercentLayoutHelper.PercentLayoutInfo percentAttrs;

        public PercentLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Parsed from the same attribute set as the standard RelativeLayout params.
            this.percentAttrs = PercentLayoutHelper.getPercentLayoutInfo(context, attrs);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            return this.percentAttrs;
        }

        @Override
        public void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            PercentLayoutHelper.fetchWidthAndHeight(this, a, widthAttr, heightAttr);
        }
    }
}
