/*
 * Drives a horizontal, scrollable time ruler for one day of recordings and turns its scroll
 * position into a playback time in seconds. The position lives in the shared TimeGridModel as a
 * minute-of-day (offset) plus seconds within that minute (scrollIndex), and AppDataManager's
 * channelFlags marks which minutes have a recording. A drag reports coarse time changes to the
 * PlayBackListener. When scrolling stops, a one-second Timer snaps the position to the nearest
 * recorded minute. The Handler then scrolls there on the main thread and reports the time through
 * the DeviceStateController. onCreateContentView must run initViews before initAdapter, because
 * the adapter is attached to the RecyclerView that initViews creates.
 */
package com.sydevia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.mobile.base.BaseFragment;
import com.ui.controls.ImageTextView;
import com.ui.controls.XMRecyclerView;
import com.sydevia.activity.CloudPlayBackActivity;
import com.sydevia.activity.PlayBackActivity;

import app.device.AppDataManager;
import app.ui.adapter.RecordGridAdapter;
import app.ui.listener.DeviceStateController;
import app.core.support.TimeGridModel;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class PlayBackByTimeFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public ImageTextView tipView;
    public XMRecyclerView recyclerView;
    /**
     * When true, onScrolled stops recomputing the position. The timer sets it when no recording is
     * found, and a new drag clears it.
     */
    public boolean scrolling = false;
    /**
     * Monitor guarding scrolling, because the Timer thread writes it while the UI thread reads and
     * writes it.
     */
    public byte[] scrollLock = new byte[1];
    public DeviceStateController callback;
    public RecordGridAdapter adapter;
    /**
     * Shared position and grid state. getCurrentTime reads it, and the scroll, click and seek
     * paths all write it.
     */
    public TimeGridModel playState;

    public LinearLayoutManager layoutManager;
    public LinearLayout recordTypeLayout;//录像类型color
    /**
     * A non-zero value is treated as a pending record-image download and is cancelled by
     * resetPosition.
     */
    public int recordImageHandle;
    /**
     * At most one snap task is pending: every idle or drag state cancels the previous timer before
     * anything else.
     */
    public Timer timer;
    /**
     * True from drag start until the list goes idle, and only then does onScrolled forward time
     * changes to the listener.
     */
    public boolean seekPending;
    /**
     * Last time passed to onTimeChanged, used to throttle reports to changes of at least 60.
     */
    public int currentSecond;

    public PlayBackListener playBackListener;

    /**
     * Built in initAdapter on the calling (UI) thread, so timer-thread requests to seek are
     * carried out on that thread.
     */
    public Handler handler;

    /**
     * Changes only the seconds within the current minute and does not scroll the list.
     */
    public void setSeconds(int s) {
        playState.scrollIndex = s;
    }

    /**
     * Returns true if the current minute, or any other minute, has a recording, and in the latter
     * case moves offset to the closest such minute with scrollIndex reset to 0. It searches upward
     * first, then downward. For example, with offset 50 and recordings at minutes 47 and 54, down
     * wins with distance 3 against 4.
     */
    public final boolean hasNearestRecord() {
        if(AppDataManager.getInstance().channelFlags.size() > playState.offset && AppDataManager.getInstance().channelFlags.get(playState.offset)) {
            return true;
        }
        int up = playState.offset + 1;
        boolean hasUp = false;
        int down = playState.offset - 1;
        boolean hasDown = false;


        for (int i = up; i < AppDataManager.getInstance().channelFlags.size(); i++) {
            if(AppDataManager.getInstance().channelFlags.get(i)) {
                up = i;
                hasUp = true;
                break;
            }
        }

        for (int i = down; i >= 0; i--) {
            if (AppDataManager.getInstance().channelFlags.get(i)) {
                down = i;
                hasDown = true;
                break;
            }
        }

        // Equal distances choose the earlier minute, because only a strictly smaller upward
        // distance wins.
        if (hasDown && hasUp) {
            int upDistance = Math.abs(up - playState.offset);
            int downDistance = Math.abs(down - playState.offset);
            if (upDistance < downDistance) {
                playState.offset = up;
            } else {
                playState.offset = down;
            }
            playState.scrollIndex = 0;
        } else if (hasUp) {
            playState.offset = up;
            playState.scrollIndex = 0;
        } else if (hasDown) {
            playState.offset = down;
            playState.scrollIndex = 0;
        }

        // False means no recording was found in either direction, and offset is left unchanged.
        return hasDown || hasUp;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Converts the clicked item into its first minute by skipping the leading padding items.
        // Each item spans intervalMinutes minutes.
        int offset = (i - playState.paddingCount/2) * playState.intervalMinutes;
        if (AppDataManager.getInstance().channelFlags == null || AppDataManager.getInstance().channelFlags.isEmpty()) {
            return;
        }
        // Scans forward from that minute to the first recorded one. A click with no later
        // recording does nothing.
        for (; offset < AppDataManager.getInstance().channelFlags.size(); offset ++) {
            if (AppDataManager.getInstance().channelFlags.get(offset) != null &&
                    AppDataManager.getInstance().channelFlags.get(offset)){
                int row = offset/playState.intervalMinutes;
                int column = offset % playState.intervalMinutes;

                // The item width in pixels is screenWidth/paddingCount (integer division), scaled
                // by how far into the item the minute lies. For example, width 1080, paddingCount
                // 6, interval 10 and minute 125 give row 12, column 5, and off 180*5/10 = 90.
                int off =  ((screenWidth/playState.paddingCount) * column / playState.intervalMinutes);

                playState.offset = row * playState.intervalMinutes + column;
                playState.scrollIndex = 0;
                // The negative offset scrolls the row that far left, so the chosen minute lines up
                // where row starts would.
                layoutManager.scrollToPositionWithOffset(row, off*-1);
                dispatchPosition();
                return;
            }
        }
    }

    /**
     * Callbacks for drag start and drag end, and for coarse time changes while dragging.
     */
    public interface PlayBackListener{
        void onTimeChanged(int second);
        void onDragStart();
        void onDragEnd();
    }

    /**
     * Seconds since the start of the day. For example, offset 805 and scrollIndex 30 give 48330.
     */
    public int getCurrentTime() {
        return playState.offset * 60 + playState.scrollIndex;
    }
    
    public TimeGridModel getState() {
        return playState;
    }

    /**
     * Replaces any previous grid state with a fresh model and binds a new adapter to it.
     * recyclerView must already exist.
     */
    public final void initAdapter() {
        playState = new TimeGridModel();
        adapter = new RecordGridAdapter(context, playState.items, screenWidth, playState.paddingCount, playState.intervalMinutes);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        recyclerView.setAdapter(adapter);

        // Any message re-scrolls the list to the current position and reports that position, so
        // the position snapped on the timer thread reaches the UI.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                seekToSeconds(getCurrentTime());
                dispatchPosition();
            }
        };
    }

    /**
     * Reports the current time in seconds to the controller, tagged with this fragment's class.
     * Nothing is sent if no callback is set.
     */
    public final void dispatchPosition() {
        if(callback != null){
            callback.openPage(PlayBackByTimeFragment.class,getCurrentTime());
        }
    }

    /**
     * Builds the ruler in code: the RecyclerView goes into the banner, and an arrow image is
     * centred above it as the fixed marker. The scroll listener turns scrolling into the shared
     * position.
     */
    @SuppressWarnings("deprecation")
    public final void initViews() {

        recordTypeLayout = (LinearLayout) rootView.findViewById(R.id.remoteplay_record_type_color);

        tipView = (ImageTextView) rootView.findViewById(R.id.tv_tip);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date tip opens a date picker in PlayBackActivity and a capture dialog in
                // CloudPlayBackActivity. Any other host ignores the click.
                if(getActivity() instanceof PlayBackActivity) {
                    ((PlayBackActivity)getActivity()).showDatePicker();
                } else if(getActivity() instanceof CloudPlayBackActivity) {
                    ((CloudPlayBackActivity)getActivity()).openCaptureDialog();
                }
            }
        });

        RelativeLayout bannerLayout = (RelativeLayout) rootView.findViewById(R.id.banner_rl);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.FILL_PARENT);

        recyclerView = new XMRecyclerView(context, null);
        bannerLayout.addView(recyclerView);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.arrows);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);//居中
        bannerLayout.addView(imageView, layoutParams);

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                switch (newState){
                    // Scrolling stopped: reports drag end and stops forwarding times, then waits
                    // one second before snapping to a recording.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if(timer != null){
                            timer.cancel();
                            timer = null;
                        }

                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer thread. hasNearestRecord may move offset to
                                // the nearest recorded minute before the handler applies it.
                                if (hasNearestRecord()) {
                                    if(timer != null){
                                        timer.cancel();
                                        timer = null;
                                    }
                                    handler.sendEmptyMessage(0);
                                } else {
                                    // With no recording at all, further scroll callbacks are
                                    // ignored until the next drag.
                                    synchronized (scrollLock) {
                                        scrolling = true;
                                    }
                                }
                            }
                        }, 1000);
                        if(playBackListener != null) {
                            playBackListener.onDragEnd();
                        }
                        seekPending = false;
                        break;
                    // A new drag cancels any pending snap and re-enables position tracking.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if(timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        synchronized (scrollLock) {
                            scrolling = false;
                        }
                        if(playBackListener != null) {
                            playBackListener.onDragStart();
                        }

                        seekPending = true;
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Suppressed while the snap has found nothing, so the stored position stays
                // unchanged.
                if (scrolling) {
                    return;
                }
                int row = layoutManager.findFirstVisibleItemPosition();
                // Converts the first visible item's hidden width from pixels to seconds. For
                // example, left -90, paddingCount 6, interval 10 and width 1080 give
                // 90*6*10*60/1080 = 300 seconds, so offset = row*10 + 5 and scrollIndex 0.
                int off = ((recyclerView.getChildAt(0).getLeft() * -1) * playState.paddingCount * playState.intervalMinutes * 60)/ screenWidth;
                playState.offset = row * playState.intervalMinutes + off / 60;
                playState.scrollIndex = off % 60;

                if(playBackListener != null) {
                    // Builds a time value from the model's calendar date and the current hour,
                    // minute and second. Calendar months are zero-based, hence +1.
                    int time = FunSDK.ToTimeType(new int[]{playState.calendar.get(Calendar.YEAR),
                            playState.calendar.get(Calendar.MONTH) + 1,
                            playState.calendar.get(Calendar.DAY_OF_MONTH),
                            playState.offset / 60,
                            playState.offset % 60,
                            playState.scrollIndex});

                    // Reports only jumps of at least 60 from the last reported value, and only
                    // while a drag is in progress.
                    if (Math.abs(currentSecond - time) >= 60) {
                        currentSecond = time;
                        if(seekPending && playBackListener != null)
                            playBackListener.onTimeChanged(currentSecond);
                    }
                }
            }
        });
    }

    public boolean isScrolling() {
        synchronized (scrollLock) {
            return this.scrolling;
        }
    }

    /**
     * Moves the position to midnight and cancels any pending record-image download for the current
     * device.
     */
    public void resetPosition() {
        playState.offset = 0;
        playState.scrollIndex = 0;

        if(recordImageHandle != 0) {
            FunSDK.CancelDownloadRecordImage(AppDataManager.getInstance().currentDevId, recordImageHandle);
            recordImageHandle = 0;
        }
    }

    /**
     * 设置录像文件类型颜色布局是否显示
     * @param show
     */
    public void setRecordTypeVisible(boolean show) {
        recordTypeLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setScrolling(boolean scrolling) {
        synchronized (scrollLock) {
            this.scrolling = scrolling;
        }
    }

    public void setViewVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Passes dayIndex to the model's setIntervalMinutes and rebuilds the adapter with the model's
     * new items and padding before redrawing.
     */
    public void setDayIndex(int dayIndex) {
        playState.setIntervalMinutes(dayIndex);
        adapter.updateData(playState.items, playState.paddingCount, dayIndex);
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets the model's grid in place and redraws. The adapter keeps the same item list
     * reference.
     */
    public void resetAdapter() {
        playState.reset();
        adapter.notifyDataSetChanged();
    }

    /**
     * Inflates the layout, then creates the views before the adapter, because initAdapter sets the
     * adapter on recyclerView.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_record_by_time, container, false);
        initViews();
        initAdapter();
        return rootView;
    }

    public void setCallback(DeviceStateController callback) {
        this.callback = callback;
    }

    /**
     * Expects hour, minute and second strings. Only the first two characters of the seconds string
     * are parsed. It sets scrollIndex and scrolls, but does not set offset itself.
     */
    public void seekToTime(String[] strs) {
        String hour = strs[0];
        String minutes = strs[1];
        String seconds = strs[2].substring(0,2);
        playState.scrollIndex = Integer.parseInt(seconds);
        int totalMinutes = Integer.parseInt(hour) * 60 + Integer.parseInt(minutes);
        int row = totalMinutes/playState.intervalMinutes;
        float column = totalMinutes % playState.intervalMinutes + playState.scrollIndex / 60f;
        // For example, 13:25:30 with interval 10 gives 805 minutes, row 80 and column 5.5. With a
        // 180-pixel item width, off = 99.
        int off =  (int) (((screenWidth/playState.paddingCount) * column / playState.intervalMinutes));

        layoutManager.scrollToPositionWithOffset(row, off*-1);
    }

    /**
     * Same scroll as seekToTime, but from seconds since midnight. For example, 48330 gives
     * scrollIndex 30 and 805 minutes.
     */
    public void seekToSeconds(long seconds) {
        playState.scrollIndex = (int)(seconds % 60);
        int totalMinutes = (int)(seconds/60);
        long hour = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        int row = totalMinutes/playState.intervalMinutes;
        float column = totalMinutes % playState.intervalMinutes + playState.scrollIndex / 60f;
        int off =  (int) (((screenWidth/playState.paddingCount) * column / playState.intervalMinutes));

        layoutManager.scrollToPositionWithOffset(row, off*-1);
    }

    /**
     * The calendar set here supplies the date that onScrolled uses when building times, and
     * monthData fills the model's grid.
     */
    public void updateDate(Calendar c, char[][] monthData) {
        playState.calendar = c;
        playState.setGrid(monthData);
        tipView.setText(String.format("%02d/%02d/%04d",
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH)+1, c.get(Calendar.YEAR)));
    }

    public void showDate(Calendar c) {
        tipView.setText(String.format("%02d/%02d/%04d",
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH)+1, c.get(Calendar.YEAR)));
    }

    public void setListener(PlayBackListener playBackListener) {
        this.playBackListener = playBackListener;
    }

    /**
     * Returns false, so long presses are not consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        return false;
    }
}
