/*
 * Callbacks marking the start and end of a device update.
 */
package app.light;

public interface LightControlListener {

    void onUpdateStart();
    
    void onDataUpdated();
}
