/*
 * Holds the editable vertex data of one shape: a working point array, a parallel polar array with
 * each point un-rotated by the current rotation, a bounding-box center and a rotation handle
 * placed just beyond the first point. The expected order is allocate(type), which sizes the arrays
 * and picks a callback, then setShape or setShapeWithOffsets, which fill the points (with defaults
 * when the given array does not fit) and derive center and handle. Touch tests (hitPoint,
 * hitHandle, hitShape) decide what to edit. The edit methods (updatePoint, moveHandle, scale,
 * translate) keep points, polarPoints, center and handle in step and report through
 * callback.onShapeChanged. saveState pushes snapshots onto history and undo pops the newest one.
 */
package app.geometry.shape;

import android.graphics.Path;

import app.geometry.util.GeometryUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储Shape的坐标数据。
 */
public class ShapeModel {

    // 直线和圆需要特殊处理，暂时除它们以外的图形共享逻辑。
    // 不过，所有图形都存储到points中。
    public ControlPoint[] points;
    /**
     * Same length as points. Each entry is the matching point at the same distance from center but
     * at its angle minus rotation, so moveHandle can rotate from an unrotated base instead of
     * compounding rotations.
     */
    public ControlPoint[] polarPoints;

    /**
     * The code treats 1 as a circle, 2 as a line and 9 as an open polyline that can be closed;
     * most other values are closed polygons. allocate also uses this value as the array length.
     */
    public int shapeType = 0;
    public int colorIndex = 0;
    public int pointCount;
    /**
     * Index chosen by hitPoint and used by moveSelectedPoint; -1 means nothing is selected.
     */
    public int selectedIndex = -1;
    public float maxRadius = 200;  ///缩小时允许的最小半径
    public boolean closed;

    /**
     * Undo stack. saveState appends to it and undo removes from the end.
     */
    public List<ShapeSnapshot> history;

    /**
     * Middle of the points' bounding box, set by updateBounds. Its radius holds half the box
     * diagonal, which scale checks against width and maxRadius. For a circle it is the view
     * middle.
     */
    public ControlPoint center;
    /**
     * Rotation handle built by updateHandle. It stays null until that first runs, and translate
     * and moveHandle move it in place.
     */
    public ControlPoint handle;
    public float baseAngle;    //第一个点的初始角度。
    public float rotation = 0; //点需要旋转的角度。
    /**
     * Extra distance that updateHandle adds beyond the first point, so the handle sits outside the
     * shape's vertex markers.
     */
    public float extraRadius;

    /**
     * View size passed to ControlPoint.applyView on every getPath. It is set only by
     * setShapeWithOffsets, after setShape has finished.
     */
    public float viewWidth;
    public float viewHeight;
    /**
     * Last accepted argument of scale. It is compared with the next call to tell growing from
     * shrinking.
     */
    public float scale;
    /**
     * Width given to setShape. scale refuses to grow once center.radius exceeds it.
     */
    public float width;

    public boolean changed = false; //为true时才能拖动旋转按钮。

    /**
     * Reused across getPath calls and reset before each rebuild. reset() clears it to null.
     */
    public Path path;
    /**
     * Receives every change. allocate picks the line variant for type 2 and the polygon variant
     * for all other types.
     */
    public ShapeCallback callback;

    /**
     * Empty arrays, rather than null, let the length-based loops (applyViewTransform, translate,
     * getPointList) run before allocate. handle remains null here.
     */
    public ShapeModel() {
        points = new ControlPoint[0];
        polarPoints = new ControlPoint[0];
        center = new ControlPoint(0, 0, 0);
        history = new ArrayList<>();
    }

    /**
     * reset() first nulls center and the arrays, so they are recreated right after. Arrays get
     * shapeType slots, which can exceed the points actually used, e.g. type 10 uses 4 of 10.
     * Unused slots stay null, and the null checks in the loops skip them.
     */
    public void allocate(int shapeType) {
        reset();
        this.shapeType = shapeType;

        // Trailing null slots also end updateBounds' scan and make saveState refuse.
        this.points = new ControlPoint[shapeType];

        this.polarPoints = new ControlPoint[shapeType];
        center = new ControlPoint(0,0,0);
        if(this.shapeType == 2){ // 直线
            callback = new PolylineCallback();
        }else{
            callback = new PolygonCallback();
        }
    }

    /**
     * 判断触控点是否选中了旋转按钮。
     */
    public boolean hitHandle(ControlPoint point){
        // The 50-unit touch tolerance matches hitPoint. The handle responds only once changed is
        // true.
        return changed && (Math.hypot(point.x - handle.x,point.y - handle.y) <= 50.0);
    }

    /**
     * 根据触控点的坐标确定是否选择了现有的对象。
     */
    public boolean hitPoint(ControlPoint point) {
        if(point == null){
            return false;
        }
        // A circle is hit on its outline. The distance from the center minus the radius must be
        // within 50, so touching deep inside the circle does not select it.
        if(shapeType == 1){ // 圆
            return Math.abs(Math.hypot(point.x - points[0].x, point.y - points[0].y) - points[0].radius) <= 50.0;
        }
        // The first point within 50 units wins, and its index becomes selectedIndex. A null slot
        // before any match ends the search with false.
        for (int i=0;i<pointCount;i++){
            if(points[i] == null){
                return false;
            }
            if(Math.hypot(point.x - points[i].x, point.y - points[i].y) <= 50.0){
                selectedIndex = i;
                // 选中表示可以开始编辑了。
                return true;
            }
        }
        return false;
    }

    public int getShapeType() {
        return shapeType;
    }

    public ControlPoint getPoint(int index){
        // Indexes at or beyond pointCount give null even when the array has a slot there.
        return points != null && index < pointCount ? points[index] : null;
    }

    public int getPointCount(){
        return pointCount;
    }

    public ControlPoint getHandle(){
        // The fallback is a fresh zero point that is not stored, so changing it does not affect
        // the model.
        return handle == null ? new ControlPoint(0,0,0) : handle;
    }

    public boolean hasHistory(){
        return history != null && !history.isEmpty();
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isFirstPointSelected(){
        return selectedIndex == 0;
    }
    public boolean setColorIndex(int colorIndex){
        // Returns what notifyListener returns, so it is false when there is no callback or the
        // polyline is still open, even though the color was stored.
        this.colorIndex = colorIndex;
        return notifyListener(colorIndex);
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Leaves shapeType, colorIndex, history, callback, extraRadius and the view size untouched.
     * After this alone, center, points and polarPoints are null, and most methods need allocate
     * before they can be used again.
     */
    public final void reset() {
        closed = false;
        center = null;
        handle = null;
        polarPoints = null;
        points = null;
        pointCount = 0;
        path = null;
        selectedIndex = -1;
        baseAngle = 0;
        rotation = 0;
        changed = false;
    }

    public boolean undo(){
        // False on an empty stack. A null snapshot, or one with no points, also returns false and
        // stays on the stack.
        if(history == null || history.size() - 1 < 0){
            return false;
        }
        ShapeSnapshot snapshot = history.get(history.size() - 1);
        if(snapshot != null)
        {
            ControlPoint[] points_temp = snapshot.getPoints();
            if(points_temp != null){
                // clone copies only the array. The ControlPoint objects are shared with the
                // snapshot, which is then dropped from history.
                points = points_temp.clone();
                // The points and the count are restored. colorIndex keeps its current value, and
                // polarPoints, center and handle are rebuilt from the restored points.
                pointCount = snapshot.getPointCount();
                rebuildPolarPoints();
                history.remove(snapshot);
                if(callback != null){
                    // Calls the callback directly rather than through notifyListener, so an open
                    // polyline is notified as well.
                    callback.onShapeChanged(points,colorIndex);
                }
                return true;
            }
        }
        return false;
    }

    public boolean hitShape(ControlPoint point) {
        // 这里要对线，圆和多边形分别处理。
        switch (shapeType){
            case 2: // 直线
                return hitLine(point);
            case 1: // 圆
                return hitCircle(point);
            default:
                // Polygons can be hit anywhere inside, but only once closed. Until then the area
                // test is skipped.
                return closed && containsPoint(point);
        }
    }

    public ControlPoint[] getPoints() {
        return points;
    }

    public List<ControlPoint> getPointList(){
        // Only non-null slots are returned, as the live objects, so changing them changes the
        // model.
        List<ControlPoint> pointList = new ArrayList<>();
        for(int i=0;i<points.length;i++){
            if(points[i] == null){
                continue;
            }
            pointList.add(points[i]);
        }
        return pointList;
    }

    public final void setPoint(int index,ControlPoint point){
        // The guard relies on pointCount being set before the call, which is why every setShape
        // branch assigns pointCount first. Both arrays get separate clones, so the caller's object
        // and the two arrays never share an instance.
        if(points != null && index < pointCount){
            try {
                points[index] = point.clone();
                polarPoints[index] = point.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    public Path getPath()
    {
        // No points gives null rather than an empty path.
        if(0 >= pointCount) {
            return null;
        }
        if(path == null){
            path = new Path();
        }
        path.reset();
        // The view transform is applied to the stored points on every build, before they are read.
        applyViewTransform();
        switch (shapeType){
            case 1: // 圆
                path.addCircle(points[0].x,points[0].y,points[0].radius, Path.Direction.CCW);
                break;
            // The polyline is drawn in array order and skips null slots. Closing it also sets
            // changed, which enables the handle.
            case 9: // 折线
                path.moveTo(points[0].x, points[0].y);
                for (int i = 1; i < pointCount; i++) {
                    if(points[i] == null){
                        continue;
                    }
                    path.lineTo(points[i].x, points[i].y);
                }
                if(closed){
                    path.lineTo(points[0].x, points[0].y);
                    changed = true;
                }
                break;
            default:
                // Other shapes start at point 0 and walk backwards. With 4 points this is moveTo
                // p0, then lineTo p3, p2, p1, p0.
                path.moveTo(points[0].x, points[0].y);
                for(int i=pointCount - 1;i<pointCount && i >= 0 ;i--){
                    path.lineTo(points[i].x, points[i].y);
                }
                break;
        }
        // close() runs for every type except an open polyline.
        if(shapeType != 9 || closed){
            path.close();
        }
        return path;
    }

    public void setShape(ControlPoint[] points,int width,int height){
        // Defaults use integer division on the view size. For a rectangle on 800x600 they give
        // (200,150), (200,450), (600,450), (600,150). forceInit marks that defaults were written,
        // so the caller's array is not copied afterwards.
        this.width = width;
        boolean forceInit = false;
        switch (shapeType){
            case 2: // 直线
                // A line has closed left false from reset and changed set to false, so its handle
                // cannot be dragged.
                pointCount = 2;
                changed = false;
                if(points == null || points.length != 2){
                    forceInit = true;
                    setPoint(0,new ControlPoint(width * 3 / 4,height / 4));
                    setPoint(1,new ControlPoint(width / 4,height * 3 / 4));
                }
                break;
            case 3: // 三角形
                pointCount = 3;
                changed = closed = true;
                if(points == null || points.length != 3){
                    forceInit = true;
                    // The vertices sit height/3 from the view middle at 0, 240 and 120 degrees; on
                    // a 600-high view that distance is 200.
                    int offset = height / 3;
                    setPoint(0,GeometryUtil.getPointByAngle(0,offset,new ControlPoint(width / 2, height / 2)));
                    setPoint(1,GeometryUtil.getPointByAngle(240,offset,new ControlPoint(width / 2, height / 2)));
                    setPoint(2,GeometryUtil.getPointByAngle(120,offset,new ControlPoint(width / 2, height / 2)));
                }
                changed = true;
                break;
            case 1: // 圆
                pointCount = 1;
                closed = true;
                // The circle's center always moves to the view middle, even when points are
                // supplied. The default radius is height/4.
                center.x = width / 2;
                center.y = height / 2;
                changed = false;
                if(points == null || points.length != 1){
                    forceInit = true;
                    setPoint(0, new ControlPoint( center.x,center.y,height / 4));
                }
                break;
            case 4: // 矩形
                pointCount = 4;
                closed = changed = true;
                if(points == null || points.length != 4){
                    forceInit = true;
                    setPoint(0, new ControlPoint(width / 4, height / 4));
                    setPoint(1, new ControlPoint(width / 4, height * 3 / 4));
                    setPoint(2, new ControlPoint(width * 3 / 4, height * 3 / 4));
                    setPoint(3, new ControlPoint(width * 3 / 4, height / 4));
                }
                break;
            case 5: // 五边形
                pointCount = 5;
                closed = changed = true;
                if(points == null || points.length != 5){
                    forceInit = true;
                    // Five vertices 72 degrees apart, listed in decreasing angle as with the
                    // triangle.
                    int offset = height / 3;
                    setPoint(0,GeometryUtil.getPointByAngle(0,offset,new ControlPoint(width / 2, height / 2)));
                    setPoint(1,GeometryUtil.getPointByAngle(288,offset,new ControlPoint(width / 2, height / 2)));
                    setPoint(2,GeometryUtil.getPointByAngle(216,offset,new ControlPoint(width / 2, height / 2)));
                    setPoint(3,GeometryUtil.getPointByAngle(144,offset,new ControlPoint(width / 2, height / 2)));
                    setPoint(4,GeometryUtil.getPointByAngle(72,offset,new ControlPoint(width / 2, height / 2)));
                }
                break;
            case 6:
                pointCount = 6;
                closed = changed = true;
                if(points == null || points.length != 6){
                    forceInit = true;
                    setPoint(0, new ControlPoint(width / 4, height / 4));
                    setPoint(1, new ControlPoint(width / 4, height * 3 / 4));
                    setPoint(2, new ControlPoint(width * 3 / 4, height * 3 / 4));
                    setPoint(3, new ControlPoint(width * 3 / 4, height / 2));
                    setPoint(4, new ControlPoint(width / 2, height / 2));
                    setPoint(5,new ControlPoint( width / 2, height / 4));
                }
                break;
            case 8:
                pointCount = 8;
                closed = changed = true;
                if(points == null || points.length != 8){
                    forceInit = true;
                    setPoint(0, new ControlPoint(width / 4, height / 5));
                    setPoint(1, new ControlPoint(width / 4, height * 4 / 5));
                    setPoint(2, new ControlPoint(width * 3 / 4, height * 4 / 5));
                    setPoint(3, new ControlPoint(width * 3 / 4, height * 3 / 5));
                    setPoint(4, new ControlPoint(width / 2, height * 3 / 5));
                    setPoint(5, new ControlPoint(width / 2, height * 2 / 5));
                    setPoint(6, new ControlPoint(width * 3 / 4, height * 2 / 5));
                    setPoint(7, new ControlPoint(width * 3 / 4, height / 5));
                }
                break;
            case 10:
                pointCount = 4;
                closed = changed = true;
                if(points == null || points.length != 4){
                    forceInit = true;
                    setPoint(0, new ControlPoint(width / 3, height / 5));
                    setPoint(1, new ControlPoint(width / 4, height * 4 / 5));
                    setPoint(2, new ControlPoint(width * 3 / 4, height * 4 / 5));
                    setPoint(3, new ControlPoint(width * 2 / 3, height / 5));
                }
                break;
            case 11:
                pointCount = 4;
                closed = changed = true;
                if(points == null || points.length != 4){
                    forceInit = true;
                    setPoint(0, new ControlPoint(width / 3, height * 2 / 5));
                    setPoint(1, new ControlPoint(width / 4, height * 4 / 5));
                    setPoint(2, new ControlPoint(width * 3 / 4, height * 4 / 5));
                    setPoint(3, new ControlPoint(width * 2 / 3, height * 2 / 5));
                }
                break;
            case 12:
                pointCount = 4;
                closed = changed = true;
                if(points == null || points.length != 4){
                    forceInit = true;
                    setPoint(0, new ControlPoint(width / 4, height / 4));
                    setPoint(1, new ControlPoint(width / 4, height / 2));
                    setPoint(2, new ControlPoint(width * 3 / 4, height / 2));
                    setPoint(3, new ControlPoint(width * 3 / 4, height / 4));
                }
                break;
            case 13:
                pointCount = 4;
                closed = changed = true;
                if(points == null || points.length != 4){
                    forceInit = true;
                    setPoint(0, new ControlPoint(width / 4, height / 5));
                    setPoint(1, new ControlPoint(width * 7 / 24, height * 4 / 5));
                    setPoint(2, new ControlPoint(width * 3 / 4, height * 4 / 5));
                    setPoint(3, new ControlPoint(width * 2 / 3, height / 5));
                }
                break;
            default:
                // 其他类型的图形。

                if(points != null && points.length >= 1 && points.length <= 8){
                    pointCount = points.length;
                    closed = changed = true;
                }else{
                    closed = changed = false;
                    forceInit = true;
                    pointCount = 1;
                    setPoint(0, new ControlPoint(width / 4, height / 4));
                }
                break;
        }

        // The supplied points are copied through setPoint, so each one is cloned into both arrays.
        if(!forceInit){
            for(int i=0;i<points.length;i++){
                setPoint(i,points[i]);
            }
        }
        // center must be updated before updateHandle, which measures from it and reads
        // polarPoints[0]. notifyListener then reports the finished shape.
        updateBounds();
        updateHandle();
        notifyListener(colorIndex);
    }

    public void setShapeWithOffsets(ControlPoint[] points, int width, int height, int extraRadius, int handleRadius){
        // extraRadius is set before setShape so that the updateHandle call inside it already uses
        // the new offset. The view size is stored only afterwards, and is used on the next
        // getPath.
        this.extraRadius = extraRadius;
        setShape(points,width,height);
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public final void applyViewTransform() {
        // What applyView does to each point is up to ControlPoint. This method only feeds both
        // arrays the stored view size, skipping null slots.
        for(int i=0;i<points.length;i++){
            if(points[i] != null){
                points[i].applyView(viewWidth,viewHeight);
            }
        }
        for(int i=0;i<polarPoints.length;i++){
            if(polarPoints[i] != null){
                polarPoints[i].applyView(viewWidth,viewHeight);
            }
        }
    }

    /**
     * Short-circuits, so the callback is not called at all when it is absent or the polyline is
     * open.
     */
    public final boolean notifyListener(int colorIndex) {
        // 未闭合的折线不通知。
        return callback != null && (!(shapeType == 9 && !closed)) && callback.onShapeChanged(points, colorIndex);
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
        // Closing or opening a polyline enables its handle. For other types only the flag changes.
        if(shapeType == 9){ // 折线
            changed = true;
        }
    }

    public void clearHistory(){
        if(history != null){
            history.clear();
        }
    }
    public boolean scale(float time){
        // Lines, circles and type 0 never scale.
        if(shapeType == 2 || shapeType == 1 || shapeType == 0){
            return false;
        }
        // Growing (time above the last scale) is refused once center.radius exceeds width.
        // Shrinking is refused once center.radius is below maxRadius.
        if(scale < time && center.radius > width){
            return false;
        }
        if(scale > time && center.radius < maxRadius){
            return false;
        }
        scale = time;
        System.out.println("scale:" + time + "radius:" + center.radius);
        // Each point keeps its angle from center while its distance is multiplied by sqrt(time).
        // For time 4 the distance doubles, measured from the current positions, so repeated calls
        // compound. polarPoints get the same distance at the angle minus rotation.
        for(int i=0;i<pointCount;i++){
            //计算当前点到中心点的距离
            float radius = (float) Math.hypot(points[i].x - center.x,points[i].y - center.y);
            float contactAngle = (float) GeometryUtil.getAngle(points[i].x - center.x, points[i].y - center.y);

            radius *=  Math.sqrt(time);
            points[i] = GeometryUtil.getPointByAngle(contactAngle,radius,center);
            polarPoints[i] = GeometryUtil.getPointByAngle(((contactAngle - rotation) + 360f) % 360,radius,center);
        }
        updateHandle();
        // The radius is scaled after updateHandle, so the handle is placed from the new points
        // while the next limit check sees the scaled radius.
        center.radius *= Math.sqrt(time);
        return true;
    }

    public void moveHandle(ControlPoint point){
        //计算旧handle距离中心点的距离

        // handle必定在一个旋转后的点位上旧handle只跟当前的扩展距离有关系。

        float oldCurrentRadius = (float) Math.hypot(handle.x - center.x,handle.y - center.y);

        //新旋转距离

        float newCurrentRadius = (float) Math.hypot(point.x - center.x,point.y - center.y);

        //新旊旋转点的位置

        handle.x = (point.x - center.x) * oldCurrentRadius/newCurrentRadius + center.x;
        // The handle keeps its old distance from center and moves onto the ray from center through
        // the touch point.
        handle.y = (point.y - center.y) * oldCurrentRadius / newCurrentRadius + center.y;

        //因为rotation会向正数或者负数变。所以我需要保存当前角度。
        rotation = ((float) GeometryUtil.getAngle(handle.x - center.x,handle.y - center.y) - (baseAngle) + 360f) % 360;

        // Each point is placed at its polar angle plus rotation, keeping its polar distance. A
        // polar point at 350 degrees with rotation 90 lands at 80. Working from polarPoints means
        // each drag sets an absolute rotation instead of adding to the last one.
        for(int i=0;i<pointCount;i++){

            System.out.println("----x:"+polarPoints[i].x +"y:" + polarPoints[i].y);
            System.out.println("----x2:"+points[i].x +"y2:" + points[i].y);
            //记录上次保存的角度

            float x = polarPoints[i].x - center.x;
            float y = polarPoints[i].y - center.y;
            // A point exactly on center has no defined angle, so it is left where it is.
            if(x == 0 && y == 0){
                continue;
            }

            float oldAngle = (float) GeometryUtil.getAngle(x, y);
            float totalAngel = (oldAngle + rotation) %  360f;

            //旋转原点距离

            float pointCurrentRadius = (float) Math.hypot(polarPoints[i].x - center.x, polarPoints[i].y - center.y);

            System.out.println("angle:"+rotation + "oldAngle:" + oldAngle + "totalAngel:" + totalAngel);


            ControlPoint newPoint = GeometryUtil.getPointByAngle((float) totalAngel,pointCurrentRadius,center);
            points[i].x = newPoint.x;
            points[i].y = newPoint.y;
        }
        notifyListener(colorIndex);
    }
    /**
     * Every piece of geometry, center and handle included, shifts by the same offset, so the polar
     * relations hold without being recomputed. handle must already exist.
     */
    public void translate(float offsetX,float offsetY){
        for(int i=0;i<points.length;i++){
            if(points[i] != null){
                points[i].x += offsetX;
                points[i].y += offsetY;
            }
        }
        for(int i=0;i<polarPoints.length;i++){
            if(polarPoints[i] != null){
                polarPoints[i].x += offsetX;
                polarPoints[i].y += offsetY;
            }
        }
        center.x += offsetX;
        center.y += offsetY;
        handle.x += offsetX;
        handle.y += offsetY;
        if(callback != null){
            callback.onShapeChanged(points,colorIndex);
        }
    }

    public boolean saveState() {
        // No snapshot is taken without points or a history list.
        if(points == null || points.length <= 0 || history == null){
            return false;
        }
        ShapeSnapshot shapeSnapshot = new ShapeSnapshot();
        ControlPoint[] data = new ControlPoint[points.length];
        for(int i=0;i<data.length;i++){
            try {
                // Any null slot aborts with false before anything is added. A slot whose clone
                // fails stays null in the snapshot.
                if(points[i] == null){
                    return false;
                }
                data[i] = (points[i].clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        shapeSnapshot.setPoints(data);
        shapeSnapshot.setColorIndex(colorIndex);
        shapeSnapshot.setPointCount(pointCount);
        // The snapshot stores point clones, the color index and pointCount, so later edits to
        // points do not change it.
        history.add(shapeSnapshot);
        return true;
    }

    public void moveSelectedPoint(ControlPoint point){
        updatePoint(selectedIndex,point);
    }

    /**
     * 更新点的时候需要更改极坐标，并更新center。
     */
    public void updatePoint(int pointIndex,ControlPoint point)
    {
        // selectedIndex is -1 when nothing was hit, so a move with no selection does nothing here.
        if(pointIndex < 0){
            return;
        }
        if(pointIndex < pointCount)
        {
            // For a circle the touch sets the distance from the stored center point as the new
            // radius, and the center itself does not move.
            if(shapeType == 1){ // 圆只修改半径
                float radius = (float) Math.hypot(point.x - points[pointIndex].x,point.y - points[pointIndex].y);
                points[pointIndex].radius = radius;
                polarPoints[pointIndex].radius = radius;
            }else{
                // Other shapes store the caller's object itself, not a clone.
                points[pointIndex] = point;
            }
        }

        // This runs even when the index is beyond pointCount, refreshing center, polar points and
        // handle and notifying anyway.
        rebuildPolarPoints();
        if(callback != null){
            callback.onShapeChanged(points, colorIndex);
        }
    }

    /**
     * Rebuilds center, polar coordinates and handle from the current points.
     */
    private void rebuildPolarPoints()
    {
        // center has to be current first, because every polar point is measured from it.
        updateBounds();

        //更新极坐标
        for(int i=0;i<pointCount;i++){
            //计算当前点到中心点的距离
            float radius = (float) Math.hypot(points[i].x - center.x,points[i].y - center.y);
            //点与center之间的角度减去旋转角。
            float contactAngle = (float) GeometryUtil.getAngle(points[i].x - center.x, points[i].y - center.y);
            // Subtracting rotation stores the unrotated angle, wrapped into 0 to 360. With
            // rotation 90, a point at 45 degrees is stored at 315, and moveHandle adds the 90
            // back.
            contactAngle -= rotation;
            if(contactAngle < 0){
                contactAngle += 360f;
            }
            ControlPoint polarPoint = GeometryUtil.getPointByAngle(contactAngle,radius,center);

            polarPoints[i] = polarPoint;
        }
        //更新handle
        updateHandle();
    }

    public Path buildPath(){
        // Returns the callback's own path, which is separate from the path built by getPath.
        return callback != null ? callback.getPath() : null;
    }

    /**
     * 向未闭合的折线添加一个点，达到8个点时自动闭合。
     */
    public boolean addPoint(ControlPoint point){
        // Only an open polyline accepts new points, and each one is stored as given.
        if(shapeType != 9 || closed){
            return false;
        }
        points[pointCount] = point;
        pointCount++;
        // Closing at 8 stops further appends. With the nine slots allocate gives type 9, the
        // append index therefore stays in range.
        if(pointCount >= 8){
            closed = true;
            changed = true;
        }
        return true;
    }

    public final void updateBounds()
    {
        float rect[] = new float[4];
        // Circles, lines and open shapes keep their current center.
        if(shapeType == 1 || shapeType == 2 || !closed)
            return;
        rect[0] = points[0].x;
        rect[1] = points[0].y;
        rect[2] = points[0].x;
        rect[3] = points[0].y;
        // The box covers the points up to the first null slot.
        for(int i = 0; i < points.length; i++)
        {
            if(points[i] == null){
                break;
            }
            if (rect[0] > points[i].x) {
                rect[0] = points[i].x;
            }
            if (rect[1] > points[i].y) {
                rect[1] = points[i].y;
            }
            if (rect[2] < points[i].x) {
                rect[2] = points[i].x;
            }
            if (rect[3] < points[i].y) {
                rect[3] = points[i].y;
            }
        }
        center.x = (rect[0] + rect[2]) / 2;
        center.y = (rect[1] + rect[3]) / 2;
        //最安全的半径
        center.radius = (float) Math.hypot((rect[0] - rect[2]) / 2,(rect[1] - rect[3]) / 2);
    }

    public final void updateHandle()
    {
        // 旋转按钮始终只比圆点离中心远既可以
        float offset = (float) (Math.hypot(polarPoints[0].x - center.x,polarPoints[0].y - center.y) + extraRadius + 30.0);
        // baseAngle comes from the unrotated first point, so adding rotation places the handle at
        // the first point's current angle. moveHandle subtracts baseAngle to recover rotation.
        baseAngle = (float) GeometryUtil.getAngle(polarPoints[0].x - center.x,polarPoints[0].y - center.y);
        float angle = (baseAngle + rotation) % 360f;

        ControlPoint temp_handle = GeometryUtil.getPointByAngle(angle, offset, center);

        // An existing handle is updated in place, so references to it stay valid.
        if(handle == null){
            handle = new ControlPoint(temp_handle.x,temp_handle.y,offset);
        }else{
            handle.x = temp_handle.x;
            handle.y = temp_handle.y;
            handle.radius = offset;
        }
    }

    public final boolean hitCircle(ControlPoint point){
        boolean result = false;
        for(int i=0;i<pointCount;i++){
            // A hit is any point inside a stored point's own radius. For a circle that is its
            // single center point, so the whole disk counts.
            if(Math.hypot(point.x - points[i].x,point.y - points[i].y) <= points[i].radius){
                result = true;
                break;
            }
        }
        return result;
    }

    public final boolean hitLine(ControlPoint point){
        // These four tests reject a touch lying more than 50 units past both endpoints on any
        // side, so the line's bounding box is widened by 50.
        if(point.x - points[0].x > 50f && point.x - points[1].x > 50f){
            return false;
        }

        if(points[0].x - point.x > 50f && points[1].x - point.x > 50f){
            return false;
        }

        if(point.y - points[0].y > 50f && point.y - points[1].y > 50f){
            return false;
        }

        if(points[0].y - point.y > 50f && points[1].y - point.y > 50f){
            return false;
        }

        // Vertical and horizontal lines are tested directly against their constant coordinate.
        if(points[1].x == points[0].x && Math.abs(points[0].x - point.x) < 50f){
            return true;
        }

        if(points[1].y == points[0].y && Math.abs(points[0].y - point.y) < 50f){
            return true;
        }

        // Otherwise the direction from the first endpoint to the touch must be within 10 degrees
        // of the line's direction. The check above 350 handles the wrap, so 5 against 358 gives
        // 353 and still counts as a hit.
        float angleDiff = Math.abs((float) GeometryUtil.getAngle(points[1].x - points[0].x, points[1].y - points[0].y)
                - (float) GeometryUtil.getAngle(point.x - points[0].x, point.y - points[0].y));
        return angleDiff < 10f || angleDiff > 350f;
    }

    /**
     * 射线法判断点是否在多边形内。
     */
    public final boolean containsPoint(ControlPoint point){
        boolean result = false;
        int nextCal;
        double k;
        double b;
        int count = 0;
        boolean con_1;
        boolean con_2;
        int i=0;
        for(;i<pointCount;i++){
            // Each edge runs from point i to the next point, and the last point wraps back to
            // point 0.
            nextCal = (i + 1) >= pointCount ? 0 : i + 1;
            // Vertical edges get slope 0, but their x range is empty under both half-open tests,
            // so they are never counted.
            if(points[nextCal].x == points[i].x){
                k = 0;
            }else{
                k = (points[nextCal].y - points[i].y) / (points[nextCal].x - points[i].x);
            }
            // The half-open x ranges stop a shared vertex from being counted on both of its edges.
            con_1 = points[i].x <= point.x && point.x < points[nextCal].x;
            con_2 = points[nextCal].x <= point.x && point.x < points[i].x;
            // An edge counts when the touch lies above it, meaning the edge's y at the touch x is
            // greater. An odd count means inside. For the square (0,0), (0,10), (10,10), (10,0),
            // the touch (5,5) counts only the top edge: count 1, inside.
            result = point.y < k * (point.x - points[i].x) + points[i].y;
            if((con_1 || con_2) && result){
                count++;
            }
        }
        return count % 2 != 0;
    }

    public int getColorIndex() {
        return colorIndex;
    }
}
