/*
 * Offers three buttons: one opens RouteSettingActivity, and the other two show the same translated
 * dialog, whose confirm button closes this screen.
 */
package com.sydevia.activity.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Button;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.XTitleBar;
import com.sydevia.activity.RouteSettingActivity;

import app.base.BaseActivity;
import app.util.DialogUtil;

public class VoiceRemindActivity extends BaseActivity {
    public XTitleBar titleBar;
    public Button waitingConnectionButton;
    public Button noVoiceButton;
    public Button otherContentButton;

    /**
     * Returns 0 without inspecting any message; this screen makes no SDK calls besides text
     * lookups.
     */
    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        return 0;
    }

    /**
     * The title bar's back action finishes the screen, and all three buttons go through the base
     * click handling into onStateChanged.
     */
    public final void initViews() {
        titleBar = findViewById(R.id.barVoiceTitle);
        titleBar.setLeftClick(() -> finish());

        waitingConnectionButton = findViewById(R.id.btnWaitingConnection);
        noVoiceButton = findViewById(R.id.btnNoVoice);
        otherContentButton = findViewById(R.id.btnOtherContent);

        waitingConnectionButton.setOnClickListener(this);
        noVoiceButton.setOnClickListener(this);
        otherContentButton.setOnClickListener(this);
    }

    @Override
    public void onStateChanged(int id) {
        switch (id) {
            case R.id.btnWaitingConnection:
                startActivity(new Intent(this, RouteSettingActivity.class));
                break;
            // Both buttons lead to the same dialog; confirming it finishes this activity.
            case R.id.btnNoVoice:
            case R.id.btnOtherContent:
                DialogUtil.showConfirmDialog(this,
                        FunSDK.TS("title_dev_status_reset"),
                        FunSDK.TS("tip_dev_status_reset_1"),
                        FunSDK.TS("title_reset_method"),
                        FunSDK.TS("tip_dev_status_reset_2"),
                        FunSDK.TS("remind_ok"),
                        0.9,
                        0.45,
                        view -> {
                            finish();
                        });
        }
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_voice_remind);
        initViews();
    }

    /**
     * Returns false for every toggle.
     */
    @Override
    public boolean onDialogToggle(boolean isShowing) {
        return false;
    }
}
