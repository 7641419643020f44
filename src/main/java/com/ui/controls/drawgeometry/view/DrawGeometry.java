/*
 * Draws an editable shape held in a ShapeModel onto a translucent SurfaceView placed above the
 * window, and turns touches into edits of that model. Touch events go from onTouch to handleDown,
 * handleMove and handleUp, which set a touch state and drag mode, ask the model what was hit,
 * change the model, and call drawGeometry to repaint the whole surface. setGeometry returns false
 * while the view has no width, so the first build is done by rebuild when the window gains focus.
 * A Timer thread in setTwinkle also repaints, so painting and colour changes hold the view's lock.
 * Undo uses the model's saved history, and a RevokeStateListener is told when undo becomes
 * possible or not.
 */
package com.ui.controls.drawgeometry.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.elsys.app.elsys.pro.R;
import app.res.Styleable;
import app.ui.widget.geometry.api.GeometryView;
import app.geometry.shape.ControlPoint;
import app.geometry.shape.ShapeModel;
import app.ui.widget.listener.RevokeStateListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SurfaceView that draws an editable geometry shape and lets the user drag, scale and extend it.
 */
public class DrawGeometry extends SurfaceView
        implements View.OnTouchListener, GeometryView {

    /**
     * Base colour of the paint; the twinkle task and vertex drawing set the paint back to it.
     */
    public int lineColor;
    /**
     * Drawable that is decoded whenever a shape is built or drawn; its size goes to
     * setShapeWithOffsets as offsets, and it is drawn centred on the model's handle.
     */
    public int rotateIconRes;
    // Canvas
    public SurfaceHolder surfaceHolder;

    /**
     * Passed to the model as its colour index; drawGeometry draws an extra path when that index is
     * not zero.
     */
    public int direction;   // 绘制图形的方向

    // 移动操作
    public ControlPoint touchedPoint;
    /**
     * 0 moves the whole shape, 1 moves the hit point, 2 marks a press on the first point of an
     * open type 9 shape, and 3 drags the handle.
     */
    public int dragMode = 0;

    // 几何图形的状态
    public int touchState;
    /**
     * touchState is 0 idle, 1 one finger, 2 pinch; initialSpacing is the finger distance when the
     * second finger went down.
     */
    public float scale = 1f, initialSpacing = 1f;

    /**
     * Only the latest timer may flash; each tick compares itself against this field.
     */
    public Timer twinkleTimer;
    /**
     * Counts ticks of the current flash and goes back to 0 after the twentieth tick.
     */
    public int twinkleCount = 0;

    // should be saved before user operate a shape so that can be restored when necessary
    public ControlPoint[] savedPoints;
    /**
     * Direction that restorePoints applies again; setSavedDirection sets it.
     */
    public int savedDirection;

    /**
     * Told true when the model saves an undo state, and false when history runs out or the points
     * are restored.
     */
    public RevokeStateListener revokeStateListener;

    //param
    public boolean showPoint = true;
    public boolean showRotate = true;
    public boolean supportOperation = true; // 是否支持操作
    /**
     * Set only by rebuild, and only when the shape type is not 0, so each focus gain tries again
     * until then.
     */
    public boolean hasLoaded = false;

    public ShapeModel geometryModel;
    /**
     * One paint shared by every draw; its xfermode, alpha, style, path effect and colour change
     * during drawGeometry, so the order of those setters matters.
     */
    public Paint paint;

    /**
     * Each constructor passes on to init, which creates the model before reading attributes.
     */
    public DrawGeometry(Context context) {
        super(context);
        init(context, null, 0);
    }

    public DrawGeometry(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DrawGeometry(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * 设置所有点，供数据还原之用
     */
    @Override
    public void setGeometryPoints(ControlPoint[] savedPoints) {
        // The copies kept in savedPoints are what restorePoints rebuilds from later; if clone
        // throws, that slot stays null.
        if (savedPoints != null){
            this.savedPoints = new ControlPoint[savedPoints.length];
            for (int i=0; i<savedPoints.length; i++) {
                try {
                    this.savedPoints[i] = savedPoints[i].clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            // The point count is used as the geometry type, and the caller's array, not the
            // copies, goes into the model.
            setGeometry(savedPoints.length, savedPoints);
        }
    }

    /**
     * 设置几何图形的类型
     */
    public void setGeometryType(int geometryType) {
        // Passing no points leaves their placement to setShapeWithOffsets.
        setGeometry(geometryType, null);
    }

    public void rebuild() {
        // Type 0 is the attribute default; then nothing is built and hasLoaded stays false.
        if (geometryModel.getShapeType() != 0) {
            // Decoded only for its size, and recycled once the shape is drawn.
            Bitmap bitmapRotate = BitmapFactory.decodeResource(getResources(), rotateIconRes);
            geometryModel.setShapeWithOffsets(savedPoints, getWidth(), getHeight(),
                    bitmapRotate.getWidth(), bitmapRotate.getHeight());
            drawGeometry();
            bitmapRotate.recycle();
            hasLoaded = true;
        }
    }

    /**
     * 开始或结束操作（如果为true，表示可以拖动顶点和整体图形，否则不能拖动）
     */
    public void setSupportOperation(boolean isSupport){
        supportOperation = isSupport;
    }

    /**
     * 设置是否显示旋转图标
     */
    public void setShowRotate(boolean showRotate) {
        this.showRotate = showRotate;
    }

    /**
     * 设置是否显示顶点
     */
    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
    }

    /**
     * 设置图形方向
     */
    public void setDirection(int direction) {
        this.direction = direction;
        // Repaints only when the model reports that the index changed.
        if (geometryModel.setColorIndex(direction)) {
            drawGeometry();
        }
    }

    /**
     * 获取所有顶点
     */
    public ControlPoint[] getAllPoints() {
        // Unlike getVertex, this returns null when there is no model.
        return geometryModel != null ? geometryModel.getPoints() : null;
    }

    @Override
    public List<ControlPoint> getVertex() {
        return geometryModel.getPointList();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed while editing is off.
        if (!supportOperation) {
            return false;
        }

        // The mask drops the pointer index bits, so a second finger's down or up matches its case.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                return handleDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                // Pinch starts only if the fingers are more than 10 px apart; otherwise touchState
                // stays 1 and moves keep dragging.
                initialSpacing = spacing(event);
                if (initialSpacing > 10) {
                    touchState = 2;
                }
                break;
            case MotionEvent.ACTION_UP:
                handleUp(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger sets the state to idle, so later moves do nothing until a new
                // ACTION_DOWN.
                touchState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                return handleMove(event);
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // rebuild needs the view's size, which exists by the time the window has focus.
        if (hasWindowFocus) {
            // rebuild only once; rebuild() sets the flag
            if (!hasLoaded) {
                rebuild();
            }
        }
    }

    public final void handleUp(MotionEvent event) {
        // touchedPoint holds the last move position, so the release must still be on a point of an
        // open shape; with at least three points, type 9 is closed and point 0 is written at the
        // index equal to the point count.
        if (!geometryModel.isClosed() && geometryModel.hitPoint(touchedPoint)) {
            if (geometryModel.getShapeType() == 9 && geometryModel.isFirstPointSelected()) {
                // 闭合多边形，并把第一个点设为最后一个点
                if (geometryModel.getPointCount() >= 3) {
                    geometryModel.setClosed(true);
                    geometryModel.updatePoint(geometryModel.getPointCount(),
                            geometryModel.getPoint(0));
                    drawGeometry();
                }
            }
        }
        // Dropped after each release; handleDown creates a new one.
        touchedPoint = null;
    }

    public final boolean handleMove(MotionEvent event) {
        if (touchState == 2) {
            float spacing = spacing(event);
            if (spacing > 10) {
                // Scale is against the spacing at the second finger's down, not the last move: 100
                // px growing to 400 px gives sqrt(4) = 2.
                scale = (float) Math.sqrt(spacing / initialSpacing);
                if (geometryModel.scale(scale)) {
                    drawGeometry();
                }
            }
        } else {
            if (touchState == 1) {
                if (dragMode == 0) {
                    // Moves by the gap from the last recorded position: last (100,100), finger now
                    // (110,95) gives translate(10,-5); touchedPoint is then updated so the next
                    // move adds only new distance.
                    float dx = event.getX() - touchedPoint.x;
                    float dy = event.getY() - touchedPoint.y;
                    geometryModel.translate(dx, dy);
                } else if (dragMode == 1) {
                    geometryModel.moveSelectedPoint(touchedPoint);
                }
                // Mode 2 keeps the shape still so that handleUp can close it on release.
                if (dragMode != 2) {
                    drawGeometry();

                    touchedPoint.x = event.getX();
                    touchedPoint.y = event.getY();
                    // moveHandle gets the new position after drawGeometry has run, so the moved
                    // handle shows on the next move.
                    if (dragMode == 3) {
                        geometryModel.moveHandle(touchedPoint);
                    }
                }
            }
        }
        return true;
    }

    public final boolean handleDown(MotionEvent event) {
        // 保存当前点击状态，以还原之用
        if (geometryModel.saveState()) {
            if (revokeStateListener != null) {
                revokeStateListener.onRevokeStateChanged(true);
            }
        }

        // Set even when nothing is hit, so moves after a vertex is added still take the one-finger
        // path.
        touchState = 1;
        touchedPoint = new ControlPoint(event.getX(), event.getY());

        // Hits are tested in order: vertex, shape body, then adding a point or the handle.
        if (geometryModel.hitPoint(touchedPoint)) {
            if (geometryModel.getShapeType() == 9) {
                // A press on the first point of an open type 9 shape with three or more points
                // chooses mode 2, so handleUp can close it.
                if (geometryModel.isFirstPointSelected() && geometryModel.getPointCount() >= 3
                        && !geometryModel.isClosed()) {
                    dragMode = 2;
                } else {
                    dragMode = 1;
                }
            } else {
                dragMode = 1;
            }
            return true;
        }

        if (geometryModel.hitShape(touchedPoint)) {
            dragMode = 0;
            return true;
        } else {
            // On an open type 9 shape a tap off the shape adds a point there; the handle is tested
            // only in the other cases.
            if (geometryModel.getShapeType() == 9 && !geometryModel.isClosed()) {
                geometryModel.addPoint(touchedPoint);
                drawGeometry();
            } else {
                if (geometryModel.hitHandle(touchedPoint)) {
                    dragMode = 3;
                    return true;
                }
            }
        }
        return false;
    }

    public final float spacing(MotionEvent event) {
        // Reads pointers 0 and 1, so the event needs two pointers; fingers at (0,0) and (30,40)
        // give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        float spacing = (float) Math.sqrt(x * x + y * y);
        return spacing;
    }

    public final void init(Context context, AttributeSet attrs, int defStyle) {
        // The model comes first, so the geometry type read from the attributes is allocated in it.
        geometryModel = new ShapeModel();
        // Load attributes
        readAttributes(attrs, defStyle);

        // Attributes are read before the paint because its colour uses lineColor.
        surfaceHolder = getHolder();
        paint = new Paint();
        // 设置透明度
        paint.setAlpha(100);
        paint.setColor(lineColor);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        setFocusable(true);
        this.setOnTouchListener(this);
        // The surface sits above the window and the translucent format lets cleared pixels show
        // what is under it.
        setZOrderOnTop(true);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
    }

    public final void readAttributes(AttributeSet attrs, int defStyle) {
        // 默认参数
        int type = 0;
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, Styleable.DrawGeometry, defStyle, 0);

        // These defaults apply when the attribute is missing.
        rotateIconRes = a.getResourceId(Styleable.DrawGeometry_rotate_ico, R.drawable.icon_rotate);
        lineColor = a.getColor(Styleable.DrawGeometry_line_color, Color.parseColor("#ff3600"));
        type = a.getInteger(Styleable.DrawGeometry_geometry_type, 0);

        // init creates the model before this runs, so the type is allocated here.
        if (null != geometryModel) {
            geometryModel.allocate(type);
        }

        a.recycle();
    }

    /**
     * 翻转闪烁
     */
    public synchronized void setTwinkle(final int color) {
        // A new call stops the previous flash so two timers never swap colours at once.
        if (twinkleTimer != null) {
            twinkleTimer.cancel();
            twinkleTimer = null;
        }

        twinkleTimer = new Timer();
        // The task keeps its own timer to check whether it is still current.
        final Timer timer = twinkleTimer;
        // The task runs on the Timer thread, not the UI thread, and draws straight to the surface,
        // holding this view's lock as the UI thread's draws and colour changes do. It starts after
        // 100 ms and repeats every 200 ms. Twenty ticks alternate the two colours, about 3.9 s in
        // all, and then lineColor is restored. A tick of a timer that a later call replaced does
        // nothing.
        twinkleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (DrawGeometry.this) {
                    if (twinkleTimer != timer) {
                        return;
                    }
                    // Even ticks show the flash colour and odd ticks show lineColor.
                    if (twinkleCount % 2 == 0) {
                        paint.setColor(color);
                    } else {
                        paint.setColor(lineColor);
                    }

                    twinkleCount++;
                    if (twinkleCount >= 20) {
                        twinkleTimer.cancel();
                        twinkleTimer = null;
                        twinkleCount = 0;
                        paint.setColor(lineColor);
                    }
                    drawGeometry();
                }
            }
        }, 100, 200);
    }

    /**
     * 设置几何图形
     */
    public boolean setGeometry(int geometryType, ControlPoint[] handlePoints) {
        // Before layout the width is 0; nothing is saved or drawn and false is returned.
        if (getWidth() == 0) {
            return false;
        }

        Bitmap bitmapRotate = BitmapFactory.decodeResource(getResources(), rotateIconRes);
        // Saving before allocate makes replacing the shape undoable.
        if (geometryModel.saveState()) {
            if (revokeStateListener != null) {
                revokeStateListener.onRevokeStateChanged(true);
            }
        }
        geometryModel.allocate(geometryType);
        geometryModel.setShapeWithOffsets(handlePoints, getWidth(), getHeight(),
                bitmapRotate.getWidth(), bitmapRotate.getHeight());
        drawGeometry();

        // recycle bitmap as soon as possible
        if (bitmapRotate != null && !bitmapRotate.isRecycled()) {
            bitmapRotate.recycle();
        }
        return true;
    }
    /**
     * Shares the lock with drawGeometry and the twinkle task, so the colour can't change in the
     * middle of a frame.
     */
    public synchronized void setLineColor(int color) {
        lineColor = color;
        paint.setColor(color);
    }

    // 绘制图形
    public final synchronized void drawGeometry() {
        // lockCanvas gives null while the surface isn't ready, and then the frame is skipped.
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas == null){
            return;
        }
        // clear the SurfaceHolder
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // erase
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // CLEAR wipes the surface, then SRC makes each later draw replace pixels with its alpha
        // instead of blending.
        canvas.drawPaint(paint);

        // draw
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // 绘制图标
        if (supportOperation && showRotate && geometryModel.isChanged()) {
            Bitmap bitmapRotate = BitmapFactory.decodeResource(getResources(), rotateIconRes);
            canvas.drawBitmap(bitmapRotate, geometryModel.getHandle().x - bitmapRotate.getWidth()
                            / 2,
                    geometryModel.getHandle().y - bitmapRotate.getWidth() / 2, paint);
        }

        // 绘制图形路径
        Path path = geometryModel.getPath();
        if (path != null) {
            paint.setStyle(Paint.Style.FILL);
            // Fill at alpha 50, then outline at alpha 200, dashed 4 px on and 8 px off while
            // editing is on.
            paint.setAlpha(50);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            if (supportOperation) {
                paint.setPathEffect(new DashPathEffect(new float[]{4, 8}, 1));
            }
            paint.setAlpha(200);
            canvas.drawPath(path, paint);
        }

        // 画出所有顶点
        if (showPoint && supportOperation ) {
            for (int i = 0; i < geometryModel.getPointCount(); i++) {
                ControlPoint point = geometryModel.getPoint(i);
                // The first point of an open type 9 shape is drawn as a ring; the others are
                // filled circles of 10 px radius.
                if (i == 0 && !geometryModel.isClosed() && geometryModel.getShapeType() == 9) {
                    paint.setStyle(Paint.Style.STROKE);
                } else {
                    // For type 2 with colour index 1 or 2, point 0 is green and the rest use
                    // lineColor.
                    if (geometryModel.getShapeType() == 2 && (geometryModel.getColorIndex() == 1 || geometryModel.getColorIndex() == 2)) {
                        if (i == 0) {
                            paint.setColor(Color.GREEN);
                        } else {
                            paint.setColor(lineColor);
                        }
                    }
                    paint.setStyle(Paint.Style.FILL);
                }
                // Clears the dash so circles and the direction path draw solid.
                paint.setPathEffect(null);
                canvas.drawCircle(point.x,point.y,10,paint);
            }
        }

        // 绘制方向路径
        if (geometryModel.getColorIndex() != 0) {
            // Drawn with whatever colour and alpha the paint has left.
            Path path2 = geometryModel.buildPath();
            if (path2 != null) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path2, paint);
            }
        }

        // unlock the canvas and show new image
        surfaceHolder.unlockCanvasAndPost(canvas);
    }

    public void refreshState() {
        // Undoes one step and repaints only if the model applied it; once no history is left, the
        // listener hears false.
        if (geometryModel.undo()) {
            drawGeometry();
        }
        if (!geometryModel.hasHistory() && revokeStateListener != null) {
            revokeStateListener.onRevokeStateChanged(false);
        }
    }

    public void restorePoints() {
        // History is dropped, and the shape is built from copies of savedPoints so they stay ready
        // for the next restore.
        geometryModel.clearHistory();
        ControlPoint[] points = savedPoints;
        if (points != null) {
            ControlPoint[] pts = new ControlPoint[points.length];
            for (int i = 0; i < pts.length; i++) {
                try {
                    pts[i] = points[i].clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }

            direction = savedDirection;
            // As in setGeometryPoints, the point count is the geometry type.
            geometryModel.allocate(pts.length);
            Bitmap bitmapRotate = BitmapFactory.decodeResource(getResources(), rotateIconRes);
            geometryModel.setShapeWithOffsets(pts, getWidth(), getHeight(), bitmapRotate.getWidth(), bitmapRotate.getHeight());
            // Its result is ignored because drawGeometry follows anyway.
            geometryModel.setColorIndex(direction);
            drawGeometry();
            bitmapRotate.recycle();
        }

        if (revokeStateListener != null) {
            // Sent even when there were no saved points.
            revokeStateListener.onRevokeStateChanged(false);
        }
    }

    public void setSavedDirection(int savedDirection) {
        this.savedDirection = savedDirection;
        // Applies the direction at once as well as keeping it for restorePoints.
        setDirection(savedDirection);
    }

    public void setOnRevokeStateListener(RevokeStateListener revokeStateListener) {
        this.revokeStateListener = revokeStateListener;
    }
}
