/*
 * Callbacks for page setup from a Bundle and for integer state changes.
 */
package app.base;

import android.os.Bundle;

public interface PageCallback {

    void onSetup(Bundle bundle);

    void onStateChanged(int action);

}
