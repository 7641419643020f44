package app.geometry.shape;

/**
 * A point of a shape in view pixels; radius is used by circles and by the shape center.
 */
public class ControlPoint implements Cloneable {
    public float x;
    public float y;
    public float radius;
    /** Size of the view the coordinates belong to, 0 until applyView is first called. */
    public float viewWidth;
    public float viewHeight;

    public ControlPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public ControlPoint(float x, float y, float radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    /**
     * Moves the point into a view of the given size, scaling it from the size it was in before.
     */
    public void applyView(float width, float height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (viewWidth > 0 && viewHeight > 0 && (viewWidth != width || viewHeight != height)) {
            x = x * width / viewWidth;
            y = y * height / viewHeight;
            radius = radius * width / viewWidth;
        }
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public ControlPoint clone() throws CloneNotSupportedException {
        return (ControlPoint) super.clone();
    }
}
