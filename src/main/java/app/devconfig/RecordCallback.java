/*
 * Handles the record settings reply that StorageCallback requests when storage has space, deriving
 * the record switch and record type from the channel's RecordMode. It fills the slot
 * StorageCallback left open, so its inherited onSuccess counts storage and record as done
 * together, and an inherited onError ends the load as failed.
 */
package app.devconfig;

import static app.devconfig.ConfigPresenterImpl.getRecordParams;
import static app.devconfig.ConfigPresenterImpl.getView;
import static app.devconfig.ConfigPresenterImpl.setRecordParams;

import com.lib.sdk.bean.RecordParamBean;

import app.util.ByteUtils;

import java.util.List;

public class RecordCallback extends ConfigPresenterImpl.LoadCallback<List<RecordParamBean>> {

    public final StorageCallback storageCallback;

    public RecordCallback(StorageCallback storageCallback) {
        // The enclosing presenter comes from the storage callback, so both work on the same
        // counters and flags.
        storageCallback.presenter.super();
        this.storageCallback = storageCallback;
    }

    @Override
    public void onSuccess(List<RecordParamBean> msgContent) {
        super.onSuccess(msgContent);
        setRecordParams(storageCallback.presenter, msgContent);
        // ConfigRecord or ManualRecord shows recording on; any other mode, e.g. ClosedRecord,
        // shows it off.
        if (getRecordParams(storageCallback.presenter).get(storageCallback.index).RecordMode.equals("ConfigRecord")
                || getRecordParams(storageCallback.presenter).get(storageCallback.index).RecordMode.equals("ManualRecord")) {
            getView(storageCallback.presenter).showRecordSwitch(true);
        } else {
            getView(storageCallback.presenter).showRecordSwitch(false);
        }
        if (getRecordParams(storageCallback.presenter).get(storageCallback.index).RecordMode.equals("ConfigRecord")) {
            // Only the first row's first mask is checked, parsed with ByteUtils.toLong: 7 gives
            // type 0, any other value type 1.
            boolean recordStateFull = ByteUtils.toLong(getRecordParams(storageCallback.presenter).get(storageCallback.index).Mask[0][0]) == 7;
            getView(storageCallback.presenter).showRecordType(!recordStateFull ? 1 : 0);
        } else if (getRecordParams(storageCallback.presenter).get(storageCallback.index).RecordMode.equals("ManualRecord")) {
            getView(storageCallback.presenter).showRecordType(0);
        } else {
            // Any mode other than the two named ones shows type 1.
            getView(storageCallback.presenter).showRecordType(1);
        }
    }

}
