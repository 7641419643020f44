package app.ui.listener;

/**
 * The device reached the end of a PTZ direction (0 down, 1 right, 2 up, 3 left).
 */
public interface PtzDirectionListener {
    void onPtzDirection(int direction);
}
