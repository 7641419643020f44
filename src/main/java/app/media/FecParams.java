package app.media;

import java.util.Objects;

/**
 * The lens circle of a fish-eye picture, for dewarping.
 */
public class FecParams {
    public int centerX;
    public int centerY;
    public int radius;
    public int width;
    public int height;

    public FecParams(int centerX, int centerY, int radius, int width, int height) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FecParams)) {
            return false;
        }
        FecParams p = (FecParams) o;
        return centerX == p.centerX && centerY == p.centerY && radius == p.radius && width == p.width && height == p.height;
    }

    @Override
    public int hashCode() {
        return Objects.hash(centerX, centerY, radius, width, height);
    }
}
