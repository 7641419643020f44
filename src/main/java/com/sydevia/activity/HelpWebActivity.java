/*
 * Shows a help manual in a WebView, with the page language chosen from the device locale. onSetup
 * binds and configures the views before loadHelpUrl runs, because loadHelpUrl uses the webView
 * field. A loading dialog is shown when each page starts and dismissed when it finishes. The back
 * key steps through the WebView history until the start page is reached. onDestroy tears the
 * WebView down before the activity is destroyed.
 */
package com.sydevia.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ui.dialog.LoadingDialog;
import app.base.BaseActivity;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.ui.controls.XTitleBar;

import java.util.Locale;

public class HelpWebActivity extends BaseActivity {

	public WebView webView;
	public StringBuffer url;
	public XTitleBar titleBar;

	@Override
	public void onSetup(final Bundle savedInstanceState) {
		setContentView(R.layout.activity_simple_web);
		initViews();
		loadHelpUrl();
	}

    /***
     * 加载网页 获取处理后的URL地址的StringBuffer
     */
    public final void loadHelpUrl(){
        // The URL is rebuilt on each call and kept in the url field, which onBackPressed compares
        // with the current page.
        url = new StringBuffer();
        url.append("https://manual.example");
        String lang;
        // Only a default language equal to "zh", ignoring case, gives lan=zh-CN. Any other
        // language, for example "fr", gives lan=en.
        if (Locale.getDefault().getLanguage().compareToIgnoreCase("zh") == 0) {
            lang = "zh-CN";
        } else {
            lang = "en";
        }
        url.append("?lan=" + lang);
        webView.loadUrl(url.toString());
    }
	/**
	 * 初始化布局
	 */
	public final void initViews() {
        titleBar = (XTitleBar) findViewById(R.id.web_title);
		webView = (WebView) findViewById(R.id.web_view);
		// Text zoom is fixed at 100 percent, so pages do not follow the system font scale.
		webView.getSettings().setTextZoom(100);
		titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
			@Override
			public void onClick2() {
				finish();
			}
		});
        titleBar.setTitleText(FunSDK.TS("Help"));
        webView.getSettings().setJavaScriptEnabled(true);
		String userAgent = webView.getSettings().getUserAgentString();
		// The default user agent string is kept, and a suffix is appended to it.
		webView.getSettings().setUserAgentString(userAgent + ";xm-android-m");
		// 不使用缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new WebViewClient(){
            //网页加载完成
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingDialog.getInstance(HelpWebActivity.this).dismiss();
            }

            //网页加载开始
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The same LoadingDialog instance, looked up with this activity, is shown here,
                // dismissed in onPageFinished, and dismissed again in onDestroy in case a load is
                // still in progress.
                LoadingDialog.getInstance(HelpWebActivity.this).show();
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                return super.onRenderProcessGone(view, detail);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
		webView.setWebChromeClient(new WebChromeClient());
	}

	@Override
    public void onBackPressed() {
        // Goes back in the WebView history only while there is history and StringUtils.contrast
        // does not match the current URL against the start URL. Otherwise back closes the
        // activity, even if older history exists.
        if (webView.canGoBack() && !StringUtils.contrast(webView.getUrl(), url.toString())) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

	@Override
	public void onDestroy() {
		// The loading dialog is dismissed first. The WebView is then stopped, cleared and
		// destroyed, detached from its parent, and the field is set to null before the base
		// teardown.
		LoadingDialog.getInstance(this).dismiss();
		webView.clearCache(true);
		webView.stopLoading();
		webView.getSettings().setJavaScriptEnabled(false);
		webView.clearHistory();
		webView.clearView();
		webView.removeAllViews();
		webView.destroy();
		((ViewGroup)getWindow().getDecorView()).removeAllViews();

		ViewGroup parentView = (ViewGroup)webView.getParent();
		parentView.removeView(webView);
		webView = null;
		super.onDestroy();
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// This page uses no SDK results, so 0 is returned for every message.
		return 0;
	}

	@Override
	public void onStateChanged(int id) {

	}
}
