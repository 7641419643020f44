/*
 * Base activity hosting a WebView with a progress bar, an optional pull-to-refresh layout and an
 * optional movable share button. onSetup looks up the views and wires page-load progress into
 * updateProgress. When loading reaches 100, updateProgress hides both the bar and the refresh
 * spinner. onDestroy detaches and destroys the WebView before the base class tears down.
 */
package app.base;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.elsys.app.elsys.pro.R;
import com.lib.MsgContent;
import com.sydevia.widget.EnlargeDistanceSwipeRefreshLayout;
import com.sydevia.widget.MoveRelativeLayout;

public class WebViewActivity
        extends BaseActivity {

    public ViewGroup rootLayout;
    public WebView webView;
    public ProgressBar progressBar;
    public EnlargeDistanceSwipeRefreshLayout refreshLayout;

    public MoveRelativeLayout shareLayout;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        rootLayout = (ViewGroup) findViewById(R.id.layoutRoot);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.pb);

        if (rootLayout != null) {
            // The refresh layout is searched only inside rootLayout. It stays null when the root
            // is missing, and the progress helpers then skip it.
            refreshLayout = (EnlargeDistanceSwipeRefreshLayout) rootLayout.findViewById(R.id.swip);
        }

        String ua = webView.getSettings().getUserAgentString();
        // The suffix is appended to the existing user agent string instead of replacing it.
        webView.getSettings().setUserAgentString(ua + ";xm-android-m");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                updateProgress(newProgress);
            }
        });


        shareLayout = (MoveRelativeLayout) findViewById(R.id.activity_web_share);
        if (shareLayout != null) {
            shareLayout.setOnClickListener(this);
            // The starting position is x = viewWidth and y = half of viewHeight, taken from the
            // inherited size fields.
            shareLayout.setPosition(viewWidth, viewHeight / 2, 0);
        }
    }

    /**
     * The WebView is emptied and destroyed while the activity still exists, and only then does the
     * base class run its teardown.
     */
    @Override
    public void onDestroy() {
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    public void hideProgress() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void updateProgress(int newProgress) {
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
        }
        // Only exactly 100 hides the indicators; lower values just move the bar.
        if (newProgress == 100) {
            hideProgress();
        }
    }

    /**
     * Replaces the activity listener set in onSetup. A null listener, or a missing share layout,
     * leaves things unchanged.
     */
    public void setShareClickListener(View.OnClickListener listener) {
        if (null != shareLayout && null != listener) {
            shareLayout.setOnClickListener(listener);
        }
    }
}
