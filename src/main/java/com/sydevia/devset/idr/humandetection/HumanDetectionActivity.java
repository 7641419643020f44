/*
 * Lets the user view and edit a device's PIR human-detection settings: an alarm switch, a
 * detection-duration seekbar and two time sections, each with an on/off switch, a start-end time
 * and a week mask. onLoadData asks the presenter to load the settings, and the presenter's
 * callbacks setPirEnabled, showPirCheckTime and showPirTimeSections fill the views and enable the
 * controls that initViews disables. Row taps launch pickers whose results come back through
 * onActivityResult into the shared sectionOneTimes, sectionTwoTimes and week-mask fields.
 * commitSettings stages both sections on the presenter and then calls savePir, and showMessage,
 * when the presenter calls it, closes the screen. The modified flag, set by edits, decides whether
 * leaving asks for confirmation.
 */
package com.sydevia.devset.idr.humandetection;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.sdk.bean.AlarmInfoBean;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.devset.StartEndTimeSetActivity;
import com.sydevia.devset.WeekSelectActivity;

import app.alarm.PirPresenter;
import app.alarm.PirPresenterImpl;
import app.alarm.PirView;
import app.base.BaseSettingActivity;
import alarm.dialog.DialogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HumanDetectionActivity extends BaseSettingActivity<PirPresenter> implements PirView {

    /**
     * Rows of the layout, looked up in initViews; alarmSwitch and durationItem stay disabled until
     * the presenter reports loaded values.
     */
    public ListSelectItem alarmSwitch, durationItem, sectionOneItem, timeOneItem,
            sectionTwoItem, timeTwoItem, weekOneItem, weekTwoItem;

    /**
     * Set by user edits and picker results and cleared in showMessage; onBackPressed uses it to
     * decide whether to ask before leaving.
     */
    public boolean modified = false;

    /**
     * Each is [start, end], and each of those is {hour, minute}; filled from loaded "HH:mm"
     * strings or picker results and handed back to the picker as its initial values.
     */
    public int[][] sectionOneTimes, sectionTwoTimes;

    /**
     * Day masks of the two sections, taken from the loaded settings or the week picker and passed
     * unchanged by commitSettings.
     */
    public int weekMaskOne, weekMaskTwo;

    @Override
    public void onLoadData(boolean showProgress) {
        // Passes 0 as the second argument, the same value commitSettings gives savePir; the
        // showProgress flag is not used here.
        presenter.loadPir(getDevId(),0);
    }

    @Override
    public void onDevIdChanged(boolean settingsChanged) {
        super.onDevIdChanged(settingsChanged);
    }

    @Override
    public void onCreateView() {
        super.onCreateView();
        // setContentView must come before initViews, since every findViewById there needs the
        // inflated layout; initTimeArrays must run before showPirTimeSections writes hours and
        // minutes into the arrays.
        setContentView(R.layout.idrset_human_detection_act);
        initViews();
        initTimeArrays();
    }

    public final void initTimeArrays() {
        // Allocates the start and end {hour, minute} rows up front so loading and the pickers can
        // index [0] and [1] before any value arrives; both start at 00:00.
        sectionOneTimes = new int[2][2];
        sectionTwoTimes = new int[2][2];
    }

    public final void initViews() {
        ( (XTitleBar) findViewById(R.id.dev_set_title) ).setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                onBackPressed();
            }
        });

        ( (XTitleBar ) findViewById(R.id.dev_set_title)).setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                commitSettings();
            }
        });
        alarmSwitch = (ListSelectItem) findViewById(R.id.detection_alarm);
        durationItem = (ListSelectItem) findViewById(R.id.detection_duration);
        sectionOneItem = (ListSelectItem) findViewById(R.id.pir_time_section_one);
        sectionOneItem.setTitle(FunSDK.TS("PIR_Detect_Time_Period") + "1");
        sectionTwoItem = (ListSelectItem) findViewById(R.id.pir_time_section_two);
        sectionTwoItem.setTitle(FunSDK.TS("PIR_Detect_Time_Period") + "2");
        timeOneItem = (ListSelectItem) findViewById(R.id.pir_start_end_time_one);
        timeTwoItem = (ListSelectItem) findViewById(R.id.pir_start_end_time_two);
        weekOneItem = (ListSelectItem) findViewById(R.id.pir_week_one);
        weekTwoItem = (ListSelectItem) findViewById(R.id.pir_week_two);

        durationItem.setOnClickListener(this);
        weekOneItem.setOnClickListener(this);
        weekTwoItem.setOnClickListener(this);
        timeTwoItem.setOnClickListener(this);
        timeOneItem.setOnClickListener(this);

        //disable the views till we load settings
        alarmSwitch.setEnabled(false);
        durationItem.setEnabled(false);

        // The toggle-style items share one listener, which tells them apart by object identity.
        alarmSwitch.setOnRightClick(rightClickListener);
        sectionOneItem.setOnRightClick(rightClickListener);
        sectionTwoItem.setOnRightClick(rightClickListener);
        weekOneItem.setOnRightClick(rightClickListener);
        weekTwoItem.setOnRightClick(rightClickListener);
    }

    public final void commitSettings(){
        // The seekbar progress is an index into sensitivityValues, so progress 11 sends 15.
        float value = sensitivityValues[durationItem.getExtraSeekbar().getProgress()];
        // Both sections are staged on the presenter before savePir is called last; the time text
        // is whatever the row shows, such as "08:30-17:05".
        presenter.setSectionOne(sectionOneItem.getRightValue() == 1,
                timeOneItem.getRightText(),
                weekMaskOne);

        presenter.setSectionTwo(sectionTwoItem.getRightValue() == 1,
                timeTwoItem.getRightText(),
                weekMaskTwo);

        presenter.savePir(getDevId(),
                0,
                alarmSwitch.getRightValue() == 1,
                value);
    }

    @Override
    public void showMessage(String message) {
        // Clears modified, shows the fixed save-success text whatever message arrives, and closes
        // the screen.
        modified = false;
        Toast.makeText(this, FunSDK.TS("Save_Success"),Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void setPirEnabled(boolean enabled) {
        // The switch is enabled whichever state arrives; the detail block under it is shown only
        // when detection is on.
        alarmSwitch.setEnabled(true);
        alarmSwitch.setRightImage(enabled ? 1 : 0);
        setViewVisibility(R.id.detection_alarm_ll,enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1 to 4 match the ones onItemClick passes when starting the pickers. A
        // result code of -1 is Activity.RESULT_OK; anything else leaves the current values
        // untouched.
        switch (requestCode) {
            case 1:
                if (resultCode == -1) {
                    // When the picker reports interDay, its times are rejected with a warning and
                    // nothing is stored or marked modified.
                    boolean bInTheDay = data.getBooleanExtra("interDay", false);
                    if (bInTheDay) {
                        Toast.makeText(this, FunSDK.TS("End_Time_Greater_Than_Begin_Time"),Toast.LENGTH_LONG).show();
                    } else {
                        modified = true;
                        // The returned arrays replace the rows outright; if either is missing the
                        // row text stays as it was. Example: start {8, 30} and end {17, 5} show
                        // "08:30-17:05".
                        sectionOneTimes[0] = data.getIntArrayExtra("startTime");
                        sectionOneTimes[1] = data.getIntArrayExtra("endTime");
                        if(sectionOneTimes[0] != null && sectionOneTimes[1] != null) {
                            String str = String.format("%02d:%02d-%02d:%02d",
                                    sectionOneTimes[0][0], sectionOneTimes[0][1],
                                    sectionOneTimes[1][0], sectionOneTimes[1][1]);
                            timeOneItem.setRightText(str);
                        }
                    }
                }
                break;
            case 2:
                if (resultCode == -1) {
                    boolean bInTheDay = data.getBooleanExtra("interDay", false);
                    if (bInTheDay) {
                        Toast.makeText(this, FunSDK.TS("End_Time_Greater_Than_Begin_Time"),Toast.LENGTH_LONG).show();
                    } else {
                        modified = true;
                        // Same handling as case 1, applied to the second section's arrays and row.
                        sectionTwoTimes[0] = data.getIntArrayExtra("startTime");
                        sectionTwoTimes[1] = data.getIntArrayExtra("endTime");
                        if(sectionTwoTimes[0] != null && sectionTwoTimes[1] != null) {
                            String str = String.format("%02d:%02d-%02d:%02d",
                                    sectionTwoTimes[0][0], sectionTwoTimes[0][1],
                                    sectionTwoTimes[1][0], sectionTwoTimes[1][1]);
                            timeTwoItem.setRightText(str);
                        }
                    }
                }
                break;
            case 3:
                if (resultCode == -1) {
                    modified = true;
                    // A missing WeekMask extra yields 0; the row text comes from
                    // WeekSelectActivity.getWeekText.
                    weekMaskOne = data.getIntExtra("WeekMask", 0);
                    weekOneItem.setRightText(WeekSelectActivity.getWeekText(weekMaskOne));
                }
                break;
            case 4:
                if (resultCode == -1) {
                    modified = true;
                    weekMaskTwo = data.getIntExtra("WeekMask", 0);
                    weekTwoItem.setRightText(WeekSelectActivity.getWeekText(weekMaskTwo));
                }
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // With unsaved edits a confirm dialog appears; its confirm action closes the screen
        // without calling commitSettings, and its cancel action has no listener.
        if(modified)
            DialogUtils.showConfirmAndCancelDefault(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            },null);
        else super.onBackPressed();
    }

    @Override
    public void onItemClick(int id) {
        switch (id) {
            case R.id.detection_duration:
                // Tapping the duration row expands or collapses its seekbar rather than opening a
                // picker.
                durationItem.toggleExtraView();
                break;
            case R.id.pir_start_end_time_one:
                // Request codes 1 to 4 here must match the cases in onActivityResult; the stored
                // rows are passed so the picker opens on the current times.
                StartEndTimeSetActivity.startForResult(this, getDevId(), sectionOneTimes[0], sectionOneTimes[1], 1);
                break;
            case R.id.pir_start_end_time_two:
                StartEndTimeSetActivity.startForResult(this, getDevId(), sectionTwoTimes[0], sectionTwoTimes[1], 2);
                break;
            case R.id.pir_week_one:
                WeekSelectActivity.startForResult(this, weekMaskOne, 2, 3);
                break;
            case R.id.pir_week_two:
                WeekSelectActivity.startForResult(this, weekMaskTwo, 2, 4);
                break;
        }
    }

    public ListSelectItem.OnRightClickListener rightClickListener = new ListSelectItem.OnRightClickListener() {
        @Override
        public void onRightClick(ListSelectItem item, View view) {
            // Any tap that reaches this listener marks the screen modified, even one that only
            // opens a picker.
            modified = true;
            if(item == alarmSwitch) {
                // The detail block's visibility follows the switch's current right value.
                setViewVisibility(R.id.detection_alarm_ll,alarmSwitch.getRightValue() == 1 ? View.VISIBLE : View.GONE);
            } else if(item == sectionOneItem) {
                // A disabled section hides its time and week rows; their values are kept and still
                // sent by commitSettings.
                if (sectionOneItem.getRightValue() == 1) {
                    timeOneItem.setVisibility(View.VISIBLE);
                    weekOneItem.setVisibility(View.VISIBLE);
                } else {
                    timeOneItem.setVisibility(View.GONE);
                    weekOneItem.setVisibility(View.GONE);
                }
            } else if(item == sectionTwoItem) {
                if (sectionTwoItem.getRightValue() == 1) {
                    timeTwoItem.setVisibility(View.VISIBLE);
                    weekTwoItem.setVisibility(View.VISIBLE);
                } else {
                    timeTwoItem.setVisibility(View.GONE);
                    weekTwoItem.setVisibility(View.GONE);
                }
            } else if(item == timeOneItem || item == timeTwoItem || item == weekOneItem || item == weekTwoItem) {
                // Picker rows reaching here open the same picker as a row tap, chosen by the row's
                // view id.
                onItemClick(item.getId());
            }
        }
    };

    /**
     * Ascending duration steps; the seekbar position is an index into this array, from 0.6 at
     * index 0 to 180 at index 25.
     */
    public float[] sensitivityValues = new float[] {0.6f, 1f, 2f, 3f, 4f, 5f,6f, 7f, 8f, 9f, 10f, 15f, 20f, 25f, 30f, 40f, 50f, 60f, 70f, 80f, 90f, 100f, 120f, 140f, 160f, 180f};

    // Index of the first range (previous value, current value] holding the value, 0 if none
    public final int findSensitivityIndex(float value) {
        // For 2.5 the ranges (0, 0.6], (0.6, 1] and (1, 2] miss and (2, 3] matches, giving 3;
        // zero, negatives and anything above 180 fall through to index 0, which is 0.6.
        float min = 0f;
        for(int i = 0; i < sensitivityValues.length; i++) {
            if(value > min && value <= sensitivityValues[i])
                return i;
            min = sensitivityValues[i];
        }
        return 0;
    }


    @Override
    public PirPresenter createPresenter() {
        return new PirPresenterImpl(this);
    }


    @Override
    public void showPirCheckTime(final float value) {
        durationItem.setEnabled(true);
        SeekBar seekBar = durationItem.getExtraSeekbar();
        // Max is length minus one so every progress value is a valid index into sensitivityValues.
        seekBar.setMax(sensitivityValues.length - 1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only index 0 holds a fraction, so it is shown as a float, "0.6"; every other
                // step is cast to int to show "15" rather than "15.0".
                if(progress == 0) {
                    durationItem.setRightText(sensitivityValues[progress] + FunSDK.TS("s"));
                } else {
                    durationItem.setRightText( ((int) sensitivityValues[progress]) + FunSDK.TS("s"));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Only touch-driven changes mark the screen modified; the setProgress call below
                // fires onProgressChanged but not onStartTrackingTouch.
                modified = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The device value is snapped up to the next listed step; the label is then set directly
        // because setProgress does not notify the listener when progress is unchanged, as with
        // index 0 on a fresh seekbar.
        int index = findSensitivityIndex(value);
        seekBar.setProgress(index);
        if(index == 0) {
            durationItem.setRightText(sensitivityValues[index] + FunSDK.TS("s"));
        } else {
            durationItem.setRightText(((int)sensitivityValues[index]) + FunSDK.TS("s"));
        }
    }

    @Override
    public void showPirTimeSections(AlarmInfoBean.PirTimeSections sections) {
        // Both section switches become visible once this callback runs, even when sections is
        // null.
        sectionOneItem.setVisibility(View.VISIBLE);
        sectionTwoItem.setVisibility(View.VISIBLE);
        if(sections != null) {
            AlarmInfoBean.PirTimeSections.PirTimeSection section;
            section = sections.PirTimeSectionOne;
            if(section != null) {
                sectionOneItem.setRightImage(section.Enable ? 1 : 0);
                timeOneItem.setVisibility(section.Enable ? View.VISIBLE : View.GONE);
                weekOneItem.setVisibility(section.Enable ? View.VISIBLE : View.GONE);
                // The row shows the device strings joined by a dash, while the arrays below hold
                // them as numbers for the picker.
                String timeOne = section.StartTime + "-" + section.EndTime;
                timeOneItem.setRightText(timeOne);
                // "08:30" parses to a Date in the default time zone and getHours/getMinutes read
                // it back in the same zone, giving {8, 30}. A failed StartTime parse also skips
                // the EndTime parse, leaving earlier values in place.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                try {
                    Date d = simpleDateFormat.parse(section.StartTime);
                    if(d != null) {
                        sectionOneTimes[0][0] = d.getHours();
                        sectionOneTimes[0][1] = d.getMinutes();
                    }
                    d = simpleDateFormat.parse(section.EndTime);
                    if(d != null) {
                        sectionOneTimes[1][0] = d.getHours();
                        sectionOneTimes[1][1] = d.getMinutes();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The loaded mask is kept for commitSettings and for the week picker's initial
                // selection.
                weekMaskOne = section.WeekMask;
                weekOneItem.setRightText(WeekSelectActivity.getWeekText(weekMaskOne));
            }
            section = sections.PirTimeSectionTwo;
            if(section != null) {
                // Mirrors section one for the second section's switch, rows, arrays and mask.
                sectionTwoItem.setRightImage(section.Enable ? 1 : 0);
                timeTwoItem.setVisibility(section.Enable ? View.VISIBLE : View.GONE);
                weekTwoItem.setVisibility(section.Enable ? View.VISIBLE : View.GONE);
                String timeTwo = section.StartTime + "-" + section.EndTime;
                timeTwoItem.setRightText(timeTwo);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                try {
                    Date d = simpleDateFormat.parse(section.StartTime);
                    if(d != null) {
                        sectionTwoTimes[0][0] = d.getHours();
                        sectionTwoTimes[0][1] = d.getMinutes();
                    }
                    d = simpleDateFormat.parse(section.EndTime);
                    if(d != null) {
                        sectionTwoTimes[1][0] = d.getHours();
                        sectionTwoTimes[1][1] = d.getMinutes();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                weekMaskTwo = section.WeekMask;
                weekTwoItem.setRightText(WeekSelectActivity.getWeekText(weekMaskTwo));
            }
        }
    }
}
