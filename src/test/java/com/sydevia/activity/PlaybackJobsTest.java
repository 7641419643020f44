package com.sydevia.activity;

import static com.sydevia.activity.StartChainTest.idle;
import static com.sydevia.activity.StartChainTest.nextStarted;
import static com.sydevia.activity.StartChainTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.SDKStore;
import com.sydevia.MainActivity;
import com.sydevia.devset.CloudWebActivity;
import com.sydevia.fragment.PlayBackByFileFragment;
import com.sydevia.service.VideoDownLoadService;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import alarm.dialog.CalendarDialog;
import app.device.AppDataManager;
import app.ui.adapter.InfinitePagerAdapter;
import ui.calendar.CalendarDay;
import ui.calendar.CalendarMonthAdapter;

/**
 * Jobs D1 to D8. The camera's SD card holds a 10-minute recording and a picture at every even
 * hour since two days ago, the recordings of 08:00, 12:00 and 18:00 being alarm records; its cloud
 * holds a clip for each alarm (09:00, 13:20, 18:30 a day).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {
    static final String CAMERA = "5f3a9c1e2b7d4a60";
    private Application app;

    @Before
    public void grantStorage() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
    }

    static JSONObject camera() {
        return SDKStore.get(SDKStore.DEVICES).getJSONObject(CAMERA);
    }

    static Calendar yesterday() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c;
    }

    /** Logs an account holding the camera in, and selects it as the device list does before its live view. */
    void logIn() throws InterruptedException {
        StartChainTest.register("dave", "pass12");
        JSONObject user = SDKStore.get(SDKStore.ACCOUNTS).getJSONObject("users").getJSONObject("dave");
        user.getJSONObject("devs").put(CAMERA, SDKStore.listEntry("Camera", 0));
        LoginPageActivity page = StartChainTest.loginPage(app);
        ((TextView) page.findViewById(R.id.login_page_username)).setText("dave");
        ((EditText) page.findViewById(R.id.password)).setText("pass12");
        page.findViewById(R.id.login_page_btn_login).performClick();
        assertNotNull(nextStarted(page));
        AppDataManager.getInstance().currentDevId = CAMERA;
    }

    /** The camera's live view as the device list opens it, and what an entry of its shortcut popup starts. */
    Intent fromLiveView(int entry, Class<?> opens) throws InterruptedException {
        logIn();
        Intent intent = new Intent(app, MonitorActivity.class);
        intent.putExtra("devIds", new String[]{CAMERA, null, null, null});
        intent.putExtra("devTypes", new int[4]);
        MonitorActivity monitor = start(MonitorActivity.class, intent);
        idle(1000);
        monitor.findViewById(R.id.monitor_view).performClick();
        idle(500);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        idle(500);
        Intent next = nextStarted(monitor);
        assertEquals(opens.getName(), next.getComponent().getClassName());
        return next;
    }

    PlayBackActivity playback() throws InterruptedException {
        PlayBackActivity play = start(PlayBackActivity.class, fromLiveView(R.id.popup_record, PlayBackActivity.class));
        idle(1000);
        return play;
    }

    /** Opens the calendar dialog from the title bar. */
    static CalendarDialog openCalendar(View titleBar) {
        titleBar.findViewById(R.id.right_ib).performClick();
        idle(500);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; ; i--) {
            com.sydevia.widget.ViewPager pager = shown.get(i).findViewById(R.id.dlg_calendar_viewpager);
            if (pager != null && shown.get(i).isShowing()) {
                return (CalendarDialog) ((InfinitePagerAdapter) pager.getAdapter()).viewFactory;
            }
        }
    }

    static CalendarMonthAdapter page(CalendarDialog dialog, Calendar day) {
        int offset = day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH)
                - dialog.initCalendar.get(Calendar.YEAR) * 12 - dialog.initCalendar.get(Calendar.MONTH);
        dialog.viewPager.setCurrentItem(1073741823 + offset, false);
        idle(500);
        GridView grid = dialog.pageViews.get(offset).calendarCardView;
        return (CalendarMonthAdapter) grid.getAdapter();
    }

    /** Taps the day in the calendar dialog. */
    static void pick(CalendarDialog dialog, Calendar day) {
        CalendarMonthAdapter adapter = page(dialog, day);
        GridView grid = dialog.pageViews.get(dialog.viewPager.getCurrentItem() - 1073741823).calendarCardView;
        for (int i = 0; i < adapter.getCount(); i++) {
            CalendarDay d = adapter.getItem(i);
            if (d.monthOffset == 0 && d.date.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH)) {
                adapter.getView(i, null, grid).findViewById(R.id.widget_item_calendar_cardview_date).performClick();
                idle(1500);
                return;
            }
        }
        throw new AssertionError("day not shown");
    }

    static String key(Calendar c) {
        return String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    static int recordedMinutes() {
        int n = 0;
        for (Boolean b : AppDataManager.getInstance().channelFlags.values()) {
            n += Boolean.TRUE.equals(b) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void d1RecordsOfAPickedDayPlayOnTheTimelineAtTheChosenSpeed() throws Exception {
        PlayBackActivity play = playback();
        pick(openCalendar(play.titleBar), yesterday());
        assertEquals(12 * 10, recordedMinutes());
        assertTrue(play.player.device.playHandle != 0);
        play.alarmCheck.performClick();
        idle(1500);
        assertEquals(9 * 10, recordedMinutes());
        assertEquals(9, play.fileFragment.getDataManager().fileList.size());
        play.onSpeedChange(1);
        play.onSpeedChange(1);
        assertEquals(FunSDK.TS("speed_fast_play") + "4x", play.speedText.getText().toString());
        play.seekToTime(22 * 3600 + 9 * 60 + 50);
        idle(5000);
        assertEquals(FunSDK.TS("Play_completed_restart"), ShadowToast.getTextOfLatestToast());
        Calendar before = yesterday();
        before.add(Calendar.DAY_OF_MONTH, -5);
        pick(openCalendar(play.titleBar), before);
        assertEquals(FunSDK.TS("Video_Not_Found"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, recordedMinutes());
    }

    @Test
    public void d1OpenedInTheAfternoonItStartsAtThatHour() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        long utcMinute = System.currentTimeMillis() / 60000 % 1440;
        long offset = (14 * 60 + 30 - utcMinute + 1440) % 1440;
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 720 ? offset - 1440 : offset) * 60000, "14:30"));
        try {
            PlayBackActivity play = playback();
            assertEquals(14, play.calendar.get(Calendar.HOUR_OF_DAY));
            assertEquals(14, play.player.findInfo.st_2_startTime.st_3_dwHour);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void d1WithoutAnSdCardThePageCloses() throws Exception {
        camera().getJSONObject("cfg").put("StorageInfo", JSON.parse("[]"));
        PlayBackActivity play = playback();
        assertEquals(FunSDK.TS("No_SDcard"), ShadowToast.getTextOfLatestToast());
        assertTrue(play.isFinishing());
    }

    @Test
    public void d1ADeviceThatCannotWakeSendsBackToTheDeviceList() throws Exception {
        Intent intent = fromLiveView(R.id.popup_record, PlayBackActivity.class);
        camera().put("online", false);
        PlayBackActivity play = start(PlayBackActivity.class, intent);
        idle(1000);
        assertEquals(FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), nextStarted(play).getComponent().getClassName());
        assertTrue(play.isFinishing());
    }

    @Test
    public void d2TheDaysFilesListAndATapPlaysOne() throws Exception {
        PlayBackActivity play = playback();
        pick(openCalendar(play.titleBar), yesterday());
        assertEquals(12, play.fileFragment.getDataManager().fileList.size());
        play.fileFragment.gallery.performItemClick(null, 3, 3);
        idle(1500);
        assertEquals(6 * 3600, play.fileFragment.getFileData().getLongStartTime());
    }

    @Test
    public void d3TheCalendarMarksTheDaysWithRecords() throws Exception {
        PlayBackActivity play = playback();
        CalendarDialog dialog = openCalendar(play.titleBar);
        for (int back = 1; back <= 4; back++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -back);
            HashMap<Object, Boolean> marked = page(dialog, day).markedDates;
            assertEquals(back <= 2, marked.containsKey(key(day)));
        }
    }

    @Test
    public void d4SnapshotAndClipAreSavedAndShared() throws Exception {
        PlayBackActivity play = playback();
        pick(openCalendar(play.titleBar), yesterday());
        play.takePhotoButton.performClick();
        idle(500);
        assertTrue(new File(play.savedPath).isFile());
        assertEquals(1, play.noticeType);
        play.montageButton.performClick();
        idle(1000);
        play.montageButton.performClick();
        assertEquals(FunSDK.TS("Minimum_recording_time"), ShadowToast.getTextOfLatestToast());
        Thread.sleep(4200);
        idle(3000);
        play.montageButton.performClick();
        idle(500);
        assertTrue(play.savedPath.endsWith(".mp4"));
        assertTrue(new File(play.savedPath).isFile());
        play.noticeMessage.performClick();
        Intent chooser = nextStarted(play);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    static View taskButton(DownloadTaskActivity tasks, int position, int id) {
        tasks.recyclerView.scrollToPosition(position);
        idle(100);
        return tasks.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Selects all records of the page's file gallery and downloads them; the download list that opens. */
    DownloadTaskActivity downloadAll(Activity page, PlayBackByFileFragment files) throws InterruptedException {
        AppDataManager.getInstance().downloadInfos = null; // as after a start of the app, whatever test ran before
        files.gallery.getOnItemLongClickListener().onItemLongClick(files.gallery, null, 0, 0);
        page.findViewById(R.id.edit_select).performClick();
        page.findViewById(R.id.edit_download).performClick();
        DownloadTaskActivity tasks = start(DownloadTaskActivity.class, nextStarted(page));
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(VideoDownLoadService.class, service).create().startCommand(0, 1);
        }
        idle(12 * 400);
        return tasks;
    }

    @Test
    public void d5SelectedRecordsDownloadAndOpen() throws Exception {
        PlayBackActivity play = playback();
        pick(openCalendar(play.titleBar), yesterday());
        DownloadTaskActivity tasks = downloadAll(play, play.fileFragment);
        assertEquals(12, tasks.downloadList.size());
        for (int i = 0; i < 12; i++) {
            assertEquals(3, tasks.downloadList.get(i).getDownloadState());
            assertTrue(new File(tasks.downloadList.get(i).getFileName()).isFile());
        }
        taskButton(tasks, 1, R.id.iv_download_ctrl).performClick();
        Intent video = nextStarted(tasks);
        assertEquals(tasks.downloadList.get(1).getFileName(), video.getStringArrayExtra("filePaths")[0]);
        LocalVideoActivity local = start(LocalVideoActivity.class, video);
        idle(1000);
        assertTrue(local.players[0].getDuration() >= 600);
        new File(tasks.downloadList.get(2).getFileName()).delete();
        taskButton(tasks, 2, R.id.iv_download_ctrl).performClick();
        assertEquals(FunSDK.TS("File_Not_Exist"), ShadowToast.getTextOfLatestToast());
        taskButton(tasks, 2, R.id.btDelete).performClick();
        assertEquals(FunSDK.TS("Delete_S"), ShadowToast.getTextOfLatestToast());
        assertEquals(11, tasks.downloadList.size());
    }

    void setCloud(boolean normal, long expires) {
        JSONObject cloud = new JSONObject();
        cloud.put("xmc.service.support", true);
        cloud.put("xmc.service.enable", true);
        cloud.put("xmc.service.normal", normal);
        cloud.put("xmc.css.pic.support", true);
        cloud.put("xmc.css.vid.expirationtime", expires);
        camera().put("cloud", cloud);
    }

    @Test
    public void d6CloudClipsOfAPickedDayPlay() throws Exception {
        setCloud(true, System.currentTimeMillis() / 1000 + 86400);
        CloudPlayBackActivity cloud = start(CloudPlayBackActivity.class, fromLiveView(R.id.popup_cloud, CloudPlayBackActivity.class));
        idle(1000);
        CalendarDialog dialog = openCalendar(cloud.titleBar);
        assertTrue(page(dialog, yesterday()).markedDates.containsKey(key(yesterday())));
        pick(dialog, yesterday());
        assertEquals(3, cloud.fileFragment.getDataManager().fileList.size());
        assertTrue(cloud.playController.device.playHandle != 0);
        // A tap on the 13:00 hour of the timeline goes to that hour's clip at 13:20.
        cloud.timeFragment.onItemClick(null, null, 13 + cloud.timeFragment.getState().paddingCount / 2, 0);
        assertEquals(13 * 3600 + 20 * 60, cloud.timeFragment.getCurrentTime());
        Calendar before = yesterday();
        before.add(Calendar.DAY_OF_MONTH, -5);
        pick(openCalendar(cloud.titleBar), before);
        assertEquals(FunSDK.TS("Video_Not_Found"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void d5CloudClipsDownloadAndOpen() throws Exception {
        setCloud(true, System.currentTimeMillis() / 1000 + 86400);
        CloudPlayBackActivity cloud = start(CloudPlayBackActivity.class, fromLiveView(R.id.popup_cloud, CloudPlayBackActivity.class));
        idle(1000);
        pick(openCalendar(cloud.titleBar), yesterday());
        DownloadTaskActivity tasks = downloadAll(cloud, cloud.fileFragment);
        assertEquals(3, tasks.downloadList.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(3, tasks.downloadList.get(i).getDownloadState());
            assertTrue(new File(tasks.downloadList.get(i).getFileName()).isFile());
        }
        taskButton(tasks, 0, R.id.iv_download_ctrl).performClick();
        LocalVideoActivity local = start(LocalVideoActivity.class, nextStarted(tasks));
        idle(1000);
        assertEquals(20, local.players[0].getDuration());
    }

    static String page(CloudWebActivity web) {
        return shadowOf(web.webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void d7AnExpiredServiceOpensTheCloudPageWithItsState() throws Exception {
        setCloud(false, System.currentTimeMillis() / 1000 - 86400);
        CloudWebActivity web = start(CloudWebActivity.class, fromLiveView(R.id.popup_cloud, CloudWebActivity.class));
        idle(500);
        assertTrue(page(web).contains(FunSDK.TS("out_of_date")));
        setCloud(true, System.currentTimeMillis() / 1000 + 86400 * 30);
        web.findViewById(R.id.refresh_web_iv).performClick();
        idle(500);
        assertTrue(page(web).contains(FunSDK.TS("in_normal_use")));
    }

    DeviceMediaActivity album() throws InterruptedException {
        DeviceMediaActivity album = start(DeviceMediaActivity.class, fromLiveView(R.id.popup_album, DeviceMediaActivity.class));
        idle(1500);
        return album;
    }

    @Test
    public void d8PicturesOfAPickedDayOpenAndSave() throws Exception {
        DeviceMediaActivity album = album();
        pick(openCalendar(album.titleBar), yesterday());
        assertEquals(12, album.fileList.size());
        shadowOf(album.listView).performItemClick(album.listView.getHeaderViewsCount() + 2);
        Intent intent = nextStarted(album);
        DeviceMediaViewActivity view = start(DeviceMediaViewActivity.class, intent);
        idle(1000);
        assertTrue(view.findViewById(R.id.save_btn).isEnabled());
        view.findViewById(R.id.save_btn).performClick();
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(view.cachePath).isFile());
        Calendar before = yesterday();
        before.add(Calendar.DAY_OF_MONTH, -5);
        pick(openCalendar(album.titleBar), before);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(FunSDK.TS("No_Find_Pic").substring(0, 8)));
    }

    @Test
    public void d8WithoutAnSdCardTheAlbumCloses() throws Exception {
        camera().getJSONObject("cfg").put("StorageInfo", JSON.parse("[]"));
        DeviceMediaActivity album = album();
        assertEquals(FunSDK.TS("no_sd"), ShadowToast.getTextOfLatestToast());
        assertTrue(album.isFinishing());
    }
}
