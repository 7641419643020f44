package com.sydevia.devset;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;

import app.base.WebViewActivity;
import app.device.AppDataManager;
import app.util.SharedPrefs;

/**
 * 云服务页面：当前设备的云存储购买与管理网页
 */
public class CloudWebActivity extends WebViewActivity {
    public static final String CLOUD_URL = "https://cloud.example/service";

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloud_web);
        super.onSetup(savedInstanceState);
        ((TextView) findViewById(R.id.tv_web_title)).setText(FunSDK.TS("Cloud_Storage_Tip"));
        findViewById(R.id.iv_web_back).setOnClickListener(this);
        findViewById(R.id.refresh_web_iv).setOnClickListener(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgress();
            }
        });
        webView.loadUrl(buildUrl(getDeviceName()));
    }

    /**
     * The page is given the device, its hardware and software (cached when its info was read),
     * the account and the language.
     */
    public final String buildUrl(String devId) {
        SharedPrefs prefs = SharedPrefs.getInstance(this);
        return Uri.parse(CLOUD_URL).buildUpon()
                .appendQueryParameter("sn", devId)
                .appendQueryParameter("hardware", prefs.getString("device_hardware" + devId, ""))
                .appendQueryParameter("software", prefs.getString("device_software" + devId, ""))
                .appendQueryParameter("user", AppDataManager.getInstance().getUserName())
                .appendQueryParameter("lang", getLanguageCode())
                .build().toString();
    }

    @Override
    public void onStateChanged(int id) {
        switch (id) {
            case R.id.iv_web_back:
                onBackPressed();
                break;
            case R.id.refresh_web_iv:
                showProgress();
                webView.reload();
                break;
            default:
                break;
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
