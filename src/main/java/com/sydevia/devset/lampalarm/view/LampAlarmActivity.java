/*
 * Edits the lamp-linked alarm settings of the current device and saves them back. onSetup inflates
 * and wires the list items, then creates the presenter and asks it for the config. The presenter
 * answers through onLightLinkAlarmLoaded, which fills the switches, times and seek bar, and
 * through onLightLinkAlarmSaved after saveConfig. User edits reach the presenter's setters along
 * three paths: row taps through onStateChanged, right-side taps through onRightClick, and time
 * picks through onDateSelected. The presenter holds the edited values until the title bar's save
 * action sends them.
 */
package com.sydevia.devset.lampalarm.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.devset.lamplink.view.LampLinkActivity;
import com.sydevia.dialog.DateNumberPickDialog;
import com.sydevia.dialog.TimePickBottomDialog;

import app.base.BaseActivity;
import app.device.AppDataManager;
import app.lightlinkalarm.callback.LightLinkAlarmListener;
import app.lightlinkalarm.presenter.LightLinkAlarmPresenter;

public class LampAlarmActivity extends BaseActivity implements LightLinkAlarmListener, ListSelectItem.OnRightClickListener, DateNumberPickDialog.DateSelectListener {
    public XTitleBar titleBar;
    public ListSelectItem enableItem, startTimeItem, endTimeItem, allDayItem, lightOnTimeItem, lightOn30SecItem, linkDevItem;
    public TimePickBottomDialog startTimePicker, endTimePicker;
    public LightLinkAlarmPresenter presenter;

    public SeekBar lightOnSeekBar;

    @Override
    public void onSetup(Bundle bundle) {
        setContentView(R.layout.activity_lamp_alarm);
        // Views must exist before the presenter is created, because its load callback writes
        // straight into these fields.
        initViews();
        initPresenter();
    }

    public final void initViews() {
        titleBar = (XTitleBar) findViewById(R.id.lamp_alarm_xtb);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        titleBar.setRightTvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                // The loading indicator is dismissed in onLightLinkAlarmSaved, whether or not the save
                // succeeded.
                getAppHelper().show();
                // Sends whatever values the setters have received since loading.
                presenter.saveConfig();
            }
        });
        enableItem = findViewById(R.id.lsi_lamp_alarm_enable);
        linkDevItem = findViewById(R.id.lsi_lamp_alarm_link_dev_set);
        allDayItem = findViewById(R.id.lsi_lamp_alarm_period_all_day);
        lightOn30SecItem = findViewById(R.id.lsi_lamp_alarm_light_on_30_sec);
        endTimeItem = findViewById(R.id.lsi_lamp_alarm_period_end_time);
        startTimeItem = findViewById(R.id.lsi_lamp_alarm_period_start_time);
        lightOnTimeItem = findViewById(R.id.lsi_lamp_alarm_light_on_time_set);
        lightOnSeekBar = lightOnTimeItem.getExtraSeekbar();
        // The activity is its own seek bar listener, so drags arrive in onProgressChanged below.
        lightOnSeekBar.setOnSeekBarChangeListener(this);
        // Progress 0..29 maps to a light time of 1..30
        lightOnSeekBar.setMax(29);
        enableItem.setOnRightClick(this);
        linkDevItem.setOnRightClick(this);
        allDayItem.setOnRightClick(this);
        lightOn30SecItem.setOnRightClick(this);
        startTimeItem.setOnRightClick(this);
        endTimeItem.setOnRightClick(this);
        // Row taps on these items are handled by id in onStateChanged.
        enableItem.setOnClickListener(this);
        linkDevItem.setOnClickListener(this);
        allDayItem.setOnClickListener(this);
        lightOn30SecItem.setOnClickListener(this);
        startTimeItem.setOnClickListener(this);
        endTimeItem.setOnClickListener(this);
        lightOnTimeItem.setOnClickListener(this);
    }

    public final void initPresenter() {
        // The presenter is tied to the device id current at creation, with this activity as its
        // callback listener.
        presenter = new LightLinkAlarmPresenter(AppDataManager.getInstance().currentDevId, this);
        presenter.requestConfig();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // No SDK messages are handled by this screen.
        return 0;
    }

    @Override
    public void onLightLinkAlarmLoaded(boolean loaded) {
        // The loading indicator is dismissed on both outcomes; after a failed load the views keep
        // their layout defaults.
        getAppHelper().dismiss();
        if (loaded) {
            enableItem.setRightImage(presenter.isEnable() ? 1 : 0);
            // The settings container is shown only while the enable switch is on.
            setViewVisibility2(R.id.ll_lamp_alarm_set, enableItem.getRightValue() == 1 ? View.VISIBLE : View.GONE);
            // Work period mode 0 means all day, so the start and end rows are hidden; any other
            // mode shows them.
            if (presenter.getWorkPeriodMode() == 0) {
                allDayItem.setRightImage(1);
                startTimeItem.setVisibility(View.GONE);
                endTimeItem.setVisibility(View.GONE);
            } else {
                allDayItem.setRightImage(0);
                startTimeItem.setVisibility(View.VISIBLE);
                endTimeItem.setVisibility(View.VISIBLE);
            }
            // Light mode 0 is the fixed 30-second light, so the custom time row is hidden.
            if (presenter.getLightMode() == 0) {
                lightOn30SecItem.setRightImage(1);
                lightOnTimeItem.setVisibility(View.GONE);
            } else {
                lightOn30SecItem.setRightImage(0);
                lightOnTimeItem.setVisibility(View.VISIBLE);
            }

            int[] startTime = presenter.getStartTime();
            // Times with fewer than two entries leave the row text as it was; {7, 5} is shown as
            // "07:05".
            if (startTime != null && startTime.length >= 2) {
                startTimeItem.setRightText(String.format("%02d:%02d", startTime[0], startTime[1]));
            }
            int[] endTime = presenter.getEndTime();
            if (endTime != null && endTime.length>=2) {
                endTimeItem.setRightText(String.format("%02d:%02d", endTime[0], endTime[1]));
            }
            // Light time 10 gives progress 9. SeekBar clamps out-of-range values, so a light time
            // of 0 shows as progress 0.
            lightOnSeekBar.setProgress(presenter.getLightTime()-1);
            lightOnTimeItem.setRightText(presenter.getLightTime() + FunSDK.TS("m"));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        // Only drags by the user are written back, so the setProgress call during loading does not
        // push a value into the presenter. Progress 4 stores a light time of 5.
        if (fromUser) {
            lightOnTimeItem.setRightText((progress + 1) + FunSDK.TS("m"));
            presenter.setLightTime(progress + 1);
        }

    }

    @Override
    public void onStateChanged(int id) {
        // Receives the id of the tapped row. Unlike onRightClick, switch rows flip their own image
        // here before the presenter is updated.
        switch (id) {
            case R.id.lsi_lamp_alarm_enable:
                enableItem.setRightImage(enableItem.getRightValue() == 1 ? 0 : 1);
                // Turning the alarm off hides the whole settings container, but the values already
                // set stay in the presenter.
                setViewVisibility2(R.id.ll_lamp_alarm_set, enableItem.getRightValue() == 1 ? View.VISIBLE : View.GONE);
                presenter.setEnable(enableItem.getRightValue() == 1 ? true : false);
                break;
            case R.id.lsi_lamp_alarm_link_dev_set:
                // Linked devices are edited on their own screen; nothing is saved from here.
                startActivity(new Intent(this, LampLinkActivity.class));
                break;
            case R.id.lsi_lamp_alarm_period_all_day:
                // Turning all-day on stores mode 0 and hides the period rows; turning it off
                // stores mode 1 and shows them.
                allDayItem.setRightImage(allDayItem.getRightValue() == 1 ? 0 : 1);
                if (allDayItem.getRightValue() == 1) {
                    presenter.setWorkPeriodMode(0);
                    startTimeItem.setVisibility(View.GONE);
                    endTimeItem.setVisibility(View.GONE);
                } else {
                    presenter.setWorkPeriodMode(1);
                    startTimeItem.setVisibility(View.VISIBLE);
                    endTimeItem.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.lsi_lamp_alarm_light_on_30_sec:
                // Turning the 30-second option on stores light mode 0; turning it off stores mode
                // 1 and shows the custom time row.
                lightOn30SecItem.setRightImage(lightOn30SecItem.getRightValue() == 1 ? 0 : 1);
                if (lightOn30SecItem.getRightValue() == 1) {
                    presenter.setLightMode(0);
                    lightOnTimeItem.setVisibility(View.GONE);
                } else {
                    presenter.setLightMode(1);
                    lightOnTimeItem.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.lsi_lamp_alarm_light_on_time_set:
                // Whether the extra seek bar view is expanded follows the item's right value.
                if (lightOnTimeItem.getRightValue() == 1) {
                    lightOnTimeItem.showExtraView(true);
                } else {
                    lightOnTimeItem.showExtraView(false);
                }
                break;
            case R.id.lsi_lamp_alarm_period_start_time:
                // Each picker is built once and reused. Its result code, 0 for start and 1 for
                // end, tells onDateSelected which time was picked.
                if (startTimePicker == null) {
                    startTimePicker = new TimePickBottomDialog();
                    startTimePicker.setResultCode(0);
                    startTimePicker.setListener(this);
                }
                int[] startTime = presenter.getStartTime();
                // If the presenter has no valid start time, the picker is not shown at all.
                if (startTime != null && startTime.length>=2) {
                    startTimePicker.setSelectedTime(startTime[0], startTime[1]);
                    startTimePicker.show(getSupportFragmentManager(), "startTime");
                }
                break;
            case R.id.lsi_lamp_alarm_period_end_time:
                if (endTimePicker == null) {
                    endTimePicker = new TimePickBottomDialog();
                    endTimePicker.setResultCode(1);
                    endTimePicker.setListener(this);
                }
                int[] endTime = presenter.getEndTime();
                // If the presenter has no valid end time, the picker is not shown.
                if (endTime != null && endTime.length>=2) {
                    endTimePicker.setSelectedTime(endTime[0], endTime[1]);
                    endTimePicker.show(getSupportFragmentManager(), "endTime");
                }
                break;
        }
    }

    @Override
    public void onLightLinkAlarmSaved(boolean saved) {
        getAppHelper().dismiss();
        // A successful save closes the screen. A failed save keeps it open with the edits intact,
        // so the user can save again.
        if (saved) {
            Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
            finish();
        } else {
            Toast.makeText(this, FunSDK.TS("Save_Failed"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRightClick(ListSelectItem listSelectItem, View view) {
        // This handler does not flip any switch image. It acts on the value the item reports, and
        // rows that are not switches are forwarded to performClick.
        switch (listSelectItem.getId()) {
            case R.id.lsi_lamp_alarm_enable:
                setViewVisibility2(R.id.ll_lamp_alarm_set, enableItem.getRightValue() == 1 ? View.VISIBLE : View.GONE);
                presenter.setEnable(enableItem.getRightValue() == 1 ? true : false);
                break;
            case R.id.lsi_lamp_alarm_link_dev_set:
            case R.id.lsi_lamp_alarm_period_end_time:
            case R.id.lsi_lamp_alarm_period_start_time:
                // performClick goes through the click listener set in initViews, so these rows
                // behave like a row tap.
                listSelectItem.performClick();
                break;
            case R.id.lsi_lamp_alarm_period_all_day:
                if (allDayItem.getRightValue() == 1) {
                    presenter.setWorkPeriodMode(0);
                    startTimeItem.setVisibility(View.GONE);
                    endTimeItem.setVisibility(View.GONE);
                } else {
                    presenter.setWorkPeriodMode(1);
                    startTimeItem.setVisibility(View.VISIBLE);
                    endTimeItem.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.lsi_lamp_alarm_light_on_30_sec:
                if (lightOn30SecItem.getRightValue() == 1) {
                    presenter.setLightMode(0);
                    lightOnTimeItem.setVisibility(View.GONE);
                } else {
                    presenter.setLightMode(1);
                    lightOnTimeItem.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.lsi_lamp_alarm_light_on_time_set:
                // Routed the same way as the other non-switch rows.
                listSelectItem.performClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSelected(String year, String month, String day, String hour, String minute, int resultCode) {
        // Result code 0 comes from the start picker and 1 from the end picker; any other code is
        // ignored.
        if (resultCode == 0) {
            // hour and minute must be decimal strings, otherwise Integer.parseInt throws
            // NumberFormatException.
            int startHour = Integer.parseInt(hour);
            int startMinute = Integer.parseInt(minute);
            presenter.setStartTime(startHour, startMinute);
            // The picker's strings are shown exactly as given, so any zero padding here depends on
            // the picker, while loading pads with %02d.
            startTimeItem.setRightText(hour + ":" + minute);
        } else if (resultCode == 1) {
            int endHour = Integer.parseInt(hour);
            int endMinute = Integer.parseInt(minute);
            presenter.setEndTime(endHour, endMinute);
            // As with the start time, the end time takes effect only after a save.
            endTimeItem.setRightText(hour + ":" + minute);
        }
    }
}
