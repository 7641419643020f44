/*
 * Puts a device into pairing mode for a sub-device for 60 seconds, while a radar animation and a
 * seconds countdown run. onSetup reads the "type" extra, starts the timer and sends StartAddDev.
 * The command id, wrapper name and flag vary by type and, for type 0, by AppDataManager's
 * serverPort. The reply reaches OnFunSDKResult, which stops the animation and countdown. It then
 * either asks for a name and sends ChangeDevName, or sets the new DevID as the activity result.
 * Cancel and the back arrow send StopAddDev before finishing. onDestroy clears the timer and
 * handler so no tick touches views afterward.
 */
package com.sydevia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPConsumerProCmdBean;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.sydevia.widget.RadarSearchLayout;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.util.ByteUtils;
import app.device.AppDataManager;

import java.util.Timer;
import java.util.TimerTask;

public class AddAlarmDetectionActivity extends BaseActivity {
    /**
     * Seconds left. The timer thread decrements it and posts each value as the message's what, so
     * the label shows 60, 59 and on down.
     */
    public int remainingSeconds = 60;
    public RadarSearchLayout radarLayout;
    public TextView countdownText;
    public Timer countdownTimer;
    public XTitleBar titleBar;
    public OPConsumerProCmdBean cmdBean;
    public BtnColorBK cancelButton;
    public int deviceType;
    /**
     * A Handler built without a Looper binds to the thread that creates the activity, the main
     * thread. This lets ticks from the Timer thread update views safely.
     */
    public Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            countdownText.setText(msg.what + "'");
            // At 0 the timer is cancelled and the radar stops. This matches the 60000 ms window
            // sent to the device.
            if (msg.what == 0) {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                radarLayout.setSearching(false);
            }
        }
    };

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_alarm_detection);
        // Only 0 and 1 select a command. With any other value, neither StartAddDev nor StopAddDev
        // is sent at all.
        deviceType = getIntent().getIntExtra("type", 0);
        initViews();
        startCountdown();
        startAddDev();
    }

    public final void startCountdown() {
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A first delay of 0 posts 60 at once, then one tick follows every 1000 ms. The
                // post-decrement sends the value before lowering it.
                timerHandler.sendEmptyMessage(remainingSeconds--);
            }
        }, 0, 1000);
    }

    public final void initViews() {
        titleBar = findViewById(R.id.alarm_dection_title);
        radarLayout = findViewById(R.id.radar);
        countdownText = findViewById(R.id.tvSecond);
        cancelButton = findViewById(R.id.alarm_dection_cancel_btn);
        cancelButton.setOnClickListener(this);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                stopAddDev();
                finish();
            }
        });

        radarLayout.setSearching(true);
    }

    private void startAddDev() {
        cmdBean = new OPConsumerProCmdBean();
        cmdBean.setCmd("StartAddDev");
        // The "60000" argument and the 60000 timeout passed to DevCmdGeneral match the 60-second
        // countdown.
        cmdBean.setArg1("60000");
        if (deviceType == 0) {
            // For this serverPort value the request uses command id 3600, the "OPDoorBellLock"
            // wrapper with "0x02" and 4096. Otherwise it uses id 2046, "OPConsumerProCmd" and
            // "0x01".
            if (AppDataManager.getInstance().serverPort == 286326836) {
                FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(), 3600, "StartAddDev", 4096, 60000, HandleConfigData.getSendData("OPDoorBellLock", "0x02", cmdBean).getBytes(), -1, 0);
            } else {
                FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(), 2046, "StartAddDev", 0, 60000, HandleConfigData.getSendData("OPConsumerProCmd", "0x01", cmdBean).getBytes(), -1, 0);
            }
        } else if (deviceType == 1) {
            FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(), 2046, "StartAddDev", 0, 60000, HandleConfigData.getSendData("OPDoorLockProCmd", "0x01", cmdBean).getBytes(), -1, 0);
        }


    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {

            // result of a general device command
            case 5131:
                // Any reply of this kind, success or failure, stops the animation, cancels the
                // timer and drops queued ticks. The label therefore freezes at the last value
                // shown.
                radarLayout.setSearching(false);
                if (countdownTimer != null)
                    countdownTimer.cancel();
                timerHandler.removeCallbacksAndMessages(null);
                // A negative arg1 is an error code shown through ErrorCodeManager, and the
                // activity stays open.
                if (msg.arg1 < 0) {
                    ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                    return 0;
                }
                if ("StartAddDev".equals(msgContent.str)) {
                    if (msgContent.pData != null) {
                        // Expects pData to decode to JSON shaped like
                        // {"StartAddDev":{"DevID":...}}.
                        String DevID = JSON.parseObject(ByteUtils.bytesToString(msgContent.pData)).getJSONObject("StartAddDev").getString("DevID");
                        if (AppDataManager.getInstance().serverPort == 286326836) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(FunSDK.TS("set_dev_name"));

                            LayoutInflater inflater = LayoutInflater.from(this);
                            View dialogView = inflater.inflate(R.layout.dlg_devname, null);
                            builder.setView(dialogView);

                            // 设置输入框和按钮的逻辑
                            EditText devnameEditText = dialogView.findViewById(R.id.devname);
                            // DevID is reassigned further down, so it is not effectively final and
                            // the listener cannot capture it. This copy is what the listener uses.
                            String finalDeviceId = DevID;
                            builder.setPositiveButton(FunSDK.TS("confirm"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String newName = devnameEditText.getText().toString().trim();
                                    // Reuses cmdBean with a new command. arg1 is the new device id
                                    // and arg2 the trimmed name, which may be empty. The request
                                    // goes through the same "OPDoorBellLock" wrapper, and finish
                                    // runs right after sending, without waiting for a reply.
                                    cmdBean.setCmd("ChangeDevName");
                                    cmdBean.setArg1(finalDeviceId);
                                    cmdBean.setArg2(newName);
                                    FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(), 3600, "ChangeDevName", 4096, 60000, HandleConfigData.getSendData("OPDoorBellLock", "0x02", cmdBean).getBytes(), -1, 0);
                                    finish();
                                }
                            });
                            builder.setNegativeButton(FunSDK.TS("cancel"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            builder.show();
                            // The toast appears together with the naming dialog, before the user
                            // confirms or cancels.
                            Toast.makeText(AddAlarmDetectionActivity.this, FunSDK.TS("get_success"), Toast.LENGTH_LONG).show();
                            return 0;
                        } else {
                            Intent intent = new Intent();
                            // A null DevID becomes "", so the caller always receives a non-null
                            // "DevID" extra. The activity stays open until the user leaves.
                            if (DevID == null) {
                                DevID = "";
                            }
                            intent.putExtra("DevID", DevID);
                            setResult(RESULT_OK, intent);
                        }
                    } else {
                        // A success reply with no payload only shows a toast; no result is set.
                        Toast.makeText(AddAlarmDetectionActivity.this, FunSDK.TS("request_data_error"), Toast.LENGTH_LONG).show();
                    }
                }
        }
        return 0;
    }

    public final void stopAddDev() {
        // A fresh bean keeps the StartAddDev argument out of the stop request. The shorter 5000 ms
        // timeout applies here.
        cmdBean = new OPConsumerProCmdBean();
        cmdBean.setCmd("StopAddDev");
        if (deviceType == 0) {
            if (AppDataManager.getInstance().serverPort == 286326836) {
                FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(), 3600, "StopAddDev", 4096, 5000, HandleConfigData.getSendData("OPDoorBellLock", "0x02", cmdBean).getBytes(), -1, 0);
            } else {
                FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(), 2046, "StopAddDev", 0, 5000, HandleConfigData.getSendData("OPConsumerProCmd", "0x01", cmdBean).getBytes(), -1, 0);
            }
        } else if (deviceType == 1) {
            FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(), 2046, "StopAddDev", 0, 5000, HandleConfigData.getSendData("OPDoorLockProCmd", "0x01", cmdBean).getBytes(), -1, 0);
        }
    }

    @Override
    public void onDestroy() {
        // Runs on every exit path, including after a successful reply, and cleans up the timer and
        // handler. StopAddDev is not sent from here.
        radarLayout.setSearching(false);
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onStateChanged(int id) {
        switch (id) {
            case R.id.alarm_dection_cancel_btn:
                stopAddDev();
                finish();
        }
    }

}
