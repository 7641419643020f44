/*
 * Screen for a device's sound detection settings: it reads a device id from the launching intent,
 * builds a presenter for it, and fills an on/off item and a 0–100 sensitivity seek bar when the
 * presenter reports in onGetResult. Each user change is passed straight to the presenter, and the
 * title bar's right button asks it to save. A progress dialog is shown before loading and before
 * saving, and dismissed in the matching result callback.
 */
package com.sydevia.devset.sounddetect.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;
import app.doorbell.sounddetect.callback.SoundDetectCallback;
import app.doorbell.sounddetect.presenter.SoundDetectPresenter;

/**
 * 声音侦测
 */
public class SoundDetectionActivity extends BaseActivity implements SoundDetectCallback {
    private XTitleBar titleBar;
    private ListSelectItem enableItem;
    private ListSelectItem sensitivityItem;
    private SeekBar sensitivitySeekBar;

    private SoundDetectPresenter presenter;

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sound_detection);
        // Views must be found before listeners are attached, because initListeners uses the fields
        // directly; the presenter only exists after initData, and the listeners read it only when
        // clicked.
        initViews();
        initListeners();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // Without an intent there is no device id, so the screen closes and the presenter is never
        // built.
        if (null == intent) {
            finish();
            return;
        }

        String devId = intent.getStringExtra("devId");

        // Dismissed in onGetResult, whatever the outcome.
        getAppHelper().show();

        presenter = new SoundDetectPresenter(this, devId);
        sensitivitySeekBar.setMax(100);
    }

    private void initListeners() {
        enableItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image is flipped first and then read back, so the presenter gets the new
                // state: a value of 1 becomes 0 and calls setEnabled(false).
                enableItem.setRightImage(enableItem.getRightValue() == 1 ? 0 : 1);
                presenter.setEnabled(enableItem.getRightValue() == 1);
            }
        });
        sensitivityItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sensitivityItem.toggleExtraView();
            }
        });
        sensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress in onGetResult arrives with fromUser false, so loading the config
                // does not echo back into the presenter.
                if (!fromUser) {
                    return;
                }
                sensitivityItem.setRightText(String.valueOf(progress));
                presenter.setSensitivity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        titleBar.setRightTvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                // Dismissed in onSetResult.
                getAppHelper().show();
                presenter.saveConfig();
            }
        });
    }

    private void initViews() {
        enableItem = findViewById(R.id.lsi_sound_detection_enable);
        sensitivityItem = findViewById(R.id.lsi_sound_detection_sensibility);
        sensitivitySeekBar = sensitivityItem.getExtraSeekbar();
        titleBar = findViewById(R.id.xb_sound_detection);
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onStateChanged(int newState) {

    }

    @Override
    public void onGetResult(boolean isGetCapSuccess) {
        getAppHelper().dismiss();
        // On failure the controls keep their defaults.
        if (!isGetCapSuccess) {
            return;
        }

        // The seek bar clamps values above 100, but the text below shows the raw value.
        sensitivitySeekBar.setProgress(presenter.getSensitivity());
        sensitivityItem.setRightText(String.valueOf(presenter.getSensitivity()));
        enableItem.setRightImage(presenter.isEnabled() ? 1 : 0);
    }

    @Override
    public void onSetResult(boolean isSetCapSuccess) {
        getAppHelper().dismiss();
        // A failed save keeps the screen open so the user can retry.
        if (!isSetCapSuccess) {
            return;
        }

        Toast.makeText(SoundDetectionActivity.this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }
}
