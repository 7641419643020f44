/*
 * Shows and edits a device's do-not-disturb settings: the presenter's show* callbacks fill the
 * master switch, the feature switches and the time row. A separate start/end time activity returns
 * a new range through onActivityResult. startTime, endTime and interDay are set either from the
 * loaded range in showTimeRange or from that activity's result. saveSchedule then rebuilds full
 * date strings from them and hands every switch value to the presenter. The changed flag is raised
 * by switch taps, checked on back and cleared in onSaveFinished.
 */
package com.sydevia.devset.idr.nodisturb;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.devset.StartEndTimeSetActivity;

import app.base.BaseSettingActivity;
import dnd.DndPresenter;
import dnd.DndPresenterImpl;
import dnd.DndView;

import alarm.dialog.DialogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The presenter type is DndView, built in createPresenter; the activity itself implements
 * DndPresenter, so the presenter reports loaded values back through the show* methods below.
 */
public class NoDisturbActivity extends BaseSettingActivity<DndView>
        implements DndPresenter, CompoundButton.OnCheckedChangeListener {

    private ListSelectItem manageSwitch;
    private ListSelectItem timeItem;
    private ListSelectItem breathLampItem;
    private ListSelectItem callItem;
    private ListSelectItem pushItem;
    private ListSelectItem deepSleepItem;



    private String devId;
    /**
     * Both arrays hold {hour, minute} and stay null until a range is loaded or picked; while
     * either is null, saveSchedule sends empty strings.
     */
    private int[] startTime;
    private int[] endTime;
    /**
     * True when the end time falls on the calendar day after the start time.
     */
    private boolean interDay;
    /**
     * Unsaved-edit flag: set by switch taps, cleared only in onSaveFinished and checked in
     * onBackPressed.
     */
    private boolean changed = false;

    @Override
    public void onLoadData(boolean isRefresh) {
        // Requests this device's settings with devId and 0; values come back through the show*
        // callbacks rather than a return value.
        presenter.showError(devId, 0);
    }

    @Override
    public void onDevIdChanged(boolean isDevIdChanged) {
        super.onDevIdChanged(isDevIdChanged);
        // Re-reads the id so later loads and saves target the new device.
        devId = getDevId();
    }

    @Override
    public void onCreateView() {
        super.onCreateView();
        setContentView(R.layout.idrset_no_disturb_act);
        // devId is cached before initViews because the time row's click handler passes it to the
        // picker.
        devId = getDevId();
        initViews();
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
                saveSchedule();
            }
        });

        manageSwitch = (ListSelectItem) findViewById(R.id.no_disturb_manager);
        timeItem = (ListSelectItem) findViewById(R.id.no_disturb_time);
        breathLampItem = (ListSelectItem) findViewById(R.id.ls_breath_lamp);
        callItem = (ListSelectItem) findViewById(R.id.ls_call);
        pushItem = (ListSelectItem) findViewById(R.id.ls_push);
        deepSleepItem = (ListSelectItem) findViewById(R.id.ls_deep_sleep);

        manageSwitch.setOnRightClick(new ListSelectItem.OnRightClickListener() {
            @Override
            public void onRightClick(ListSelectItem item, View v) {
                changed = true;
                // The block of per-feature rows is visible only while the master switch's right
                // value is 1.
                setViewVisibility(R.id.ll_no_disturb_item, item.getRightValue() == 1 ? View.VISIBLE : View.GONE);

            }
        });

        // The master switch starts off until showEnableDnd reports the stored state.
        manageSwitch.setRightImage(0);
        timeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current times may still be null here; the picked range returns in
                // onActivityResult.
                StartEndTimeSetActivity.start(NoDisturbActivity.this, devId, startTime, endTime);

            }
        });
    }

    public final void saveSchedule() {
        String startDateStr = "";
        String endDateStr = "";
        if (startTime != null && endTime != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar instance = Calendar.getInstance();
            // The range is anchored to today's date with seconds zeroed, e.g. start {22,0}, end
            // {7,0} with interDay gives today 22:00:00 and tomorrow 07:00:00.
            instance.set(Calendar.HOUR_OF_DAY, startTime[0]);
            instance.set(Calendar.MINUTE, startTime[1]);
            instance.set(Calendar.SECOND, 0);
            startDateStr = sdf.format(instance.getTime());
            // The end time falls on the following day
            if (interDay) {
                // Calendar is lenient by default, so moving past the last day of a month rolls
                // over into the next month; the seconds stay 0 from the earlier set.
                instance.set(Calendar.DAY_OF_MONTH, instance.get(Calendar.DAY_OF_MONTH) + 1);
            }
            instance.set(Calendar.HOUR_OF_DAY, endTime[0]);
            instance.set(Calendar.MINUTE, endTime[1]);
            endDateStr = sdf.format(instance.getTime());

        }

        // Each switch counts as on only when its right value is exactly 1.
        presenter.saveSettings(devId, manageSwitch.getRightValue() == 1,
                breathLampItem.getRightValue() == 1,
                callItem.getRightValue() == 1,
                pushItem.getRightValue() == 1,
                deepSleepItem.getRightValue() == 1,
                startDateStr, endDateStr);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 241 with RESULT_OK is handled; a cancelled picker leaves the stored
        // range unchanged.
        if (requestCode == 241) {
            if (RESULT_OK == resultCode) {
                startTime = data.getIntArrayExtra("startTime");
                endTime = data.getIntArrayExtra("endTime");
                interDay = data.getBooleanExtra("interDay", false);
                if (startTime != null && endTime != null) {
                    // For example {8,5} and {18,30} show as "08:05-18:30".
                    String s = String.format("%02d:%02d-%02d:%02d", startTime[0], startTime[1], endTime[0], endTime[1]);
                    if (interDay) {
                        s += "(" + FunSDK.TS("Next_Day") + ")";
                    }
                    timeItem.setRightText(s);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (changed) {
            // The confirm button finishes the screen without calling saveSchedule.
            DialogUtils.showConfirmAndCancelDefault(this, FunSDK.TS("save_tip"),
                    new View.OnClickListener() {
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
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        changed = true;
    }

    @Override
    public DndView createPresenter() {
        // The presenter receives this activity so it can call the show* and onSaveFinished
        // methods.
        return new DndPresenterImpl(this);
    }

    @Override
    public void showEnableDnd(boolean enable) {
        manageSwitch.setRightImage(enable ? 1 : 0);
        setViewVisibility(R.id.ll_no_disturb_item, enable ? View.VISIBLE : View.GONE);
    }


    @Override
    public void showNotifyLightDnd(boolean enable) {
        breathLampItem.setRightImage(enable ? 1 : 0);
    }

    @Override
    public void showDeepSleepDnd(boolean enable) {
        deepSleepItem.setRightImage(enable ? 1 : 0);
    }

    @Override
    public void showMessageDnd(boolean enable) {
        pushItem.setRightImage(enable ? 1 : 0);
    }

    @Override
    public void showRingDownDnd(boolean enable) {
        callItem.setRightImage(enable ? 1 : 0);
    }

    @Override
    public void showTimeRange(String start, String end) {
        // If either bound is empty, the row shows the No_Set text and the stored arrays are left
        // as they were.
        if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
            StringBuffer stringBuffer = new StringBuffer();
            try {
                Date startDate = sdf.parse(start);
                Date endDate = sdf.parse(end);
                String startStr = sdf1.format(startDate);
                String endStr = sdf1.format(endDate);
                stringBuffer.append(startStr);
                stringBuffer.append("-");
                stringBuffer.append(endStr);
                // getDate compares only the day of month, e.g. start 22:00 on one day and end
                // 07:00 the next gives "22:00-07:00" plus the Next_Day suffix.
                if (startDate.getDate() != endDate.getDate()) {
                    interDay = true;
                    stringBuffer.append("(" + FunSDK.TS("Next_Day") + ")");
                }
                // The HH:mm strings are parsed back into arrays so that a later save rebuilds the
                // same range.
                startTime = parseTime(startStr);
                endTime = parseTime(endStr);
            } catch (ParseException e) {
                // On a parse failure the buffer may be empty or incomplete, and the row is still
                // set to whatever was appended.
                e.printStackTrace();
            }
            timeItem.setRightText(stringBuffer.toString());
        } else {
            timeItem.setRightText(FunSDK.TS("No_Set"));
        }
    }

    @Override
    public void showSupportNotifyLight(boolean support) {
        // A hidden row still has its right value read in saveSchedule.
        breathLampItem.setVisibility(support ? View.VISIBLE : View.GONE);
    }

    /**
     * Splits "HH:mm" into {hour, minute}, e.g. "07:30" gives {7,30}; returns null when the input
     * is empty or does not have exactly two parts, and non-numeric parts throw
     * NumberFormatException.
     */
    public final int[] parseTime(String timeStr) {
        if (!TextUtils.isEmpty(timeStr)) {
            String[] split = timeStr.split(":");
            if (split != null && split.length == 2) {
                return new int[]{Integer.parseInt(split[0]), Integer.parseInt(split[1])};
            }
        }
        return null;
    }

    @Override
    public void onSaveFinished() {
        // The flag is cleared before finish so that onBackPressed would not prompt again.
        changed = false;
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }
}
