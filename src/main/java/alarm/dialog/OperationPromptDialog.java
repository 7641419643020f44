/*
 * Builds a prompt dialog on top of CommonDialog. initDialog inflates the operation_prompt layout,
 * translates its views, keeps the content TextView, and shows the buttons and the title area.
 * Callers then fill in the button labels and the content text. prepare adds a dismiss listener
 * that sets app_update_enable to true in SharedPrefs, using the activity stored by initDialog.
 */
package alarm.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;

import app.base.BaseActivity;
import app.util.SharedPrefs;

public class OperationPromptDialog extends CommonDialog {
	public Activity activity6;
	public TextView contentText;

	public OperationPromptDialog(Activity activity) {
		super(activity);
	}

	@Override
	public void initDialog(Activity activity) {
		super.initDialog(activity);
		// Kept so the dismiss listener added in prepare can reach SharedPrefs after initDialog has
		// returned.
		this.activity6 = activity;

		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.operation_prompt, null);
		BaseActivity.translateViews(findLayoutRoot(view));
		this.contentText = (TextView) view.findViewById(R.id.content_tv);
		addContentView(view);
		showButtons();
		views.titleLayout.setVisibility(View.VISIBLE);
	}

	public void setLeftButtonText(String text) {
		setTextById(R.id.left_btn, text);
	}

	public void setRightButtonText(String text) {
		setTextById(R.id.right_btn, text);
	}

	public void setContent(String text) {
		this.contentText.setText(text);
	}

	@Override
	public void setClickListener(View.OnClickListener listener) {
		super.setClickListener(listener);
	}

	@Override
	public void prepare() {
		super.prepare();
		// Every dismissal writes the flag, whichever button or gesture closed the dialog.
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				SharedPrefs.getInstance(activity6).putBoolean("app_update_enable",
						true);
			}
		});
	}

	/**
	 * GONE removes the title layout from the layout pass, so the content moves up instead of
	 * leaving an empty gap.
	 */
	public void setHintVisible(boolean isVisible) {
		if (isVisible) {
			views.titleLayout.setVisibility(View.VISIBLE);
		} else {
			views.titleLayout.setVisibility(View.GONE);
		}
	}

}
