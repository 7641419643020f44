/*
 * Shows one picture file from a device. It first looks for a local copy at the download path and
 * then at the cache path. Only if neither exists does it ask FunSDK to fetch the file into the
 * download path. OnFunSDKResult handles the SDK messages: on success it shows the picture, and on
 * failure it deletes the file and closes. The save button copies the downloaded file to the cache
 * path and reports that path through EventDispatcher, so it is enabled only while a file exists at
 * the download path.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.main.MyApplication;
import com.ui.controls.XTitleBar;
import com.sydevia.widget.DisplayImageView;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.util.ScreenUtil;
import app.util.ByteUtils;
import app.util.EventDispatcher;
import app.util.FileUtils;
import app.util.RecordFileName;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;

public class DeviceMediaViewActivity extends BaseActivity
{
	/**
	 * Record read from the "fileData" intent extra; onSetup closes the activity at once when it is
	 * missing, so later code can rely on it being set.
	 */
	public H264_DVR_FILE_DATA fileData;
	public DisplayImageView imageView;
	public ProgressBar progressBar;
	public String cachePath;
	public PhotoViewAttacher imageViewHelper;
	public String downloadPath;
	public XTitleBar titleBar;
	public TextView describeText; 
	@Override
	public void onSetup(Bundle savedInstanceState) {
		setContentView(R.layout.activity_device_media_view);
		fileData = (H264_DVR_FILE_DATA) getIntent().getSerializableExtra("fileData");
		if(fileData == null){
			finish();
			return;
		}

		imageView = (DisplayImageView) findViewById(R.id.iv_qrcode);
		
		progressBar = (ProgressBar) findViewById(R.id.pb_qrcode);
		
		titleBar = (XTitleBar) findViewById(R.id.device_media_title);
		titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
			@Override
			public void onClick2() {
				finish();
			}

		});
		describeText = (TextView) findViewById(R.id.photo_describe);
		
		File picDir = new File(MyApplication.defaultImageDir);
		if(!picDir.exists()) picDir.mkdirs();//创建文件路径
		//加载存储文件
		String fileName = RecordFileName.buildFileName(fileData, 1, false);
		
		describeText.setText(fileName + FunSDK.TS("Size")+fileData.st_1_size + FunSDK.TS("KB"));
		// Both paths end in the same name built from the record, so one record always maps to the
		// same two local files, and a picture found in either one skips the download.
		downloadPath = MyApplication.videoDir + File.separator + fileName;
		cachePath = MyApplication.defaultImageDir + File.separator + fileName;
		progressBar.setVisibility(View.VISIBLE);
		// The && short-circuits, so the cache path is checked only when the download path has no
		// file; when both miss, the device download starts and saving stays off until
		// OnFunSDKResult loads the result.
		if(!loadLocalImage(downloadPath) && !loadLocalImage(cachePath)){
			FunSDK.DevDowonLoadByFile(obtainDeviceHandle(), getDeviceName(), ByteUtils.toBytes(fileData), downloadPath, 0);
			findViewById(R.id.save_btn).setEnabled(false);
		}else{
			// A picture found only in the cache leaves save disabled, because saving copies from
			// the download path.
			findViewById(R.id.save_btn).setEnabled(new File(downloadPath).exists());
		}
		imageView.setOnClickListener(this);
		findViewById(R.id.save_btn).setOnClickListener(this);
		
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// Width and height both become the screen width, giving a square viewing area.
		params.height = params.width = ScreenUtil.getScreenWidth(this);
		imageView.setLayoutParams(params);
	}
	/**
	 * Returns true only for a non-empty path to an existing file; it then hides the progress bar
	 * and shows the picture with gestures on, and it creates the zoom helper once and reuses it on
	 * later calls.
	 */
	public final boolean loadLocalImage(String localPath){
		if(ScreenUtil.isNotEmpty(localPath)
				&& new File(localPath).exists()){
			progressBar.setVisibility(View.GONE);
			imageView.setImagePath(localPath);
			imageView.setHasGestureOperate(true);
			if(imageViewHelper == null){
				imageViewHelper = new PhotoViewAttacher(imageView.getGeneralImageView());
			}
			return true;
		}
		return false;
	}
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) 
	{
		// Any message with a negative arg1 is treated as an error: it is shown and save is
		// disabled, while the progress bar is left as it was.
		if(msg.arg1 < 0){
			ErrorCodeManager.getInstance()
					.showError(msg.what, msg.arg1, msgContent.str, true);
			findViewById(R.id.save_btn).setEnabled(false);
			return 0;
		}
		
		switch (msg.what){
		case 5116:
			progressBar.setVisibility(View.VISIBLE);
			break;
		// On message 5117 the file at downloadPath is loaded; if that fails, whatever is there is
		// deleted, a failure toast is shown and the activity closes.
		case 5117:
			//加载图片
			if(loadLocalImage(downloadPath)){
				findViewById(R.id.save_btn).setEnabled(true);
			}else{
				FileUtils.deleteFile(downloadPath);
				Toast.makeText(this, FunSDK.TS("download_failure"), Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		}
		return 0;
	}
	
	@Override
	public void onStateChanged(int viewId) {
		if(viewId == R.id.save_btn){
			// On a successful copy the cache path is published with notifyResult(0, path) and the
			// activity closes; on failure it stays open so the user can retry.
			if(FileUtils.copyFile(downloadPath, cachePath)){
				Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
				EventDispatcher.getInstance().notifyResult(0, cachePath);
				finish();
			}else{
				Toast.makeText(this, FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
