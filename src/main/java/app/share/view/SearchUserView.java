/*
 * Contract for the screen that searches accounts to share with. It covers the loading and refresh
 * indicators, the current share list, the search results and a QR code image.
 */
package app.share.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.sydevia.activity.share.data.MyShareUserInfoBean;
import com.sydevia.activity.share.data.SearchUserInfoBean;

import java.util.List;

/**
 * App端可以共享给所有账户的View
 */

public interface SearchUserView {

    void setLoadingVisible(boolean isShow);

    void showShareUsers(List<MyShareUserInfoBean> users);

    void showSearchResults(List<SearchUserInfoBean> users);

    void setRefreshing(boolean isRefreshing);

    /**
     * The QR code arrives as a ready Bitmap to display.
     */
    void showQrCode(Bitmap bitmap);

    Context getContext();
}
