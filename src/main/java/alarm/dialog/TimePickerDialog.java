package alarm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.HandleConfigData;
import com.sydevia.devset.StartEndTimeSetActivity;
import com.sydevia.devset.WeekSelectActivity;
import com.sydevia.entity.TimeItem;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.ui.adapter.TimeSlotAdapter;

import java.util.ArrayList;

/**
 * The alarm schedule of the current device: its five time periods (columns 1 to 5 of the
 * motion-detect TimeSection table, one row per weekday, entries like "1 08:00:00-18:00:00"). A tap
 * asks for the period's start and end time, then its weekdays (none switches it off), through the
 * activity's results (onPicked); Save sends the changed schedule. editMode is true once a period
 * has changed.
 */
public class TimePickerDialog implements IFunSDKResult {
    public AlarmInfoBean alarmInfo;
    public boolean editMode;
    private final Activity activity;
    private final Dialog dialog;
    private final ArrayList<TimeItem> items = new ArrayList<>();
    private final TimeSlotAdapter adapter;
    private final int handle;
    private int position;
    private String time;

    public TimePickerDialog(Activity activity) {
        this.activity = activity;
        handle = FunSDK.RegUser(this);
        adapter = new TimeSlotAdapter(activity, items);
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pickTimes(position);
            }
        });
        Button saveButton = new Button(activity);
        saveButton.setText(FunSDK.TS("Save"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(listView);
        root.addView(saveButton);
        dialog = new Dialog(activity);
        dialog.setContentView(root);
    }

    public void show() {
        alarmInfo = AppDataManager.getInstance().alarmInfoBean;
        if (alarmInfo == null || alarmInfo.EventHandler == null || alarmInfo.EventHandler.TimeSection == null) {
            Toast.makeText(activity, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
            return;
        }
        items.clear();
        String[][] sections = alarmInfo.EventHandler.TimeSection;
        for (int section = 1; section < sections[0].length; section++) {
            items.add(readPeriod(sections, section));
        }
        adapter.notifyDataSetChanged();
        dialog.show();
    }

    private TimeItem readPeriod(String[][] sections, int section) {
        int weekMask = 0;
        for (int day = 0; day < sections.length; day++) {
            if (sections[day][section].startsWith("1")) {
                weekMask |= 1 << day;
            }
        }
        return new TimeItem(sections[0][section].substring(2), WeekSelectActivity.getWeekText(weekMask), weekMask, weekMask != 0);
    }

    private void pickTimes(int position) {
        this.position = position;
        String time = items.get(position).getTime();
        StartEndTimeSetActivity.startForResult(activity, AppDataManager.getInstance().currentDevId,
                clock(time, 0), clock(time, 9), 6);
    }

    /** {hour, minute} of the clock time that starts at index at of "HH:mm:ss-HH:mm:ss". */
    private static int[] clock(String time, int at) {
        return new int[]{Integer.parseInt(time.substring(at, at + 2)), Integer.parseInt(time.substring(at + 3, at + 5))};
    }

    /** The picked times (request 6) ask for the weekdays; the picked weekdays (request 7) change the period. */
    public void onPicked(int requestCode, Intent data) {
        if (requestCode == 6) {
            int[] start = data.getIntArrayExtra("startTime");
            int[] end = data.getIntArrayExtra("endTime");
            time = String.format("%02d:%02d:00-%02d:%02d:00", start[0], start[1], end[0], end[1]);
            WeekSelectActivity.startForResult(activity, items.get(position).getWeekMask(), ListView.CHOICE_MODE_MULTIPLE, 7);
        } else {
            String[][] sections = alarmInfo.EventHandler.TimeSection;
            new TimeItem(time, "", data.getIntExtra("WeekMask", 0), true).setTimeSection(position + 1, sections);
            updateTime(position, readPeriod(sections, position + 1));
        }
    }

    public void updateTime(int position, TimeItem timeItem) {
        editMode = true;
        adapter.updateItem(position, timeItem);
    }

    private void save() {
        if (!editMode) {
            dialog.dismiss();
            return;
        }
        FunSDK.DevSetConfigByJson(handle, AppDataManager.getInstance().currentDevId, "Detect.MotionDetect",
                HandleConfigData.getSendData(BaseActivity.appendDeviceIndex("Detect.MotionDetect"), alarmInfo), 0, 5000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.arg1 < 0) {
            ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
        } else {
            editMode = false;
            Toast.makeText(activity, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
            dialog.dismiss();
        }
        return 0;
    }

    public void destroy() {
        dialog.dismiss();
        FunSDK.UnRegUser(handle);
    }
}
