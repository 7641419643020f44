package com.mobile.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.base.BaseActivity;
import app.ui.dialog.LoadingDialog;

/**
 * Base of the app's fragments: it keeps the host activity and the screen size, has the fragment
 * build its view in onCreateContentView and translates the view's texts.
 */
public abstract class BaseFragment extends Fragment {
    public Activity activity;
    public Activity mActivity;
    public Activity hostActivity;
    public Context context;
    public View rootView;
    public int screenWidth;
    public int viewWidth;
    public int viewHeight;
    public int visibleCount;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        activity = mActivity = hostActivity = context instanceof Activity ? (Activity) context : null;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = viewWidth = metrics.widthPixels;
        viewHeight = visibleCount = metrics.heightPixels;
        super.onAttach(context);
    }

    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = onCreateContentView(inflater, container, savedInstanceState);
        if (rootView instanceof ViewGroup) {
            BaseActivity.translateViews((ViewGroup) rootView);
        }
        return rootView;
    }

    public LoadingDialog getLoadingDialog() {
        return LoadingDialog.getInstance(activity);
    }

    /**
     * True once the fragment has left its activity or the activity is finishing.
     */
    public boolean isInvalid() {
        return !isAdded() || activity == null || activity.isFinishing();
    }
}
