/*
 * Shows a page of four image links, each opening a fixed web address in whichever app handles a
 * view intent. initViews sets the title and registers the activity as click listener on the four
 * views. onClick picks the address by view id and hands it to openUrl. OnFunSDKResult and
 * onStateChanged do no work.
 */
package com.sydevia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;
import app.util.NetworkUtils;

@SuppressLint("Registered")
public class OtherFindActivity extends BaseActivity implements View.OnClickListener {

    public XTitleBar titleBar;

    public final void initViews() {
        titleBar = findViewById(R.id.barFindTitle);
        titleBar.setTitleText(FunSDK.TS("personal_find"));
        titleBar.setLeftClick(() -> finish());

        findViewById(R.id.fragment_other_zpyz_iv).setOnClickListener(this);
        findViewById(R.id.fragment_other_xmmall_iv).setOnClickListener(this);
        findViewById(R.id.fragment_other_xmweb_iv).setOnClickListener(this);
        findViewById(R.id.fragment_other_mf_iv).setOnClickListener(this);
    }


    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_other);
        initViews();
    }

    @Override
    public void onStateChanged(int viewId) {

    }

    @Override
    public void onClick(View view) {
        // A network type of 0 is treated as no connection; the tap ends with a toast before any
        // address is chosen.
        if (NetworkUtils.getNetworkType(this) == 0) {
            Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (view.getId()) {
            case R.id.fragment_other_zpyz_iv:
                openUrl("https://www.vendor.example/");
                break;
            case R.id.fragment_other_xmmall_iv:
                openUrl("https://alexa-skills.amazon.com.br/apis/custom/skills/YOUR_SKILL_ID/launch");
                break;
            case R.id.fragment_other_xmweb_iv:
                openUrl("https://www.facebook.com/ExampleVendor");
                break;
            case R.id.fragment_other_mf_iv:
                openUrl("https://www.youtube.com/user/ExampleVendor");
                break;
        }
    }

    public final void openUrl(String url) {
        // Repeats the offline check so openUrl also guards calls that do not come through onClick.
        if (NetworkUtils.getNetworkType(this) == 0) {
            Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
            return;
        }
        // ACTION_VIEW with the parsed address lets the system choose the app that opens it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
