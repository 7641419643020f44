/*
 * Edits the four call-mode switches for a door lock: bell, capture, message push and record.
 * Before the view is created, the host sets the title and the four booleans, either one by one or
 * through setSelectedMode. onCreateContentView binds the views, then refreshSwitches copies the
 * booleans into them. The title-bar save hands the switch values to a WakeUpCallback host and pops
 * the fragment. The back arrow pops without reporting anything.
 */
package com.sydevia.devset.doorlock.notice.reservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.mobile.base.BaseFragment;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.reserve.wakeup.WakeUpCallback;

/**
 * <p>文件描述：电子门锁呼叫方式设置页面<p>
 */
public class CallModeFragment extends BaseFragment {

    public View rootView;
    public ListSelectItem bellItem;
    public ListSelectItem captureItem;
    public ListSelectItem msgPushItem;
    public ListSelectItem recordItem;
    //响铃是否打开
    public boolean bellEnabled;
    //抓拍是否打开
    public boolean captureEnabled;
    //录像是否打开
    public boolean recordEnabled;
    //消息推送是否打开
    public boolean msgPushEnabled;
    /**
     * Set through setTitle and read only in initViews, so the host must set it before the view is
     * created.
     */
    public String title;

    public static CallModeFragment newInstance() {
        return new CallModeFragment();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.idr_call_mode_set_fra, container, false);
        initViews();
        refreshSwitches();
        return rootView;
    }

    /**
     * 初始化参数
     */
    public final void initViews(){
        XTitleBar titleBar = rootView.findViewById(R.id.dev_set_title);
        // A null title leaves whatever title the layout defines.
        if (title != null) {
            titleBar.setTitleText(title);
        }

        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                getFragmentManager().popBackStack();
            }
        });

        titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                // The values are passed as bell, capture, message push, then record. If the host
                // is not a WakeUpCallback, nothing is sent and the page stays open.
                if (hostActivity instanceof WakeUpCallback) {
                    ((WakeUpCallback) hostActivity).onStateChanged(bellItem.getRightValue() == 1,
                            captureItem.getRightValue() == 1,
                            msgPushItem.getRightValue() == 1,
                            recordItem.getRightValue() == 1);
                    // The pop happens only after the host has received the values, so the page
                    // closes only on a successful hand-off.
                    getFragmentManager().popBackStack();
                }
            }
        });

        // The switch lookups come after the listeners are attached; that order is safe only
        // because the save listener reads the switches when tapped, not when it is set.
        bellItem = rootView.findViewById(R.id.call_mode_bell);
        captureItem = rootView.findViewById(R.id.call_mode_capture);
        recordItem = rootView.findViewById(R.id.call_mode_record);
        msgPushItem = rootView.findViewById(R.id.call_mode_msg_push);
    }

    /**
     * 刷新页面开关状态
     */
    public final void refreshSwitches(){
        // The booleans reach the switches only here. A setter called after the view exists changes
        // nothing on screen until refreshSwitches runs again.
        bellItem.setRightImage(bellEnabled ? 1 : 0);
        captureItem.setRightImage(captureEnabled ? 1 : 0);
        msgPushItem.setRightImage(msgPushEnabled ? 1 : 0);
        recordItem.setRightImage(recordEnabled ? 1 : 0);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDoorBellEnabled(boolean enabled) {
        bellEnabled = enabled;
    }

    public void setSnapEnabled(boolean enabled) {
        captureEnabled = enabled;
    }

    public void setPushMsgEnabled(boolean enabled) {
        msgPushEnabled = enabled;
    }

    public void setRecordEnabled(boolean enabled) {
        recordEnabled = enabled;
    }

    /**
     * Reads the switches from the "/"-joined labels the hosts show, e.g. "Bell/Records".
     */
    public void setSelectedMode(String mode) {
        // Each flag is a substring test against a translated label, so the labels can appear in
        // any order. A null mode throws NullPointerException.
        bellEnabled = mode.contains(FunSDK.TS("Bell"));
        captureEnabled = mode.contains(FunSDK.TS("Capture"));
        msgPushEnabled = mode.contains(FunSDK.TS("Alarm_message_push"));
        recordEnabled = mode.contains(FunSDK.TS("Records"));
    }

}
