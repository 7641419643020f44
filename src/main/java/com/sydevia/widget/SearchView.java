/*
 * Draws a spinning disc filled with a sweep gradient, a fixed ring inside it and countdown text in
 * the middle, all driven by one Handler. Message 0 requests a redraw, and onDraw sends it 20 ms
 * after each frame, so the view keeps animating while it is drawn. Message 1 writes the current
 * count as the centre text and reposts itself a second later with the next count. The count runs
 * from 180 down to 1 and then starts again at 180. Both loops start in the constructor and again
 * on attach, and detach removes every pending message. One Paint is shared by the three draw
 * steps, which reset or override its settings as they go.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import app.res.Styleable;

public class SearchView extends View {
    /**
     * Stroke width of the inner ring, in pixels.
     */
    public float circleWidth = 3f;//圆圈宽度
    /**
     * Replaced each second by the countdown in message 1.
     */
    public String centerText = "180'";//中间字符串
    public float textSize = 40f;//字符串大小
    /**
     * outerInset is the gap from the view's half-size to the disc edge; innerOffset is the further
     * gap to the inner ring.
     */
    public float outerInset = 20f, innerOffset;

    public int startColor, stopColor, ringColor, textColor;
    public Paint paint;
    /**
     * Built once, on the first draw, from the measured centre and the two colours.
     */
    public SweepGradient sweepGradient;
    /**
     * Degrees added per frame, so one turn takes 72 frames.
     */
    public float rotateSpeed = 5f;
    public float rotation;

    /**
     * Next count handed to message 1; it is post-decremented as it is sent.
     */
    public int countdown = 180;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The numeric indexes below must follow the attribute order of Styleable.SearchView.
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.SearchView);
        startColor = ta.getInteger(17, Color.parseColor("#FFDEF2F2"));
        stopColor = ta.getInteger(18, Color.parseColor("#FFB0D1DF"));
        ringColor = ta.getInteger(5, Color.WHITE);
        innerOffset = ta.getInteger(21, 50);
        textColor = ta.getInteger(4, Color.BLACK);
        ta.recycle();
        paint = new Paint();
        // Starts the countdown. onAttachedToWindow starts it again, which restarts it at 180 (see
        // message 1).
        startCountdown();
    }

    public final void drawCenterText(Canvas canvas) {
        Paint paint = this.paint;
        // 重置，不受前几步的样式影响，达到很好地解耦效果，不为影响而影响
        paint.reset();
        // 抗锯齿
        paint.setAntiAlias(true);
        // 字体大小
        paint.setTextSize(textSize);
        // 字体颜色
        paint.setColor(textColor);
        // 线条宽度
        paint.setStrokeWidth(0f);
        // 测量字符串的宽度，以便精确定位
        float text_width = paint.measureText(centerText);
        // The baseline centres the text box: height 500, ascent -30 and descent 8 give a text
        // height of 38 and y = 269 - 8 = 261, so the box spans 231 to 269 around 250.
        float text_height = paint.descent() - paint.ascent();
        // 开始绘制。x, y指的是要绘制的文字的左下角坐标位置
        canvas.drawText(centerText, (this.getMeasuredWidth() - text_width) / 2,
                (getMeasuredHeight() + text_height) / 2 - paint.descent(), paint);
    }

    public final void drawRotatingRing(Canvas canvas) {
        // Wrapping keeps the angle between 0 and 360.
        if (rotation >= 360) {
            rotation = 0;
        }
        float radius = Math.min(getMeasuredHeight(), getMeasuredWidth()) / 2f;
        // The rotation stays on the canvas while the inner ring is drawn; the save and restore in
        // onDraw undo it.
        canvas.rotate(rotation, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        // The new angle applies to the next frame.
        rotation += rotateSpeed;

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Fills the whole canvas white each frame, which clears the previous frame.
        canvas.drawColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setShader(sweepGradient);
        // A 400 x 500 view gives min/2 = 200 and a disc radius of 200 - 20 = 180.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2,
                radius - outerInset, paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(circleWidth);
    }

    public final void drawInnerRing(Canvas canvas) {
        // reset also drops the gradient shader and style left by the disc step.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ringColor);
        paint.setStrokeWidth(circleWidth);
        float radius = Math.min(getMeasuredHeight(), getMeasuredWidth()) / 2f;
        // With the same 400 x 500 view and the default offset of 50, the ring radius is 180 - 50 =
        // 130.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2,
                radius - outerInset - innerOffset, paint);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes both the redraw and the countdown messages, stopping both loops while detached.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the countdown at 180 and begins the redraw loop again.
        startCountdown();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        //用于对画笔颜色赋值
        if (sweepGradient == null) {
            /*
             * 根据坐标的位置从color0向color1渐变。 坐标是以drawing的原点为参考的一般为当前view的中心点，
             * 这里的0度是指ִ福起始位置的角度，默认是从右中间开始为起始位置也就是电表钟表中3点钟的位置，
             * 顺时针旋转的方向为正方向*/
            sweepGradient = new SweepGradient(getMeasuredWidth() / 2,
                    getMeasuredHeight() / 2, startColor, stopColor);
        }
        // save
        canvas.save();
        // The disc is drawn first so the ring lands on top of it.
        drawRotatingRing(canvas);
        drawInnerRing(canvas);
        // restore中需要获取save()与restore()之间画布的图形属性.比如translate,scale,rotate的值，所以必须与save()在同一方法中
        // 所以无法drawCircle后再调用restore方法来将已rotate过的画布歪回来
        canvas.restore();
        // 画中间字符串在于画布的原点无关，所以可放在restore()之后
        drawCenterText(canvas);

        // Each frame queues the next redraw 20 ms later, so the spin keeps going while the view is
        // drawn.
        handler.sendEmptyMessageDelayed(0, 20);

    }

    /**
     * Bound to the looper of the thread that constructs the view.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    invalidate();
                    break;

                case 1:
                    // A count of 42 is shown as "42'".
                    setCenterText(String.valueOf(msg.arg1) + "'");
                    // Drops any other pending tick, so calling startCountdown again leaves a
                    // single chain.
                    handler.removeMessages(1);
                    // After 1 has been shown, the next count sent is 180, so the display loops
                    // from 180 to 1.
                    if (msg.arg1 <= 1) {
                        countdown = 180;
                    }
                    msg = Message.obtain();
                    msg.what = 1;
                    // Sends the current count and lowers the field for the tick after.
                    msg.arg1 = countdown--;
                    handler.sendMessageDelayed(msg, 1000);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base result is replaced by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // AT_MOST and EXACTLY take the full spec size; UNSPECIFIED falls back to 500 px.
        if (widthSpecMode == MeasureSpec.AT_MOST || widthSpecMode == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            width = 500;
        }
        if (heightSpecMode == MeasureSpec.AT_MOST || heightSpecMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            height = 500;
        }
        setMeasuredDimension(width, height);
    }


    public void startCountdown() {
        // The message carries arg1 0, so the first tick shows "0'" and resets the count to 180,
        // which appears a second later.
        handler.sendEmptyMessage(1);
    }

    public void setDrawCenterText(boolean drawCenterText) {
    }

    public String getCenterText() {
        return centerText;
    }

    public void setCenterText(String centerText) {
        this.centerText = centerText;
    }

    public float getCircleWidth() {
        return circleWidth;
    }

    public void setCircleWidth(float circleWidth) {
        this.circleWidth = circleWidth;
    }

    public int getStartColor() {
        return startColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public int getStopColor() {
        return stopColor;
    }

    public void setStopColor(int stopColor) {
        this.stopColor = stopColor;
    }
}
