/*
 * Base for dialogs that share the dlg_base_dialog frame: a title, a content area that subclasses
 * fill, and either a two-button or a one-button footer. The constructor calls setupContent before
 * any view exists. onCreate then sets the layout, binds the views, lets the subclass add content
 * through onCreateContent, and translates all texts. Clicks on the three buttons all go to
 * clickListener.
 */
package alarm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;

import app.base.BaseActivity;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {

	public TextView txtDialogTitle;// 标题
	public FrameLayout flDialogContent;// 内容布局
	public Button btnDialogCancel,btnDialogOK;
	public LinearLayout llDialogBottomTwo, llDialogBottomOne;// 双底部按钮，单底部按钮
	public Button btnBottomOne;// 单底部按钮
	public android.view.View.OnClickListener clickListener;
	public View viewLeft,viewRight;

	public BaseDialog(Context context) {
		super(context, R.style.DialogStyle);

		// Runs during construction, before onCreate, so subclass fields and the bound views are
		// not yet set here.
		setupContent();
	}

	public abstract void setupContent();

	public abstract void onCreateContent(Bundle savedInstanceState);

	public void setWindowSize(int width, int height)
	{
		// The values become window layout params, so both pixel sizes and LayoutParams constants
		// such as MATCH_PARENT work.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = height;
		lp.width = width;
		getWindow().setAttributes(lp);
	}
	
	
	public final void bindViews() {
		txtDialogTitle = (TextView) findViewById(R.id.txtDialogTitle);
		flDialogContent = (FrameLayout) findViewById(R.id.flDialogContent);
		btnDialogCancel = (Button) findViewById(R.id.btnDialogCancel);
		btnDialogOK = (Button) findViewById(R.id.btnDialogOK);
		llDialogBottomTwo = (LinearLayout) findViewById(R.id.llDialogBottomTwo);
		llDialogBottomOne = (LinearLayout) findViewById(R.id.llDialogBottomOne);
		LinearLayout llDialogBottom = (LinearLayout) findViewById(R.id.llDialogBottom);

		btnBottomOne = (Button) findViewById(R.id.btnBottomOne);
		RelativeLayout rlDialogTitle = (RelativeLayout) findViewById(R.id.rlDialogTitle);
		viewLeft = (View) findViewById(R.id.viewLeft);
		viewRight = (View) findViewById(R.id.viewRight);
		View vTitleLine = (View) findViewById(R.id.vTitleLine);
		// All three buttons share this dialog as listener; the forwarded view is the only way to
		// tell them apart.
		btnDialogOK.setOnClickListener(this);
		btnDialogCancel.setOnClickListener(this);
		btnBottomOne.setOnClickListener(this);
	}

	/**
	 * 
	 * @Description 正在显示则关闭
	 */
	public void dismissIfShowing() {
		if (isShowing()) {
			dismiss();
		}
	}

	/**
	 * 
	 * @Description 未显示则显示
	 */
	public void showIfHidden() {
		if (!isShowing()) {
			show();
		}
	}

	public void showOneButtonLayout() {
		llDialogBottomTwo.setVisibility(View.GONE);
		llDialogBottomOne.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored until a listener is assigned.
		if (clickListener == null) {
			return;
		}
		clickListener.onClick(v);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_base_dialog);
		bindViews();
		// Runs after bindViews so subclasses can use flDialogContent and the buttons;
		// the texts are translated last so the added content is included.
		onCreateContent(savedInstanceState);
		BaseActivity.translateViews(((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)));
	}

	public void addContentView(View view) {
		// Valid only after onCreate, since flDialogContent is bound there.
		flDialogContent.addView(view);
	}

	public void setSingleButton(String name,int textColor,int backColor){
		btnBottomOne.setText(name);
		btnBottomOne.setTextColor(textColor);
		// backColor is used as a resource id; zero or less leaves the current background.
		if (backColor <= 0) {
			return;
		}
		btnBottomOne.setBackgroundResource(backColor);
	}
}
