package app.geometry.shape;

import android.graphics.Path;

/**
 * Outline of a line: the points joined in order, left open.
 */
public class PolylineCallback implements ShapeCallback {
    public ControlPoint[] points;

    @Override
    public boolean onShapeChanged(ControlPoint[] points, int colorIndex) {
        this.points = points;
        return true;
    }

    @Override
    public Path getPath() {
        Path path = new Path();
        boolean first = true;
        if (points != null) {
            for (ControlPoint p : points) {
                if (p == null) {
                    continue;
                }
                if (first) {
                    path.moveTo(p.x, p.y);
                    first = false;
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
        }
        return path;
    }
}
