package com.sydevia.devset.doorlock.contactspower;

import android.widget.ListView;

import com.elsys.app.elsys.pro.R;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean.UserListBean.UserBean;
import com.ui.controls.XTitleBar;

import java.util.List;

import app.base.BaseSettingActivity;
import app.doorlock.userauth.DoorLockAuthListView;
import app.doorlock.userauth.DoorLockAuthPresenter;
import app.doorlock.userauth.DoorLockAuthView;
import app.doorlock.userauth.UserListAdapter;

/**
 * 联系人和权限: the users of the door lock, grouped by how they open it (fingerprint, card,
 * password).
 */
public class ContactsPowerActivity extends BaseSettingActivity<DoorLockAuthView> implements DoorLockAuthListView {
    public UserListAdapter adapter;

    @Override
    public DoorLockAuthView createPresenter() {
        return new DoorLockAuthPresenter(this);
    }

    @Override
    public void onCreateView() {
        setContentView(R.layout.activity_contacts_power);
        ((XTitleBar) findViewById(R.id.door_lock_power)).setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        adapter = new UserListAdapter(this, null);
        ((ListView) findViewById(R.id.cp_list)).setAdapter(adapter);
    }

    @Override
    public void onLoadData(boolean show) {
        presenter.loadUsers(getDevId());
    }

    @Override
    public void showUsers(List<UserBean> users) {
        adapter.setUsers(users);
        adapter.notifyDataSetChanged();
    }
}
