package app.jalravik.callback;

/**
 * Load and save results for the light link alarm config; false on failure.
 */
public interface LightLinkAlarmListener {

    void onJalraVikLoaded(boolean success);

    void onJalraVikSaved(boolean success);

}
