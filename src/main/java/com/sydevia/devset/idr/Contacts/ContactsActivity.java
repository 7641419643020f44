/*
 * Lets the user choose which of a device's contacts becomes the current one. onLoadData asks the
 * presenter for the list, and showContacts adjusts it, builds the adapter and shows a name in
 * currentContactItem. Tapping a row toggles its selection and sets the modified flag. The OK
 * button either saves the selected contact through the presenter or, when nothing is selected,
 * ends through release. Leaving while modified is set asks for confirmation first.
 */
package com.sydevia.devset.idr.Contacts;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.device.AppDataManager;
import app.util.SharedPrefs;
import app.base.BaseSettingActivity;
import app.contacts.Contact;
import app.contacts.ContactsAdapter;
import app.contacts.ContactsPresenter;
import app.contacts.ContactsPresenterImpl;
import app.contacts.ContactsView;
import alarm.dialog.DialogUtils;

import java.util.List;

public class ContactsActivity extends BaseSettingActivity<ContactsPresenter> implements ContactsView{
    /**
     * The name shown when no row is selected. initViews reads it from stored preferences, and
     * showContacts replaces it with the admin's name when the presenter reports the device as not
     * supported.
     */
    public String currentUserName;

    /** 当前的联系人 */
    public ListSelectItem currentContactItem;

    /** 设备用户列表 */
    public RecyclerView contactsList;
    public ContactsAdapter contactsAdapter;

    /** 确定按钮 */
    public BtnColorBK okButton;

    /** 标识数据是否被修改，用于判断是否需要退出提示对话框 */
    public boolean modified = false;

    @Override
    public void onCreateView() {
        super.onCreateView();
        setContentView(R.layout.idrset_contacts_act);
        initViews();
    }

    @Override
    public void loadData(boolean show) {
        super.loadData(show);
    }

    /**
     * 初始化控件
     */
    public final void initViews() {
        XTitleBar xTitleBar = findViewById(R.id.dev_set_title);
        xTitleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                onBackPressed();
            }
        });

        okButton = findViewById(R.id.modify_ok_btn);
        currentContactItem = findViewById(R.id.current_contact);
        contactsList = findViewById(R.id.contacts_list);

        // Login type 5 reads the name from a different stored key; otherwise the regular user name
        // key is used, with an empty string as the default.
        if (AppDataManager.getInstance().getLoginType(this) == 5) {
            currentUserName = SharedPrefs.getInstance(this).getString("user_sys_username_wechat", "");
        }else {
            currentUserName =  SharedPrefs.getInstance(this).getString("user_username", "");
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveContact();
            }
        });

    }

    /**
     * 保存设置
     */
    public final void saveContact() {
        if(null != contactsAdapter) {
            // A position of -1 means no row is selected, so nothing is sent and the screen closes
            // as a success.
            if (contactsAdapter.getSelectedPosition() == -1) {
                release();
            } else {
                // The selected index refers to the adapter's list as built in showContacts, which
                // can include the inserted current-user entry.
                Contact contact = (Contact) contactsAdapter.getContacts().get(contactsAdapter.getSelectedPosition());
                presenter.saveContact(getDevId(), contact);
            }
        }else{
            // The adapter exists only after showContacts has run, so saving before the contacts
            // load reports a failure.
            showError(null, null, FunSDK.TS("Save_Failed"));
        }
    }

    @Override
    public ContactsPresenter createPresenter() {
        return new ContactsPresenterImpl(this, this);
    }

    @Override
    public void showContacts(List<Contact> contacts) {
        // When the device is not supported, the current user is put first as a non-admin and the
        // first admin is moved out of the list into the header. For example, [A, B(admin)] becomes
        // [U, A] with B as the title. The passed list is changed in place.
        if (!presenter.isSupported(getDevId())) {
            Contact contact = new Contact();
            contact.userName = currentUserName;
            contact.userId = FunSDK.GetFunStrAttr(12);
            contact.admin = false;
            contacts.add(0, contact);
            int pos = -1;
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i).admin) {
                    pos = i;
                    currentUserName = contacts.get(i).userName;
                    currentContactItem.setTitle(currentUserName);
                    break;
                }
            }

            // If no admin is found, the list keeps all its entries, including the inserted user,
            // and only a log entry is written.
            if (pos == -1) {
                Log.e("ContactsActivity", "更改联系人-->当前门铃没有主账号！sn = " + getDevId());
            } else {
                contacts.remove(pos);
            }
        }else {
            currentContactItem.setTitle(currentUserName);
        }

        // This replaces any earlier adapter, and row clicks go to itemClickListener.
        contactsAdapter = new ContactsAdapter(contacts);
        contactsAdapter.setClickListener(itemClickListener);
        contactsList.setLayoutManager(new LinearLayoutManager(this));
        contactsList.setAdapter(contactsAdapter);
    }

    @Override
    public void onLoadData(boolean show) {
        presenter.loadContacts(getDevId());
    }

    @Override
    public void onBackPressed() {
        if (modified) {
            DialogUtils.showConfirmAndCancelDefault(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    public ContactsAdapter.OnItemClickListener itemClickListener = new ContactsAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (null != contactsAdapter) {
                modified = true;
                //选中当前项则设为不选中，否则设为选中
                position = position == contactsAdapter.getSelectedPosition() ? -1 : position;
                contactsAdapter.setSelectedPosition(position);
                if (position != -1) {
                    currentContactItem.setTitle(((Contact) contactsAdapter.getContacts().get(position)).userName);
                } else {
                    currentContactItem.setTitle(currentUserName);
                }
            }
        }
    };

    @Override
    public void release() {
        // Clears modified, reports success and closes the screen; saveContact calls this directly
        // when no row is selected.
        modified = false;
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }
}
