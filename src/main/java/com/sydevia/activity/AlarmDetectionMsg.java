/*
 * Lists one device's alarm records for the current day, filtered to a single sub-device. onSetup
 * stops any ringtone and takes the device serial from a push intent, storing it into
 * AppDataManager, or else from AppDataManager. It then clears a stored push counter and sends one
 * search through MpsClient. OnFunSDKResult parses the reply record by record into alarmList and
 * then notifies the adapter. Pull-to-refresh repeats the same search, and load-more is disabled.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.ui.controls.XTitleBar;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.widget.MyListView;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.util.ByteUtils;
import app.device.AppDataManager;
import app.devicelist.RingtonePlayer;
import app.util.SharedPrefs;
import app.ui.adapter.AlarmMsgAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmDetectionMsg extends BaseActivity implements MyListView.XListViewListener {
    public XTitleBar titleBar;
    public MyListView listView;
    public AlarmMsgAdapter adapter;
    public List<AlarmInfo> alarmList;

    public String deviceSn;
    public String subSn;

    public Date startDate;
    public XPMS_SEARCH_ALARMINFO_REQ searchRequest;

    @Override
    public void onSetup(Bundle savedInstanceState) {
        // Stops any alarm ringtone as soon as the screen opens. onNewIntent does the same when the
        // activity is reused.
        RingtonePlayer.getInstance(this).stop();

        setContentView(R.layout.alarm_detection_msg_activity);
        if (getIntent().getBooleanExtra("push_notice", false)) {
            deviceSn = getIntent().getStringExtra("sn_val");
            AppDataManager.getInstance().currentDevId = deviceSn;
        } else {
            deviceSn = AppDataManager.getInstance().currentDevId;
        }
        subSn = getIntent().getStringExtra("subSn");

        // The key joins the serial and subSn, so "AB12" and "01" give "sensor_pushAB1201". A null
        // subSn is appended as "null".
        SharedPrefs.getInstance(this).putInt("sensor_push" + deviceSn + subSn, 0);

        initViews();
        queryAlarmInfo();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Every SDK reply dismisses the loading dialog and ends a pending pull-refresh before
        // errors are checked, so the UI is released even on failure.
        getAppHelper().dismiss();

        if (listView.isRefreshing()) {
            listView.stopRefresh();
        }

        // This one error code gets the no-alarm toast instead of going through ErrorCodeManager.
        if (msg.arg1 == -222400) {
            Toast.makeText(this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();
            return 0;
        }

        if (msg.arg1 < 0) {
            ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }

        switch (msg.what) {

            // alarm info search result
            case 6003:

                // Each result replaces the list rather than appending to it, so a refresh never
                // duplicates rows.
                if (null != alarmList && 0 < alarmList.size()) {
                    alarmList.clear();
                }

                // pos[0] receives the offset after each string read from pData, and that offset
                // becomes tPos for the next record. arg3 gives how many records to read.
                int pos[] = new int[]{0};
                int tPos = 0;
                for (int i = 0; i < msgContent.arg3; i++) {
                    String alarmInfo = ByteUtils.readString(msgContent.pData, tPos, pos);
                    tPos = pos[0];

                    AlarmInfo info = new AlarmInfo();
                    // A record that fails to parse is parsed again with "{" prepended. Only
                    // records that parse and match subSn are listed.
                    if ((info.onParse(alarmInfo) || info.onParse("{" + alarmInfo))
                            && null != info.getLinkCenterExt()
                            && StringUtils.contrast(subSn, info.getLinkCenterExt().getSubSn())) {
                        alarmList.add(info);
                    }

                }
                // An empty list after filtering shows the same toast as the not-found error.
                if (alarmList.size() <= 0) {
                    Toast.makeText(this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();
                }

                adapter.notifyDataSetChanged();

                break;

        }
        return 0;
    }

    @Override
    public void onRefresh() {
        queryAlarmInfo();
        // The adapter is notified right away with the current list. New rows appear only when the
        // search reply arrives.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {

    }

    public final void queryAlarmInfo() {
        getAppHelper().showWithMessage("");

        searchRequest = new XPMS_SEARCH_ALARMINFO_REQ();
        ByteUtils.setString(searchRequest.st_00_Uuid, deviceSn);

        Calendar calendar = Calendar.getInstance();
        // startDate is set once in initViews, to the moment the screen opened, so refreshes keep
        // searching that same day. initViews must run first, or setTime gets a null date.
        calendar.setTime(startDate);

        searchRequest.st_02_StarTime.st_0_year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so adding 1 gives 1 to 12.
        searchRequest.st_02_StarTime.st_1_month = calendar.get(Calendar.MONTH) + 1;
        searchRequest.st_02_StarTime.st_2_day = calendar.get(Calendar.DAY_OF_MONTH);
        searchRequest.st_02_StarTime.st_4_hour = 0;
        searchRequest.st_02_StarTime.st_5_minute = 0;
        searchRequest.st_02_StarTime.st_6_second = 0;


        searchRequest.st_03_EndTime.st_0_year = calendar.get(Calendar.YEAR);
        searchRequest.st_03_EndTime.st_1_month = calendar.get(Calendar.MONTH) + 1;
        searchRequest.st_03_EndTime.st_2_day = calendar.get(Calendar.DAY_OF_MONTH);
        // The end of the range is 23:59:59, so the search covers the whole day from 00:00:00.
        searchRequest.st_03_EndTime.st_4_hour = 23;
        searchRequest.st_03_EndTime.st_5_minute = 59;
        searchRequest.st_03_EndTime.st_6_second = 59;

        searchRequest.st_04_Channel = 0;
        searchRequest.st_06_Number = 0;

        MpsClient.SearchAlarmInfo(obtainDeviceHandle(), ByteUtils.toBytes(searchRequest), 0);

    }

    @Override
    public void onStateChanged(int id) {

    }

    public final void initViews() {
        titleBar = findViewById(R.id.msg_title);
        listView = findViewById(R.id.msg_list_view);

        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {

            @Override
            public void onClick2() {
                finish();
            }
        });
        alarmList = new ArrayList<>();
        // The adapter is built with alarmList. OnFunSDKResult changes this same list in place and
        // then calls notifyDataSetChanged.
        adapter = new AlarmMsgAdapter(this, alarmList);
        listView.setAdapter(adapter);
        startDate = new Date();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        RingtonePlayer.getInstance(this).stop();
    }
}
