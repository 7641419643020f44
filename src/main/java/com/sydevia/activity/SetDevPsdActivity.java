/*
 * Sets the device's admin password, then opens the naming screen. After checkInput passes, OK
 * sends two requests: a System.ExUserMap command whose one user entry carries the scrambled
 * password from encryptPassword, and a ModifyPassword config that moves from the MD5 of an empty
 * password to the MD5 of the new one. OnFunSDKResult hides the loading indicator on every reply
 * and shows an error on any negative result. A 5129 success saves the password locally for the
 * device serial and opens SetDevNameActivity. The title-bar button and the back key both return to
 * MainActivity.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.main.MyApplication;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;
import com.sydevia.entity.UserOther;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.util.ByteUtils;
import app.core.AppContext;
import app.util.ScreenUtil;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDevPsdActivity extends BaseActivity {
	public EditText devPsdInput;// 设备密码输入框
	public EditText confirmPsdInput;// 确认设备密码输入框
	public ButtonCheck showPsdCheck;// 是否显示设备密码
	public ButtonCheck showConfirmCheck;// 是否显示确认设备密码
	public Button confirmButton;// 确定按钮
	public JSONObject jsonConfig;
	public String password;
	// 标题栏
	public XTitleBar titleBar;
	/**
	 * Working buffer for encryptPassword, overwritten on each call.
	 */
	public char[] psdChars;
	public String emptyPsdMd5;
	public String newPsdMd5;

	public static void openActivity(SetDevPsdActivity activity, Class to) {
		activity.startActivity2(to);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent info) {
		System.out.println(msg.arg1+"msg"+msg.what);
		//等待进度条结束
		AppContext.hideLoading();
		// A negative arg1 counts as an error for every message: it is shown and nothing else runs,
		// so the cases below only see results that did not fail.
		if (msg.arg1 < 0) {
			Log.i("ExUserMap", "fail in " + "System.ExUserMap");
			ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, info.str, false);
			return 0;
		}
		switch (msg.what) {
			case 5131:
				Log.i("ExUserMap", "success in " + "System.ExUserMap");
				break;
			case 5129:
				// Stores the password under user admin for the serial from netConfig, which is the
				// same serial the ModifyPassword request was sent to.
				FunSDK.DevSetLocalPwd(ByteUtils.bytesToString(AppDataManager.getInstance().netConfig.st_14_sSn), "admin", password);
				startActivity2(SetDevNameActivity.class);
				break;
			case 5006: {
				//直接返回到主页面
				if (msg.arg1 < 0) {
					ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, info.str, false);
				}else {
					// Removes info.seq from the shared device list before going back to the main
					// screen.
					AppDataManager.getInstance().getDeviceList().remove(info.seq);
				}
				openActivity(SetDevPsdActivity.this, MainActivity.class);
				MyApplication.getInstance().finishOtherActivities(MainActivity.class.getSimpleName());
				break;
			}
			default:
				break;
		}
		return 0;
	}
	//java拼接字符串,SystemExUserMap所需要的json字段
	public String buildUserJson() {
		// Builds {Name, Ret: 100, SessionID, System.ExUserMap: {User: [one admin entry], UserNum:
		// 1}}; UserNum is 1 to match the single entry.
		com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
		com.alibaba.fastjson.JSONObject info = new com.alibaba.fastjson.JSONObject();
		JSONArray user = new JSONArray();
		UserOther o = new UserOther();
		o.AuthorityList = "";
		o.Group = "";
		o.Memo = "";
		o.Name = "admin";
		//EditText显示密码进行加密
		o.Password = encryptPassword(getEditTextValue(R.id.dev_psd));
		o.Sharable = o.Reserved = true;
		user.add(o);
		info.put("User", user);
		info.put("UserNum", 1);
		json.put("Name", "System.ExUserMap");
		json.put("Ret", 100);
		json.put("SessionID", "0x00000002");
		json.put("System.ExUserMap", info);
		String ret = JSON.toJSONString(json);
		return ret;
	}

	public final void setListeners(){
		titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
			@Override
			public void onClick2() {
				openActivity(SetDevPsdActivity.this, MainActivity.class);
				MyApplication.getInstance().finishOtherActivities(MainActivity.class.getSimpleName());
			}
		});
		// 设置按键点击监听
		showPsdCheck.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
			@Override
			public boolean onButtonClick(ButtonCheck buttonCheck, boolean isChecked) {// 密码显示
				togglePasswordView(R.id.dev_psd);
				return true;
			}
		});
		showConfirmCheck.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
			@Override
			public boolean onButtonClick(ButtonCheck buttonCheck, boolean isChecked) {// 确认密码显示
				togglePasswordView(R.id.confirm_psd);
				return true;
			}
		});
	}
	public final void initViews(){
		titleBar = findViewById(R.id.password_setting_title);
		devPsdInput = findViewById(R.id.dev_psd);
		confirmPsdInput = findViewById(R.id.confirm_psd);
		showPsdCheck =  findViewById(R.id.show_psd);
		showConfirmCheck = findViewById(R.id.show_confirm);
		confirmButton =  findViewById(R.id.confirm_psd_btn);
		confirmButton.setOnClickListener(this);
		//显示设备sn编号
		((TextView)findViewById(R.id.show_sn)).setText("ID: "  + ByteUtils.bytesToString(AppDataManager.getInstance().netConfig.st_14_sSn));
	}
	
	/**
	 * The checks run in order and stop at the first failure, each with its own toast. The first
	 * field must not be empty, the confirm field must pass isValidInput, and the two fields must
	 * match.
	 */
	public final boolean checkInput(){
		if (ScreenUtil.isEmpty(devPsdInput.getText().toString())) {// 判空
			Toast.makeText(this, FunSDK.TS("password_error2"),
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (!ScreenUtil.isValidInput(confirmPsdInput.getText()
				.toString())) {// 检验密码合法性
			Toast.makeText(this,
					FunSDK.TS("EE_DVR_ACCOUNT_INPUT_NOT_VALID"), Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (!ScreenUtil.isEqual(devPsdInput.getText()
				.toString(), confirmPsdInput.getText().toString())) {// 密码是否一致
			Toast.makeText(this, FunSDK.TS("pass_notsame"),
					Toast.LENGTH_SHORT).show();
			return false;
		}else{
			return true;
		}
	}
	
	// 返回事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			openActivity(SetDevPsdActivity.this, MainActivity.class);
			MyApplication.getInstance().finishOtherActivities(MainActivity.class.getSimpleName());
			break;
		default:
			break;
		}
		// Returns true for every key code, so every key event is consumed here. Back opens
		// MainActivity rather than running the default finish.
		return true;
	}


	@Override
	public void onSetup(Bundle bundle) {
		setContentView(R.layout.activity_set_devpsd);
		initViews();
		setListeners();
	}

	@Override
	public void onStateChanged(int id) {
		switch (id) {
			case R.id.confirm_psd_btn:
				if(!checkInput()){
					return;
				}else{
					password = devPsdInput.getText().toString();
				}

				// PassWord holds the MD5 of the empty string and NewPassWord the MD5 of the typed
				// password; both come from FunSDK.DevMD5Encrypt.
				emptyPsdMd5 = FunSDK.DevMD5Encrypt("");
				newPsdMd5 = FunSDK.DevMD5Encrypt(password);
				jsonConfig = new JSONObject();
				try {
					jsonConfig.put("EncryptType", "MD5");
					jsonConfig.put("NewPassWord", newPsdMd5);
					jsonConfig.put("PassWord", emptyPsdMd5);
					jsonConfig.put("SessionID", "0x6E472E78");
					jsonConfig.put("UserName", "admin");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//等待进度条
				AppContext.showLoading();
				//重新设置第0个用户信息admin
				FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(),
						1040, "System."+"ExUserMap", -1, 10000, buildUserJson().getBytes(), -1, 0);
				// Sent right after the ExUserMap command without waiting for its reply. It
				// addresses the device by the netConfig serial rather than getDeviceName(), and
				// each reply hides the one shared loading indicator.
				FunSDK.DevSetConfigByJson(obtainDeviceHandle(),
						ByteUtils.bytesToString(AppDataManager.getInstance().netConfig.st_14_sSn) , "ModifyPassword", jsonConfig.toString(), -1, 10000, 0);
				break;
			default:
				break;
		}
		
	}
	/**
	 * Scrambles the Base64 form of the password: two different characters at random positions are
	 * swapped, and the two positions are put in front as two-digit numbers. For example, "ab"
	 * encodes to YWI=; swapping positions 0 and 2 gives IWY=, so the result is 0002IWY=. An empty
	 * password returns null.
	 */
	public final String encryptPassword(String password) {
		int psdLength = password.length();
		StringBuffer sbPassWord = new StringBuffer();
		if (psdLength == 0) {
			return null;
		}
		String strEnc = new String(Base64.encodeToString(password.getBytes(), Base64.DEFAULT));
		// 去掉Base64.DEFAULT末尾的换行符
		psdChars = strEnc.substring(0, strEnc.length() - 1).toCharArray();


		if (this.psdChars.length > 0) {

			char c1 = 'a';
			char c2 = 'a';

			int index_i = 0;
			int index_j = 1;
			// 第一次c1与c2相等

			while (c1 == c2) {
				// 随机交换两个不同位置的字符，保证c1和c2一定不同，也就是字符串一定变化
				index_i = new Random().nextInt(this.psdChars.length);

				index_j = index_i;

				while (index_j == index_i) {
					index_j = new Random().nextInt(this.psdChars.length);
				}

				c1 = this.psdChars[index_i];
				c2 = this.psdChars[index_j];
			}

			this.psdChars[index_i] = c2;
			this.psdChars[index_j] = c1;
			// %02d pads each index to two digits, so 3 becomes 03; for positions below 100 this
			// gives a four-character prefix.
			String first = String.format("%02d", index_i);
			String second = String.format("%02d", index_j);

			sbPassWord.append(first);
			sbPassWord.append(second);
			sbPassWord.append(this.psdChars);

			return sbPassWord.toString();

		}
		return null;
	}

}
