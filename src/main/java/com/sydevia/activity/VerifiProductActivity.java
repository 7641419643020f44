/*
 * Shows a product verification site in the base class WebView, starting on the authentication
 * page, and lets the user scan a code with CaptureActivity to open that code's verification page.
 * Navigation goes through loadPageForUrl, which loads one of three known pages and points
 * pull-to-refresh at that same page; other links fall back to default WebView handling. The title
 * bar back button returns to the authentication page from other pages and closes the screen from
 * the authentication pages. The hardware back key steps back through the WebView history.
 */
package com.sydevia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dtr.zxing.activity.CaptureActivity;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.XTitleBar;

import app.base.WebViewActivity;
import app.util.ScreenUtil;

public class VerifiProductActivity extends WebViewActivity {
    private XTitleBar titleBar;
    private final String homeUrl = "http://www.verify-portal.example/index.php";
    private final String typeUrl = "http://m.verify-portal.example/user/act/get_verific_type.html";
    private final String authUrl = "http://m.verify-portal.example/user/act/verific_authentic.html";
    /**
     * One refresh listener per known page; loadPageForUrl swaps them so that a pull reloads the
     * page it last loaded.
     */
    private SwipeRefreshLayout.OnRefreshListener authRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            webView.loadUrl(authUrl);
        }
    };
    private SwipeRefreshLayout.OnRefreshListener homeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            webView.loadUrl(homeUrl);
        }
    };
    private SwipeRefreshLayout.OnRefreshListener typeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            webView.loadUrl(typeUrl);
        }
    };


    public void onViewClicked(int id) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the scan started by VerifyWebClient, and the scanned text in "core_result"
        // is read only when the result code is RESULT_CANCELED.
        if (data != null && requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                String authCode = data.getStringExtra("core_result");
                if (authCode != null) {
                    // Keeps only the text between the first = and the first ; after it, so x=1234;
                    // gives 1234. Without both markers in that order, the whole string is checked.
                    int index = authCode.indexOf("=");
                    int j = authCode.indexOf(";");
                    if (index > 0 && j > index) {
                        authCode = authCode.substring(index + 1, j);
                    }
                    // A code accepted by ScreenUtil.isValidCode opens its own verification page;
                    // otherwise a toast shows the code_verifition text.
                    if (ScreenUtil.isValidCode(authCode)) {
                        String codeUrl = "http://m.verify-portal.example/user/act/verific_authentic/" + "code" +
                                "/" + authCode + ".html";
                        webView.loadUrl(codeUrl);
                    } else {
                        Toast.makeText(VerifiProductActivity.this, FunSDK.TS("code_verifition"), Toast.LENGTH_SHORT)
                                .show();
                    }

                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        // Pauses and resumes the WebView together with the activity.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void loadPageForUrl(final String loadUrl) {
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
        webView.getSettings().setJavaScriptEnabled(true);
        //首页
        if (homeUrl.equals(loadUrl)) {
            webView.loadUrl(homeUrl);
            refreshLayout.setOnRefreshListener(homeRefreshListener);
        } else if (typeUrl.equals(loadUrl)) {
            webView.loadUrl(typeUrl);
            refreshLayout.setOnRefreshListener(typeRefreshListener);
        } else if (authUrl.equals(loadUrl)) {
            webView.loadUrl(authUrl);
            refreshLayout.setOnRefreshListener(authRefreshListener);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.verifi_sequ);
        super.onSetup(savedInstanceState);
        titleBar = (XTitleBar) this.findViewById(R.id.verification_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                // With history to go back to, any page outside the authentication pages returns to
                // the authentication page. On those pages, or with no history, the screen closes.
                if (webView.canGoBack()) {
                    if (!authUrl.equals(webView.getUrl()) && (!webView.getUrl()
                            .contains("m.verify-portal.example/user/act/verific_authentic"))) {
                        loadPageForUrl(authUrl);
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(authRefreshListener);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(authUrl);
        webView.setWebViewClient(new VerifyWebClient());
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // The back key steps back in the WebView history while there is any; returning
                // false lets the activity handle it otherwise.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Intercepts the scan page link and opens CaptureActivity for request 1 instead of loading it.
     * Other links go through loadPageForUrl before default handling, and the base class progress
     * shows while a page loads.
     */
    public class VerifyWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if ((url != null) && url.contains("http://m.verify-portal.example/user/act/scanCode.html")) {
                Intent intent = new Intent(VerifiProductActivity.this, CaptureActivity.class);
                intent.putExtra("QRcode", "Verfition");
                startActivityForResult(intent, 1);
                return true;
            }
            if (url != null) {
                loadPageForUrl(url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }


        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            hideProgress();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgress();
        }

        public VerifyWebClient() {
        }
    }


}
