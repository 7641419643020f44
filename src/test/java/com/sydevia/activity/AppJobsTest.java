package com.sydevia.activity;

import static com.sydevia.activity.ShareJobsTest.press;
import static com.sydevia.activity.ShareJobsTest.waitFor;
import static com.sydevia.activity.ShareJobsTest.waitForToast;
import static com.sydevia.activity.StartChainTest.idle;
import static com.sydevia.activity.StartChainTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.mobile.main.MyApplication;
import com.sydevia.MainActivity;
import com.sydevia.fragment.SquareLiveFragment;
import com.sydevia.fragment.VideoSquareFragment;
import com.sydevia.fragment.mediafragment.MediaFragment;
import com.sydevia.service.AlarmPushService;
import com.ui.controls.XTitleBar;

import app.devicelist.CrashHandler;
import app.host.ShadowEndedProcess;
import app.media.timeline.TimelineItem;

import feedback.server.LogUploadServer;
import feedback.server.MailServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs J1 to J6: local gallery, about/logging, feedback, web pages, video square, crash reports. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    private final StartChainTest chain = new StartChainTest();

    @Before
    public void setUp() {
        chain.grantStorage();
        alarm.dialog.DialogUtils.lastShownTimes.clear();
    }

    @After
    public void stopServers() throws Exception {
        MailServer.stop();
        LogUploadServer.stop();
    }

    MainActivity guestMain() throws Exception {
        LoginPageActivity page = StartChainTest.loginPage(RuntimeEnvironment.getApplication());
        page.findViewById(R.id.login_page_btn_visit).performClick();
        return Robolectric.buildActivity(MainActivity.class, nextStarted(page)).setup().get();
    }

    <T extends Activity> T openFromMe(MainActivity main, int item, Class<T> screen) throws Exception {
        main.findViewById(R.id.personal).performClick();
        idle(100);
        main.findViewById(item).performClick();
        Intent next = nextStarted(main);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static java.util.List<TimelineItem> files(java.util.List<TimelineItem> items) {
        return items.stream().filter(i -> i.getPath() != null).collect(java.util.stream.Collectors.toList());
    }

    static void writeJpg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void galleryOpensPicturesAndRefusesAnEmptyRecording() throws Exception {
        writeJpg(new File(MyApplication.defaultImageDir, "a.jpg"));
        writeJpg(new File(MyApplication.defaultImageDir, "b.jpg"));
        File empty = new File(MyApplication.defaultVideoDir, "c.mp4");
        empty.getParentFile().mkdirs();
        empty.createNewFile();
        MainActivity main = guestMain();
        main.findViewById(R.id.media).performClick();
        idle(100);
        MediaFragment media = (MediaFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MediaFragment).findFirst().get();
        waitFor(() -> files(media.imageAdapter.getDisplayItems()).size() == 2 && files(media.videoAdapter.getDisplayItems()).size() == 1);

        media.itemClickListener.onItemClick(null, files(media.videoAdapter.getDisplayItems()).get(0), 1, false);
        assertEquals(FunSDK.TS("File_Not_Exist"), ShadowToast.getTextOfLatestToast());
        java.util.List<TimelineItem> shown = media.imageAdapter.getDisplayItems();
        int pos = shown.indexOf(files(shown).get(1));
        media.itemClickListener.onItemClick(null, shown.get(pos), pos, false);
        Intent next = nextStarted(main);
        assertEquals(LocalImageShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(pos, next.getIntExtra("selPosition", -1));
        LocalImageShowActivity show = Robolectric.buildActivity(LocalImageShowActivity.class, next).setup().get();
        assertEquals(shown.size(), show.imageList.size());
    }

    @Test
    public void aboutOpensLogsLogSettingsAndSavesTheImageFolder() throws Exception {
        File log = new File(MyApplication.logDirectory, "log.txt");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), ">>first\nline\n>>second\n".getBytes());
        MainActivity main = guestMain();
        AboutAppActivity about = openFromMe(main, R.id.personal_about, AboutAppActivity.class);

        for (int i = 0; i < 4; i++) {
            about.findViewById(R.id.xm_logo).performClick();
        }
        Intent next = nextStarted(about);
        assertEquals(LoggingActivity.class.getName(), next.getComponent().getClassName());
        LoggingActivity logging = Robolectric.buildActivity(LoggingActivity.class, next).setup().get();
        assertEquals(2, ((ListView) logging.findViewById(R.id.listLog)).getCount());
        logging.findViewById(R.id.tv_logging_clear).performClick();
        assertFalse(log.exists());

        logging.findViewById(R.id.log_title).findViewById(R.id.right_tv).performClick();
        next = nextStarted(logging);
        assertEquals(LoggingSettingActivity.class.getName(), next.getComponent().getClassName());
        LoggingSettingActivity settings = Robolectric.buildActivity(LoggingSettingActivity.class, next).setup().get();
        ((EditText) settings.findViewById(R.id.et_logging_setting_port)).setText("9000");
        ((XTitleBar) settings.findViewById(R.id.log_setting)).findViewById(R.id.right_tv).performClick();
        LoggingSettingActivity again = Robolectric.buildActivity(LoggingSettingActivity.class).setup().get();
        assertEquals("9000", ((EditText) again.findViewById(R.id.et_logging_setting_port)).getText().toString());

        about.findViewById(R.id.img_path).performClick();
        Intent pick = shadowOf(about).getNextStartedActivityForResult().intent;
        assertEquals(MyApplication.defaultImageDir, pick.getStringExtra("cur_path"));
        File chosen = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pictures");
        shadowOf(about).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("save_path", chosen.getPath()));
        assertEquals(chosen.getPath(), ((MyApplication) about.getApplication()).getImageSavePath());
    }

    @Test
    public void loggingSettingsWithAnEmptyPortDoNotCrash() throws Exception {
        LoggingSettingActivity settings = Robolectric.buildActivity(LoggingSettingActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.et_logging_setting_server)).setText("198.51.100.7");
        ((EditText) settings.findViewById(R.id.et_logging_setting_port)).setText("");
        ((XTitleBar) settings.findViewById(R.id.log_setting)).findViewById(R.id.right_tv).performClick();
        assertFalse(settings.isFinishing());
        LoggingSettingActivity again = Robolectric.buildActivity(LoggingSettingActivity.class).setup().get();
        assertEquals("9911", ((EditText) again.findViewById(R.id.et_logging_setting_port)).getText().toString());
        assertFalse("198.51.100.7".equals(((EditText) again.findViewById(R.id.et_logging_setting_server)).getText().toString()));
    }

    @Test
    public void feedbackIsMailedOrUploadedWithTheLog() throws Exception {
        MailServer.start(18425, "feedback-sender@mail.example", "MAIL_PASSWORD_PLACEHOLDER");
        LogUploadServer.start(18432);
        MainActivity main = guestMain();
        FeedbackActivity feedback = openFromMe(main, R.id.personal_feedback, FeedbackActivity.class);
        feedback.findViewById(R.id.feedback_send_message).performClick();
        assertEquals(FunSDK.TS("content_is_null"), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.feedback_information)).setText("the picture freezes");
        feedback.findViewById(R.id.feedback_send_message).performClick();
        press(R.id.rl_dialog_positive);
        waitForToast("feedback_send_success");
        assertTrue(MailServer.received.get(0).contains("the picture freezes"));
        assertTrue(feedback.isFinishing());

        File log = new File(MyApplication.logDirectory, "log.txt");
        Files.write(log.toPath(), ">>entry\n".getBytes());
        FeedbackActivity withLog = openFromMe(main, R.id.personal_feedback, FeedbackActivity.class);
        ((EditText) withLog.findViewById(R.id.feedback_information)).setText("no sound");
        ((CheckBox) withLog.findViewById(R.id.feedback_Checkbox)).setChecked(true);
        withLog.findViewById(R.id.feedback_send_message).performClick();
        press(R.id.rl_dialog_positive);
        waitFor(() -> !LogUploadServer.uploads.isEmpty() && withLog.isFinishing());
        assertEquals(FunSDK.TS("feedback_send_success"), ShadowToast.getTextOfLatestToast());
        assertEquals("no sound", LogUploadServer.uploads.get(0).get("desc"));
        assertTrue(LogUploadServer.uploads.get(0).get("body").contains("log.zip"));
    }

    @Test
    public void feedbackMailRefusedByTheServerAndNoNetworkAreReported() throws Exception {
        MailServer.start(18425, "feedback-sender@mail.example", "another password");
        MainActivity main = guestMain();
        FeedbackActivity feedback = openFromMe(main, R.id.personal_feedback, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_information)).setText("hello");
        feedback.findViewById(R.id.feedback_send_message).performClick();
        press(R.id.rl_dialog_positive);
        waitForToast("feedback_send_failed");

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        FeedbackActivity offline = openFromMe(main, R.id.personal_feedback, FeedbackActivity.class);
        ((EditText) offline.findViewById(R.id.feedback_information)).setText("hello");
        offline.findViewById(R.id.feedback_send_message).performClick();
        assertEquals(FunSDK.TS("network_not_connected"), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.local_xm_mall).performClick();
        assertEquals(FunSDK.TS("network_disabled"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void helpMallAndDiscoverPagesOpenTheirAddresses() throws Exception {
        MainActivity main = guestMain();
        HelpWebActivity help = openFromMe(main, R.id.personal_help, HelpWebActivity.class);
        assertTrue(shadowOf(help.webView).getLastLoadedUrl().startsWith("https://manual.example"));
        WebMallActivity mall = openFromMe(main, R.id.local_xm_mall, WebMallActivity.class);
        assertEquals("http://www.shop.example", shadowOf(mall.webView).getLastLoadedUrl());
        OtherFindActivity find = openFromMe(main, R.id.personal_find, OtherFindActivity.class);
        find.findViewById(R.id.fragment_other_zpyz_iv).performClick();
        Intent web = shadowOf(find).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.vendor.example/", web.getDataString());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void videoSquareShowsInChinaAndOpensAShortVideo() throws Exception {
        MainActivity main = guestMain();
        main.findViewById(R.id.videosquare).performClick();
        idle(100);
        VideoSquareFragment square = (VideoSquareFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VideoSquareFragment).findFirst().get();
        assertEquals("https://m.plaza.example", shadowOf(square.webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, square.webView.getSettings().getMixedContentMode());
        String video = "https://m.plaza.example/video/abc123";
        assertTrue(square.openVideoUrl(video + "?t=0&x=1"));
        Intent next = nextStarted(main);
        assertEquals(ShortVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("abc123?t=0&x=1", next.getStringExtra("uuid"));
        ShortVideoActivity player = Robolectric.buildActivity(ShortVideoActivity.class, next).setup().get();
        assertEquals(video + "?t=0&x=1", shadowOf(player.webView).getLastLoadedUrl());
        assertFalse(square.openVideoUrl(video + "?t=1&x=1"));
        assertTrue(square.openVideoUrl(video));
        assertEquals("abc123", nextStarted(main).getStringExtra("uuid"));
        // A live video of the square does not come back when the system recreates the main screen.
        square.live("https://m.plaza.example/live/r7", 1, 7, "r7");
        idle(100);
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SquareLiveFragment));
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
        assertFalse(again.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SquareLiveFragment));
    }

    /** The alarm set before the process ends starts the push service again. */
    static void assertRestartStartsPushService() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        Intent started = shadowOf((Application) app).getNextStartedService();
        assertEquals(AlarmPushService.class.getName(), started == null ? null : started.getComponent().getClassName());
    }

    @Test
    @Config(shadows = ShadowEndedProcess.class)
    public void crashHandlerAndExitAppEndTheProcessAndRestartThePushService() throws Exception {
        MainActivity main = guestMain();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        assertThrows(ShadowEndedProcess.Ended.class,
                () -> handler.uncaughtException(Thread.currentThread(), new IllegalStateException("camera list broke")));
        String report = new String(Files.readAllBytes(new File(MyApplication.getLogFilePath()).toPath()));
        assertTrue(report.contains("camera list broke"));
        assertRestartStartsPushService();
        main.findViewById(R.id.personal).performClick();
        idle(100);
        assertThrows(ShadowEndedProcess.Ended.class, () -> main.findViewById(R.id.exit_app).performClick());
        assertRestartStartsPushService();
    }
}
