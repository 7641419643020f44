package com.sydevia.devset;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;

import java.util.Date;
import java.util.Map;

import app.base.WebViewActivity;
import app.devicelist.CloudCallback;
import app.devicelist.CloudServiceManager;
import app.util.ScreenUtil;

/**
 * 云服务页面：当前设备的云存储状态。The service's web pages can't be had here, so a plain local
 * page shows the state CloudServiceManager gives.
 */
public class CloudWebActivity extends WebViewActivity {

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloud_web);
        super.onSetup(savedInstanceState);
        ((TextView) findViewById(R.id.tv_web_title)).setText(FunSDK.TS("Cloud_Storage_Tip"));
        findViewById(R.id.iv_web_back).setOnClickListener(this);
        findViewById(R.id.refresh_web_iv).setOnClickListener(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgress();
            }
        });
        loadState();
    }

    public final void loadState() {
        CloudServiceManager.getInstance().queryCloud(this, getDeviceName(), true, new CloudCallback<Map<String, Object>>() {
            @Override
            public void onResult(Map<String, Object> data) {
                if (data == null) {
                    hideProgress();
                    return;
                }
                webView.loadDataWithBaseURL(null, buildPage(data), "text/html", "utf-8", null);
            }
        });
    }

    /**
     * The state as the settings pages name it: in use, expired (enabled but not in use) or not
     * opened; with its expiry date when one is given.
     */
    public final String buildPage(Map<String, Object> data) {
        String state = Boolean.TRUE.equals(data.get("xmc.service.normal")) ? "in_normal_use"
                : Boolean.TRUE.equals(data.get("xmc.service.enable")) ? "out_of_date" : "not_opened";
        StringBuilder page = new StringBuilder("<html><body><h3>")
                .append(TextUtils.htmlEncode(getDeviceName())).append("</h3><p>")
                .append(TextUtils.htmlEncode(FunSDK.TS(state))).append("</p>");
        Object end = data.get("xmc.css.vid.expirationtime");
        long seconds = end == null ? 0 : Long.parseLong(end.toString());
        if (seconds > 0) {
            page.append("<p>").append(ScreenUtil.formatDate("yyyy/MM/dd", new Date(seconds * 1000))).append("</p>");
        }
        return page.append("</body></html>").toString();
    }

    @Override
    public void onStateChanged(int id) {
        switch (id) {
            case R.id.iv_web_back:
                onBackPressed();
                break;
            case R.id.refresh_web_iv:
                showProgress();
                loadState();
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
