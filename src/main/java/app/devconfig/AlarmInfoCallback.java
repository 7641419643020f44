/*
 * Handles the PIR alarm reply, requested only with PIR support and for channel 0: counts the read
 * done, keeps the bean for applyChanges and shows RecordLatch as the PIR record length.
 */
package app.devconfig;

import static app.devconfig.ConfigPresenterImpl.getView;
import static app.devconfig.ConfigPresenterImpl.setAlarmInfo;

import com.lib.sdk.bean.AlarmInfoBean;

public class AlarmInfoCallback extends ConfigPresenterImpl.LoadCallback<AlarmInfoBean> {
    public final ConfigPresenterImpl presenter;

    public AlarmInfoCallback(ConfigPresenterImpl presenter) {
        presenter.super();
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(AlarmInfoBean msgContent) {
        super.onSuccess(msgContent);
        setAlarmInfo(presenter, msgContent);
        getView(presenter).showPirRecordLength(msgContent.EventHandler.RecordLatch);
    }
}
