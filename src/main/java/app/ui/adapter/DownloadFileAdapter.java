/*
 * RecyclerView adapter for download tasks, each row a swipe layout with thumbnail, date and size
 * text, progress bar and state button. onBindViewHolder tags row views with their position
 * ("ImageView" + N, "pbDownload_" + N, "btnDownload_" + N), and updateItemProgress and
 * imageHandler find views later through those tags. The scroll listener records the visible range,
 * preloadThumbnails hands it to a pool thread, and loadThumbnail decodes, caches by file path and
 * posts to imageHandler, which sets the bitmap on the UI thread. Clicks recover the position from
 * the tag suffix after "_".
 */
package app.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.ui.controls.ButtonCheck;
import com.sydevia.data.DownloadInfo;
import com.sydevia.widget.SwipeMenuLayout;
import com.sydevia.widget.SwipeMenuRecyclerView;

import app.util.ScreenUtil;
import app.thread.ThreadPoolManager;
import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemLongClickListener;
import app.util.FileUtils;
import androidx.collection.LruCache;

import java.util.List;

public class DownloadFileAdapter extends RecyclerView.Adapter<DownloadFileAdapter.DownloadViewHolder> implements View.OnClickListener, View.OnLongClickListener, ButtonCheck.OnButtonClickListener {
    public LruCache<Object, Bitmap> bitmapCache;
    public ItemClickListener itemClickListener;
    public ItemLongClickListener itemLongClickListener;
    public LayoutInflater inflater;
    public RecyclerView recyclerView;
    public List<DownloadInfo> downloadList;
    public LinearLayoutManager layoutManager;
    public int firstVisible;
    /**
     * Last visible position minus the first, so the range holds visibleCount + 1 rows: first 3 and
     * last 7 give 4, and loadRange covers 3 to 7 inclusive.
     */
    public int visibleCount;
    public int thumbSize;
    /**
     * Starts true so the first onScrolled call on a non-empty list triggers one preload and flips
     * it to false; after that only scroll state changes trigger preloads unless something sets it
     * back to true.
     */
    public boolean mIsIdl = true;

    public DownloadFileAdapter(Activity activity, List<DownloadInfo> downloadList, RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        this.downloadList = downloadList;
        this.recyclerView = recyclerView;


        thumbSize = ScreenUtil.dpToPx(activity, 80.0F);

        this.layoutManager = layoutManager;

        // Same budget rule as CachedImageAdapter: a third of the heap limit in KiB, with sizeOf
        // also in KiB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        final int cacheSize = maxMemory / 3;

        bitmapCache = new LruCache<Object, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(Object key, Bitmap bitmap) {

                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };

        inflater = LayoutInflater.from(activity);

        // Registering also fires an idle state change at once. Before any rows are laid out
        // LinearLayoutManager reports -1 for both ends, so loadRange(-1, 0) only calls
        // loadThumbnail(-1), which its bounds check ignores.
        addScrollListener();

    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            firstVisible = layoutManager.findFirstVisibleItemPosition();
            visibleCount = layoutManager.findLastVisibleItemPosition() - firstVisible;
            preloadThumbnails();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mIsIdl && getItemCount() > 0) {

                firstVisible = layoutManager.findFirstVisibleItemPosition();
                visibleCount = layoutManager.findLastVisibleItemPosition() - firstVisible;
                preloadThumbnails();
                mIsIdl = false;
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the adapter; creating the adapter on the main thread keeps these view updates on the
     * UI thread.
     */
    public Handler imageHandler = new Handler() {
        public void handleMessage(Message msg) {

            // The lookup returns null when no laid-out row carries this position, e.g. after it
            // scrolled away; that row gets its thumbnail from the cache when bound again.
            ImageView image = (ImageView) recyclerView.findViewWithTag("ImageView" + msg.arg1);
            switch (msg.what) {

                case 0:
                    // The bitmap is read back by the path in msg.obj, so an entry evicted since
                    // the message was posted ends in the error branch.
                    Bitmap bmp = getCachedBitmap(msg.obj);
                    if (image != null && bmp != null) {
                        image.setImageBitmap(bmp);
                        System.out.println("update ok:" + msg.arg1);
                    } else {
                        System.out.println("update error:" + msg.arg1);
                    }
                    break;
                case 1:
                    if (image != null) {
                        image.setImageResource(R.color.thumbnail_bg_color);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    public final void loadThumbnail(int position) {

        // Runs on a pool thread. The bounds check turns positions outside the list, such as -1 or
        // one past the end from loadRange, into no-ops.
        if (downloadList != null && position >= 0 && position < downloadList.size()) {

            String path = downloadList.get(position).getFileName();

            long size = FileUtils.getFileSize(path);
            if (size > 0) {
                // Keys are file paths, the same keys bindThumbnail looks up. The
                // cache is keyed by file path, not by position.
                Bitmap bitmap = getCachedBitmap(path);
                if (bitmap == null) {
                    bitmap = decodeThumbnail(path);
                }
                // A message is posted even when the bitmap was already cached, so the visible row
                // is refreshed on every preload.
                if (bitmap != null) {
                    cacheBitmap(path, bitmap);

                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = position;
                    msg.obj = path;
                    imageHandler.sendMessage(msg);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // Row taps ("itemView_N") and delete taps ("btDelete_N") both land here, so the
            // listener gets the same position for both and must tell them apart by the view;
            // "btDelete_12" gives 12.
            String tag = v.getTag().toString();
            String pos = tag.split("_")[1];
            if (pos != null) {
                int position = Integer.parseInt(pos);
                itemClickListener.onItemClick(v, position);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns the listener's result so it can consume the press; without a listener false
        // leaves it unconsumed.
        if (itemLongClickListener != null) {
            String tag = v.getTag().toString();
            String pos = tag.split("_")[1];

            int position = Integer.parseInt(pos);
            return itemLongClickListener.onItemLongClick(v, position);
        }
        return false;
    }

    public final void addScrollListener() {
        recyclerView.addOnScrollListener(scrollListener);
        scrollListener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
    }

    public final void preloadThumbnails() {

        // The Thread is used only as a task; firstVisible and visibleCount are read when it runs,
        // so a scroll in between changes the range it loads.
        ThreadPoolManager.getInstance().execute(new Thread() {
            @Override
            public void run() {
                loadRange(firstVisible, visibleCount);

                super.run();
            }
        });

    }

    public void updateItemProgress(int position) {
        if (downloadList == null) {
            return;
        }
        // Needs the UI thread and a valid position; only rows currently bound to that position are
        // touched, since views are found by tag.
        DownloadInfo item = downloadList.get(position);
        int state = item.getDownloadState();
        switch (state) {
            // State 2 copies the item's progress, -1 and 4 reset the bar to 0, and 3 fills it;
            // other states leave the bar alone, but the button below is updated for every state.
            case 2:
                ProgressBar pb = (ProgressBar) recyclerView.findViewWithTag("pbDownload_" + position);
                if (pb != null) {
                    pb.setProgress(item.getProgress());
                }
                break;
            case -1:
            case 4:

                ProgressBar pb1 = (ProgressBar) recyclerView.findViewWithTag("pbDownload_" + position);
                if (pb1 != null) {
                    pb1.setProgress(0);
                }
                break;
            case 3:
                ProgressBar pb2 = (ProgressBar) recyclerView.findViewWithTag("pbDownload_" + position);
                if (pb2 != null) {
                    pb2.setProgress(100);
                    item.setProgress(100);
                }
                break;
        }

        ButtonCheck btn = (ButtonCheck) recyclerView.findViewWithTag("btnDownload_" + position);
        if (btn != null) {
            updateButtonState(btn, item.getDownloadState());
        }
    }

    public final void updateButtonState(ButtonCheck btn, int btnState) {
        // -1, 0 and 5 show Waiting with value 0; 1 and 2 change only the text; 3 shows play with
        // value 1; 4, 6 and 7 also set the download_nor background. Unlisted codes, and properties
        // a case does not set, keep what the recycled button last showed.
        switch (btnState) {
            case -1:
            case 0:
            case 5:
                btn.setBottomText(FunSDK.TS("Waiting"));
                btn.setBtnValue(0);
                break;
            case 1:
            case 2:

                btn.setBottomText(FunSDK.TS("Downloading"));
                break;
            case 3:
                btn.setBottomText(FunSDK.TS("play"));
                btn.setBtnValue(1);
                break;
            case 4:

                btn.setBottomText(FunSDK.TS("wnd_download"));
                btn.setBackgroundResource(R.drawable.download_nor);
                break;
            case 6:

                btn.setBottomText(FunSDK.TS("File_Error"));
                btn.setBackgroundResource(R.drawable.download_nor);
                break;
            case 7:

                btn.setBottomText(FunSDK.TS("Download_Failure"));
                btn.setBackgroundResource(R.drawable.download_nor);
                break;
        }
    }

    public final void loadRange(int first, int count) {
        for (int i = first; i <= first + count; i++) {
            loadThumbnail(i);
        }
    }

    @Override
    public int getItemCount() {
        return downloadList == null ? 0 : downloadList.size();
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_download_by_file_list, parent, false);
        DownloadViewHolder holder = new DownloadViewHolder(view);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);

        SwipeMenuLayout swipeLayout = (SwipeMenuLayout) holder.itemView;
        swipeLayout.setOpenInterpolator(((SwipeMenuRecyclerView) recyclerView).getOpenInterpolator());
        swipeLayout.setCloseInterpolator(((SwipeMenuRecyclerView) recyclerView).getCloseInterpolator());
        swipeLayout.setSwipeEnable(true);

        holder.deleteButton.setOnClickListener(this);
        holder.downloadButton.setOnButtonClick(this);

        return holder;
    }

    @Override
    public void onBindViewHolder(DownloadViewHolder holder, int position) {
        // Holders are recycled, so the placeholder goes in first and an earlier row's bitmap does
        // not linger on this one.
        holder.thumbnail.setImageResource(R.color.thumbnail_bg_color);

        // Each bind overwrites the tags with the current position, so tag lookups find the view
        // now showing that position.
        holder.itemView.setTag("itemView_" + position);
        holder.thumbnail.setTag("ImageView" + position);
        holder.deleteButton.setTag("btDelete_" + position);
        holder.deleteButton.setText(FunSDK.TS("Delete"));
        holder.progressBar.setTag("pbDownload_" + position);
        holder.downloadButton.setTag("btnDownload_" + position);
        holder.downloadButton.setBottomText(FunSDK.TS("Waiting"));

        DownloadInfo downloadInfo = downloadList.get(position);
        // The file on disk overrides the stored state: an existing file makes the task 3 at 100%,
        // and a task in state 3 whose file is gone becomes 6, which updateButtonState labels
        // File_Error. The shared DownloadInfo itself is changed.
        if (FileUtils.exists(downloadInfo.getFileName())) {
            downloadInfo.setDownloadState(3);
            downloadInfo.setProgress(100);

        } else {
            if (downloadInfo.getDownloadState() == 3) {
                downloadInfo.setDownloadState(6);
            }
        }

        holder.progressBar.setProgress(downloadInfo.getProgress());
        updateButtonState(holder.downloadButton, downloadInfo.getDownloadState());

        H264_DVR_FILE_DATA h264File = (H264_DVR_FILE_DATA) downloadInfo.getObj();

        // Without H264_DVR_FILE_DATA the thumbnail is hidden and the date and size text keep what
        // the recycled holder last showed.
        boolean flag = h264File == null;
        setThumbVisibility(holder,flag);
        if(flag){

            return;
        }

        holder.dateText.setText(h264File.getStartDate());
        holder.timeSizeText.setText(h264File.getStartTimeOfDay() + "  " + ScreenUtil.formatSize(h264File.st_1_size));

        synchronized (bitmapCache) {
            // Only shows a bitmap already cached; decoding is left to the scroll-driven preloads,
            // whose message later replaces the placeholder. This lock is re-entrant with the one
            // in getCachedBitmap.
            bindThumbnail(downloadInfo.getFileName(), holder.thumbnail);
        }

    }

    public void cacheBitmap(Object key, Bitmap bitmap) {
        synchronized (bitmapCache) {
            if (getCachedBitmap(key) == null) {

                if (bitmap != null) {
                    bitmapCache.put(key, bitmap);
                }
            }
        }
    }

    public Bitmap getCachedBitmap(Object key) {
        synchronized (bitmapCache) {
            return bitmapCache.get(key) == null ? null
                    : bitmapCache.get(key);
        }
    }

    public final void bindThumbnail(Object key, ImageView imageView) {

        Bitmap bitmap = getCachedBitmap(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.color.thumbnail_bg_color);
        }
    }

    /**
     * Decodes the whole image at full size, scales it to exactly 160x90 whatever its aspect ratio,
     * and recycles the source unless createScaledBitmap returned it unchanged.
     */
    public Bitmap decodeThumbnail(String path) {

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = false;

        Bitmap bmpRaw = BitmapFactory.decodeFile(path, newOpts);

        if (bmpRaw == null)
            return null;

        int width = 160;
        int height = 90;

        Bitmap bmpScale = Bitmap.createScaledBitmap(bmpRaw, width, height, true);

        if (!bmpRaw.equals(bmpScale)) {
            bmpRaw.recycle();
        }
        return bmpScale;
    }

    public final boolean setThumbVisibility(DownloadViewHolder holder, boolean visible) {

        holder.thumbnail.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        return visible;
    }

    public static class DownloadViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView deleteButton;
        public ProgressBar progressBar;
        public TextView dateText;
        public TextView timeSizeText;
        public ButtonCheck downloadButton;

        public DownloadViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.iv_file_list_image);
            deleteButton = (TextView) view.findViewById(R.id.btDelete);
            progressBar = (ProgressBar) view.findViewById(R.id.pb_download_task);
            dateText = (TextView) view.findViewById(R.id.tv_date);
            timeSizeText = (TextView) view.findViewById(R.id.tv_time_size);
            downloadButton = (ButtonCheck) view.findViewById(R.id.iv_download_ctrl);
        }
    }


    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public boolean onButtonClick(ButtonCheck val, boolean checked) {
        // The state button's tag is "btnDownload_N", so "btnDownload_3" reaches the same
        // itemClickListener as position 3 with the ButtonCheck as view.
        if (itemClickListener != null) {
            String tag = val.getTag().toString();
            String pos = tag.split("_")[1];

            int position = Integer.parseInt(pos);
            itemClickListener.onItemClick(val, position);
        }
        return false;
    }
}
