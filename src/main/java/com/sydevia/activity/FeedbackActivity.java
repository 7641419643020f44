/*
 * Collects feedback text with optional link details and sends it only after the user agrees in a
 * dialog. With the log checkbox ticked, LogUploader uploads the log with the text; otherwise the
 * text is sent by mail. sendEmail runs SendMailTask on a new thread, and FeedbackHandler then
 * dismisses the loading dialog, shows the result and finishes. Both paths close the activity once
 * they complete, whatever the outcome.
 */
package com.sydevia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;
import app.util.ScreenUtil;
import app.util.DeviceUtils;
import alarm.dialog.DialogUtils;
import app.log.upload.LogUploader;
import app.util.MailInfo;
import app.util.NetworkUtils;
import app.util.SendMailTask;
import app.core.AppContext;
import app.ui.dialog.LoadingDialog;

public class FeedbackActivity extends BaseActivity{
	
	public EditText contentEditText;
	public Button sendButton;
	public XTitleBar titleBar;
	public CheckBox logCheckBox;
	public EditText linkEditText;
	
	@Override
	public void onSetup(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
		initViews();
	}
	
	public final void initViews(){
		titleBar = (XTitleBar) findViewById(R.id.feedback_title);
		contentEditText = (EditText) findViewById(R.id.feedback_information);
		linkEditText = (EditText) findViewById(R.id.feedback_link_information);
		sendButton = (Button) findViewById(R.id.feedback_send_message);
		logCheckBox = (CheckBox) findViewById(R.id.feedback_Checkbox);
		sendButton.setOnClickListener(this);
		titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
			
			@Override
			public void onClick2() {
				FeedbackActivity.this.finish();
			}
		});
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}

	@Override
	public void onStateChanged(int viewId) {
		if(viewId == R.id.feedback_send_message){
			// The checks run in order, so an empty text is reported before a missing network (type
			// 0), and only one toast shows.
			if(TextUtils.isEmpty(contentEditText.getText().toString())){
				Toast.makeText(getApplication(), FunSDK.TS("content_is_null"), Toast.LENGTH_SHORT).show();
			}else if(NetworkUtils.getNetworkType(this) == 0){
				Toast.makeText(getApplication(), FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
			}else{
				// Final because it is read later inside the dialog callbacks.
				final StringBuilder content = new StringBuilder();
				content.append(contentEditText.getText().toString());
				// The link goes on a new line after a translated label, and only when it is not
				// empty.
				if(!StringUtils.isStringNULL(linkEditText.getText().toString())){
					content.append("\n" + FunSDK.TS("Link_Information"));
					content.append(linkEditText.getText().toString());
				}
				if(logCheckBox.isChecked()){
					DialogUtils.showLabeledChoiceDefault(this,
							FunSDK.TS("Send_LOG_Msg_To_XM_Email_Tips"),
							FunSDK.TS("Disagree"),
							FunSDK.TS("Agree"),
							null,
							new View.OnClickListener() {
						 
								@Override
								public void onClick(View view) {
									AppContext.showLoading(FunSDK.TS("feedback_upload_log"));
									// The upload starts only from the dialog callback; its result
									// hides the loading view and finishes the activity on success
									// or failure.
									LogUploader.upload(FeedbackActivity.this, content.toString(), new LogUploader.UploadCallback() {
										@Override
										public void onResult(boolean success) {
											AppContext.hideLoading();
											if(success){
												Toast.makeText(FeedbackActivity.this.getApplicationContext(),
														FunSDK.TS("feedback_send_success"), Toast.LENGTH_SHORT).show();
											}else{
												Toast.makeText(FeedbackActivity.this.getApplicationContext(),
														FunSDK.TS("feedback_send_failed"), Toast.LENGTH_SHORT).show();
											}
											FeedbackActivity.this.finish();
										}
									});
								}
							});
				}else{
					DialogUtils.showLabeledChoiceDefault(this,
							FunSDK.TS("Send_Only_Feed_Msg_To_XM_Email_Tips"),
							FunSDK.TS("Disagree"),
							FunSDK.TS("Agree"),
							null, new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									// The subject is the app name plus a translated title, and
									// nothing is attached.
									sendEmail(ScreenUtil.getAppName(FeedbackActivity.this) + FunSDK.TS("email_title"), content.toString(), null);
								}
							});
				}
			}
		}
		
	}

	public void sendEmail(String subject, String content, String fileName) {
		// The dialog stays up until FeedbackHandler dismisses it when the mail thread reports
		// back.
		LoadingDialog.getInstance(this).showWithMessage(FunSDK.TS("feedback_upload_log"));
		MailInfo mailInfo = new MailInfo();
		mailInfo.setUserName("feedback-sender@mail.example");
		mailInfo.setPassword("MAIL_PASSWORD_PLACEHOLDER");
		mailInfo.setFromAddress("feedback-sender@mail.example");
		mailInfo.setToAddress("feedback-inbox@mail.example");
		mailInfo.setSubject(subject);
		mailInfo.setContent(content);
		mailInfo.setAttachFilePath(fileName);
		String server = DeviceUtils.getMetaData(this, "MAIL_SERVER");
		// When present, the "MAIL_SERVER" meta-data is read as host:port: "smtp.host:465" gives
		// host "smtp.host" and port 465. When it is absent, sendHost and sendPort are not set
		// here.
		if (server != null) {
			mailInfo.sendHost = server.split(":")[0];
			mailInfo.sendPort = Integer.parseInt(server.split(":")[1]);
		}

		// The handler is built on the calling UI thread, so the mail thread's result is handled
		// there.
		Thread log = new Thread(new SendMailTask(mailInfo, new FeedbackHandler(this)));
		log.start();
	}

	/**
	 * Message 1 shows success and 0 shows failure; any other value shows nothing, and the activity
	 * finishes in every case.
	 */
	public static class FeedbackHandler extends Handler {

		public Activity activity;

		public FeedbackHandler(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingDialog.getInstance(activity).dismiss();
			switch (msg.what) {
				case 1:
					Toast.makeText(activity, FunSDK.TS("feedback_send_success"), Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(activity, FunSDK.TS("feedback_send_failed"), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
			activity.finish();
		}
	}

}
