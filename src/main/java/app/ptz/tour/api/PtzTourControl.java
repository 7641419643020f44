/*
 * Lists the actions a tour screen can request: picking, adding, editing and deleting preset
 * points, and starting, stopping, saving, clearing and refreshing a tour.
 */
package app.ptz.tour.api;

public interface PtzTourControl {
    void selectPreset(int pressedId);

    void stopTour();

    void startTour();

    void saveTour();

    void clearTour();

    void refreshTour();

    void deletePreset(int index);

    void editPreset(int planName, int newValue);

    void addPresetPoint(int planName, int pointName, int presetPoint);

    void setPresetPoint(int planName, int pointName);
}
