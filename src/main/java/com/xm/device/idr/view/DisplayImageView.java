/*
 * Shows either a flat image in an ImageView or a fisheye image dewarped in a VRSoftGLView,
 * creating each child on first use and hiding the other one whenever it switches. The
 * setDefaultSrc and setResource methods use the ImageView path (mode 0). setDefaultSrc with a
 * duration also starts BlurTask on a one-thread scheduler, which unblurs a drawable from the top
 * down, one tenth per tick. setImagePath uses the GL path (mode 1): it decodes a file and reads
 * its fisheye parameters. updateImage then hands the bitmap to the GL view once its surface is
 * ready, and stops any running blur reveal first.
 */
package com.xm.device.idr.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lib.FunSDK;
import com.veldalio.dewarp.GL2JNIView;
import com.xmgl.vrsoft.VRSoftGLView;

import app.media.FishEyeInfo;
import app.media.FishEyeType;
import app.media.BlurUtils;
import app.media.FecParams;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DisplayImageView extends RelativeLayout {
    public ImageView imageView;
    /**
     * The scheduler and task are always set together and cleared together, and every stop path
     * shuts the scheduler down only when both are non-null.
     */
    public ScheduledExecutorService scheduler;
    public BlurTask task;

    /**
     * Set only by setImagePath. It is recycled on detach, and updateImage does nothing while it is
     * null or recycled.
     */
    public Bitmap bitmap;

    public VRSoftGLView glView;
    public FishEyeInfo fishEyeParams;

    /**
     * BlurTask's tick count, reset to 0 by setDefaultSrc(resId, duration) and incremented once per
     * tick inside the main-thread runnable.
     */
    public float progress;
    public int resId;

    /**
     * Rebuilt by updateImage from fishEyeParams before the bitmap is passed to the GL view.
     */
    public FecParams fecParams = null;

    public DisplayImageView(Context context) {
        super(context);
    }

    public DisplayImageView(Context context, int defStyle) {
        this(context, null, defStyle);
    }

    public DisplayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    public DisplayImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DisplayImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mode = mode;
    }

    public void setHasGestureOperate(boolean hasGestureOperate) {
        // Intentionally a no-op.
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Shutting the scheduler down stops further ticks, and clearing task makes runnables
        // already posted to the main thread return without touching the view.
        if (null != task && null != scheduler) {
            scheduler.shutdown();
            scheduler = null;
            task = null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Below Lollipop this falls back to the static blurred image. Otherwise it restarts the
     * top-down reveal of resId, with the first tick at once and about ten ticks spread over the
     * duration.
     */
    public void setDefaultSrc(int resId, int duration) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setDefaultSrc(resId);
            return;
        }
        mode = 0;
        if (imageView == null) {
            LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageView = new ImageView(getContext());
            addView(imageView, rlp);
            imageView.setBackgroundResource(resId);
        }
        this.resId = resId;
        // Stops an earlier reveal so that two tasks never write to the ImageView at the same time.
        if (null != task && null != scheduler) {
            scheduler.shutdown();
            scheduler = null;
            task = null;
        }
        progress = 0;
        task = new BlurTask();
        scheduler = Executors.newScheduledThreadPool(1);
        // The period is duration / 10 in milliseconds, so 1000 gives a tick every 100 ms. A
        // duration below 10 casts to a period of 0, which scheduleAtFixedRate rejects with an
        // IllegalArgumentException.
        scheduler.scheduleAtFixedRate(task, 0,
                (long) (duration / 10.0f), TimeUnit.MILLISECONDS);
        imageView.setVisibility(View.VISIBLE);
        if (null != glView) glView.setVisibility(View.GONE);
    }

    /**
     * Shows the whole of resId blurred with radius 10 in one step, with no animation and no
     * scheduler.
     */
    public void setDefaultSrc(int resId) {
        mode = 0;
        if (imageView == null) {
            LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageView = new ImageView(getContext());
            addView(imageView, rlp);
            imageView.setBackgroundResource(android.R.color.black);
        }

        Bitmap src = BitmapFactory.decodeResource(imageView.getResources(), resId);
        BlurUtils.blurBitmap(imageView.getContext(), src, 10);
        imageView.setImageBitmap(src);
        imageView.setVisibility(View.VISIBLE);
        if (null != glView) glView.setVisibility(View.GONE);
    }

    /**
     * Shows a caller-supplied bitmap as is. Because it sets mode 0, a later updateImage will not
     * send anything to the GL view until setImagePath sets mode 1 again.
     */
    public void setResource(Bitmap bitmap) {
        mode = 0;
        if (imageView == null) {
            LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageView = new ImageView(getContext());
            addView(imageView, rlp);
        }
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        if (null != glView) glView.setVisibility(View.GONE);
    }

    /**
     * Starts at -1 and becomes 0 for the ImageView path or 1 for the GL fisheye path. updateImage
     * only renders through GL when this is 1.
     */
    public int mode = -1;

    public void setFishEyeParams(FishEyeInfo params) {
        fishEyeParams = params;
    }

    /**
     * Does nothing for an empty path or a file that does not exist, so the current display stays
     * as it was.
     */
    public void setImagePath(String path) {
        if (TextUtils.isEmpty(path)) return;
        File file = new File(path);
        if (!file.exists()) return;
        mode = 1;
        if (this.glView == null) {
            LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            glView = new VRSoftGLView(getContext());
            addView(glView, rlp);
            glView.setRendererCallback(new GLSurfaceView.Renderer() {
                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                }

                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                    // Renderer callbacks run on the GL thread, so updateImage is posted back to
                    // the view's thread. This retry is what renders the bitmap when the surface
                    // was not ready at setImagePath time.
                    DisplayImageView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            updateImage();
                        }
                    });
                }

                @Override
                public void onDrawFrame(GL10 gl) {

                }
            });
        } else {
            this.glView.setVisibility(View.VISIBLE);
        }
        if (null != imageView) imageView.setVisibility(View.GONE);
        // fishEyeParams is replaced before updateImage runs, and updateImage relies on it being
        // non-null.
        fishEyeParams = new FishEyeInfo(FunSDK.JPGHead_Read_Exif(path));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmap = BitmapFactory.decodeFile(path, options);
        updateImage();

    }

    /**
     * Guards run in this order. A missing bitmap stops everything. The blur reveal is stopped
     * next. The method then waits for mode 1 and a ready surface. An image without FEC parameters
     * or without a fisheye type is shown flat through setResource.
     */
    public final void updateImage() {
        if (bitmap == null || bitmap.isRecycled()) return;
        if (null != task && null != scheduler) {
            scheduler.shutdown();
            scheduler = null;
            task = null;
        }
        if (mode != 1 || glView == null || !glView.isSurfaceReady()) return;
        if (!fishEyeParams.hasFecParams() || fishEyeParams.type == null) {
            setResource(bitmap);
            return;
        }
        if (fishEyeParams.hasFecParams()) {
            fecParams = new FecParams(fishEyeParams.centerX,
                    fishEyeParams.centerY,
                    fishEyeParams.radius,
                    fishEyeParams.imageWidth,
                    fishEyeParams.imageHeight);
        }
        // 180VR selects type 1 and 360VR selects type 0. Any other type skips setFecParams and
        // only passes the new bitmap.
        if (fishEyeParams.type == FishEyeType.GENERAL_180VR) {
            this.glView.setType(1);
            glView.setFecParams(GL2JNIView.DewarpType.GENERAL_180VR, fecParams);
        } else if(fishEyeParams.type == FishEyeType.GENERAL_360VR){
            this.glView.setType(0);
            glView.setFecParams(GL2JNIView.DewarpType.GENERAL_360VR, fecParams);
        }
        glView.setNewBitmap(bitmap);
    }

    // Each tick leaves another tenth of the image unblurred from the top; the rest is blurred.
    public final class BlurTask implements Runnable {

        public BlurTask() {

        }

        @Override
        public void run() {
            // The scheduler thread only posts the work, and all view changes happen on the main
            // looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // A tick queued before the task was replaced or cleared sees a different task
                    // and does nothing.
                    if (task != BlurTask.this) return;
                    // The drawable is decoded fresh on every tick, so each tick blurs an unblurred
                    // copy.
                    Bitmap src = BitmapFactory.decodeResource(getResources(), resId);
                    if(src != null) {
                        // For a 500-pixel-high image at progress 3, top is 150, so rows 150 to 500
                        // are blurred. From progress 10 on, top reaches the bottom and the image
                        // is shown unblurred.
                        int top = (int) (progress / 10.0f * src.getHeight());
                        int bottom = src.getHeight();
                        if (top >= bottom) {
                            imageView.setImageBitmap(src);
                        } else {
                            BlurUtils.blurBitmapRegion(imageView.getContext(), src, 10, top, bottom);
                            imageView.setImageBitmap(src);
                        }
                    }
                    // progress keeps rising after 10 until the scheduler is shut down, and every
                    // later tick shows the full sharp image again.
                    progress ++;
                }
            });
        }
    }

}
