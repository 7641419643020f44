package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar that, while its bubble is shown, writes a text (the time sought to) in a box over
 * the thumb.
 */
public class BubbleSeekBar extends SeekBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private String bubbleText;
    private boolean bubbleShown;
    private int bubbleOffset;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Shows the bubble, moved down by offset pixels.
     */
    public void showBubble(int offset) {
        bubbleOffset = offset;
        bubbleShown = true;
        invalidate();
    }

    public void hideBubble() {
        bubbleShown = false;
        invalidate();
    }

    public void setBubbleText(String text) {
        bubbleText = text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!bubbleShown || bubbleText == null || getThumb() == null) {
            return;
        }
        paint.getTextBounds(bubbleText, 0, bubbleText.length(), textBounds);
        float x = getPaddingLeft() + getThumb().getBounds().centerX() - textBounds.width() / 2f;
        float pad = 4 * getResources().getDisplayMetrics().density;
        paint.setColor(0xCC37474F);
        canvas.drawRect(x - pad, bubbleOffset, x + textBounds.width() + pad, bubbleOffset + textBounds.height() + pad * 2, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(bubbleText, x, bubbleOffset + pad + textBounds.height(), paint);
    }
}
