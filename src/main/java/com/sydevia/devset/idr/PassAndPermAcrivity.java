/*
 * Password and permission screen with two rows: one opens the device password manager, the other
 * the contacts screen. The contacts row is hidden depending on login type, server port and the
 * wake dialog. Both row clicks and right-side taps reach onStateChanged.
 */
package com.sydevia.devset.idr;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.elsys.app.elsys.pro.R;
import com.lib.MsgContent;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.devset.DevPsdManageActivity;
import com.sydevia.devset.idr.Contacts.ContactsActivity;

import app.device.AppDataManager;
import app.doorbell.wake.WakeUpBaseActivity;

public class PassAndPermAcrivity extends WakeUpBaseActivity {
	public ListSelectItem changePasswordItem;
	public ListSelectItem changePersonItem;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onWakeSuccess(boolean success) {

    }

    /**
     * When the dialog toggles on, the contacts row is hidden; the null check covers a call before
     * initViews has bound it.
     */
    @Override
    public boolean onDialogToggle(boolean isToggle) {
        if (isToggle) {
            if (changePersonItem != null) {
                changePersonItem.setVisibility(View.GONE);
            }
        }
        return super.onDialogToggle(isToggle);
    }

	/**
	 * The layout must be set before binding rows, and binding must come before
	 * updateChangePersonVisibility, which dereferences changePersonItem.
	 */
	@Override
	public void initViews() {
	    setContentView(R.layout.idrset_pass_perm_act);
		initViews6();
        updateChangePersonVisibility();
	}

    public final void updateChangePersonVisibility() {
        // Parsed as (type not 1 and not 5) or port equals 286326836: login type 2 hides the row on
        // any port, while type 1 hides it only on that port. The row is only ever hidden here, so
        // a restart never brings it back.
        if (AppDataManager.getInstance().getLoginType(this) != 1 && AppDataManager.getInstance().getLoginType(this) != 5
            || AppDataManager.getInstance().serverPort == 286326836) {
            changePersonItem.setVisibility(View.GONE);
        }
    }

    public final void initViews6() {
		XTitleBar xTitleBar = (XTitleBar) findViewById(R.id.dev_set_title);
		xTitleBar.setLeftClick(new XTitleBar.LeftClickListener() {
			@Override
			public void onClick2() {
				finish();
			}
		});
		changePasswordItem = (ListSelectItem) findViewById(R.id.change_password);
		changePersonItem = (ListSelectItem) findViewById(R.id.change_person);

		changePasswordItem.setOnClickListener(this);
		changePersonItem.setOnClickListener(this);

		changePersonItem.setOnRightClick(itemRightClickListener);
		changePasswordItem.setOnRightClick(itemRightClickListener);
	}
	
    @Override
    public void onRestart() {
    	super.onRestart();
        updateChangePersonVisibility();
    }

	@Override
	public void onStateChanged(int id) {
		switch (id) {
		    case R.id.change_person:
		        startActivity(new Intent(this, ContactsActivity.class));
		        break;
		    case R.id.change_password:
		        startActivity(new Intent(this, DevPsdManageActivity.class));
		        break;
		}
	}

    /**
     * Forwards a right-side tap to the row's own click so both land in the same handler.
     */
    public ListSelectItem.OnRightClickListener itemRightClickListener = new ListSelectItem.OnRightClickListener() {
        @Override
        public void onRightClick(ListSelectItem item, View rightView) {
            item.performClick();
        }
    };


}
