package com.sydevia.activity;

import android.os.Bundle;
import android.webkit.WebViewClient;

import com.elsys.app.elsys.pro.R;
import com.ui.controls.XTitleBar;

import app.base.WebViewActivity;

/**
 * Opens a page from the video square or the discover tab ("url" extra) in a web view.
 */
public class ShortVideoActivity extends WebViewActivity {

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_short_video);
        super.onSetup(savedInstanceState);
        XTitleBar titleBar = (XTitleBar) findViewById(R.id.web_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                onBackPressed();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
