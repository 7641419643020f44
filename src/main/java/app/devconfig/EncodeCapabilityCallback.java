/*
 * Handles the encode capability reply: counts the read done and keeps the bean on the presenter;
 * nothing is shown and applyChanges does not write it back.
 */
package app.devconfig;

import static app.devconfig.ConfigPresenterImpl.setEncodeCapability;

import com.lib.sdk.bean.EncodeCapabilityBean;

public class EncodeCapabilityCallback extends ConfigPresenterImpl.LoadCallback<EncodeCapabilityBean> {
    public final ConfigPresenterImpl presenter;

    public EncodeCapabilityCallback(ConfigPresenterImpl presenter) {
        presenter.super();
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(EncodeCapabilityBean msgContent) {
        super.onSuccess(msgContent);
        setEncodeCapability(presenter, msgContent);
    }
}
