/*
 * Shows a still image either as a plain bitmap or, when the JPEG header carries fisheye data,
 * through an OpenGL dewarping view. Both child views fill the layout and start hidden.
 * setImagePath reads the header and picks mode 0 for a plain image or 1 for fisheye, then shows
 * the matching child and calls loadImage. In mode 1 the bitmap can only be handed over once the GL
 * surface exists, so the surface-changed callback posts another loadImage. applyParentBackground
 * colours the parent by mode and decides whether this view is resized to fill its parent.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.media.FishEyeInfo;
import app.media.FishEyeType;
import app.media.FecParams;
import app.res.Styleable;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.veldalio.dewarp.GL2JNIView;
import com.xmgl.vrsoft.VRSoftGLView;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DisplayImageView extends RelativeLayout {

    public boolean gestureEnabled;
    public VRSoftGLView glView;
    public ImageView generalImageView;
    public FishEyeInfo fishEyeParams;
    public FecParams dewarpParams = null;
    /**
     * Stays -1 until an image path is set; 0 uses the ImageView and 1 the GL view.
     */
    public int displayMode = -1;
    public String imagePath;
    public boolean showImageSuccess = false;
    /**
     * Read from the first styleable attribute, falling back to the platform white colour, and
     * shown only when decoding fails.
     */
    public int placeholderRes;

    public ImageView getGeneralImageView(){
        return generalImageView;
    }

    public DisplayImageView(Context context) {
        this(context, null);
    }

    public DisplayImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DisplayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 获取占位图资源
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.DisplayImageView);
        placeholderRes = typedArray.getResourceId(0, android.R.color.white);
        // 初始化图片显示组件
        initViews(getContext());
        typedArray.recycle();
    }

    public boolean isShowImageSuccess() {
        return showImageSuccess;
    }

    public boolean isGestureEnabled() {
        return gestureEnabled;
    }

    public final void initViews(Context context) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // Both children share the same params object, so they overlap in the centre of this
        // layout.
        lp.addRule(CENTER_IN_PARENT);
        {
            glView = new VRSoftGLView(context);
            this.addView(glView, lp);
            // 禁用双击
            glView.setDoubleTap(false);
        }
        {
            generalImageView = new ImageView(context);
            this.addView(generalImageView, lp);
        }

        generalImageView.setVisibility(GONE);
        glView.setVisibility(GONE);

        glView.setRendererCallback(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                // The renderer runs on the GL thread, so loading is posted back to the UI thread,
                // where the child views can be changed.
                post(new Runnable() {
                    @Override
                    public void run() {
                        loadImage();
                    }
                });
            }

            @Override
            public void onDrawFrame(GL10 gl) {

            }
        });
    }

    public final void loadImage() {
        // A null or empty path, or a file that does not exist, leaves the views and the success
        // flag as they were.
        if (imagePath != null && !imagePath.equals("")) {
            // 判断文件是否存在
            boolean isExists = new File(imagePath).exists();
            if (isExists) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap mBitmap = BitmapFactory.decodeFile(imagePath, options);
                if (mBitmap != null) {
                    Log.d("DisplayImageView", "开始绘制图片....");
                    setShowImageSuccess(true);

                    // In mode 1 the bitmap is dropped when the surface is not ready. The later
                    // surface callback decodes the file again.
                    if (displayMode == 0) {
                        generalImageView.setImageBitmap(mBitmap);
                    } else if (displayMode == 1) {
                        if (glView!=null && glView.isSurfaceCreated()) {
                            // Without new fisheye parameters, dewarpParams keeps the value from an
                            // earlier image, or null for the first one.
                            if (fishEyeParams.hasFecParams()) {
                                dewarpParams = new FecParams(fishEyeParams.centerX,
                                        fishEyeParams.centerY,
                                        fishEyeParams.radius,
                                        fishEyeParams.imageWidth,
                                        fishEyeParams.imageHeight);
                            }

                            FishEyeType type = fishEyeParams.type;
                            // 180-degree images use GL type 1 and 360-degree images type 0. Other
                            // fisheye types leave the GL type and parameters unchanged.
                            if (type == FishEyeType.GENERAL_180VR) {
                                glView.setType(1);
                                glView.setFecParams(GL2JNIView.DewarpType.GENERAL_180VR, dewarpParams);
                            } else if (type == FishEyeType.GENERAL_360VR) {
                                glView.setType(0);
                                glView.setFecParams(GL2JNIView.DewarpType.GENERAL_360VR, dewarpParams);
                            }

                            glView.setNewBitmap(mBitmap);
                            Log.d("DisplayImageView", "setNewBitmap");
                        }
                    }
                    return;
                } else {
                    // A file that exists but cannot be decoded shows the placeholder in the plain
                    // ImageView and marks the load as failed.
                    generalImageView.setImageResource(placeholderRes);
                    setShowImageSuccess(false);
                }
            }
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When gestures are off, every touch is intercepted, so the GL view never receives touch
        // input.
        if (isGestureEnabled()) {
            return super.onInterceptTouchEvent(event);
        }
        // 未开启手势时拦截触摸事件，不传给子视图
        return true;
    }

    public void setHasGestureOperate(boolean scaleAble) {
        gestureEnabled = scaleAble;
    }

    public void setFishEyeParams(FishEyeInfo fishEyeParams) {
        this.fishEyeParams = fishEyeParams;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        // A null frame means no fisheye data. Mode 1 loads here only if the surface already exists;
        // otherwise it waits for the surface callback.
        SDK_FishEyeFrame frame = FunSDK.JPGHead_Read_Exif(imagePath);
        if (frame == null) {
            displayMode = 0;
            generalImageView.setVisibility(VISIBLE);
            glView.setVisibility(GONE);
            loadImage();
        } else {
            generalImageView.setVisibility(GONE);
            glView.setVisibility(VISIBLE);
            displayMode = 1;
            setFishEyeParams(new FishEyeInfo(frame));
            loadImage();
        }
        // Only mode 0 returns true. In that case this view's own layout params are set to
        // MATCH_PARENT in both directions before a relayout.
        if (applyParentBackground()) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            requestLayout();
        }
    }

    /**
     * 设置父布局背景色
     */
    public boolean applyParentBackground() {
        // Mode -1 and mode 1 paint the parent black and return false; mode 0 paints it dark grey
        // and returns true.
        if (displayMode == -1 || displayMode == 1) {
            if (getParent() !=null ) {
                ((ViewGroup) getParent()).setBackgroundColor(Color.BLACK);
            }
            return false;
        } else {
            if (getParent() !=null) {
                ((ViewGroup) getParent()).setBackgroundColor(Color.parseColor("#323232"));
            }
            return true;
        }
    }

    public void setShowImageSuccess(boolean showImageSuccess) {
        this.showImageSuccess = showImageSuccess;
    }
}
