/*
 * Shows the recorded files of one device as a paged thumbnail gallery, and flips to a single
 * thumbnail that shows the frame at the current playback time. RecordSearcher owns the file list
 * that the adapter draws from. Search results come back through onSearchResult or onSearchError,
 * which switch between the gallery and a "no record" view and may ask the DeviceStateController to
 * open playback. A touch flag guarded by lock blocks programmatic scrolling while a finger is on
 * the gallery. Thumbnail downloads run through FunSDK one at a time, with a later request parked
 * until the result message arrives.
 */
package com.sydevia.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.base.BaseFragment;
import com.mobile.main.MyApplication;
import com.ui.controls.ImageTextView;
import com.ui.controls.SquareProgressBar;
import com.sydevia.activity.CloudPlayBackActivity;
import com.sydevia.activity.PlayBackActivity;
import com.sydevia.widget.FixedGallery;

import app.device.AppDataManager;
import app.util.MsgParser;
import app.util.ScreenUtil;
import app.ui.adapter.PlaybackThumbnailAdapter;
import app.ui.listener.DeviceStateController;
import app.playback.file.FileSearcher;
import app.core.support.RecordSearcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own touch, selection, long-click, item-check, search and FunSDK result listener, so
 * all these events land on the shared fields below.
 */
public class PlayBackByFileFragment extends BaseFragment implements View.OnTouchListener,
		AdapterView.OnItemSelectedListener, PlaybackThumbnailAdapter.ItemCheckCallback, FileSearcher.SearchTextCallback,
		AdapterView.OnItemLongClickListener, IFunSDKResult {
	// 快速浏览的翻页组件
	public FixedGallery gallery;
	// gallery的图片更新数据
	public PlaybackThumbnailAdapter adapter;
	/**
	 * Holds fileList, deviceName, currentFile and the search calls; the adapter is built on the
	 * same fileList, so changing that list changes the gallery after notifyDataSetChanged.
	 */
	public RecordSearcher dataManager;
	// 手指是否正在触摸gallery
	public boolean touching;
	/**
	 * Set when showPlayTime starts the gallery-out flip and cleared when that flip ends, so
	 * repeated time updates don't restart it mid-flip.
	 */
	public boolean animating;
	/**
	 * Monitor for touching; seekToTime, scrollToRecord and seekToLastRecord hold it so a
	 * programmatic selection can't interleave with a finger press.
	 */
	public byte[] lock = new byte[1];
	// FunSDK句柄
	public int sdkHandle;
	// 下载
	public int downloadHandle;
	/**
	 * The right pair swaps the gallery out for the thumbnail, the left pair swaps it back; targets
	 * are set just before each start.
	 */
	public AnimatorSet rightOutAnimator;
	public AnimatorSet rightInAnimator;
	public AnimatorSet leftOutAnimator;
	public AnimatorSet leftInAnimator;
	/**
	 * Latest record time requested while a download was running; 0 means nothing is queued, so a
	 * time of 0 can never be queued.
	 */
	public int pendingPosition;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment; what 0
	 * selects the gallery item in arg1, and what 1 ends the touch state.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 设置选中哪个记录
				gallery.setSelection(msg.arg1);
				adapter.selectItem(msg.arg1, true, isPlaying());
				break;
			case 1:
				synchronized (lock) {
					touching = false;
				}
				break;
			default:
				break;
			}
		}
	};
	public View rootView;
	/**
	 * Starts true; showNoRecord clears it, and while it is false showThumbnail and showPlayTime do
	 * nothing.
	 */
	public boolean hasRecords = true;
	public ImageTextView thumbnail;
	public DeviceStateController player;

	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_record_by_file, container, false);
		// The order matters: initGallery needs the gallery found by initViews, and initAnimators
		// needs the thumbnail.
		initViews();
		initGallery();
		initAnimators();
		return rootView;
	}

	public final void initViews() {
		gallery = (FixedGallery) rootView.findViewById(R.id.record_file_fg);
		gallery.setOnTouchListener(this);
		thumbnail = (ImageTextView) rootView.findViewById(R.id.thumb_by_time_it);
	}

	public final void initGallery() {
		// FunSDK注册monitor句柄
		sdkHandle = FunSDK.GetId(sdkHandle, this);
		dataManager = new RecordSearcher(getActivity(), this);
		adapter = new PlaybackThumbnailAdapter(getActivity(),
				dataManager.fileList, gallery);
		adapter.setVisibleCount(visibleCount);
		adapter.setItemCheckCallback(this);
		adapter.setSelectionListener(this);
		gallery.setOnItemLongClickListener(this);
		gallery.setAdapter(adapter);
		gallery.setUnselectedAlpha(0.5f);
		gallery.setCallbackDuringFling(false);
		setEditMode(true);
	}

	public final void initAnimators() {
		// 加载动画
		rightOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.right_out_animation);
		rightInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.right_in_animation);
		leftOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.left_out_animation);
		leftInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.left_in_animation);
		// 镜头距离
		float distance = 16000 * getResources().getDisplayMetrics().density;
		thumbnail.setCameraDistance(distance);
		gallery.setCameraDistance(distance);
		rightOutAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The in-flip is chained from the end of the out-flip; animating is cleared here,
				// before the in-flip has run.
				gallery.setVisibility(View.INVISIBLE);
				thumbnail.setVisibility(View.VISIBLE);
				rightInAnimator.start();
				animating = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		leftOutAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The reverse swap: the gallery becomes visible again, then the left-in flip plays
				// on it.
				gallery.setVisibility(View.VISIBLE);
				thumbnail.setVisibility(View.INVISIBLE);
				leftInAnimator.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	public H264_DVR_FILE_DATA getFileData() {
		return dataManager.currentFile;
	}

	public RecordSearcher getDataManager() {
		return dataManager;
	}

	public void showNoRecord() {
        Log.d("rec------", "无录像显示");
		hasRecords = false;
		thumbnail.setVisibility(View.VISIBLE);
		gallery.setVisibility(View.INVISIBLE);
		thumbnail.setText(FunSDK.TS("NO_Record"));
		thumbnail.setImageResource(R.color.thumbnail_bg_color);
		thumbnail.invalidate();
		// Refreshes the adapter so the gallery matches a list that may now be empty.
		adapter.notifyDataSetChanged();
	}

	public void clearRecords() {
		// Cancels the adapter's downloads before emptying the shared list, then redraws the
		// gallery as empty.
		adapter.cancelDownload();
		dataManager.fileList.clear();
		adapter.notifyDataSetChanged();
	}

    public final boolean isPlaying() {
        if(player == null) return false;
        return player.isReady();
    }

    public final void setPlayerPaused(boolean b) {
        if(player != null) player.setBusy(b);
    }

	public void showThumbnail() {
		// 一定要判断list中有数据了才能显示图像
		if (hasRecords) {
			thumbnail.setVisibility(View.VISIBLE);
			gallery.setVisibility(View.INVISIBLE);
			// Targets are reassigned each time because the same view pair is animated in the
			// opposite direction by the right pair.
			leftOutAnimator.setTarget(thumbnail);
			leftInAnimator.setTarget(gallery);
			leftOutAnimator.start();
		}
	}

	public void showPlayTime(int time) {
		if (hasRecords) {
			// Only the first update while the gallery is showing starts the flip; later updates
			// just change the thumbnail's text and image.
			if (gallery.getVisibility() == View.VISIBLE) {
				if (!animating) {
					gallery.setVisibility(View.VISIBLE);
					thumbnail.setVisibility(View.INVISIBLE);
					rightOutAnimator.setTarget(gallery);
					rightInAnimator.setTarget(thumbnail);
					rightOutAnimator.start();
					animating = true;
				}
			}
			int[] timeArr = new int[6];
			// ToTime fills six fields, and indices 3 to 5 are used as hour, minute and second;
			// e.g. 14, 5, 9 gives the label "14:05:09".
			FunSDK.ToTime(time, timeArr);
			long millis = MsgParser.toSeconds(timeArr[3], timeArr[4],
					timeArr[5]);
			// A time with no covering record shows the "no record" text on a plain background
			// instead of starting a download.
			if (dataManager.containsTime(millis)) {
				thumbnail.setText(String.format("%02d:%02d:%02d", timeArr[3],
						timeArr[4], timeArr[5]));
				downloadThumbnail(time);
			} else {
				thumbnail.setText(FunSDK.TS("NO_Record"));
				thumbnail.setImageResource(R.color.thumbnail_bg_color);
			}
		}
	}

	public void setFileList(List<H264_DVR_FILE_DATA> items) {
		// Holds the list's own monitor while it is refilled and the gallery is refreshed, so
		// readers that lock the same list never see it half-filled.
		synchronized (dataManager.fileList) {
			dataManager.fileList.clear();
			dataManager.fileList.addAll(items);
			onSearchResult(items);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending delayed what-1 message so it can't run against a destroyed view.
		handler.removeCallbacksAndMessages(null);
		// An outstanding thumbnail download is cancelled under the same device name it was started
		// with.
		if (downloadHandle != 0) {
			FunSDK.CancelDownloadRecordImage(dataManager.deviceName,
					downloadHandle);
			downloadHandle = 0;
		}
		if (adapter != null) {
			adapter.unregisterFunSdk();
		}
		FunSDK.UnRegUser(sdkHandle);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 监控点击事件，点下去touching变true，松开后touching变false
	 * */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Removing the earlier message first means only the last release counts; touching
			// stays true until 2 seconds after the finger lifts.
			handler.removeMessages(1);
			Message msg = Message.obtain();
			msg.what = 1;
			handler.sendMessageDelayed(msg, 2000);
			break;
		case MotionEvent.ACTION_DOWN:
			handler.removeMessages(1);
			// 标记touching
			synchronized (lock) {
				touching = true;
			}
			break;
		default:
			break;
		}
		// Returning false lets the gallery still receive the event for its own scrolling.
		return false;
	}

	public void seekToTime(final String[] time) {
		synchronized (lock) {
			if (!touching) {
				// A null time is passed on to the lookup, but the title is only set when time is
				// non-null; time[2] must have at least two characters.
				int index = dataManager.findPositionByTimeStr(time);
				gallery.setSelection(index);
				adapter.selectItem(index, true, isPlaying());
				if (time != null) {
					adapter.setItemTitle(index, MsgParser.formatTime(time[0], time[1], time[2].substring(0, 2)));
				}
			}
		}
	}

	public void scrollToRecord(int recordTime) {
		synchronized (lock) {
			if (!touching) {
				// 找到当前点视图在gallery中的位置
				int index = dataManager.findPositionByTime(recordTime);
				// An index at or past the gallery count is dropped; valid ones are selected on the
				// handler's thread through message 0.
				if (index < gallery.getCount()) {
					// 通过handle转到播放UI线程进行创建播放视图
					Message msg = Message.obtain();
					msg.what = 0;
					msg.arg1 = index;
					handler.sendMessage(msg);
				}
			}
		}
	}

	@Override
	public void onItemChecked(View view, int position, boolean isChecked) {
		// In mode 0 a tap plays the file from its start second, or pauses the player for a null
		// entry; in other modes it toggles the item's check mark.
		if (position < dataManager.fileList.size()) {
			if(adapter.getMode() == 0){
				if(dataManager.fileList.get(position) == null){
                    setPlayerPaused(true);
				} else {
					if (position >= dataManager.fileList.size()) {
						return;
					}
					if (isChecked) {
                        // The start time is narrowed to int because openPage and
                        // findPositionByTime take int seconds.
                        int sec = (int) dataManager.fileList.get(position).getLongStartTime();
                        if (player != null) {
                            player.openPage(PlayBackByFileFragment.class, sec);
                            dataManager.findPositionByTime(sec);
                            setPlayerPaused(false);
                        }
					}
				}
			} else {
				adapter.toggleCheck(position);
			}

		}
	}

	public final void setEditMode(boolean b) {
		dataManager.setLoading(b);
		adapter.setScrollEnabled(b);
	}

	public void finishSelection() {
		// Lazily creates the shared download list before any file is queued.
		if (AppDataManager.getInstance().downloadInfos == null) {
            AppDataManager.getInstance().downloadInfos = new ArrayList<>();
        }
		int index = 0;
        Map<Integer, Integer> map = adapter.getCheckedStates();
        // Only entries whose value is 1 are downloaded, numbered in map order; e.g. {2:1, 5:0,
        // 7:1} queues file 2 as 0 and file 7 as 1.
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            if(entry.getValue().intValue() == 1){
                dataManager.downloadFile(index, dataManager.fileList.get(entry.getKey().intValue()));
                index++;
            }
        }
		if (getActivity() instanceof PlayBackActivity) {
			((PlayBackActivity) getActivity()).setBottomMenuVisible(false);
		} else if (getActivity() instanceof CloudPlayBackActivity) {
			((CloudPlayBackActivity) getActivity()).setBottomMenuVisible(false);
		}
		// Hides the bottom menu and toggles the mode back, undoing what onItemLongClick set up.
		refreshSelectionState();
	}

	public void refreshSelectionState() {
		// Mode 1 shows unselected items at full opacity so every item can be checked; mode 0 dims
		// them to 0.5.
		if (adapter.getMode() == 0) {
			gallery.setUnselectedAlpha(1f);
			adapter.setMode(1);
		} else {
			gallery.setUnselectedAlpha(0.5f);
			adapter.setMode(0);
		}
	}

	public void setPlayerController(DeviceStateController player) {
	    this.player = player;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press opens the bottom menu and toggles the selection mode; returning false
		// leaves the event unconsumed.
		if (activity instanceof PlayBackActivity) {
			((PlayBackActivity) getActivity()).setBottomMenuVisible(true);
		} else if (activity instanceof CloudPlayBackActivity) {
			((CloudPlayBackActivity) getActivity()).setBottomMenuVisible(true);
		}
		refreshSelectionState();
		return false;
	}

	public void setRootVisibility(boolean enabled) {
		rootView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
	}

	public void setSelectionEnabled(boolean checked) {
		adapter.checkAll(checked);
	}

	@Override
	public void onSearchText(final String result) {
		if (adapter != null) {
			adapter.parseAlarmVideos(result);
		}
	}

	public void setDeviceAndType(String id, int mode) {
		dataManager.deviceName = id;
		// Mode 0 caps the device's thumbnail queue and mode 1 caps the cloud queue, both at 20;
		// the adapter gets the same mode.
		if (mode == 0) {
			FunSDK.SetDownRBImageQueueSize(id, 20);
		} else if (mode == 1) {
			CloudDirectory.SetDownloadThumbnailMaxQueue(20);
		}
		adapter.setDownloadType(mode);
		// The initial thumbnail is the saved snapshot named after the device and connect type,
		// decoded at 160x90 dp.
		String file = MyApplication.snapshotDir + File.separator + dataManager.deviceName + "_"
				+ AppDataManager.getInstance().connectType + ".jpg";
		thumbnail.setImageBitmap(ScreenUtil.decodeBitmap(file, ScreenUtil.dpToPx(getContext(), 160.0F),
				ScreenUtil.dpToPx(getContext(), 90.0F)));
	}

	public void setProgressCallback(SquareProgressBar.SpeedPlayCallback cb) {
		adapter.setSpeedPlayListener(cb);
	}

	public void queryRecords(final String devId, Date day, int chn) {
		dataManager.searchFiles(devId, day, 0, chn);
	}

	public void queryRecordsByTypes(String devId, Date day, int chn,
									int... typeMask) {
		dataManager.searchFileTypes(devId, day, 0, chn, typeMask);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onSearchResult(Object obj) {
		// Results that arrive after the fragment is no longer valid are ignored.
		if(isInvalid()) return;
		if (obj != null && ((List<?>) obj).size() > 0) {
			hasRecords = true;
			thumbnail.setVisibility(View.INVISIBLE);

			gallery.setVisibility(View.VISIBLE);
			adapter.setDeviceSn(dataManager.deviceName);
			// Thumbnail loading starts around position 0, the first file.
			adapter.loadThumbnailsAround(0);
			if (player != null) {
				if (player.isConnected()) {
					// A connected, busy player jumps to the last record; a connected, idle,
					// logged-in one opens playback at second 0.
					if (player.isBusy()) {
                         seekToLastRecord();
                    } else {
						if (player.isLoggedIn()) {
							player.openPage(PlayBackByFileFragment.class, 0);
						}
					}
				}
			}
		} else {
			showNoRecord();
		}
	}

	public final void seekToLastRecord() {
		synchronized (lock) {
			if (touching || player == null) {
				return;
			}
			// An empty gallery gives -1, so nothing is selected.
			int last = gallery.getCount() - 1;
			if (last < 0) {
				return;
			}
			// 设置选中实际播放位置
			gallery.setSelection(last);
			adapter.selectItem(last, true, isPlaying());
			// The player is only reopened when the list has no footer entry, which keeps the last
			// index pointing at a real file.
			if(!dataManager.hasFooter){
				int sec = (int)dataManager.fileList.get(last).getLongStartTime();
				player.openPage(this.getClass(), sec);
			}
		}
	}

	@Override
	public void onSearchError(Message msg, MsgContent ex) {
		if(isInvalid()) return;
		List<H264_DVR_FILE_DATA> list = dataManager.fileList;
		// An empty list or error code -400010 shows "no record"; any other error keeps the files
		// already listed.
		if ((list != null && list.size() == 0) || msg.arg1 == -400010) {
			showNoRecord();
		} else {
			hasRecords = true;
			thumbnail.setVisibility(View.INVISIBLE);
			gallery.setVisibility(View.VISIBLE);
		}
	}

	public final boolean downloadThumbnail(int recordTime) {
		// Only one download runs at a time; another request while one is running just overwrites
		// pendingPosition.
		if (downloadHandle == 0) {
			String fileName = MyApplication.snapshotDir + File.separator
					+ recordTime + ".jpg";
			downloadHandle = FunSDK.DownloadRecordBImage(sdkHandle,
					dataManager.deviceName, 0, recordTime, fileName, 0,
					0);
			// Returns true only when a download was started for a non-zero time.
			if (recordTime != 0) {
				return true;
			}
		} else {
			pendingPosition = recordTime;
		}
		return false;
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		switch (msg.what) {
		case 5535:
			// A 5535 result is ignored when no download is outstanding; otherwise ex.str is the
			// image path to decode.
			if(thumbnail == null || downloadHandle == 0) break;
			thumbnail.setImageBitmap(ScreenUtil.decodeBitmap(ex.str,
					ScreenUtil.dpToPx(getContext(), 160.0F),
					ScreenUtil.dpToPx(getContext(), 90.0F)));
			downloadHandle = 0;
			// Once the current download finishes, the parked request is issued and the slot is
			// cleared.
			if (pendingPosition != 0) {
				downloadThumbnail(pendingPosition);
				pendingPosition = 0;
			}
			break;
		default:
			break;
		}
		return 0;
	}

}
