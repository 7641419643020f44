/*
 * A RelativeLayout the user drags by touch, placed by writing the margins of its
 * RelativeLayout.LayoutParams, so its parent must supply that params type. The screen size read at
 * construction bounds every placement path. setPosition takes pixels, while setLayoutPosition and
 * getLayoutPosition map between a 0 to 8192 range and pixels and share the padding field.
 * onTouchEvent consumes every event, moves the view during a drag and calls the stored listener on
 * a tap.
 */
package com.sydevia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class MoveRelativeLayout extends RelativeLayout {

    /**
     * Raw touch point minus the margins at ACTION_DOWN, so during a drag each margin is the raw
     * point minus the offset, and the same spot stays under the finger.
     */
    public int offsetX;
    public int offsetY;
    public Context context;
    public DisplayMetrics metrics;
    /**
     * Raw point at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
     */
    public int downX;
    public int downY;
    public OnClickListener clickListener;
    public int screenHeight,screenWidth;
    /** The padding that setLayoutPosition took off the margins, in px; getLayoutPosition adds it back. */
    public int padding;
    public MoveRelativeLayout(Context context) {
        super(context, null);
        this.context = context;
        initScreenSize();
    }

    public MoveRelativeLayout(Context context, AttributeSet attrs) {
        // The one-, two- and three-argument constructors store the context and read the screen size, which the position
        // methods and drag bounds depend on.
        super(context, attrs, 001);
        this.context = context;
        initScreenSize();

    }

    @SuppressLint("NewApi")
    public MoveRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        this.context = context;
        initScreenSize();

    }

    @SuppressLint("NewApi")
    public MoveRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * The listener is kept here instead of being passed to View, so it runs only through the tap
     * test in onTouchEvent.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public void setMove(boolean t){
    }

    /**
     * 设置移动view默认显示位置
     *
     * @param x 横坐标
     * @param y 纵坐标
     */
    public void setPosition(int x, int y, int r) {
        int width ,height ;
        // Measuring with UNSPECIFIED gives the natural size even before layout, which the clamps
        // below need.
        measure(MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
        height = getMeasuredHeight();
        width = getMeasuredWidth();

        r = dpToPx(context,r);

        if (x < 0) {
            x = 0;
        }
        // The limit is screenWidth - width - 2r with r in px: a 1080 screen, width 200 and 10 dp
        // at density 3 give 820, so x 900 becomes 820 and leftMargin 790. This upper clamp runs
        // last, so a view wider than the space ends up negative.
        if (x > screenWidth - width - r * 2) {
            x = screenWidth - width - r * 2;
        }
        // A y outside the screen is reset to 0 rather than clamped, then capped at the bottom
        // limit.
        if (y < 0 || y > screenHeight) {
            y = 0;
        }
        if (y > screenHeight - height - r * 2) {
            y = screenHeight - height - r *2;
        }


        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.leftMargin = x - r;
        lp.topMargin = y - r;
        lp.rightMargin = 0;
        lp.bottomMargin = 0;
        setLayoutParams(lp);
    }



    /**
     * 从设备获取的固定的x,y 转换到屏幕上的点
     */
    public void setLayoutPosition(int x, int y,int r){
        padding = dpToPx(context,r);

        // Coordinates scale by screen size over 8192, e.g. 4096 on a 1080 px wide screen gives
        // 540. Unlike setPosition, this uses the size from the last layout.
        x = (int) ((double) x*screenWidth/8192D);
        y = (int) ((double) y*screenHeight/8192D);
        System.out.println("OnFunSDKResult-->3>  "+x+"  "+y);
        if (x < 0) {
            x = 0;
        }
        if (x > screenWidth - getWidth() - padding * 2) {
            x = screenWidth - getWidth() - padding * 2;
        }
        if (y < 0 || y > screenHeight) {
            y = 0;
        }
        if (y > screenHeight - getHeight() - padding * 2) {
            y = screenHeight - getHeight() - padding *2;
        }


        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.leftMargin = (int) x - padding;
        lp.topMargin = (int) y - padding;
        lp.rightMargin = 0;
        lp.bottomMargin = 0;
        setLayoutParams(lp);
    }

    /**
     * 屏幕上的位置转换为设备的固定坐标(0~8192)
     */
    public int[] getLayoutPosition(){
        int[] pos = new int[2];
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        // This reverses the 8192 scaling on the margins, with the padding subtracted in
        // setLayoutPosition added back.
        int x = (int) ((lp.leftMargin + padding)*8192D/screenWidth);
        int y =  (int) ((lp.topMargin + padding)*8192D/screenHeight) ;
        // The round trip truncates, so it can drift by a unit: leftMargin 510 plus padding 30
        // gives 540 * 8192 / 1080 = 4096.
        pos[0] = x;
        pos[1] = y;
        return  pos;
    }

    /**
     * 初始化屏幕宽高
     */
    public final void initScreenSize() {
        metrics = context.getResources().getDisplayMetrics();
        // 50 px is taken off the display height, so every vertical bound uses the reduced value.
        screenHeight = metrics.heightPixels - 50;
        screenWidth = metrics.widthPixels;
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x, y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = offsetX = (int) event.getRawX();
                downY = offsetY = (int) event.getRawY();
                RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) getLayoutParams();
                offsetX -= laParams.leftMargin;
                offsetY -= laParams.topMargin;

                break;
            case MotionEvent.ACTION_MOVE:

                x = (int) event.getRawX() - offsetX;
                y = (int) event.getRawY() - offsetY;

                // A drag allows twice the right padding at the right edge, and at the bottom once
                // the view overruns screenHeight.
                if (x < 0) {
                    x = 0;
                }
                if (x + getWidth() + getPaddingRight() * 2 >= screenWidth) {
                    x = screenWidth - getWidth() - getPaddingRight() * 2;
                }
                if (y < 0) {
                    y = 0;
                }
                if (y + getHeight() > screenHeight) {
                    y = screenHeight - getHeight() - getPaddingRight() * 2;
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                lp.leftMargin = x;
                lp.topMargin = y;
                lp.rightMargin = 0;
                lp.bottomMargin  = 0;
                setLayoutParams(lp);
                break;
            case MotionEvent.ACTION_UP:
                int upX = (int) event.getRawX(), upY = (int) event.getRawY();
                // A tap is a gesture ending under 5 px from the down point on both axes.
                if (Math.abs(upX - downX) < 5 && Math.abs(upY - downY) < 5) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * dp转px
     */
    public static int dpToPx(Context mContext, float dp) {
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px.
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

}
