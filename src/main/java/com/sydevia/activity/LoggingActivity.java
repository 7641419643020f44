/*
 * Shows the saved log file as a list of entries, newest first, and lets the user jump to either
 * end, delete the file, open the logging settings screen and flip a push preference. onSetup reads
 * log.txt under MyApplication.logDirectory once, builds logLines and binds it through logAdapter.
 * onStateChanged later works on that same list and adapter, so clearing empties both the file and
 * the shown list in place. The push switch reads and writes one of two SharedPrefs keys chosen by
 * the ROM type, and a separate label is picked from AppDataManager's alarmCount.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import alarm.dialog.DialogUtils;
import app.util.RomUtil;
import app.base.BaseActivity;
import app.device.AppDataManager;
import app.util.SharedPrefs;

import com.elsys.app.elsys.pro.R;
import com.lib.MsgContent;
import com.mobile.main.MyApplication;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.data.MessageEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LoggingActivity extends BaseActivity {
    /**
     * Holds one string per log entry with the newest at index 0; clearing empties this same list
     * so the adapter bound to it sees the change.
     */
    public List<String> logLines = new ArrayList();
    /**
     * Stays null when no log file existed at setup, which is why the clear action checks it before
     * notifying.
     */
    public ArrayAdapter logAdapter = null;
    public ListView logListView;
    public ListSelectItem pushItem;
    public TextView pushTypeText;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        Log.e(TAG, "LoggingActivity MyOnCreate");
        setContentView(R.layout.activity_logging);
        logListView = (ListView) findViewById(R.id.listLog);
        pushItem = (ListSelectItem) findViewById(R.id.huaweipush);
        pushTypeText = (TextView) findViewById(R.id.pushType);
        findViewById(R.id.tv_logging_clear).setOnClickListener(this);
        findViewById(R.id.tv_Head).setOnClickListener(this);
        findViewById(R.id.tv_End).setOnClickListener(this);
        String logString = "";
        File sdFile = new File(MyApplication.logDirectory + "/log.txt");
        if (sdFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(sdFile);
                // The file is decoded as GBK; an unsupported charset throws an IOException, which
                // the catch below handles, and the list stays as built so far.
                InputStreamReader isr = new InputStreamReader(fis, "gbk");
                BufferedReader br = new BufferedReader(isr);
                while (true) {
                    String readString = br.readLine();
                    if (readString == null) {
                        break;
                    } else if (readString.startsWith(">>")) {
                        // a line starting with ">>" begins a new log entry
                        if (logString.length() > 0) {
                            // Inserting at index 0 reverses file order: lines ">>a", "x", ">>b"
                            // give [">>b\n", ">>a\nx\n"]. Lines before the first ">>" line collect
                            // into logString and become an entry of their own.
                            this.logLines.add(0, logString);
                        }
                        logString = readString + "\n";
                    } else {
                        logString = logString + readString + "\n";
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The last entry has no following ">>" line to flush it, so it is added here after the
            // loop.
            if (logString.length() > 0) {
                this.logLines.add(0, logString);
            }
            this.logAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, this.logLines);
            this.logListView.setAdapter(this.logAdapter);
            // Because entries are reversed, the last position holds the oldest entry.
            this.logListView.smoothScrollToPosition(this.logListView.getCount() - 1);
        }
        ((XTitleBar) findViewById(R.id.log_title)).setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                LoggingActivity.this.finish();
            }
        });
        ((XTitleBar) findViewById(R.id.log_title)).setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                LoggingActivity.this.startActivity(new Intent(LoggingActivity.this, LoggingSettingActivity.class));
            }
        });
        // Kept final so the click listener below writes to the same key this block reads from.
        final RomUtil.RomType romType = RomUtil.getRomType();
        int rightValue;
        if (romType != RomUtil.RomType.EMUI) {
            this.pushItem.setTitle("信鸽推送");
            // Both keys default to true, so the switch shows 1 until the user turns it off.
            rightValue = SharedPrefs.getInstance(this).getBoolean("is_support_xg_push", true) ? 1 : 0;
        } else {
            rightValue = SharedPrefs.getInstance(this).getBoolean("is_support_huawei_push", true) ? 1 : 0;
        }
        this.pushItem.setRightImage(rightValue);
        this.pushItem.setOnRightClick(new ListSelectItem.OnRightClickListener() {
            @Override
            public void onRightClick(ListSelectItem item, View view) {
                // The preference is written before the dialog is shown; only the confirm listener
                // posts MessageEvent(3) on the default EventBus.
                boolean isChecked = LoggingActivity.this.pushItem.getRightValue() == 1;
                if (romType != RomUtil.RomType.EMUI) {
                    SharedPrefs.getInstance(LoggingActivity.this).putBoolean("is_support_xg_push", isChecked);
                } else {
                    SharedPrefs.getInstance(LoggingActivity.this).putBoolean("is_support_huawei_push", isChecked);
                }
                DialogUtils.showConfirmDefault(LoggingActivity.this, "需要重新登录账号才能生效!", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new MessageEvent(3));
                    }
                });
            }
        });
        // Only alarmCount values 1 to 4 set the label; any other value leaves the layout's text
        // unchanged.
        if (AppDataManager.getInstance().alarmCount == 1) {
            this.pushTypeText.setText("Acme推送");
        } else if (AppDataManager.getInstance().alarmCount == 3) {
            this.pushTypeText.setText("华为推送和Acme推送");
        } else if (AppDataManager.getInstance().alarmCount == 2) {
            this.pushTypeText.setText("Google推送和Acme推送");
        } else if (AppDataManager.getInstance().alarmCount == 4) {
            this.pushTypeText.setText("信鸽推送和Acme推送");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStateChanged(int viewId) {
        // The three ids handled here are the views given this activity as click listener in
        // onSetup.
        switch (viewId) {
            case R.id.tv_End:
                this.logListView.setSelection(this.logListView.getCount() - 1);
                return;
            case R.id.tv_Head:
                this.logListView.setSelection(0);
                return;
            case R.id.tv_logging_clear:
                File sdFile = new File(MyApplication.logDirectory + "/log.txt");
                if (sdFile.exists()) {
                    // The result of delete is ignored; the in-memory list is cleared either way.
                    sdFile.delete();
                }
                this.logLines.clear();
                if (this.logAdapter != null) {
                    this.logAdapter.notifyDataSetChanged();
                }
                return;
            default:
                return;
        }
    }
}
