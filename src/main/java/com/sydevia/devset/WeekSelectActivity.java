package com.sydevia.devset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elsys.app.elsys.pro.R;
import com.lib.MsgContent;
import com.ui.controls.XTitleBar;

import java.text.DateFormatSymbols;
import java.util.Arrays;

import app.base.BaseActivity;

/**
 * Picks weekdays as a mask, bit 0 Sunday to bit 6 Saturday, and returns it as "WeekMask".
 */
public class WeekSelectActivity extends BaseActivity {
    public ListView weekList;

    /**
     * choiceMode is a ListView choice mode: 2 (CHOICE_MODE_MULTIPLE) lets several days be picked.
     */
    public static void startForResult(Activity activity, int weekMask, int choiceMode, int requestCode) {
        Intent intent = new Intent(activity, WeekSelectActivity.class);
        intent.putExtra("WeekMask", weekMask);
        intent.putExtra("choiceMode", choiceMode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The short names of the days in the mask, e.g. 0x41 gives "Sun Sat".
     */
    public static String getWeekText(int weekMask) {
        String[] dayNames = new DateFormatSymbols().getShortWeekdays();
        StringBuilder text = new StringBuilder();
        for (int day = 0; day < 7; day++) {
            if ((weekMask & (1 << day)) != 0) {
                text.append(dayNames[day + 1]).append(' ');
            }
        }
        return text.toString().trim();
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_week_select);
        XTitleBar titleBar = findViewById(R.id.set_week);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        titleBar.setRightTvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                int weekMask = 0;
                for (int day = 0; day < 7; day++) {
                    if (weekList.isItemChecked(day)) {
                        weekMask |= 1 << day;
                    }
                }
                setResult(RESULT_OK, new Intent().putExtra("WeekMask", weekMask));
                finish();
            }
        });
        int choiceMode = getIntent().getIntExtra("choiceMode", ListView.CHOICE_MODE_MULTIPLE);
        String[] dayNames = Arrays.copyOfRange(new DateFormatSymbols().getWeekdays(), 1, 8);
        weekList = findViewById(R.id.lv_week);
        weekList.setChoiceMode(choiceMode);
        weekList.setAdapter(new ArrayAdapter<>(this, choiceMode == ListView.CHOICE_MODE_SINGLE
                ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_multiple_choice, dayNames));
        int weekMask = getIntent().getIntExtra("WeekMask", 0);
        for (int day = 0; day < 7; day++) {
            weekList.setItemChecked(day, (weekMask & (1 << day)) != 0);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onStateChanged(int id) {
    }
}
