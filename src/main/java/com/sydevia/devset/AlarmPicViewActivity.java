/*
 * Shows the picture attached to an alarm record and offers sharing, saving, local playback and
 * cloud playback starting at the alarm's start time. onSetup builds the views, then initData reads
 * the intent extras and either shows the cached picture or starts a download, whose outcome
 * arrives in OnFunSDKResult; onNewIntent reruns initData for a new alarm. Buttons act only once
 * showPicIfExists has set picLoaded. The local playback search goes through a BitmapEncoder that
 * reports back to onSearchResult or onSearchError, which reuse the timeParts and findInfo that
 * searchVideo filled in.
 */
package com.sydevia.devset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMPIC_REQ;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.main.MyApplication;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.sydevia.activity.CloudPlayBackActivity;
import com.sydevia.activity.PlayBackActivity;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.widget.DisplayImageView;

import app.util.ByteUtils;
import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.util.ScreenUtil;
import app.settings.SettingsStore;
import app.devicelist.PositionListener;
import alarm.dialog.DialogUtils;
import app.playback.file.BitmapEncoder;
import app.playback.file.FileSearcher;
import app.util.DeviceUtils;
import app.util.EventDispatcher;
import app.util.FileUtils;
import app.util.ImageSaver;
import app.util.ShareHelper;
import app.ui.dialog.LoadingDialog;

import java.io.File;

public class AlarmPicViewActivity extends BaseActivity implements ButtonCheck.OnButtonClickListener, FileSearcher.SearchCallback, PositionListener {

    public DisplayImageView picView;
    public XTitleBar titleBar;
    public ButtonCheck shareButton, videoButton, cloudButton, downloadButton;
    public ProgressBar progressBar;

    public String devId;
    /**
     * Start time split on its single space into a date half (index 0, dash-separated) and a time
     * half (index 1, colon-separated).
     */
    public String[] dateTimeParts = new String[2];
    /**
     * Year, month, day, hour, minute and second parsed from the start time by searchVideo or
     * openCloudPlayback; onSearchResult reads them, so they must be filled before a search result
     * arrives.
     */
    public int[] timeParts;

    public AlarmInfo alarmInfo;

    /**
     * Cache path of the alarm picture; the download writes here, and share and save read from
     * here.
     */
    public String picPath;
    public String downloadPath;

    public int devType;

    public BitmapEncoder searchHelper;
    public H264_DVR_FINDINFO findInfo;
    /**
     * Set true only by showPicIfExists; onButtonClick ignores every button while it is false.
     */
    public boolean picLoaded;

    public File picFile;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent str) {
        // Only message 6004 is handled, and 0 is returned in all cases. A non-negative arg1 leads
        // to displaying the file at picPath; a negative one shows the error and closes the screen.
        if (msg.what == 6004) {
            if (msg.arg1 >= 0) {
                progressBar.setVisibility(View.GONE);
                showPicIfExists(picPath);
            } else {
                ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, str.str, false);
                System.out.println("dbg--------------msg.arg1 " + msg.arg1);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(AlarmPicViewActivity.this,FunSDK.TS("download_failure"), Toast.LENGTH_SHORT).show();
                // Closing here leaves no empty viewer, since a failed download leaves nothing to
                // show.
                finish();
            }
        }

        return 0;
    }

    /**
     * Must run after initViews, because it changes the visibility of buttons found there.
     */
    public final void initData() {
        alarmInfo = (AlarmInfo) getIntent().getSerializableExtra("alarm");
        devId = getIntent().getStringExtra("devId");
        devType = getIntent().getIntExtra("devType", 0);
        // 根据设备类型决定是否显示视频按钮
        if (!SettingsStore.isKnownEvent(devType)) {
            videoButton.setVisibility(View.VISIBLE);
        }

        //显示云录像按钮
        cloudButton.setVisibility(alarmInfo.isVideoInfo() ? View.VISIBLE : View.GONE);

        // Building the name from device id, alarm id and start time gives each alarm one cache
        // file, so reopening the same alarm skips the download.
        picPath = MyApplication.tempDir + File.separator + devId + "_" + alarmInfo.getId() + "_" + alarmInfo.getStartTime() + ".jpg";
        //格式化图片名称
        picPath = picPath.replace(" ","_");
        picPath =  picPath.replace(":","_");
        // 判断缓存中是否存在
        picFile = new File(picPath);
        if (picFile.exists()) {
            showPicIfExists(picPath);
        } else {
        	// 不存在图片，则去下载
            picLoaded = false;
            // The picture stays hidden behind the progress bar until showPicIfExists makes it
            // visible.
            picView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            XPMS_SEARCH_ALARMPIC_REQ picReq = new XPMS_SEARCH_ALARMPIC_REQ();
            ByteUtils.setString(picReq.st_0_Uuid, devId);
            picReq.st_2_ID = Long.parseLong(alarmInfo.getId());

            // The image is written to picPath; OnFunSDKResult shows it once message 6004 arrives
            // with a non-negative arg1.
            MpsClient.DownloadAlarmImage(obtainDeviceHandle(), devId, picPath, alarmInfo.getOriginJson(),
                                         0, 0, 0);
        }
        
        //标题栏显示
        String date = alarmInfo.getStartTime().split(" ")[0];
        // The date parts arrive as year-month-day and are rearranged into day/month/year for the
        // title, followed by the time half.
        String[] tmpDate = date.split("-");
        date  = tmpDate[2] + "/" +tmpDate[1]+"/"+tmpDate[0];
        String title = date+" "+alarmInfo.getStartTime().split(" ")[1];
        titleBar.setTitleText(title);

        // This overrides the earlier setting: the cloud button shows only when the device supports
        // cloud and the alarm carries video.
        if (DeviceUtils.isCloudSupported(this, devId)) {
            cloudButton.setVisibility(alarmInfo.isVideoInfo() ? View.VISIBLE : View.GONE);
        }else{
            cloudButton.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the views and wires this activity as the click listener of all four buttons.
     */
    public final void initViews() {
        titleBar = (XTitleBar) findViewById(R.id.alarm_pic_view_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });

        picView = (DisplayImageView) findViewById(R.id.pic_view);
        ViewGroup.LayoutParams layoutParams = picView.getLayoutParams();
        // Width and height both use the screen width, so the picture area is a square as wide as
        // the screen.
        layoutParams.width = ScreenUtil.getScreenWidth(this);
        layoutParams.height = ScreenUtil.getScreenWidth(this);
        picView.setLayoutParams(layoutParams);

        shareButton = (ButtonCheck) findViewById(R.id.pic_view_share);
        shareButton.setOnButtonClick(this);

        videoButton = (ButtonCheck) findViewById(R.id.pic_view_video);
        videoButton.setOnButtonClick(this);

        cloudButton = (ButtonCheck) findViewById(R.id.pic_view_cloud);
        cloudButton.setOnButtonClick(this);

        downloadButton = (ButtonCheck) findViewById(R.id.pic_view_download);
        downloadButton.setOnButtonClick(this);

        progressBar = (ProgressBar) findViewById(R.id.pb_qrcode);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false without touching any view when the path is empty or the file is missing; on
     * success it sets picLoaded, which enables the buttons.
     */
    public final boolean showPicIfExists(String picPath) {
        // 判断图片是否存在
        if (ScreenUtil.isNotEmpty(picPath) && new File(picPath).exists()) {
            picLoaded = true;
            progressBar.setVisibility(View.GONE);
            picView.setVisibility(View.VISIBLE);
            picView.setImagePath(picPath);
            // 是否开启手势触摸功能
            picView.setHasGestureOperate(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Searches for recordings on the same day, from the alarm's start time to the end of that day.
     * The loading dialog shown here is dismissed in onSearchResult or onSearchError.
     */
    public final void searchVideo() {
        LoadingDialog.getInstance(this).show();

        dateTimeParts[0] = alarmInfo.getStartTime().split(" ")[0];
        dateTimeParts[1] = alarmInfo.getStartTime().split(" ")[1];
        timeParts = new int[6];

        timeParts[0] = Integer.parseInt(dateTimeParts[0].split("-")[0]);
        timeParts[1] = Integer.parseInt(dateTimeParts[0].split("-")[1]);
        timeParts[2] = Integer.parseInt(dateTimeParts[0].split("-")[2]);

        timeParts[3] = Integer.parseInt(dateTimeParts[1].split(":")[0]);
        timeParts[4] = Integer.parseInt(dateTimeParts[1].split(":")[1]);
        timeParts[5] = Integer.parseInt(dateTimeParts[1].split(":")[2]);

        findInfo = new H264_DVR_FINDINFO();
        findInfo.st_2_startTime.st_0_dwYear = timeParts[0];
        findInfo.st_2_startTime.st_1_dwMonth = timeParts[1];
        findInfo.st_2_startTime.st_2_dwDay = timeParts[2];
        findInfo.st_2_startTime.st_3_dwHour = timeParts[3];
        findInfo.st_2_startTime.st_4_dwMinute = timeParts[4];
        findInfo.st_2_startTime.st_5_dwSecond = timeParts[5];

        findInfo.st_3_endTime.st_0_dwYear = timeParts[0];
        findInfo.st_3_endTime.st_1_dwMonth = timeParts[1];
        findInfo.st_3_endTime.st_2_dwDay = timeParts[2];
        // The end time is fixed at 23:59:59 of the alarm's day, so the search never crosses into
        // the next day.
        findInfo.st_3_endTime.st_3_dwHour = 23;
        findInfo.st_3_endTime.st_4_dwMinute = 59;
        findInfo.st_3_endTime.st_5_dwSecond = 59;

        // The channel comes from the global currently selected channel, not from the alarm record.
        findInfo.st_0_nChannelN0 = AppDataManager.getInstance().currentChannel;
        findInfo.st_1_nFileType = 0;
        findInfo.st_6_StreamType = 0;

        searchHelper = new BitmapEncoder();
        searchHelper.setCallback(this);
        searchHelper.startSearch(devId, findInfo);
    }

    /**
     * Parses the start time the same way as searchVideo but opens cloud playback directly, without
     * searching first.
     */
    public final void openCloudPlayback() {
        dateTimeParts[0] = alarmInfo.getStartTime().split(" ")[0];
        dateTimeParts[1] = alarmInfo.getStartTime().split(" ")[1];
        timeParts = new int[6];

        timeParts[0] = Integer.parseInt(dateTimeParts[0].split("-")[0]);
        timeParts[1] = Integer.parseInt(dateTimeParts[0].split("-")[1]);
        timeParts[2] = Integer.parseInt(dateTimeParts[0].split("-")[2]);

        timeParts[3] = Integer.parseInt(dateTimeParts[1].split(":")[0]);
        timeParts[4] = Integer.parseInt(dateTimeParts[1].split(":")[1]);
        timeParts[5] = Integer.parseInt(dateTimeParts[1].split(":")[2]);

        Intent it = new Intent(this, CloudPlayBackActivity.class);
        it.putExtra("year", timeParts[0]);
        // The month is passed one lower, e.g. 3 becomes 2, presumably because the receiver counts
        // months from zero; onSearchResult does the same.
        it.putExtra("month", timeParts[1] - 1);
        it.putExtra("day", timeParts[2]);
        it.putExtra("hour", timeParts[3]);
        it.putExtra("min", timeParts[4]);
        it.putExtra("sec", timeParts[5]);
        it.putExtra("devId", devId);
        it.putExtra("devType", devType);
        // idrStartPlay is 1 when SettingsStore recognises devType and 0 otherwise.
        it.putExtra("idrStartPlay", SettingsStore.isKnownEvent(devType) ? 1 : 0);
        startActivity(it);
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_alarm_pic_view);
        initViews();
        initData();
    }

    @Override
    public void onStateChanged(int device) {

    }

    /**
     * Repeats the search with the saved findInfo, so it depends on searchVideo having already set
     * searchHelper and findInfo.
     */
    @Override
    public void onItemSelected2(int device) {
        searchHelper.startSearch(devId, findInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d("dbg-------", "onNewIntent");
        // setIntent must come before initData; otherwise getIntent would still return the old
        // alarm's extras.
        setIntent(intent);
        initData();
        super.onNewIntent(intent);
    }

    @Override
    public boolean onButtonClick(ButtonCheck view, boolean isChecked) {
        // Until the picture is loaded, every click is ignored.
        if (!picLoaded) {
            return false;
        }

        switch (view.getId()) {
            case R.id.pic_view_share:
                if (picView.isShowImageSuccess()) {
                    ShareHelper.getInstance(this).shareImage(picPath);
                } else {
                    Toast.makeText(AlarmPicViewActivity.this, FunSDK.TS("No_Find_Pic"), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.pic_view_video:
                searchVideo();
                break;
            case R.id.pic_view_cloud:
                openCloudPlayback();
                break;
            case R.id.pic_view_download:
                // Saving and sharing both require the image view to report a successful display;
                // otherwise a not-found toast is shown.
                if (picView.isShowImageSuccess()) {
                    //下载保存图片
                	downloadPath = MyApplication.defaultImageDir + File.separator + getDeviceName() +
                            alarmInfo.getId() + ".jpg";
                    //格式化图片名称
                    downloadPath = downloadPath.replace(" ","_");
                    // The saved name is the device name followed by the alarm id, with spaces and
                    // colons changed to underscores, as in the cache path.
                    downloadPath =  downloadPath.replace(":","_");
                    // 判断图片是否存在
                    picFile = new File(downloadPath);
                    // The file is copied only when it is not already there, but it is registered
                    // and announced again on every press.
                    if(!picFile.exists()) {
                        FileUtils.copyFile(picPath, downloadPath);
                    }
                    ImageSaver.getInstance(this).addImage(downloadPath);
                    // Listeners are notified with result 0 and the saved path.
                    EventDispatcher.getInstance().notifyResult(0, downloadPath);
                    Toast.makeText(AlarmPicViewActivity.this, FunSDK.TS("menu_save_success"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AlarmPicViewActivity.this, FunSDK.TS("No_Find_Pic"), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return false;
    }

    @Override
    public void onSearchResult(Object obj) {
        LoadingDialog.getInstance(this).dismiss();

        // A null result is treated as finding no recording and shows a tip instead of opening
        // playback.
        if (obj == null) {
            Toast.makeText(AlarmPicViewActivity.this, FunSDK.TS("menu_video_tip"), Toast.LENGTH_SHORT).show();
        } else {
            Intent it = new Intent(AlarmPicViewActivity.this, PlayBackActivity.class);
            // timeParts were filled by the searchVideo call that started this search.
            it.putExtra("year", timeParts[0]);
            it.putExtra("month", timeParts[1] - 1);
            it.putExtra("day", timeParts[2]);
            it.putExtra("hour", timeParts[3]);
            it.putExtra("min", timeParts[4]);
            it.putExtra("sec", timeParts[5]);
            it.putExtra("devId", devId);
            it.putExtra("fromActivity", AlarmPicViewActivity.class.getSimpleName());
            it.putExtra("idrStartPlay", SettingsStore.isKnownEvent(devType) ? 1 : 0);
            it.putExtra("devType", devType);
            startActivity(it);
        }
    }

    @Override
    public void onSearchError(Message msg, MsgContent obj) {
        LoadingDialog.getInstance(this).dismiss();

        // For -11301 the password setup dialog is shown with this activity as its listener, and
        // onItemSelected2 can then repeat the search. For -400010 a not-found toast is shown. Any
        // other code only dismisses the loading dialog.
        if (msg.arg1 == -11301) {
            DialogUtils.showPasswordSetup(this, AppDataManager.getInstance().findDevice(devId),
                    msg.what, this);
        } else if (msg.arg1 == -400010) {
             Toast.makeText(AlarmPicViewActivity.this, FunSDK.TS("Video_Not_Found"), Toast.LENGTH_SHORT).show();
        }
    }
}
