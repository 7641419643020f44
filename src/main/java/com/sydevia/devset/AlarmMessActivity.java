package com.sydevia.devset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.MsgContent;
import com.mobile.main.MyApplication;
import com.ui.controls.XTitleBar;
import com.sydevia.entity.AlarmGroup;
import com.sydevia.entity.AlarmInfo;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.ui.adapter.AlarmMessAdapter;
import app.util.ByteUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备报警消息：最近30天的报警按日期分组，点击分组查看当天的报警图片
 */
public class AlarmMessActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final int SEARCH_DAYS = 30;
    public XTitleBar titleBar;
    public ListView listView;
    public AlarmMessAdapter adapter;
    public List<AlarmGroup> groups = new ArrayList<>();
    public String deviceSn;
    public int devType;

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_alarm_mess);
        if (getIntent().getBooleanExtra("push_notice", false)) {
            deviceSn = getIntent().getStringExtra("sn_val");
            AppDataManager.getInstance().currentDevId = deviceSn;
        } else {
            deviceSn = getDeviceName();
        }
        devType = getIntent().getIntExtra("devType", 0);

        titleBar = findViewById(R.id.alarm_mess_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        listView = findViewById(R.id.alarm_mess);
        adapter = new AlarmMessAdapter(this, groups);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        searchAlarms();
    }

    public final void searchAlarms() {
        getAppHelper().showWithMessage(FunSDK.TS("Waiting2"));
        XPMS_SEARCH_ALARMINFO_REQ request = new XPMS_SEARCH_ALARMINFO_REQ();
        ByteUtils.setString(request.st_00_Uuid, deviceSn);
        Calendar calendar = Calendar.getInstance();
        request.st_03_EndTime.st_0_year = calendar.get(Calendar.YEAR);
        request.st_03_EndTime.st_1_month = calendar.get(Calendar.MONTH) + 1;
        request.st_03_EndTime.st_2_day = calendar.get(Calendar.DAY_OF_MONTH);
        request.st_03_EndTime.st_4_hour = 23;
        request.st_03_EndTime.st_5_minute = 59;
        request.st_03_EndTime.st_6_second = 59;
        calendar.add(Calendar.DAY_OF_MONTH, 1 - SEARCH_DAYS);
        request.st_02_StarTime.st_0_year = calendar.get(Calendar.YEAR);
        request.st_02_StarTime.st_1_month = calendar.get(Calendar.MONTH) + 1;
        request.st_02_StarTime.st_2_day = calendar.get(Calendar.DAY_OF_MONTH);
        request.st_04_Channel = 0;
        request.st_06_Number = 0;
        MpsClient.SearchAlarmInfo(obtainDeviceHandle(), ByteUtils.toBytes(request), 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what == 6003) {
            getAppHelper().dismiss();
            if (msg.arg1 == -222400) {
                Toast.makeText(this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();
                return 0;
            }
            if (msg.arg1 < 0) {
                ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
                return 0;
            }
            showAlarms(msgContent);
        } else if (msg.what == 6004 && msg.arg1 >= 0) {
            adapter.notifyDataSetChanged();
        }
        return 0;
    }

    /**
     * Records arrive newest first; each day keeps that order and shows its first record's picture.
     */
    public final void showAlarms(MsgContent msgContent) {
        Map<String, List<AlarmInfo>> days = new LinkedHashMap<>();
        int[] pos = new int[]{0};
        int tPos = 0;
        for (int i = 0; i < msgContent.arg3; i++) {
            String json = ByteUtils.readString(msgContent.pData, tPos, pos);
            tPos = pos[0];
            AlarmInfo info = new AlarmInfo();
            if (info.onParse(json) && info.getStartTime() != null) {
                String date = info.getStartTime().split(" ")[0];
                if (!days.containsKey(date)) {
                    days.put(date, new ArrayList<AlarmInfo>());
                }
                days.get(date).add(info);
            }
        }
        groups.clear();
        for (Map.Entry<String, List<AlarmInfo>> day : days.entrySet()) {
            groups.add(new AlarmGroup(day.getKey(), day.getValue()));
            AlarmInfo first = day.getValue().get(0);
            String path = MyApplication.fileDir + "/" + first.getId() + ".jpg";
            if (first.getPicSize() > 0 && !new File(path).exists()) {
                MpsClient.DownloadAlarmImage(obtainDeviceHandle(), deviceSn, path, first.getOriginJson(), 0, 0, 0);
            }
        }
        if (groups.isEmpty()) {
            Toast.makeText(this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppDataManager.getInstance().setAlarmInfos(groups.get(position).getInfoList());
        Intent intent = new Intent(this, AlarmPicActivity.class);
        intent.putExtra("devType", devType);
        startActivity(intent);
    }

    @Override
    public void onStateChanged(int id) {

    }
}
