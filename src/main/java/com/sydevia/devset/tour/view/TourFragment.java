package com.sydevia.devset.tour.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseFragment;
import com.sydevia.devset.tour.model.bean.PTZTourBean;

import app.base.ErrorCodeManager;
import app.ptz.tour.api.PtzTourCallback;
import device.tour.presenter.TourPresenter;

/**
 * PTZ tour panel of the live view: up to three tour points, each kept as a preset, the tour
 * start/stop and the 360 degree spin. Tap an empty point to store the current position there, a
 * stored one to turn to it; a long press removes a stored point.
 */
public class TourFragment extends BaseFragment implements PtzTourCallback, View.OnClickListener, View.OnLongClickListener {
    /**
     * Presets used by the loaded tour, which the preset list leaves out.
     */
    public static int[] tourPresetIds;
    /**
     * Tour point n (0..2) is stored as preset TOUR_PRESET_BASE + n + 1, so ids rise with the point
     * order as the device expects.
     */
    public static final int TOUR_PRESET_BASE = 100;

    public TourPresenter presenter;
    public TextView[] pointViews = new TextView[3];
    public boolean[] pointSet = new boolean[3];
    public TextView startView;
    public View spinView, guideView;
    public int tourId;
    public boolean touring;

    public static TourFragment newInstance() {
        return new TourFragment();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tour, container, false);
        int[] ids = {R.id.tour_point_1, R.id.tour_point_2, R.id.tour_point_3};
        for (int i = 0; i < ids.length; i++) {
            pointViews[i] = root.findViewById(ids[i]);
            pointViews[i].setOnClickListener(this);
            pointViews[i].setOnLongClickListener(this);
        }
        startView = root.findViewById(R.id.tour_start);
        startView.setOnClickListener(this);
        spinView = root.findViewById(R.id.tour_start_360);
        spinView.setOnClickListener(this);
        guideView = root.findViewById(R.id.tour_guide_iv);

        presenter = new TourPresenter(getActivity(), this);
        presenter.stopTour();
        presenter.saveTour();
        return root;
    }

    public final int pointIndex(View v) {
        for (int i = 0; i < pointViews.length; i++) {
            if (pointViews[i] == v) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        int index = pointIndex(v);
        if (index >= 0) {
            if (pointSet[index]) {
                presenter.selectPreset(TOUR_PRESET_BASE + index + 1);
            } else {
                presenter.addPresetPoint(TOUR_PRESET_BASE + index + 1, tourId, index);
            }
        } else if (v == startView) {
            if (touring) {
                presenter.clearTour();
            } else {
                presenter.deletePreset(tourId);
            }
        } else if (v == spinView) {
            presenter.refreshTour();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int index = pointIndex(v);
        if (index >= 0 && pointSet[index]) {
            presenter.editPreset(TOUR_PRESET_BASE + index + 1, tourId);
        }
        return true;
    }

    public final void showPoints() {
        int count = 0;
        for (int i = 0; i < pointViews.length; i++) {
            pointViews[i].setSelected(pointSet[i]);
            if (pointSet[i]) {
                count++;
            }
        }
        int[] ids = new int[count];
        for (int i = 0, n = 0; i < pointSet.length; i++) {
            if (pointSet[i]) {
                ids[n++] = TOUR_PRESET_BASE + i + 1;
            }
        }
        tourPresetIds = ids;
        guideView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTourBean(PTZTourBean tour) {
        pointSet = new boolean[3];
        if (tour != null) {
            tourId = tour.Id;
            for (int i = 0; tour.Tour != null && i < tour.Tour.size(); i++) {
                int index = tour.Tour.get(i).Id - TOUR_PRESET_BASE - 1;
                if (index >= 0 && index < pointSet.length) {
                    pointSet[index] = true;
                }
            }
        }
        showPoints();
    }

    @Override
    public void onTourStatus(boolean cancelable, String message) {
        getLoadingDialog().setCancelable(cancelable);
        getLoadingDialog().showWithMessage(message);
    }

    @Override
    public boolean onTourStopped() {
        return !isInvalid();
    }

    @Override
    public void onTourCleared() {
        getLoadingDialog().dismiss();
    }

    @Override
    public void onTourMessage(Message msg, MsgContent ex, String error) {
        if (msg != null) {
            ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, ex == null ? null : ex.str, false);
        } else if (error != null) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onModeChanged(int preset) {
        pointSet[preset - TOUR_PRESET_BASE - 1] = true;
        showPoints();
    }

    @Override
    public void onSpeedChanged(int preset) {
        pointSet[preset - TOUR_PRESET_BASE - 1] = false;
        showPoints();
    }

    @Override
    public void onPresetChanged(int preset) {
    }

    @Override
    public void onRefresh() {
        touring = true;
        startView.setText(FunSDK.TS("Stop_Tour"));
    }

    @Override
    public void onDone() {
        touring = false;
        startView.setText(FunSDK.TS("Start_Tour"));
    }

    @Override
    public void onTourSaved() {
        onTourBean(null);
    }

    @Override
    public void onEnableChanged(boolean support360) {
        spinView.setVisibility(support360 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        presenter.startTour();
        super.onDestroyView();
    }
}
