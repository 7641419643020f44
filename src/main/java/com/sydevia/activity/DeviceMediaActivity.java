/*
 * Lists the pictures stored on a device for one day and lets the user pick a date, pull to
 * refresh, load more, or open an item. searchFiles builds a search over the chosen day and calls
 * DevFindFile, passing loadLess (0 for a fresh search, 1 for a load-more) as its final argument.
 * OnFunSDKResult clears fileList only when ex.seq is 0 and otherwise appends. Results are decoded
 * from bytes and sorted newest first, and the end time of the last item is kept in systemTime as
 * the cursor for the next load-more. The refreshing and loadingMore flags keep requests from
 * overlapping and are reset on every reply.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.util.ByteUtils;
import app.util.ScreenUtil;
import app.util.SharedPrefs;
import alarm.dialog.CalendarDialog;
import app.doorbell.wake.WakeUpBaseActivity;
import app.ui.adapter.MediaListAdapter;
import app.util.IndexParser;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.mobile.main.MyApplication;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.sydevia.widget.MyListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DeviceMediaActivity extends WakeUpBaseActivity implements ButtonCheck.OnButtonClickListener, XTitleBar.RightClickListener, CalendarDialog.DateListener {
    public MediaListAdapter adapter;
    public Calendar calendar;
    public ButtonCheck cancelButton;
    public List<H264_DVR_FILE_DATA> fileList;
    public H264_DVR_FINDINFO findInfo;
    public MyListView listView;
    public boolean loadingMore = false;
    public ButtonCheck downloadButton;
    public SDK_SYSTEM_TIME systemTime;
    public ButtonCheck selectButton;
    public ButtonCheck shareButton;
    public boolean refreshing = false;
    /**
     * This value is copied into st_1_nFileType of each new search.
     */
    public int fileType = 10;
    /**
     * Handles the list's pull gestures. A refresh re-runs the search for the current calendar day.
     * A load-more searches for files that end before the oldest file already loaded.
     */
    public MyListView.XListViewListener listViewListener = new MyListView.XListViewListener() {
        // Holds the time of the last accepted refresh in epoch milliseconds. Its starting value of
        // 0 lets the first pull through.
        private long lastRefreshTime = 0;

        @Override
        public void onRefresh() {
            long recTime = System.currentTimeMillis();
            // Refreshes within 10 seconds of the last one are only closed
            if (recTime - this.lastRefreshTime <= 10000 && !DeviceMediaActivity.this.refreshing) {
                DeviceMediaActivity.this.listView.stopRefresh();
                return;
            }
            if (DeviceMediaActivity.this.refreshing) {
                return;
            }
            this.lastRefreshTime = recTime;
            DeviceMediaActivity.this.refreshing = true;
            // Any picture search still running for the device is stopped before the day is
            // searched again.
            FunSDK.StopDevSearchPic(DeviceMediaActivity.this.obtainDeviceHandle(), DeviceMediaActivity.this.getDeviceName(), 0);
            DeviceMediaActivity.this.searchFiles(DeviceMediaActivity.this.calendar.getTime(), 0);
        }

        @Override
        public void onLoadMore() {
            // systemTime stays null until a reply with at least one file arrives, so a load-more
            // does nothing before then.
            if (DeviceMediaActivity.this.loadingMore || DeviceMediaActivity.this.systemTime == null) {
                DeviceMediaActivity.this.listView.stopLoadMore();
                return;
            }
            DeviceMediaActivity.this.loadingMore = true;
            // Calendar months are 0-based while the device time is 1-based, hence the minus 1. For
            // example, device month 3 becomes Calendar month 2.
            DeviceMediaActivity.this.calendar.set(DeviceMediaActivity.this.systemTime.st_0_year, DeviceMediaActivity.this.systemTime.st_1_month - 1, DeviceMediaActivity.this.systemTime.st_2_day, DeviceMediaActivity.this.systemTime.st_4_hour, DeviceMediaActivity.this.systemTime.st_5_minute, DeviceMediaActivity.this.systemTime.st_6_second);
            // Stepping back one second makes the new search end just before the end time of the
            // last loaded file.
            DeviceMediaActivity.this.calendar.setTimeInMillis(DeviceMediaActivity.this.calendar.getTimeInMillis() - 1000);
            DeviceMediaActivity.this.searchFiles(DeviceMediaActivity.this.calendar.getTime(), 1);
        }
    };
    public XTitleBar titleBar;

    @Override
    public boolean onButtonClick(ButtonCheck bc, boolean bSelected) {
        bc.getId();
        return false;
    }

    @Override
    public void onWakeSuccess(boolean isFish) {
        searchFiles(this.calendar.getTime(), 0);
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent ex) {
        // Both pull indicators are closed on success and on error alike, so a failed search still
        // ends the pull animation.
        if (this.refreshing) {
            this.refreshing = false;
            this.listView.stopRefresh();
        }
        if (this.loadingMore) {
            this.loadingMore = false;
            this.listView.stopLoadMore();
        }
        getAppHelper().dismiss();
        if (message.arg1 >= 0) {
            if (message.what == 5101) {
                // Only a fresh search (seq 0) clears the list, so a load-more appends to the files
                // already shown.
                if (!(this.fileList == null || ex.seq != 0)) {
                    this.fileList.clear();
                }
                // arg1 holds the record count. An array of that many empty structs is created and
                // then filled from pData in one pass.
                H264_DVR_FILE_DATA[] fileData = new H264_DVR_FILE_DATA[message.arg1];
                for (int i = 0; i < fileData.length; i++) {
                    fileData[i] = new H264_DVR_FILE_DATA();
                }
                ByteUtils.bytesToObj(fileData, ex.pData);
                for (H264_DVR_FILE_DATA file : fileData) {
                    Log.e(BaseActivity.TAG, file.toString());
                    this.fileList.add(file);
                }
                // Sorts by begin time, newest first. Equal begin times fall back to the number
                // parseBracketInt reads from each file name, higher first. For example, two files
                // starting in the same second with parsed values 3 and 1 are ordered 3, then 1.
                Collections.sort(this.fileList, new Comparator<H264_DVR_FILE_DATA>() {
                    @Override
                    public int compare(H264_DVR_FILE_DATA arg0, H264_DVR_FILE_DATA arg1) {
                        if (arg1.st_3_beginTime.getTime(0).compareTo(arg0.st_3_beginTime.getTime(0)) == 0) {
                            return IndexParser.parseBracketInt(ByteUtils.toText(arg1.st_2_fileName), 1) - IndexParser.parseBracketInt(ByteUtils.toText(arg0.st_2_fileName), 1);
                        }
                        return arg1.st_3_beginTime.getTime(0).compareTo(arg0.st_3_beginTime.getTime(0));
                    }
                });
                this.adapter.enableAutoLoad();
                if (this.fileList.size() <= 0) {
                    // An empty result leaves the empty view as it was and only tells the user that
                    // no pictures were found for the formatted day.
                    Toast.makeText(this, String.format(FunSDK.TS("No_Find_Pic"), ScreenUtil.formatDate("yyyy/MM/dd", this.calendar.getTime())), 1).show();
                } else {
                    findViewById(R.id.dev_album_empty).setVisibility(8);
                    // After sorting, the last entry has the earliest begin time, and its end time
                    // becomes the load-more cursor.
                    this.systemTime = this.fileList.get(this.fileList.size() - 1).st_4_endTime;
                }
            }
        } else if (message.arg1 == -70153) {
            // The toast uses the application context because finish follows immediately.
            Toast.makeText(MyApplication.getInstance(), FunSDK.TS("no_sd"), 0).show();
            finish();
        } else if (message.arg1 == -400010) {
            // Only a fresh search (seq 0) empties the list; a load-more keeps what is loaded.
            if (ex.seq == 0) {
                this.fileList.clear();
            }
            this.adapter.enableAutoLoad();
            if (this.fileList.isEmpty()) {
                findViewById(R.id.dev_album_empty).setVisibility(0);
            }
        } else {
            // Any other error hides the empty view and goes to the shared error display.
            findViewById(R.id.dev_album_empty).setVisibility(8);
            ErrorCodeManager.getInstance().showError(message.what, message.arg1, ex.str, false);
        }
        return 0;
    }

    @Override
    public void onStateChanged(int resId) {
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_device_media);
        this.calendar = Calendar.getInstance();
        bindViews();
        initListeners();
    }

    public final void initListeners() {
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Positions at or beyond the size of fileList are ignored.
                if (position < DeviceMediaActivity.this.fileList.size()) {
                    H264_DVR_FILE_DATA file = DeviceMediaActivity.this.fileList.get(position);
                    Intent intent = new Intent(DeviceMediaActivity.this, DeviceMediaViewActivity.class);
                    intent.putExtra("item", position);
                    intent.putExtra("fileData", file);
                    DeviceMediaActivity.this.startActivity(intent);
                }
            }
        });
        this.listView.setXListViewListener(this.listViewListener);
    }

    public final void bindViews() {
        this.titleBar = (XTitleBar) findViewById(R.id.device_media_title);
        RelativeLayout editLayout = (RelativeLayout) findViewById(R.id.device_edit_bottom);
        this.shareButton = (ButtonCheck) findViewById(R.id.edit_share);
        this.cancelButton = (ButtonCheck) findViewById(R.id.edit_cancle);
        this.selectButton = (ButtonCheck) findViewById(R.id.edit_select);
        this.downloadButton = (ButtonCheck) findViewById(R.id.edit_download);
        this.shareButton.setOnButtonClick(this);
        this.cancelButton.setOnButtonClick(this);
        this.selectButton.setOnButtonClick(this);
        this.downloadButton.setOnButtonClick(this);
        this.titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                DeviceMediaActivity.this.finish();
            }
        });
        this.titleBar.setRightIvClick(this);
        this.listView = (MyListView) findViewById(R.id.devPicture);
        // The list starts with load-more off and pull-to-refresh on.
        this.listView.setPullLoadEnable(false);
        this.listView.setPullRefreshEnable(true);
        this.fileList = new ArrayList<>();
        this.adapter = new MediaListAdapter(this, this.listView, this.fileList);
        // The per-device flag is stored under "is_fish" plus the device name, and it sets the
        // adapter's select mode.
        boolean isFish = SharedPrefs.getInstance(this).getBoolean("is_fish" + getDeviceName(), false);
        this.adapter.setSelectMode(isFish);
        this.listView.setAdapter(this.adapter);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStop() {
        // Any running picture search is stopped when the screen leaves the foreground.
        FunSDK.StopDevSearchPic(obtainDeviceHandle(), getDeviceName(), 0);
        super.onStop();
    }

    @Override
    public void onClick3() {
        // Opens a calendar for the device's jpg files and labels which days have pictures. The
        // chosen day comes back through onDateSelected.
        CalendarDialog dialog = new CalendarDialog(this, this.calendar, getDeviceName(), "jpg", 0, -1);
        dialog.haveDaysView.setText(FunSDK.TS("Have_Picture"));
        dialog.noDaysView.setText(FunSDK.TS("No_Picture"));
        dialog.setDateListener(this);
        dialog.showSafely();
    }

    @Override
    public void onDateSelected(int requestCode, Date date) {
        // Picking the same moment again does not search again. A different date replaces the
        // calendar time and starts a fresh search with seq 0.
        if (this.calendar.getTime().compareTo(date) != 0) {
            this.calendar.setTime(date);
            searchFiles(this.calendar.getTime(), 0);
        }
    }

    public final void searchFiles(Date date, int loadLess) {
        getAppHelper().show();
        // A new find struct is built for each search, so no field carries over from the previous
        // one.
        this.findInfo = new H264_DVR_FINDINFO();
        this.findInfo.st_1_nFileType = this.fileType;
        // The search uses channel 0.
        fillFindInfo(this.findInfo, date, 0, loadLess);
        FunSDK.DevFindFile(obtainDeviceHandle(), getDeviceName(), ByteUtils.toBytes(this.findInfo), 1000, 10000, loadLess);
    }

    public final void fillFindInfo(H264_DVR_FINDINFO pFindInfo, Date date, int nChn, int loadLess) {
        Calendar curTime = Calendar.getInstance();
        curTime.setTime(date);
        // Calendar fields 1, 2 and 5 are YEAR, MONTH (0-based, hence the +1) and DAY_OF_MONTH. The
        // search always starts at midnight of that day.
        pFindInfo.st_2_startTime.st_0_dwYear = curTime.get(1);
        pFindInfo.st_2_startTime.st_1_dwMonth = curTime.get(2) + 1;
        pFindInfo.st_2_startTime.st_2_dwDay = curTime.get(5);
        pFindInfo.st_2_startTime.st_3_dwHour = 0;
        pFindInfo.st_2_startTime.st_4_dwMinute = 0;
        pFindInfo.st_2_startTime.st_5_dwSecond = 0;
        pFindInfo.st_3_endTime.st_0_dwYear = curTime.get(1);
        pFindInfo.st_3_endTime.st_1_dwMonth = curTime.get(2) + 1;
        pFindInfo.st_3_endTime.st_2_dwDay = curTime.get(5);
        // A fresh search covers the whole day up to 23:59:59. A load-more ends at the given time,
        // so a cursor of 14:30:05 searches from 00:00:00 to 14:30:05 of that day.
        if (loadLess == 0) {
            pFindInfo.st_3_endTime.st_3_dwHour = 23;
            pFindInfo.st_3_endTime.st_4_dwMinute = 59;
            pFindInfo.st_3_endTime.st_5_dwSecond = 59;
        } else {
            // Fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND.
            pFindInfo.st_3_endTime.st_3_dwHour = curTime.get(11);
            pFindInfo.st_3_endTime.st_4_dwMinute = curTime.get(12);
            pFindInfo.st_3_endTime.st_5_dwSecond = curTime.get(13);
        }
        pFindInfo.st_0_nChannelN0 = nChn;
    }
}
