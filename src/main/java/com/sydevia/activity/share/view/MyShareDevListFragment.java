/*
 * Lists the shares the current user made. onCreateContentView inflates the layout, initViews finds
 * the views, and initList wires the adapter and presenter and starts loadData. showUsers, the
 * ShareUserView callback, hides the progress, toggles the empty image and fills the adapter.
 * Tapping an item opens UserQueryActivity for that device.
 */
package com.sydevia.activity.share.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsys.app.elsys.pro.R;
import com.mobile.base.BaseFragment;
import com.sydevia.activity.share.data.MyShareUserInfoBean;

import app.share.adapter.ShareDevAdapter;
import app.share.presenter.MyShareListPresenter;
import app.share.view.ShareUserView;
import app.core.AppContext;

import java.util.List;

/**
 * 设备分享界面的我的分享设备列表
 */
public class MyShareDevListFragment extends BaseFragment implements ShareUserView {
    public RecyclerView recyclerView;
    public ShareDevAdapter adapter;
    public MyShareListPresenter presenter;
    public ImageView emptyView;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_share_dev_list, null);
        // initViews must run before initList, which uses recyclerView.
        initViews();
        initList();
        return rootView;
    }

    @Override
    public void showUsers(List<MyShareUserInfoBean> users) { //隐藏进度条
        AppContext.hideProgress();
        // A null or empty list shows the empty image; the adapter still receives the list as
        // given, including null.
        if (users != null && !users.isEmpty()) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.setUsers(users);
    }


    public final void initList() {
        adapter = new ShareDevAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        presenter = new MyShareListPresenter(this);
        loadData();
    }


    public final void initViews() {
        emptyView = (ImageView) rootView.findViewById(R.id.iv_my_shared_dev_list_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_my_share_dev_list);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }

    /**
     * Public so the hosting activity can refresh the list; before the presenter exists it only
     * shows the progress.
     */
    public void loadData() {
        AppContext.showProgress();
        if (presenter != null) {
            presenter.clear();
        }
    }

    @Override
    public void onItemAction(int type, MyShareUserInfoBean bean) {
        // The action type is ignored; only the device id is passed on, under the extra key
        // "devId".
        if (bean != null) {
            Intent intent = new Intent(getActivity(), UserQueryActivity.class);
            intent.putExtra("devId", bean.getDevId());
            startActivity(intent);
        }
    }
}
