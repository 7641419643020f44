/*
 * Turns user actions on PTZ presets and tours into device commands sent through a PtzTourGateway,
 * and reports the outcome back to a PtzTourCallback view. Most actions first call
 * view.onTourStatus, then send a command with a ViewResultCallback. On success, the view is
 * updated only if view.onTourStopped() returns true: it gets onTourCleared plus one notification
 * specific to the action. Errors take the same path through onResultError. Some actions chain two
 * commands, so the second is sent only after the first succeeds.
 */
package device.tour.presenter;

import android.content.Context;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.SystemFunctionBean;
import com.sydevia.devset.tour.model.bean.PTZTourBean;
import com.sydevia.devset.tour.model.bean.TourBean;
import com.sydevia.devset.tour.model.bean.TourState;

import app.ptz.tour.api.PtzTourCallback;
import app.ptz.tour.api.PtzTourControl;
import app.ptz.tour.api.TourRequestApi;
import device.tour.ptz.PtzTourGateway;

import java.util.List;

public class TourPresenter implements PtzTourControl {
    private PtzTourCallback view;
    private TourRequestApi tourGateway;

    /**
     * True when Ids never decrease from one entry to the next; equal neighbours are allowed. For
     * Ids 1,3,3,5 it returns true; for 2,1 it returns false at i = 1. An empty or one-element list
     * returns true.
     */
    private boolean isAscendingById(List<TourBean> list) {
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                index = list.get(i).Id;
            } else {
                if (index > list.get(i).Id) {
                    return false;
                }
                index = list.get(i).Id;
            }
        }
        return true;
    }

    public TourPresenter(Context context, PtzTourCallback view) {
        TourState state = TourState.IDLE;
        this.view = view;
        tourGateway = new PtzTourGateway();
    }

    @Override
    public void setPresetPoint(final int preset, final int point) {
        view.onTourStatus(true, "");
        // SetPreset stores the current position under the given preset number; point is not sent.
        tourGateway.send("SetPreset", 0, preset, new ViewResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                if (view.onTourStopped()) {
                    view.onTourCleared();
                    view.onPresetChanged(preset);
                }
            }
        });
    }

    @Override
    public void saveTour() {
        view.onTourStatus(true, FunSDK.TS("request_data"));
        // Fetches the device's tour configuration; ts is null when the gateway reports that no
        // tour exists or the data could not be parsed.
        tourGateway.cancel(new ViewResultCallback<List<PTZTourBean>>() {
            @Override
            public void onSuccess(List<PTZTourBean> ts) {
                if (view.onTourStopped()) {
                    // Only the first tour is checked. If it has more than three entries, or its
                    // entries are out of Id order, that tour is cleared through clearTour(int)
                    // instead of being shown. Otherwise the first bean, or null, is handed to the
                    // view.
                    if (ts != null && ts.get(0).Tour.size() > 3) {
                        clearTour(ts.get(0).Id);
                    } else if (ts != null && !isAscendingById(ts.get(0).Tour)) {
                        clearTour(ts.get(0).Id);
                    } else {
                        view.onTourCleared();
                        view.onTourBean(ts == null ? null : ts.get(0));
                    }
                }
            }
        });
    }

    @Override
    public void selectPreset(int preset) {
        view.onTourStatus(true, "");
        tourGateway.send("GotoPreset", 0, preset, new ViewResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                if (view.onTourStopped()) {
                    view.onTourCleared();
                }
            }
        });
    }

    @Override
    public void clearTour() {
        view.onTourStatus(true, "");
        // StopTour always targets tour 0, with preset 0.
        tourGateway.requestWithIndex("StopTour", 0, 0, new ViewResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                if (view.onTourStopped()) {
                    view.onTourCleared();
                    view.onDone();
                }
            }
        });
    }

    @Override
    public void editPreset(int point, int index) {
        view.onTourStatus(true, "");
        // ClearPreset runs first; DeleteTour is sent only once it succeeds, with point as the
        // preset and index as the tour.
        tourGateway.send("ClearPreset", 0, point, new ViewResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                tourGateway.requestWithIndex("DeleteTour", point, index, new ViewResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        if (view.onTourStopped()) {
                            view.onTourCleared();
                            // The view receives the preset number, not a speed value.
                            view.onSpeedChanged(point);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void refreshTour() {
        view.onTourStatus(true, "");
        // Sends OPHorizontalTour for channel 0.
        tourGateway.requestByIndex(0, new ViewResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                if (view.onTourStopped()) {
                    view.onTourCleared();
                }
            }
        });
    }

    @Override
    public void startTour() {
        // Clears every callback registered in the gateway, so replies still pending after this
        // call reach no callback.
        tourGateway.refresh();
    }

    @Override
    public void addPresetPoint(final int preset, final int index, final int point) {
        // Unlike the other actions, this passes false to onTourStatus.
        view.onTourStatus(false, "");
        tourGateway.send("SetPreset", 0, preset, new ViewResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // Sent only after SetPreset succeeds, with preset as the preset, index as the tour
                // and point as the position within the tour.
                tourGateway.requestWithParams("AddTour", preset, index, point, new ViewResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        if (view.onTourStopped()) {
                            view.onTourCleared();
                            view.onModeChanged(preset);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void stopTour() {
        // Asks the device for its SystemFunction config and passes the SupportPtz360Spin flag to
        // the view. This result bypasses onTourStopped, and errors are dropped, so the view never
        // gets onTourCleared from it.
        tourGateway.register(new TourRequestApi.ResultCallback<SystemFunctionBean>() {
            @Override
            public void onSuccess(SystemFunctionBean systemFunctionBean) {
                if (systemFunctionBean != null && systemFunctionBean instanceof SystemFunctionBean) {
                    view.onEnableChanged((((SystemFunctionBean) systemFunctionBean).OtherFunction.SupportPtz360Spin));
                }
            }

            @Override
            public void onError(Message message, MsgContent msgContent, String errorMsg) {
                // errors of this query are ignored
            }
        });
    }

    public void clearTour(int index) {
        view.onTourStatus(true, "");
        // Clears the tour with the given Id; saveTour uses this to discard a tour it rejects.
        tourGateway.requestWithIndex("ClearTour", 0, index, new ViewResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                if (view.onTourStopped()) {
                    view.onTourCleared();
                    view.onTourSaved();
                }
            }
        });
    }

    @Override
    public void deletePreset(int index) {
        view.onTourStatus(true, "");
        // StartTour runs the tour with the given index.
        tourGateway.requestWithIndex("StartTour", 0, index, new ViewResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                if (view.onTourStopped()) {
                    view.onTourCleared();
                    view.onRefresh();
                }
            }
        });
        // Sends nothing. It registers a callback that fires each time the gateway reports the
        // running tour has ended, and it stays registered until startTour clears the gateway's
        // callbacks.
        tourGateway.request(new ViewResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                if (view.onTourStopped()) {
                    view.onDone();
                }
            }
        });
    }

    /**
     * Shared error path for every ViewResultCallback; the error reaches the view only if
     * onTourStopped() returns true.
     */
    private void onResultError(Message message, MsgContent msgContent, String errorMsg) {
        if (view.onTourStopped()) {
            view.onTourCleared();
            view.onTourMessage(message, msgContent, errorMsg);
        }
    }

    /**
     * Subclasses supply only onSuccess; onError always forwards to onResultError.
     */
    private abstract class ViewResultCallback<T> implements TourRequestApi.ResultCallback<T> {
        @Override
        public void onError(Message message, MsgContent msgContent, String errorMsg) {
            onResultError(message, msgContent, errorMsg);
        }
    }
}
