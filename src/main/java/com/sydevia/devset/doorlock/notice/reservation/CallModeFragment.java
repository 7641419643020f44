package com.sydevia.devset.doorlock.notice.reservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elsys.app.elsys.pro.R;
import com.mobile.base.BaseFragment;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.doorlock.callback.DeviceStateListener;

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
                // is not a DeviceStateListener, nothing is sent and the page stays open.
                if (hostActivity instanceof DeviceStateListener) {
                    ((DeviceStateListener) hostActivity).onSwitchesChanged(bellItem.getRightValue() == 1,
                            captureItem.getRightValue() == 1,
                            msgPushItem.getRightValue() == 1,
                            recordItem.getRightValue() == 1);
                    getFragmentManager().popBackStack();
                }
            }
        });

        bellItem = rootView.findViewById(R.id.call_mode_bell);
        captureItem = rootView.findViewById(R.id.call_mode_capture);
        recordItem = rootView.findViewById(R.id.call_mode_record);
        msgPushItem = rootView.findViewById(R.id.call_mode_msg_push);
    }

    /**
     * 刷新页面开关状态
     */
    public final void refreshSwitches(){
        bellItem.setRightImage(bellEnabled ? 1 : 0);
        captureItem.setRightImage(captureEnabled ? 1 : 0);
        msgPushItem.setRightImage(msgPushEnabled ? 1 : 0);
        recordItem.setRightImage(recordEnabled ? 1 : 0);
    }

}
