/*
 * Lists the video downloads kept in AppDataManager.downloadInfos and lets the user pause, restart,
 * delete or play each one. Progress arrives as "com.sydevia.video_download" broadcasts, matched to
 * rows by file name and passed to the adapter. Commands go the other way as intents to
 * VideoDownLoadService. A bright wake lock keeps the screen on while the list is open, and a
 * screen-off broadcast closes it. onDestroy undoes both receivers and the wake lock.
 */
package com.sydevia.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.ui.controls.XTitleBar;
import com.sydevia.data.DownloadInfo;
import com.sydevia.service.VideoDownLoadService;
import com.sydevia.widget.SwipeMenuRecyclerView;

import app.base.BaseActivity;
import app.device.AppDataManager;
import app.ui.adapter.DownloadFileAdapter;
import app.ui.listener.ItemClickListener;
import app.util.EmptyLogger;
import app.util.EventDispatcher;
import app.util.FileUtils;
import app.main.widget.SwipeDivider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DownloadTaskActivity extends BaseActivity implements ItemClickListener
{
	/**
	 * Assigned the shared AppDataManager list object itself, so sorting and removing here change
	 * the same list that findDownloadPosition searches.
	 */
	public ArrayList<DownloadInfo> downloadList;
	public SwipeMenuRecyclerView recyclerView;
	public LinearLayoutManager layoutManager;
	public DownloadFileAdapter adapter;
	public DownloadReceiver downloadReceiver;
    //创建一个电源管理实例
	public PowerManager.WakeLock wakeLock = null;
	public ScreenOffReceiver screenOffReceiver;
	@Override
	public void onSetup(Bundle savedInstanceState) {
		setContentView(R.layout.activity_download_task);
		
		// Must run before loadDownloadList, which hands recyclerView and layoutManager to the
		// adapter.
		initViews();
		loadDownloadList();
		//获取电源管理的控制权
		acquireWakeLock();
		//注册锁屏广播
		registerScreenOffReceiver();
	}

	public final void initViews() {
		XTitleBar title = (XTitleBar) findViewById(R.id.download_title);
		title.setLeftClick(new XTitleBar.LeftClickListener() {
			@Override
			public void onClick2() {
				DownloadTaskActivity.this.finish();
			}
		});
		
		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		//创建RecyclerView
		recyclerView = new SwipeMenuRecyclerView(this);
		//设置布局参数
		ViewGroup.LayoutParams lp = findViewById(R.id.file_download_list).getLayoutParams();
		// Taking the placeholder's layout params gives the list built in code the same size and
		// position rules, so the placeholder can be removed afterwards without changing the
		// layout.
		recyclerView.setLayoutParams(lp);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setOpenInterpolator(new BounceInterpolator());
		recyclerView.setCloseInterpolator(new BounceInterpolator());
		recyclerView.addItemDecoration(new SwipeDivider(this, layoutManager.getOrientation()));
		//在RecyclerView后面，其它控件前面添加
		((RelativeLayout)findViewById(R.id.layoutRoot)).addView(recyclerView, 1);
		//滑动方向
		recyclerView.setSwipeDirection(1);
		//删除列表布局的控件
		((RelativeLayout)findViewById(R.id.layoutRoot)).removeView(findViewById(R.id.file_download_list));
	}
	
	public final void registerScreenOffReceiver(){
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);  
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF); 
		//注册锁屏广播
		if(screenOffReceiver == null){
			screenOffReceiver = new ScreenOffReceiver();
			// From API 33 an export flag is required: this receiver is exported, while the
			// download receiver below is not.
			if (Build.VERSION.SDK_INT>= 33){
				registerReceiver(screenOffReceiver, intentFilter,Context.RECEIVER_EXPORTED);
			} else {
				registerReceiver(screenOffReceiver, intentFilter);
			}
		}
	}
	
	public final void unregisterScreenOffReceiver(){
		// Skips unregistering when nothing is registered, so a second call does no harm.
		if(screenOffReceiver != null){
			unregisterReceiver(screenOffReceiver);
			screenOffReceiver = null;
		}
	}
	
	public final void releaseWakeLock(){
		if(wakeLock != null){
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	@SuppressLint("InvalidWakeLockTag")
	public final void acquireWakeLock(){
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// The lock keeps the screen bright while downloads run, and ON_AFTER_RELEASE keeps it lit
		// briefly after release; acquire() has no timeout, so the lock is held until
		// releaseWakeLock in onDestroy.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, 
				"DownloadTaskActivity");
		wakeLock.acquire();
	}

	public final void loadDownloadList() {
		if(downloadReceiver == null){
			downloadReceiver = new DownloadReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.sydevia.video_download");
			// 这个地方很重要,不要忘记,不然接收不到消息
			if (Build.VERSION.SDK_INT>= 33){
				registerReceiver(downloadReceiver, intentFilter,Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(downloadReceiver, intentFilter);
			}
		}
		// A null list means there is nothing to show, and the activity finishes.
		downloadList = (ArrayList<DownloadInfo>) AppDataManager.getInstance().downloadInfos;
		if(downloadList != null){
			//排序
			Collections.sort(downloadList, new Comparator<DownloadInfo>() {
				@Override
				public int compare(DownloadInfo lhs, DownloadInfo rhs) {
					String beginTime1 = ((H264_DVR_FILE_DATA)lhs.getObj()).getStartTimeOfDay();
					String beginTime2 = ((H264_DVR_FILE_DATA)rhs.getObj()).getStartTimeOfDay();
					// String compareTo sorts ascending by the text of each start time; every
					// item's getObj must be an H264_DVR_FILE_DATA or the cast throws.
					return beginTime1.compareTo(beginTime2);
				}
			});
			adapter = new DownloadFileAdapter(this, downloadList, recyclerView, layoutManager);
			adapter.setOnItemClickListener(this);
			recyclerView.setAdapter(adapter);
			// Draws every row's current state once, before any broadcast arrives.
			for (int i = 0; i < downloadList.size(); i++) {
				adapter.updateItemProgress(i);
			}
		}else{
			finish();
		}
	}	
	
	/**
	 * 视频下载广播接收器
	 */
	public class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String fileName = intent.getStringExtra("download_fileName");
			// Files not in the list give -1 and are ignored; the upper bound check also drops a
			// stale index.
			int position = findDownloadPosition(fileName);
			EmptyLogger.logError(TAG, "position:"+position);
			if(position < 0 || position >= downloadList.size()){
				return;
			}
			// Missing extras read as 0 for both status and progress.
			int status = intent.getIntExtra("download_status", 0);
			int progress = intent.getIntExtra("download_progress", 0);
			downloadList.get(position).setProgress(progress);
			downloadList.get(position).setDownloadState(status);
			if(status == 3){
				//此文件下载完成
				EventDispatcher.getInstance().notifyStatus(1, fileName);
			}
			// Only the changed row is redrawn.
			adapter.updateItemProgress(position);
		}
	}

	@Override
	public void onDestroy() {
		// Safe to call without a check, since loadDownloadList registers this receiver before it
		// can finish on a null list.
		unregisterReceiver(downloadReceiver);
		downloadReceiver = null;
		releaseWakeLock();
		unregisterScreenOffReceiver();
		super.onDestroy();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A repeated launch refreshes every row and then the whole adapter, so the list matches
		// the shared data.
		for(int i = 0; i < downloadList.size(); i++){
			adapter.updateItemProgress(i);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Locks the shared list while walking it and returns the index of the first item whose file
	 * name matches by StringUtils.contrast, or -1. Because downloadList is that same object, the
	 * index is valid for downloadList too.
	 */
	public static int findDownloadPosition(String fileName){
		synchronized (AppDataManager.getInstance().downloadInfos) {
			int i = 0;
			for(DownloadInfo downloadInfo : AppDataManager.getInstance().downloadInfos){
				if(StringUtils.contrast(downloadInfo.getFileName(), fileName)){
					return i;
				}
				i++;
			}
		}
		return -1;
	}

	@Override
	public void onStateChanged(int viewId) {
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}

	/**
	 * Sends the service a stop request for the item before removing it, because the removal also
	 * drops it from the shared list.
	 */
	public final void deleteTask(final int pos) {
		//停止下载任务
		Intent intent = new Intent(this, VideoDownLoadService.class);
		intent.putExtra("download_info", downloadList.get(pos));
		intent.putExtra("download_stop", true);
		startService(intent);
		//更新列表
		downloadList.remove(pos);
		adapter.notifyDataSetChanged();
		Toast.makeText(this, FunSDK.TS("Delete_S"),Toast.LENGTH_SHORT).show();
	}
	public final void restartTask(int pos){
		final DownloadInfo info = downloadList.get(pos);
		if(info != null){
			// State -1 and progress 0 reset the row at once, before the service sends its first
			// broadcast.
			info.setDownloadState(-1);
			info.setProgress(0);
			Intent intent = new Intent(DownloadTaskActivity.this, VideoDownLoadService.class);
			intent.putExtra("download_info", info);
			startService(intent);
			adapter.updateItemProgress(pos);
		}
	}
	/**
	 * Stops the service and marks the item state 4, which onItemClick treats as restartable.
	 */
	public final void pauseTask(int pos){
		Intent intent = new Intent(DownloadTaskActivity.this, VideoDownLoadService.class);
		intent.putExtra("download_info", downloadList.get(pos));
		intent.putExtra("download_stop", true);
		startService(intent);
		final DownloadInfo   info = downloadList.get(pos);
		if(info != null){
			info.setDownloadState(4);
			info.setProgress(0);
			adapter.updateItemProgress(pos);
		}
	}
	public class ScreenOffReceiver extends BroadcastReceiver {  
		@Override  
		public void onReceive(Context context, Intent intent) {  
			// ACTION_CLOSE_SYSTEM_DIALOGS is registered too, but only screen-off closes the
			// activity.
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){  
				finish();
			}  
		}  
	}

	@Override
	public void onItemClick(View view, int position) {
		if(view.getId() == R.id.btDelete){
			deleteTask(position);
		}else if(view.getId() == R.id.iv_download_ctrl){
			// States 6, 7 and 4 restart and state 3 plays; every other state pauses, so a tap
			// toggles an active download.
			if(downloadList.get(position).getDownloadState() == 6 
					|| downloadList.get(position).getDownloadState() == 7
					|| downloadList.get(position).getDownloadState() == 4){
				restartTask(position);
			}else if(downloadList.get(position).getDownloadState() == 3){//播放
				String filePath = downloadList.get(position).getFileName();
				EmptyLogger.logError(TAG, "FileName:"+filePath);
				// Both .mp4 and .fvideo open LocalVideoActivity with a one-item path array, only
				// when the file has a size above 0; other endings do nothing.
				if(filePath.endsWith(".mp4")){
					if(FileUtils.getFileSize(filePath) > 0){
						Intent intent = new Intent(this, LocalVideoActivity.class);
						intent.putExtra("filePaths", new String[]{filePath});
						startActivity(intent);
					}else{
						Toast.makeText(this, FunSDK.TS("File_Not_Exist"), Toast.LENGTH_SHORT).show();
					}
				}else if(filePath.endsWith(".fvideo")){
					if(FileUtils.getFileSize(filePath) > 0){
						Intent intent = new Intent(this, LocalVideoActivity.class);
						intent.putExtra("filePaths", new String[]{filePath});
						startActivity(intent);
					}else{
						Toast.makeText(this, FunSDK.TS("File_Not_Exist"), Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				pauseTask(position);
			}
		}
	}
}
