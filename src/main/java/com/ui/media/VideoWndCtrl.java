package com.ui.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import app.media.FishEyeInfo;
import app.media.FishEyeType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the video windows of one player, side by side in a square grid, with the data, state and
 * surface of each. Touches on a window go to the gesture callback; a tap also selects the window.
 */
public class VideoWndCtrl extends FrameLayout {
    private final PlayVideoWnd[] wnds;
    private final Object[] wndData;
    private final PlayVideoWnd.PlayerErrorListener errorListener;
    private int selected;
    private int shownCount;
    private GestureCallback gestureCallback;

    public interface GestureCallback {
        boolean onSingleTapConfirmed2(View view, MotionEvent e);

        boolean onSingleTapUp2(View view, MotionEvent e);

        boolean onDoubleTap2(View view, MotionEvent e);

        boolean onDoubleTapEvent2(View view, MotionEvent e);

        boolean onDown2(View view, MotionEvent e);

        void onLongPress2(View view, MotionEvent e);

        boolean onScroll2(View view, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onFling2(View view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    public VideoWndCtrl(Context context, int count, PlayVideoWnd.OnMyClickListener clickListener,
                        PlayVideoWnd.PlayerErrorListener errorListener) {
        super(context);
        this.errorListener = errorListener;
        wnds = new PlayVideoWnd[count];
        wndData = new Object[count];
        shownCount = count;
        for (int i = 0; i < count; i++) {
            addWnd(i, clickListener, 0);
        }
    }

    /**
     * Builds window wndId anew (its data is kept); value is passed to the window.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void addWnd(final int wndId, final PlayVideoWnd.OnMyClickListener listener, int value) {
        final PlayVideoWnd wnd = new PlayVideoWnd(getContext(), value);
        wnd.setOnPlayerErrorListener(errorListener);
        wnd.getPlaybtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v, wndId);
                }
            }
        });
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                selected = wndId;
                return gestureCallback != null && gestureCallback.onSingleTapConfirmed2(holder(), e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return gestureCallback != null && gestureCallback.onSingleTapUp2(holder(), e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return gestureCallback != null && gestureCallback.onDoubleTap2(holder(), e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return gestureCallback != null && gestureCallback.onDoubleTapEvent2(holder(), e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                if (gestureCallback != null) {
                    gestureCallback.onDown2(holder(), e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (gestureCallback != null) {
                    gestureCallback.onLongPress2(holder(), e);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return gestureCallback != null && gestureCallback.onScroll2(holder(), e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return gestureCallback != null && gestureCallback.onFling2(holder(), e1, e2, velocityX, velocityY);
            }
        });
        wnd.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        wnd.setId(wndId);
        wnds[wndId] = wnd;
        addView(wnd);
    }

    /**
     * The view the gesture callback is given: the one holding this control (its cell in a
     * multi-window layout), or this control while it has no parent.
     */
    private View holder() {
        return getParent() instanceof View ? (View) getParent() : this;
    }

    /**
     * Releases and removes window wndId.
     */
    public void stopWnd(int wndId) {
        removeSurface(wndId);
        removeView(wnds[wndId]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = (int) Math.ceil(Math.sqrt(Math.max(1, shownCount)));
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width / side, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height / side, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int side = (int) Math.ceil(Math.sqrt(Math.max(1, shownCount)));
        int w = (right - left) / side;
        int h = (bottom - top) / side;
        for (int i = 0; i < wnds.length; i++) {
            if (wnds[i] != null) {
                wnds[i].layout(i % side * w, i / side * h, i % side * w + w, i / side * h + h);
            }
        }
    }

    /**
     * Shows the first count windows and hides the others.
     */
    public void showWnd(int count) {
        shownCount = count;
        for (int i = 0; i < wnds.length; i++) {
            wnds[i].setVisibility(i < count ? VISIBLE : GONE);
        }
        requestLayout();
    }

    public int getWndCount() {
        return shownCount;
    }

    public void setWndData(int wndId, Object data) {
        wndData[wndId] = data;
    }

    public Object getWndData(int wndId) {
        return wndId >= 0 && wndId < wndData.length ? wndData[wndId] : null;
    }

    public Object getSelectedData() {
        return wndData[selected];
    }

    public void setSelect(int wndId) {
        selected = wndId;
    }

    /**
     * The windows that have data.
     */
    public List<Integer> getOpenWndList() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < wndData.length; i++) {
            if (wndData[i] != null) {
                list.add(i);
            }
        }
        return list;
    }

    /**
     * The surface of window wndId, made on demand for the window's picture type; null when this
     * control has no window wndId.
     */
    public SurfaceView getWndSurface(int wndId) {
        return wndId < wnds.length ? wnds[wndId].ensureSurface() : null;
    }

    /**
     * The surface of window wndId, made on demand for the given picture type.
     */
    public SurfaceView getWndSurface(int wndId, FishEyeType type) {
        return wnds[wndId].ensureSurfaceFor(type);
    }

    public void removeSurface(int wndId) {
        wnds[wndId].releaseSurface();
        wnds[wndId].removeSurface();
    }

    /**
     * Gives the picture type and dewarp data to window wndId, or to every window when wndId is -1.
     */
    public void updateConfig(int wndId, FishEyeInfo info) {
        for (int i = 0; i < wnds.length; i++) {
            if (wndId == -1 || wndId == i) {
                wnds[i].updateConfig(info);
            }
        }
    }

    public void setState(int wndId, int state) {
        wnds[wndId].setState(state);
    }

    public int getState(int wndId) {
        return wnds[wndId].getState();
    }

    /**
     * Hides the picture of window wndId; restoreWnd shows it again.
     */
    public void clearWnd(int wndId) {
        if (wnds[wndId].surfaceView != null) {
            wnds[wndId].surfaceView.setVisibility(INVISIBLE);
        }
    }

    public void restoreWnd(int wndId) {
        if (wnds[wndId].surfaceView != null) {
            wnds[wndId].surfaceView.setVisibility(VISIBLE);
        }
    }

    /**
     * Sizes every picture to width × height.
     */
    public void setWndSize(int width, int height) {
        for (PlayVideoWnd wnd : wnds) {
            if (wnd.surfaceView != null) {
                wnd.changeRawPictureSize(width, height);
            }
        }
    }

    /**
     * Sizes every picture to the control's width and the height that gives this width/height
     * ratio.
     */
    public void setScale(float ratio) {
        if (getWidth() > 0 && ratio > 0) {
            setWndSize(getWidth(), (int) (getWidth() / ratio));
        }
    }

    /**
     * Mode 4 fits a picture of this width/height ratio inside width × height; any other mode
     * fills width × height.
     */
    public void setScale(float ratio, int mode, int width, int height) {
        if (mode == 4 && ratio > 0) {
            if (width / ratio > height) {
                width = (int) (height * ratio);
            } else {
                height = (int) (width / ratio);
            }
        }
        setWndSize(width, height);
    }

    public void setChnName(int wndId, Object name) {
        wnds[wndId].setChnName(name);
    }

    public void setChnTime(int wndId, Object time) {
        wnds[wndId].setChnTime(time);
    }

    public void setShape(int wndId, int shape) {
        wnds[wndId].setShape(shape);
    }

    public void setCameraMount(int wndId, int mount) {
        wnds[wndId].setCameraMount(mount);
    }

    public void setDoorBellWallMode(int wndId, boolean mode) {
        wnds[wndId].setDoorBellWallMode(mode);
    }

    public void setWiFiSignalIco(int wndId, Drawable drawable) {
        wnds[wndId].setWiFiSignalIco(drawable);
    }

    public void setOnZoomListener(int wndId, Object listener) {
        wnds[wndId].setOnZoomListener(listener);
    }

    public void setOnViewSimpleGestureListener(GestureCallback callback) {
        gestureCallback = callback;
    }
}
