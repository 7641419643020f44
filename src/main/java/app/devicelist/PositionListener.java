/*
 * Reports a selected list position; DeviceListPresenter ignores it.
 */
package app.devicelist;

public interface PositionListener {
    void onItemSelected2(int position);
}
