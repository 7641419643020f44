/*
 * Shows and edits how a device's button reacts to short and long presses, each with a switch and
 * four option rows. onLoadData asks the presenter for the config of getDevId() with 0, and the
 * presenter answers through showKeyConfig, which sets the switches, list visibility and option
 * images. The confirm button packs the switches and option rows into two boolean arrays and passes
 * them with -1 to saveKeyConfig. onKeyConfigChanged reloads the config, and onClose finishes the
 * screen.
 */
package com.sydevia.devset.idr.keyManager;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.elsys.app.elsys.pro.R;
import com.ui.controls.ButtonCheck;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.base.BaseSettingActivity;
import app.doorbell.wake.idr.keymanager.KeyManagerPresenter;
import app.doorbell.wake.idr.keymanager.KeyManagerView;
import app.doorbell.wake.idr.keymanager.KeyManagerPresenterImpl;

public class KeyManagerActivity extends BaseSettingActivity<KeyManagerPresenter> implements KeyManagerView {

	/**
	 * Index order in each array is the order of the booleans exchanged with the presenter. Index 3
	 * is the message row for short press but the ap row for long press.
	 */
	public ListSelectItem[] shortPressItems, longPressItems;
	public ButtonCheck shortPressCheck, longPressCheck;
	public ViewGroup shortPressLayout, longPressLayout;
	@Override
	public void onCreateView() {
		super.onCreateView();
		setContentView(R.layout.idrset_keymanager_act);
		// initViews must follow setContentView, because findViewById returns null before a layout
		// is set.
		initViews();
	}

	@Override
	public void onLoadData(boolean show) {
		// The show flag is ignored, and every call sends a fresh request.
		presenter.requestKeyConfig(getDevId(), 0);
	}

	@Override
	public KeyManagerPresenter createPresenter() {
		return new KeyManagerPresenterImpl(this);
	}

	public final void initViews() {
		longPressCheck = (ButtonCheck) this.findViewById(R.id.long_press);
		shortPressCheck = (ButtonCheck) this.findViewById(R.id.short_press);
		// Four entries per side. showKeyConfig loops over these lengths, so the presenter's arrays
		// need at least four elements.
		longPressItems = new ListSelectItem[4];
		longPressItems[0] = (ListSelectItem) this.findViewById(R.id.long_press_hintTone);
		longPressItems[1] = (ListSelectItem) this.findViewById(R.id.long_press_record);
		longPressItems[2] = (ListSelectItem) this.findViewById(R.id.long_press_snap);
		longPressItems[3] = (ListSelectItem) this.findViewById(R.id.long_press_ap);

		shortPressItems = new ListSelectItem[4];
		shortPressItems[0] = (ListSelectItem) this.findViewById(R.id.short_press_hintTone);
		shortPressItems[1] = (ListSelectItem) this.findViewById(R.id.short_press_record);
		shortPressItems[2] = (ListSelectItem) this.findViewById(R.id.short_press_snap);
		shortPressItems[3] = (ListSelectItem) this.findViewById(R.id.short_press_msg);

		longPressLayout =  (ViewGroup)this.findViewById(R.id.long_press_rl);
		shortPressLayout = (ViewGroup)this.findViewById(R.id.short_press_rl);
		
		((com.ui.controls.XTitleBar)this.findViewById(com.elsys.app.elsys.pro.R.id.key_manager_title)).setLeftClick(new XTitleBar.LeftClickListener() {
			@Override
			public void onClick2() {
				KeyManagerActivity.this.onBackPressed();

			}
		});
		((com.ui.controls.XTitleBar)this.findViewById(com.elsys.app.elsys.pro.R.id.key_manager_title)).setRightIvClick(new com.ui.controls.XTitleBar.RightClickListener() {
			@Override
			public void onClick3() {

				// A row counts as enabled only when getRightValue is exactly 1, and any other
				// value is sent as false.
				presenter.saveKeyConfig(getDevId(), -1,
						shortPressCheck.isChecked(),
						new boolean[]{
								shortPressItems[0].getRightValue() == 1,
								shortPressItems[1].getRightValue() == 1,
								shortPressItems[2].getRightValue() == 1,
								shortPressItems[3].getRightValue() == 1
						},
						longPressCheck.isChecked(),
						new boolean[]{
								longPressItems[0].getRightValue() == 1,
								longPressItems[1].getRightValue() == 1,
								longPressItems[2].getRightValue() == 1,
								longPressItems[3].getRightValue() == 1
						});

			}
		});
		longPressCheck.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
			@Override
			public boolean onButtonClick(ButtonCheck v, boolean ischeck) {
				// A true ischeck hides the long-press option list and sets a white background. A
				// false one shows the list on white_transparent.
				if(ischeck) {
					KeyManagerActivity.this.setViewVisibility(R.id.long_press_ll, View.GONE);
					longPressLayout.setBackgroundColor(getResources().getColor(R.color.white));
				}
				else {
					KeyManagerActivity.this.setViewVisibility(R.id.long_press_ll, View.VISIBLE);
					longPressLayout.setBackgroundColor(getResources().getColor(R.color.white_transparent));
				}
				return true;
			}
		});
		shortPressCheck.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
			@Override
			public boolean onButtonClick(ButtonCheck v, boolean ischeck) {
				// Same toggle as the long-press switch, applied to the short-press list and
				// layout.
				if(ischeck) {
					KeyManagerActivity.this.setViewVisibility(R.id.short_press_ll, View.GONE);
					shortPressLayout.setBackgroundColor(getResources().getColor(R.color.white));
				}
				else {
					KeyManagerActivity.this.setViewVisibility(R.id.short_press_ll, View.VISIBLE);
					shortPressLayout.setBackgroundColor(getResources().getColor(R.color.white_transparent));
				}
				return true;
			}
		});
	}

	@Override
	public void showKeyConfig(boolean shortKeySupport, boolean[] shortKeyConfig, boolean longKeySupport, boolean[] longKeyConfig) {
		// The short side only changes the list's visibility. The long side below also sets the
		// layout background.
		setViewVisibility(R.id.short_press_ll, shortKeySupport ? View.VISIBLE : View.GONE);
		if(longKeySupport) {
			this.setViewVisibility(R.id.long_press_ll, View.VISIBLE);
			longPressLayout.setBackgroundColor(getResources().getColor(R.color.white_transparent));
		}
		else {
			this.setViewVisibility(R.id.long_press_ll, View.GONE);
			longPressLayout.setBackgroundColor(getResources().getColor(R.color.white));
		}

		this.longPressCheck.setChecked(longKeySupport);
		this.shortPressCheck.setChecked(shortKeySupport);
		// Indexes the presenter's arrays by these array lengths. A shorter config array throws
		// ArrayIndexOutOfBoundsException. Each row image is set to 1 when enabled and 0 otherwise.
		for (int i = 0; i < shortPressItems.length; i++) {
			shortPressItems[i].setRightImage(shortKeyConfig[i] ? 1 : 0);
		}

		for (int i = 0; i < longPressItems.length; i++) {
			longPressItems[i].setRightImage(longKeyConfig[i] ? 1 : 0);
		}
	}

	@Override
	public void onClose() {
		// Closing ends the activity and does not reload the config.
		finish();
	}

	@Override
	public void onKeyConfigChanged(boolean shortKeySupport) {
		// The argument is ignored, and the whole config is fetched again so the screen shows what
		// the device now holds.
		presenter.requestKeyConfig(getDevId(), 0);
	}


}
