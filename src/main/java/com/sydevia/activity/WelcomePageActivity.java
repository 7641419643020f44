/*
 * Runs the splash screen. Each start asks for the storage or media-image permission; once it is
 * granted, showSplash first lets handleLaunchIntent route push, deep-link, shared-file and
 * serial-number intents, and finishes if one was consumed. Otherwise it shows the optional ad and
 * counts down through the handler, one message per second, until openLoginPage starts
 * LoginPageActivity. Alarm and link data go either to a live MainActivity through EventBus or into
 * AppDataManager. The skip button and onStop both clear pending handler messages.
 */
package com.sydevia.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.ClientMessage;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.PushMsgBean;
import com.lib.sdk.bean.StringUtils;
import com.mobile.main.MyApplication;
import com.sydevia.MainActivity;
import com.sydevia.activity.adddevice.SnAddDevActivity;

import app.base.PermissionActivity;
import app.device.AppDataManager;
import app.util.ScreenUtil;
import app.util.SharedPrefs;
import app.recycle.RecycleChecker;
import app.util.holder.StringHolder;
import app.util.DeviceUtils;
import com.tbruyelle.rxpermissions2.Permission;

import org.greenrobot.eventbus.EventBus;

public class WelcomePageActivity extends PermissionActivity {
    /**
     * Countdown seconds. loadAdImage may replace the default 3 with the ad's time, and showSplash
     * lowers it by one as it posts the first tick.
     */
    public int mTimeForWait = 3;

    public ImageView logoView;
    public TextView skipAdView; // 跳过广告
    public boolean bClickAd;
    /**
     * Each message's what is the seconds left. Starting from 3, ticks 3, 2, 1, 0 arrive about 1,
     * 2, 3 and 4 seconds in, and 0 opens the login page. The label is refreshed on every tick,
     * even after login starts.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) { // 消息回调
            if (msg.what == 0) { // 如果等于0 ，那么跳转等陆页面
                skipAdView.setVisibility(View.GONE); // 隐藏跳转广告按钮
                openLoginPage();
            } else {
                handler.sendEmptyMessageDelayed(msg.what - 1, 1000); // 如果不是0 那么倒数倒数-1，把消息发送到handler
            }
            skipAdView.setText(FunSDK.TS("skip_ad") + msg.what); // 设置倒数时间
        }
    };


    // 跳转登陆页面
    public final void openLoginPage() {
        // Resets the recycle status and initialises the network SDK before the login screen
        // starts. It then sets the stored auto_dl_upgrade_type (1 if never saved) on this
        // activity's SDK handle.
        RecycleChecker.getInstance().setStatus(1);
        FunSDK.MyInitNetSDK();
        FunSDK.SetIntAttr(obtainDeviceHandle(), 5, SharedPrefs.getInstance(this).getInt("auto_dl_upgrade_type", 1));
        Intent it = new Intent(this, LoginPageActivity.class);
        it.putExtra("fromActivity", WelcomePageActivity.class.getSimpleName());
        startActivity(it);
        // Finishing takes the splash out of the back stack.
        finish();
    }

    // 显示开屏页
    public final void showSplash() {

        // 如果启动意图已被处理，则finish
        if (!handleLaunchIntent()) {
            // Views are bound here, not in onSetup. loadAdImage writes to skipAdView, so it must
            // be found first.
            logoView = (ImageView) findViewById(R.id.iv_logo); // 找到控件
            skipAdView = (TextView) findViewById(R.id.skip_ad);
            loadAdImage();
            // loadAdImage runs first so the ad's own time is used. The post-decrement sends the
            // current value and leaves the field one lower.
            handler.sendEmptyMessageDelayed(mTimeForWait--, 1000); // handler 1S倒计时跳转

            skipAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Drops the pending tick so the handler cannot open the login page a second
                    // time.
                    handler.removeCallbacksAndMessages(null);
                    openLoginPage();
                }
            });
        } else {
            // The intent was routed elsewhere or this instance is redundant, so no countdown runs.
            finish();
        }
    }


    // 加载广告
    public final void loadAdImage() {

        //是否支持广告
        if (!DeviceUtils.isFeatureEnabled(this, "SUPPORT_AD")){
            // Without SUPPORT_AD there is no ad image, skip label or click target, and the
            // countdown stays at 3.
            return;
        }

        onStateChanged(ScreenUtil.getScreenWidth((Context) this));
        final String pic = ClientMessage.GetPicPath();

        long time = ClientMessage.GetTimeLong(); // 获取时间
        // A stored time of 0 falls back to 3 seconds; 5 would give ticks 5 down to 0.
        mTimeForWait = time == 0 ? 3 : (int) time;

        // The ad shows only when its image file exists. The ad time set above applies either way.
        if (ScreenUtil.isFileExists(pic)) {
            ImageView view = (ImageView) findViewById(R.id.iv_logo);
            view.setImageBitmap(BitmapFactory.decodeFile(pic)); // 设置图片
            skipAdView.setVisibility(View.VISIBLE);
            skipAdView.setText(FunSDK.TS("skip_ad") + mTimeForWait);
            logoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String urlString = ClientMessage.GetADUrl();
                    if (TextUtils.isEmpty(urlString)) {
                        return;
                    }
                    Uri url = Uri.parse(urlString);

                    if (url != null) {
                        bClickAd = true;
                        // If no app can open the URL, the exception is caught and the flag is
                        // reset.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW); // 打开url对应的界面
                            intent.setData(url);
                            startActivity(intent);
                        } catch (Exception e) {
                            bClickAd = false;
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
    }

    // 检查是否是启动
    public final boolean handleLaunchIntent() {
        // True means the caller should finish the splash. A null intent counts as not handled.
        Intent intent = getIntent();
        if (intent != null) {
            String intentAction = intent.getAction();
            // With another activity below this one in the task, a plain launcher MAIN intent just
            // closes the splash over the open screens.
            if (!this.isTaskRoot()) {
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(intentAction)) {
                    finish();
                    return true;
                }
                return handleIntent(intent);
            } else {
                // As task root, an isShowAPP extra of false closes the splash; the extra defaults
                // to true.
                boolean isShowAPP = intent.getBooleanExtra("isShowAPP", true);
                if (isShowAPP) {
                    return handleIntent(intent);
                } else {
                    finish();
                    return true;
                }

            }
        } else {
            return false;
        }
    }


    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgParam) {
        return 0;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        // API 33 and up ask for READ_MEDIA_IMAGES, older versions ask for WRITE_EXTERNAL_STORAGE.
        // A grant of either leads to showSplash.
        if (Build.VERSION.SDK_INT >= 33) {
            checkPermissions(FunSDK.TS("No_Permission_WRITE_EXTERNAL_STORAGE"), new String[]{"android.permission.READ_MEDIA_IMAGES"});
        } else {
            checkPermissions(FunSDK.TS("No_Permission_WRITE_EXTERNAL_STORAGE"), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        }
        super.onStart();

    }

    @Override
    public void onStop() {
        // A hidden splash therefore cannot launch the login page on its own.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public void onStateChanged(int arg0) {

    }

    /**
     * For a live MainActivity, posts the intent's alarm extras as a PushMsgBean to EventBus one
     * second later. It uses a Handler on the calling thread's looper. Nothing is posted without
     * alarmSn.
     */
    public final void handleAlarmIntent(final Intent intent) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String spSN = intent.getStringExtra("alarmSn");
                if (spSN != null) {
                    String alarmId = intent.getStringExtra("alarmId");
                    String alarmEvent = intent.getStringExtra("alarmEvent");
                    String alarmTime = intent.getStringExtra("alarmTime");
                    PushMsgBean pushMsgBean = new PushMsgBean();
                    pushMsgBean.setSn(spSN);
                    pushMsgBean.setAlarmID(alarmId);
                    pushMsgBean.setAlarmEvent(alarmEvent);
                    pushMsgBean.setAlarmTime(alarmTime);
                    EventBus.getDefault().post(pushMsgBean);
                }
            }

        }, 1000L);
    }

    @Override
    public void onSetup(Bundle bundle) {
        setContentView(R.layout.activity_welcome_page);
    }

    @Override
    public void onPermissionGranted(Permission permissionRequestResult) {
        if (permissionRequestResult.name.equals("android.permission.WRITE_EXTERNAL_STORAGE") || permissionRequestResult.name.equals(
                "android.permission.READ_MEDIA_IMAGES")) {
            showSplash();
        }
    }

    /**
     * Routes by action and returns true once the intent has been passed on. False lets the splash
     * continue, possibly with data parked in AppDataManager.
     */
    public final boolean handleIntent(Intent intent) {
        String intentAction = intent.getAction();
        if ("xm.intent.action.Push".equals(intentAction)) {
            // A live MainActivity gets the alarm by EventBus and the splash ends. Otherwise the
            // alarm is stored in pushMsgBean and false is returned, so the normal login path runs.
            boolean isActivityAlive = ((MyApplication) getApplication()).hasActivity(MainActivity.class);
            if (isActivityAlive) {
                handleAlarmIntent(intent);
                finish();
                return true;
            }
            String spSN = intent.getStringExtra("alarmSn");
            String alarmId = intent.getStringExtra("alarmId");
            String alarmEvent = intent.getStringExtra("alarmEvent");
            String alarmTime = intent.getStringExtra("alarmTime");
            PushMsgBean pushMsgBean = new PushMsgBean();
            pushMsgBean.setSn(spSN);
            pushMsgBean.setAlarmID(alarmId);
            pushMsgBean.setAlarmEvent(alarmEvent);
            pushMsgBean.setAlarmTime(alarmTime);
            AppDataManager.getInstance().pushMsgBean = pushMsgBean;
        } else if (Intent.ACTION_VIEW.equals(intentAction)) {
            Uri intentUri = intent.getData();
            if (intentUri != null) {
                String intentScheme = intent.getScheme();
                if (!StringUtils.isStringNULL(intentScheme)) {
                    if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(intentScheme) || ContentResolver.SCHEME_FILE.equalsIgnoreCase(intentScheme)) {
                        Intent receiveIntent = new Intent(this, ReceiveFileActivity.class);
                        receiveIntent.putExtra("receive_file_intent", intent);
                        startActivity(receiveIntent);
                        return true;
                    } else if ("app.vendor.example".equals(intentScheme)) {
                        boolean isActivityAlive = ((MyApplication) getApplication()).hasActivity(MainActivity.class);
                        if (isActivityAlive) {
                            final String target = intentUri.toString();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new StringHolder(target.replace("app.vendor.example://", "")));
                                }
                            });
                            finish();
                        }
                        return true;
                    }
                }
                // Other or missing schemes fall back to query parameters. An action equal to the
                // push action is handled like the push intent above.
                boolean activityIsAlive = ((MyApplication) getApplication()).hasActivity(MainActivity.class);
                String query = intentUri.getQueryParameter("action");
                if ("xm.intent.action.Push".equals(query)) {
                    String spSN;
                    if (activityIsAlive) {
                        handleAlarmUri(intentUri);
                        finish();
                        return true;
                    }
                    spSN = intentUri.getQueryParameter("alarmSn");

                    String alarmId = intentUri.getQueryParameter("alarmId");
                    String alarmEvent = intentUri.getQueryParameter("alarmEvent");
                    String alarmTime = intentUri.getQueryParameter("alarmTime");
                    PushMsgBean pushMsgBean = new PushMsgBean();
                    pushMsgBean.setSn(spSN);
                    pushMsgBean.setAlarmID(alarmId);
                    pushMsgBean.setAlarmEvent(alarmEvent);
                    pushMsgBean.setAlarmTime(alarmTime);
                    AppDataManager.getInstance().pushMsgBean = pushMsgBean;
                } else {
                    // A valid sn is stored as pushToken. With MainActivity alive, SnAddDevActivity
                    // opens at once; otherwise the splash goes on and the value stays stored.
                    String sn = intentUri.getQueryParameter("sn");
                    if (sn != null && ScreenUtil.isValidSn(sn)) {
                        AppDataManager.getInstance().pushToken = sn;
                        if (activityIsAlive) {
                            startActivity2(SnAddDevActivity.class);
                            finish();
                            return true;
                        }
                    }
                }
            }
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            if (intent.getType() != null) {
                Intent receiveIntent = new Intent(this, ReceiveFileActivity.class);
                receiveIntent.putExtra("receive_file_intent", intent);
                startActivity(receiveIntent);
                return true;
            }
        }
        return false;
    }

    /**
     * Same delayed EventBus delivery as handleAlarmIntent, reading the alarm fields from query
     * parameters. A null URI or a missing alarmSn posts nothing.
     */
    public final void handleAlarmUri(final Uri intentUri) {
        if (intentUri == null) return;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String spSN = intentUri.getQueryParameter("alarmSn");
                if (spSN != null) {
                    String alarmId = intentUri.getQueryParameter("alarmId");
                    String alarmEvent = intentUri.getQueryParameter("alarmEvent");
                    String alarmTime = intentUri.getQueryParameter("alarmTime");
                    PushMsgBean pushMsgBean = new PushMsgBean();
                    pushMsgBean.setSn(spSN);
                    pushMsgBean.setAlarmID(alarmId);
                    pushMsgBean.setAlarmEvent(alarmEvent);
                    pushMsgBean.setAlarmTime(alarmTime);
                    EventBus.getDefault().post(pushMsgBean);
                }
            }
        }, 1000L);

    }

    @Override
    public void onResult(Permission permissionRequestResult) {
    }

    @Override
    public void onPermissionResult(boolean b, Permission permissionRequestResult) {
        // With b false, the storage or media permission closes the splash and any other permission
        // shows it anyway. A true b is ignored here.
        if (!b) {
            if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permissionRequestResult.name) || "android.permission.READ_MEDIA_IMAGES".equals(
                    permissionRequestResult.name)) {
                finish();
            } else {
                showSplash();
            }
        }
    }

}
