/*
 * Handles the notify light reply, requested only with notify light support: counts the read done,
 * then, for a non-null bean, keeps it for applyChanges and shows whether it is enabled.
 */
package app.devconfig;

import static app.devconfig.ConfigPresenterImpl.getView;
import static app.devconfig.ConfigPresenterImpl.setNotifyLight;

import com.lib.sdk.bean.idr.NotifyLightBean;

public class NotifyLightCallback extends ConfigPresenterImpl.LoadCallback<NotifyLightBean> {
    public final ConfigPresenterImpl presenter;

    public NotifyLightCallback(ConfigPresenterImpl presenter) {
        presenter.super();
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(NotifyLightBean msgContent) {
        super.onSuccess(msgContent);
        if (msgContent != null) {
            setNotifyLight(presenter, msgContent);
            getView(presenter).showBreathLamp(msgContent.isEnable());
        }
    }
}
