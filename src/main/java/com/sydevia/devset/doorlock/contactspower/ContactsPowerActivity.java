package com.sydevia.devset.doorlock.contactspower;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elsys.app.elsys.pro.R;
import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean.UserListBean.UserBean;
import com.ui.controls.XTitleBar;

import java.util.Collections;
import java.util.List;

import alarm.dialog.ModifyDevNameDialog;
import app.base.BaseSettingActivity;
import app.devconfig.ConfigCallback;
import app.doorlock.DoorLockManager;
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
        ListView list = (ListView) findViewById(R.id.cp_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final UserBean user = adapter.users.get(position);
                ModifyDevNameDialog nameDialog = new ModifyDevNameDialog(ContactsPowerActivity.this, user.NickName);
                nameDialog.setListener(new ModifyDevNameDialog.OnNameConfirmListener() {
                    @Override
                    public void onConfirm(String name) {
                        user.NickName = name;
                        DoorLockManager.getInstance().changeUserName(getDevId(), Collections.singletonList(presenter.getBean()), new ConfigCallback<Object>() {
                            @Override
                            public void onSuccess(Object result) {
                                onLoadData(true);
                            }

                            @Override
                            public void onError(Message msg, MsgContent ex, String error) {
                                showError(msg, ex, error);
                                onLoadData(true);
                            }
                        });
                    }
                });
                nameDialog.show();
            }
        });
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
