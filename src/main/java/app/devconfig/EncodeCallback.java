/*
 * Handles the encode settings reply: counts the read done, keeps the whole list for applyChanges,
 * and shows the channel's main and snapshot quality as positions one below the device value.
 */
package app.devconfig;

import static app.devconfig.ConfigPresenterImpl.getFunctionBean;
import static app.devconfig.ConfigPresenterImpl.getView;
import static app.devconfig.ConfigPresenterImpl.setEncodeList;

import com.lib.sdk.bean.SimplifyEncodeBean;

import java.util.List;

public class EncodeCallback extends ConfigPresenterImpl.LoadCallback<List<SimplifyEncodeBean>> {
    public final ConfigPresenterImpl presenter;
    public final int index;

    public EncodeCallback(ConfigPresenterImpl presenter, int index) {
        presenter.super();
        this.presenter = presenter;
        this.index = index;
    }

    @Override
    public void onSuccess(List<SimplifyEncodeBean> msgContent) {
        super.onSuccess(msgContent);
        setEncodeList(presenter, msgContent);

        // index selects this channel's entry; e.g. a stored Quality of 4 shows as position 3, and
        // applyChanges adds 1 back.
        int mainQuality = msgContent.get(index).MainFormat.Video.Quality;
        getView(presenter).showRecordQuality(mainQuality - 1);
        // Snapshot quality is shown only when the function list, loaded before this read, allows
        // setting it.
        if (getFunctionBean(presenter).OtherFunction.SupportSetSnapFormat) {
            int snapQuality = msgContent.get(index).SnapFormat.Video.Quality;
            getView(presenter).showCaptureQuality(snapQuality - 1);
        }
    }
}
