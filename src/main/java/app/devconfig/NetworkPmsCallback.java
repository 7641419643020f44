/*
 * Handles the push settings reply from a read that loadAllConfig always issues: counts the read
 * done, keeps the bean so applyChanges can compare and write PushInterval, and shows the current
 * PushInterval.
 */
package app.devconfig;

import static app.devconfig.ConfigPresenterImpl.getView;
import static app.devconfig.ConfigPresenterImpl.setPmsBean;

import com.lib.sdk.bean.NetworkPmsBean;

public class NetworkPmsCallback extends ConfigPresenterImpl.LoadCallback<NetworkPmsBean> {
    public final ConfigPresenterImpl presenter;

    public NetworkPmsCallback(ConfigPresenterImpl presenter) {
        presenter.super();
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(NetworkPmsBean msgContent) {
        super.onSuccess(msgContent);
        setPmsBean(presenter, msgContent);
        getView(presenter).showPushInterval(msgContent.PushInterval);
    }
}
