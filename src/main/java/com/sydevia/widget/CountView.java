/*
 * Draws a fixed 100x100 badge of three concentric rings with a seconds counter such as 5' in the
 * middle. Each onDraw posts a delayed message carrying the current count. The handler sets count
 * to that value plus one, rebuilds the text and invalidates, which draws again and posts the next
 * message. The number therefore goes up about once a second while the view keeps drawing.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class CountView extends View {

    public Paint paint;
    public int count = 0;
    public String text = "0'";
    /**
     * Created with no looper argument, so it is bound to the thread that builds the view.
     */
    public Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            count = ++msg.what;
            text = String.valueOf(count) + "'";
            postInvalidate();
        }
    };

    public CountView(Context context) {
        this(context, null);
    }

    public CountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Holds the smaller side, used as the diameter. At 100 px the circles are centred at 50
        // with radii 45, 43 and 38.
        int radius = Math.min(getMeasuredHeight(), getMeasuredWidth());
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#13b5b1"));
        paint.setStrokeWidth(5f);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(radius / 2f, radius / 2f, radius / 2f - 5, paint);
        canvas.restore();

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(5f);
        canvas.drawCircle(radius / 2f, radius / 2f, radius / 2f - 7, paint);

        paint.setColor( Color.parseColor("#13b5b1"));
        paint.setStrokeWidth(5f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(radius / 2f, radius / 2f, radius / 2f - 12, paint);

        paint.setColor( Color.WHITE);
        paint.setLinearText(true);
        paint.setStrokeWidth(0);
        // Text size shrinks as the text gets longer: "0'" gets 50 px and "10'" about 33 px.
        paint.setTextSize(getMeasuredWidth() / text.length());

        canvas.drawText(text,
                (getMeasuredWidth() - paint.measureText(text)) / 2,
                (getMeasuredHeight() - (paint.descent() - paint.ascent())) / 2 - paint.ascent(),
                paint);
        handler.sendEmptyMessageDelayed(count, 1000);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = 100;
        int measuredHeight = 100;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
