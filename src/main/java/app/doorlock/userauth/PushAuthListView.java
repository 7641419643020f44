/*
 * Push-auth list screen: sets the message push switch that is shown.
 */
package app.doorlock.userauth;

import app.devconfig.BaseListView;

public interface PushAuthListView extends BaseListView<PushAuthView> {
    void updatePushSwitch(boolean enabled);
}
