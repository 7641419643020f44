/*
 * Shows a device's recorded media files as rows with time, file name and thumbnail. Missing
 * thumbnails come from local files or are requested from the device through FunSDK, and the
 * inherited cache keys them by the file's start time. Scrolling drives loading: the first onScroll
 * with more than two visible rows triggers an initial load, and each return to idle reloads the
 * visible range on a new thread. Worker threads post to messageHandler so bitmaps are drawn on the
 * UI thread. Device downloads return through OnFunSDKResult with the row index as sequence number.
 * Rows are found by the integer tag on each thumbnail view.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPCompressPicBean;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.main.MyApplication;
import com.sydevia.widget.MyListView;

import app.util.ByteUtils;
import app.util.NetworkUtils;
import app.util.ScreenUtil;
import app.device.AppDataManager;
import app.util.FileUtils;
import app.util.RecordFileName;

import java.io.File;
import java.util.List;

public class MediaListAdapter extends CachedImageAdapter implements OnScrollListener, IFunSDKResult {
    public Context context;
    public MyListView listView;
    public LayoutInflater inflater;
    public boolean selectMode = false;
    public List<H264_DVR_FILE_DATA> mediaList;
    public int regId;
    public String userName;
    public int firstVisible;
    public int visibleCount;
    public OPCompressPicBean compressBean;
    /**
     * Runs on the thread that created the adapter. what 0 draws the cached bitmap for row arg1,
     * and what 1 sets the placeholder colour. The view is looked up by its row-index tag, so rows
     * that have scrolled off are skipped.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {

            ImageView imgView = (ImageView) listView.findViewWithTag(msg.arg1);
            switch (msg.what) {
                case 0:
                    // arg1 must be a valid index into mediaList.
                    H264_DVR_FILE_DATA mediaitem = mediaList.get(msg.arg1);
                    if (mediaitem != null) {
                        Bitmap b = getCachedBitmap(Long.valueOf(mediaitem.getLongStartTime()));
                        if (imgView != null && b != null) {
                            imgView.setImageBitmap(b);
                        }
                    }
                    break;
                case 1:
                    if (imgView != null) {
                        imgView.setImageResource(R.color.thumbnail_bg_color);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * True until the first initial load runs. enableAutoLoad arms it again.
     */
    public boolean autoLoad = true;

    public MediaListAdapter(Context context, MyListView view, List<H264_DVR_FILE_DATA> list) {
        this.context = context;
        listView = view;
        inflater = LayoutInflater.from(context);
        mediaList = list;
        // Registration also installs this adapter as the scroll listener, so the list view passed
        // in must be non-null.
        initFunSdk();
    }

    public int getCount() {
        return mediaList.size();
    }

    public Object getItem(int position) {
        return mediaList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds from the cache only. On a miss the row shows the placeholder colour, and the loaders
     * fill the image in later. A null entry keeps its space but is made invisible.
     */
    public View getView(int Position, View convertView, ViewGroup parent) {
        H264_DVR_FILE_DATA info = mediaList.get(Position);
        MediaViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_device_media, parent, false);
            holder = new MediaViewHolder();
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_push_result_layout);
            holder.checkedIcon = (ImageView) convertView.findViewById(R.id.iv_push_result_checked);
            holder.idText = (TextView) convertView.findViewById(R.id.tv_push_result_id);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_push_result_time);
            TextView statusText = (TextView) convertView.findViewById(R.id.tv_push_result_status);
            holder.fishEyeCover = (ImageView) convertView.findViewById(R.id.fish_eye_cover);
            convertView.setTag(holder);
        } else {
            holder = (MediaViewHolder) convertView.getTag();
        }
        if (info != null) {
            holder.rootLayout.setVisibility(View.VISIBLE);
            // An invalid date string is shown as empty text.
            String time = ScreenUtil.isValidDate(info.getStartTimeOfDay()) ? (info.getStartTimeOfDay()) : "";
            // The row index tag is how messageHandler and OnFunSDKResult find this view later.
            holder.checkedIcon.setTag(Position);
            holder.timeText.setText(time);
            holder.idText.setText(ByteUtils.bytesToString(info.st_2_fileName));
            Bitmap b = getCachedBitmap(Long.valueOf(info.getLongStartTime()));
            if (b != null) {
                holder.checkedIcon.setImageBitmap(b);
            } else {
                holder.checkedIcon.setImageResource(R.color.thumbnail_bg_color);
            }
        } else {
            holder.rootLayout.setVisibility(View.INVISIBLE);
        }
        // In select mode, every row shows the fish-eye cover view.
        if (isSelectMode()) {
            holder.fishEyeCover.setVisibility(View.VISIBLE);
        } else {
            holder.fishEyeCover.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3) {
        firstVisible = paramInt1;
        visibleCount = paramInt2;
        // The first scroll event with more than two visible items starts one load. Clearing
        // autoLoad stops later events from repeating it, and notifyDataSetChanged rebinds the
        // rows.
        if (autoLoad && paramInt2 > 2) {
            loadThumbnailsUpTo();
            autoLoad = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
        // The idle reload is skipped while the first visible position is 0. Fling and touch-scroll
        // states do nothing.
        if (firstVisible != 0) {
            switch (paramInt) {
                case OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case OnScrollListener.SCROLL_STATE_IDLE:
                    loadVisibleThumbnails();
                    break;
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
            }
        }
    }

    public final void loadVisibleThumbnails() {
        // Each call starts a new thread. Nothing cancels or merges overlapping loads.
        new Thread(new Runnable() {
            public void run() {
                loadThumbnailsInRange(firstVisible, firstVisible + visibleCount);
            }
        }).start();
    }

    public final void loadThumbnailsUpTo() {
        new Thread(new Runnable() {
            public void run() {
                loadThumbnailsInRange(firstVisible, visibleCount);
            }
        }).start();
    }

    public final void initFunSdk() {
        // The returned id is passed as the first argument of DevSearchPicture. The current device
        // id stored in userName is passed as the second.
        regId = FunSDK.RegUser(this);
        userName = AppDataManager.getInstance().currentDevId;
        listView.setOnScrollListener(this);

        // This one request template is shared by all loader threads, with a 160 by 100 size.
        // PicName is filled per request under a lock.
        compressBean = new OPCompressPicBean();
        compressBean.Width = 160;
        compressBean.Height = 100;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Only what 5133 with a non-negative arg1 is handled as a finished download. ex.str is the
        // saved file and ex.seq is the row index passed as the last argument of DevSearchPicture.
        if (msg.arg1 >= 0 && msg.what == 5133) {
            System.out.println("download ok:" + ex.str + " seq:" + ex.seq);
            Bitmap b = BitmapFactory.decodeFile(ex.str);
            ImageView imgView = (ImageView) listView.findViewWithTag(ex.seq);
            // The bitmap is drawn and cached only while its row is visible. A result for an
            // off-screen row is neither shown nor cached.
            if (imgView != null && b != null) {
                imgView.setImageBitmap(b);
                H264_DVR_FILE_DATA mediaitem = mediaList.get(ex.seq);
                if (mediaitem != null) {
                    cacheBitmap(Long.valueOf(mediaitem.getLongStartTime()), b);
                }
            }
        } else {
            System.out.println("download error:" + msg.arg1);
        }
        return 0;
    }

    public boolean isSelectMode() {
        return this.selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public final void loadThumbnail(int index, boolean bDownload) {
        // Returns at once when getNetworkType reports 0, before local files are even checked.
        if (NetworkUtils.getNetworkType(context) == 0) {
            return;
        }
        if (index >= 0 && index < mediaList.size()) {
            H264_DVR_FILE_DATA mediaitem = mediaList.get(index);
            String thumb_path = MyApplication.downloadDir + File.separator + RecordFileName.buildFileName(mediaitem, 1, true);
            String photo_path = MyApplication.downloadDir + File.separator + RecordFileName.buildFileName(mediaitem, 1, false);
            long thumb_size = FileUtils.getFileSize(thumb_path);
            long photo_size = FileUtils.getFileSize(photo_path);
            String path;
            // The thumbnail file is preferred. The full photo is used only when the thumbnail is
            // missing or empty and the photo has content. For example, thumbnail 0 bytes and photo
            // 120000 bytes selects the photo.
            if (thumb_size <= 0 && photo_size > 0) {
                path = photo_path;
            } else {
                path = thumb_path;
            }
            // With a local file, the cache is tried before decoding. If decoding fails the file is
            // deleted, so a later call downloads it again.
            if (thumb_size > 0 || photo_size > 0) {
                Bitmap b = getCachedBitmap(Long.valueOf(mediaitem.getLongStartTime()));
                if (b == null) {
                    b = decodeThumbnail(path);
                }

                if (b != null) {
                    cacheBitmap(Long.valueOf(mediaitem.getLongStartTime()), b);
                    // This runs on worker threads, so drawing is posted to the handler instead of
                    // touching views here.
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = index;
                    messageHandler.sendMessage(msg);
                } else {
                    FileUtils.deleteFile(path);
                }

            } else {
                if (bDownload) {
                    String str;
                    // The lock keeps concurrent loaders from interleaving PicName with another
                    // request's string. The request is built inside the lock so it matches the
                    // name just set.
                    synchronized (compressBean) {
                        compressBean.PicName = ByteUtils.bytesToString(mediaitem.st_2_fileName);
                        str = HandleConfigData.getSendData("OPCompressPic", "0x01", compressBean);
                    }
                    // The result is saved to thumb_path, so later calls find it locally.
                    // Completion arrives in OnFunSDKResult with index as seq.
                    FunSDK.DevSearchPicture(regId, userName, 0x5a8, 50000, 6000, str.getBytes(), visibleCount, -1, thumb_path, index);
                }
            }
        }
    }

    public final void loadThumbnailsInRange(int start, int end) {
        // The range is inclusive and each i loads row i - 1. For example, start 3 and end 5 loads
        // rows 2, 3 and 4.
        for (int i = start; i <= end; i++) {
            loadThumbnail(i - 1, true);
        }
    }

    /**
     * The thumbnail view is the one tagged with the row index.
     */
    public class MediaViewHolder {
        public RelativeLayout rootLayout;
        public ImageView checkedIcon;
        public TextView idText;
        public TextView timeText;

        public ImageView fishEyeCover;
    }

    /**
     * Arms the initial load again. The rebind triggers the scroll callback that performs it.
     */
    public void enableAutoLoad() {
        autoLoad = true;
        notifyDataSetChanged();
    }

}
