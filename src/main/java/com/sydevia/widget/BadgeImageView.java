/*
 * Draws a triangular badge holding text over the bottom-right corner of the image. onSizeChanged
 * sets the text size to 15% of the smaller side and caches the font metrics. setText is posted to
 * the UI queue, then sizes the triangle from the text bounds and rebuilds the path. onDraw paints
 * the triangle and then the text, and draws neither while the text is empty.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

//角标显示的ImageView
public class BadgeImageView extends ImageView
{

    public Paint paint;
    public Path badgePath;
    public float badgeRadius;
    public int textColor = 0xe6ffffff;
    public float textSize;
    public int badgeColor = 0xe6d0d0d0;
    public float textX;
    public float textY;
    public Rect textBounds;
    public Paint.FontMetrics fontMetrics;

    public String text;

    public BadgeImageView(Context context)
    {
        this(context, null);
    }

    public BadgeImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BadgeImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);

        textBounds = new Rect();
        badgePath = new Path();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(text))
            return;
        paint.setColor(badgeColor);
        canvas.drawPath(badgePath, paint);
        paint.setColor(textColor);
         // Subtracting half of ascent plus descent shifts the baseline so the glyphs are
         // vertically centred on textY.
         canvas.drawText(text, textX, textY - (fontMetrics.ascent + fontMetrics.descent)/2, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a 200x120 view the text size is min(30, 18) = 18 px.
        textSize = Math.min(w * 0.15f, h * 0.15f);
        paint.setTextSize(textSize);
        fontMetrics = paint.getFontMetrics();
    }

    public void setText(String text) {

        post(new Runnable() {
            @Override
            public void run() {
                // A null text keeps the previous text and radius, but the path is still rebuilt
                // from the current size.
                if (text != null) {
                    BadgeImageView.this.text = text;
                    paint.getTextBounds(text, 0, text.length(), textBounds);
                    // The radius is twice the larger text dimension plus 3 dp, capped at the
                    // smaller side. Bounds of 20x14 at density 2 give 40 + 6 = 46 px.
                    badgeRadius = Math.max(textBounds.width(), textBounds.height()) * 2;
                    badgeRadius += dpToPx(3);
                    if (badgeRadius > Math.min(getMeasuredHeight(),getMeasuredWidth())) {
                        badgeRadius = Math.min(getMeasuredHeight(),getMeasuredWidth());
                    }
                }
                updateBadgePath();
                invalidate();
            }});
    }

    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public final void updateBadgePath() {
        badgePath.reset();
        // The right angle of the triangle sits in the bottom-right corner, and both legs are
        // badgeRadius long.
        badgePath.moveTo(getMeasuredWidth() - badgeRadius, getMeasuredHeight());
        badgePath.lineTo(getMeasuredWidth(), getMeasuredHeight());
        badgePath.lineTo(getMeasuredWidth(), getMeasuredHeight() - badgeRadius);
        badgePath.close();

        // The text centre sits a quarter of the radius in from each edge, inside the triangle.
        textX = getMeasuredWidth() - badgeRadius/4;
        textY = getMeasuredHeight() - badgeRadius/4;
    }
}
