/*
 * Hosts two fragments for linking a third-party account: a tip fragment shown first and an account
 * fragment for credentials. An activity result carrying "username" and "password" switches to the
 * account fragment and prefills it. bindOtherAccount shows a loading dialog and calls
 * SysBindingAccount. A successful reply finishes with the "BindAccountSuccessfully" action, while
 * the title's right text skips binding with "JumpOverBindAccount". Back from the account fragment
 * clears its inputs and returns to the tip fragment; otherwise back closes the activity.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.XTitleBar;
import com.sydevia.fragment.BindOtherAccountFragment;
import com.sydevia.fragment.BindOtherAccountTipFragment;

import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.ui.dialog.LoadingDialog;

/**
 * Used to connect third party account activity
 */
public class BindOtherAccount extends BaseActivity{

	public XTitleBar titleBar;
	public BindOtherAccountFragment accountFragment;
	public BindOtherAccountTipFragment tipFragment;

	@Override
	public void onSetup(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bind_wechat);
		titleBar = (XTitleBar) findViewById(R.id.page_title);

		titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
			@Override
			public void onClick2() {
				// The arrow goes through onBackPressed so it follows the same fragment-aware rule
				// as the system back key.
				onBackPressed();
			}
		});

		titleBar.setRightTvClick(new XTitleBar.RightClickListener() {
			@Override
			public void onClick3() {
				Intent intent = new Intent();
				intent.setAction("JumpOverBindAccount");
				setResult(RESULT_OK,intent);
				finish();
			}
		});

		// Both fragments are created once, and switching between them always reuses these same
		// instances.
		accountFragment = new BindOtherAccountFragment();
		tipFragment = new BindOtherAccountTipFragment();

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fragment_content, tipFragment);
		transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);
		transaction.commit();

	}

	public void showAccountFragment(){
		// Empties the skip text on the title. showTipFragment does not set it back.
		titleBar.setRightTitleText("");

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, accountFragment);
		transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_in);
		transaction.commit();
	}

	public void showTipFragment(){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, tipFragment);
		transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_in);
		transaction.commit();
	}

	public void bindOtherAccount(String userName, String password){
		LoadingDialog.getInstance(this).show();
		// The reply is handled in OnFunSDKResult, which finishes the activity on success.
		FunSDK.SysBindingAccount(obtainDeviceHandle(), userName, password, 0);
	}

	@Override
	public void onStateChanged(int id) {
	}


	@Override
	public int OnFunSDKResult(Message message, MsgContent msgContent) {
		getAppHelper().dismiss();
		// On error the activity stays open and ErrorCodeManager shows the code.
		if(message.arg1 < 0){
			ErrorCodeManager.getInstance().showError(message.what, message.arg1, msgContent.str, false);
			return 0;
		}

		switch (message.what) {
			// account binding result
			case 8504: {
				Intent intent = new Intent();
				intent.setAction("BindAccountSuccessfully");
				setResult(RESULT_OK,intent);
				finish();
				break;
			}
		}
		return 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if(data != null){
				String username = data.getStringExtra("username");
				String password = data.getStringExtra("password");
				showAccountFragment();
				// commit() is asynchronous, so setPendingAccount may run before the account
				// fragment is attached.
				accountFragment.setPendingAccount(username, password);
			}else {
				Log.i(BindOtherAccount.class.getSimpleName(),"onActivityResult  data  is null");
			}
		}
	}

	@Override
	public void onBackPressed() {
		// isVisible is false while the tip fragment is shown, so back then finishes the activity.
		if(accountFragment.isVisible()){
			accountFragment.clearInputs();
			showTipFragment();
		}else {
			finish();
		}

	}
}
