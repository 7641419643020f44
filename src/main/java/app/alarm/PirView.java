/*
 * Screen contract for showing the PIR enable state, check time, time sections and plain messages.
 */
package app.alarm;

import com.lib.sdk.bean.AlarmInfoBean;

import app.devconfig.BaseListView;

public interface PirView extends BaseListView<PirPresenter> {
    void setPirEnabled(boolean enabled);
    void showPirCheckTime(float pirCheckTime);
    void showPirTimeSections(AlarmInfoBean.PirTimeSections pirTimeSections);

    void showMessage(String text);
}
