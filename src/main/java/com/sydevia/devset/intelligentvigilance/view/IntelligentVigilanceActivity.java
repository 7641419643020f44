package com.sydevia.devset.intelligentvigilance.view;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;
import app.humandetection.callback.HumanDetectionListener;
import app.humandetection.listener.VigilanceClickListener;
import app.humandetection.presenter.HumanDetectionPresenter;

/**
 * 智能警戒: human detection on/off, showing the track, and the perimeter rule (line or area) as
 * far as the device supports them. Changes are sent when Save is tapped.
 */
public class IntelligentVigilanceActivity extends BaseActivity implements HumanDetectionListener {
    public HumanDetectionPresenter presenter;
    public ViewGroup settingsLayout;
    public ListSelectItem enableItem, trackItem, perimeterItem, lineItem, areaItem;

    public static HumanDetectionPresenter getPresenter(IntelligentVigilanceActivity activity) {
        return activity.presenter;
    }

    public static ViewGroup getSettingsLayout(IntelligentVigilanceActivity activity) {
        return activity.settingsLayout;
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_intelligent_vigilance);
        XTitleBar titleBar = findViewById(R.id.intelligent_vigilance_set);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        titleBar.setRightTvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                presenter.saveConfig();
            }
        });
        settingsLayout = findViewById(R.id.ll_human_detection_fun);
        enableItem = findViewById(R.id.lsi_human_detection_switch);
        trackItem = findViewById(R.id.lsi_human_detection_track);
        perimeterItem = findViewById(R.id.lsi_human_detection_perimeter);
        lineItem = findViewById(R.id.lsi_human_detection_line);
        areaItem = findViewById(R.id.lsi_human_detection_area);
        for (ListSelectItem item : new ListSelectItem[]{enableItem, trackItem, perimeterItem, lineItem, areaItem}) {
            item.setOnRightClick(switchListener);
        }
        presenter = new HumanDetectionPresenter(this);
        // The rule limits come first; their answer starts the reads of the detection config.
        presenter.requestRuleLimit();
    }

    public ListSelectItem.OnRightClickListener switchListener = new ListSelectItem.OnRightClickListener() {
        @Override
        public void onRightClick(ListSelectItem item, View view) {
            boolean on = item.getRightValue() == 1;
            if (item == enableItem) {
                if (on) {
                    new VigilanceClickListener(IntelligentVigilanceActivity.this).onClick(view);
                } else {
                    presenter.setEnable(false);
                    settingsLayout.setVisibility(View.GONE);
                }
            } else if (item == trackItem) {
                presenter.setShowTrack(on);
            } else if (item == perimeterItem) {
                presenter.setPedRuleEnable(on);
                setViewVisibility(R.id.ll_human_detection_perimeter, on ? View.VISIBLE : View.GONE);
            } else {
                // Line (0) and area (1) act as a pair of radio buttons.
                presenter.setPedRuleType(item == lineItem ? 0 : 1);
                showRuleType();
            }
        }
    };

    public final void showRuleType() {
        lineItem.setRightImage(presenter.getPedRuleType() == 0 ? 1 : 0);
        areaItem.setRightImage(presenter.getPedRuleType() == 1 ? 1 : 0);
    }

    @Override
    public void onDetectionLoaded(boolean success) {
        if (!success) {
            Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
            return;
        }
        enableItem.setRightImage(presenter.isEnable() ? 1 : 0);
        settingsLayout.setVisibility(presenter.isEnable() ? View.VISIBLE : View.GONE);
        trackItem.setVisibility(presenter.isRuleLimitShowTrack() ? View.VISIBLE : View.GONE);
        trackItem.setRightImage(presenter.isShowTrack() ? 1 : 0);
        perimeterItem.setRightImage(presenter.isPedRuleEnable() ? 1 : 0);
        setViewVisibility(R.id.ll_human_detection_perimeter, presenter.isPedRuleEnable() ? View.VISIBLE : View.GONE);
        lineItem.setVisibility(presenter.isSupportLine() ? View.VISIBLE : View.GONE);
        areaItem.setVisibility(presenter.isSupportArea() ? View.VISIBLE : View.GONE);
        showRuleType();
    }

    @Override
    public void onDetectionSaved(boolean success) {
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onStateChanged(int id) {
    }
}
