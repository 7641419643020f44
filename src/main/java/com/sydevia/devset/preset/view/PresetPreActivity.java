package com.sydevia.devset.preset.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.elsys.app.elsys.pro.R;
import com.lib.MsgContent;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;
import app.util.SharedPrefs;

/**
 * Shown the first time presets are opened: says what presets are for, then goes on to
 * PresetActivity and is not shown again.
 */
public class PresetPreActivity extends BaseActivity {

    /**
     * mode is handed on to PresetActivity: 0 links 433 sensors, 1 door locks, -1 neither.
     */
    public static void start(Context context, int mode) {
        Intent intent = new Intent(context, PresetPreActivity.class);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_preset_pre);
        ((XTitleBar) findViewById(R.id.pre_preset_title)).setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        findViewById(R.id.btn_next_step).setOnClickListener(this);
    }

    @Override
    public void onStateChanged(int id) {
        if (id == R.id.btn_next_step) {
            SharedPrefs.getInstance(this).put("first_time_open_preset", false);
            PresetActivity.start(this, getIntent().getIntExtra("mode", -1));
            finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
