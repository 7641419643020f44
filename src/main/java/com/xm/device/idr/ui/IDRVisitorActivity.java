package com.xm.device.idr.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.MyApplication;
import com.sydevia.MainActivity;
import com.xm.device.idr.entity.IDRCallResult;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import app.base.BaseActivity;
import app.device.AppDataManager;
import app.devicelist.RingtonePlayer;
import app.idr.alarm.CallRecordHelper;
import app.util.ByteUtils;

/**
 * 门铃来访界面：显示来访图片，接听打开实时预览，挂断关闭，消息打开报警消息
 */
public class IDRVisitorActivity extends BaseActivity {
    public String devSn;
    public String alarmJson;
    public String picPath;
    public long alarmId;
    public String alarmTime;
    public ImageView picView;

    public static void start(Context context, String sn, String alarmJson, String picPath, long alarmId, String alarmTime) {
        Intent intent = new Intent(context, IDRVisitorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sn", sn);
        intent.putExtra("alarmJson", alarmJson);
        intent.putExtra("picPath", picPath);
        intent.putExtra("alarmId", alarmId);
        intent.putExtra("alarmTime", alarmTime);
        context.startActivity(intent);
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_idr_visitor);
        Intent intent = getIntent();
        devSn = intent.getStringExtra("sn");
        alarmJson = intent.getStringExtra("alarmJson");
        picPath = intent.getStringExtra("picPath");
        alarmId = intent.getLongExtra("alarmId", 0);
        alarmTime = intent.getStringExtra("alarmTime");

        SDBDeviceInfo device = AppDataManager.getInstance().findDevice(devSn);
        ((TextView) findViewById(R.id.device_name)).setText(device != null ? ByteUtils.bytesToString(device.st_1_Devname) : devSn);
        ((TextView) findViewById(R.id.time)).setText(alarmTime);
        picView = findViewById(R.id.imgPushPic);
        findViewById(R.id.txtAnswer).setOnClickListener(this);
        findViewById(R.id.txtIgnore).setOnClickListener(this);
        findViewById(R.id.txtMsg).setOnClickListener(this);

        if (picPath != null && new File(picPath).exists()) {
            showPicture();
        } else {
            MpsClient.DownloadAlarmImage(obtainDeviceHandle(), devSn, picPath, alarmJson, 0, 0, 0);
        }
    }

    public final void showPicture() {
        picView.setImageBitmap(BitmapFactory.decodeFile(picPath));
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what == 6004 && msg.arg1 >= 0) {
            showPicture();
        }
        return 0;
    }

    @Override
    public void onStateChanged(int id) {
        RingtonePlayer.getInstance(this).stop();
        switch (id) {
            case R.id.txtAnswer:
                new CallRecordHelper(devSn).saveRecord(this, alarmId, alarmTime);
                if (MyApplication.getInstance().hasActivity(MainActivity.class)) {
                    EventBus.getDefault().post(new IDRCallResult("RESULT_OPEN_REVIEW", devSn, 0));
                } else {
                    EventBus.getDefault().post(new IDRCallResult("RESULT_REOPEN_APP", devSn, 0));
                }
                break;
            case R.id.txtMsg:
                EventBus.getDefault().post(new IDRCallResult("RESULT_OPEN_MSG", devSn, 0));
                break;
            default:
                break;
        }
        finish();
    }
}
