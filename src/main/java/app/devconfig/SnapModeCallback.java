/*
 * Handles the snapshot storage reply: counts the read done, keeps the list for applyChanges, and
 * shows capture local save as on only when the channel's SnapMode is exactly ManualSnap; any other
 * mode shows off.
 */
package app.devconfig;

import static app.devconfig.ConfigPresenterImpl.getView;
import static app.devconfig.ConfigPresenterImpl.setSnapList;

import com.lib.sdk.bean.StorageSnapshot;

import java.util.List;

public class SnapModeCallback extends ConfigPresenterImpl.LoadCallback<List<StorageSnapshot>> {
    public final ConfigPresenterImpl presenter;
    public final int index;

    public SnapModeCallback(ConfigPresenterImpl configPresenterImpl, int index) {
        configPresenterImpl.super();
        this.presenter = configPresenterImpl;
        this.index = index;
    }

    @Override
    public void onSuccess(List<StorageSnapshot> msgContent) {
        super.onSuccess(msgContent);
        setSnapList(presenter, msgContent);
        getView(presenter).showCaptureLocalSave(msgContent.get(index).SnapMode.equals("ManualSnap"));
    }

}
