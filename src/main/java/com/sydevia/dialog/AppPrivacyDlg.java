/*
 * Shows a fixed web page in a WebView inside a dialog with no title, and wraps the page load in
 * the app-wide loading indicator. onCreate posts AppContext.showLoading to the main looper, and
 * the WebView client's onPageFinished posts hideLoading, so the indicator stays up from creation
 * until the page finishes. The sure button dismisses the dialog, and onDestroyView reports to the
 * DismissListener whenever the view is torn down.
 */
package com.sydevia.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.elsys.app.elsys.pro.R;

import app.base.BaseActivity;
import app.core.AppContext;

public class AppPrivacyDlg extends DialogFragment implements View.OnClickListener {
    public View rootView;
    public WebView contentWebView;
    /**
     * Public field with no setter. When it is set, onDestroyView calls onDismissed(true) on it.
     */
    public DismissListener dismissListener;

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragment_style);
        // Posted rather than called directly, so the loading indicator appears on a later
        // main-thread turn, after this lifecycle step returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppContext.showLoading();
            }
        });

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dlg_app_privacy, container, false);

        contentWebView = rootView.findViewById(R.id.app_privacy_content_wv);
        contentWebView.loadUrl("https://www.company.example/institucional/politica-de-privacidade/politica-de-sistemas-de-gestao-remota/");
        // Attached right after loadUrl. Each onPageFinished posts hideLoading to the main thread,
        // which pairs with the showLoading posted in onCreate.
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AppContext.hideLoading();
                    }
                });
                super.onPageFinished(view, url);
            }
        });


        // Only the sure button gets this listener, and it simply dismisses the dialog.
        rootView.findViewById(R.id.tv_sure).setOnClickListener(this);

        BaseActivity.translateViews((ViewGroup) rootView);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            dismiss();

        } else if (v.getId() == R.id.tv_sure) {
            dismiss();
        }

    }

    public interface DismissListener {
        void onDismissed(boolean bConfirm);
    }
    
    
    @Override
    public void onDestroyView() {
        // Always passes true, whatever closed the dialog. It runs on every view teardown, not only
        // after the sure button.
        if (dismissListener != null) {
            dismissListener.onDismissed(true);
        }
        super.onDestroyView();
    }
}
