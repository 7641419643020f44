/*
 * Lists devices other users shared with the current account and lets the user answer them.
 * initList shows the progress and asks OtherSharePresenter for the list, and showDevUsers hides
 * the progress and fills the adapter. Tapping a share in state 0 offers reject or accept, and
 * state 1 offers a cancel confirmation; each choice shows the progress and calls the presenter.
 * setProgressVisible and setEmptyVisible report the accept and reject outcomes: success toasts and
 * reloads the list, failure toasts and hides the progress.
 */
package com.sydevia.activity.share.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.mobile.base.BaseFragment;
import com.sydevia.activity.share.data.OtherShareDevUserBean;

import app.share.adapter.OtherShareDevAdapter;
import app.share.presenter.OtherSharePresenter;
import app.share.view.OtherShareDevView;
import alarm.dialog.DialogUtils;
import app.core.AppContext;

import java.util.List;

/**
 * 设备分享界面的其它用户分享给我的设备列表
 */
public class OtherShareDevListFragment extends BaseFragment implements OtherShareDevView {

    public OtherSharePresenter presenter;//presentor处理类
    public RecyclerView recyclerView;
    public OtherShareDevAdapter adapter;//适配器适配员
    public ImageView emptyView;

    //oncreate 重写view
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_other_share_dev_list, null);
        initViews();
        initList();
        return rootView;
    }

    @Override
    public void setProgressVisible(boolean isVisible) {//是否接受
        // true means the accept succeeded; the progress stays visible through the reload and is
        // hidden in showDevUsers.
        if (isVisible) {
            Toast.makeText(getActivity(), FunSDK.TS("TR_Accpet_Share_S"), Toast.LENGTH_LONG).show();
            presenter.loadShareList();
        } else {
            Toast.makeText(getActivity(), FunSDK.TS("TR_Accpet_Share_F"), Toast.LENGTH_LONG).show();
            AppContext.hideProgress();
        }
    }
	//是否拒绝
    @Override
    public void setEmptyVisible(boolean isVisible) {
        // Same pattern for reject, which the cancel confirmation in onItemAction also uses.
        if (isVisible) {
            Toast.makeText(getActivity(), FunSDK.TS("TR_Reject_Share_S"), Toast.LENGTH_LONG).show();
            presenter.loadShareList();
        } else {
            Toast.makeText(getActivity(), FunSDK.TS("TR_Reject_Share_F"), Toast.LENGTH_LONG).show();
            AppContext.hideProgress();
        }
    }

    public final void initList() {
        adapter = new OtherShareDevAdapter(this);//adapter初始化
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        AppContext.showProgress();//显示进度条

        presenter = new OtherSharePresenter(this);//listPersent初始化
        presenter.loadShareList();//加载分享列表
    }

    public final void initViews() {
        emptyView = (ImageView) rootView.findViewById(R.id.iv_other_shared_dev_list_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_other_share_dev_list);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void showDevUsers(List<OtherShareDevUserBean> users) {
        AppContext.hideProgress();
        // A null or empty list shows the empty image; the adapter still receives the list as
        // given.
        if (users != null && !users.isEmpty()) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.setUsers(users);
    }

    @Override
    public void onItemAction(int type, OtherShareDevUserBean bean) {
        if (bean != null) {
            // getShareState() is unboxed here, so a bean with no ret value throws
            // NullPointerException; states other than 0 and 1 do nothing.
            if (bean.getShareState() == 0) {//分享同意或拒绝
                // The translated prompt is a format string that receives the sharer's account; the
                // reject label and listener come before the accept ones.
                DialogUtils.showLabeledChoiceDefault(getContext(),
                        String.format(FunSDK.TS("TR_Is_Accpet_Or_Reject"), bean.getAccount()),
                        FunSDK.TS("TR_Reject"), FunSDK.TS("TR_Accpet"),
                        view -> {
                            AppContext.showProgress();
                            presenter.rejectShare(bean);
                        }, view -> {
                            AppContext.showProgress();
                            presenter.acceptShare(bean);
                        });
            } else if (bean.getShareState() == 1){
                // Cancelling reuses rejectShare; no listener is passed for the cancel choice.
                DialogUtils.showConfirmAndCancelDefault(getContext(),
                        FunSDK.TS("TR_Is_Sure_To_Cancel_Share"),
                        view -> {
                            AppContext.showProgress();
                            presenter.rejectShare(bean);
                        }, null);
            }
        }
    }
}
