/*
 * Edits a device's alert settings, combining values kept on the phone with values held by the
 * device. Push and call vibration are read in refreshState and written in saveSettings; the ring
 * name comes from a stored ring id matched against the phone's ringtones. The presenter loads and
 * saves the device-side values, reporting them through showRingState and showRingEnable. Rows
 * start disabled in initViews and are enabled as data loads. Tapping the ring row puts a
 * ring-selection fragment on top, and onBackPressed pops it and refreshes the ring name.
 */
package com.sydevia.devset.idr.notice;

import android.view.View;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.dialog.AlarmGuideDialog;
import com.sydevia.fragment.IDRSelectRingFragment;

import androidx.fragment.app.FragmentTransaction;

import app.device.AppDataManager;
import app.media.RingtoneUtils;
import app.settings.SettingsStore;
import app.base.BaseSettingActivity;
import app.weixin.alarm.DoorbellRingView;
import app.weixin.alarm.RingPresenter;
import app.weixin.alarm.RingPresenterImpl;

import app.util.SharedPrefs;
import alarm.dialog.DialogUtils;

import java.util.List;

public class NoticeActivity extends BaseSettingActivity<DoorbellRingView> implements RingPresenter {

    private ListSelectItem alarmItem;
    private ListSelectItem wxAlarmItem;
    private ListSelectItem ringItem;
    private ListSelectItem shockItem;
    private ListSelectItem devRingCtrlItem;
    private boolean changed = false;
    /**
     * One listener shared by all five rows; any right-side tap marks the screen as changed.
     */
    private ListSelectItem.OnRightClickListener rightClickListener = new ListSelectItem.OnRightClickListener() {
        @Override
        public void onRightClick(ListSelectItem item, View v) {
            changed = true;
            // performClick also fires the row's own click listener if one is set, such as the one
            // ringItem gets in initViews.
            item.performClick();
            // Turning the wxAlarmItem switch on shows the guide dialog unless the
            // wechat_alarm_not_reminded_tip preference is true.
            if (item.getId() == R.id.notice_wx_alarm) {
                if (item.getRightValue() == 1) {
                    boolean alarmNoAgain = SharedPrefs.getInstance(NoticeActivity.this).getBoolean("wechat_alarm_not_reminded_tip", false);
                    if (!alarmNoAgain) {
                        // The dialog is created once and then reused on later switch-ons.
                        if (alarmGuideDialog == null) {
                            alarmGuideDialog = new AlarmGuideDialog();
                            alarmGuideDialog.setListener(new AlarmGuideDialog.AlarmGuideListener() {
                                @Override
                                public void onConfirm() {
                                    // Both buttons store true, so once the dialog has been
                                    // answered, later switch-ons skip it.
                                    SharedPrefs.getInstance(NoticeActivity.this).putBoolean("wechat_alarm_not_reminded_tip", true);
                                }

                                @Override
                                public void onCancel() {
                                    SharedPrefs.getInstance(NoticeActivity.this).putBoolean("wechat_alarm_not_reminded_tip", true);
                                }
                            });
                        }
                        // The isAdded check keeps the same fragment from being shown twice on
                        // quick toggles.
                        if (!alarmGuideDialog.isAdded()) {
                            alarmGuideDialog.show(getFragmentManager(), "mAlarmGuideDialog");
                        }
                    }
                }
            }
        }
    };
    private AlarmGuideDialog alarmGuideDialog;

    @Override
    public void onLoadData(boolean isRefresh) {
        // wxAlarmItem is not enabled here; it waits for showRingState.
        alarmItem.setEnabled(true);
        ringItem.setEnabled(true);
        shockItem.setEnabled(true);
        refreshState();
        // Requests the device-side values with the device id and 0; they arrive through
        // showRingState and showRingEnable.
        presenter.loadRingInfo(getDevId(), 0);
    }

    @Override
    public void onDevIdChanged(boolean isDevIdChanged) {
        super.onDevIdChanged(isDevIdChanged);
    }

    @Override
    public void onCreateView() {
        super.onCreateView();
        setContentView(R.layout.idrset_notice_act);
        initViews();
    }


    public final void refreshState() {
        // The key is per device, and push defaults to on when no value is stored.
        boolean devicePush = SharedPrefs.getInstance(this).getBoolean("device_push_" + getDevId(), true);
        alarmItem.setRightImage(devicePush ? 1 : 0);
        refreshRingName();
        boolean callShock = SettingsStore.getCallShock(this, getDevId());
        shockItem.setRightImage(callShock ? 1 : 0);
    }

    public void refreshRingName() {
        // Linear search for the ringtone whose id matches the stored ring; if none matches, the
        // row text is left unchanged.
        List<RingtoneUtils.RingtoneItem> ringtoneItems = RingtoneUtils.listRingtones(this);
        int callRing = SettingsStore.getCallRing(this, getDevId());
        for (int i = 0; i < ringtoneItems.size(); i++) {
            if (ringtoneItems.get(i).getId() == callRing) {
                ringItem.setRightText(ringtoneItems.get(i).getTitle());
                break;
            }
        }
    }

    public final void initViews() {
        ((XTitleBar) findViewById(R.id.dev_set_title)).setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                onBackPressed();
            }
        });
        ((XTitleBar) findViewById(R.id.dev_set_title)).setRightIvClick(new XTitleBar.RightClickListener() {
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

        ringItem.setOnClickListener(this);

        alarmItem.setOnRightClick(rightClickListener);
        wxAlarmItem.setOnRightClick(rightClickListener);
        ringItem.setOnRightClick(rightClickListener);
        shockItem.setOnRightClick(rightClickListener);
        devRingCtrlItem.setOnRightClick(rightClickListener);
        // Rows stay disabled until onLoadData or showRingState enables them.
        alarmItem.setEnabled(false);
        wxAlarmItem.setEnabled(false);
        ringItem.setEnabled(false);
        shockItem.setEnabled(false);
        // When serverPort equals this fixed value, the ring and vibration rows are hidden; the
        // vibration value is still written in saveSettings.
        if (AppDataManager.getInstance().serverPort == 285409282) {
            ringItem.setVisibility(View.GONE);
            shockItem.setVisibility(View.GONE);
        }
    }

    public final void saveSettings() {
        // Push and vibration are written locally before the presenter call, so they persist even
        // if the device save does not finish.
        SharedPrefs.getInstance(this).putBoolean("device_push_" + getDevId(), alarmItem.getRightValue() == 1);
        SettingsStore.setCallShock(this, getDevId(), shockItem.getRightValue() == 1);
        presenter.saveSettings(getDevId(),
                alarmItem.getRightValue() == 1,
                wxAlarmItem.getVisibility() == View.VISIBLE,
                wxAlarmItem.getRightValue() == 1,
                devRingCtrlItem.getRightValue() == 1);
    }

    @Override
    public DoorbellRingView createPresenter() {
        return new RingPresenterImpl(this, this);
    }

    @Override
    public void onBackPressed() {
        // The ring selection fragment is open on top of the content
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) != null) {
            // The ring chosen in the fragment may have changed, so the name is re-read before
            // super pops the back-stack entry added in onItemClick.
            refreshRingName();
            super.onBackPressed();
        } else if (changed) {
            // The confirm button finishes the screen without calling saveSettings.
            DialogUtils.showConfirmAndCancelDefault(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showRingEnable(boolean enable) {
        // This row is made visible only once the presenter reports the device's ring state.
        devRingCtrlItem.setVisibility(View.VISIBLE);
        devRingCtrlItem.setRightImage(enable ? 1 : 0);
    }

    @Override
    public void onItemClick(int viewId) {
        if (viewId == R.id.notice_ring) {
            IDRSelectRingFragment fragment = new IDRSelectRingFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The fragment is added over android.R.id.content and put on the back stack, which is
            // the condition onBackPressed checks first.
            transaction.add(android.R.id.content, fragment);
            transaction.addToBackStack(IDRSelectRingFragment.class.getSimpleName());
            transaction.commit();
        }
    }

    @Override
    public void showRingState(boolean support, boolean state) {
        wxAlarmItem.setEnabled(true);
        // When support is false the row is hidden, and saveSettings then reports the feature as
        // unsupported.
        wxAlarmItem.setVisibility(support ? View.VISIBLE : View.GONE);
        wxAlarmItem.setRightImage(state ? 1 : 0);
    }

    @Override
    public void onSaveFinished() {
        // The flag is cleared before finish so that onBackPressed would not prompt again.
        changed = false;
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }
}
