package app.ui.widget.geometry.api;

import java.util.List;

import app.geometry.shape.ControlPoint;

/**
 * A view the user draws a shape in.
 */
public interface GeometryView {
    List<ControlPoint> getVertex();

    void setGeometryPoints(ControlPoint[] points);
}
