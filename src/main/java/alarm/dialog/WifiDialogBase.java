/*
 * Gives Wi-Fi related dialogs shared helpers: finding a layout root to translate, toggling
 * password masking in an EditText, and mapping a scan security string to encryption and
 * authentication values. Subclasses supply click handling and SDK result handling.
 */
package alarm.dialog;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;

import app.base.BaseActivity;
import com.elsys.app.elsys.pro.R;
import com.lib.IFunSDKResult;

public abstract class WifiDialogBase implements View.OnClickListener, IFunSDKResult{

	public BaseActivity activity;
	/**
	 * Static, so the latest parseSecurity result is shared by every dialog.
	 */
	public static String encryption = "";
	public static String authentication = "";


	// 没有layoutRoot时，取当前焦点视图最顶层的父视图
	public ViewGroup findLayoutRoot(View rootView) {
		// When R.id.layoutRoot is absent, it falls back to the topmost parent of the activity's
		// focused view. With no activity or no focused view it returns null. Example: a focused
		// view under A, which sits under B with no parent, returns B.
		ViewGroup layoutRoot = (ViewGroup) rootView
				.findViewById(R.id.layoutRoot);
		if (layoutRoot == null) {
			if (activity == null) {
				return layoutRoot;
			}
			View v = activity.getCurrentFocus();
			if (v == null) {
				return layoutRoot;
			}
			ViewParent parent = v.getParent();
			if (parent == null) {
				layoutRoot = (ViewGroup) v;
			} else {
				layoutRoot = (ViewGroup) parent;
				ViewParent gp = parent.getParent();
				while (gp != null) {
					layoutRoot = (ViewGroup) gp;
					gp = gp.getParent();
				}
			}
		}
		return layoutRoot;
	}
	
	/**
	 * A null transformation means the text is visible, so it gets masked; otherwise the masking is
	 * removed. The cursor then moves to the end of the text.
	 */
	public void togglePasswordVisibility(View v, int etId) {
		EditText etPsw = (EditText) v.findViewById(etId);
		if (etPsw.getTransformationMethod() == null) {
			PasswordTransformationMethod method = new PasswordTransformationMethod();
			etPsw.setTransformationMethod(method);
		} else {
			etPsw.setTransformationMethod(null);
		}
		int index = etPsw.getText().toString().length();
		etPsw.setSelection(index);
	}
	
	public static void parseSecurity(String strSecurity) {
		// WPA2 is tested before WPA because any string containing WPA2 also contains WPA. Example:
		// [WPA2-PSK-CCMP] gives AES and WPA2, and a string with none of the markers gives NONE and
		// OPEN.
		if (strSecurity.contains("WPA2") && strSecurity.contains("CCMP")) {
			encryption = "AES";
			authentication = "WPA2";
		} else if (strSecurity.contains("WPA2") && strSecurity.contains("TKIP")) {
			encryption = "TKIP";
			authentication = "WPA2";
		} else if (strSecurity.contains("WPA") && strSecurity.contains("TKIP")) {
			encryption = "TKIP";
			authentication = "WPA";
		} else if (strSecurity.contains("WPA") && strSecurity.contains("CCMP")) {
			encryption = "AES";
			authentication = "WPA";
		} else if (strSecurity.contains("WEP")) {
			encryption = "WEP";
			authentication = "OPEN";
		} else {
			encryption = "NONE";
			authentication = "OPEN";
		}
	}

}
