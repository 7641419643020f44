package app.devconfig;

import android.os.Message;

import com.lib.MsgContent;

/**
 * The screen side of a settings screen, driven by its presenter P: the waiting dialog, shown
 * with a message and whether it may be cancelled, and errors. The pairs are one operation under
 * the names the presenters use.
 */
public interface BaseListView<P> {
    void showProgress(boolean cancelable, String message);

    void hideProgress();

    void showLoading(boolean cancelable, String message);

    void hideLoading();

    void showWaiting(boolean cancelable, String message);

    void hideWaiting();

    void showWaitDialog(boolean cancelable, String message);

    void hideWaitDialog();

    /**
     * Shows the SDK error of msg, or else the text error.
     */
    void showError(Message msg, MsgContent ex, String error);

    void showErrorMessage(Message msg, MsgContent ex, String error);

    void onFailed(Message msg, MsgContent ex, String error);
}
