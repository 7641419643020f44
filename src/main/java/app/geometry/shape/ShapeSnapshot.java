package app.geometry.shape;

/**
 * A saved state of a shape, for undo.
 */
public class ShapeSnapshot {
    private ControlPoint[] points;
    private int colorIndex;
    private int pointCount;

    public ControlPoint[] getPoints() {
        return points;
    }

    public void setPoints(ControlPoint[] points) {
        this.points = points;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public int getPointCount() {
        return pointCount;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }
}
