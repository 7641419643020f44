/*
 * Lists today's door-lock alarm messages for one device and, where the type requires it, one
 * sub-device, split into a notice list (msgType 0) and an exception list (msgType 1). onSetup
 * reads the extras, builds the pull-to-refresh list and calls searchAlarmInfo, which sends an MPS
 * search for the current local day. The reply arrives asynchronously in OnFunSDKResult, and
 * msgContentCallBack parses it into alarmInfos, keeping only events of the requested kind.
 * markReceivedCalls then relabels LocalIO alarms that match stored call records. Tapping a row
 * opens a statistics screen or the alarm picture viewer, and the static helpers map lock message
 * types to icons and text.
 */
package com.sydevia.devset.doorlock.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.idr.alarm.CallRecordHelper;
import doorlock.msg.list.DoorLockMsgAdapter;
import app.util.ByteUtils;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.ui.controls.XTitleBar;
import com.xm.device.idr.entity.CallRecord;
import com.sydevia.devset.AlarmPicViewActivity;
import com.sydevia.devset.doorlock.messagestatistics.DoorMsgStatisticsActivity;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.widget.MyListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DoorLockMsgActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public MyListView listView;
    public DoorLockMsgAdapter alarmAdapter;
    public String devSn;
    public String subSn;
    public int devType;

    public List<AlarmInfo> alarmInfos = new ArrayList<>();
    public int msgType; //0:提示消息 1:异常消息

    /**
     * Runs for every SDK result. The wait dialog and pull-refresh indicator are cleared first, so
     * they end even on errors. A negative arg1 stops here: -222400 gets the same not-found toast
     * as an empty list instead of the error dialog. Only successful replies with what 6003 change
     * alarmInfos.
     */
    private void msgContentCallBack(Message msg, MsgContent msgContent) {
        // 隐藏等待框
        getAppHelper().dismiss();

        if (listView.isRefreshing()) {
            listView.stopRefresh();
        }
        if (msg.arg1 == -222400) {
            Toast.makeText(this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();
            return;
        } else if (msg.arg1 < 0) {
            ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
            return;
        }

        if (msg.what == 6003) {
            // Each reply replaces the list rather than appending to it, so a pull refresh shows
            // only the latest result.
            alarmInfos.clear();

            // offset is an out-parameter: readString reads one string starting at from and leaves
            // the next start position in offset[0]. This lets the loop read the arg3 records back
            // to back.
            int offset[] = {0};
            ByteUtils.bytesToString(msgContent.pData);
            //分页读取
            int from = 0;
            for (int i = 0; i < msgContent.arg3; ++i) {
                String msgString = ByteUtils.readString(msgContent.pData, from, offset);
                from = offset[0];
                AlarmInfo alarmInfo = new AlarmInfo();
                // A record goes on to filtering if it parses as it is or with a leading { added;
                // records that fail both are skipped.
                if (!alarmInfo.onParse(msgString) && !alarmInfo.onParse("{" + msgString)) {
                    continue;
                } else {
                    // The condition is the two device types OR-ed with (ext != null && equal
                    // subSn); && binds tighter, so for those two types ext may be null. An
                    // exception while filtering one record, such as reading getMsgType from a
                    // missing ext, drops only that record and the loop goes on.
                    try {
                        // 这两种设备类型不按子设备过滤
                        if (devType == 286326823 || devType == 286326836
                                || alarmInfo.getLinkCenterExt() != null
                                && StringUtils.contrast(alarmInfo.getLinkCenterExt().getSubSn(), this.subSn)) {
                            // QrCodeUnlockAlarm goes to the notice list only with an AdminQrCode
                            // or TempQrCode message type, and to the exception list only with
                            // QrCodeError.
                            if (msgType == 0) { //提示消息查询的事件
                                if (StringUtils.contrast(alarmInfo.getEvent(), "DoorLockNotify")    //开关锁消息
                                        || StringUtils.contrast(alarmInfo.getEvent(), "DoorLockCall")    //门铃呼叫
                                        || StringUtils.contrast(alarmInfo.getEvent(), "LocalIO")    //IO接警
                                        || (StringUtils.contrast(alarmInfo.getEvent(), "QrCodeUnlockAlarm") //二维码解锁成功 TempQrCode:临时二维码 AdminQrCode:主人二维码
                                        && (StringUtils.contrast(alarmInfo.getLinkCenterExt().getMsgType(), "AdminQrCode")
                                        || StringUtils.contrast(alarmInfo.getLinkCenterExt().getMsgType(), "TempQrCode")))) {
                                    //满足上一个条件才解析添加
                                    alarmInfos.add(alarmInfo);
                                }
                            } else if (msgType == 1) {
                                if (StringUtils.contrast(alarmInfo.getEvent(), "DoorLockAlarm")    //其他异常锁消息
                                        || StringUtils.contrast(alarmInfo.getEvent(), "ExternalSensorAlarm")    //拓展门磁的移封截图
                                        || StringUtils.contrast(alarmInfo.getEvent(), "PIRAlarm")    //人体感应
                                        || StringUtils.contrast(alarmInfo.getEvent(), "ForceDismantleAlarm")    //强拆报警
                                        || (StringUtils.contrast(alarmInfo.getEvent(), "QrCodeUnlockAlarm") //二维码解锁失败
                                        && StringUtils.contrast(alarmInfo.getLinkCenterExt().getMsgType(), "QrCodeError"))) {
                                    //满足上一个条件才解析添加
                                    alarmInfos.add(alarmInfo);
                                }
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
            // markReceivedCalls reads the last entry, so it must only run in the non-empty branch.
            if (alarmInfos.size() <= 0) {
                Toast.makeText(this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();
            } else {
                //标记接警记录
                markReceivedCalls();
            }
            alarmAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes the start time of the last kept alarm as the end bound of a call-record query for
     * devSn. For each record it looks for the first alarm whose id equals the record's alarm id as
     * a string; for example, alarmID 1052 matches id "1052". A matching LocalIO alarm has its
     * event renamed to TYPE_RECEIVED_CALL, and any other match is left as it is. The search for
     * that record stops at the first id match.
     */
    public final void markReceivedCalls() {
        AlarmInfo alarmInfo = alarmInfos.get(alarmInfos.size() - 1);
        String endtime = alarmInfo.getStartTime();
        //查询设备在此之前的通话记录
        List<CallRecord> callRecords = CallRecordHelper.queryRecords(this, devSn, endtime);
        int recordSize = callRecords.size();
        //标记接警过的设备
        for (int i = 0; i < recordSize; i++) {
            String alarmId = String.valueOf(callRecords.get(i).getAlarmID());
            int cloudSize = alarmInfos.size();
            for (int j = 0; j < cloudSize; j++) {
                if (!alarmId.equals(alarmInfos.get(j).getId())) continue;
                //标记
                if (StringUtils.contrast(alarmInfos.get(j).getEvent(), "LocalIO")) {
                    alarmInfos.get(j).setEvent("TYPE_RECEIVED_CALL");
                }
                break;
            }
        }
    }

    /**
     * 初始化参数
     */
    public final void readIntentExtras() {
        // Keys must match those written by start. devType and msgType default to 0, so a missing
        // msgType shows the notice list.
        Intent intent = getIntent();
        devSn = intent.getStringExtra("sn_val");
        subSn = intent.getStringExtra("subSn");
        devType = intent.getIntExtra("devType", 0);
        intent.getBooleanExtra("push_notice", false);
        msgType = intent.getIntExtra("msgType", 0);

        // finish only schedules the close, so onSetup checks devSn again before building views.
        if (devSn == null) {
            finish();
            return;
        }
    }

    // 发送查询报警信息消息
    public final void searchAlarmInfo() {
        // Shows the wait dialog that msgContentCallBack dismisses when the reply arrives.
        getAppHelper().show();

        XPMS_SEARCH_ALARMINFO_REQ st00 = new XPMS_SEARCH_ALARMINFO_REQ();
        // UUID
        ByteUtils.setString(st00.st_00_Uuid, devSn);
        // The window covers the current local day from 00:00:00 to 23:59:59, so earlier days are
        // never requested.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // 开始时间
        st00.st_02_StarTime.st_0_year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March yields 2 and is sent as 3.
        st00.st_02_StarTime.st_1_month = c.get(Calendar.MONTH) + 1;
        st00.st_02_StarTime.st_2_day = c.get(Calendar.DATE);
        st00.st_02_StarTime.st_4_hour = 0;
        st00.st_02_StarTime.st_5_minute = 0;
        st00.st_02_StarTime.st_6_second = 0;
        // 结束时间
        st00.st_03_EndTime.st_0_year = c.get(Calendar.YEAR);
        st00.st_03_EndTime.st_1_month = c.get(Calendar.MONTH) + 1;
        st00.st_03_EndTime.st_2_day = c.get(Calendar.DATE);
        st00.st_03_EndTime.st_4_hour = 23;
        st00.st_03_EndTime.st_5_minute = 59;
        st00.st_03_EndTime.st_6_second = 59;
        st00.st_04_Channel = 0;
        st00.st_06_Number = 0;

        // The search runs asynchronously; its result comes back through OnFunSDKResult.
        MpsClient.SearchAlarmInfo(obtainDeviceHandle(), ByteUtils.structToBytes(st00), 0);
    }


    public final void initViews() {
        XTitleBar xTitleBar = findViewById(R.id.dev_set_title);
        xTitleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        // msgType must already be read: 0 gives the notice title and any other value gives the
        // exception title.
        xTitleBar.setTitleText(FunSDK.TS(msgType == 0 ? "Notice_Message_2" : "Exception_Message"));

        listView = findViewById(R.id.dl_list);
        listView.setEmptyView(findViewById(R.id.empty_iv));
        listView.setPullRefreshEnable(true);
        // Only pull-to-refresh is active; the load-more callback is empty, and a refresh reruns
        // the same one-day search.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new MyListView.XListViewListener() {
            @Override
            public void onLoadMore() {

            }

            @Override
            public void onRefresh() {
                refreshAlarmList(DoorLockMsgActivity.this);
            }
        });
        // msgContentCallBack changes alarmInfos in place and then calls notifyDataSetChanged on
        // this adapter.
        alarmAdapter = new DoorLockMsgAdapter(alarmInfos);
        listView.setAdapter(alarmAdapter);
        listView.setOnItemClickListener(this);
    }

    public static void refreshAlarmList(DoorLockMsgActivity alarmMessActivity) {
        alarmMessActivity.searchAlarmInfo();
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.doorlock_msg_act);
        readIntentExtras();
        // readIntentExtras has already called finish in this case; returning here skips the view
        // setup and the query.
        if (devSn == null) return;
        initViews();
        searchAlarmInfo();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is neither passed to setIntent nor read, so the search reuses the serial
        // from the first intent.
        searchAlarmInfo();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        msgContentCallBack(msg, msgContent);
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes alarmInfos directly. Statistics messages open their own screen
        // with the open-count data. Other messages need a picture and an id before the picture
        // viewer opens with the alarm, serial and device type.
        AlarmInfo alarm = alarmInfos.get(position);
        if (alarm != null) {
            AlarmInfo.LinkCenterExt ext = alarm.getLinkCenterExt();
            if (ext != null && StringUtils.contrast(ext.getMsgType(), "DoorLockOpenCount")) {//门锁开关锁次数统计，跳过单独的页面
                Intent intent = new Intent(this, DoorMsgStatisticsActivity.class);
                intent.putExtra("doorLockOpenCountInfo", ext.getDlOpenCountBean());
                startActivity(intent);
                return;
            }
            // 图片大小为0表示没图片
            if (alarm.getPicSize() == 0 || null == alarm.getId()) {
                Toast.makeText(this, FunSDK.TS("No_Push_Pic"), Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            Intent intent = new Intent(this, AlarmPicViewActivity.class);
            intent.putExtra("alarm", alarm);
            intent.putExtra("devId", devSn);
            intent.putExtra("devType", devType);
            DoorLockMsgActivity.this.startActivity(intent);
        } else {
            Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 根据消息类型返回对应的图标
     */
    public static int getIconResId(String msgType) {
        // Returns 0 for any type not listed, so callers must treat 0 as no icon; a null msgType
        // throws NullPointerException in the string switch.
        int resId = 0;
        switch (msgType) {
            case "Card":
                resId = R.drawable.dl_card;
                break;
            case "FingerPrint":
                resId = R.drawable.dl_fingerprint;
                break;
            case "Passwd":
                resId = R.drawable.dl_passwd;
                break;
            case "Temporary":
                resId = R.drawable.dl_temporary;
                break;
            case "Key":
                resId = R.drawable.dl_key;
                break;
            case "DoorBell":
                resId = R.drawable.dl_doorbell;
                break;
            case "HasBeenOpen":
                resId = R.drawable.dl_hasbeenopen;
                break;
            case "HasBeenClose":
                resId = R.drawable.dl_hasbeenclose;
                break;
            case "HasBeenLocked":
                resId = R.drawable.dl_hasbeenlocked;
                break;
            case "LockedCancel":
                resId = R.drawable.dl_lockedcancel;
                break;
            case "DoorLockRestore":
                resId = R.drawable.dl_doorlockrestore;
                break;
            case "LowBattery":
                resId = R.drawable.dl_lowbattery;
                break;
            case "LowElectAlarm":
                resId = R.drawable.dl_lowelectalarm;
                break;
            case "ForceDelAlarm":
                resId = R.drawable.dl_forcedelalarm;
                break;
            case "ForceFingerOpen":
                resId = R.drawable.dl_forcefingeropen;
                break;
            case "PasswdError":
                resId = R.drawable.dl_passwderror;
                break;
            case "FingerPrintError":
                resId = R.drawable.dl_fingerprinterror;
                break;
            case "CardError":
                resId = R.drawable.dl_carderror;
                break;
            case "Trespassing":
                resId = R.drawable.dl_trespassing;
                break;
            case "UnKnowKey":
                resId = R.drawable.dl_unknowkey;
                break;
            case "DoorLockOpenCount":
                resId = R.drawable.dl_msg_statistics;
                break;
            case "AdminQrCode":
                resId = R.drawable.ic_owner_opens;
                break;
            case "TempQrCode":
                resId = R.drawable.ic_guest_door;
                break;
            case "QrCodeError":
                resId = R.drawable.ic_scan_code;
                break;
        }
        return resId;
    }

    public static String getMsgDescription(AlarmInfo.LinkCenterExt ext) {
        String decription = "";
        // Unknown types return an empty string. Card, FingerPrint and Passwd put ext.getMsg()
        // before the translated text. The grouped status types build their key with a DL_ prefix,
        // so LowBattery looks up DL_LowBattery. The two QR code types put a space between the
        // message and the text.
        switch (ext.getMsgType()) {
            case "Card":
                decription = ext.getMsg() + FunSDK.TS("Has_go_home");
                break;
            case "FingerPrint":
                decription = ext.getMsg() + FunSDK.TS("Has_go_home");
                break;
            case "Passwd":
                decription = ext.getMsg() + FunSDK.TS("Has_go_home");
                break;
            case "Temporary":
                decription = FunSDK.TS("Visitors_visit");
                break;
            case "Key":
                decription = FunSDK.TS("Unlock_by_key");
                break;
            case "DoorBell":
                decription = FunSDK.TS("DoorBell_pressed");
                break;
            case "HasBeenOpen":
            case "HasBeenClose":
            case "HasBeenLocked":
            case "LockedCancel":
            case "DoorLockRestore":
            case "LowBattery":
            case "LowElectAlarm":
            case "ForceDelAlarm":
            case "ForceFingerOpen":
            case "PasswdError":
            case "FingerPrintError":
            case "CardError":
            case "Trespassing":
            case "UnKnowKey":
                decription = FunSDK.TS("DL_" + ext.getMsgType());
                break;
            case "DoorLockOpenCount":
                decription = FunSDK.TS("Message_Statistics");
                break;
            case "AdminQrCode":
                decription = ext.getMsg() + " " + FunSDK.TS("open_door");
                break;
            case "TempQrCode":
                decription = ext.getMsg() + " " + FunSDK.TS("open_door");
                break;
            case "QrCodeError":
                decription = FunSDK.TS("unlock_error");
                break;
        }
        return decription;
    }

    /**
     * Writes the extras that readIntentExtras reads; msgType 0 opens the notice list and 1 opens
     * the exception list.
     */
    public static void start(Context context, String devId, String subDevId, int devType, boolean isPushNotice, int msgType) {
        Intent intent = new Intent(context, DoorLockMsgActivity.class);
        intent.putExtra("sn_val", devId);
        intent.putExtra("subSn", subDevId);
        intent.putExtra("devType", devType);
        intent.putExtra("push_notice", isPushNotice);
        intent.putExtra("msgType", msgType);
        context.startActivity(intent);
    }
}
