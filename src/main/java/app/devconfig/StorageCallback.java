/*
 * Handles the storage reply: sums the channel's partition sizes, records whether recording is
 * possible, shows the total, then either requests record settings or finishes its read. Unlike the
 * other read callbacks it does not call the inherited onSuccess first; when space exists,
 * RecordCallback completes the pending read later.
 */
package app.devconfig;

import static app.devconfig.ConfigPresenterImpl.getModel;
import static app.devconfig.ConfigPresenterImpl.getView;
import static app.devconfig.ConfigPresenterImpl.isRecordEnabled;
import static app.devconfig.ConfigPresenterImpl.setRecordEnabled;
import static app.devconfig.ConfigPresenterImpl.setStorageList;

import com.lib.sdk.bean.StorageInfoBean;

import app.util.ByteUtils;

import java.util.List;

public class StorageCallback extends ConfigPresenterImpl.LoadCallback<List<StorageInfoBean>> {
    public final ConfigPresenterImpl presenter;
    public final int index;
    public final String devId;

    public StorageCallback(ConfigPresenterImpl presenter, int index, String devId) {
        presenter.super();
        this.presenter = presenter;
        this.index = index;
        this.devId = devId;
    }

    @Override
    public void onSuccess(List<StorageInfoBean> msgContent) {
        setStorageList(presenter, msgContent);
        int totalSpace = 0;
        StorageInfoBean storageInfoBean = msgContent.get(index);
        if (storageInfoBean != null) {
            // The loop stops at PartNumber or the list size, whichever is smaller; e.g. PartNumber
            // 2 with partitions parsing to 100 and 50 gives 150.
            for (int i = 0; i < storageInfoBean.PartNumber && i < storageInfoBean.Partition.size(); i++) {
                totalSpace += ByteUtils.toLong(storageInfoBean.Partition.get(i).TotalSpace);
            }
        }
        // A zero total, including a null entry, disables recording, so no record read happens and
        // applyChanges skips the record save.
        setRecordEnabled(presenter, totalSpace > 0);
        getView(presenter).showSdCardStatus(totalSpace);
        if (isRecordEnabled(presenter)) {
            getModel(presenter).getRecord(devId, new RecordCallback(this));
        } else {
            super.onSuccess(msgContent);
        }
    }

}
