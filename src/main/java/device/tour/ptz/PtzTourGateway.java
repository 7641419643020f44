/*
 * Sends PTZ control commands and config requests for the current device through FunSDK, then
 * routes the asynchronous replies to callbacks. Each request method stores its callback in a map
 * under a command or config name, then issues the call. OnFunSDKResult reads that name back from
 * msgContent.str and invokes whichever callback holds it at that moment. A new request with the
 * same name replaces the earlier callback, so overlapping requests with one name deliver every
 * reply to the newest caller. Entries are removed only by refresh, which empties the map.
 */
package device.tour.ptz;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPHorizontalTourBean;
import com.lib.sdk.bean.SystemFunctionBean;
import com.sydevia.devset.preset.model.bean.ConfigGetPreset;
import com.sydevia.devset.tour.model.bean.OPPTZControlBean;
import com.sydevia.devset.tour.model.bean.PTZTourBean;

import app.device.AppDataManager;
import app.ptz.tour.api.TourRequestApi;
import app.util.ByteUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PtzTourGateway implements TourRequestApi, IFunSDKResult {
    /**
     * Holds one callback per key: a command name, a config name, or TOUR_END_RESPONSE_STR. Entries
     * persist across replies.
     */
    public Map<String, ResultCallback> callbacks = new HashMap<>();
    /**
     * Shared parser; getObj returns the object from the most recent successful getDataObj call.
     */
    public HandleConfigData configParser = new HandleConfigData();
    /**
     * Registers this instance with FunSDK as the receiver of results while fields are initialised.
     * Each request passes the returned id so replies come back to OnFunSDKResult.
     */
    public int userId = FunSDK.RegUser(this);

    public PtzTourGateway() {
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        // Every branch returns 0, and message types not listed here are ignored.
        switch (message.what) {
            case 5105:
                // 2141 reports that the running tour has ended
                if (message.arg1 == 2141) {
                    if (callbacks.get("TOUR_END_RESPONSE_STR") != null) {
                        callbacks.get("TOUR_END_RESPONSE_STR").onSuccess(null);
                    }
                }
                break;
            case 5131:
                // replies to DevCmdGeneral commands
                if (message.arg1 < 0) {
                    reportError(message, msgContent);
                } else {
                    String jsonName = msgContent.str;
                    // Command names not in this list get no callback, even when one is stored
                    // under that name.
                    switch (jsonName) {
                        case "StartTour":
                        case "StopTour":
                        case "AddTour":
                        case "DeleteTour":
                        case "ClearTour":
                        case "GotoPreset":
                        case "SetPreset":
                        case "ClearPreset":
                        case "OPHorizontalTour": {
                            dispatchSuccess(message, msgContent);
                            break;
                        }
                    }
                }
                break;
            case 5128: {
                // replies to DevGetConfigByJson requests
                String strJson = msgContent.str;
                switch (strJson) {
                    case "SystemFunction": {
                        // This case never checks arg1 and reports no errors. If parsing fails, or
                        // the result is null, the callback simply is not called.
                        if (configParser.getDataObj(ByteUtils.bytesToString(msgContent.pData), SystemFunctionBean.class)) {
                            SystemFunctionBean functionBean = (SystemFunctionBean) configParser.getObj();
                            if (functionBean != null && callbacks.get("SystemFunction") != null) {
                                callbacks.get("SystemFunction").onSuccess(functionBean);
                            }
                        }
                        break;
                    }
                    case "Uart.PTZPreset": {
                        if (message.arg1 < 0) {
                            reportError(message, msgContent);
                        } else {
                            try {
                                // If getDataObj returns false, no callback runs. Only an exception
                                // during parsing produces onError, and then with null message and
                                // content.
                                if (configParser.getDataObj(ByteUtils.bytesToString(msgContent.pData), ConfigGetPreset.class)) {
                                    List<ConfigGetPreset> listObj = (List<ConfigGetPreset>) configParser.getObj();
                                    if (callbacks.get("Uart.PTZPreset") != null) {
                                        callbacks.get("Uart.PTZPreset").onSuccess(listObj);
                                    }
                                }
                            } catch (Exception e) {
                                if (callbacks.get("Uart.PTZPreset") != null) {
                                    callbacks.get("Uart.PTZPreset").onError(null, null, FunSDK.TS("request_data_error"));
                                }
                            }
                        }
                        break;
                    }
                    case "Uart.PTZTour": {
                        if (message.arg1 < 0) {
                            // -11406 is treated as "no tour configured"
                            if (message.arg1 == -11406) {
                                if (callbacks.get("Uart.PTZTour") != null) {
                                    callbacks.get("Uart.PTZTour").onSuccess(null);
                                }
                            } else {
                                reportError(message, msgContent);
                            }
                        } else {
                            try {
                                if (configParser.getDataObj(ByteUtils.bytesToString(msgContent.pData), PTZTourBean.class)) {
                                    List<PTZTourBean> listObj = (List<PTZTourBean>) configParser.getObj();
                                    if (callbacks.get("Uart.PTZTour") != null) {
                                        callbacks.get("Uart.PTZTour").onSuccess(listObj);
                                    }
                                } else {
                                    // A reply that cannot be parsed into PTZTourBean is reported
                                    // as success with null, the same as the no-tour code above.
                                    if (callbacks.get("Uart.PTZTour") != null) {
                                        callbacks.get("Uart.PTZTour").onSuccess(null);
                                    }
                                }
                            } catch (Exception e) {
                                if (callbacks.get("Uart.PTZTour") != null) {
                                    callbacks.get("Uart.PTZTour").onError(null, null, FunSDK.TS("request_data_error"));
                                }
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
        return 0;
    }

    /**
     * Every command success carries a null result; callers rely only on the fact that it arrived.
     */
    public final void dispatchSuccess(Message message, MsgContent msgContent) {
        if (callbacks.get(msgContent.str) != null) {
            callbacks.get(msgContent.str).onSuccess(null);
        }
    }

    /**
     * The error text is empty; the caller gets the raw message and content instead.
     */
    public final void reportError(Message message, MsgContent msgContent) {
        if (callbacks.get(msgContent.str) != null) {
            callbacks.get(msgContent.str).onError(message, msgContent, "");
        }
    }

    @Override
    public void refresh() {
        callbacks.clear();
    }

    @Override
    public void request(ResultCallback callback) {
        // Sends no request; the callback waits for the tour-end notification handled in
        // OnFunSDKResult and can fire more than once.
        callbacks.put("TOUR_END_RESPONSE_STR", callback);
    }

    @Override
    public void register(ResultCallback callback) {
        callbacks.put("SystemFunction", callback);
        // The config name doubles as the callback key, so the 5128 reply finds this callback.
        FunSDK.DevGetConfigByJson(userId, AppDataManager.getInstance().currentDevId, "SystemFunction", 1024, -1, 5000, 0);
    }

    @Override
    public void cancel(ResultCallback callback) {
        callbacks.put("Uart.PTZTour", callback);
        // Requests Uart.PTZTour with twice the size argument used for SystemFunction. The reply is
        // handled in the Uart.PTZTour case, including the no-tour code.
        FunSDK.DevGetConfigByJson(userId, AppDataManager.getInstance().currentDevId, "Uart.PTZTour", 1024 * 2, 0, 5000, 0);
    }

    @Override
    public void requestByIndex(int channel, ResultCallback callback) {
        callbacks.put("OPHorizontalTour", callback);
        OPHorizontalTourBean horizontalTourBean = new OPHorizontalTourBean();
        horizontalTourBean.setChannel(channel);
        String sendData = HandleConfigData.getSendData("OPHorizontalTour", "0x08", horizontalTourBean);
        // The reply arrives as a command reply named OPHorizontalTour and is dispatched through
        // dispatchSuccess or reportError.
        FunSDK.DevCmdGeneral(userId, AppDataManager.getInstance().currentDevId, 1450, "OPHorizontalTour", 1024, 5000, sendData.getBytes(), -1, 0);
    }

    @Override
    public void send(String command, int channel, int point, ResultCallback callback) {
        callbacks.put(command, callback);
        // Uses the com.lib.sdk.bean control bean, not the imported OPPTZControlBean that the two
        // methods below use.
        com.lib.sdk.bean.OPPTZControlBean ptzControlBean = new com.lib.sdk.bean.OPPTZControlBean();
        ptzControlBean.Command = command;
        ptzControlBean.Parameter.Channel = channel;
        if (command == "SetPreset") {
            // Only SetPreset gets a name: the translated word for preset followed by the number,
            // so point 3 becomes that word plus "3".
            ptzControlBean.Parameter.PresetName = FunSDK.TS("preset") + point;
        }
        // The preset number goes out for every command; GotoPreset, SetPreset and ClearPreset all
        // act on this field.
        ptzControlBean.Parameter.Preset = point;
        String sendData = HandleConfigData.getSendData("OPPTZControl", "0x08", ptzControlBean);
        FunSDK.DevCmdGeneral(userId, AppDataManager.getInstance().currentDevId, 1400, command, -1, 5000, sendData.getBytes(), -1, 0);
    }

    @Override
    public void requestWithIndex(String command, int point, int index, ResultCallback callback) {
        callbacks.put(command, callback);
        OPPTZControlBean ptzControlBean = new OPPTZControlBean();
        ptzControlBean.Command = command;
        ptzControlBean.Parameter.Preset = point;
        ptzControlBean.Parameter.Tour = index;
        // Step and TourTimes are fixed at 3 and 1 for every tour command sent here.
        ptzControlBean.Parameter.Step = 3;
        ptzControlBean.Parameter.TourTimes = 1;
        String sendData = HandleConfigData.getSendData("OPPTZControl", "0x08", ptzControlBean);
        FunSDK.DevCmdGeneral(userId, AppDataManager.getInstance().currentDevId, 1400, command, -1, 5000, sendData.getBytes(), -1, 0);
    }

    @Override
    public void requestWithParams(String command, int point, int index, int param, ResultCallback callback) {
        callbacks.put(command, callback);
        OPPTZControlBean ptzControlBean = new OPPTZControlBean();
        ptzControlBean.Command = command;
        ptzControlBean.Parameter.Preset = point;
        ptzControlBean.Parameter.Tour = index;
        // Same as requestWithIndex but also sets PresetIndex; the presenter uses this only for
        // AddTour.
        ptzControlBean.Parameter.PresetIndex = param;
        ptzControlBean.Parameter.Step = 3;
        ptzControlBean.Parameter.TourTimes = 1;
        String sendData = HandleConfigData.getSendData("OPPTZControl", "0x08", ptzControlBean);
        FunSDK.DevCmdGeneral(userId, AppDataManager.getInstance().currentDevId, 1400, command, -1, 5000, sendData.getBytes(), -1, 0);
    }
}
