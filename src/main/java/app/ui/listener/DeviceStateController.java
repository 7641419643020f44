/*
 * Queries and sets device busy, ready, connection and login state, and opens pages.
 */
package app.ui.listener;

public interface DeviceStateController {
    boolean isBusy();

    void setBusy(boolean busy);

    boolean isReady();

    void openPage(Class<?> clz, int requestCode);

    boolean isConnected();

    boolean isLoggedIn();
}
