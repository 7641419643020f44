/*
 * Contract for the screen that lists shared devices. ShareDevAdapter forwards row taps to
 * onItemAction.
 */
package app.share.view;

import android.content.Context;

import com.sydevia.activity.share.data.MyShareUserInfoBean;

import java.util.List;

/**
 * App端主动共享的用户View
 */

public interface ShareUserView {

    void showUsers(List<MyShareUserInfoBean> users);

    void onItemAction(int pos, MyShareUserInfoBean bean);

    Context getContext();
}
