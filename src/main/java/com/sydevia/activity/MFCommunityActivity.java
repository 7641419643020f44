/*
 * Shows a web page in the webView inherited from WebViewActivity, with title-bar navigation,
 * pull-to-refresh and sharing of the current address. onSetup sets the layout, runs the base
 * setup, wires the title bar and web clients, and then loads the page. Page events drive the
 * inherited progress UI: a page start shows progress, progress changes update it, and a finished
 * page stops the refresh spinner. Back actions step through the page history before closing the
 * screen.
 */
package com.sydevia.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elsys.app.elsys.pro.R;
import com.lib.MsgContent;
import com.ui.controls.XTitleBar;

import app.base.WebViewActivity;
import app.util.ShareHelper;

public class MFCommunityActivity extends WebViewActivity {

    public XTitleBar titleBar;

    /**
     * Pulling down reloads the current page; onPageFinished stops the spinner when the reload
     * completes.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            webView.reload();
        }
    };

    public final void initTitleBar() {

        titleBar = (XTitleBar) findViewById(R.id.mf_community_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                // The left button steps back through the page history and closes the screen only
                // when there is nothing to go back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });


        titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                // The right button closes the screen whatever the page history holds.
                finish();
            }
        });

        // The refresh layout may be absent, so refresh wiring happens only when it exists.
        if (null != refreshLayout) {
            refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
            refreshLayout.setOnRefreshListener(refreshListener);
        }



    }

    public final void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Stops the pull-to-refresh spinner only when one is running.
                if (null != refreshLayout && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgress();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                updateProgress(newProgress);
            }
        });


        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN keeps the matching key-up from triggering a second
                // back step. Returning false when there is no history lets the activity handle
                // back normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });

        setShareClickListener(this);

    }


    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onPause() {
        // Pausing and resuming the WebView together with the activity keeps page activity in step
        // with the screen's lifecycle.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onStateChanged(int id) {
        switch (id) {
            case R.id.activity_web_share:
                // The share action sends the address of the page currently shown, which may differ
                // from the first loaded one.
                ShareHelper.getInstance(this).shareText(webView.getUrl());
                break;
            default:
                break;
        }
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        // The layout is set before the base setup and before the init methods that use webView and
        // refreshLayout.
        setContentView(R.layout.activity_mf_community);
        super.onSetup(savedInstanceState);
        initTitleBar();
        initWebView();

        String url = "http://forum.example";
        webView.loadUrl(url);
        webView.onResume();
    }
}
