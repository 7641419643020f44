/*
 * Backs a horizontal Gallery of recorded playback files, loads a thumbnail for each on demand and
 * marks the selected and playing items. Selecting an item calls loadThumbnailsAround, which runs
 * startDownloadRange on the thread pool. Each position in range is posted to the handler, which
 * either decodes a thumbnail already on disk into the inherited bitmap cache or starts an SDK
 * download. OnFunSDKResult posts the position again when a download reports back. Row views are
 * found later by findViewWithTag, because getView tags each progress bar with its position, and in
 * modes other than 0 items carry check states instead of being played.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.mobile.main.MyApplication;
import com.ui.controls.SquareProgressBar;
import com.ui.controls.data.PercentStyle;

import app.util.ScreenUtil;
import app.thread.ThreadPoolManager;
import app.util.FileUtils;
import app.util.RecordFileName;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 带缩略图的回放文件列表适配器（Gallery）
 *
 */
public class PlaybackThumbnailAdapter extends CachedImageAdapter
        implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, IFunSDKResult {
    public Context context;
    public List<H264_DVR_FILE_DATA> dataList;
    public LayoutInflater inflater;
    public PercentStyle percentStyle;
    public int itemWidth;
    public int itemHeight;
    /**
     * -1 means nothing is selected yet, so the first selection always counts as a change and loads
     * thumbnails.
     */
    public int selectedPosition = -1;

    /**
     * Position of the item last started for playback, or -1 for none; onItemClick compares against
     * it to decide whether a click starts playback.
     */
    public int playingPosition = -1;
    public int visibleCount;
    public View galleryView;
    /**
     * Written by loadThumbnailsAround and read by the pooled task; rangeEnd holds a count of
     * items, not an end index.
     */
    public int rangeStart;
    public int rangeEnd;
    /**
     * Last handle returned by a download call; nonzero means a download was started, which gates
     * OnFunSDKResult and the cancel calls in cancelDownload.
     */
    public int downloadHandle;
    /**
     * Collects every record-image handle started while downloadType is 0, so that cancelDownload
     * can cancel each one.
     */
    private final List<Integer> downloadHandles = new ArrayList<>();
    public int downloadType;
    public int userId;
    public String deviceSn;
    public boolean scrollEnabled = false;
    /**
     * 0 is the select-and-play mode; any other value shows check buttons driven by checkedStates.
     */
    public int mode = 0;
    /**
     * Created in registerFunSdk, so setMode and checkAll rely on the constructor having run it
     * first.
     */
    public HashMap<Integer, Integer> checkedStates;
    /**
     * Alarm video entries keyed by their IndexFile value; every read and write synchronizes on the
     * map itself.
     */
    public Map<String, JSONObject> alarmJsonMap = new HashMap<>();

    public AdapterView.OnItemSelectedListener selectionListener;
    public SquareProgressBar.SpeedPlayCallback speedPlayListener;
    public ItemCheckCallback itemCheckCallback;

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setDeviceSn(String sn) {
        deviceSn = sn;
        notifyDataSetChanged();
    }

    /**
     * Only a change of position resizes items and loads nearby thumbnails, while the outside
     * listener hears every call. selectedPosition is updated after selectItem so that selectItem
     * can still find and shrink the old item.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (selectedPosition != position) {
            selectItem(position, playingPosition == position, false);
            loadThumbnailsAround(position);
            selectedPosition = position;
        }
        if (selectionListener != null) {
            selectionListener.onItemSelected(parent, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * isPlay is true when the clicked item is not the one already playing; the callback receives
     * it as its checked flag, and only then is the item selected as playing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isPlay = playingPosition != position;
        if (itemCheckCallback != null) {
            itemCheckCallback.onItemChecked(view, position, isPlay);
        }
        if (isPlay) {
            selectItem(position, true, false);
        }
    }

    /**
     * Flips the check button between 0 and 1, where any nonzero value becomes 0, and records it;
     * an item with no tagged view on screen is left unchanged.
     */
    public void toggleCheck(int position) {
        SquareProgressBar view = (SquareProgressBar) galleryView.findViewWithTag(position);
        if (view != null) {
            int checkState = view.getPlayBtn().getBtnValue() == 0 ? 1 : 0;
            checkedStates.put(position, checkState);
            view.getPlayBtn().setBtnValue(checkState);
        }
    }

    /**
     * 缩略图项 （封装SquareProgressBar的View）
     *
     */
    public class ItemViewHolder {
        public SquareProgressBar progressBar;
    }

    /**
     * Registers this adapter for FunSDK results; the returned id is passed to every download call
     * and released by unregisterFunSdk.
     */
    public final void registerFunSdk() {
        userId = FunSDK.RegUser(this);
        checkedStates = new HashMap<>();
    }

    public PlaybackThumbnailAdapter(Context ctx, List<H264_DVR_FILE_DATA> dataList, View galleryView) {
        this.context = ctx;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(this.context);
        this.percentStyle = new PercentStyle(Paint.Align.CENTER, 80, true);
        this.galleryView = galleryView;
        itemWidth = ScreenUtil.dpToPx(this.context, 80);
        // itemHeight is itemWidth times 16/9: 240 px gives 426 after the int cast, and
        // applyItemState uses itemHeight as the width.
        itemHeight = (int) (itemWidth * (16f / 9f));
        if (galleryView instanceof Gallery) {
            ((Gallery) galleryView).setOnItemSelectedListener(this);
            ((Gallery) galleryView).setOnItemClickListener(this);
        }
        registerFunSdk();
    }

    /**
     * Posts the position as a what-0 message so the thumbnail work runs on the handler's thread;
     * out-of-range positions are dropped.
     */
    public final void requestThumbnail(int position) {
        if (position >= 0 && position < dataList.size()) {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = position;
            handler.sendMessage(msg);
        }
    }

    public void loadThumbnailsAround(final int centerPosition) {

        if (!scrollEnabled) {
            return;
        }
        // Centres a window on the selection and clamps it at the start. With visibleCount 14 (half
        // 7), centre 3 gives start -4, clamped to start 0 with count 8; centre 10 gives start 3
        // with count 14.
        int half = visibleCount / 2;
        rangeStart = centerPosition - half;
        if (rangeStart >= 0) {
            rangeEnd = visibleCount;
        } else {
            rangeStart = 0;
            rangeEnd = half + 1;
        }
        // Runs off the calling thread; requestThumbnail hands each position back to the handler.
        ThreadPoolManager.getInstance().execute(new Thread() {
            @Override
            public void run() {
                startDownloadRange(rangeStart, rangeEnd);
                super.run();
            }
        });
    }

    /**
     * Indices past the end of the list are skipped, so a count larger than the list does no harm.
     */
    public final void startDownloadRange(int start, int count) {

        for (int i = start; i < start + count; i++) {
            if (i < dataList.size()) {
                // Status -1 is what lets the handler start a download when no thumbnail file
                // exists yet.
                dataList.get(i).downloadStatus = -1;
                requestThumbnail(i);
                System.out.println("loadBitmp--------->" + i);
            }
        }
    }

    /**
     * Turns a pixel extent into an item count plus a margin of 10: 1920 px with itemHeight 426
     * gives 4 + 10 = 14.
     */
    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount / itemHeight + 10;
    }

    public void unregisterFunSdk() {
        if (userId != 0) {
            FunSDK.UnRegUser(userId);
        }
    }

    public void setItemCheckCallback(ItemCheckCallback itemCheckCallback) {
        this.itemCheckCallback = itemCheckCallback;
    }

    /**
     * item被check的回调
     *
     */
    public interface ItemCheckCallback {

        void onItemChecked(View parent, int position, boolean checked);
    }

    /**
     * Writes a state for every position, 1 when checked and 0 otherwise, then redraws so getView
     * applies them.
     */
    public void checkAll(boolean checked) {
        for (int i = 0; i < dataList.size(); i++) {
            int state = 0;
            if (checked) {
                state = 1;
            }
            checkedStates.put(i, state);
        }
        notifyDataSetChanged();
    }

    public HashMap<Integer, Integer> getCheckedStates() {
        return checkedStates;
    }

    /**
     * Shrinks the selected item, cancels outstanding thumbnail downloads by the route matching
     * downloadType, and forgets the playing item and the cached bitmaps.
     */
    public void cancelDownload() {
        SquareProgressBar spb = (SquareProgressBar) galleryView.findViewWithTag(selectedPosition);
        applyItemState(spb, selectedPosition, false, false, false);
        if (downloadHandle != 0) {
            if (downloadType == 0) {
                for (int handle : downloadHandles) {
                    FunSDK.CancelDownloadRecordImage(deviceSn, handle);
                }
            } else if (downloadType == 1) {
                CloudDirectory.StopDownloadThumbnail();
            }
            downloadHandle = 0;
        }
        downloadHandles.clear();
        playingPosition = -1;
        clearCache();
    }

    public int getMode() {
        return mode;
    }

    /**
     * Changing mode drops all check states, so every item starts unchecked.
     */
    public void setMode(int mode) {
        this.mode = mode;
        checkedStates.clear();
        notifyDataSetChanged();
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public void parseAlarmVideos(String jsonString) {
        synchronized (alarmJsonMap) {
            alarmJsonMap.clear();
            if (jsonString != null) {
                try {
                    // Expects AlarmCenter.Body.VideoArray; a missing level makes a call on null
                    // fail inside the try and leaves the map empty. Entries without an IndexFile
                    // are skipped, and a repeated key keeps the later entry.
                    JSONArray json = new JSONObject(jsonString).optJSONObject("AlarmCenter").optJSONObject("Body")
                            .optJSONArray("VideoArray");
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObj = json.getJSONObject(i);
                        String key = jsonObj.optString("IndexFile");
                        if (key != null && key.length() > 0) {
                            alarmJsonMap.put(key, jsonObj);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the stored entry as a JSON string, or null when the file has none.
     */
    public final String findAlarmJson(String file) {
        synchronized (alarmJsonMap) {
            JSONObject json = alarmJsonMap.get(file);
            if (json != null) {
                return json.toString();
            }
            return null;
        }
    }

    /**
     * Runs on the looper of the thread that built the adapter. Message what 0 loads or downloads
     * the thumbnail at arg1, and what 1 resets that item to the background colour; messages for
     * items with no tagged view on screen are dropped at once.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            SquareProgressBar spb = (SquareProgressBar) galleryView.findViewWithTag(msg.arg1);
            if (spb == null) {
                return;
            }
            switch (msg.what) {
            case 0:
                if (dataList == null || msg.arg1 >= dataList.size()) {
                    break;
                }
                H264_DVR_FILE_DATA file = dataList.get(msg.arg1);
                if (file == null) {
                    if (spb != null) {
                        spb.setImageResource(R.color.thumbnail_bg_color);
                    }
                    break;
                }
                // Two candidate file names for the same recording; the first is used unless only
                // the second exists on disk.
                String path = MyApplication.videoDir + File.separator + RecordFileName.buildFileName(file, 1, true);
                String pathDf = MyApplication.videoDir + File.separator + RecordFileName.buildFileName(file, 1, false);

                long pathFileSize = FileUtils.getFileSize(path);
                long pathDfFileSize = FileUtils.getFileSize(pathDf);
                if (pathFileSize <= 0 && pathDfFileSize > 0) {
                    path = pathDf;
                }
                if (pathFileSize <= 0 && pathDfFileSize <= 0) {
                    // With no file on disk, a download starts only while the status is -1, so the
                    // status 3 set on a result stops a second download for the same item.
                    if (file.downloadStatus == -1) {
                        int tMseconds = FunSDK.ToTimeType(new int[] { file.st_3_beginTime.st_0_year,
                                file.st_3_beginTime.st_1_month, file.st_3_beginTime.st_2_day,
                                file.st_3_beginTime.st_4_hour, file.st_3_beginTime.st_5_minute,
                                file.st_3_beginTime.st_6_second });
                        if (downloadType == 0) {
                            // The position goes in as the last argument, and OnFunSDKResult reads
                            // ex.seq as that same position.
                            downloadHandle = FunSDK.DownloadRecordBImage(userId, deviceSn, 0, tMseconds, path,
                                    0, msg.arg1);
                            downloadHandles.add(downloadHandle);
                        } else if (downloadType == 1) {
                            // The cloud request sends the parsed alarm entry for this file name
                            // when there is one, otherwise the plain file name.
                            String json = findAlarmJson(file.getFileName());
                            String resultStr = file.getFileName();
                            if (json != null) {
                                resultStr = json.toString();
                            }
                            downloadHandle = CloudDirectory.DownloadThumbnail(userId, deviceSn, resultStr,
                                    path, 160, 90, msg.arg1);
                        }
                    }
                } else {
                    Bitmap bitmap = getCachedBitmap(msg.arg1);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeFile(pathFileSize > 0 ? path : pathDf);
                    }
                    if (bitmap != null) {
                        file.downloadStatus = 3;
                        cacheBitmap(msg.arg1, bitmap);
                        if (spb != null) {
                            spb.setImageBitmap(bitmap);
                        }
                    } else {
                        // A file that cannot be decoded is deleted, so the next request finds no
                        // file and can download again.
                        FileUtils.deleteFile(pathFileSize > 0 ? path : pathDf);
                    }
                }
                break;
            case 1:
                if (spb != null) {
                    spb.setImageResource(R.color.thumbnail_bg_color);
                }
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The progress bar is configured once when a row is created; every bind then resets its tag to
     * the current position so the handler and selection code find the right view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = inflater.inflate(R.layout.item_download_by_file_list_new, parent, false);
            holder.progressBar = (SquareProgressBar) convertView.findViewById(R.id.iv_file_list_image);
            holder.progressBar.setImageResource(R.color.thumbnail_bg_color);

            holder.progressBar.setClearOnHundred(true);
            holder.progressBar.setColor("#C9C9C9");
            holder.progressBar.a(false);
            holder.progressBar.e();
            holder.progressBar.j();
            holder.progressBar.setPercentStyle(percentStyle);
            holder.progressBar.setWidth(0);
            holder.progressBar.setOnSpeedPlayBtnClickListener(speedPlayListener);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        boolean focus = (selectedPosition == position);
        boolean playing = (playingPosition == position);
        if (dataList.size() > position) {
            H264_DVR_FILE_DATA file = dataList.get(position);
            if (file == null) {
                holder.progressBar.setBottomText(FunSDK.TS("Live"));
            } else {
                holder.progressBar.setTitleName(file.getStartTimeOfDay());
                holder.progressBar.setBottomText(FunSDK.TS("PlayBack"));
            }
            holder.progressBar.setTag(position);
            // Without a cached bitmap the row shows the background colour until the handler fills
            // in the image.
            Bitmap bitmap = getCachedBitmap(position);
            if (bitmap != null) {
                holder.progressBar.setImageBitmap(bitmap);
            } else {
                holder.progressBar.setImageResource(R.color.thumbnail_bg_color);
            }

            // Mode 0 sizes the item as selected or playing; other modes show the stored check
            // state, 0 when none, and keep every item small.
            if (mode == 0) {
                holder.progressBar.getPlayBtn().setBackgroundResource(R.drawable.playback_play_sel);
                applyItemState(holder.progressBar, position, focus, playing, false);
            } else {
                holder.progressBar.getPlayBtn().setNormalBg(R.drawable.correct_nor);
                holder.progressBar.getPlayBtn().setSelectedBg(R.drawable.correct_sel);
                if (checkedStates.containsKey(position)) {
                    holder.progressBar.getPlayBtn().setBtnValue(checkedStates.get(position));
                } else {
                    holder.progressBar.getPlayBtn().setBtnValue(0);
                }
                applyItemState(holder.progressBar, position, false, false, false);
            }
        } else {
            applyItemState(holder.progressBar, 0, false, false, false);
        }
        return convertView;
    }

    public void setSpeedPlayListener(SquareProgressBar.SpeedPlayCallback listener) {
        this.speedPlayListener = listener;
    }

    /**
     * ex.seq is used as the list position. Code 5534 posts what 1 to reset that item; 5535 and
     * 6204 mark it status 3 and request it again so the handler decodes the downloaded file, but
     * only once some download has been started.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
        case 5534: {
            Message m = Message.obtain();
            m.what = 1;
            m.arg1 = ex.seq;
            handler.sendMessage(m);
        }
            break;
        case 5535:
        case 6204:
            if (downloadHandle != 0) {
                if (ex.seq < dataList.size()) {
                    dataList.get(ex.seq).downloadStatus = 3;
                    requestThumbnail(ex.seq);
                    System.out.println("loadBitmp--------->" + ex.str);
                }
            }
            break;
        default:
            break;
        }
        return 0;
    }

    /**
     * Changes only the on-screen item's title, and only in mode 0.
     */
    public void setItemTitle(int position, String title) {
        if (mode == 0) {
            SquareProgressBar spb = (SquareProgressBar) galleryView.findViewWithTag(position);
            if (spb != null) {
                spb.setTitleName(title);
            }
        }
    }

    /**
     * Selected items take the full size, with itemHeight as width and itemWidth as height; others
     * take three quarters, so 426 by 240 becomes 319 by 180.
     */
    public final void applyItemState(SquareProgressBar spb, int position, boolean isSelected, boolean isPlaying,
            boolean hasPlayBtn) {
        if (spb == null) {
            return;
        }
        ViewGroup.LayoutParams lp = spb.getLayoutParams();
        if (lp == null) {
            return;
        }
        if (isSelected) {
            lp.width = itemHeight;
            lp.height = itemWidth;
        } else {
            lp.width = itemHeight * 3 / 4;
            lp.height = itemWidth * 3 / 4;
            spb.a();
            spb.d();
        }
        if (isPlaying) {
            spb.c();
            spb.f();
            spb.i();
        } else {
            spb.h();
        }
        if (hasPlayBtn) {
            spb.g();
        }
        spb.requestLayout();
    }

    /**
     * Works only in mode 0. The previously selected item is shrunk and its title restored to the
     * file's start time before the new item is enlarged, and playingPosition changes only when
     * isPlay is true; selectedPosition is left for the caller to update.
     */
    public void selectItem(int position, boolean isPlay, boolean needInit) {
        if (mode == 0) {
            if (selectedPosition != position) {
                SquareProgressBar spb0 = (SquareProgressBar) galleryView.findViewWithTag(selectedPosition);
                applyItemState(spb0, selectedPosition, false, false, needInit);
                if (selectedPosition >= 0 && selectedPosition < dataList.size()) {
                    H264_DVR_FILE_DATA file = dataList.get(selectedPosition);
                    if (file != null && spb0 != null) {
                        spb0.setTitleName(file.getStartTimeOfDay());
                    }
                }
            }
            SquareProgressBar spb1 = (SquareProgressBar) galleryView.findViewWithTag(position);
            applyItemState(spb1, position, true, isPlay, needInit);
            if (isPlay) {
                playingPosition = position;
            }
        }
    }

    public void setSelectionListener(AdapterView.OnItemSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
