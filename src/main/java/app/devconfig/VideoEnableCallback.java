/*
 * Handles the video enable reply: counts the read done, keeps the bean so applyChanges can compare
 * and write Enable, and shows Enable as the record local save switch.
 */
package app.devconfig;

import static app.devconfig.ConfigPresenterImpl.getView;
import static app.devconfig.ConfigPresenterImpl.setVideoEnable;

import com.lib.sdk.bean.NetWorkSetEnableVideo;

public class VideoEnableCallback extends ConfigPresenterImpl.LoadCallback<NetWorkSetEnableVideo> {
    public final ConfigPresenterImpl presenter;

    public VideoEnableCallback(ConfigPresenterImpl presenter) {
        presenter.super();
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(NetWorkSetEnableVideo msgContent) {
        super.onSuccess(msgContent);
        setVideoEnable(presenter, msgContent);
        getView(presenter).showRecordLocalSave(msgContent.Enable);
    }
}
