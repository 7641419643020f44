/*
 * Shows four image tiles that each open a screen after a network check. onCreateContentView
 * inflates the layout, then finds the tiles, attaches this fragment as their click listener and
 * registers with FunSDK, in that order because each step needs fields set by the one before.
 * onClick stores the tapped id in clickedViewId, which startTargetActivity then reads to choose
 * the activity and its extras. FunSDK replies are only checked for errors.
 */
package com.sydevia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.base.BaseFragment;
import com.sydevia.activity.MFCommunityActivity;
import com.sydevia.activity.ShortVideoActivity;
import com.sydevia.activity.VerifiProductActivity;

import app.base.ErrorCodeManager;
import app.util.NetworkUtils;

public class OtherFragment extends BaseFragment implements IFunSDKResult, View.OnClickListener {
    public Activity mActivity;
    public View rootView;

    public ImageView zpyzImageView;

    public ImageView mfImageView;

    public ImageView xmMallImageView;

    public ImageView xmWebImageView;

    /**
     * Registered in onCreateContentView and released in onDestroyView, so each recreated view
     * registers a fresh handle.
     */
    public int sdkHandle;
    
    /**
     * Written by onClick and read by startTargetActivity; it keeps the id of the last tapped tile.
     */
    public int clickedViewId;
    
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_other, container, false);
        initViews();
        setListeners();
        registerUser();
        return rootView;
    }

    /**
     * rootView must already be inflated; the ids come from fragment_other.
     */
    public final void initViews() {
        zpyzImageView = rootView.findViewById(R.id.fragment_other_zpyz_iv);
        mfImageView = rootView.findViewById(R.id.fragment_other_mf_iv);
        xmMallImageView = rootView.findViewById(R.id.fragment_other_xmmall_iv);
        xmWebImageView = rootView.findViewById(R.id.fragment_other_xmweb_iv);
    }
    
    public final void registerUser() {
        sdkHandle = FunSDK.RegUser(this);
    }

    @Override
    public void onDestroyView() {
        FunSDK.UnRegUser(sdkHandle);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_other_zpyz_iv:
            case R.id.fragment_other_mf_iv:
            case R.id.fragment_other_xmmall_iv:
            case R.id.fragment_other_xmweb_iv:
                // The id is saved before the network check, so it holds the last tap even when
                // nothing opens.
                clickedViewId = v.getId();
                //做一个联网的判断
                if (NetworkUtils.getNetworkType(mActivity) == 0) {
                    Toast.makeText(mActivity, FunSDK.TS("network_disabled"),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    startTargetActivity();
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void setListeners() {
        zpyzImageView.setOnClickListener(this);
        mfImageView.setOnClickListener(this);
        xmMallImageView.setOnClickListener(this);
        xmWebImageView.setOnClickListener(this);
    }

    /**
     * Each branch starts its activity, then replaces the transition with push_bottom_in and
     * turn_clear_anim; an id that matches no tile opens nothing. The last two tiles open the same
     * ShortVideoActivity and differ only by their opentype and url extras.
     */
    public void startTargetActivity() {
        Intent intent;
        switch (clickedViewId){
            case R.id.fragment_other_zpyz_iv:
                intent = new Intent(getActivity(), VerifiProductActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.turn_clear_anim);
                break;
            case R.id.fragment_other_mf_iv:
                intent = new Intent(getActivity(), MFCommunityActivity.class);
                intent.putExtra("opentype", 1);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.turn_clear_anim);
                break;
            case R.id.fragment_other_xmmall_iv:
                intent = new Intent(getActivity(), ShortVideoActivity.class);
                intent.putExtra("opentype", 2);
                intent.putExtra("url", "https://www.brand.example/");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.turn_clear_anim);
                break;
            case R.id.fragment_other_xmweb_iv:
                intent = new Intent(getActivity(), ShortVideoActivity.class);
                intent.putExtra("opentype", 3);
                intent.putExtra("url", "https://shop.brand.example/");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.turn_clear_anim);
                break;
            default:
                break;
        }

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Only negative results are acted on, by passing them to ErrorCodeManager; every reply
        // returns 0.
        if (msg.arg1 < 0) {
            ErrorCodeManager.getInstance().showError(sdkHandle, msg.arg1, msgContent.str, false);
        }
        return 0;
    }
}
