package com.sydevia.devset.preset.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.SensorDevCfgList;
import com.ui.controls.XTitleBar;
import com.sydevia.devset.preset.model.bean.PresetBean;

import java.util.ArrayList;
import java.util.List;

import alarm.dialog.ModifyDevNameDialog;
import app.base.BaseActivity;
import app.preset.api.PresetListView;
import app.preset.api.SensorView;
import app.preset.presenter.PresetBasePresenter;
import app.preset.presenter.PresetPresenter;
import app.preset.presenter.SensorAlarmPresenter;
import app.preset.ui.ImagePagerAdapter;
import app.preset.ui.PresetAdapter;
import app.preset.ui.SensorSelectAdapter;
import app.preview.LivePlayWidget;

/**
 * Presets of the current camera over its live picture, four to a page. Add stores the position
 * the camera looks at now; tap turns the camera to a preset; hold renames it, links it to the
 * sensor (or door lock) whose alarm turns the camera there, or deletes it.
 */
public class PresetActivity extends BaseActivity implements PresetListView, SensorView, PresetAdapter.OnItemClickListener {
    public LivePlayWidget player;
    public PresetPresenter presetPresenter;
    public PresetBasePresenter sensorPresenter;
    public List<PresetBean> presets = new ArrayList<>();
    public List<SensorDevCfgList> sensors;
    public ViewPager viewPager;

    /**
     * mode 0 links 433 sensors, 1 door locks, -1 neither.
     */
    public static void start(Context context, int mode) {
        Intent intent = new Intent(context, PresetActivity.class);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_preset);
        XTitleBar titleBar = findViewById(R.id.preset_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                presetPresenter.setPreset(nextPresetId());
            }
        });
        viewPager = findViewById(R.id.view_pager);
        player = new LivePlayWidget(this, 1, (ViewGroup) findViewById(R.id.video_view));
        player.startPlayback();
        presetPresenter = new PresetPresenter(this, this, player);
        presetPresenter.requestPresets();
        int mode = getIntent().getIntExtra("mode", -1);
        sensorPresenter = mode == 1 ? new SensorAlarmPresenter(this, this, getDevId())
                : new PresetBasePresenter(this, this, getDevId());
        if (mode >= 0) {
            sensorPresenter.loadSensorAlarm();
        }
    }

    /**
     * The lowest preset number that is free and not kept for other uses.
     */
    public final int nextPresetId() {
        int id = 1;
        while (presetPresenter.isExcludedPreset(id) || findPreset(id) != null) {
            id++;
        }
        return id;
    }

    public final PresetBean findPreset(int id) {
        for (PresetBean preset : presets) {
            if (preset.presetId == id) {
                return preset;
            }
        }
        return null;
    }

    public final void refreshPages() {
        List<View> pages = new ArrayList<>();
        // Always one slot more than there are presets, so the last page has room.
        for (int page = 0; page <= presets.size() / 4; page++) {
            RecyclerView grid = new RecyclerView(this);
            grid.setLayoutManager(new GridLayoutManager(this, 2));
            PresetAdapter adapter = new PresetAdapter(presets, page);
            adapter.setListener(this);
            grid.setAdapter(adapter);
            pages.add(grid);
        }
        int current = viewPager.getCurrentItem();
        viewPager.setAdapter(new ImagePagerAdapter(pages));
        viewPager.setCurrentItem(Math.min(current, pages.size() - 1));
    }

    /**
     * A sensor whose PTZ link is {"Preset", id} turns the camera to that preset.
     */
    public final void markLinks() {
        if (sensors == null) {
            return;
        }
        for (SensorDevCfgList sensor : sensors) {
            Object[][] ptzLink = sensor.ConsSensorAlarm.EventHandler.PtzLink;
            if (ptzLink != null && "Preset".equals(ptzLink[0][0]) && ptzLink[0][1] instanceof Number) {
                PresetBean preset = findPreset(((Number) ptzLink[0][1]).intValue());
                if (preset != null) {
                    preset.linkedSensor = sensor.DevID;
                }
            }
        }
    }

    @Override
    public void onItemClick(int position, int pageIndex) {
        presetPresenter.gotoPreset(presets.get(pageIndex).presetId);
    }

    @Override
    public boolean onItemLongClick(int position, int pageIndex) {
        final PresetBean preset = presets.get(pageIndex);
        String[] actions = {FunSDK.TS("Rename"), FunSDK.TS("Link_Sensor"), FunSDK.TS("Delete")};
        new AlertDialog.Builder(this).setTitle(preset.name).setItems(actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    rename(preset);
                } else if (which == 1) {
                    chooseSensor(preset);
                } else {
                    sensorPresenter.clearPreset(preset.presetId);
                }
            }
        }).show();
        return true;
    }

    public final void rename(final PresetBean preset) {
        ModifyDevNameDialog nameDialog = new ModifyDevNameDialog(this, preset.name);
        nameDialog.setListener(new ModifyDevNameDialog.OnNameConfirmListener() {
            @Override
            public void onConfirm(String name) {
                if (!TextUtils.isEmpty(name)) {
                    preset.name = name;
                    sensorPresenter.savePreset(preset, true);
                }
            }
        });
        nameDialog.show();
    }

    public final void chooseSensor(final PresetBean preset) {
        if (sensors == null || sensors.isEmpty()) {
            Toast.makeText(this, FunSDK.TS("No_device"), Toast.LENGTH_LONG).show();
            return;
        }
        RecyclerView sensorList = new RecyclerView(this);
        sensorList.setLayoutManager(new LinearLayoutManager(this));
        SensorSelectAdapter adapter = new SensorSelectAdapter(this, preset, sensors);
        sensorList.setAdapter(adapter);
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(preset.name).setView(sensorList).show();
        adapter.setListener(new SensorSelectAdapter.OnSensorSelectListener() {
            @Override
            public void onSensorSelected(int position, SensorDevCfgList item) {
                dialog.dismiss();
                preset.linkedSensor = item.DevID;
                sensorPresenter.savePreset(preset, false);
            }
        });
    }

    @Override
    public void setPresets(List<PresetBean> list) {
        presets = list;
        markLinks();
        refreshPages();
    }

    @Override
    public void setSelectedPage(int i) {
        viewPager.setCurrentItem(i);
    }

    @Override
    public boolean isAlive() {
        return !isFinishing();
    }

    @Override
    public boolean isReady() {
        return player.getPlayState() == 0;
    }

    @Override
    public void showToast(String str) {
        Toast.makeText(this, str != null ? str : FunSDK.TS("Save_Failed"), Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean savePreset(PresetBean presetBean) {
        presets.add(presetBean);
        refreshPages();
        viewPager.setCurrentItem((presets.size() - 1) / 4);
        return true;
    }

    @Override
    public boolean updatePreset(PresetBean presetBean) {
        refreshPages();
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        return true;
    }

    @Override
    public boolean onPresetCleared(int id) {
        presets.remove(findPreset(id));
        refreshPages();
        return true;
    }

    @Override
    public void onFailed() {
        showToast(null);
    }

    @Override
    public boolean setSensors(List<SensorDevCfgList> list) {
        sensors = list;
        markLinks();
        return true;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onStateChanged(int id) {
    }

    @Override
    public void onDestroy() {
        player.closePlayer();
        presetPresenter.release();
        sensorPresenter.onDestroy();
        super.onDestroy();
    }
}
