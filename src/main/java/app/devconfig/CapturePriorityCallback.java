/*
 * Handles the capture priority reply, requested only when the device supports it: counts the read
 * done, keeps the bean so applyChanges can compare and write its Type, and shows that Type.
 */
package app.devconfig;

import static app.devconfig.ConfigPresenterImpl.getView;
import static app.devconfig.ConfigPresenterImpl.setCapturePriority;

import com.lib.sdk.bean.CapturePriorityBean;

public class CapturePriorityCallback extends ConfigPresenterImpl.LoadCallback<CapturePriorityBean> {
    public final ConfigPresenterImpl presenter;

    public CapturePriorityCallback(ConfigPresenterImpl presenter) {
        presenter.super();
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(CapturePriorityBean msgContent) {
        super.onSuccess(msgContent);
        setCapturePriority(presenter, msgContent);
        getView(presenter).showCapturePriority(msgContent.Type);
    }
}
