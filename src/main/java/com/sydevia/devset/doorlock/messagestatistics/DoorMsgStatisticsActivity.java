/*
 * Shows the door lock open-count statistics that the launching screen passes in through its
 * Intent. onSetup inflates the layout, then initViews binds the title bar and list view before
 * initData reads the serialized bean and attaches the adapter. That order matters because initData
 * calls setAdapter on msgListView. If no bean arrives, a toast is shown and the page closes at
 * once.
 */
package com.sydevia.devset.doorlock.messagestatistics;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.DoorLockOpenCountBean;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;
import doorlock.msg.statistics.DoorLockStatisticsAdapter;

/**
 * <p>文件描述：电子门锁信息统计页面<p>
 */
public class DoorMsgStatisticsActivity extends BaseActivity {

    public ListView msgListView;
    public DoorLockStatisticsAdapter adapter;
    public DoorLockOpenCountBean openCountBean;

    @Override
    public void onSetup(Bundle args) {
        setContentView(R.layout.doorlock_msg_statistics_act);
        initViews();
        initData();
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    public final void initData() {
        //解析穿过来的信息统计数据
        Intent intent  = getIntent();
        if(intent != null){
            // The extra key must match the one the launching screen uses; a missing extra or a
            // missing Intent leaves openCountBean null, and the else branch below runs.
            openCountBean = (DoorLockOpenCountBean)intent.getSerializableExtra("doorLockOpenCountInfo");
        }

        if(openCountBean != null){
            // The adapter receives the bean's user list as-is; this list is the only data the page
            // displays.
            adapter = new DoorLockStatisticsAdapter(this, openCountBean.getAllMsgUserInfo());
            msgListView.setAdapter(adapter);
        }else{
            Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_LONG).show();
            // The page closes here because there is nothing to show without the bean.
            this.finish();
        }
    }

    /**
     * 初始化控件
     */
    public final void initViews(){
        XTitleBar titleBar = findViewById(R.id.doorlock_msg_statistics_title);
        //左上角自带的返回按键
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                DoorMsgStatisticsActivity.this.finish();
            }
        });
        //标题
        titleBar.setTitleText(FunSDK.TS("Message_Statistics"));

        msgListView = findViewById(R.id.doorlock_msg_statistics_lv);
    }

}
