/*
 * Edits the logging settings: a server address, a port and three on/off switches kept in
 * SharedPrefs, plus an icon that mirrors whether the app may post notifications. onSetup must run
 * initViews before loadSettings and bindListeners, because both use the fields initViews assigns.
 * Values are written back only when the title bar's right button is pressed with a port that
 * parses as an int; closing through the left button saves nothing.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;
import android.widget.ImageView;

import app.common.util.NotificationUtils;
import app.base.BaseActivity;
import app.util.SharedPrefs;

import com.elsys.app.elsys.pro.R;
import com.lib.MsgContent;
import com.ui.controls.XTitleBar;

public class LoggingSettingActivity extends BaseActivity {
    public EditText emailEdit;
    public EditText portEdit;
    public ImageView fileShowIcon;
    public ImageView netShowIcon;
    public ImageView notificationShowIcon;
    public ImageView uiShowIcon;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_logging_setting);
        initViews();
        loadSettings();
        bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume rather than once in onSetup, so returning from the
        // notification settings opened by onStateChanged shows the new state.
        setValue(R.id.iv_notification, NotificationUtils.isNotificationEnabled(this) ? 1 : 0);
    }

    public final void loadSettings() {
        // Each toggle gets an off image tagged 0 and an on image tagged with its own value; the
        // defaults read below (1 for ui, 2 for file, 0 for net) are those same tags, so with no
        // saved prefs ui and file start on and net off.
        setImageToggleTag(R.id.iv_ui_show, R.drawable.icon_off, 0, R.drawable.icon_open, 1);
        setImageToggleTag(R.id.iv_file_show, R.drawable.icon_off, 0, R.drawable.icon_open, 2);
        setImageToggleTag(R.id.iv_net_show, R.drawable.icon_off, 0, R.drawable.icon_open, 4);
        setImageToggleTag(R.id.iv_notification, R.drawable.icon_off, 0, R.drawable.icon_open, 1);
        SharedPrefs pref = SharedPrefs.getInstance(this);
        this.emailEdit.setText(pref.getString("logging_server", "203.0.113.10"));
        // The port is stored as an int and shown as text, so the default 9911 appears as "9911".
        this.portEdit.setText(String.valueOf(pref.getInt("logging_port", 9911)));
        setValue(R.id.iv_ui_show, pref.getInt("logging_ui", 1));
        setValue(R.id.iv_file_show, pref.getInt("logging_file", 2));
        setValue(R.id.iv_net_show, pref.getInt("logging_net", 0));
    }

    public final void bindListeners() {
        this.uiShowIcon.setOnClickListener(this);
        this.fileShowIcon.setOnClickListener(this);
        this.netShowIcon.setOnClickListener(this);
        this.notificationShowIcon.setOnClickListener(this);
    }

    public final void initViews() {
        this.emailEdit = (EditText) findViewById(R.id.et_logging_setting_server);
        this.portEdit = (EditText) findViewById(R.id.et_logging_setting_port);
        this.uiShowIcon = (ImageView) findViewById(R.id.iv_ui_show);
        this.fileShowIcon = (ImageView) findViewById(R.id.iv_file_show);
        this.netShowIcon = (ImageView) findViewById(R.id.iv_net_show);
        this.notificationShowIcon = (ImageView) findViewById(R.id.iv_notification);
        ((XTitleBar) findViewById(R.id.log_setting)).setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                LoggingSettingActivity.this.finish();
            }
        });
        ((XTitleBar) findViewById(R.id.log_setting)).setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                String server = LoggingSettingActivity.this.getStringValue(R.id.et_logging_setting_server);
                String port = LoggingSettingActivity.this.getStringValue(R.id.et_logging_setting_port);
                // A port text that is not a whole number saves nothing and keeps the screen open.
                int portValue;
                try {
                    // An empty field or text such as "99x" throws here.
                    portValue = Integer.parseInt(port);
                } catch (NumberFormatException e) {
                    return;
                }
                SharedPrefs pref = SharedPrefs.getInstance(LoggingSettingActivity.this);
                // The server text is stored as typed, without checks.
                pref.putString("logging_server", server);
                pref.putInt("logging_port", portValue);
                // The notification icon is not saved here; its shown state comes from the system
                // in onResume.
                pref.putInt("logging_ui", LoggingSettingActivity.this.getIntValue2(R.id.iv_ui_show));
                pref.putInt("logging_file", LoggingSettingActivity.this.getIntValue2(R.id.iv_file_show));
                pref.putInt("logging_net", LoggingSettingActivity.this.getIntValue2(R.id.iv_net_show));
                LoggingSettingActivity.this.finish();
            }
        });
    }

    @Override
    public void onStateChanged(int viewId) {
        // Only the notification icon is acted on here; clicks on the other icons get no handling
        // in this method.
        if (viewId == R.id.iv_notification) {
            NotificationUtils.openNotificationSettings(this);
        }
    }
}
