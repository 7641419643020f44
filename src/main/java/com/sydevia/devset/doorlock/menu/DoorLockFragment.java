/*
 * Hosts a door-lock control panel in a two-page ViewPager with a dot indicator. Page 0 holds the
 * talk, unlock and barcode controls; page 1 holds the monitor and snapshot buttons, and
 * isDoorLockMode picks that page's layout. Callers create the fragment through newInstance and
 * setDeviceIds. The mode and both ids survive recreation: onSaveInstanceState stores them and
 * onCreateContentView restores them before initViews builds the views. Monitor, snapshot and talk
 * events go to the host activity when it implements the matching listener or is a MonitorActivity,
 * while unlock, barcode and the barcode popup's buttons all come back to onClick.
 */
package com.sydevia.devset.doorlock.menu;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import app.popup.BottomBarCodePopup;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.mobile.base.BaseFragment;
import com.ui.controls.ButtonCheck;
import com.ui.controls.RippleButton;
import com.sydevia.activity.MonitorActivity;
import com.sydevia.activity.doorlock.DoorLockMonitorActivity;
import com.sydevia.devset.doorlock.key.AdminKeySettingActivity;
import com.sydevia.devset.doorlock.key.GuestKeySettingActivity;
import com.sydevia.widget.DotView;

import java.util.ArrayList;
import java.util.List;

public class DoorLockFragment extends BaseFragment implements View.OnClickListener {
    public View rootView;
    public ViewPager viewPager;
    public DotView dotView;
    public View monitorBottomView;
    public View doorlockBottomView;
    public ButtonCheck monitorButton, snapshotButton;
    public RippleButton talkButton;
    public ImageView unlockImage, barcodeImage;
    public String devId;
    public String doorlockId;
    /**
     * Chooses which monitor bottom layout initViews inflates; newInstance sets it and the saved
     * state carries it across recreation.
     */
    public boolean isDoorLockMode = false;

    public static DoorLockFragment newInstance(boolean isDoorLockMode) {
        DoorLockFragment mf = new DoorLockFragment();
        // Stored on the instance rather than in fragment arguments, so only onSaveInstanceState
        // keeps it when the system recreates the fragment.
        mf.isDoorLockMode = isDoorLockMode;
        return mf;
    }

    public void setDeviceIds(String id, String lockId) {
        devId = id;
        doorlockId = lockId;
    }

    public final void initViews(View root) {
        viewPager = root.findViewById(R.id.vp);
        dotView = root.findViewById(R.id.dot);

        //底部view
        if (isDoorLockMode) {
            // attachToRoot is false because ViewListAdapter.instantiateItem adds each page to the
            // pager itself; a view attached here would already have a parent.
            monitorBottomView = LayoutInflater.from(activity).inflate(R.layout.item_doorlock_monitor_bottom_view, (ViewGroup) root, false);
        } else {
            monitorBottomView = LayoutInflater.from(activity).inflate(R.layout.item_monitor_bottom_view, (ViewGroup) root, false);
        }
        doorlockBottomView = LayoutInflater.from(activity).inflate(R.layout.item_monitor_bottom_doorlock, (ViewGroup) root, false);
        BaseActivity.translateViews((ViewGroup) monitorBottomView);
        BaseActivity.translateViews((ViewGroup) doorlockBottomView);

        monitorButton = monitorBottomView.findViewById(R.id.monitor_view);
        snapshotButton = monitorBottomView.findViewById(R.id.monitor_snapshot);
        talkButton = doorlockBottomView.findViewById(R.id.monitor_talk);
        unlockImage = doorlockBottomView.findViewById(R.id.dl_unlock);
        barcodeImage = doorlockBottomView.findViewById(R.id.dl_barcode_generate);
        //解决单击事件回调
        if (activity instanceof ButtonCheck.OnButtonClickListener) {
            monitorButton.setOnButtonClick((ButtonCheck.OnButtonClickListener) activity);
            snapshotButton.setOnButtonClick((ButtonCheck.OnButtonClickListener) activity);
        }
        //解决talk按钮回调
        if (activity instanceof MonitorActivity) {
            talkButton.setOnTouchListener(((MonitorActivity) activity).talkTouchListener);
        }

        unlockImage.setOnClickListener(this);
        barcodeImage.setOnClickListener(this);

        //底部弹出
        doorLockMenu = new BottomBarCodePopup(getActivity());
        doorLockMenu.setClickListeners(this);

        // List order is page order: the door-lock controls are page 0 and the monitor controls are
        // page 1.
        List<View> viewList = new ArrayList<>();
        viewList.add(doorlockBottomView);
        viewList.add(monitorBottomView);

        ViewListAdapter viewListAdapter = new ViewListAdapter(viewList);
        viewPager.setAdapter(viewListAdapter);
        dotView.setupWithViewPager(viewPager);
    }


    public BottomBarCodePopup doorLockMenu;

    /**
     * Asks for confirmation, and only OK unlocks through the host's remoteUnlock. Always returns
     * false.
     */
    public final boolean confirmUnlock() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(FunSDK.TS("confirm_to_unlock"));
        builder.setPositiveButton(FunSDK.TS("ok"), (dialog, which) -> {
            // A DoorLockMonitorActivity host is checked first; every other host is cast to
            // MonitorActivity.
            if (activity instanceof DoorLockMonitorActivity) {
                ((DoorLockMonitorActivity) activity).remoteUnlock();
            } else {
                ((MonitorActivity) activity).remoteUnlock();
            }
        });
        builder.setNegativeButton(FunSDK.TS("cancel"), (dialog, which) -> dialog.cancel());

        AlertDialog dialog = builder.create();
        // Touching outside no longer dismisses the dialog; Cancel or Back still do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return false;
    }

    public void onTalkStart() {
        // Up gestures stay disabled after onTalkStop, which only stops the ripple.
        talkButton.setUpGestureEnable(false);
        talkButton.startRipple();
    }


    public void onTalkStop() {
        talkButton.stopRipple();
    }

    @Override
    public void onClick(View v) {
        // Ids come from two sources: dl_unlock and dl_barcode_generate from the door-lock page,
        // and the rest from the popup, which is dismissed after each of its choices.
        switch (v.getId()) {
            case R.id.key_cancel:
                doorLockMenu.dismiss();
                break;
            case R.id.guest_key:
                startActivity(new Intent(getActivity(), GuestKeySettingActivity.class));
                doorLockMenu.dismiss();
                break;
            case R.id.my_key:
                startActivity(new Intent(getActivity(), AdminKeySettingActivity.class));
                doorLockMenu.dismiss();
                break;
            case R.id.dl_barcode_generate:
                doorLockMenu.show();
                break;
            case R.id.dl_unlock:
                confirmUnlock();
                break;
        }

    }


    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored before initViews because isDoorLockMode picks the inflated layout; if the
        // bundle has no saved mode, the value set by newInstance is kept.
        if (savedInstanceState != null) {
            devId = savedInstanceState.getString("devId");
            doorlockId = savedInstanceState.getString("doorlockId");
            isDoorLockMode = savedInstanceState.getBoolean("isDoorLockMode", isDoorLockMode);
        }

        rootView = inflater.inflate(R.layout.doorlock_menu_fra, container, false);
        initViews(rootView);
        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("devId", devId);
        outState.putString("doorlockId", doorlockId);
        outState.putBoolean("isDoorLockMode", isDoorLockMode);
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Pages a fixed list of prebuilt views. Each view is its own page key, so isViewFromObject
     * compares by identity and destroyItem removes the same view by position.
     */
    public class ViewListAdapter extends PagerAdapter {
        public List<View> views;

        public ViewListAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
