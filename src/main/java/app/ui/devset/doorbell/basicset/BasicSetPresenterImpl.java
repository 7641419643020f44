package app.ui.devset.doorbell.basicset;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_TitleDot;

import java.util.List;

import app.device.AppDataManager;
import app.util.ByteUtils;

/**
 * Name and sleep time of a doorbell. Loading reads the channel titles and
 * System.ManageShutDown; saving sends, one after the other, the new first channel title, its OSD
 * picture, the device record with the new name and the sleep time.
 */
public class BasicSetPresenterImpl implements BasicSetPresenter, IFunSDKResult {
    private final BasicSetView view;
    private final HandleConfigData<Object> configData = new HandleConfigData<>();
    private int userId;
    private List<String> channelTitles;
    private JSONObject shutDown;
    private String devId;
    private String name;
    private int sleepTime;
    private SDK_TitleDot titleDot;

    public BasicSetPresenterImpl(BasicSetView view) {
        this.view = view;
        userId = FunSDK.RegUser(this);
    }

    @Override
    public void loadDevInfo(String devId, int channel) {
        this.devId = devId;
        view.showLoading(true, null);
        FunSDK.DevCmdGeneral(userId, devId, 1048, "ChannelTitle", -1, 5000, null, -1, 0);
        FunSDK.DevGetConfigByJson(userId, devId, "System.ManageShutDown", 1024, -1, 5000, 0);
    }

    @Override
    public void saveDevInfo(String devId, int channel, String name, int sleepTime, SDK_TitleDot titleDot) {
        this.devId = devId;
        this.name = name;
        this.sleepTime = sleepTime;
        this.titleDot = titleDot;
        if (channelTitles == null || channelTitles.isEmpty()) {
            view.showError(null, null, FunSDK.TS("Save_Failed"));
            return;
        }
        view.showLoading(true, null);
        channelTitles.set(0, name);
        FunSDK.DevCmdGeneral(userId, devId, 1048, "ChannelTitle", -1, 5000,
                HandleConfigData.getSendData("ChannelTitle", channelTitles).getBytes(), -1, 1);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.arg1 < 0) {
            view.hideLoading();
            view.showError(msg, ex, null);
            return 0;
        }
        switch (msg.what) {
            case 5131:
                if ("ChannelTitle".equals(ex.str)) {
                    if (ex.seq == 1) {
                        FunSDK.DevCmdGeneral(userId, devId, 1050, "TitleDot", 1024, 5000, ByteUtils.structToBytes(titleDot), -1, 0);
                    } else if (ex.pData != null && configData.getDataObj(ByteUtils.bytesToString(ex.pData), String.class)) {
                        channelTitles = (List<String>) configData.getObj();
                        if (channelTitles != null && !channelTitles.isEmpty()) {
                            view.showName(channelTitles.get(0));
                        }
                    }
                } else if ("TitleDot".equals(ex.str)) {
                    SDBDeviceInfo info = AppDataManager.getInstance().findDevice(devId);
                    if (info != null) {
                        ByteUtils.setString(info.st_1_Devname, name);
                        FunSDK.SysChangeDevInfo(userId, ByteUtils.structToBytes(info), "", "", 0);
                    } else {
                        saveSleepTime();
                    }
                }
                break;
            case 5005:
                saveSleepTime();
                break;
            case 5128:
                if ("System.ManageShutDown".equals(ex.str) && ex.pData != null) {
                    view.hideLoading();
                    shutDown = JSON.parseObject(ByteUtils.bytesToString(ex.pData));
                    JSONObject value = shutDown.getJSONObject("System.ManageShutDown");
                    if (value != null) {
                        view.showSleepTime(value.getIntValue("ShutDownMode"));
                    }
                }
                break;
            case 5129:
                if ("System.ManageShutDown".equals(ex.str)) {
                    view.hideLoading();
                    view.onSaveSuccess();
                }
                break;
        }
        return 0;
    }

    private void saveSleepTime() {
        JSONObject value = shutDown == null ? null : shutDown.getJSONObject("System.ManageShutDown");
        if (value == null) {
            view.hideLoading();
            view.onSaveSuccess();
            return;
        }
        value.put("ShutDownMode", sleepTime);
        FunSDK.DevSetConfigByJson(userId, devId, "System.ManageShutDown", shutDown.toJSONString(), -1, 5000, 0);
    }

    @Override
    public void release() {
        FunSDK.UnRegUser(userId);
    }
}
