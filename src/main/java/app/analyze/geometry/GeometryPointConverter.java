/*
 * Converts the vertices of a GeometryView between pixel coordinates and a fixed 0–8192 normalized
 * space. readVertexPoints copies the view's vertices; toNormalizedPoints scales that copy, and
 * applyPixelPoints scales normalized points back to pixels and pushes them into the view.
 */
package app.analyze.geometry;

import com.lib.sdk.bean.smartanalyze.Points;

import app.geometry.shape.ControlPoint;
import app.ui.widget.geometry.api.GeometryView;

import java.util.ArrayList;
import java.util.List;

public class GeometryPointConverter {

    public GeometryView geometry;
    /**
     * Normalized full-scale value: a pixel at the far edge of the frame maps to 8192.
     */
    private static final float BASE = 8192;

    public GeometryPointConverter(GeometryView geometry) {
        this.geometry = geometry;
    }

    /**
     * Truncates each scaled value to int; for example x=960 with width=1920 gives 960*8192/1920 =
     * 4096. Returns an empty list when no geometry is set.
     */
    public List<Points> toNormalizedPoints(int width, int height) {
        List<Points> points = readVertexPoints();
        for (Points p : points) {
            p.setX((int) (p.getX() * BASE / width));
            p.setY((int) (p.getY() * BASE / height));
        }
        return points;
    }

    /**
     * Inverse of toNormalizedPoints: x=4096 with width=1920 gives 4096*1920/8192 = 960.0, kept as
     * float.
     */
    public void applyPixelPoints(List<Points> points, int width, int height) {
        ControlPoint[] controlPoints = new ControlPoint[points.size()];
        for (int i = 0; i < points.size(); i++) {
            controlPoints[i] = new ControlPoint(points.get(i).getX() * width / BASE, points.get(i).getY() * height / BASE);
        }
        geometry.setGeometryPoints(controlPoints);
    }

    /**
     * Builds new Points objects, so scaling the result leaves the view's vertices untouched.
     */
    public final List<Points> readVertexPoints() {
        List<Points> list = new ArrayList<>();
        if (geometry != null) {
            List<ControlPoint> points = geometry.getVertex();
            for (ControlPoint p : points) {
                list.add(new Points(p.x, p.y));
            }
        }
        return list;
    }
}
