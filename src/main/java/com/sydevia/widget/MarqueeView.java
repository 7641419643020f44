/*
 * Draws one line of text, centred when it fits the view and otherwise scrolling left in a loop.
 * Each scrolling onDraw moves textX 2 px and posts a delayed message whose handler calls
 * invalidate, so frames chain every 100 ms until the text fits or the view is detached. The
 * setters call requestReset, which makes the next onDraw move textX back to a start point chosen
 * by gravity.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import app.res.Styleable;
import app.util.ScreenUtil;

public class MarqueeView extends View {
    // 文字
    public String drawText = "";
    // 文字的大小
    public float textSize;

    // 滚动的距离
    public float scrollStep = 0;
    // 文字颜色
    public int textColor;
    // 是否有下划线
    public boolean underlined;
    // 文字的Gravity 默认居中
    public int gravity = Gravity.CENTER;
    // 绘制文字的长度
    public float textWidth;

    /**
     * X of the text's left edge for the next scrolling frame, because paint keeps its default left
     * alignment.
     */
    public float textX;


    // 画笔
    public Paint paint;
    // 定时重绘以推进滚动
    public Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
        }
    };

    /**
     * True before the first frame and after each reset or finished pass; onDraw clears it only
     * while scrolling.
     */
    public boolean resetPending = true;

    public final void requestReset() {

        resetPending = true;
    }

    /**
     * 获取文字
     */
    public String getDrawText() {
        return drawText;
    }

    /**
     * 获取Gravity
     */
    public int getGravity() {
        return gravity;
    }


    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by index: 0 gravity, 1 colour, 2 size, 3 underline.
        TypedArray a = context.obtainStyledAttributes(attrs,
                Styleable.MarqueeView);

        // Size is read as a whole number, default 14, and passed to ScreenUtil.dpToPx below.
        textSize = a.getInteger(2, 14);
        textColor = a.getColor(1, Color.BLACK);
        underlined = a.getBoolean(3, false);
        gravity = a.getInt(0, Gravity.CENTER);
        a.recycle();

        // 初始化画笔
        paint = new Paint();
        paint.setStrokeWidth(0);
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextSize(ScreenUtil.dpToPx(getContext(), (int) textSize));
        paint.setUnderlineText(underlined);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Under AT_MOST the width is the smaller of the limit and the text width, e.g. limit 400
        // with text 250 gives 250, while 600 px text stays at 400 and will scroll.
        float textWidth = paint.measureText(drawText);

        switch (widthMode) {
            case MeasureSpec.EXACTLY:// 精确值
                break;
            case MeasureSpec.AT_MOST:// 相对值
                width = width > textWidth ? (int) textWidth : width;
                break;
            case MeasureSpec.UNSPECIFIED:
                width = (int) textWidth;
                break;
            default:
                width = 0;
                break;
        }

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.AT_MOST:
                // Height ignores the parent's limit and is the line height plus 11 px: ascent -40
                // and descent 10.5 give (int)50.5 + 11 = 61.
                height = (int) (paint.descent() - paint.ascent()) + 1 + 10;
                break;
            case MeasureSpec.UNSPECIFIED:
                height = (int) (paint.descent() - paint.ascent()) + 1 + 10;
                break;
            default:
                height = 0;
                break;
        }

        setMeasuredDimension(width, height);
    }
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        textWidth = paint.measureText(drawText);// 文字的长度

        //第一次或者重置
        if (resetPending) {
            // CENTER puts the left edge at the middle of the view rather than centring the text,
            // and any other gravity value keeps the previous textX.
            switch (gravity) {
                case Gravity.LEFT:
                    textX = 0;
                    break;
                case Gravity.CENTER:
                    textX = getMeasuredWidth() / 2;
                    break;
                case Gravity.RIGHT:
                    textX = getMeasuredWidth();
                    break;
            }
        }

        // With width 300, text 500 and CENTER, textX runs 150, 148 and so on while it stays above
        // 300 - 500 = -200. At -200 the else branch sets resetPending and draws nothing, and the
        // next frame restarts at 150.
        if (getMeasuredWidth() < textWidth) {
            if (textX > getMeasuredWidth() - textWidth) {
                // Vertical centring: because ascent is negative, height 60, ascent -40 and descent
                // 10 give a baseline of (60 - 50) / 2 + 40 = 45.
                canvas.drawText(drawText,
                        textX,
                        (getMeasuredHeight() - (paint.descent() - paint.ascent())) / 2.0f - paint.ascent(),
                        paint);
                scrollStep = 2;
                textX -= scrollStep;
                resetPending = false;

                // Clearing queued messages first keeps a single pending tick, so redraws from the
                // setters start no extra timers.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 100);
            }else {
                resetPending = true;
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 100);
            }

        } else {
            // Text that fits is centred whatever gravity says, and no tick is posted, so scrolling
            // stops.
            canvas.drawText(drawText,
                    (getMeasuredWidth() - textWidth) / 2,
                    (getMeasuredHeight() - (paint.descent() - paint.ascent())) / 2.0f - paint.ascent(),
                    paint);
        }


    }


    /**
     * 设置要绘制的文字
     */
    public void setDrawText(String drawText) {
        this.drawText = drawText;
        requestReset();
        invalidate();
    }


    /**
     * 设置Gravity属性
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        requestReset();
        invalidate();
    }

    /**
     * 设置字体颜色值
     */
    public void setTextColor(int color) {
        this.textColor = color;
        if (paint != null) {
            paint.setColor(textColor);
        }
        requestReset();
        invalidate();
    }


    /**
     * 设置下划线
     */
    public void setUnderLine(boolean hasLine) {
        if (paint != null) {
            paint.setUnderlineText(hasLine);
        }
        setTextColor(Color.BLACK);
        requestReset();
        invalidate();
    }



}
