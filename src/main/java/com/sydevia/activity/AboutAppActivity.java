/*
 * Shows app information: a version label, the image and video save paths, and rows that open web
 * pages in a browser. Tapping the logo four times inside a five-second window opens
 * LoggingActivity. Each path row launches FileManagerActivity for a result. The chosen path is
 * written to shared preferences, and loadVersionInfo then refreshes the labels from the
 * application object. Request code 2 (images) and 1 (videos) decide which preference key
 * onActivityResult writes.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.ParseVersionUtils;
import com.mobile.main.MyApplication;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;
import app.util.NetworkUtils;

public class AboutAppActivity extends BaseActivity {
    public MyApplication app;
    public XTitleBar xTitleBar;
    /**
     * Start time in milliseconds of the current logo-tap window. At 0, the first tap always opens
     * a new window.
     */
    public long lastXmLogoClickTime = 0;
    /**
     * Taps counted in the current window. It is set to 1 when a new window starts and back to 0
     * after LoggingActivity opens.
     */
    public int xmLogoClickCount = 0;

    public ListSelectItem videoPathItem;
    public ListSelectItem imgPathItem;
    public TextView privacyPolicyView;

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_app);

        findViewById(R.id.xm_logo).setOnClickListener(this);

        imgPathItem = findViewById(R.id.img_path);
        videoPathItem = findViewById(R.id.video_path);

        imgPathItem.setOnClickListener(this);
        videoPathItem.setOnClickListener(this);

        findViewById(R.id.check_update).setOnClickListener(this);

        findViewById(R.id.company_web).setOnClickListener(this);
        findViewById(R.id.xm_web).setOnClickListener(this);
        findViewById(R.id.mf_web).setOnClickListener(this);
        findViewById(R.id.xm_logo).setOnClickListener(this);

        xTitleBar = findViewById(R.id.about_app_title);
        xTitleBar.setLeftClick(this::finish);

        privacyPolicyView=findViewById(R.id.privacy_policy);
        privacyPolicyView.setOnClickListener(this);

        loadVersionInfo();
    }

    /**
     * Also refreshes both save-path labels, which is why onActivityResult calls it after storing a
     * new path. For example, version "1.2.3" with code 45 gives the translated prefix followed by
     * "V1.2.3(45)".
     */
    public void loadVersionInfo() {
        app = (MyApplication) getApplication();

        setTextViewText(R.id.version, FunSDK.TS("Version_With_Num") + "V"
                + ParseVersionUtils.getVersion(this) + "("
                + ParseVersionUtils.getVersionCode(this) + ")");

        imgPathItem.setRightText(app.getImageSavePath());
        videoPathItem.setRightText(app.getVideoSavePath());

    }

    @Override
    public void onStateChanged(int id) {
        switch (id) {
            case R.id.xm_logo:
                // Four taps within five seconds open the logging screen
                if (System.currentTimeMillis() - lastXmLogoClickTime > 5000) {
                    lastXmLogoClickTime = System.currentTimeMillis();
                    xmLogoClickCount = 1;
                } else {
                    ++xmLogoClickCount;
                    if (xmLogoClickCount == 4) {
                        Intent intent = new Intent();
                        intent.setClass(this, LoggingActivity.class);
                        startActivity(intent);
                        xmLogoClickCount = 0;
                    }
                }
                break;
            case R.id.img_path: {
                Intent intent = new Intent(this, FileManagerActivity.class);
                // The current label, trimmed, is passed to the file manager as its starting
                // folder.
                intent.putExtra("cur_path", imgPathItem.getRightText().trim());
                // onActivityResult maps request code 2 to "img_save_path" and any other code to
                // "video_save_path".
                startActivityForResult(intent, 2);
            }
            break;
            case R.id.video_path: {
                Intent intent = new Intent(this, FileManagerActivity.class);
                intent.putExtra("cur_path", videoPathItem.getRightText().trim());
                startActivityForResult(intent, 1);
            }
            break;
            case R.id.check_update:
                break;
            case R.id.company_web:
                openWebUrl("http://" + FunSDK.TS("company_web_site"));
                break;
            case R.id.mf_web:
                openWebUrl("http://bbs.vendor.example");
                break;
            case R.id.xm_web:
                openWebUrl("http://www.vendor.example");
                break;
            case R.id.privacy_policy:
                openWebUrl("https://www.company.example/institucional/politica-de-privacidade/politica-de-sistemas-de-gestao-remota/");
                break;
        }
    }

    public final void openWebUrl(String url) {
        // A network type of 0 is treated as no connection: a toast is shown and no browser is
        // launched.
        if (NetworkUtils.getNetworkType(this) == 0) {
            Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without data, leaves the stored paths unchanged. A null
        // "save_path" extra removes the key, since putString with null acts as a remove. apply()
        // writes in the background, but the in-memory preferences are updated at once.
        if (resultCode == RESULT_OK && data != null) {
            getSharedPreferences("my_pref", MODE_PRIVATE).edit()
                    .putString(requestCode == 2 ? "img_save_path" : "video_save_path", data.getStringExtra("save_path")).apply();
            loadVersionInfo();
        }
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        return 0;
    }
}
