/*
 * Callbacks for loading and saving the light-link alarm config, each with a success flag.
 */
package app.lightlinkalarm.callback;

public interface LightLinkAlarmListener {

    void onLightLinkAlarmLoaded(boolean success);

    void onLightLinkAlarmSaved(boolean success);

}
