/*
 * Shows an error prompt dialog for one activity, with a short message and a collapsible detail
 * line. Callers get it through getInstance, fill it with showError and then call show. One
 * instance is reused while calls come from the same activity and is replaced when another activity
 * asks. Every click goes through onClick: the detail link expands the detail text, and the root or
 * OK view dismisses the dialog, first finishing the activity when showError asked for that.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ScreenUtil;
import com.elsys.app.elsys.pro.R;

public class ErrorDialog implements View.OnClickListener {
	public Activity activity;
	public static ErrorDialog instance;
	public ViewHolder holder;
	public Dialog dialog;
	public View view;
	public boolean finishOnDismiss = false;
	public ErrorDialog(Activity context) {
		activity = context;
		initDialog();
	}

	public static synchronized ErrorDialog getInstance(Activity context) {
		// This is a reference comparison, so a different activity always gets a fresh dialog
		// inflated with its own context.
		if (null == instance || instance.activity != context) {
			instance = new ErrorDialog(context);
		}
		return instance;
	}
	
	public void dismiss() {
		if (null != dialog) {
			if(ScreenUtil.isContextValid(activity)){
				if (dialog.isShowing()) {
					dialog.dismiss();	
				}
			}
		}
	}
	
	public void show() {
		if (null != dialog) {
			if(ScreenUtil.isContextValid(activity)){
				if (!dialog.isShowing()) {
					dialog.show();	
				}
				// Every show collapses the detail back to the link, so an expansion from an
				// earlier showing does not carry over.
				holder.detailInfoText.setVisibility(View.GONE);
				holder.detailTopLine.setVisibility(View.GONE);
				holder.detailInfo.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.error_detail_info_tv) {
			holder.detailInfo.setVisibility(View.GONE);
			holder.detailInfoText.setVisibility(View.VISIBLE);
			holder.detailTopLine.setVisibility(View.VISIBLE);
		}
		else if (v.getId() == R.id.layoutRoot || v.getId() == R.id.ok_tv) {
			// The flag is reset so it applies to one dismissal only; cancelling with the back key
			// does not pass through here and leaves the activity running.
			if(finishOnDismiss){
				finishOnDismiss = false;
				activity.finish();
			}
			dismiss();
		}
	}
	
	public void initDialog() {
		dialog = new Dialog(activity, R.style.ErrorDialogStyle);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		
		view = LayoutInflater.from(activity).inflate(R.layout.dlg_error_prompt, null);
		dialog.setContentView(view);
		
		// This must follow inflation, because the holder's constructor looks up its views in view.
		holder = new ViewHolder();
	}

	public ErrorDialog showError(String info, String detailInfo, boolean finishOnDismiss) {
		holder.infoText.setText(info);
		holder.detailInfoText.setText(activity.getString(R.string.Error) + detailInfo);
		this.finishOnDismiss = finishOnDismiss;
		return instance;
	}

	public class ViewHolder {
		public LinearLayout rootLayout;
		public LinearLayout insideLayout;
		public TextView infoText;
		public TextView detailInfoText;
		public TextView detailInfo;
		public TextView okButton;
		public View detailTopLine;
		
		public ViewHolder() {
			infoText = (TextView) view.findViewById(R.id.error_info_tv);
			detailInfoText = (TextView) view.findViewById(R.id.error_detail_info_text_tv);
			detailInfo = (TextView) view.findViewById(R.id.error_detail_info_tv);
			okButton = (TextView) view.findViewById(R.id.ok_tv);
			detailTopLine = view.findViewById(R.id.error_detail_top_line_v);
			
			rootLayout = (LinearLayout) view.findViewById(R.id.layoutRoot);
			rootLayout.setOnClickListener(ErrorDialog.this);
			insideLayout = (LinearLayout) view.findViewById(R.id.error_inside_ll);
			// The inner layout gets its own listener so taps inside it are consumed there and do
			// not reach the root, which would dismiss; no branch in onClick matches it.
			insideLayout.setOnClickListener(ErrorDialog.this);
			
			detailInfo.setOnClickListener(ErrorDialog.this);
			okButton.setOnClickListener(ErrorDialog.this);
		}
	}
}
