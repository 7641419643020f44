/*
 * Builds and shows a single-button FirmwareWarningDialog with an optional title and tip lines,
 * sized as fractions of the screen. showConfirmDialog passes three tips to showQuickConfigTip and
 * runs the caller's listener before dismissing. showDialog passes two tips to showProblemTip, and
 * its button only dismisses. Both return the dialog so the caller can adjust or dismiss it later.
 */
package app.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.elsys.app.elsys.pro.R;

import alarm.dialog.FirmwareWarningDialog;
import app.util.ScreenUtil;

/**
 * dialog is not create by Builder
 */
public class DialogUtil {
	
	/**
	 * Confirm dialog described by four strings
	 */
	public static FirmwareWarningDialog showConfirmDialog(Activity activity,String title, String tipOne, String tipTwo, String tipThree, String buttonText, double widthPercentage, double heightPercentage, final View.OnClickListener listener) {
		final FirmwareWarningDialog dialog = new FirmwareWarningDialog(activity);
		dialog.showIfHidden();
		
		dialog.setSingleButton(buttonText, dialog.getContext().getResources().getColor(R.color.white), R.drawable.rounded_corner_button_red);
		dialog.setNextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener may be null; the dialog is dismissed either way, after the listener
				// returns.
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismissIfShowing();
			}
		});
		// A null or empty title leaves the dialog's message as it was.
		if(!TextUtils.isEmpty(title)) {
			dialog.setMessage(title);
		}
		dialog.showQuickConfigTip(tipOne, tipTwo, tipThree);
		
		// Zero or negative fractions fall back to 80% width and 50% height; values above 1 are not
		// capped.
		if(widthPercentage <= 0) {
			widthPercentage = 0.8;
		}
		if(heightPercentage <= 0) {
			heightPercentage = 0.5;
		}
		// The casts truncate: on a 1080x1920 screen with both fractions 0, the window becomes
		// 864x960.
		dialog.setWindowSize((int)(ScreenUtil.getScreenWidth(activity) * widthPercentage), (int)(ScreenUtil.getScreenHeight(activity) * heightPercentage));
		return dialog;
		
	}
	
	/**
	 * Confirm dialog described by three strings
	 */
	public static FirmwareWarningDialog showDialog(Activity activity,String title, String tipOne, String tipTwo, String buttonText, double widthPercentage, double heightPercentage) {
		final FirmwareWarningDialog dialog = new FirmwareWarningDialog(activity);
		dialog.showIfHidden();
		
		dialog.setSingleButton(buttonText, dialog.getContext().getResources().getColor(R.color.white), R.drawable.rounded_corner_button_red);
		dialog.setNextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismissIfShowing();
			}
		});
		if(!TextUtils.isEmpty(title)) {
			dialog.setMessage(title);
		}
		dialog.showProblemTip(tipOne,tipTwo);
		
		// Same fallback fractions as showConfirmDialog, giving 80% of screen width and 50% of its
		// height.
		if(widthPercentage <= 0) {
			widthPercentage = 0.8;
		}
		if(heightPercentage <= 0) {
			heightPercentage = 0.5;
		}
		dialog.setWindowSize((int)(ScreenUtil.getScreenWidth(activity) * widthPercentage), (int)(ScreenUtil.getScreenHeight(activity) * heightPercentage));
		return dialog;
		
	}
}
