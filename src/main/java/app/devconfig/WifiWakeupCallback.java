/*
 * Handles the Wi-Fi wakeup reply, requested only when the device supports smart wakeup: counts the
 * read done, keeps the bean for applyChanges and shows its Type.
 */
package app.devconfig;

import static app.devconfig.ConfigPresenterImpl.getView;
import static app.devconfig.ConfigPresenterImpl.setWifiWakeup;

import com.lib.sdk.bean.WifiWakeupBean;

public class WifiWakeupCallback extends ConfigPresenterImpl.LoadCallback<WifiWakeupBean> {
    public final ConfigPresenterImpl presenter;

    public WifiWakeupCallback(ConfigPresenterImpl presenter) {
        presenter.super();
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(WifiWakeupBean msgContent) {
        super.onSuccess(msgContent);
        setWifiWakeup(presenter, msgContent);
        getView(presenter).showWifiWake(msgContent.Type);
    }
}
