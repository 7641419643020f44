package app.geometry.shape;

import android.graphics.Path;

/**
 * Outline of a polygon: the points joined in order and closed.
 */
public class PolygonCallback extends PolylineCallback {

    @Override
    public Path getPath() {
        Path path = super.getPath();
        path.close();
        return path;
    }
}
