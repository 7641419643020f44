/*
 * Screen side of the ring settings, which shows ring and push state, the ring control switch and a
 * finished save.
 */
package app.weixin.alarm;

import app.devconfig.BaseListView;

public interface RingPresenter extends BaseListView<DoorbellRingView> {

    void showRingState(boolean canRing, boolean pushEnable);

    void showRingEnable(boolean ringEnable);

    void onSaveFinished();

}
