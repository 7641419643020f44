/*
 * Runs the device-sharing screen: it searches for users to share a device with, lists the users it
 * is already shared with, and shows a QR code image that can be shared as a file.
 * ShareDevPresenter does the loading and calls back into the show and set methods, each of which
 * first dismisses the progress dialog the action opened. The shared-user panel slides between the
 * selector's height and collapsedHeight, with the selector's right value as the open/closed flag
 * (1 open, 0 closed). collapsedHeight stays 0 until the window first gains focus, and until then
 * both slide methods do nothing.
 */
package com.sydevia.activity.share.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.main.MyApplication;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.activity.share.data.MyShareUserInfoBean;
import com.sydevia.activity.share.data.SearchUserInfoBean;

import app.base.BaseActivity;
import app.device.AppDataManager;
import app.share.adapter.SearchUserAdapter;
import app.share.adapter.ShareUserAdapter;
import app.share.presenter.ShareDevPresenter;
import app.share.view.SearchUserView;
import alarm.dialog.DialogUtils;
import app.util.MoreClickManager;
import app.util.ImageFileUtils;
import app.util.ShareHelper;

import java.io.File;
import java.util.List;

/**
 * Acts as the presenter's view and as the listener for both adapters, so share and cancel requests
 * from list rows come back here.
 */
public class UserQueryActivity extends BaseActivity implements SearchUserView, SearchUserAdapter.SearchActionListener, ShareUserAdapter.ShareActionListener {
    public ShareDevPresenter sharePresenter;
    public EditText searchInput;
    public Button searchButton;
    public ImageView qrCodeView;
    public RecyclerView searchUserList;
    public RecyclerView sharedUserList;
    //用于搜索，同时设置分享二维码
    public LinearLayout searchShareLayout;
    //分享的二维码
    public LinearLayout devShareLayout;
    public SearchUserAdapter searchUserAdapter;
    public ShareUserAdapter sharedUserAdapter;
    public XTitleBar titleBar;
    public LinearLayout sharedUserListLayout;
    public LinearLayout searchUserListLayout;
    public ListSelectItem userListSelector;
    /**
     * Target height of the opened panel, in pixels; 0 means not measured yet and is checked by
     * both slide methods.
     */
    public int collapsedHeight;
    //生成的二维码唯一设备Id图像
    public Bitmap shareQrBitmap;
    /**
     * Views must be bound before listeners are set and adapters attached, so the order of these
     * three calls matters.
     */
    @Override
    public void onSetup(Bundle bundle) {
        setContentView(R.layout.activity_user_queryl);
        initViews();
        initListeners();
        initData();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Returns 0 and does nothing with any SDK message; all results arrive through the presenter
     * callbacks instead.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    /**
     * 绑定视图
     */
    public final void initViews() {
        titleBar = (XTitleBar) findViewById(R.id.xb_share_dev_title);
        searchInput = findViewById(R.id.et_search_user);
        searchButton = findViewById(R.id.btn_search_user);
        searchUserList = findViewById(R.id.rv_search_user_list);
        sharedUserList = findViewById(R.id.rv_shared_user_list);
        FrameLayout sharedUserLayout = findViewById(R.id.fl_shared_user);
        sharedUserListLayout = findViewById(R.id.ll_shared_user_list);
        searchUserListLayout = (LinearLayout) findViewById(R.id.ll_search_user_list);
        userListSelector = findViewById(R.id.lis_share_user_list);
        qrCodeView = findViewById(R.id.iv_dev_share_qr_code);
        //按钮界面
        devShareLayout = (LinearLayout) findViewById(R.id.ll_dev_share);
        searchShareLayout = (LinearLayout) findViewById(R.id.ll_search_share);
    }
    /**
     * 事件监听
     */
    public final void initListeners() {
        //左侧按钮点击事件
        titleBar.setLeftClick(() -> finish());
        // Passes this activity as the click listener; its onStateChanged acts only on the search
        // button's id.
        searchButton.setOnClickListener(this);
        //搜索结果显示视图滚动监听
        searchUserList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting to drag the search results closes the shared-user panel, giving the
                // results more room.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    collapseUserList();
                }
            }
        });
        //点击切换分享用户列表的展开与收起
        userListSelector.setOnClickListener((v) -> {
            // A right value of 1 means the panel is open, so a click closes it; any other value
            // opens it.
            if (userListSelector.getRightValue() == 1) {
                collapseUserList();
            } else {
                expandUserList();
            }
        });
        //点击二维码，实现分享功能
        devShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //相同点击，过滤快速点击事件
                if (MoreClickManager.getInstance().countClick(UserQueryActivity.this, view.getId()) > 1) {
                    return;
                }
                //图片不为空，分享，图片为空，提示用户操作失败
                if (shareQrBitmap != null) {
                    AppDataManager.getInstance().setBitmap(shareQrBitmap);
                    // The image is written to a fixed file name, so each share overwrites the
                    // previous file, and the path is handed on only if the save succeeds.
                    String shareImageFile = MyApplication.videoDir + File.separator + "devShareQrCode.png";
                    boolean saveSuccess = ImageFileUtils.saveBitmap(shareQrBitmap, shareImageFile);
                    if (saveSuccess) {
                        ShareHelper.getInstance(UserQueryActivity.this).shareImage(shareImageFile);
                    } else
                        Toast.makeText(UserQueryActivity.this, FunSDK.TS("TR_Share_F"), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(UserQueryActivity.this, FunSDK.TS("TR_Share_F"), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Handles the cancel-share result: on success it reloads the shared users, and that reload's
     * callback dismisses the dialog; on failure it dismisses the dialog directly. In both cases
     * the adapter's row state is reset.
     */
    @Override
    public void setRefreshing(boolean possible) {
        if (possible) {
            Toast.makeText(this, FunSDK.TS("TR_Cancel_Share_S"), Toast.LENGTH_LONG).show();
            sharePresenter.loadMyShareUsers();
        } else {
            Toast.makeText(this, FunSDK.TS("TR_Cancel_Share_F"), Toast.LENGTH_LONG).show();
            getAppHelper().dismiss();
        }

        sharedUserAdapter.resetItemState();
    }

    /**
     * Handles the share-to-user result the same way: success reloads the shared list, failure
     * dismisses the dialog and shows a toast.
     */
    @Override
    public void setLoadingVisible(boolean visible) {
        if (visible) {
            Toast.makeText(this, FunSDK.TS("TR_Share_S"), Toast.LENGTH_LONG).show();
            //刷新视图
            sharePresenter.loadMyShareUsers();
        } else {
            getAppHelper().dismiss();
            Toast.makeText(this, FunSDK.TS("TR_Share_F"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 初始化
     */
    public final void initData() {
        Intent intent = getIntent();
        // Finishing here leaves sharePresenter null, which is why onDestroy checks for null before
        // release.
        if (intent == null) {
            finish();
            return;
        }
        String id = intent.getStringExtra("devId");
        //初始化页面控制器
        sharePresenter = new ShareDevPresenter(this);
        sharePresenter.setDevId(id);
        //搜索的搜索用户适配器
        searchUserAdapter = new SearchUserAdapter(this);
        searchUserList.setLayoutManager(new LinearLayoutManager(this));
        searchUserList.setAdapter(searchUserAdapter);
        //分享用户列表适配器
        sharedUserAdapter = new ShareUserAdapter(this);
        sharedUserList.setLayoutManager(new LinearLayoutManager(this));
        sharedUserList.setAdapter(sharedUserAdapter);
        //拉取分享用户列表
        getAppHelper().show();
        sharePresenter.loadMyShareUsers();
        //拉取二维码
        sharePresenter.generateQrCode(this);
    }

    /**
     * 展示用户分享列表
     *
     * @param data 数据
     */
    @Override
    public void showShareUsers(List<MyShareUserInfoBean> data) {
        getAppHelper().dismiss();
        if (data == null || data.isEmpty()) {
            // Shows the empty image for a null or empty list, then still passes the data to the
            // adapter and opens the panel.
            setViewVisibility2(R.id.iv_shared_user_list_empty, View.VISIBLE);
        } else {
            setViewVisibility2(R.id.iv_shared_user_list_empty, View.GONE);
        }
        expandUserList();
        sharedUserAdapter.setUsers(data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sharePresenter != null) {
            // Releases the presenter when the screen is destroyed; the null check covers the early
            // finish in initData.
            sharePresenter.release();
        }
    }

    /**
     * 展开用户列表
     */
    public final void expandUserList() {
        // Before the first focus measurement there is no target height, so nothing animates.
        if (collapsedHeight == 0)
            return;
        //已展开时不再执行
        if (userListSelector.getRightValue() == 1)
            return;
        // Takes the search list's layout manager, so the scrolling during the animation moves the
        // search results and not the shared list.
        LinearLayoutManager sharedUserListLayoutManager = (LinearLayoutManager) searchUserList.getLayoutManager();
        // Animates from the selector's height, which is the closed panel size, up to
        // collapsedHeight.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(userListSelector.getHeight(), collapsedHeight);
        valueAnimator.addUpdateListener((animation -> {
            float animatedValue = (float) animation.getAnimatedValue();
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) sharedUserListLayout.getLayoutParams();
            if (rlp != null) {
                // Keeps the last visible search row in place by shifting it by the height change
                // of this frame; for example, going from 100 to 120 px scrolls it with an offset
                // of -20.
                sharedUserListLayoutManager.scrollToPositionWithOffset(sharedUserListLayoutManager.findLastVisibleItemPosition(), (int) (rlp.height - animatedValue));
                rlp.height = (int) animatedValue;
            }
            //搜索用户列表向上移动，用户列表大小不变
            sharedUserListLayout.requestLayout();
            searchUserListLayout.requestLayout();
        }));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        animatorSet.setInterpolator(linearInterpolator);
        animatorSet.play(valueAnimator);
        animatorSet.start();
        // The flag is set as soon as the animation starts, so a second call during the 300 ms
        // returns early at the check above.
        userListSelector.setRightImage(1);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            //只运行一次
            if (collapsedHeight == 0) {
                //搜索用户列表展开时的合适高度
                collapsedHeight = searchShareLayout.getHeight() / 2;
                restoreListLayout();
            }
        }
    }

    /**
     * Searches only when the trimmed input is not empty; otherwise it shows a toast, and no dialog
     * is opened.
     */
    @Override
    public void onStateChanged(int id) {
        if (id == R.id.btn_search_user) {
            //文本输入不为空
            if (!TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                getAppHelper().show();
                sharePresenter.searchUser(searchInput.getText().toString().trim());
            } else
                Toast.makeText(this, FunSDK.TS("TR_Please_enter_user_name"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showQrCode(Bitmap qrBitmap) {
        getAppHelper().dismiss();
        // A null bitmap keeps any earlier image and leaves shareQrBitmap unchanged.
        if (qrBitmap != null) {
            shareQrBitmap = qrBitmap;
            qrCodeView.setImageBitmap(qrBitmap);
        }
    }

    /**
     * 显示用户搜索列表界面
     *
     * @param data 用户搜索数据
     */
    @Override
    public void showSearchResults(List<SearchUserInfoBean> data) {
        getAppHelper().dismiss();
        if (data == null || data.isEmpty())
            Toast.makeText(this, FunSDK.TS("TR_Search_User_Empty"), Toast.LENGTH_LONG).show();
        // The adapter receives the data even when it is null or empty, so an empty search clears
        // the old results.
        searchUserAdapter.setUsers(data);
    }

    /**
     * 确认搜索用户分享
     *
     * @param pos  用户位置
     * @param item 用户数据
     */
    @Override
    public void onShare(int pos, SearchUserInfoBean item) {
        if (item != null) {
            // The share request starts only from the confirm button; the null cancel action just
            // closes the dialog.
            DialogUtils.showConfirmAndCancelDefault(this, FunSDK.TS("TR_Is_Sure_To_Share"), (view) -> {
                getAppHelper().show();
                sharePresenter.shareToUser(item);
            }, null);
        }
    }

    /**
     * 取消分享
     *
     * @param pos  用户位置
     * @param item 用户数据
     */
    @Override
    public void onCancelShare(int pos, MyShareUserInfoBean item) {
        if (item != null) {
            DialogUtils.showConfirmAndCancelDefault(this, FunSDK.TS("TR_Is_Sure_To_Cancel_Share"), (view) -> {
                getAppHelper().show();
                sharePresenter.cancelShare(item);
            }, null);
        }
    }

    /**
     * Sets the panel to the open height at once, without animating, then closes it after one
     * second. The flag is set to 1 first so that collapseUserList gets past its guard.
     */
    public final void restoreListLayout() {
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) sharedUserListLayout.getLayoutParams();
        if (rlp != null) {
            rlp.height = collapsedHeight;
        }
        sharedUserListLayout.requestLayout();
        //搜索用户列表向上移动，用户列表大小不变
        searchUserListLayout.requestLayout();
        userListSelector.setRightImage(1);
        // The delayed close runs on the main looper, because the animation and the layout changes
        // must happen on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                collapseUserList();
            }
        }, 1000);
    }

    public final void collapseUserList() {
        if (collapsedHeight == 0)
            return;
        // A right value of 0 means the panel is already closed.
        if (userListSelector.getRightValue() == 0) {
            return;
        }
        LinearLayoutManager sharedUserListLayoutManager = (LinearLayoutManager) searchUserList.getLayoutManager();
        // The reverse of expandUserList: it animates from collapsedHeight down to the selector's
        // height and applies the same scroll offset to the search list.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(collapsedHeight, userListSelector.getHeight());
        valueAnimator.addUpdateListener((animation -> {
            float animatedValue = (float) animation.getAnimatedValue();
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) sharedUserListLayout.getLayoutParams();
            if (rlp != null) {
                sharedUserListLayoutManager.scrollToPositionWithOffset(sharedUserListLayoutManager.findLastVisibleItemPosition(), (int) (rlp.height - animatedValue));
                rlp.height = (int) animatedValue;
            }
            //搜索用户列表向上移动，用户列表大小不变
            sharedUserListLayout.requestLayout();
            searchUserListLayout.requestLayout();
        }));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        animatorSet.setInterpolator(linearInterpolator);
        animatorSet.play(valueAnimator);
        animatorSet.start();
        userListSelector.setRightImage(0);
    }
}
