/*
 * Delivers a picked time; isOpenTime is true for open, false for close.
 */
package app.light;

public interface TimePickListener {

    void onTimeSet(int hour, int minute, boolean isOpenTime);

    void onTimeChanged(int hour, int minute, boolean isOpenTime);
}
