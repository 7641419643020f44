/*
 * Shows a door-lock message menu with notice, exception and optional device-message rows, plus a
 * title-bar action that clears the device's pushed alarm messages. start launches it and calls
 * XMPushManager.setPushEnabled with false for the device. onSetup reads the extras and wires the
 * rows. Row taps are matched by id in onStateChanged, which opens DoorLockMsgActivity with msgType
 * 0 or 1, or AlarmMessActivity. The result of the clear request is reported in OnFunSDKResult.
 */
package com.sydevia.devset.doorlock.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.base.BaseActivity;
import alarm.dialog.DialogUtils;
import app.devicelist.XMPushManager;
import app.core.AppContext;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.ui.controls.XTitleBar;
import com.sydevia.devset.AlarmMessActivity;

public class DoorLockMsgPreActivity extends BaseActivity {
    public RelativeLayout notifyLayout, alarmLayout, devMessLayout;
    public String devSn;
    public String subSn;
    public int devType;
    public boolean isShowMotion;

    public static void start(Context context, String devId, String subDevId, int devType, boolean isShowmMotion) {
        Intent intent = new Intent(context, DoorLockMsgPreActivity.class);
        intent.putExtra("sn_val", devId);
        intent.putExtra("subSn", subDevId);
        intent.putExtra("devType", devType);
        intent.putExtra("isShowMotion", isShowmMotion);
        // FLAG_ACTIVITY_NEW_TASK lets start be called with a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        XMPushManager.setPushEnabled(context, devId, false);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Only results with what 6012 are handled. They hide the loading indicator and show a
        // failure toast for a negative arg1, a success toast otherwise.
        switch (msg.what) {
            case 6012:
                // 隐藏等待框
                AppContext.hideLoading();
                if (msg.arg1 < 0) {
                    Toast.makeText(this, FunSDK.TS("delete_f"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, FunSDK.TS("Delete_S"), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
        }
        return 0;
    }

    /**
     * 初始化参数
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        devSn = intent.getStringExtra("sn_val");
        subSn = intent.getStringExtra("subSn");
        devType = intent.getIntExtra("devType", 0);
        // Defaults to false, which hides the device-message row.
        isShowMotion = intent.getBooleanExtra("isShowMotion", false);

        if (devSn == null) {
            finish();
            return;
        }
    }

    public final void initViews() {
        XTitleBar xTitleBar = findViewById(R.id.dev_set_title);
        xTitleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        xTitleBar.setRightTvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                // 清除报警消息
                DialogUtils.showLabeledChoiceDefault(DoorLockMsgPreActivity.this, FunSDK
                                .TS("clear_alarm_mess_tip"), FunSDK.TS("click_later"),
                        FunSDK.TS("continue_clear"), null, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // 清除推送消息
                                MpsClient.Delete(obtainDeviceHandle(), getDeviceName(), "", 0);
                                // Stays up until a result with what 6012 reaches OnFunSDKResult,
                                // which hides it.
                                AppContext.showLoading();
                            }
                        });
            }
        });


        notifyLayout = findViewById(R.id.dl_notify);
        alarmLayout = findViewById(R.id.dl_alarm);
        devMessLayout = findViewById(R.id.dl_dev_mess);

        // Each row uses this activity as its click listener, and the row ids are the cases matched
        // in onStateChanged.
        notifyLayout.setOnClickListener(this);
        alarmLayout.setOnClickListener(this);
        devMessLayout.setOnClickListener(this);

        //是否显示视频设备消息
        devMessLayout.setVisibility(isShowMotion ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStateChanged(int state) {
        // Both message lists receive the same serial, sub-device and type with push_notice false;
        // the device-message screen receives only devType.
        switch (state) {
            case R.id.dl_notify: //提示消息
                DoorLockMsgActivity.start(this, devSn, subSn, devType, false, 0);
                break;
            case R.id.dl_alarm: //异常消息
                DoorLockMsgActivity.start(this, devSn, subSn, devType, false, 1);
                break;
            case R.id.dl_dev_mess: //设备消息
                Intent intent = new Intent(this, AlarmMessActivity.class);
                intent.putExtra("devType", devType);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.doorlock_pre_msg_act);
        // readIntentExtras may call finish for a missing serial, but initViews still runs because
        // finish only schedules the close.
        readIntentExtras();
        initViews();
    }
}
