/*
 * Screen for adding or editing one doorbell call reservation, given the list of existing
 * reservations through the intent. readIntent picks the mode: 0 builds a new entry with a
 * generated name, a timestamp ID and the current minute, and 1 edits the entry at the given
 * position. setupViews then fills the four rows from that entry. Row clicks open a name dialog, a
 * repeat dialog, or a time or mode fragment in fragment_container, and their callbacks write back
 * into parameter and set modified. save checks that the time is unique, wakes the device through
 * WakeUpCallback when needed, then submitRequest adds or changes the item, and ResultCallback
 * closes the screen on success.
 */
package com.sydevia.devset.idr.reservation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.ReserveWakeUp;
import com.lib.sdk.bean.StringUtils;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.devset.doorlock.notice.reservation.CallModeFragment;
import com.sydevia.dialog.SingleSelectionDlg;

import app.device.AppDataManager;
import app.base.ErrorCodeManager;
import app.settings.SettingsStore;
import app.doorbell.wake.WakeUpBaseActivity;
import app.devconfig.ConfigCallback;
import app.main.base.config.reserve.CallSettingListener;
import app.reserve.wakeup.ReserveConfig;
import app.doorlock.TimeUtils;
import alarm.dialog.DialogUtils;
import alarm.dialog.ModifyDevNameDialog;
import app.devicelist.PositionListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 编辑来电预约界面
 * <p>
 * ID使用时间戳
 * <p>
 * 来电时间不能重复
 */
public class CallSetActivity extends WakeUpBaseActivity implements CallSettingListener, PositionListener {

    /**
     * Intent key for the existing reservation list; readIntent throws if it or EXTRA_TYPE is
     * absent.
     */
    public static String EXTRA_DATA = "data";
    /**
     * Intent key for the mode: 0 adds and 1 edits. A missing value is not defaulted, because
     * readIntent throws first.
     */
    public static String EXTRA_TYPE = "type";
    /**
     * Intent key for the index of the edited entry; it is only read in edit mode.
     */
    public static String EXTRA_POS = "pos";
    /**
     * Entry being edited. In edit mode it is the same object as parameters.get(position), so edits
     * change that list element in place before anything is saved.
     */
    public ReserveWakeUp.Parameter parameter;
    /**
     * 0 means add, 1 means edit; it also selects addItem or changeItem in submitRequest.
     */
    public int mode;
    /**
     * Existing reservations, used for the time-uniqueness check and the default-name numbering.
     */
    public List<ReserveWakeUp.Parameter> parameters;

    /**
     * Created on the first save and reused after that.
     */
    public ReserveConfig reserveConfig;
    public ListSelectItem nameItem, timeItem, modeItem, repeatItem;
    /**
     * Tapping a row's right image acts like tapping the row itself.
     */
    public ListSelectItem.OnRightClickListener rightClickListener = (li, rightImg) -> li.performClick();
    /**
     * Set only in edit mode; isCallTimeUnique skips this index so the entry is not compared with
     * itself.
     */
    public int position;
    public String devId;
    public ModifyDevNameDialog nameDialog;
    public SingleSelectionDlg repeatDialog;
    public CallTimeFragment timeFragment;
    public CallModeFragment modeFragment;
    /**
     * Set by every edit callback (name, time, repeat, mode); it makes back ask for confirmation
     * before the screen is left.
     */
    public boolean modified;

    @Override
    public void initViews() {
        // readIntent must run before setupViews, because setupViews reads parameter and mode.
        setContentView(R.layout.idr_call_set_act);
        readIntent();
        setupViews();
    }

    @Override
    public void onWakeSuccess(boolean isSleep) {
    }

    @Override
    public void onItemSelected2(int position) {
        // Selecting a position saves straight away, through the same checks as the title-bar save
        // icon.
        save();
    }

    /**
     * 来电预约时间不能重复
     */
    public final boolean isCallTimeUnique() {
        // Times are compared to the minute. Dropping the last three characters turns a value
        // shaped yyyy-MM-dd HH:mm:ss into yyyy-MM-dd HH:mm, so entries that differ only in seconds
        // count as equal. The date is part of the comparison.
        String time = parameter.DateTime;
        time = time.substring(0, time.length() - 3);
        for (int i = 0; i < parameters.size(); i++) {
            // In add mode the new entry is not in the list, so nothing is skipped. In edit mode
            // the entry's own slot is skipped, or the check would always find itself.
            if (mode == 1 && i == position) {
                continue;
            }
            String itemTime = parameters.get(i).DateTime;
            itemTime = itemTime.substring(0, itemTime.length() - 3);
            if (time.equals(itemTime)) {
                Toast.makeText(CallSetActivity.this, FunSDK.TS("Already_Has_The_Same_Call_Time"), Toast
                        .LENGTH_LONG).show();
                // Stops at the first clash after showing the toast, and save then returns without
                // showing the loading indicator.
                return false;
            }
        }
        return true;
    }

    /**
     * Bumps the number on each match and rescans the list until no name matches, e.g. names prefix1
     * then prefix2 give prefix3.
     */
    public final String generateDefaultName() {
        String prefix = FunSDK.TS("Call_Reservation");
        int number = 1;
        for (int i = 0; i < parameters.size(); i++) {
            if (parameters.get(i).Name.equals(prefix + number)) {
                number++;
                // Setting i to -1 makes the loop restart from 0 after each bump, so list order
                // does not matter. For example, with names prefix2 and then prefix1, the scan
                // matches prefix1 at i=1 and moves to 2, rescans and matches prefix2 at i=0 and
                // moves to 3, then rescans with no match.
                i = -1;
            }
        }
        return prefix + number;
    }

    /**
     * Joins the FunSDK.TS texts of the enabled actions in a fixed order (bell, capture, push,
     * record), adding "/" only when something already comes before. Snap and record alone give
     * "Capture/Records" in their translated form, and no flags give an empty string.
     */
    public final String buildFlagsText() {
        StringBuffer sb = new StringBuffer();
        if (parameter.DoorBellEnable) {
            sb.append(FunSDK.TS("Bell"));
        }
        if (parameter.SnapEnable) {
            if (sb.length() > 0) {
                sb.append("/");
            }
            sb.append(FunSDK.TS("Capture"));
        }
        if (parameter.PushMsg) {
            if (sb.length() > 0) {
                sb.append("/");
            }
            sb.append(FunSDK.TS("Alarm_message_push"));
        }
        if (parameter.RecordEnable) {
            if (sb.length() > 0) {
                sb.append("/");
            }
            sb.append(FunSDK.TS("Records"));
        }
        return sb.toString();
    }

    /**
     * Reads the device ID, the mode and the list, then sets up parameter either by referencing an
     * existing entry or by building a new one.
     */
    public final void readIntent() {
        devId = getIntent().getStringExtra("devId");
        if (devId == null) {
            // Without a devId extra, the shared current device ID is used and an error line is
            // logged.
            devId = AppDataManager.getInstance().currentDevId;
            Log.e("CallSetActivity", "不建议通过DataCenter.Instance().strOptDevID来获取当前设备序列号");
        }
        if (!getIntent().hasExtra(EXTRA_TYPE) || !getIntent().hasExtra(EXTRA_DATA)) {
            // Both extras are required even when adding, because the list is still needed for the
            // uniqueness check and name numbering.
            throw new RuntimeException("请传入门铃来电预约编辑类型和已有的来电预约集合");
        }
        mode = getIntent().getIntExtra(EXTRA_TYPE, 0);
        parameters = getIntent().getParcelableArrayListExtra(EXTRA_DATA);
        if (mode == 1) {
            // 编辑来电预约
            this.position = getIntent().getIntExtra(EXTRA_POS, -1);
            // Edit mode needs a valid EXTRA_POS. The default of -1 would make this get throw.
            parameter = parameters.get(position);
        } else {
            // 添加来电预约
            parameter = new ReserveWakeUp.Parameter();
            // The name is generated from the list before the entry exists, so it is never counted
            // against itself.
            parameter.Name = generateDefaultName();
            // 根据时间戳生成唯一ID
            parameter.ID = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
            parameter.PushMsg = true;
            parameter.SnapEnable = false;
            parameter.RecordEnable = false;
            // Seconds are fixed at 00 so the stored time sits on a whole minute, which matches the
            // minute-level uniqueness check. DoorBellEnable and Loop keep whatever the Parameter
            // constructor gives them.
            parameter.DateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale.CHINA).format(new Date());
        }
    }

    public final void setupViews() {
        XTitleBar xb = findViewById(R.id.dev_set_title);
        // The left icon goes through onBackPressed, so unsaved changes still bring up the
        // confirmation.
        xb.setLeftClick(new BackClickListener(this));
        xb.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                save();
            }
        });
        xb.setTitleText(parameter.Name);

        nameItem = findViewById(R.id.call_name);
        timeItem = findViewById(R.id.call_time);
        modeItem = findViewById(R.id.call_mode);
        repeatItem = findViewById(R.id.call_repeat);

        // The activity handles all four row clicks, which are dispatched by view ID in
        // onItemClick.
        nameItem.setOnClickListener(this);
        timeItem.setOnClickListener(this);
        modeItem.setOnClickListener(this);
        repeatItem.setOnClickListener(this);

        nameItem.setOnRightClick(rightClickListener);
        timeItem.setOnRightClick(rightClickListener);
        modeItem.setOnRightClick(rightClickListener);
        repeatItem.setOnRightClick(rightClickListener);

        // The row is titled Name when adding and Rename when editing.
        nameItem.setTitle(FunSDK.TS(mode == 0 ? "Name" : "Rename"));
        nameItem.setRightText(parameter.Name);

        String time = parameter.DateTime;
        // Seconds are hidden here, matching the minute-level comparison.
        timeItem.setRightText(time.substring(0, time.length() - 3));

        String flags = buildFlagsText();
        modeItem.setRightText(flags);

        // Loop true shows the every_day text, and false shows the Only text; the repeat dialog
        // later parses these same texts.
        String repeat = FunSDK.TS(parameter.Loop ? "every_day" : "Only");
        repeatItem.setRightText(repeat);
    }

    // 提交修改
    public final void submitRequest() {
        // Adding uses SaveCallback, which has its own message for error code -10000; editing uses
        // the plain ResultCallback. It runs directly from save, or from WakeUpCallback after the
        // device has been woken.
        if (mode == 0) {//添加
            reserveConfig.addItem(devId, parameter, new SaveCallback(this));
        } else if (mode == 1) {//编辑
            reserveConfig.changeItem(devId, parameter, new ResultCallback<>());
        }
    }

    /**
     * Order matters. The uniqueness check runs first, then the loading indicator is shown, then
     * the request goes out either after a wake check or directly. The callbacks are what dismiss
     * the indicator.
     */
    public final void save() {
        if (!isCallTimeUnique()) {
            return;
        }
        if (reserveConfig == null) {
            reserveConfig = new ReserveConfig();
        }
        getAppHelper().show();
        // Only device types where SettingsStore.isKnownEvent is true and isWakeEvent is false go
        // through checkDeviceWake first. WakeUpCallback then calls submitRequest on success.
        if (SettingsStore.isKnownEvent(AppDataManager.getInstance().getDevType(devId))
                && !SettingsStore.isWakeEvent(AppDataManager.getInstance().getDevType(devId))) {
            reserveConfig.checkDeviceWake(devId, new WakeUpCallback(this));
        } else {// 无需唤醒设备时直接提交
            submitRequest();
        }
    }

    @Override
    public void onSaveRequest(final int id) {
        // The id is ignored; every save request runs the same save path.
        save();
    }

    @Override
    public void onIndexesChanged(final int[] values) {
        // The fragment sends its [year, month, day, hour, minute] array, which TimeUtils formats
        // into DateTime. The row then shows it without the last three characters, as in
        // setupViews.
        modified = true;
        parameter.DateTime = TimeUtils.formatDateTimeParts(true, values);
        String time = parameter.DateTime;
        timeItem.setRightText(time.substring(0, time.length() - 3));
    }

    /**
     * Stores all four flags into parameter first, then builds the same "/"-joined text as
     * buildFlagsText, so both give the same result once this has run.
     */
    public final String applyModeFlags(boolean doorbell, boolean snapshot, boolean push, boolean record) {
        StringBuffer sb = new StringBuffer();
        parameter.DoorBellEnable = doorbell;
        parameter.SnapEnable = snapshot;
        parameter.PushMsg = push;
        parameter.RecordEnable = record;
        if (doorbell) {
            sb.append(FunSDK.TS("Bell"));
        }
        if (snapshot) {
            if (sb.length() > 0) {
                sb.append("/");
            }
            sb.append(FunSDK.TS("Capture"));
        }
        if (push) {
            if (sb.length() > 0) {
                sb.append("/");
            }
            sb.append(FunSDK.TS("Alarm_message_push"));
        }
        if (record) {
            if (sb.length() > 0) {
                sb.append("/");
            }
            sb.append(FunSDK.TS("Records"));
        }
        return sb.toString();
    }

    /**
     * @param context
     * @param devId    设备序列号
     * @param mode     类型
     * @param list     来电预约集合
     * @param position 预约在来电预约列表中的位置
     */
    public static void start(Activity context, String devId, int mode, ArrayList<ReserveWakeUp.Parameter> list, int
            position) {
        // position is always put into the intent, but readIntent only reads it when mode is 1.
        Intent intent = new Intent(context, CallSetActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra(EXTRA_TYPE, mode);
        intent.putParcelableArrayListExtra(EXTRA_DATA, list);
        intent.putExtra(EXTRA_POS, position);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The discard prompt appears only when no sub-screen is open and something was changed.
        // With a fragment open, super handles back and pops the fragment pushed by onItemClick.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null && modified) {
            DialogUtils.showConfirmAndCancelDefault(CallSetActivity.this, FunSDK.TS("save_tip"), new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming finishes the screen without saving. The null cancel action just
                    // leaves the screen open.
                    CallSetActivity.this.finish();
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState != null) {
            // Fields are rebound by tag to the recreated fragments, so later clicks reuse them
            // instead of making duplicates.
            modeFragment = (CallModeFragment) fm.findFragmentByTag("CallModeFragment");
            timeFragment = (CallTimeFragment) fm.findFragmentByTag("CallTimeFragment");
        }
        // Any fragment restored into the container is removed, so a recreated screen opens on the
        // main rows.
        if (fm.findFragmentById(R.id.fragment_container) != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fm.findFragmentById(R.id.fragment_container));
            ft.commit();
        }
    }


    @Override
    public void onStateChanged(int id) {
        // State changes reported by ID go through the same handling as a row click.
        onItemClick(id);
    }

    @Override
    public void onItemClick(final int id) {
        switch (id) {
            case R.id.call_mode:
                // The fragment instance is kept and reused across openings.
                if (modeFragment == null) {
                    modeFragment = CallModeFragment.newInstance();
                }
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out, R.anim.quick_right_in,
                        R.anim.quick_right_out);
                // Adding to the back stack lets back, or the fragment's own back icon, pop it and
                // return to the rows.
                ft.addToBackStack((String) null);
                ft.replace(R.id.fragment_container, modeFragment, "CallModeFragment");
                ft.commit();
                // commit is asynchronous, so the flags are handed over after the transaction is
                // scheduled, and the fragment has to show them once its views exist.
                modeFragment.setDoorBellEnabled(parameter.DoorBellEnable);
                modeFragment.setSnapEnabled(parameter.SnapEnable);
                modeFragment.setPushMsgEnabled(parameter.PushMsg);
                modeFragment.setRecordEnabled(parameter.RecordEnable);
                break;
            case R.id.call_repeat:
                if (repeatDialog == null) {
                    repeatDialog = new SingleSelectionDlg();
                    // The listener is attached only when the dialog is first created, because the
                    // dialog is reused afterwards.
                    repeatDialog.setListener(new SingleSelectionDlg.OnSelectionConfirmListener() {
                        @Override
                        public void onSelected(String selection) {
                            modified = true;
                            // Loop is set from StringUtils.contrast between the chosen text and
                            // the every_day text. The row shows the chosen text as it is.
                            parameter.Loop = StringUtils.contrast(selection, FunSDK.TS("every_day"));
                            repeatItem.setRightText(selection);
                        }
                    });
                }
                // Preselects the option matching the current Loop value each time the dialog
                // opens.
                repeatDialog.updateSelection(FunSDK.TS(parameter.Loop ? "every_day" : "Only"));
                repeatDialog.show(getSupportFragmentManager(), "SingleSelection");
                break;
            case R.id.call_time:
                if (timeFragment == null) {
                    timeFragment = CallTimeFragment.newInstance();
                }
                ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out, R.anim.quick_right_in,
                        R.anim.quick_right_out);
                ft.addToBackStack((String) null);
                ft.replace(R.id.fragment_container, timeFragment, "CallTimeFragment");
                ft.commit();

                // The parsed array is passed by reference. The fragment edits it in place and
                // sends the same array back through onIndexesChanged.
                int[] values = TimeUtils.parseDateTime(parameter.DateTime);
                timeFragment.setValues(values);
                break;
            case R.id.call_name://改名
                // A new dialog is built on every click, prefilled with the current name.
                nameDialog = new ModifyDevNameDialog(CallSetActivity.this, parameter.Name,
                        FunSDK.TS("general_modify") + FunSDK.TS("Name"));
                nameDialog.setListener(new ModifyDevNameDialog.OnNameConfirmListener() {
                    @Override
                    public void onConfirm(final String name) {
                        // Empty input is ignored, so the name and the modified flag stay as they
                        // were.
                        if (!TextUtils.isEmpty(name)) {
                            modified = true;
                            //确保不会无限长
                            String res = StringUtils.getWholeText(name, 30);
                            // The shortened text is used for both the stored name and the row, so
                            // they always match.
                            parameter.Name = res;
                            nameItem.setRightText(res);
                        }
                    }
                });
                nameDialog.show();
                break;
        }
    }


    @Override
    public void onStateChanged(boolean doorbell, boolean snapshot, boolean push, boolean record) {
        modified = true;
        String flags = applyModeFlags(doorbell, snapshot, push, record);
        // Called back from the mode fragment; the flags are stored and the row text is rebuilt in
        // one step.
        modeItem.setRightText(flags);
    }

    @Override
    public void onEnableChanged(boolean enable) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // SDK messages are not handled here; save results arrive through the ConfigCallback
        // instances instead.
        return 0;
    }

    /**
     * Inner class, so it needs an enclosing CallSetActivity. It serves as the base for
     * SaveCallback and WakeUpCallback. On success it hides the loading indicator, shows a toast
     * and closes the screen.
     */
    public class ResultCallback<T> implements ConfigCallback<T> {

        @Override
        public void onSuccess(T t) {
            getAppHelper().dismiss();
            Toast.makeText(CallSetActivity.this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onFailure(Message msg, MsgContent ex, String errMsg) {
            getAppHelper().dismiss();
            // Without msg or ex, only a non-empty errMsg is shown. Otherwise the codes in msg and
            // the text in ex are passed to ErrorCodeManager.
            if (msg == null || ex == null) {
                if (!TextUtils.isEmpty(errMsg)) {
                    Toast.makeText(CallSetActivity.this, errMsg, Toast.LENGTH_LONG).show();
                }
                return;
            }
            ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, ex.str, true,
                    CallSetActivity.this);
        }

    }
}
