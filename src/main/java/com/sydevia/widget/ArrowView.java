/*
 * Draws a gradient triangle arrow that points in one of eight directions and hides itself three
 * seconds after the last direction change. setDirection turns the view on, stores the direction
 * and restarts the shared hideTask timer. onDraw renders only while active, and hideTask turns it
 * off again. The shader and path are built from the measured size on the first active draw and
 * reused after that, and each direction is drawn by rotating the canvas.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ArrowView extends View {

    public Paint paint;
    public Runnable hideTask;
    public boolean active = false;

    public Direction direction = Direction.DirectionUp;

    public ArrowView(Context context) {
        this(context, null);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setStrokeWidth(5f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Runs on the UI thread through postDelayed. Clearing active and invalidating leaves the
        // next frame empty.
        hideTask = new Runnable() {
            @Override
            public void run() {
                active = false;
                invalidate();
            }
        };
    }

    public enum Direction {
        DirectionUp,
        DirectionRightUp,
        DirectionRight,
        DirectionRightDown,
        DirectionDown,
        DirectionLeftDown,
        DirectionLeft,
        DirectionLeftUp,
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a pending hide so it does not run after the view has left the window.
        getHandler().removeCallbacks(hideTask);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Log.i("ArrowView------", "onDraw  ");
        if (!active)
            return;

        // Teal-to-red gradient from top to bottom over the measured height. It is created once, so
        // later size changes keep the first height.
        if (gradient == null) {
            gradient = new LinearGradient(
                    0, 0,
                    0, getMeasuredHeight(),
                    Color.parseColor("#13B5B1"),
                    Color.parseColor("#FF0000"),
                    Shader.TileMode.REPEAT);
            paint.setShader(gradient);
        }

        if (path == null) {
            path = new Path();
            // The apex is centred horizontally, a tenth of the way down, and the base is 40 px
            // lower and 60 px wide. For a 200x200 view the points are (100,20), (70,60) and
            // (130,60).
            path.moveTo(getMeasuredWidth() / 2, getMeasuredHeight() / 10);
            path.lineTo(getMeasuredWidth() / 2 - 30, getMeasuredHeight() / 10 + 40);
            path.lineTo(getMeasuredWidth() / 2 + 30, getMeasuredHeight() / 10 + 40);
            path.close();
        }

        if (direction != null) {
            canvas.save();
            // Rotates 45 degrees per enum step around the centre, so the enum order sets the
            // angle. DirectionUp (ordinal 0) stays, DirectionRight (ordinal 2) turns 90 degrees and
            // DirectionLeft (ordinal 6) turns 270.
            canvas.rotate(45 * direction.ordinal(), getMeasuredWidth() / 2, getMeasuredHeight() / 2);
            canvas.drawPath(path, paint);
            canvas.restore();
        }
    }


    public Path path;
    public LinearGradient gradient;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // UNSPECIFIED mode falls back to 200 px, while EXACTLY and AT_MOST both take the offered
        // size unchanged.
        if (widthMode != MeasureSpec.EXACTLY && widthMode != MeasureSpec.AT_MOST) {
            measuredWidth = 200;
        }

        if (heightMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.AT_MOST) {
            measuredHeight = 200;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /*
    按下和抬起事件不消费
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Because ACTION_DOWN is refused, this view does not become the gesture target, and the
        // rest of the gesture goes elsewhere.
        int eventType = event.getAction();
        switch (eventType) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                return false;
        }
        return super.onTouchEvent(event);
    }

    public void setDirection(Direction direction) {
        active = true;
        this.direction = direction;
        // Removing the task before posting it restarts the window, so repeated calls keep the
        // arrow visible until 3000 ms after the last one.
        removeCallbacks(hideTask);
        postDelayed(hideTask, 3000);
        invalidate();
    }
}
