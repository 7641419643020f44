package app.core;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import app.ui.dialog.LoadingDialog;

/**
 * The activity in front, as the activities attach themselves, for code that has no context of its
 * own, and the shared loading dialog shown on it.
 */
public class AppContext {
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);

    public static void attach(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    public static Activity getTopActivity() {
        return topActivity.get();
    }

    public static Activity getContext() {
        return getTopActivity();
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static void showToast(String text) {
        Activity activity = getTopActivity();
        if (activity != null) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLoading(String message) {
        Activity activity = getTopActivity();
        if (activity != null) {
            LoadingDialog.getInstance(activity).showWithMessage(message);
        }
    }

    public static void showLoading() {
        Activity activity = getTopActivity();
        if (activity != null) {
            LoadingDialog.getInstance(activity).show();
        }
    }

    public static void showProgress() {
        showLoading();
    }

    public static void hideLoading() {
        Activity activity = getTopActivity();
        if (activity != null) {
            LoadingDialog.getInstance(activity).dismiss();
        }
    }

    public static void hideProgress() {
        hideLoading();
    }

    public static void dismissProgress() {
        hideLoading();
    }

}
