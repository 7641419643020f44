/*
 * Result handler for adding a reservation. Success uses the ResultCallback behaviour, while a
 * failure with arg1 -10000 shows the Call_Time_List_Can_Not_Exceed_Five text and other failures go
 * to ErrorCodeManager.
 */
package com.sydevia.devset.idr.reservation;

import android.os.Message;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;

import app.base.ErrorCodeManager;

public class SaveCallback extends CallSetActivity.ResultCallback {

	private final CallSetActivity activity;

	public SaveCallback(CallSetActivity activity) {
		// Qualified superclass call that binds the inner ResultCallback to this activity.
		activity.super();
		this.activity = activity;
	}

	@Override
	public void onFailure(Message msg, MsgContent ex, String errMsg) {
		// Unlike the base, this reads msg and ex directly, so both must be non-null.
		if (msg.arg1 == -10000) {
			Toast.makeText(activity, FunSDK.TS("Call_Time_List_Can_Not_Exceed_Five"), Toast.LENGTH_LONG).show();
		} else {
			ErrorCodeManager.getInstance().showErrorWithCallback(msg.what, msg.arg1, ex.str, true, activity);
		}
	}
}
