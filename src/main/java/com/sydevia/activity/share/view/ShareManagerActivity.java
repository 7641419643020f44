/*
 * Hosts the two share lists as tabs in one container, fl_share_manager_dev_list, with each
 * fragment tagged by its class name. onSetup reuses fragments the manager already holds, then
 * initViews selects the my-share tab and initListeners wires the back button and the tab clicks.
 * Each tab switch in onStateChanged pairs a select call for the chosen fragment with a show call
 * that, despite its name, hides the other one. The disabled tab marks the current one, and
 * onRestart refreshes the my-share list.
 */
package com.sydevia.activity.share.view;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elsys.app.elsys.pro.R;
import com.lib.MsgContent;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;

public class ShareManagerActivity extends BaseActivity {
    public XTitleBar titleBar;
    public TextView myShareTab;
    public TextView otherShareTab;

    public MyShareDevListFragment myShareFragment;
    public OtherShareDevListFragment otherShareFragment;

    //实例化MyShareFragment  添加到FragmentManager、提交事务
    public final void showMyShareFragment() {
        // Adds the fragment if the manager has nothing under its tag, or hides it if it is
        // visible; a hidden one is left alone and the transaction is not committed. Its tab is
        // re-enabled either way.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction(); //开始事务
        transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);  //设置动画效果

        if (myShareFragment == null) {      //实例化MyShareFragment
            myShareFragment = new MyShareDevListFragment();
        }

        // The tag check, not the field, decides whether to add, so a fragment restored in onSetup
        // is never added twice.
        if (fm.findFragmentByTag(MyShareDevListFragment.class.getName()) == null) {
            transaction.add(R.id.fl_share_manager_dev_list, myShareFragment, MyShareDevListFragment.class.getName());
            transaction.commit(); //添加到Fragment并提交事务
        } else if (!myShareFragment.isHidden()) {
            transaction.hide(myShareFragment);
            transaction.commit(); //隐藏Fragment并提交事物
        }

        myShareTab.setEnabled(true);
    }

    //同上
    public final void showOtherShareFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction =  fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);  //设置动画效果

        if (otherShareFragment == null) {
            otherShareFragment = new OtherShareDevListFragment();
        }

        if (fm.findFragmentByTag(OtherShareDevListFragment.class.getName()) == null) {
            transaction.add(R.id.fl_share_manager_dev_list, otherShareFragment, OtherShareDevListFragment.class.getName());
            transaction.commit();
        } else if (!otherShareFragment.isHidden()) {
            transaction.hide(otherShareFragment);
            transaction.commit();
        }

        otherShareTab.setEnabled(true);
    }

    public final void initListeners() {     //点击事件
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                ShareManagerActivity.this.finish();
            }
        });
        // Both tabs use the activity as their click listener; onStateChanged's cases are these
        // tabs' view ids.
        myShareTab.setOnClickListener(this);
        otherShareTab.setOnClickListener(this);
    }

    public final void initViews() {
        titleBar = (XTitleBar) findViewById(R.id.xb_share_manager);
        myShareTab = (TextView) findViewById(R.id.tv_share_manager_my_share);
        otherShareTab = (TextView) findViewById(R.id.tv_share_manager_other_share);

        // Runs before initListeners, so the my-share tab is shown and disabled from the start.
        selectMyShareTab();
    }

    //选择我的分享选项卡
    public final void selectMyShareTab() {
        // Adds the fragment if the tag is absent, or shows it if it is hidden, then disables its
        // tab so it cannot be tapped again while selected.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);  //设置动画效果
        if (myShareFragment == null) {
            myShareFragment = new MyShareDevListFragment();
        }
        if (fm.findFragmentByTag(MyShareDevListFragment.class.getName()) == null) {
            transaction.add(R.id.fl_share_manager_dev_list, myShareFragment, MyShareDevListFragment.class.getName());
            transaction.commit();
        } else if (myShareFragment.isHidden()) {
            transaction.show(myShareFragment);
            transaction.commit();
        }

        myShareTab.setEnabled(false);
    }

    //选择他人分享选项卡
    public final void selectOtherShareTab() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);  //设置动画效果
        if (otherShareFragment == null) {
            otherShareFragment = new OtherShareDevListFragment();
        }
        if (fm.findFragmentByTag(OtherShareDevListFragment.class.getName()) == null) {
            transaction.add(R.id.fl_share_manager_dev_list, otherShareFragment, OtherShareDevListFragment.class.getName());
            transaction.commit();
        } else if (otherShareFragment.isHidden()) {
            transaction.show(otherShareFragment);
            transaction.commit();
        }

        otherShareTab.setEnabled(false);
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_share_mananger);

        // Fragments that the FragmentManager restored after a recreation are reused by the tabs.
        FragmentManager fm = getSupportFragmentManager();
        // Both lookups return null on a first start, and the select and show methods then create
        // the fragments on demand.
        myShareFragment = (MyShareDevListFragment) fm.findFragmentByTag(MyShareDevListFragment.class.getName());
        otherShareFragment = (OtherShareDevListFragment) fm.findFragmentByTag(OtherShareDevListFragment.class.getName());
        initViews();
        initListeners();
    }

    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case R.id.tv_share_manager_my_share:    //我的分享
                selectMyShareTab();
                showOtherShareFragment();
                break;
            // Example: tapping this tab from the start state adds the other list, hides the
            // visible my-share list and re-enables its tab, leaving only this tab disabled.
            case R.id.tv_share_manager_other_share: //他人的分享
                selectOtherShareTab();
                showMyShareFragment();
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reloads the my-share list each time the activity comes back, for instance after
        // UserQueryActivity closes; initViews sets the field during onSetup, before any restart.
        myShareFragment.loadData();
    }
}
