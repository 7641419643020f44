/*
 * Renames a device in two places: the title the camera draws as on-screen text and the name stored
 * in the app's device list. On setup it reads the AVEnc.VideoWidget config and then the
 * ChannelTitle list, and shows the first title in a TextView. Pressing OK writes the new name into
 * the widget config. Each reply in OnFunSDKResult then starts the next request: the channel
 * titles, then a dot bitmap drawn from the TextView and sent as TitleDot, then the local device
 * record. Most failure paths and the last step go through backToMain.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.VideoWidgetBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_TitleDot;
import com.mobile.main.MyApplication;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;

import app.base.BaseActivity;
import app.device.AppDataManager;
import app.util.ByteUtils;
import app.core.AppContext;
import app.util.ScreenUtil;

import java.util.List;

public class SetDevNameActivity extends BaseActivity {
	public EditText devNameInput;// 设备昵称
	public ButtonCheck deleteButton;// 清空
	public BtnColorBK okButton;// 确定
	public String oldDevName;
	public String devName;// 设备名称
	/**
	 * Stays true until the first ChannelTitle reply is parsed. It tells the first read of the
	 * titles apart from the reply to the later write, which starts the TitleDot upload instead.
	 */
	public boolean firstLoad = true;
	// 标题栏
	public XTitleBar titleBar;
	//showChannelName
	public TextView osdTextView;
	/**
	 * Built once from the TextView's size on the first upload and then reused; its width and
	 * height are copied from the view again before each send.
	 */
	public SDK_TitleDot titleDot;
	public List<String> channelTitles;
	public VideoWidgetBean videoWidgetBean;
	public HandleConfigData<Object> configHandler;

	@Override
	public int OnFunSDKResult(Message msg, MsgContent info) {
		System.out.println("msg.what-->"+msg.what+"msg.arg1-->"+msg.arg1);
		switch (msg.what) {
		// Reply to the widget config read in initViews: the parsed bean is kept, then the channel
		// titles are requested with no payload.
		case 5128: {
			if (msg.arg1 >= 0 && info.pData != null && "AVEnc.VideoWidget".equals(info.str)
					&& configHandler.getDataObj(ByteUtils.bytesToString(info.pData), VideoWidgetBean.class)) {
				videoWidgetBean = (VideoWidgetBean) configHandler.getObj();
				FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(),
						1048, "ChannelTitle", -1,
						5000, null, -1, 0);
			}
			break;
		}
		// Reply to the widget config write from onStateChanged. On success, the first channel
		// title is replaced by the new name and the whole list is sent back. A success for another
		// config, or one that comes before the titles have loaded, does nothing.
		case 5129: {
			AppContext.hideLoading();
			if (msg.arg1 >= 0 && info.pData != null) {
				if ("AVEnc.VideoWidget".equals(info.str) && channelTitles != null) {
					channelTitles.set(0, devName);
					FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(),
							1048, "ChannelTitle", -1,
							5000, configHandler.getSendData("ChannelTitle", channelTitles).getBytes(), -1, 0);
				}
			} else {
				backToMain();
			}
			break;
		}
		case 5131:
			if ("ChannelTitle".equals(info.str)) {
				if (firstLoad) {
					if (msg.arg1 >= 0 && info.pData != null) {
						if (configHandler.getDataObj(ByteUtils.bytesToString(info.pData), String.class)) {
							channelTitles = (List<String>) configHandler.getObj();
							firstLoad = false;
							updateOsdText(channelTitles.get(0));
						}
					}
				} else if (msg.arg1 >= 0) {
					// Reached after the titles write succeeds. The TextView, already resized by
					// updateOsdText, is drawn into dot bytes for the device title.
					byte[] bmbytes = ScreenUtil.viewToDotBytes(osdTextView);
					if (bmbytes != null) {
						if (null == titleDot) {
							titleDot = new SDK_TitleDot(osdTextView.getWidth(),
									osdTextView.getHeight());
						}
						ByteUtils.copyBytes(titleDot.st_3_pDotBuf, bmbytes);
						titleDot.st_0_width = (short) osdTextView.getWidth();
						titleDot.st_1_height = (short) osdTextView.getHeight();
						FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(),
								1050, "TitleDot",
								1024, 5000, ByteUtils
										.objToBytes(titleDot), -1, 0);
					}
				} else {
					backToMain();
				}
			} else if (info.str.equals("TitleDot")) {
				if (msg.arg1 >= 0) {
					// oldDevName comes from deviceSn, so the stored record is rewritten only when
					// the typed name differs from it.
					if (devName.equals(oldDevName)) {
						backToMain();
					} else {
						updateDevName(devName);
					}
				} else {
					backToMain();
				}
			}
			break;
		// Any 5005 result returns to the main screen, whatever arg1 holds.
		case 5005:
			backToMain();
			break;
		default:
			break;
		}
		return 0;
	}

	public final void setListeners(){
		// 标题栏左侧按钮点击监听
		titleBar.setLeftClick(() -> {
			startActivity2(MainActivity.class);
			MyApplication.getInstance().finishOtherActivities(MainActivity.class.getSimpleName());
		});
		// 设置按键点击监听
		deleteButton.setOnButtonClick((buttonCheck, isChecked) -> {
			devNameInput.setText("");
			return false;
		});
		okButton.setOnClickListener(this);
	}
	
	public final void initViews(){
		// 获取设备名称
		oldDevName = AppDataManager.getInstance().deviceSn;
		titleBar = findViewById(R.id.devname_title);
		devNameInput = (EditText) findViewById(R.id.dev_name);
		deleteButton = findViewById(R.id.delete_input);
		devNameInput.setText(oldDevName);
		okButton = findViewById(R.id.ok_btn);
		osdTextView = findViewById(R.id.osd_tv);
		configHandler = new HandleConfigData<Object>();
		FunSDK.DevGetConfigByJson(obtainDeviceHandle(),
				getDeviceName(), "AVEnc.VideoWidget", 1024, 0,
				5000, 0);
	}
	
	/**
	 * Shared exit for both success and failure: it shows the translated Add_dev_s toast, opens
	 * MainActivity and finishes the other activities.
	 */
	public final void backToMain(){
		Toast.makeText(this, FunSDK.TS("Add_dev_s"),
				Toast.LENGTH_SHORT).show();
		startActivity2(MainActivity.class);
		MyApplication.getInstance().finishOtherActivities(MainActivity.class.getSimpleName());
	}
	@Override
	public void onSetup(Bundle bundle) {
		setContentView(R.layout.activity_set_devname);
		initViews();
		setListeners();

	}

	// 返回事件
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		startActivity2(MainActivity.class);
		MyApplication.getInstance().finishOtherActivities(MainActivity.class.getSimpleName());
	}

	@Override
	public void onStateChanged(int id) {
		switch (id) {
		case R.id.ok_btn:
			devName = devNameInput.getText().toString();
			// Quotes and backslashes are removed before the name goes into the JSON config; typing
			// a"b\c gives abc. A name left empty by this is rejected below.
			devName = devName.replace("\"", "").replace("\\", "");
			if (ScreenUtil.isEmpty(devName)) {
				Toast.makeText(this,
						FunSDK.TS("devname_null"),
						Toast.LENGTH_SHORT).show();
			} else {
				// Both values arrive asynchronously after setup; if either is still missing, the
				// write is skipped and the screen is left.
				if(null!=videoWidgetBean&&null!=channelTitles){
					videoWidgetBean.getChannelTitle().setName(devName);
					AppContext.showLoading();
					// The TextView is resized here so it already shows the new text when the later
					// ChannelTitle reply draws it into dots.
					updateOsdText(devName);
					FunSDK.DevSetConfigByJson(obtainDeviceHandle(), getDeviceName(),
							"AVEnc.VideoWidget", configHandler.getSendData(
									BaseActivity.appendDeviceIndex("AVEnc.VideoWidget"), videoWidgetBean), 0, 5000, 0);
				}else{
					backToMain();
				}
			}
			break;
		}
	}

		/**
		 * Finds the device-list entry whose MAC bytes equal getDeviceName(), writes the new name
		 * into its name buffer and sends the whole struct with SysChangeDevInfo. If there is no
		 * match or the list is empty, it goes straight back to main.
		 */
		public void updateDevName(String devName) {
			SDBDeviceInfo info = null;
			List<SDBDeviceInfo> infos = AppDataManager.getInstance().getDeviceList();
			if (null != infos && !infos.isEmpty()) {
				for (SDBDeviceInfo sdbDeviceInfo : infos) {
					if (null != sdbDeviceInfo
							&& getDeviceName().equals(
							ByteUtils.bytesToString(sdbDeviceInfo.st_0_Devmac))) {
						info = sdbDeviceInfo;
						break;
					}
				}
				if (null != info) {
					ByteUtils.setString(info.st_1_Devname, devName);
					FunSDK.SysChangeDevInfo(obtainDeviceHandle(), ByteUtils
							.objToBytes(info), "", "", 0);
				} else {
					backToMain();
				}
			} else {
				backToMain();
			}
		}
		// 设置OSD文字，宽度向上取整为8的倍数
		public final void updateOsdText(String text) {
			osdTextView.setText(text);
			float textWidth = osdTextView.getPaint().measureText(text);
			// Only the integer part is tested. A width of 37.5 px gives 37 % 8 = 5, so the new
			// width is (int)(4.6875 + 1) * 8 = 40; a width of exactly 40.0 stays 40.
			if ((int) textWidth % 8 != 0) {
				osdTextView.setWidth((int) (textWidth / 8 + 1) * 8);
			} else {
				osdTextView.setWidth((int) textWidth);
			}
			// A layout pass is requested so that getWidth reports the new width when the view is
			// later drawn into dots.
			findViewById(R.id.osd_tv).requestLayout();
		}


}
