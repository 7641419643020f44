/*
 * Pages through local image files that are passed in the intent, starting at a chosen index.
 * loadIntentData validates the list and index, creates the default image folder if needed, and
 * attaches ImagePagerAdapter to the pager. The adapter builds one DisplayImageView per page and
 * loads the file through showImage. The progress bar stays visible until a file is found. A
 * PhotoViewAttacher adds drag and zoom.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import app.base.BaseActivity;
import app.util.ScreenUtil;
import app.media.timeline.TimelineItem;

import com.elsys.app.elsys.pro.R;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.main.MyApplication;
import com.ui.controls.XTitleBar;
import com.sydevia.widget.DisplayImageView;
import com.sydevia.widget.ViewPager;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 本地图片显示
 */
public class LocalImageShowActivity extends BaseActivity {
    public ImagePagerAdapter imagePagerAdapter;
    public ViewPager viewPager;
    public int selectedPosition;
    public XTitleBar titleBar;
    public List<TimelineItem> imageList;
    public PhotoViewAttacher zoomHelper;
    public ProgressBar progressBar;

    //图片路径
    public String imagePath;
    //本地存放图片路径
    public String localImagePath;

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_local_image_view);
        bindViews();
        setupTitleBar();
        loadIntentData();
    }

    /**
     * The page closes when there is no intent, no list, or the position is at or past the end. For
     * a list of 3 items, a position of 3 closes the page, while 2 opens the last image.
     */
    public final void loadIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // The extra is cast unchecked to a list of TimelineItem. getIntExtra returns 0 when no
        // position is passed.
        imageList = (List<TimelineItem>) intent.getSerializableExtra("imagePathList");
        selectedPosition = intent.getIntExtra("selPosition", 0);

        if (imageList == null || selectedPosition >= imageList.size()) {
            finish();
            return;
        }

        // Creates the default image folder, including any missing parents, when it does not exist.
        File file = new File(MyApplication.defaultImageDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        imagePagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(imagePagerAdapter);
        viewPager.setCurrentItem(selectedPosition);
    }


    public final void setupTitleBar() {
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
    }

    public final void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.local_img_viewpager);
        progressBar = (ProgressBar) findViewById(R.id.pb_qrcode);
        titleBar = (XTitleBar) findViewById(R.id.local_image_title);
    }

    @Override
    public void onStateChanged(int id) {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    public class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return imageList == null ? 0 : imageList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page key is the view itself, because instantiateItem returns the same view it
            // adds to the container.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DisplayImageView imageView = new DisplayImageView(LocalImageShowActivity.this);
            // The view is added before the checks, so a missing item or an empty path still
            // produces a blank page that destroyItem can remove.
            container.addView(imageView, 0);
            if (imageList == null || position >= imageList.size()) {
                return imageView;
            }

            TimelineItem timelineItem = imageList.get(position);
            if (timelineItem == null || StringUtils.isStringNULL(timelineItem.getPath())) {
                return imageView;
            }

            // imagePath and localImagePath hold values from the page built most recently. The
            // local path replaces every occurrence of the temp folder with the default image
            // folder. For example, tempDir + "/a.jpg" becomes defaultImageDir + "/a.jpg".
            imagePath = timelineItem.getPath();
            localImagePath = imagePath.replace(MyApplication.tempDir, MyApplication.defaultImageDir);
            // The progress bar is shown for each page built. showImage hides it only when the file
            // exists, so for a missing file it stays visible.
            progressBar.setVisibility(View.VISIBLE);
            showImage(imageView, imagePath);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Returns true only when the path is non-empty and the file exists. Otherwise the view is left
     * untouched and false is returned.
     */
    public final boolean showImage(DisplayImageView imageView, String filePath) {
        if (ScreenUtil.isNotEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                progressBar.setVisibility(View.GONE);
                imageView.setImagePath(filePath);
                imageView.setHasGestureOperate(true);

                // 拖动-缩放-还原
                if (this.zoomHelper == null) {
                    this.zoomHelper = new PhotoViewAttacher(imageView.getGeneralImageView());
                }

                return true;
            }
        }

        return false;
    }

}
