package app.base;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Spinner;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;

import app.devconfig.BaseView;
import app.ui.dialog.LoadingDialog;

/**
 * Base of the device settings screens. It creates the presenter, lets the screen build its views
 * in onCreateView, asks whether the device is awake and then has the screen load its settings in
 * onLoadData. The presenter is released with the screen.
 */
public abstract class BaseSettingActivity<P extends BaseView> extends BaseActivity {
    public P presenter;
    private String shownDevId;
    private int stateHandle;

    public abstract P createPresenter();

    @Override
    public void onSetup(Bundle savedInstanceState) {
        presenter = createPresenter();
        shownDevId = getDevId();
        restoreState(savedInstanceState);
        onCreateView();
        loadData(true);
    }

    public void restoreState(Bundle savedInstanceState) {
    }

    public void onCreateView() {
    }

    /**
     * Asks the server for the device state, which wakes a sleeping device; onWakeUpResult follows.
     */
    public void loadData(boolean show) {
        if (show) {
            showLoading(true);
        }
        if (stateHandle == 0) {
            stateHandle = FunSDK.RegUser((msg, ex) -> {
                if (msg.what == 5009) {
                    onWakeUpResult(msg.arg1 > 0);
                }
                return 0;
            });
        }
        FunSDK.SysGetDevState(stateHandle, getDevId(), 0);
    }

    public void onWakeUpResult(boolean awake) {
        if (awake) {
            onLoadData(true);
        } else {
            showLoading(false);
            Toast.makeText(this, FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT).show();
        }
    }

    public void onLoadData(boolean show) {
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean changed = !TextUtils.equals(shownDevId, getDevId());
        shownDevId = getDevId();
        onDevIdChanged(changed);
    }

    public void onDevIdChanged(boolean changed) {
        if (changed) {
            loadData(true);
        }
    }

    @Override
    public void onStateChanged(int viewId) {
        onItemClick(viewId);
    }

    public void onItemClick(int viewId) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }

    @Override
    public void onDestroy() {
        presenter.release();
        FunSDK.UnRegUser(stateHandle);
        super.onDestroy();
    }

    public LoadingDialog getLoadingDialog() {
        return LoadingDialog.getInstance(this);
    }

    public void showLoading(boolean show) {
        if (show) {
            getLoadingDialog().show();
        } else {
            getLoadingDialog().dismiss();
        }
    }

    public int initSpinner(Spinner spinner, String[] texts, int[] values) {
        return setupSpinnerView(spinner, texts, values);
    }

    public void showProgress(boolean cancelable, String message) {
        getLoadingDialog().setCancelable(cancelable);
        getLoadingDialog().showWithMessage(message);
    }

    public void hideProgress() {
        getLoadingDialog().dismiss();
    }

    public void showLoading(boolean cancelable, String message) {
        showProgress(cancelable, message);
    }

    public void hideLoading() {
        hideProgress();
    }

    public void showWaiting(boolean cancelable, String message) {
        showProgress(cancelable, message);
    }

    public void hideWaiting() {
        hideProgress();
    }

    public void showWaitDialog(boolean cancelable, String message) {
        showProgress(cancelable, message);
    }

    public void hideWaitDialog() {
        hideProgress();
    }

    public void showError(Message msg, MsgContent ex, String error) {
        hideProgress();
        if (msg != null && msg.arg1 < 0) {
            ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, ex == null ? null : ex.str, false);
        } else if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    public void showErrorMessage(Message msg, MsgContent ex, String error) {
        showError(msg, ex, error);
    }

    public void onFailed(Message msg, MsgContent ex, String error) {
        showError(msg, ex, error);
    }
}
