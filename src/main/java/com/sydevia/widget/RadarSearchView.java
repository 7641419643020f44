/*
 * Draws a bitmap centred in the view. While searching, it rotates the canvas about the centre by a
 * growing angle and redraws every frame. loadBitmap decodes the bitmap lazily, both at
 * construction and on attach, and recycleBitmap frees it on detach, so each attach cycle decodes
 * it again. setSearching starts or stops the animation. It holds a screen wake lock while
 * searching, which is released when searching stops or the view detaches.
 */
package com.sydevia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.View;

import com.elsys.app.elsys.pro.R;

import app.core.AppContext;

public class RadarSearchView extends View {
    /**
     * Null after recycleBitmap until loadBitmap runs again.
     */
    public Bitmap bitmap;
    /**
     * Canvas rotation in degrees. It grows by 3 on each frame drawn while searching, and
     * setSearching resets it to 0.
     */
    public float rotation = 0;
    public boolean searching = false;
    public Context context;
    /**
     * Cached bitmap size, returned as the default width and height.
     */
    public int bitmapWidth = 0;
    public int bitmapHeight = 0;

    /**
     * Non-null exactly while a lock taken in setSearching is held.
     */
    public PowerManager.WakeLock wakeLock = null;

    public RadarSearchView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        loadBitmap();
    }

    public RadarSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadBitmap();
    }

    public RadarSearchView(Context context) {
        super(context);
        this.context = context;
        this.invalidate();
        loadBitmap();
    }

    /**
     * 装载
     */
    public final void loadBitmap() {
        // Decodes only when no bitmap is held, so the attach call right after construction reuses
        // the one already loaded.
        if (bitmap == null) {
            Resources res = context.getResources();
            bitmap = BitmapFactory.decodeResource(res, R.drawable.gplus_search_args_new);
            bitmap = Bitmap.createBitmap(bitmap);
        }
        // Sizes are refreshed on every call, including when no decode happened.
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
    }

    /**
     * 回收
     */
    public final void recycleBitmap() {
        // The null check keeps repeated detaches from recycling the same bitmap twice.
        if (bitmap != null) {
            // 回收并且置为null
            bitmap.recycle();
            bitmap = null;
        }
    }

    public int getDefaultHeight() {
        return bitmapHeight;
    }

    public int getDefaultWidth() {
        return bitmapWidth;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloads what onDetachedFromWindow recycled, so the view can be attached again.
        loadBitmap();
    }

    @Override
    public void onDetachedFromWindow() {
        recycleBitmap();
        // Also released here, so a view removed mid-search does not keep the screen on.
        if (wakeLock != null && AppContext.getContext() != null) {
            wakeLock.release();
            wakeLock = null;
        }
        super.onDetachedFromWindow();
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        if (searching) {
            Rect src = new Rect(getWidth() / 2, getHeight() / 2,
                    getWidth() / 2, getHeight() / 2);
            // The rotation is never undone in this method, so the centred draw below is also
            // turned by the current angle.
            canvas.rotate(rotation, this.getWidth() / 2, this.getHeight() / 2);
            canvas.drawBitmap(bitmap,
                    null,
                    src,
                    null);
            // Adds 3 degrees per frame, so 120 frames make one full turn.
            rotation += 3;
        }
        // The top-left corner is chosen so the bitmap's centre meets the view's centre: a view 300
        // wide with a bitmap 100 wide gives x = 150 - 50 = 100.
        canvas.drawBitmap(
                bitmap,
                this.getWidth() / 2 - bitmap.getWidth() / 2,
                this.getHeight() / 2 - bitmap.getHeight() / 2,
                null);

        // Invalidating from onDraw schedules the next frame, so the animation runs until searching
        // becomes false.
        if (searching) {
            invalidate();
        }
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
        if (searching) {
            // Only one lock is created, so repeated calls with true while it is held do nothing
            // more. ON_AFTER_RELEASE keeps the screen on briefly after release.
            if (wakeLock == null && AppContext.getContext() != null) {
                PowerManager pm = (PowerManager) AppContext.getContext().getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK	//holds the screen on at full bright.
                        | PowerManager.ON_AFTER_RELEASE, "MyActivity");
                wakeLock.acquire();
            }
        } else {
            if (wakeLock != null && AppContext.getContext() != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
        // Both starting and stopping restart the angle at 0, and the immediate invalidate begins
        // the frame loop when searching.
        rotation = 0;
        this.invalidate();
    }
}
