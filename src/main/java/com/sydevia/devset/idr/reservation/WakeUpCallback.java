/*
 * Handles the device-wake check started by save. Success continues to submitRequest with the
 * loading indicator still showing; failure hides the indicator and shows a wake-failed toast.
 */
package com.sydevia.devset.idr.reservation;

import android.os.Message;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;

public class WakeUpCallback extends CallSetActivity.ResultCallback<Object> {

	private final CallSetActivity activity;

	public WakeUpCallback(CallSetActivity activity) {
		// Binds the inner ResultCallback superclass to the given activity.
		activity.super();
		this.activity = activity;
	}

	@Override
	public void onSuccess(Object o) {
		activity.submitRequest();
	}

	@Override
	public void onFailure(Message msg, MsgContent ex, String errMsg) {
		activity.getAppHelper().dismiss();
		Toast.makeText(activity, FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_LONG).show();
	}
}
