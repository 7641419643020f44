/*
 * Callback contract that reports the integer state of a request identified by a string key,
 * optionally with a DoorlockSaveBean attached.
 */
package app.device.settings;

import com.sydevia.data.DoorlockSaveBean;

import app.devconfig.BaseView;

public interface DoorlockListener extends BaseView {
    void onResult(String strKey, int state);
    void onResultWithBean(String strKey, int state, DoorlockSaveBean bean);
}
