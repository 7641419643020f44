package com.sydevia.devset.doorlock.pushmanager;

import android.view.View;

import com.elsys.app.elsys.pro.R;
import com.lib.sdk.bean.doorlock.MessagePushAuthBean;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.base.BaseSettingActivity;
import app.doorlock.userauth.PushAuthListView;
import app.doorlock.userauth.PushAuthPresenter;
import app.doorlock.userauth.PushAuthView;

/**
 * Whether the door lock's messages are pushed. The switch is sent when Save is tapped, and the
 * screen closes once the lock has taken it.
 */
public class PushManagerActivity extends BaseSettingActivity<PushAuthView> implements PushAuthListView {
    public ListSelectItem pushItem;

    @Override
    public PushAuthView createPresenter() {
        return new PushAuthPresenter(this, this);
    }

    @Override
    public void onCreateView() {
        setContentView(R.layout.activity_door_lock_push_manager);
        XTitleBar titleBar = findViewById(R.id.doorlock_push_manager_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        titleBar.setRightTvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                presenter.savePushAuth(getDevId());
            }
        });
        pushItem = findViewById(R.id.doorlock_push_msg_switch);
        pushItem.setOnRightClick(new ListSelectItem.OnRightClickListener() {
            @Override
            public void onRightClick(ListSelectItem item, View view) {
                presenter.setPushEnabled(item.getRightValue() == 1);
            }
        });
        // Off until onLoadData has read the lock's stored switch.
        MessagePushAuthBean pushAuth = new MessagePushAuthBean();
        presenter.showPushAuth(pushAuth);
        updatePushSwitch(pushAuth.isMessagePushEnable());
    }

    @Override
    public void onLoadData(boolean show) {
        presenter.loadPushAuth(getDevId());
    }

    @Override
    public void updatePushSwitch(boolean enabled) {
        pushItem.setRightImage(enabled ? 1 : 0);
    }
}
