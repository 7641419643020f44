/*
 * Shows the locally saved pictures and recordings in two swipeable four-column grids, with an edit
 * mode for selecting, deleting and sharing files. On every resume two directories are scanned on
 * background threads, and both lists are handed to their adapters together on the main thread.
 * While the view exists, the EventDispatcher's two listeners push newly reported files into the
 * grids; onDestroyView clears them again. Page 0 is the pictures grid and page 1 the recordings
 * grid, and getCurrentAdapter, sharing and page titles all rely on that order. Entering edit mode
 * hides the host activity's bottom menu and shows the edit bar; leaving it reverses both.
 */
package com.sydevia.fragment.mediafragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.base.BaseFragment;
import com.mobile.main.MyApplication;
import com.ui.controls.ButtonCheck;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;
import com.sydevia.activity.LocalImageShowActivity;
import com.sydevia.activity.LocalVideoActivity;
import com.sydevia.widget.IndicatorView;

import app.devicelist.ConfigManager;
import alarm.dialog.DialogUtils;
import app.media.timeline.CheckableMediaItem;
import app.media.timeline.SelectableTimelineAdapter;
import app.media.timeline.TimelineItem;
import app.util.EventDispatcher;
import app.util.FileUtils;
import app.util.ShareHelper;
import app.core.AppContext;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaFragment extends BaseFragment implements ButtonCheck.OnButtonClickListener,XTitleBar.RightClickListener {

    public View rootView;
    public XTitleBar titleBar;
    public IndicatorView indicatorView;
    public ViewPager viewPager;

    public RelativeLayout editBottomLayout;           //图片/视频编辑状态的布局
    public ButtonCheck deleteButton; //编辑  删除
    public ButtonCheck cancelButton;
    public ButtonCheck selectAllButton;//编辑  全选
    public ButtonCheck shareButton;//编辑  分享

    public RecyclerView imageRecyclerView;

    public RecyclerView videoRecyclerView;

    public SelectableTimelineAdapter imageAdapter;    // 图片

    public SelectableTimelineAdapter videoAdapter;    // 视频

    public EventDispatcher eventDispatcher;

    /**
     * Decides what the next select-all tap does: true checks every item, false unchecks them.
     * setEditMode resets it to true on entering edit mode.
     */
    public boolean isSelectAll = true;    //全选照片/视频

    public ListSelectItem restoreFilesItem;

    /**
     * Both adapters share this listener, so a click is routed by file extension rather than by
     * which grid it came from.
     */
    public SelectableTimelineAdapter.OnItemClickListener itemClickListener = new SelectableTimelineAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, TimelineItem item, int pos, boolean isEdit) {
            if (isEdit)  // 编辑状态点击 不管
            {
                // 编辑状态下 点击不做处理
                return;
            }
            String filePath_ = item.getPath();
            try {
                // An .mp4 opens only when its size is above zero; an empty or missing file shows a
                // toast instead.
                if (filePath_.endsWith(".mp4")) {
                    if (FileUtils.getFileSize(filePath_) > 0) {
                        Intent intent = new Intent(getActivity(), LocalVideoActivity.class);
                        intent.putExtra("filePaths", new String[]{filePath_});
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), FunSDK.TS("File_Not_Exist"), Toast.LENGTH_SHORT).show();
                    }
                } else if (filePath_.endsWith(".fvideo") || filePath_.endsWith(".fyuv")) {
                    Intent intent = new Intent(getActivity(), LocalVideoActivity.class);
                    intent.putExtra("filePaths", new String[]{filePath_});
                    startActivity(intent);
                } else if (filePath_.endsWith(".jpg") && FunSDK.JPGHead_Read_Exif(filePath_) != null) {
                    // A .jpg whose header yields a frame from JPGHead_Read_Exif opens in the video
                    // player, not the image viewer. This branch must come before the plain .jpg
                    // branch below, which would otherwise catch it.
                    Intent intent = new Intent(getActivity(), LocalVideoActivity.class);
                    intent.putExtra("filePaths", new String[]{filePath_});
                    startActivity(intent);
                } else if (filePath_.endsWith(".jpg")) {
                    // Always passes imageAdapter's display list, with pos as the start index. That
                    // is correct only because plain pictures appear in the pictures grid.
                    Intent intent = new Intent(getContext(), LocalImageShowActivity.class);
                    intent.putExtra("imagePathList", (Serializable) imageAdapter.getDisplayItems()); // 当前viewpager在photo标签页
                    intent.putExtra("selPosition", pos);
                    startActivity(intent);
                }
            } catch (Exception e) {
                // Any failure while opening a file is printed and swallowed, so a bad file does
                // nothing visible.
                e.printStackTrace();
            }
        }

        @Override
        public void onItemLongClick(View v, TimelineItem item, int pos, boolean isEdit) {
            // Toggles edit mode of the visible page. From normal mode a long press enters edit
            // mode and checks the pressed item. From edit mode it leaves edit mode, but the item
            // is still marked checked. The cast holds because buildMediaItem creates every item.
            setEditMode(getCurrentAdapter(), !isEdit);
            CheckableMediaItem item1 = (CheckableMediaItem) item;
            item1.checked = true;
            getCurrentAdapter().notifyItemChanged(pos);
        }
    };

    /**
     * Maps the pager index to its grid. Any index other than 0 or 1 throws, so adding a page
     * without extending this switch crashes every caller.
     */
    public final SelectableTimelineAdapter getCurrentAdapter(){
        int index = viewPager.getCurrentItem();
        switch (index) {
            case 0:
                return imageAdapter;
            case 1:
                return videoAdapter;
            default:
                throw new RuntimeException("???当前viewPager index = " + index);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_media_main, container, false);
        // initViews must run first because it creates the adapters, recycler views and restore row
        // that initFileScanner's listeners and visibility check use.
        initViews(rootView);
        initFileScanner();
        return rootView;
    }

    public final void initFileScanner(){
        eventDispatcher = EventDispatcher.getInstance();
        // Result events feed the pictures grid and status events the recordings grid. The offset
        // argument is ignored, and each grid is scrolled back to its start before the new item is
        // added.
        eventDispatcher.setResultListener(new EventDispatcher.ResultListener() {
            @Override
            public void onResult(int offset, String filepath) {
                if (imageRecyclerView != null)
                    imageRecyclerView.scrollToPosition(0);
                if (imageAdapter != null){
                    imageAdapter.addItem(buildMediaItem(filepath));
                }
            }
        });
        eventDispatcher.setStatusListener(new EventDispatcher.StatusListener() {
            @Override
            public void onStatus(int offset, String filepath) {
                if (videoRecyclerView != null)
                    videoRecyclerView.scrollToPosition(0);

                if(videoAdapter!=null){
                    videoAdapter.addItem(buildMediaItem(filepath));
                }

            }
        });
        // The restore row's visibility is decided once, when the view is created. Later it is
        // hidden only after a successful restore.
        if(ConfigManager.getInstance(getContext()).hasFilesNeedRestore(getContext())){
            restoreFilesItem.setVisibility(View.VISIBLE);
        }else{
            restoreFilesItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // The dispatcher comes from getInstance and can outlive this view. Clearing both listeners
        // keeps later events from reaching adapters of a destroyed view.
        if (eventDispatcher != null) {
            eventDispatcher.setResultListener(null);
            eventDispatcher.setStatusListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans on every resume so files changed elsewhere appear. Each call shows the loading
        // overlay until the scan ends.
        loadMediaFiles();
    }

    public final void initViewPager() {
        List<View> views = new ArrayList<>();

        // Both pages inflate the same layout with the pager as parent but not attached;
        // PageListAdapter attaches and detaches them. Each page gets its own grid manager and
        // adapter, with the shared click listener.
        View tab_1_localView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_media_recyc, viewPager, false);
        imageRecyclerView = tab_1_localView.findViewById(R.id.recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        imageRecyclerView.setLayoutManager(gridLayoutManager);
        //创建 RecycleView 的 Adapter
        imageAdapter = new SelectableTimelineAdapter(new ArrayList<>());
        imageRecyclerView.setAdapter(imageAdapter);
        imageAdapter.setListener(itemClickListener);
        views.add(tab_1_localView);

        View tab_2_localView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_media_recyc, viewPager, false);
        videoRecyclerView = tab_2_localView.findViewById(R.id.recycler_view);
        GridLayoutManager gridLayoutManager_ = new GridLayoutManager(getContext(), 4);
        videoRecyclerView.setLayoutManager(gridLayoutManager_);
        //创建 RecycleView 的 Adapter
        videoAdapter = new SelectableTimelineAdapter(new ArrayList<>());
        videoRecyclerView.setAdapter(videoAdapter);
        videoAdapter.setListener(itemClickListener);
        views.add(tab_2_localView);

        viewPager.setAdapter(new PageListAdapter(views));
        indicatorView.setupWithViewPager(viewPager);

        // Leaves edit mode on both grids once a swipe settles on a different page. State 1 is
        // dragging and state 0 idle. Example: on page 0 a drag sets savedItem to 0, selecting page
        // 1 sets lastPosition to 1, and at idle 0 differs from 1, so edit mode ends. A drag that
        // snaps back keeps both at 0, so nothing changes. Resetting savedItem to lastPosition at
        // idle also catches page changes made without a drag.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public int lastPosition;//上一次滑动在position
            public int savedItem;//每次回调中预先保存的positon,以便到回调结束时使用

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == 1)
                    savedItem = viewPager.getCurrentItem();
                if (state == 0 && savedItem != lastPosition) {
                    if (imageAdapter.isEditMode()) {
                        setEditMode(imageAdapter, false);
                    }
                    if(videoAdapter.isEditMode()) {
                        setEditMode(videoAdapter, false);
                    }
                }
                if (state == 0)
                    savedItem = lastPosition;
            }

            @Override
            public void onPageSelected(int position) {
                lastPosition = position;
            }
        });
    }

    public final void loadMediaFiles() {
        AppContext.showLoading();
        long startTime = System.currentTimeMillis();
        // zip emits only after both scans deliver their lists, so both grids update together.
        // Pictures are scanned for jpg and fyuv, recordings for mp4, fvideo and fyuv. Each source
        // already switches to the main thread, so the adapters are filled on it. The returned 1
        // only serves as the onNext signal.
        Observable.zip(
                scanMediaFiles(MyApplication.defaultImageDir, "jpg", "fyuv"),
                scanMediaFiles(MyApplication.defaultVideoDir, "mp4", "fvideo", "fyuv"),
                new BiFunction<List<TimelineItem>, List<TimelineItem>, Object>() {
                    @Override
                    public Object apply(List<TimelineItem> image, List<TimelineItem> video) throws Exception {
                        Log.d("jdoe", "从文件夹读取文件耗时 = " + (System.currentTimeMillis() - startTime) + ";文件总数 = " + (image.size() + video.size()));
                        imageAdapter.setItems(image);
                        videoAdapter.setItems(video);
                        return 1;
                    }
                }).subscribe(new Observer<Object>() {
            // on_subscribe
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                // Notifying here, after setItems in the zip function, refreshes both grids fully.
                // hideLoading is also called on completion and on error, so the overlay always
                // closes.
                imageAdapter.notifyDataSetChanged();
                videoAdapter.notifyDataSetChanged();
                Log.d("jdoe", "总耗时 = " + (System.currentTimeMillis() - startTime));
                AppContext.hideLoading();
            }

            @Override
            public void onComplete() {
                AppContext.hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                AppContext.hideLoading();
            }
        });
    }

    //页适配器
    public class PageListAdapter extends androidx.viewpager.widget.PagerAdapter {

        // 界面列表
        public List<View> pages;

        /**
         * Keeps the two prebuilt page views for the whole adapter's life; nothing is recreated
         * when a page is destroyed.
         */
        public PageListAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is returned as the key object, which is why isViewFromObject
            // compares by identity.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the fixed page order: pictures first, then recordings.
            switch (position) {
                case 0:
                    return FunSDK.TS("Pictures");
                case 1:
                    return FunSDK.TS("Records");
                default:
                    return super.getPageTitle(position);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onClick3() {
        // The title bar's right icon toggles edit mode of whichever page is visible.
        setEditMode(getCurrentAdapter(), !getCurrentAdapter().isEditMode());
    }

    /**
     * A null adapter still switches the bars. The host must be a MainActivity, or the cast throws.
     * Entering edit mode resets isSelectAll so the first select-all tap checks everything.
     */
    public final void setEditMode(SelectableTimelineAdapter t, boolean edit) {
        if (t != null) {
            t.setEditMode(edit);
        }
        if (edit) {
            ((MainActivity) mActivity).hideBottomMenu();
            editBottomLayout.setVisibility(View.VISIBLE);
            Animation showAnim = AnimationUtils.loadAnimation(mActivity, R.anim.popshow_anim);
            editBottomLayout.startAnimation(showAnim);
            isSelectAll = true;
        } else {
            ((MainActivity) mActivity).showBottomMenu();
            editBottomLayout.setVisibility(View.GONE);
        }
    }

    public final void initViews(View view) {
        titleBar = view.findViewById(R.id.media_title);
        indicatorView = view.findViewById(R.id.indicator_view);
        viewPager = view.findViewById(R.id.media_view_pager);
        // The restore row is looked up here because initFileScanner sets its visibility right
        // after this method returns.
        restoreFilesItem = (ListSelectItem) view.findViewById(R.id.lsi_have_files_need_restore);
        editBottomLayout = (RelativeLayout) view.findViewById(R.id.media_edit_bottom);
        deleteButton = (ButtonCheck) view.findViewById(R.id.edit_delete);
        cancelButton = (ButtonCheck) view.findViewById(R.id.edit_cancle);
        selectAllButton = (ButtonCheck) view.findViewById(R.id.edit_select);
        shareButton = (ButtonCheck) view.findViewById(R.id.edit_share);
        deleteButton.setOnButtonClick(this);
        cancelButton.setOnButtonClick(this);
        selectAllButton.setOnButtonClick(this);
        shareButton.setOnButtonClick(this);
        titleBar.setRightIvClick(this);

        restoreFilesItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showConfirmAndCancelDefault(getContext(), FunSDK.TS("TR_Have_Files_Need_Restore_Tips"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // After a restore, the row is hidden only on success, but the file
                                // list is reloaded in either case.
                                ConfigManager.getInstance(getContext()).restoreFiles(getContext(), new ConfigManager.RestoreCallback() {
                                    @Override
                                    public void onRestoreResult(boolean success) {
                                        if(success)
                                            restoreFilesItem.setVisibility(View.GONE);
                                        loadMediaFiles();
                                    }
                                });
                            }
                        },null);
            }

        });

        // Runs last because it needs viewPager and indicatorView found above.
        initViewPager();
    }

    //删除/分享
    @Override
    public boolean onButtonClick(ButtonCheck v, boolean isCheck) {
        SelectableTimelineAdapter t;
        t = getCurrentAdapter();
        // Every edit-bar action works on the adapter of the visible page.
        switch (v.getId()) {
            case R.id.edit_cancle:
                setEditMode(t, false);
                break;
            case R.id.edit_select: //全选/取消全选
                // Example: on entering edit mode isSelectAll is true, so the first tap checks all
                // and sets it false; a second tap unchecks all.
                t.setAllChecked(isSelectAll);
                isSelectAll = !isSelectAll;
                break;
            case R.id.edit_delete:
                // Files are deleted from storage first, and only then are the same checked items
                // removed from the grid. getCheckedItems is re-read on every pass.
                for (int i = 0; i < t.getCheckedItems().size(); i++) {
                    FileUtils.deleteFile(((TimelineItem) t.getCheckedItems().get(i)).getPath());
                }
                //从列表中清除已经删除的item
                t.removeItems(t.getCheckedItems());
                // Deleting always ends edit mode, whether or not anything was checked.
                setEditMode(t, false);
                break;
            case R.id.edit_share:
                List<String> paths = new ArrayList<>();
                for (int i = 0; i < t.getCheckedItems().size(); i++) {
                    paths.add(((TimelineItem) t.getCheckedItems().get(i)).getPath());
                }

                // With nothing checked, a toast is shown instead of sharing.
                if (paths.size() <= 0) {
                    Toast.makeText(mActivity, FunSDK.TS("share_tip"), Toast.LENGTH_SHORT).show();
                } else {
                    // Pictures can be shared as a batch. Recordings go out one at a time, and
                    // checking more than one shows a toast and shares nothing.
                    if (viewPager.getCurrentItem() == 0) {
                        ShareHelper.getInstance(mActivity).shareImages(paths);
                    } else if (viewPager.getCurrentItem() == 1) {
                        if (paths.size() > 1)
                            Toast.makeText(mActivity, FunSDK.TS("share_video_tip"), Toast.LENGTH_SHORT).show();
                        else {
                            ShareHelper.getInstance(mActivity).shareVideo(paths.get(0));
                        }
                    }
                }
                // Edit mode ends after a share attempt in every case, including an empty or
                // refused selection.
                setEditMode(t, false);
                break;
        }
        return false;
    }

    /**
     * Emits one list of items for the direct children of source; subfolders are not entered. A
     * missing directory returns an empty list at once without starting a thread. An empty
     * directory or a non-directory is filtered out, and toList then still emits an empty list.
     */
    public final Observable<List<TimelineItem>> scanMediaFiles(final String source, final String... ext) {
        File dirF = new File(source);
        if (!dirF.exists()) return Observable.just(new ArrayList<TimelineItem>());
        return Observable.just(dirF)
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) throws Exception {
                        File[] files = file.listFiles();
                        return file.isDirectory()
                                && files != null && files.length > 0;
                    }
                })
                .flatMap(new Function<File, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(File file) throws Exception {
                        return Observable.fromArray(file.listFiles());
                    }
                })
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) throws Exception {
                        if (file.isFile()) {
                            String p = file.getPath();
                            for (int i = 0; i < ext.length; i++) {
                                // Extensions are matched as plain path suffixes without a dot:
                                // "fyuv" accepts any name ending in those letters.
                                if (p.endsWith(ext[i]))
                                    return true;
                            }
                        }
                        return false;
                    }
                })
                .map(new Function<File, TimelineItem>() {
                    @Override
                    public TimelineItem apply(File file) throws Exception {
                        return buildMediaItem(file.getPath());
                    }
                })
                .toList().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).toObservable();
    }

    /**
     * Every item gets item type 0. The JPEG header is read for every path, videos included. The
     * video flag comes from the extension alone: mp4, fyuv and fvideo are videos, and the .jpg
     * branch keeps it false.
     */
    public final CheckableMediaItem buildMediaItem(String p) {
        CheckableMediaItem item = new CheckableMediaItem(p);
        item.setItemType(0);
        SDK_FishEyeFrame exif = FunSDK.JPGHead_Read_Exif(item.getPath());
        item.video = false;
        if (item.getPath().endsWith(".mp4") || item.getPath().endsWith(".fyuv") || item.getPath().endsWith(".fvideo")) {
            item.video = true;
        } else if (item.getPath().endsWith(".jpg") && exif != null) {
            item.video = false;
        }
        item.fishEye = false;
        // fishEye is set only when the header frame is an SDK_FishEyeFrameSW; a plain
        // SDK_FishEyeFrame leaves it false.
        if (exif != null && exif instanceof SDK_FishEyeFrameSW) {
            item.fishEye = true;
        }
        return item;
    }
}
