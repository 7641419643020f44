/*
 * Shows a shop web page with JavaScript enabled and keeps every navigation inside this WebView.
 * The title bar's left button closes the activity. SDK results and state changes are ignored.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elsys.app.elsys.pro.R;
import com.lib.MsgContent;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;

public class WebMallActivity extends BaseActivity {
    public WebView webView;
    public XTitleBar titleBar;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onSetup(Bundle b) {
        setContentView(R.layout.activity_web_mall);

        webView = findViewById(R.id.web_view);

        webView.getSettings().setJavaScriptEnabled(true);

        // keep every link inside this WebView
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true tells WebView that the host handled the navigation. So the
                // loadUrl above is the only load, and no external browser is started.
                return true;
            }
        });
        webView.loadUrl("http://www.shop.example");

        titleBar = (XTitleBar) findViewById(R.id.web_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
    }

    @Override
    public void onStateChanged(int state) {

    }
}
