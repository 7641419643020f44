/*
 * Edits the door lock notification settings: local push, WeChat alarm, ringtone, call vibration
 * and device ring control, and links to the statistics and push-manager pages. initViews disables
 * the switches, and onLoadData enables them. onLoadData also fills the locally stored values and
 * asks the presenter to load the device settings. The DoorLockSettingView callbacks at the end
 * apply device values to the switches. Any switch toggle sets saveNeeded, which makes back
 * navigation ask before leaving. The title-bar save writes the local values, hands the rest to the
 * presenter, and onComplete closes the page.
 */
package com.sydevia.devset.doorlock.notice;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.devset.doorlock.pushmanager.PushManagerActivity;
import com.sydevia.dialog.AlarmGuideDialog;
import com.sydevia.fragment.IDRSelectRingFragment;

import androidx.fragment.app.FragmentTransaction;

import app.media.RingtoneUtils;
import app.settings.SettingsStore;
import app.device.AppDataManager;
import app.util.SharedPrefs;
import app.base.BaseSettingActivity;
import doorlock.setting.DoorLockSettingPresenter;
import doorlock.setting.DoorLockSettingPresenterImpl;
import doorlock.setting.DoorLockSettingView;
import alarm.dialog.DialogUtils;

import java.util.List;

/**
 * <p>文件描述：电子门锁消息设置页面<p>
 */
public class DoorLockNoticeActivity extends BaseSettingActivity<DoorLockSettingPresenter> implements DoorLockSettingView {

    public ListSelectItem alarmItem;
    public ListSelectItem wxAlarmItem;
    public ListSelectItem ringItem;
    public ListSelectItem shockItem;
    public ListSelectItem devRingCtrlItem;
    public ListSelectItem msgStatisticsItem;
    public ListSelectItem pushManagerItem;

    //当前是否需要保存
    public boolean saveNeeded = false;
    /**
     * Created on the first WeChat-switch toggle that meets the guide condition, then reused, so
     * its listener is attached only once.
     */
    public AlarmGuideDialog alarmGuideDialog;

    /**
     * 开关按键点击监听
     */
    public ListSelectItem.OnRightClickListener itemClickListener = new ListSelectItem.OnRightClickListener() {
        @Override
        public void onRightClick(ListSelectItem item, View view) {
            // Any toggle marks the page dirty, even one that returns a switch to its loaded value;
            // saveSettings and onComplete clear the flag.
            saveNeeded = true;
            item.performClick();
            // The guide appears only for the WeChat row, only when its value is 1 after the click,
            // and only while the stored "WECHAT_ALARM_NO_AGAIN" flag is not true.
            if (item.getId() == R.id.notice_wx_alarm && item.getRightValue() == 1 && !SharedPrefs.getInstance(DoorLockNoticeActivity.this).getBoolean("WECHAT_ALARM_NO_AGAIN", false)) {
                if (alarmGuideDialog == null) {
                    alarmGuideDialog = new AlarmGuideDialog();
                    alarmGuideDialog.setListener(new AlarmGuideDialog.AlarmGuideListener() {
                        @Override
                        public void onConfirm() {
                            // Confirming stores a preference flag; cancelling stores nothing.
                            SharedPrefs.getInstance(DoorLockNoticeActivity.this).putBoolean("wechat_alarm_not_reminded_tip", true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                // The isAdded check keeps repeated taps from showing the same dialog fragment
                // twice.
                if (!alarmGuideDialog.isAdded()) {
                    alarmGuideDialog.show(getFragmentManager(),"mAlarmGuideDialog");
                }
            }
        }
    };

    @Override
    public void onCreateView() {
        super.onCreateView();
        setContentView(R.layout.doorlock_set_notice_act);
        initViews();
    }

    @Override
    public DoorLockSettingPresenter createPresenter() {
        return new DoorLockSettingPresenterImpl(this, this);
    }

    @Override
    public void onLoadData(boolean isParamsComplete) {
        // The WeChat and device-ring rows are not enabled here; setControlsEnabled and
        // setRingControlEnabled handle those two rows.
        alarmItem.setEnabled(true);
        ringItem.setEnabled(true);
        shockItem.setEnabled(true);
        pushManagerItem.setEnabled(true);
        msgStatisticsItem.setEnabled(true);
        updateSwitchStates();
        // Local values are shown first, so the rows have content before the presenter's device
        // request runs.
        presenter.loadSettings(getDeviceName(), 0);
    }

    @Override
    public void onDevIdChanged(boolean isSuccess) {
        super.onDevIdChanged(isSuccess);
    }

    public final void initViews(){
        XTitleBar titleBar = findViewById(R.id.dev_set_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                DoorLockNoticeActivity.this.onBackPressed();
            }
        });

        titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                saveSettings();
            }
        });

        alarmItem = (ListSelectItem) findViewById(R.id.notice_alarm);
        wxAlarmItem = (ListSelectItem) findViewById(R.id.notice_wx_alarm);
        ringItem = (ListSelectItem) findViewById(R.id.notice_ring);
        shockItem = (ListSelectItem) findViewById(R.id.notice_shock);
        devRingCtrlItem = (ListSelectItem) findViewById(R.id.notice_dev_ring_ctrl);
        msgStatisticsItem = (ListSelectItem) findViewById(R.id.msg_statistics);
        pushManagerItem = (ListSelectItem) findViewById(R.id.push_manager);

        // Only these two rows take whole-row clicks, which matches the two ids handled in
        // onStateChanged.
        ringItem.setOnClickListener(this);
        pushManagerItem.setOnClickListener(this);

        alarmItem.setOnRightClick(itemClickListener);
        wxAlarmItem.setOnRightClick(itemClickListener);
        ringItem.setOnRightClick(itemClickListener);
        shockItem.setOnRightClick(itemClickListener);
        devRingCtrlItem.setOnRightClick(itemClickListener);
        pushManagerItem.setOnRightClick(itemClickListener);

        // Every row except device ring control starts disabled, so nothing can be toggled before
        // onLoadData runs.
        alarmItem.setEnabled(false);
        wxAlarmItem.setEnabled(false);
        ringItem.setEnabled(false);
        shockItem.setEnabled(false);

        msgStatisticsItem.setEnabled(false);
        pushManagerItem.setEnabled(false);

        // 按服务器区分显示的选项
        if(AppDataManager.getInstance().serverPort == 286326836){
            msgStatisticsItem.setVisibility(View.INVISIBLE);
            pushManagerItem.setVisibility(View.INVISIBLE);
        }else{
            devRingCtrlItem.setVisibility(View.INVISIBLE);
        }

    }

    public void updateSwitchStates() {
        // The key is per device name, and push counts as on when nothing has been stored yet for
        // that device.
        boolean isOpen = SharedPrefs.getInstance(this).getBoolean("device_push_" + getDeviceName(), true);
        alarmItem.setRightImage(isOpen ? 1 : 0);
        updateRingName();
        isOpen = SettingsStore.getCallShock(this, getDeviceName());
        shockItem.setRightImage(isOpen ? 1 : 0);
    }

    public void updateRingName(){
        // Searches the system ringtone list for the stored id. If no entry matches, the loop ends
        // without a match and the ring row keeps its previous text.
        List<RingtoneUtils.RingtoneItem> list = RingtoneUtils.listRingtones(this);
        int ringtoneId = SettingsStore.getCallRing(this, getDeviceName());
        for (int i1 = 0; i1 < list.size(); i1++) {
            if(list.get(i1).getId() == ringtoneId){
                ringItem.setRightText(list.get(i1).getTitle());
                break;
            }
        }
    }

    /**
     * 保存具体实现
     */
    public final void saveSettings() {
        // Push and vibration are stored locally before the presenter call. The WeChat row's
        // visibility, which setControlsEnabled sets from hasWxAlarm, is passed alongside its
        // value.
        SharedPrefs.getInstance(this).putBoolean("device_push_" + getDeviceName(), alarmItem.getRightValue() == 1);
        SettingsStore.setCallShock(this, getDeviceName(), shockItem.getRightValue() == 1);
        presenter.saveSettings(getDeviceName(), alarmItem.getRightValue() == 1, wxAlarmItem.getVisibility() == View.VISIBLE,  wxAlarmItem.getRightValue() == 1, devRingCtrlItem.getRightValue() == 1);
        // The flag is cleared as soon as the request is handed off, before onComplete reports
        // success.
        saveNeeded = false;
    }

    /**
     * 退出整个界面
     */
    @Override
    public void onBackPressed() {
        // A fragment over the content area means the ringtone picker is open. In that case back
        // closes only the picker, and the ring row is refreshed to show whatever ringtone is now
        // stored.
        if(getSupportFragmentManager().findFragmentById(android.R.id.content) != null){
            updateRingName();
            super.onBackPressed();
        }else{
            // With unsaved changes, confirming the dialog finishes the page without saving, and
            // the null cancel action keeps the page open.
            if(saveNeeded){
                DialogUtils.showConfirmAndCancelDefault(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, null);
            }
            else
                super.onBackPressed();
        }
    }

    @Override
    public void onStateChanged(int state) {
        // The state value is a view id, matched against the two row ids wired for clicks in
        // initViews.
        switch (state){
            case R.id.notice_ring:
                // The picker is added over android.R.id.content and pushed on the back stack,
                // which is how onBackPressed detects that it is open.
                IDRSelectRingFragment iDRSelectRingFragment = new IDRSelectRingFragment();
                FragmentTransaction f = getSupportFragmentManager().beginTransaction();
                f.add(android.R.id.content, iDRSelectRingFragment);
                f.addToBackStack(IDRSelectRingFragment.class.getSimpleName());
                f.commit();
                break;
            case R.id.push_manager:
                startActivity(new Intent(this, PushManagerActivity.class));
                break;
            default:

                break;
        }
    }

    @Override
    public void onComplete() {
        // Clearing the flag first keeps the finish below from being treated as leaving with
        // unsaved changes.
        saveNeeded = false;
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void setControlsEnabled(boolean hasWxAlarm, boolean wxAlarm) {
        wxAlarmItem.setEnabled(true);
        // Without WeChat alarm support, the row is set to GONE; saveSettings then reports it as
        // not visible.
        wxAlarmItem.setVisibility(hasWxAlarm ? View.VISIBLE : View.GONE);
        wxAlarmItem.setRightImage(wxAlarm ? 1 : 0);
    }

    @Override
    public void setRingControlEnabled(boolean isEnabled) {
        devRingCtrlItem.setVisibility(View.VISIBLE);
        devRingCtrlItem.setRightImage(isEnabled ? 1 : 0);
    }

    @Override
    public void setWxAlarmEnabled(boolean isEnabled) {
        // The value lands on the statistics row's switch, and isWxAlarmEnabled reads that same
        // switch back.
        msgStatisticsItem.setRightImage(isEnabled ? 1 : 0);
    }

    @Override
    public Boolean isWxAlarmEnabled() {
        return msgStatisticsItem.getRightValue() == 1;
    }
}
