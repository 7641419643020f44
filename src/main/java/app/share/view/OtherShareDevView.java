/*
 * Contract for the screen that lists devices shared to this account. OtherShareDevAdapter calls
 * onItemAction on row taps, and the other methods show the list, the progress indicator and the
 * empty state.
 */
package app.share.view;

import android.content.Context;

import com.sydevia.activity.share.data.OtherShareDevUserBean;

import java.util.List;

/**
 * App端被共享的设备View
 */

public interface OtherShareDevView {

    void showDevUsers(List<OtherShareDevUserBean> users);

    void onItemAction(int pos, OtherShareDevUserBean bean);

    void setProgressVisible(boolean isShow);

    void setEmptyVisible(boolean isShow);

    Context getContext();
}
