/*
 * Draws a tip bubble: a filled box with an arrow pointing down at a given x, and one line of text
 * centred above the arrow. onMeasure sizes the view from the text at 10 dp. onDraw computes the
 * arrow size and position, then paints the bubble and the text with one shared Paint. The view
 * hides itself on touch down, or when the delayed Runnable (the view itself) posted by showFor
 * runs.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.util.ScreenUtil;

public class TipView extends View implements Runnable {
    public String tipText = "当前模式比较耗费手机流量，建议降低视频分辨率!";

    public Paint paint;
    public Path bubblePath;
    public Path borderPath;

    /**
     * onMeasure also adds both paddings to the width under AT_MOST, not just to the height.
     */
    public float paddingTop = 20.0F;
    public float paddingBottom = 20.0F;
    public float arrowWidth = 40.0F;//箭头顶边宽度
    public float arrowDistance;//小三角形距离TipView底边的距离.
    public float triangleHeight;//小三角形的高.
    /**
     * The x of the arrow tip as passed to setTriangleTopPositionInWindow; onDraw subtracts
     * getLeft() from it to get arrowX on this view's canvas.
     */
    public float triangleTopX = 0;//小三角形的位置
    public float strokeWidth = 2.0F;//线宽.
    public float arrowX;//小三角的绘制位置.

    public TipView(Context context) {
        this(context, null);
    }

    public TipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        bubblePath = new Path();
        borderPath = new Path();
    }

    public void setText(String text) {
        this.tipText = text;
        requestLayout();
        invalidate();
    }

    public void setTriangleTopPositionInWindow(int triangleTopX, int y) {
        this.triangleTopX = triangleTopX;
        invalidate();
    }

    /**
     * Posts this view as a Runnable whose run hides it, first removing any earlier pending hide so
     * only the latest delay counts. Without a handler, as when not attached, the view is shown
     * with no automatic hide.
     */
    public void showFor(long millis) {
        setVisibility(VISIBLE);
        if (getHandler() != null) {
            getHandler().removeCallbacks(this);
            getHandler().postDelayed(this, millis);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setVisibility(GONE);
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Removes a pending hide so the Runnable does not run after detachment.
     */
    @Override
    public void onDetachedFromWindow() {
        if (getHandler() != null) {
            getHandler().removeCallbacks(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With arrowWidth 40 this is 20 / sin 60° ≈ 23.1 px, used both as the arrow's drop and as
        // the space kept below the bubble body.
        triangleHeight = (float) ((arrowWidth / 2) / Math.sin(Math.toRadians(60)));
        Log.i("dev------","distance  :"+triangleHeight);
        arrowDistance = triangleHeight;
        arrowX = triangleTopX - getLeft();
        drawBubble(canvas);
        drawTipText(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The text size is set here, so measureText in drawTipText later uses the same size.
        paint.setTextSize(ScreenUtil.dpToPx(getContext(), 10));
        float textWidth = paint.measureText(tipText);
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                break;
            // A bound wider than the text shrinks the view to the text width plus both paddings: a
            // bound of 600 with text 300 wide gives 340. A narrower bound is kept as it is.
            case MeasureSpec.AT_MOST:
                if (width > textWidth) {
                    width = (int) textWidth;
                    width = (int) (width + paddingBottom + paddingTop);
                }
                break;
            case MeasureSpec.UNSPECIFIED:
                // A size of 0 sets no bound here, so the tip then takes the text's width.
                if (width == 0 || width > textWidth) {
                    width = (int) textWidth;
                }
                break;
            default:
                width = 0;
                break;
        }

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.AT_MOST:
                // Under AT_MOST the height is three text line heights, whatever the bound.
                height = (int) (paint.descent() - paint.ascent()) * 3;
                break;
            case MeasureSpec.UNSPECIFIED:
                height = (int) (paint.descent() - paint.ascent());
                height = (int) (height + paddingTop + paddingBottom +  arrowDistance);
                break;
            default:
                height = 0;
                break;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * 画气泡.
     *
     * @param canvas
     */
    public final void drawBubble(Canvas canvas) {
        // The body's bottom edge sits arrowDistance plus strokeWidth above the view's bottom, and
        // the arrow tip sits strokeWidth above it, so the stroke is not cut off.
        bubblePath.reset();
        borderPath.reset();
        bubblePath.moveTo(0, 0);
        bubblePath.lineTo(getMeasuredWidth(), 0);//TOP_LEFT绘制到TOP_RIGHT.
        bubblePath.lineTo(getMeasuredWidth(), getMeasuredHeight() - arrowDistance - strokeWidth);//TOP_RIGHT绘制到BOTTOM_RIGHT.
        bubblePath.lineTo(arrowX + arrowWidth / 2, getMeasuredHeight() - arrowDistance - strokeWidth);//BOTTOM_RIGHT绘制到ARREAR_RIGHT.
        bubblePath.lineTo(arrowX, getMeasuredHeight() - strokeWidth);//ARREAR_RIGHT绘制到ARREAR_CENTER.
        bubblePath.lineTo(arrowX - arrowWidth / 2, getMeasuredHeight() - arrowDistance - strokeWidth);//ARREAR_CENTER绘制到ARREAR_LEFT
        bubblePath.lineTo(0, getMeasuredHeight() - arrowDistance - strokeWidth);//ARREAR_LEFT绘制到BOTTOM_LEFT.
        bubblePath.close();

        borderPath.moveTo(getMeasuredWidth(), getMeasuredHeight() - arrowDistance - strokeWidth);//BOTTOM_RIGHT.
        borderPath.lineTo(arrowX + arrowWidth / 2, getMeasuredHeight() - arrowDistance - strokeWidth);//BOTTOM_RIGHT绘制到ARREAR_RIGHT.
        borderPath.lineTo(arrowX, getMeasuredHeight() - strokeWidth);//ARREAR_RIGHT绘制到ARREAR_CENTER.
        borderPath.lineTo(arrowX - arrowWidth / 2, getMeasuredHeight() - arrowDistance - strokeWidth);//ARREAR_CENTER绘制到ARREAR_LEFT
        borderPath.lineTo(0,  getMeasuredHeight() - arrowDistance - strokeWidth);

        // Fills the bubble first, then draws a 4 px white outline on the same path. The bottom
        // edge and arrow are then stroked again in the fill colour at strokeWidth, over the white
        // outline along that edge.
        paint.setStrokeWidth(4);
        paint.setColor(Color.parseColor("#50000000"));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(bubblePath, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawPath(bubblePath, paint);

        paint.setColor(Color.parseColor("#50000000"));
        paint.setStrokeWidth(strokeWidth);
        canvas.drawPath(borderPath, paint);
    }

    public final void drawTipText(Canvas canvas) {
        paint.setColor(Color.WHITE);
        float textWidth = paint.measureText(tipText);
        float textHeight = paint.descent() - paint.ascent();
        // The text is centred horizontally, and vertically within the part above the arrow;
        // subtracting the (negative) ascent moves from the top of the text box to the baseline.
        // For example, height 100, arrowDistance 23, text height 30 and ascent -24 give y = 23.5 +
        // 24 = 47.5.
        float x = (getMeasuredWidth() - textWidth) / 2;
        float y = (getMeasuredHeight() - arrowDistance - textHeight) / 2 - paint.ascent();
        paint.setStrokeWidth(0.0F);
        canvas.drawText(tipText, x, y, paint);
    }

    @Override
    public void run() {
        setVisibility(GONE);
    }
}
