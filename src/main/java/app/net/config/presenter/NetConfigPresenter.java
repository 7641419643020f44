/*
 * Reads and writes a device's network settings through FunSDK and pushes them into a NetConfigUi.
 * Every request uses msgId, and OnFunSDKResult sorts replies by the config name in msgContent.str.
 * loadNetCommon starts a read chain of NetCommon, then NetDHCP, then NetDNS: each reply issues the
 * next read and stores its parsed object in netCommon, dhcpList or netDns. saveDns writes netDns
 * and, on success, writes netCommon, whose success closes the activity; saveDhcp writes dhcpList
 * alone. The getters hand out those same stored objects, so edits made through them are what the
 * save methods send.
 */
package app.net.config.presenter;

import android.app.Activity;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetCommon;
import com.lib.sdk.bean.NetDhcp;
import com.lib.sdk.bean.NetDns;

import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.util.ByteUtils;
import app.net.config.view.NetConfigUi;
import app.net.config.view.NetConfigView;
import app.network.IpUtils;

import java.util.ArrayList;

public class NetConfigPresenter implements NetConfigView {
    public int msgId = 16711935;
    public HandleConfigData<Object> configData;
    public NetConfigUi view;

    public NetConfigPresenter(NetConfigUi view) {
        this.view = view;

        // Replaces the starting value with the id that FunSDK.GetId returns for this presenter;
        // every request below passes this id.
        msgId = FunSDK.GetId(msgId, this);
        configData = new HandleConfigData<>();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {

        switch (msg.what) {
            // reply to a config read
            case 5128:
                // A negative arg1 is an error: the spinner is hidden, the error is shown, and the
                // read chain stops there.
                if (msg.arg1 < 0) {
                    view.showLoading(false, "");
                    ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                } else {
                    if (msgContent.pData != null && msgContent.pData.length > 0) {
                        if (msgContent.str.equals("NetWork.NetCommon")) {
                            // The next read is sent before this reply is parsed, so the chain goes
                            // on even if NetCommon parsing fails.
                            FunSDK.DevGetConfigByJson(msgId, AppDataManager.getInstance().currentDevId, "NetWork.NetDHCP", 4096, -1, 5000, 0);
                            if (configData.getDataObj(ByteUtils.toText(msgContent.pData), NetCommon.class)) {
                                netCommon = (NetCommon) configData.getObj();
                                view.setIpAddress(IpUtils.toIpAddress(netCommon.getHostIp()));
                                view.setGateway(IpUtils.toIpAddress(netCommon.getGateWay()));
                                view.setSubnetMask(IpUtils.toIpAddress(netCommon.getSubMask()));
                                view.setMacAddress(netCommon.getMAC());
                            }
                        } else if (msgContent.str.equals("NetWork.NetDHCP")) {
                            FunSDK.DevGetConfigByJson(msgId, AppDataManager.getInstance().currentDevId, "NetWork.NetDNS", 4096, -1, 5000, 0);
                            if (configData.getDataObj(ByteUtils.toText(msgContent.pData), NetDhcp.class)) {
                                dhcpList = (ArrayList<NetDhcp>) configData.getObj();
                                // Only the first DHCP entry is read, and both the switch and the
                                // checkbox take its enable flag.
                                view.setDhcpSwitch(dhcpList.get(0).isEnable());
                                view.setDhcpChecked(dhcpList.get(0).isEnable());
                            }
                        } else if (msgContent.str.equals("NetWork.NetDNS")) {
                            if (configData.getDataObj(ByteUtils.toText(msgContent.pData), NetDns.class)) {
                                netDns = (NetDns) configData.getObj();
                                view.setDns1(IpUtils.toIpAddress(netDns.getAddress()));
                                view.setDns2(IpUtils.toIpAddress(netDns.getSpareAddress()));
                            }
                            // DNS is the last link of the read chain, so loading ends here whether
                            // or not parsing succeeded.
                            view.showLoading(false, "");
                        }
                    }
                }
                break;
            // reply to a config write
            case 5129:
                if (msg.arg1 < 0) {
                    view.showLoading(false, "");
                    ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                    // A failed DHCP write inverts the checked state back, so the UI no longer
                    // shows the value that failed to save.
                    if (msgContent.str.equals("NetWork.NetDHCP")) {
                        view.setDhcpSwitch(!view.isDhcpChecked());
                        view.setDhcpChecked(!view.isDhcpChecked());
                    }
                } else {
                    if (msgContent.pData != null && msgContent.pData.length > 0) {
                        if (msgContent.str.equals("NetWork.NetDHCP")) {
                            view.setDhcpChecked(view.isDhcpChecked());
                            view.showLoading(false, "");
                        } else if (msgContent.str.equals("NetWork.NetDNS")) {
                            // A successful DNS write is followed by the NetCommon write, so saving
                            // DNS also sends the stored netCommon.
                            FunSDK.DevSetConfigByJson(msgId, AppDataManager.getInstance().currentDevId, "NetWork.NetCommon", configData.getSendData("NetWork.NetCommon", netCommon), -1, 5000, 0);
                        } else if (msgContent.str.equals("NetWork.NetCommon")) {
                            // The NetCommon write ends the save chain; the view's context is cast
                            // to Activity and that activity is closed.
                            view.showLoading(false, "");
                            ((Activity) view.getContext()).finish();
                        }
                    }
                }
                break;
            default:
                break;

        }
        return 0;
    }

    @Override
    public void loadNetCommon() {
        view.showLoading(true, FunSDK.TS("Loading_Cfg2"));
        view.setInputEnabled(false);
        FunSDK.DevGetConfigByJson(msgId, AppDataManager.getInstance().currentDevId, "NetWork.NetCommon", 4096, -1, 5000, 0);
    }

    @Override
    public void saveDhcp() {
        view.showLoading(true, FunSDK.TS("Waiting2"));
        view.setInputEnabled(false);
        FunSDK.DevSetConfigByJson(msgId, AppDataManager.getInstance().currentDevId, "NetWork.NetDHCP", configData.getSendData("NetWork.NetDHCP", dhcpList), -1, 5000, 0);

    }

    /**
     * These are set from the read replies and sent by the save methods, and each stays null until
     * its matching read has succeeded.
     */
    public NetDns netDns;
    public ArrayList<NetDhcp> dhcpList;
    public NetCommon netCommon;

    @Override
    public NetDns getNetDns() {
        return netDns;
    }

    @Override
    public ArrayList<NetDhcp> getDhcpList() {
        return dhcpList;
    }

    @Override
    public NetCommon getNetCommon() {
        return netCommon;
    }

    @Override
    public void saveDns() {
        view.showLoading(true, FunSDK.TS("Waiting2"));
        view.setInputEnabled(false);
        FunSDK.DevSetConfigByJson(msgId, AppDataManager.getInstance().currentDevId, "NetWork.NetDNS", configData.getSendData("NetWork.NetDNS", netDns), -1, 5000, 0);
    }
}
