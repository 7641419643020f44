package com.sydevia.devset.lamplink.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.elsys.app.elsys.pro.R;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.base.BaseActivity;
import app.device.AppDataManager;
import app.util.ByteUtils;
import app.util.SharedPrefs;

/**
 * The account's other devices, each with a switch that links it to the current lamp. The lamp's
 * config has no field for them, so the linked serial numbers are kept on the phone, under
 * "lamp_link_" plus the lamp's serial number.
 */
public class LampLinkActivity extends BaseActivity implements ListSelectItem.OnRightClickListener {
    public List<String> linked;

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lamp_link);
        ((XTitleBar) findViewById(R.id.lamp_alarm_xtb)).setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        String saved = SharedPrefs.getInstance(this).getString("lamp_link_" + getDevId(), "");
        linked = new ArrayList<>(Arrays.asList(TextUtils.split(saved, ",")));
        LinearLayout devList = findViewById(R.id.ll_content);
        for (SDBDeviceInfo device : AppDataManager.getInstance().getDeviceList()) {
            if (device.getSN().equals(getDevId())) {
                continue;
            }
            ListSelectItem item = new ListSelectItem(this, null);
            item.setTitle(ByteUtils.bytesToString(device.st_1_Devname));
            item.setTip(device.getSN());
            item.setTag(device.getSN());
            item.setRightImage(linked.contains(device.getSN()) ? 1 : 0);
            item.setOnRightClick(this);
            devList.addView(item);
        }
    }

    @Override
    public void onRightClick(ListSelectItem item, View view) {
        String sn = (String) item.getTag();
        linked.remove(sn);
        if (item.getRightValue() == 1) {
            linked.add(sn);
        }
        SharedPrefs.getInstance(this).putString("lamp_link_" + getDevId(), TextUtils.join(",", linked));
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onStateChanged(int id) {
    }
}
