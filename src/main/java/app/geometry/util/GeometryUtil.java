package app.geometry.util;

import app.geometry.shape.ControlPoint;

/**
 * Angles in degrees, 0 along +x and growing toward +y (clockwise on screen).
 */
public class GeometryUtil {

    /**
     * The angle of the vector (x, y) in [0, 360).
     */
    public static double getAngle(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y, x));
        return angle < 0 ? angle + 360 : angle;
    }

    /**
     * The point at the given angle and distance from center.
     */
    public static ControlPoint getPointByAngle(float angle, float radius, ControlPoint center) {
        double rad = Math.toRadians(angle);
        return new ControlPoint((float) (center.x + radius * Math.cos(rad)), (float) (center.y + radius * Math.sin(rad)));
    }
}
