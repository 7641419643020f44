// Stands in for the VR library's VRSoftGLView: a GL view that keeps the VR settings and draws an empty frame.
package com.xmgl.vrsoft;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.media.FecParams;

public class VRSoftGLView extends GLSurfaceView implements SensorEventListener {

    /** Zoom listener: told of each touch with the current zoom. */
    public interface b {
        void a(float scaleX, float scaleY, View view, MotionEvent event);

        void a(float x, float y);

        void a(float scale, View view, MotionEvent event);

        void b(boolean about, boolean complete);
    }

    private b zoomListener;
    private GLSurfaceView.Renderer rendererCallback;
    private volatile boolean surfaceCreated;
    private volatile boolean surfaceReady;
    private boolean touchable = true;
    private boolean doubleTap = true;
    private boolean doorBellWallMode;
    private int type;
    private int cameraMount;
    private int shape;
    private int pictureWidth;
    private int pictureHeight;
    private Enum<?> fecType;
    private FecParams fecParams;
    private Bitmap bitmap;

    public VRSoftGLView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                surfaceCreated = true;
                if (rendererCallback != null) {
                    rendererCallback.onSurfaceCreated(gl, config);
                }
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                GLES20.glViewport(0, 0, width, height);
                surfaceReady = true;
                if (rendererCallback != null) {
                    rendererCallback.onSurfaceChanged(gl, width, height);
                }
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                if (rendererCallback != null) {
                    rendererCallback.onDrawFrame(gl);
                }
            }
        });
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setOnZoomListener(b listener) {
        zoomListener = listener;
    }

    public void setRendererCallback(GLSurfaceView.Renderer callback) {
        rendererCallback = callback;
    }

    public boolean isSurfaceCreated() {
        return surfaceCreated;
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    public void setType(int type) {
        this.type = type;
        requestRender();
    }

    public int getType() {
        return type;
    }

    public void setFecParams(Enum<?> fecType, FecParams fecParams) {
        this.fecType = fecType;
        this.fecParams = fecParams;
        requestRender();
    }

    public void setCameraMount(int mount) {
        cameraMount = mount;
    }

    public int getCameraMount() {
        return cameraMount;
    }

    public void setShape(int shape) {
        this.shape = shape;
        requestRender();
    }

    public int getShape() {
        return shape;
    }

    public void setDoorBellWallMode(boolean doorBellWallMode) {
        this.doorBellWallMode = doorBellWallMode;
    }

    public void setDoubleTap(boolean doubleTap) {
        this.doubleTap = doubleTap;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setNewBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        requestRender();
    }

    /** Sets the size of the decoded picture. */
    public void a(View view, int width, int height) {
        pictureWidth = width;
        pictureHeight = height;
        requestRender();
    }

    /** Releases the view: its bitmap and listeners. */
    public void a() {
        bitmap = null;
        zoomListener = null;
        rendererCallback = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        if (zoomListener != null) {
            zoomListener.a(1.0f, 1.0f, this, event);
        }
        return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
