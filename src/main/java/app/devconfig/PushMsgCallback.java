/*
 * Handles the push message reply: counts the read done, keeps the bean for applyChanges, which
 * compares and writes BatteryLow.Enable and mirrors it into SettingsStore, and shows the low
 * battery flag.
 */
package app.devconfig;

import static app.devconfig.ConfigPresenterImpl.getView;
import static app.devconfig.ConfigPresenterImpl.setPushMsg;

import com.lib.sdk.bean.NetWorkPushMsg;

public class PushMsgCallback extends ConfigPresenterImpl.LoadCallback<NetWorkPushMsg> {
    public final ConfigPresenterImpl presenter;

    public PushMsgCallback(ConfigPresenterImpl presenter) {
        presenter.super();
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(NetWorkPushMsg msgContent) {
        super.onSuccess(msgContent);
        setPushMsg(presenter, msgContent);
        getView(presenter).showLowBatteryPush(msgContent.BatteryLow.Enable);
    }
}
