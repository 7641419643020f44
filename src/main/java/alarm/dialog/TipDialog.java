/*
 * Builds an AlertDialog with a custom alert_dialog layout. It shows the dialog in the constructor
 * before setting the layout on its window, because AlertDialog installs its own content when first
 * shown. Both buttons and the divider start hidden: each button setter reveals its own layout, and
 * the divider appears only once both buttons are visible. Most setters return this so calls can be
 * chained.
 */
package alarm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.MsgContent;
import com.ui.controls.ButtonCheck;

import app.util.ScreenUtil;

/**
 * 提示对话框
 *
 */
public class TipDialog extends WifiDialogBase implements ButtonCheck.OnButtonClickListener {

	/**
	 * Used to convert dp to pixels in setNotAgainCheck.
	 */
	public Context context;
	
    public AlertDialog dialog;
    public TextView tipText;
    public ButtonCheck notAgainCheck;
    public RelativeLayout positiveLayout,negativeLayout;
    public TextView positiveText,negativeText;
    public View divider;

    public TipDialog(Context context) {
    	this.context=context;
        dialog = new AlertDialog.Builder(context).create();
        // Must come before setContentView, or AlertDialog's own layout would replace the custom
        // one when shown.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.alert_dialog);
        // A transparent window background leaves only the layout's own drawing visible.
        window.setBackgroundDrawableResource(R.color.transparent);
        bindViews(window);
    }

    public final void bindViews(Window window) {
        tipText = (TextView) window.findViewById(R.id.tv_dialog_tip);
        positiveLayout = (RelativeLayout) window.findViewById(R.id.rl_dialog_positive);
        negativeLayout = (RelativeLayout) window.findViewById(R.id.rl_dialog_negative);
        positiveText = (TextView) window.findViewById(R.id.tv_dialog_positive);
        negativeText = (TextView) window.findViewById(R.id.tv_dialog_negative);
        divider = window.findViewById(R.id.iv_dialog_divider);
        
        notAgainCheck = (ButtonCheck) window.findViewById(R.id.cbNotAgain);
        // Hidden until the setters reveal the buttons.
        divider.setVisibility(View.GONE);
        positiveLayout.setVisibility(View.GONE);
        negativeLayout.setVisibility(View.GONE);
        
        notAgainCheck.setOnButtonClick(this);
    }

    public TipDialog setTip(String text) {
        tipText.setText(text);
        return this;
    }

    public boolean isNotAgainChecked() {
        return notAgainCheck.isChecked();
    }

	public TipDialog setPositiveButton(String text, View.OnClickListener listener) {
    	positiveLayout.setVisibility(View.VISIBLE);
    	// For example, a positive button alone shows no divider; adding the negative button
    	// afterwards shows it.
    	if(positiveLayout.getVisibility()==View.VISIBLE&&negativeLayout.getVisibility()==View.VISIBLE){
    		divider.setVisibility(View.VISIBLE);
    	}
        positiveText.setText(text);
        positiveLayout.setOnClickListener(listener);
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public TipDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public TipDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    /**
     * Hides only the positive button and the divider; a negative button stays visible.
     */
    public void hideButtons() {
        positiveLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    public TipDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeLayout.setVisibility(View.VISIBLE);
        if(positiveLayout.getVisibility()==View.VISIBLE&&negativeLayout.getVisibility()==View.VISIBLE){
    		divider.setVisibility(View.VISIBLE);
    	}
        negativeText.setText(text);
        negativeLayout.setOnClickListener(listener);
        return this;
    }

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * c1 colors the negative text and c2 the positive text.
	 */
	public void setButtonTextColors(int c1,int c2){
		negativeText.setTextColor(c1);
		positiveText.setTextColor(c2);
	}

	public void setNotAgainCheck(int visibility, String text) {
		notAgainCheck.setVisibility(visibility);
		notAgainCheck.setRightText(text);
		// 20dp padding on the top and sides and 10dp at the bottom, leaving room for the checkbox
		// below.
		tipText.setPadding(ScreenUtil.dpToPx(context, 20), ScreenUtil.dpToPx(context, 20),
				ScreenUtil.dpToPx(context, 20), ScreenUtil.dpToPx(context, 10));
	}

	@Override
	public boolean onButtonClick(ButtonCheck check, boolean isChecked) {
		return check.getId() == R.id.cbNotAgain;
	}

	@Override
	public int OnFunSDKResult(Message message, MsgContent content) {
		return 0;
	}
}
