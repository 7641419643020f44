/*
 * Passes a title-bar left click to the editing activity's onBackPressed, so the title bar and the
 * system back key share one path.
 */
package com.sydevia.devset.idr.reservation;

import com.ui.controls.XTitleBar;

public class BackClickListener implements XTitleBar.LeftClickListener {
	private final CallSetActivity activity;

	public BackClickListener(CallSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick2() {
		activity.onBackPressed();
	}
}
