package app.geometry.shape;

import android.graphics.Path;

/**
 * Told of every change of a shape's points; gives the outline to draw.
 */
public interface ShapeCallback {
    boolean onShapeChanged(ControlPoint[] points, int colorIndex);

    Path getPath();
}
