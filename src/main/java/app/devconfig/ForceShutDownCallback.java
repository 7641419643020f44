/*
 * Handles the forced shutdown mode reply: counts the read done, then, for a non-null bean, keeps
 * it for applyChanges and shows its mode.
 */
package app.devconfig;

import static app.devconfig.ConfigPresenterImpl.getView;
import static app.devconfig.ConfigPresenterImpl.setShutDownMode;

import com.lib.sdk.bean.idr.ForceShutDownModeBean;

public class ForceShutDownCallback extends ConfigPresenterImpl.LoadCallback<ForceShutDownModeBean> {
    public final ConfigPresenterImpl presenter;

    public ForceShutDownCallback(ConfigPresenterImpl presenter) {
        presenter.super();
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(ForceShutDownModeBean msgContent) {
        super.onSuccess(msgContent);
        // A null reply still counts as done but stores nothing, so after a first load applyChanges
        // sends no shutdown request.
        if (msgContent != null) {
            setShutDownMode(presenter, msgContent);
            getView(presenter).showForceShutDown(msgContent.getShutDownMode());
        }
    }
}
