/*
 * Screen for recording a custom alarm sound and uploading it to the device whose id arrives as the
 * "devId" extra. One round button drives a VoiceFileUploader through its states: it records, stops
 * and plays back, and its icon and bottom text follow the presenter's callbacks. Cancel and
 * confirm appear only once a recording exists. Cancel resets the presenter, while confirm asks
 * first and then starts the transfer behind a progress indicator. The upload result toast either
 * closes the screen on success or keeps it open on failure.
 */
package com.sydevia.devset.alarmbell.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;

import alarm.dialog.DialogUtils;
import app.base.PermissionActivity;
import app.voice.api.VoicePlaybackListener;
import app.voice.impl.VoiceFileUploader;
import app.util.MsgParser;
import com.tbruyelle.rxpermissions2.Permission;

/**
 * 报警铃声自定义界面
 *
 */
public class BellCustomizeActivity extends PermissionActivity implements VoicePlaybackListener, ButtonCheck.OnButtonClickListener {

    /**
     * Round record/stop/play control; it is disabled during playback and enabled again by
     * onFinish.
     */
    private ButtonCheck voiceCtrlButton;

    /**
     * Created in initData, so it stays null if the screen closes early for a missing intent.
     */
    private VoiceFileUploader presenter;

    /**
     * Background icons indexed by the presenter state passed to onStateChanged2 (0, 1, 2).
     */
    private int[] voiceIcons = new int[]{R.drawable.ic_voice, R.drawable.ic_voice_stop, R.drawable.ic_voice_audition};

    /**
     * Ends playback: it undoes what the state-2 branch of onButtonClick turned off, re-enabling
     * the button and showing cancel and confirm again.
     */
    @Override
    public void onFinish() {
        voiceCtrlButton.setEnabled(true);

        setViewVisibility2(R.id.iv_cancel, View.VISIBLE);
        setViewVisibility2(R.id.iv_confirm, View.VISIBLE);
    }

    @Override
    public void onRecordingChanged(boolean isCompleted) {
        // Hides the progress indicator shown by the confirm dialog before starting the transfer.
        getAppHelper().dismiss();
        if (isCompleted) {
            Toast.makeText(BellCustomizeActivity.this, FunSDK.TS("Upload_S"), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(BellCustomizeActivity.this, FunSDK.TS("Upload_F"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStateChanged(int stateType) {
        // The argument is a view id, so the same ids wired in initView choose the action.
        switch (stateType) {
            case R.id.iv_cancel:
                presenter.reset();
                break;

            case R.id.iv_confirm:
                // The upload starts only from the dialog's confirm button; the null listener means
                // cancelling the dialog does nothing.
                DialogUtils.showConfirmAndCancelDefault(this, FunSDK.TS("Upload_Audio_To_Device_Tip"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getAppHelper().show();
                        presenter.requestTransferStart();
                    }
                }, null);
                break;

            default:
                break;
        }
    }

    @Override
    public void onError(int xmErrorNum) {
        voiceCtrlButton.setBottomText(MsgParser.format(xmErrorNum));
    }

    @Override
    public void onStateChanged2(int state) {
        // The bound check keeps the icon lookup inside voiceIcons. Posting to the main looper lets
        // this callback arrive from any thread while still touching views on the UI thread.
        if (state < voiceIcons.length) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    voiceCtrlButton.setBackgroundResource(voiceIcons[state]);
                    // Back at state 0, the bottom text is reset through the same formatter used
                    // for progress.
                    if (state == 0) {
                        voiceCtrlButton.setBottomText(MsgParser.format(0));
                    }

                    // Only state 2 (a finished recording) offers cancel and confirm; recording and
                    // idle hide them.
                    if (state == 2) {
                        setViewVisibility2(R.id.iv_cancel, View.VISIBLE);
                        setViewVisibility2(R.id.iv_confirm, View.VISIBLE);
                    }else {
                        setViewVisibility2(R.id.iv_cancel, View.GONE);
                        setViewVisibility2(R.id.iv_confirm, View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bell_customize);
        initView();
        initData();
    }

    @Override
    public void onProgress(int progress) {
        voiceCtrlButton.setBottomText(MsgParser.format(progress));
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onResult(Permission result) {

    }

    @Override
    public void onPermissionResult(boolean isGranted, Permission result) {

    }

    @Override
    public void onPermissionGranted(Permission result) {

    }

    @Override
    public boolean onButtonClick(ButtonCheck view, boolean isChecked) {
        // The action depends on the presenter's current state: 0 starts recording, 1 stops it, and
        // 2 plays the recording back.
        if (presenter.getState() == 0) {
            presenter.resume();
        } else if (presenter.getState() == 1) {
            // Stopping is refused while progress is below 1, so a recording that is too short
            // keeps running and a long toast explains why.
            if (presenter.getProgress() < 1) {
                Toast.makeText(this, FunSDK.TS("Recording_Times_Not_DURATION"), Toast.LENGTH_LONG).show();
            } else {
                presenter.pause();
            }
        } else if (presenter.getState() == 2) {
            presenter.start();
            // Disabled until onFinish, so playback cannot be restarted while it is still running.
            voiceCtrlButton.setEnabled(false);

            setViewVisibility2(R.id.iv_cancel, View.GONE);
            setViewVisibility2(R.id.iv_confirm, View.GONE);
        }

        return false;
    }

    private void initData() {
        Intent intent = getIntent();
        // Without an intent there is no device id, so the screen closes and the presenter is never
        // made.
        if (intent == null) {
            finish();
            return;
        }

        String id = intent.getStringExtra("devId");
        presenter = new VoiceFileUploader(id, this);

        // Recording needs the microphone permission, so it is requested as soon as the presenter
        // exists.
        checkPermissions(FunSDK.TS("No_Permission_RECORD_AUDIO"), new String[]{Manifest.permission.RECORD_AUDIO});

    }

    private void initView() {
        voiceCtrlButton = (ButtonCheck) findViewById(R.id.iv_voice_ctrl);
        voiceCtrlButton.setOnButtonClick(this);

        XTitleBar titleBar = (XTitleBar) findViewById(R.id.bell_customize_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });

        findViewById(R.id.iv_cancel).setOnClickListener(this);
        findViewById(R.id.iv_confirm).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // A recording or playback still running stops with the screen.
        if (presenter != null) {
            presenter.reset();
        }
        super.onDestroy();
    }
}
