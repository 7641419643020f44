/*
 * Provides a warning dialog on BaseDialog whose body is one inflated layout. That layout can show
 * plain text, a quick-config tip or a device-problem tip. setupContent inflates and binds the
 * views, and onCreateContent adds the view it created, so onCreateContent relies on setupContent
 * having run. The show methods then switch which section is visible.
 */
package alarm.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.ui.controls.ButtonCheck;

public class FirmwareWarningDialog extends BaseDialog implements ButtonCheck.OnButtonClickListener {

	public View contentView;
    public TextView contentText;
    public ButtonCheck notAgain;
    public TextView buttonNext;

	public TextView topContent;
	public TextView bottomTitle;
	public TextView bottomContent;
	public RelativeLayout quickLayout;
	public LinearLayout problemLayout;
	public TextView topTip;
	public TextView bottomTip;
	
	public FirmwareWarningDialog(Context context) {
		super(context);
	}

	@Override
	public void setupContent() {
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.dlg_dev_update_warning, null);
		contentText = (TextView) contentView.findViewById(R.id.txtDialogContent);
		RelativeLayout checkLayout = (RelativeLayout) contentView.findViewById(R.id.rlDialogCheck);
		notAgain = (ButtonCheck) contentView.findViewById(R.id.cbNotAgain);
		buttonNext = (TextView) contentView.findViewById(R.id.txtViewNext);

		topContent = (TextView) contentView.findViewById(R.id.txtTopHalfContent);
		bottomTitle = (TextView) contentView.findViewById(R.id.txtBottomHalfTitle);
		bottomContent = (TextView) contentView.findViewById(R.id.txtBottomHalfContent);
		quickLayout = (RelativeLayout) contentView.findViewById(R.id.icdQuickConfigTip);
		problemLayout = (LinearLayout) contentView.findViewById(R.id.icdDevProblemTip);
		topTip = (TextView) contentView.findViewById(R.id.txtTopTip);
		bottomTip = (TextView) contentView.findViewById(R.id.txtBottomTip);

		notAgain.setOnButtonClick(this);
		buttonNext.setOnClickListener(this);
	}

	@Override
	public void onCreateContent(Bundle savedInstanceState) {
		addContentView(contentView);
	}

	/**
	 * Puts the message in the base dialog's title view in black and hides viewLeft and viewRight.
	 */
	public void setMessage(String content) {
		txtDialogTitle.setText(content);
		txtDialogTitle.setTextColor(getContext().getResources().getColor(R.color.black));
		viewLeft.setVisibility(View.GONE);
		viewRight.setVisibility(View.GONE);
	}

	/**
	 * The result goes back to ButtonCheck; only the not-again check gets true.
	 */
	@Override
	public boolean onButtonClick(ButtonCheck checkView, boolean isChecked) {
		if (checkView.getId() == R.id.cbNotAgain) {
			return true;
		}
		return false;
	}

	/**
	 * Switches the base dialog to its one-button layout and wires that button to the given
	 * listener. buttonNext inside the content keeps this dialog as its listener.
	 */
	public void setNextClickListener(View.OnClickListener nextListener) {
		showOneButtonLayout();
		btnBottomOne.setOnClickListener(nextListener);
	}

	/**
	 * 显示快速配对模式的界面
	 */
	public void showQuickConfigTip(String top, String titleOfText, String contentOfText) {
		// Hides the plain text; problemLayout is left as it was.
		contentText.setVisibility(View.GONE);
		quickLayout.setVisibility(View.VISIBLE);

		topContent.setText(top);
		bottomTitle.setText(titleOfText);
		bottomContent.setText(contentOfText);
	}

	/**
	 * 显示设备问题提示的界面
	 */
	public void showProblemTip(String top, String bottom) {
		// Hides both other sections so only the problem tips show.
		contentText.setVisibility(View.GONE);
		quickLayout.setVisibility(View.GONE);
		problemLayout.setVisibility(View.VISIBLE);

		topTip.setText(top);
		bottomTip.setText(bottom);
	}
}
